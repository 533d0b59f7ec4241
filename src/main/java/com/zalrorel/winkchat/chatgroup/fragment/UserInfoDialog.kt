/*
 * Shows a team member's profile card inside a group chat and offers actions on that member: follow
 * or unfollow, chat and gift (handed to the host through viewClick), block or report, and mute
 * controls for owners and managers. The team and member arrive as arguments from newInstance and
 * are read lazily. initView fills in the static parts, uses the NIM team member records to decide
 * whether the mute section is visible, and starts a server request whose result fills the ID,
 * gender, fan count and follow button. The mute label opens a server query, then a duration menu,
 * then userMute, and a successful mute redraws the label through showMuteStatus. The flags
 * isFollow, isMute and isAllMute and the cached currUserInfo are shared between these callbacks
 * and change as they run.
 */
package com.zalrorel.winkchat.chatgroup.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatgroup.beans.TeamMute
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseDialogFragment
import com.zalrorel.winkchat.view.audio.room.util.CustomTypefaceSpan
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.report.ReportActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserInfoDialog : BaseDialogFragment() {

    companion object {
        /**
         * Both objects go in as Serializable under the keys the lazy properties read back. The
         * fragment must be created here, because requireArguments() throws when arguments are
         * missing.
         */
        fun newInstance(team: Team, nimUserInfo: NimUserInfo) = UserInfoDialog().apply {
            arguments = Bundle().apply {
                putSerializable("team", team)
                putSerializable("nimUserInfo", nimUserInfo)
            }
        }
    }

    private val team by lazy { requireArguments().getSerializable("team") as Team }
    private val nimUserInfo by lazy { requireArguments().getSerializable("nimUserInfo") as NimUserInfo }

    /**
     * The member's NIM account. Every request, block, report and profile launch in this dialog
     * targets it.
     */
    private val uid by lazy { nimUserInfo.account }

    /**
     * Set by the host to receive clicks on the chat and gift rows. While it is null those rows do
     * nothing.
     */
    var viewClick: View.OnClickListener? = null

    /**
     * Tracks what the follow button shows. showFollowStatus writes it, and switchFollow reads it
     * to choose follow or unfollow.
     */
    private var isFollow = false

    /**
     * Stays null until the profile request succeeds. The follow row's listener is attached only
     * after that, so the !! reads in showUserInfo and switchFollow run on a filled value.
     */
    private var currUserInfo: UserInfo? = null

    /**
     * Starts from the NIM member record in initView and is updated only after a successful
     * userMute.
     */
    private var isMute = false
    /**
     * Starts from the team's mute mode, and each server query from the mute label overwrites it.
     */
    private var isAllMute = false

    override fun getLayoutId() = R.layout.dialog_user_info

    @SuppressLint("SetTextI18n")
    override fun initView(rootView: View) {

        requireView().findViewById<TextView>(R.id.teamName).text = team.name
        val userInfo = nimUserInfo

        Glide.with(this).load(userInfo.avatar)
            .placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
            .circleCrop()
            .into(requireView().findViewById<ImageView>(R.id.userAvatar))
        requireView().findViewById<TextView>(R.id.userName).text = userInfo.name

        // silent
        val myTeamUserBlock = NIMClient.getService(TeamService::class.java)
            .queryTeamMemberBlock(team.id, UserManager.getInstance().userId)
        val targetUserBlock =
            NIMClient.getService(TeamService::class.java).queryTeamMemberBlock(team.id, uid)

        // The mute section is considered only when both member records exist, both are still in
        // the team, and the current user is an owner or manager. Every other case hides it.
        if (targetUserBlock != null && myTeamUserBlock != null &&
            myTeamUserBlock.isInTeam && targetUserBlock.isInTeam &&
            (myTeamUserBlock.type == TeamMemberType.Owner
                    || myTeamUserBlock.type == TeamMemberType.Manager)
        ) {
            // An owner always gets the controls. The second branch compares against the target's
            // type, so a manager viewing another manager gets GONE, while a manager viewing a
            // member of any other type falls to else and gets VISIBLE.
            when (myTeamUserBlock.type) {
                TeamMemberType.Owner -> {
                    requireView().findViewById<Group>(R.id.setSilent).visibility = View.VISIBLE
                }
                targetUserBlock.type -> {
                    requireView().findViewById<Group>(R.id.setSilent).visibility = View.GONE
                }
                else -> {
                    requireView().findViewById<Group>(R.id.setSilent).visibility = View.VISIBLE
                }
            }
        } else {
            requireView().findViewById<Group>(R.id.setSilent).visibility = View.GONE
        }

        // A missing member record counts as muted here.
        isMute = targetUserBlock == null || targetUserBlock.isMute
        // Both MuteALL and MuteNormal are treated as a team-wide mute, which later replaces the
        // per-member mute menu with a fixed label.
        isAllMute = (team.muteMode == TeamAllMuteModeEnum.MuteALL
                || team.muteMode == TeamAllMuteModeEnum.MuteNormal)

        showMuteStatus()

        // lv
        val extServer = team.extServer
        // A null extServer is parsed as an empty string. The safe calls below cover a null parse
        // result, and a missing level falls back to 0.
        val extInfo = JSON.parseObject(extServer ?: "")
        // The level picks a mipmap by name, for example lvl 3 looks up img_lv3. getIdentifier
        // returns 0 when no such resource exists, so the check below then leaves the layout's
        // default image.
        val resId = resources.getIdentifier(
            "@mipmap/img_lv${extInfo?.getIntValue("lvl") ?: 0}",
            null,
            requireContext().packageName
        )
        if (resId > 0) {
            requireView().findViewById<ImageView>(R.id.teamLv).setImageResource(resId)
        }

        // 请求用户 详细 信息
        iPost.rxGetUserInfo(uid, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<UserInfo>(this) {
                // The result is cached before showUserInfo runs, because showUserInfo reads the
                // fan count through currUserInfo!!.
                override fun onSuccess(result: UserInfo) {
                    currUserInfo = result
                    showUserInfo(result)

                }
            })

        val llChat = requireView().findViewById<LinearLayout>(R.id.ll_chat)
        // A null view is reported, and the row itself is passed instead, so viewClick never
        // receives null.
        llChat.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                viewClick?.onClick(v ?: llChat)
            }
        })

        val llGift = requireView().findViewById<LinearLayout>(R.id.ll_gift)
        llGift.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                viewClick?.onClick(v ?: llGift)
            }
        })

        requireView().findViewById<ImageView>(R.id.more)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()

                    // Opens the block/report menu for this member.
                    showReportDialog()
                }
            })

        requireView().findViewById<ImageView>(R.id.userAvatar)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()

                    // Opens the full profile screen keyed by the member's account. Nothing happens
                    // if the fragment has no context.
                    context?.let { mcontext ->
                        mcontext.startActivity(
                            Intent(
                                context,
                                UserInfoActivity::class.java
                            ).putExtra("account_key", uid)
                        )
                    }
                }
            })

        // On the user's own card, the action row, mute section and more button are hidden. This
        // runs after the mute visibility was decided, so it overrides that decision.
        if (UserManager.getInstance().isMe(this.uid)) {
            requireView().findViewById<LinearLayout>(R.id.ll).visibility = View.GONE
            requireView().findViewById<Group>(R.id.setSilent).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.more).visibility = View.GONE
        }

    }

    /**
     * Shows a two-item menu: position 0 blocks the member after a confirmation, and position 1
     * opens the report screen.
     */
    private fun showReportDialog() {

        BottomListDialog(requireContext()).apply {

            setItemList(
                *intArrayOf(
                    R.string.Privacy_BlockUser,
                    R.string.Dynamic_Report
                )
            )
            setCallback(object : BottomListDialog.Callback {
                override fun onItemClick(position: Int) {
                    when (position) {
                        0 -> ConfirmDialog.createInstance(
                            R.string.Privacy_BlockTitle.toText(),
                            R.string.Privacy_BlockMessage.toText(),
                            rightBt = R.string.Privacy_BlockUser.toText()
                        ) { fragment: BaseDialogFragment ->
                            val userId = uid
                            // The loading indicator is attached to whichever activity is current.
                            // It is dismissed after the fresh profile fetch inside the coroutine.
                            AppManager.getAppManager().currentActivity()?.let { showLoading(it) }
                            launchMain {
                                // The profile is fetched again so the block step uses the current
                                // follow state rather than the cached currUserInfo.
                                val info = iPost.rxGetUserInfo(userId, "").checkAndGet()
                                dismissLoading()
                                // a followed user is only asked for confirmation when the dialog is enabled
                                val isShowDialog = false
                                // With isShowDialog fixed to false, both the followed and the
                                // non-followed paths go straight to iPost.block.
                                if (FollowUtil.isFollow(info.follow_state)) {
                                    if (isShowDialog) {
                                        var dialog: Dialog? = null
                                        dialog = DialogUtil.createIosDialog(
                                            AppManager.getAppManager().currentActivity(),
                                            R.string.IM_SureToBlock.toText(),
                                            R.string.IM_SureToBlock_Tip.toText()
                                                .format(info.name ?: R.string.Chat_Other.toText()),
                                            R.string.Common_Cancel.toText(),
                                            null,
                                            R.string.Common_Sure.toText(),
                                            View.OnClickListener {
                                                dialog?.let { DialogUtilKt.tryDismiss(it) }
                                                iPost.block(userId).startRequest {
                                                    showToast(R.string.Privacy_BlockSuccess)
                                                    fragment.dismiss()
                                                }
                                            },
                                            true,
                                            true,
                                            R.color.main_color,
                                            R.color.main_color
                                        )
                                        dialog?.show()
                                    } else {
                                        // On success the toast is shown and the confirmation
                                        // fragment passed to the callback is dismissed.
                                        iPost.block(userId).startRequest {
                                            showToast(R.string.Privacy_BlockSuccess)
                                            fragment.dismiss()
                                        }
                                    }
                                } else {
                                    iPost.block(userId).startRequest {
                                        showToast(R.string.Privacy_BlockSuccess)
                                        fragment.dismiss()
                                    }
                                }
                            }
                        }.show(childFragmentManager)
                        // The team id is converted with toLong, so it must be numeric or the
                        // report launch throws. The scene is tagged "chat" with the team id as its
                        // scene id.
                        1 -> {
                            (context).startActivity(
                                ReportActivity.Builder()
                                    .setAccount(uid)
                                    .setScene("chat")
                                    .setSceneId(team.id.toLong())
                                    .build(context)
                            )
                        }
                    }
                }
            })
        }.show()

    }

    /**
     * Called from initView and again after each successful userMute. It reinstalls the label's
     * listener every time, so the label always matches the current isMute and isAllMute.
     */
    private fun showMuteStatus() {

        // This first listener only reports a null view. Under a team-wide mute it stays in place,
        // so tapping the label does nothing.
        requireView().findViewById<TextView>(R.id.silent).setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {

                if (v == null) {
                    uploadNullPointerException()
                }
            }

        })

        // During a team-wide mute the label shows the all-mute text instead of the member's own
        // state.
        if (isAllMute) {
            requireView().findViewById<TextView>(R.id.silent).text =
                R.string.qnxzsrg_qyjyz.toText()
        } else {
            requireView().findViewById<TextView>(R.id.silent).text =
                if (isMute) R.string.szjy_yjz.toText() else R.string.szjy_szjy.toText()
            // When the team is not fully muted, this replaces the no-op listener with one that
            // asks the server for the current mute state before offering any choice.
            requireView().findViewById<TextView>(R.id.silent)
                .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) uploadNullPointerException()

                        // 禁言等 状态
                        iPost.queryTeamMute(uid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetResult<TeamMute>(this@UserInfoDialog) {
                                override fun onSuccess(result: TeamMute) {
                                    // The server's answer replaces the team-wide flag. If the team
                                    // is now fully muted, the label is updated and no menu is
                                    // opened.
                                    isAllMute = result.all

                                    if (isAllMute) {
                                        requireView().findViewById<TextView>(R.id.silent).text =
                                            R.string.qnxzsrg_qyjyz.toText()
                                        return
                                    }

                                    // A non-zero duration means the member is muted. When they are
                                    // not, lastMute is -2 so that no duration item matches.
                                    val isMuted = result.dur != 0L
                                    val lastMute = if (isMuted) result.last_mute else -2
                                    // The duration items sit at menu positions 1 to 4, but
                                    // currMuteIndex counts from 0. A stored -1 maps to index 3,
                                    // the last item, and for example last_mute 1 greys index 1,
                                    // which is menu position 2.
                                    showMuteBottomListDialog(
                                        isMuted,
                                        if (lastMute == -1) 3 else lastMute,
                                        object : BottomListDialog.Callback {
                                            override fun onItemClick(position: Int) {
                                                // Position 0 is the unmute entry. When the member is
                                                // not muted it is only a hint line, so tapping it
                                                // does nothing.
                                                if (position == 0) {
                                                    if (!isMuted) return
                                                    userMute(uid, false, null)
                                                } else {
                                                    // Tapping the duration already in force is ignored.
                                                    // For example, lastMute 1 ignores position 2, and
                                                    // lastMute -2 matches no position.
                                                    if ((if (lastMute == -1) 3 else lastMute) + 1 == position) return
                                                    // Positions 1 to 3 send durations 0 to 2, and
                                                    // position 4 sends -1, the value that maps back to
                                                    // the last item on the next query.
                                                    userMute(
                                                        uid, true, if (position == 4) -1
                                                        else position - 1
                                                    )
                                                }
                                            }
                                        })

                                }
                            })
                    }
                })

        }

    }

    /**
     * A loading indicator the user cannot cancel covers the request. On success the flag, a toast
     * and the redrawn label all reflect the new state.
     */
    private fun userMute(uid: String, mute: Boolean, dur: Int?) {
        activity?.apply {
            showLoading(this)?.setCancelable(false)
        }
        iPost.teamMute(mute, false, uid, dur)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(this) {
                override fun onSuccess(result: Boolean) {
                    // The flag changes only on success, so a failed request leaves the label as it
                    // was.
                    isMute = mute
                    if (isMute) {
                        showToast(R.string.tsts_szjycg)
                    } else {
                        showToast(R.string.tsts_jcjycg)
                    }
                    showMuteStatus()
                }

                override fun onError(code: Int, throwable: Throwable): Boolean {
                    super.onError(code, throwable)

                    return false
                }

                // The loading indicator is dismissed here rather than in onSuccess.
                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun showUserInfo(userInfo: UserInfo) {
        // Shows the numeric user number prefixed with "ID:".
        requireView().findViewById<TextView>(R.id.userId).text = userInfo.no.toString().let {
            "ID:$it"
        }
        // For gender 2 nothing is set here, so the layout's default icon and selection state
        // remain.
        if (userInfo.gender != 2) {// 男性
            requireView().findViewById<ImageView>(R.id.sexIv).setImageResource(R.mipmap.icon_men)
            requireView().findViewById<ImageView>(R.id.sexIv).isSelected = true
        }
        // Reads the cached profile, which onSuccess set to this same object just before calling.
        requireView().findViewById<TextView>(R.id.follows).text =
            "${currUserInfo!!.fans_num} ${getString(R.string.IM_Fans)}"

        showFollowStatus(FollowUtil.isFollow(userInfo.follow_state))
        // The follow row's listener is attached only here, so follow toggling is only possible
        // after the profile has loaded.
        requireView().findViewById<LinearLayout>(R.id.ll_follow)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    switchFollow()
                }
            })


    }

    /**
     * Chooses unfollow or follow from the current flag. On success the handler adds the delta to
     * the cached fan count, flips the flag and redraws, so for example 10 fans becomes 11 after a
     * follow.
     */
    private fun switchFollow() {

        val handler: (Int) -> Unit = {
            currUserInfo!!.fans_num += it
            isFollow = !isFollow
            requireView().findViewById<TextView>(R.id.follows).text =
                "${currUserInfo!!.fans_num} ${getString(R.string.IM_Fans)}"
            showFollowStatus(isFollow)
        }
        if (isFollow) {
            FollowUtil.unFollow(this, uid) {
                handler(-1)
            }
        } else {
            FollowUtil.follow(this, uid) {
                handler(1)
            }
        }
    }

    private fun showFollowStatus(isFollow: Boolean) {
        // Writing the field here keeps the flag in step with the button for every caller,
        // including the first render from server data.
        this.isFollow = isFollow
        if (isFollow) {
            requireView().findViewById<TextView>(R.id.tv_follow).setText(R.string.IM_UnFollow)
            requireView().findViewById<ImageView>(R.id.iv_follow).setImageResource(R.mipmap.icon_unfollow)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_follow).setImageResource(R.mipmap.icon_follow)
            requireView().findViewById<TextView>(R.id.tv_follow).setText(R.string.UserInfo_AddFollow)
        }
    }

    /**
     * Builds the mute menu. Item 0 is either a highlighted unmute entry or a smaller grey hint,
     * and items 1 to 4 are the durations, with the one at currMuteIndex greyed. The caller's
     * callback interprets the positions.
     */
    private fun showMuteBottomListDialog(
        currMute: Boolean,
        currMuteIndex: Int,
        callback: BottomListDialog.Callback
    ) {
        BottomListDialog(requireContext()).apply {

            setItemTextSize(16)
            setCancelTextSize(16)
            setCancelTxt(SpannableString(getString(R.string.Common_Cancel)).apply {
                setSpan(
                    CustomTypefaceSpan(Typeface.create(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD)),
                    0,
                    this.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            })
            val items = arrayListOf<CharSequence>()

            // When the member is muted, the first item is coloured as an action. Otherwise it is
            // rendered smaller and grey as a non-actionable hint.
            val mutedStr = if (currMute) {
                SpannableString(R.string.szjy_jcjj.toText()).apply {
                    setSpan(
                        ForegroundColorSpan(Color.parseColor("#00BBFF")),
                        0,
                        this.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                SpannableString(R.string.szjy_xzjysc.toText()).apply {
                    setSpan(
                        AbsoluteSizeSpan(14, true),
                        0,
                        this.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ForegroundColorSpan(Color.parseColor("#999999")),
                        0,
                        this.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            items.add(mutedStr)
            // mapIndexed gives the four durations indexes 0 to 3, which appear at menu positions 1
            // to 4 because of the first item. An index of -2 greys none of them.
            items.addAll(
                arrayOf(
                    R.string.szjy_sfz.toText(),
                    R.string.szjy_yxs.toText(),
                    R.string.szjy_sexs.toText(),
                    R.string.szjy_yjjy.toText()
                ).mapIndexed { index: Int, str: String ->
                    SpannableString(str).apply {
                        setSpan(
                            if (currMuteIndex == index) {
                                ForegroundColorSpan(Color.parseColor("#999999"))
                            } else {
                                ForegroundColorSpan(Color.parseColor("#333333"))
                            },
                            0,
                            this.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            )
            setItemList(items)

            setCallback(callback)

        }.show()
    }

}
