/*
 * Shows a Ludo game's waiting screen and lets the user take a seat or start the game. initView
 * reads LudoGameFragment.gameData once to fill the ante, mode label, magic indicator and four seat
 * views, then wires the seat and operate clicks to the joinLudo and startLudo requests. joinPlayer
 * and removePlayer are called from outside as players come and go; they keep curPlayerNum in step
 * and call handlerOperateState to re-decide the operate button. A loading dialog opens before each
 * request and closes on a false result, on an error, or in joinPlayer when the joined player is
 * the current user.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.LudoPlayer
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_ludo_waiting.*

class LudoWaitingFragment : NewBaseFragment() {

    private var curPlayerNum = 0
    private var needPlayerNum = 0
    // Lazy, so the synthetic view lookups run on first use in initView, after the layout exists;
    // array index 0..3 maps to seat numbers 1..4.
    private val sitViews: Array<ImageView> by lazy {
        arrayOf(
            playerSit1,
            playerSit2,
            playerSit3,
            playerSit4
        )
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        val gameData = LudoGameFragment.gameData ?: return
        coinValue.text = "${gameData.ante}"
        // Seeds the player count that handlerOperateState and the start click both read.
        curPlayerNum = gameData.players.size
        val text = when(gameData.mode) {
            1 -> R.string.Ludo_jd.toText()
            2 -> R.string.Ludo_ms.toText()
            3 -> R.string.Ludo_ks.toText()
            else -> ""
        }
        modelName.text = text
        temp2.visibility = if (gameData.magic == 1) View.VISIBLE else View.GONE
        // 检查有效 seat（二进制位，最高位对应 1 号座位）
        val seatEnabled = gameData.seats.toInt(2)
        // Each index checks mask 1 shl (3 - index); with 11, index 0 (mask 8) is open, index 1
        // (mask 4) is closed, and indexes 2 and 3 are open.
        sitViews.forEachIndexed { index, it ->
            if (seatEnabled and (1 shl (3 - index)) == 0) {
                it.setBackgroundResource(R.mipmap.ludo_game_player_sit_delete)
                it.isSelected = false
            } else {
                needPlayerNum++
                it.setBackgroundResource(R.mipmap.ludo_player_join)
                it.isSelected = true

                it.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        // 已在房间
                        val exist = LudoGameFragment.gameData?.players?.filter {
                            UserManager.getInstance().isMe(it.user_id)
                        }.nullSize()
                        if (exist != 0) {
                            return
                        }

                        // 没上麦
                        val gameData = LudoGameFragment.gameData ?: return
                        // A user who is not linked to a mic only gets the take-mic dialog, and no
                        // join request is sent.
                        if (MicrListManager.linkState != LinkState.LINKED) {
                            showTakeMicDialog()
                            return
                        }

                        activity?.let {
                            showLoading(it)?.setCancelable(false)
                        }
                        // 加入
                        iPost.joinLudo(gameData.room_id.toString(), gameData.game_id, index + 1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetResult<Boolean>(this@LudoWaitingFragment) {
                                // On a true result the loading dialog stays open here. joinPlayer
                                // closes it when the joined player is the current user.
                                override fun onSuccess(result: Boolean) {
                                    if (!result) {
                                        dismissLoading()
                                    }
                                }

                                // Every error closes the loading dialog; only code 480 also opens
                                // the take-mic dialog and returns true.
                                override fun onError(code: Int, t: Throwable): Boolean {
                                    super.onError(code, t)
                                    dismissLoading()
                                    if (code == 480) {
                                        showTakeMicDialog()
                                        return true
                                    }
                                    return false
                                }

                                override fun onComplete() {
                                    super.onComplete()
                                }
                            })
                    }
                })
            }
        }

        gameData.players?.forEach {
            // seat is 1-based, so seat 2 loads the avatar into sitViews[1].
            Glide.with(this).load(it.head_url).circleCrop().into(sitViews[it.seat - 1])
        }

        // 判断具体状态
        handlerOperateState()
        operate.setOnClickListener(object: OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                //  request 开始
                val roomId = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: 0
                // With no room info the id falls back to 0 and no start request is sent.
                if (roomId == 0) return;
                // This reads curPlayerNum, which joinPlayer and removePlayer keep updated.
                val curSize = curPlayerNum
                // Only a count of exactly 3 shows the toast and stops here; a count of 2 or 4 goes
                // on to the request.
                if (curSize == 3) {
                    R.string.ludo_jesrckssyx.showToast()
                    return
                }
                activity?.let {
                    showLoading(it)?.setCancelable(false)
                }
                // Uses the gameData read in initView, not a fresh read of
                // LudoGameFragment.gameData.
                iPost.startLudo(roomId.toString(), gameData.game_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Boolean>(this@LudoWaitingFragment) {
                        // Only a false result closes the loading dialog here.
                        override fun onSuccess(result: Boolean) {
                            if (!result) {
                                dismissLoading()
                            }
                        }

                        override fun onError(code: Int, t: Throwable): Boolean {
                            super.onError(code, t)
                            dismissLoading()
                            return false
                        }

                        override fun onComplete() {
                            super.onComplete()
                        }
                    })
            }
        })
    }

    public fun showTakeMicDialog() {
        // The right button closes the dialog and needs chatRoomInfo; without it nothing is sent.
        ConfirmDialog.createInstance(
            title = null,
            content = getString(R.string.Ludo_xyxjz),
            rightBt = getString(R.string.Ludo_zx),
            rightListener = {
                it.dismiss()
                val chatRoomInfo = RoomInfoManager.getInstance()?.chatRoomInfo ?: return@createInstance
                val roomId = chatRoomInfo.roomid
                activity?.let {
                    showLoading(it)?.setCancelable(false)
                }
                iPost.autoSit(roomId.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Int>(this) {
                        override fun onSuccess(result: Int) {
                        }
                        override fun onError(code: Int, t: Throwable): Boolean {
                            super.onError(code, t)
                            return false
                        }
                        override fun onComplete() {
                            super.onComplete()
                            // The autoSit loading dialog is closed only in this override.
                            dismissLoading()
                        }
                    })
            }
        ).show(childFragmentManager)
    }

    // Enables the operate button as the start action only for the creator with at least 2 players;
    // a creator alone or any non-creator gets the disabled waiting state.
    private fun handlerOperateState() {

        val gameData = LudoGameFragment.gameData ?: return

        // 房主，并且人数 >= 2
        if (gameData.isCreator() && curPlayerNum >= 2) {
            operate.apply {
                text = R.string.Ludo_ka.toText()
                setBackgroundResource(R.mipmap.ludo_game_create_bg)
                isEnabled = true
            }
        } else {
        // 非房主或人不够 (等待)
            operate.apply {
                text = R.string.Ludo_dd.toText()
                setBackgroundResource(R.mipmap.ludo_waiting_bg)
                isEnabled = false
            }
        }
    }

    // Closes the loading dialog left open by a successful join, but only when the joined player is
    // the current user.
    fun joinPlayer(seat: Int, player: LudoPlayer) {
        if (UserManager.getInstance().isMe(player.user_id))
            dismissLoading()

        // 数据变更
        curPlayerNum++

        // UI 变更
        sitViews[seat - 1].apply {
            setBackgroundResource(R.mipmap.ludo_waiting_avatar_layer)
        }
        // Glide draws the circular avatar as the view's image, on top of the background set just
        // above.
        Glide.with(this@LudoWaitingFragment).load(player.head_url).circleCrop().into(sitViews[seat - 1])

        // 人数变化了，判断是否超过
        handlerOperateState()
    }

    fun removePlayer(seat: Int) {
        // 数据变更
        curPlayerNum--

        sitViews[seat - 1].apply{
            // Clearing the drawable removes the avatar that Glide loaded, and the join background
            // shows the seat as open again.
            setImageDrawable(null)
            setBackgroundResource(R.mipmap.ludo_player_join)
        }

        // 人数变化，判断是否超过
        handlerOperateState()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ludo_waiting;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
