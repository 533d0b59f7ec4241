/*
 * Hosts the room's turntable game and swaps child screens in its container: a setup screen, a
 * running wheel, and a result screen. The current game lives in the room-wide TurnTable reached
 * through turnData, so the fragment holds no game state of its own. initView picks the first
 * screen from the game state and subscribes to room events. onEvent then moves between screens or
 * forwards players to the running wheel. showResult shows the winner, and after a delay either
 * restarts setup for the creator or closes the game.
 */
package com.zalrorel.winkchat.chatRoom.plate

import android.os.Bundle
import android.util.Pair
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.JoinPlayer
import com.zalrorel.winkchat.model.beans.TurnTable
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PlateGameFragment : NewBaseFragment(), RoomEventCallback {
    override fun initView(rootView: View) {
        super.initView(rootView)
        // The elvis binds tighter than in, so a missing game counts as state 0 and opens the setup
        // screen; states 1, 2 and 3 resume the running wheel.
        if (turnData?.state ?: 0 in 1..3) {
            // The stake and player limit are cached here for the running screen; monDestroyView
            // removes both keys.
            CacheManager.putInt("jbNum",turnData!!.ante)
            CacheManager.put("personNum", turnData!!.max_count)
            childFragmentManager.beginTransaction().replace(
                    R.id.container,
                    PlateRunningFragment(),
                    PlateRunningFragment::class.java.simpleName
            ).commitAllowingStateLoss()
        } else {
            childFragmentManager.beginTransaction().replace(
                    R.id.container,
                    PlateSetInfoFragment(),
                    PlateSetInfoFragment::class.java.simpleName
            ).commitAllowingStateLoss()
        }

        // Registration is paired with unregisterRoomEventCallback in monDestroyView, so each view
        // creation adds exactly one listener.
        RoomInfoManager.getInstance()?.roomMessageManager?.registerRoomEventCallback(this)
    }

    override fun monDestroyView() {
        CacheManager.remove("jbNum","personNum")
        RoomInfoManager.getInstance()?.roomMessageManager?.unregisterRoomEventCallback(this)
        super.monDestroyView()
    }

    companion object {
        /**
         * Animation timings in milliseconds; showResultTime is the default result display time
         * used by showResult.
         */
        const val delayTime = 2150L
        const val rotateTime = 2000L
        const val removeOutTime = 2000L
        const val showResultTime = 4000L

        /**
         * Reads and writes go straight to the room data, so setting null here clears the game for
         * every screen that reads it.
         */
        var turnData: TurnTable?
            get() = RoomInfoManager.getInstance()?.roomData?.tb
            set(value) {
                RoomInfoManager.getInstance()?.roomData?.tb = value
            }
    }

    /**
     * Fully exits the game and leaves the minimized state, unlike mini, which only hides the
     * panel.
     */
    fun close() {
        dismissLoading()
        RoomInfoManager.getInstance()?.setTurnMini(false)
        activity?.let {
            try {
                // Any failure in the removal is swallowed, and the finally block still hides the
                // game panel.
                it.supportFragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss()
            } catch (e: Exception) {
            } finally {
                it.findViewById<View>(R.id.gameContent).visibility = View.GONE
                val isManager = RoomInfoManager.getInstance()?.userStyle?.isManager == true
                // After closing, the turntable entry stays visible only to room managers.
                it.findViewById<View>(R.id.plateGame).visibility = if (isManager) View.VISIBLE else View.GONE
            }
        }
    }

    fun mini() {
        // Keeps the turntable entry visible so a minimized game can be reopened.
        RoomInfoManager.getInstance()?.setTurnMini(true)
        activity?.let { a ->
            a.findViewById<View>(R.id.gameContent).visibility = View.GONE
            a.findViewById<View>(R.id.plateGame).visibility = View.VISIBLE
        }
    }

    /**
     * Same move as the resume branch of initView, but triggered by a turntableInfo event; it
     * requires turnData to be non-null.
     */
    private fun jumpRunning() {
        dismissLoading()
        CacheManager.putInt("jbNum",turnData!!.ante)
        CacheManager.putInt("personNum", turnData!!.max_count)
        childFragmentManager.beginTransaction().replace(
                R.id.container,
                PlateRunningFragment(),
                PlateRunningFragment::class.java.simpleName
        ).commitAllowingStateLoss()
    }

    /**
     * 大转盘抽奖结果返回动画，控制下一步再是设置界面还是关闭转盘界面
     * @param showDuration Long 开奖结果显示的时长
     */
    fun showResult(showDuration: Long = showResultTime) {
        //得到胜者
        val s = turnData!!.winers.first()
        //处理胜者对应的用户信息
        val winer = turnData!!.players.lastOrNull {
            it.user_id == s
        }
        // Computed before the timer clears turnData, so the creator's next setup screen can
        // preselect joining.
        val createerIsJoin = turnData!!.players.any { it.user_id == turnData!!.creater.user_id }

        val resultFragment = PlateResultFragment().also {
            val bundle = Bundle()
            bundle.putParcelable("winer", winer)
            it.arguments = bundle
        }

        // If no player matches the winner id, no result screen is shown, but the timer below still
        // runs.
        winer?.let {
            childFragmentManager.beginTransaction().replace(
                    R.id.container, resultFragment, PlateResultFragment::class.java.simpleName
            ).commitAllowingStateLoss()
        }

        //控制弹出结果显示的时长
        resultFragment.add(Observable.timer(showDuration, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Example: with showDuration 4000, four seconds later the creator gets a fresh
                // setup screen and everyone else has the game closed.
                if (UserManager.getInstance().isMe(turnData?.creater?.user_id)) {
                    childFragmentManager.beginTransaction().replace(R.id.container,
                        PlateSetInfoFragment().also { p ->
                            val bundle = Bundle()
                            bundle.putBoolean("defJoin", createerIsJoin)
                            p.arguments = bundle
                        }, PlateSetInfoFragment::class.java.simpleName
                    ).commitAllowingStateLoss()
                } else {
                    close()
                }
                // Cleared after the creator check, because that check still reads the creator from
                // turnData.
                turnData = null
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEvent(
        eventCode: Int,
        attachment: MsgAttachment?,
        customMsgData: Pair<JSONObject, UserInfo>?
    ) {
        // Events that arrive without custom message data are ignored.
        customMsgData?.also {
            when(AppRoomEvent.typeOfValue(eventCode)) {
                AppRoomEvent.turntableStart -> {
                    // Start and join messages for a different game_id than the current game are
                    // dropped.
                    if (turnData == null || turnData?.game_id != it.first.getLongValue("game_id")) return
                    // The message's own player list is passed to the running wheel; if that screen
                    // is not showing, nothing happens.
                    val players = it.first.getObject("players", object : TypeToken<ArrayList<JoinPlayer>>() {}.type) as ArrayList<JoinPlayer>
                    val frag = childFragmentManager.findFragmentByTag(PlateRunningFragment::class.java.simpleName) as? PlateRunningFragment
                    frag?.startGame(players)
                }
                AppRoomEvent.turntableJoin -> {
                    if (turnData == null || turnData?.game_id != it.first.getLongValue("game_id")) return
                    turnData?.let { tb ->
                        val frag = childFragmentManager.findFragmentByTag(PlateRunningFragment::class.java.simpleName) as? PlateRunningFragment
                        // Forwards the last entry already in turnData.players, not a player parsed
                        // from the message.
                        frag?.joinPlayer(tb.players.last())
                    }
                }
                AppRoomEvent.turntableCancel -> {
                    // Closes only when the current game has already been cleared; otherwise a
                    // cancel event leaves the screen as it is.
                    if (turnData == null) {
                        close()
                    }
                }
                AppRoomEvent.turntableInfo -> {
                    if (turnData != null) {
                        jumpRunning()
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plate
    }
}
