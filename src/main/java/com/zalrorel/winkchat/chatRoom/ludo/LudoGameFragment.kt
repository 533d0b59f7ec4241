/*
 * Hosts the Ludo game panel of an audio chat room and swaps create, waiting, running or result
 * child screens into R.id.container according to the shared gameData state. initView picks the
 * first screen from that state, registers for room events and wires the help, close and minimise
 * buttons; monDestroyView unregisters. Room events refresh gameData from the server, pass joins
 * and leaves to the waiting screen, switch to the running or result screen, then copy the event's
 * state into gameData. close() removes the panel, clears gameData and hides gameContent, while
 * mini() only hides gameContent and keeps both.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.util.Pair
import android.view.View
import android.widget.ImageView
import com.alibaba.fastjson.JSONObject
import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.awaitOrThrow
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.audio.room.callback.RoomEventCallback
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.LudoGame
import com.zalrorel.winkchat.view.audio.room.model.LudoPlayer
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LudoGameFragment : NewBaseFragment(), RoomEventCallback {

    companion object {
        /**
         * Shared by every instance and kept while the panel is minimised; only close() and
         * updateGameData replace it. State 1 or 2 maps to the waiting screen, 3 to running, and
         * null or anything else to create.
         */
        var gameData: LudoGame? = null

        fun getFragment(fragment: NewBaseFragment): LudoGameFragment? {
            // Yields null when no fragment carries that tag or it is another type.
            return fragment.activity?.supportFragmentManager?.findFragmentByTag("audioRoomGameLayout") as? LudoGameFragment
        }
    }

    /**
     * Makes close() run its teardown once; later calls only dismiss the loading view.
     */
    private var isClosed = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_ludo_parent
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Lifts the game host above sibling views; close() sets it back to 0.
        activity?.findViewById<View>(R.id.gameContent)?.translationZ = 40.dp.toFloat()

        // For example, state 2 shows the waiting screen and null data counts as 0, giving the
        // create screen.
        when (gameData?.state ?: 0) {
            1, 2 -> {
                showWaitingView()
            }
            3 -> {
                showRunningView()
            }
            else -> {
                showCreateView()
            }
        }

        // Paired with the unregister in monDestroyView so a destroyed view gets no events.
        RoomInfoManager.getInstance()?.roomMessageManager?.registerRoomEventCallback(this)
        rootView.findViewById<ImageView>(R.id.question).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the click still goes ahead.
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(HtmlActivity.Builder("http://assets.example/game/ludo/info/index.html").build(requireContext()))
            }
        })
        rootView.findViewById<ImageView>(R.id.close).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val status = gameData?.state ?: 0
                // No game yet (0) or an unknown state closes at once without asking.
                if (1 > status || 3 < status) {
                    close()
                } else if (status == 3) {
                    val fragment = childFragmentManager.findFragmentByTag(LudoRunningFragment::class.java.simpleName) as? LudoRunningFragment
                    // The elvis falls back to close() when no running screen is found under its
                    // tag or the call yields null.
                    fragment?.visitorRole { role ->
                        if (role == 0) {
                            ConfirmDialog.showTipDialog(childFragmentManager, getString(R.string.Ludo_njsdzcbs)) {
                                it.dismiss()
                                fragment?.parentCloseClick()
                                close()
                            }
                        } else {
                            close()
                        }
                    } ?: close()
                } else {
                    // Here state is 1 or 2: the creator cancels the game on the server instead of
                    // just closing.
                    val isCreator = gameData?.isCreator() == true
                    if (isCreator) {
                        cancelGame()
                    } else {
                        val fragment = childFragmentManager.findFragmentByTag(LudoRunningFragment::class.java.simpleName) as? LudoRunningFragment
                        fragment?.visitorRole { role ->
                            if (role == 1) {
                                ConfirmDialog.createInstance(null, R.string.Ludo_quytcm.toText(), rightBt = R.string.Ludo_qr.toText(), rightListener = {
                                    it.dismiss()
                                    val roomId = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: 0
                                    val gameId = gameData?.game_id ?: 0L
                                    if (roomId != 0 && gameId != 0L) {
                                        leaveGame(roomId.toString(), gameId)
                                    } else {
                                        mini()
                                    }
                                }).show(childFragmentManager)
                            } else {
                                close()
                            }
                        } ?: close()
                    }
                }
            }
        })
        rootView.findViewById<ImageView>(R.id.mini).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Any started game (state above 0) is kept and minimised; with no game the panel
                // closes.
                if ((gameData?.state ?: 0) > 0) {
                    mini()
                } else {
                    close()
                }
            }
        })
    }

    private fun cancelGame() {
        // A missing room or game id returns before any loading view is shown.
        val roomId = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid?.toString() ?: return
        val gameId = gameData?.game_id ?: return
        activity?.showLoading()?.setCancelable(false)
        iPost.cancelLudo(roomId, gameId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(this) {
                override fun onSuccess(t: Boolean) {
                    // True closes the panel; false keeps the screen and only drops the loading
                    // view.
                    if (t) {
                        close()
                    } else {
                        dismissLoading()
                    }
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    return false
                }

                // Runs after success too, so the loading view is dismissed even when close() has
                // not run.
                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }

    private fun leaveGame(roomId: String, gameId: Long) {
        activity?.showLoading()?.setCancelable(false)
        iPost.leaveLudo(roomId, gameId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(this) {
                // The Boolean result is not checked; the panel always minimises and gameData
                // stays.
                override fun onSuccess(t: Boolean) {
                    mini()
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }

    override fun monDestroyView() {
        RoomInfoManager.getInstance()?.roomMessageManager?.unregisterRoomEventCallback(this)
        super.monDestroyView()
    }

    fun showCreateView() {
        // Each child screen is tagged with its class simple name so the close handler and onEvent
        // can find it with findFragmentByTag.
        childFragmentManager.beginTransaction().replace(R.id.container, LudoCreateFragment(), LudoCreateFragment::class.java.simpleName).commitAllowingStateLoss()
    }

    private fun showWaitingView() {
        dismissLoading()
        childFragmentManager.beginTransaction().replace(R.id.container, LudoWaitingFragment(), LudoWaitingFragment::class.java.simpleName).commitAllowingStateLoss()
    }

    fun showRunningView() {
        dismissLoading()
        childFragmentManager.beginTransaction().replace(R.id.container, LudoRunningFragment(), LudoRunningFragment::class.java.simpleName).commitAllowingStateLoss()
    }

    private fun showResultView(winners: ArrayList<LudoPlayer>, spoils: ArrayList<Int>) {
        // Commits synchronously, unlike the other screens, so the result screen is attached before
        // this method returns.
        childFragmentManager.beginTransaction().replace(R.id.container, LudoResultFragment.newInstance(winners, spoils), LudoResultFragment::class.java.simpleName).commitNowAllowingStateLoss()
    }

    private fun close() {
        dismissLoading()
        if (isClosed) {
            return
        }
        isClosed = true
        // Clears the minimised flag that mini() sets, since the game is no longer kept.
        RoomInfoManager.getInstance()?.setTurnMini(false)
        activity?.let {
            try {
                // Any exception from the removal is ignored; the finally block still clears
                // gameData and hides the host.
                it.supportFragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss()
            } catch (e: Exception) {
            } finally {
                gameData = null
                val view = it.findViewById<View>(R.id.gameContent)
                view.visibility = View.GONE
                com.zalrorel.winkchat.utils.extend.getActivity(it)?.findViewById<View>(R.id.gameContent)?.translationZ = 0f
            }

        }
    }

    /**
     * Leaves this fragment, its child screen and gameData in place, so showing gameContent again
     * brings back the same screen.
     */
    private fun mini() {
        activity?.findViewById<View>(R.id.gameContent)?.visibility = View.GONE
        RoomInfoManager.getInstance()?.setTurnMini(true)
    }

    /**
     * Copy of the last state read from a room event; stays at its old value when the event has no
     * gameData to update.
     */
    var knowState = 0

    override fun onEvent(eventCode: Int, msg: MsgAttachment?, customValue: Pair<JSONObject, UserInfo>?) {
        // Events without a custom payload are dropped whole, including the state update below.
        customValue ?: return
        AppRoomEvent.typeOfValue(eventCode)?.run {
            when (this) {
                AppRoomEvent.ludoGameInfo -> {
                    // updateGameData must finish before checkGameStatus so the check sees the
                    // refreshed data.
                    this@LudoGameFragment.main {
                        updateGameData()
                        checkGameStatus()
                    }
                }
                AppRoomEvent.ludoGameJoin -> {
                    // With no gameData the comparison is null against a Long and fails, so the
                    // join is ignored.
                    if (gameData?.game_id == customValue.first.getLongValue("game_id")) {
                        val user = customValue.first.getObject<LudoPlayer>("joiner", LudoPlayer::class.java)
                        val seat = customValue.first.getIntValue("seat")
                        val fragment = childFragmentManager.findFragmentByTag(LudoWaitingFragment::class.java.simpleName) as? LudoWaitingFragment
                        fragment?.joinPlayer(seat, user)

                    }
                }
                AppRoomEvent.ludoGameLeft -> {
                    if (gameData?.game_id == customValue.first.getLongValue("game_id")) {
                        val seat = customValue.first.getIntValue("seat")
                        val fragment = childFragmentManager.findFragmentByTag(LudoWaitingFragment::class.java.simpleName) as? LudoWaitingFragment
                        fragment?.removePlayer(seat)
                    }
                }
                AppRoomEvent.ludoGameStart -> {
                    this@LudoGameFragment.main {
                        updateGameData()
                        if (gameData?.game_id == customValue.first.getLongValue("game_id")) {
                            // The id check just above only passes when gameData is non-null, so
                            // the !! cannot fail here.
                            gameData!!.token = customValue.first.getString("token")
                            showRunningView()
                        }
                    }
                }
                AppRoomEvent.ludoGameCancel -> {
                    // A cancel event closes the screen when no game data is held or when it is for
                    // the current game.
                    if (gameData == null || gameData?.game_id == customValue.first.getLongValue("game_id")) {
                        close()
                    }
                }
                AppRoomEvent.ludoGameWin -> {
                    // These returns leave onEvent itself, so the state copy at the end is skipped
                    // as well.
                    val game = gameData ?: return
                    val players = game.players ?: return
                    // Ids are matched against the known players and unknown ids are dropped; for
                    // example ids ["a","b"] with only player "a" known give one winner.
                    val winners = customValue.first.getObject<ArrayList<String>>("winers", TypeToken.getParameterized(ArrayList::class.java, String::class.java).type).map { id ->
                        players.find { it.user_id == id }
                    }.filterNotNull()
                    val spoils = customValue.first.getObject<ArrayList<Int>>("spoils", TypeToken.getParameterized(ArrayList::class.java, Integer::class.java).type)
                    showResultView(winners as ArrayList<LudoPlayer>, spoils)
                }
                else -> {
                }
            }
            // Runs after every recognised event; the key is read as an int, so a payload without
            // "state" stores 0.
            gameData?.state = customValue.first.getIntValue("state")
            gameData?.state?.let { knowState = it }
        }
    }

    private suspend fun updateGameData() {
        val roomId = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: 0
        // A missing room id is still queried as "0"; a null info result sets gameData to null.
        gameData = iPost.getLudoInfo(roomId.toString()).awaitOrThrow(this)?.info
    }

    private fun checkGameStatus() {
        gameData?.let {
            // Shows the waiting screen whatever state the server returned; only non-creators go on
            // to the prompt.
            showWaitingView()
            if (!it.isCreator()) {
                if (RoomInfoManager.getInstance()?.isTurnMini() == true) {
                    return@let
                } else {
                    // The left button and any other dismissal minimise through the
                    // dismissListener; the right button clears that listener first, so it
                    // dismisses without minimising.
                    ConfirmDialog.createInstance(null, R.string.Ludo_yjzfjlwyxl.toText(), leftListener = {
                        it.dismiss()
                        mini()
                    }, rightListener = {
                        it.dismissListener = { }
                        it.dismiss()
                    }).show(childFragmentManager).dismissListener = {
                        mini()
                    }
                }
            }
        }
    }
}
