/*
 * Builds a bottom-anchored dialog for inviting people into a voice chat room, either by sharing an
 * invite link or by inviting the user's fans directly. initView fills the row of share targets and
 * wires two lists: a horizontal list of share targets and a paged fans list. getFans loads the
 * fans list in pages of 50, either replacing it on pull-down or appending to it on load-more. The
 * firstLimitData flag carries the refresh/append choice from the listener through to the response
 * callbacks. Tapping a share target dismisses the dialog and hands a link built from the room id
 * to the clipboard or to the share SDK, while tapping a fan's invite button posts an invite and
 * marks that row.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Follow2Bean
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.checkBrowser
import com.zalrorel.winkchat.utils.extend.loadUrlInFragment
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseDialogFragment
import com.zalrorel.winkchat.view.InitManager
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlin.LazyThreadSafetyMode

class RoomInviteDialog : BaseDialogFragment() {

    /**
     * Reads the room from the arguments bundle on first access, so the dialog must be created
     * through createInstance, which stores it under the same "chatRoomInfo" key.
     */
    private val chatRoomInfo: ChatRoomBean by lazy(LazyThreadSafetyMode.NONE) {
        arguments!!.getParcelable<ChatRoomBean>("chatRoomInfo")!!
    }


    /**
     * Backing list for shareAdapter; a click position indexes straight into it, so its order is
     * the on-screen order of share targets.
     */
    private val shareItems: ArrayList<ItemInfo> =
        ArrayList()

    private val shareAdapter: BaseQuickAdapter2<ItemInfo, BaseViewHolder> by lazy {
        object : BaseQuickAdapter2<ItemInfo, BaseViewHolder>(
            R.layout.invite_room_share_item,
            shareItems
        ) {
            /**
             * Each share row shows only a label resource and an icon resource; the SHARE_MEDIA
             * value is read at click time, not bound here.
             */
            override fun convert2(helper: BaseViewHolder, item: ItemInfo) {
                helper.setText(R.id.name, item.name.toText())
                helper.getView<ImageView>(R.id.icon).setImageResource(item.icon)
            }
        }
    }

    /**
     * Holds the loaded fans; its size is the offset for the next load-more request, so it must
     * track exactly what the adapter shows.
     */
    private val fansDataList =
        ArrayList<FansInfo>()

    // true while the fans list is being reloaded from its first page
    private var firstLimitData = false


    private val fansAdapter: BaseQuickAdapter2<FansInfo, BaseViewHolder> by lazy {
        object : BaseQuickAdapter2<FansInfo, BaseViewHolder>(
            R.layout.invite_room_fans_item,
            fansDataList
        ) {
            /**
             * Rows are built only from FansInfo, so the invite button's enabled state and its text
             * both follow item.invited; after a successful invite a notifyItemChanged re-runs this
             * and disables the button.
             */
            override fun convert2(helper: BaseViewHolder, item: FansInfo?) {
                item ?: return
                helper.getView<ImageView>(R.id.avatar)
                    .loadUrlInFragment(
                        item.avatar,
                        this@RoomInviteDialog,
                        false,
                        "true"
                    )
                helper.setText(R.id.nickName, item.nick)
                helper.getView<TextView>(R.id.invite).isEnabled = !item.invited
                helper.addOnClickListener(R.id.invite)
                helper.setText(
                    R.id.invite,
                    getString(
                        if (item.invited) R.string.Invite_HaveInvited
                        else R.string.Invite_invite
                    )
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun createInstance(chatRoomBean: ChatRoomBean): RoomInviteDialog {
            return RoomInviteDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(
                        "chatRoomInfo",
                        chatRoomBean
                    )
                }
            }
        }
    }

    override fun initView(rootView: View) {
        // Each of the three app-specific targets is added only when checkBrowser reports its
        // package, so the list holds two to five entries; copy-link and system share are always
        // appended last.
        if (context!!.checkBrowser("com.facebook.katana")) {
            shareItems.add(
                ItemInfo(
                    R.mipmap.img_face,
                    R.string.Invite_Facebook,
                    SHARE_MEDIA.FACEBOOK
                )
            )
        }
        if (context!!.checkBrowser("com.whatsapp")) {
            shareItems.add(
                ItemInfo(
                    R.mipmap.img_whatsapp,
                    R.string.Invite_WhatsApp,
                    SHARE_MEDIA.WHATSAPP
                )
            )
        }
        if (context!!.checkBrowser("jp.naver.line.android")) {
            shareItems.add(
                ItemInfo(
                    R.mipmap.img_line,
                    R.string.Invite_LINE,
                    SHARE_MEDIA.LINE
                )
            )
        }

        // SHARE_MEDIA.MORE is used here as the marker for copy-link; share() checks for it and
        // writes to the clipboard instead of calling the share SDK.
        shareItems.add(
            ItemInfo(
                R.mipmap.img_fzlj,
                R.string.Invite_CopyLinkShort,
                SHARE_MEDIA.MORE
            )
        )
        shareItems.add(
            ItemInfo(
                R.mipmap.img_share_system,
                R.string.Invite_system,
                SHARE_MEDIA.SYSTEM
            )
        )
        view!!.findViewById<RecyclerView>(R.id.shareItemListView).layoutManager =
            LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
        view!!.findViewById<RecyclerView>(R.id.shareItemListView).adapter = shareAdapter
        // InitManager.umInit() runs on every tap, before share() hands the chosen media to the
        // share SDK.
        shareAdapter.setOnItemClickListener { _, _, i ->
            InitManager.umInit()
            val info = shareItems[i]
            share(info.media)
        }

        view!!.findViewById<LTRecyclerView>(R.id.fansListView).adapter = fansAdapter
        // Only the invite button is registered as a child click in convert2, so R.id.invite is the
        // only id that reaches this branch.
        fansAdapter.setOnItemChildClickListener { _, view, i ->
            when (view!!.id) {
                R.id.invite -> {
                    val info = fansDataList[i]
                    // Sends the fan's userId and the room id as a string; the result runs on the
                    // main thread, so the row can be updated directly.
                    iPost.roomInvite(
                        info.userId,
                        chatRoomInfo.roomid.toString()
                    ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<Boolean>(this) {
                            override fun onSuccess(result: Boolean) {
                                // A false result leaves the row unchanged and shows a failure
                                // toast, so the user can tap invite again.
                                if (result) {
                                    // The invited flag lives only in this FansInfo; a pull-down
                                    // refresh rebuilds every FansInfo with invited set to false.
                                    info.invited = true
                                    fansAdapter.notifyItemChanged(i)
                                } else {
                                    getString(R.string.Invite_Failed).showToast()
                                }
                            }

                        })

                }
            }
        }

        // The empty view is inflated against the fans list but not attached to it (attachToRoot
        // false), and the adapter shows it when there is no data.
        fansAdapter.setEmptyView(
            LayoutInflater.from(context).inflate(
                R.layout.normal_empty3,
                view!!.findViewById<LTRecyclerView>(R.id.fansListView),
                false
            ).apply s@{
                findViewById<ImageView>(R.id.empty_img).setImageResource(R.mipmap.img_att_empty)
                findViewById<TextView>(R.id.empty_text).text =
                    getString(com.zalrorel.winkchat.R.string.UserInfo_NoFansTip)
            })


        // Load-more calls getFans while firstLimitData is false, so the request offset is the
        // current list size and the results are appended.
        fansAdapter.setOnLoadMoreListener(
            {
                getFans()
            }, view!!.findViewById<LTRecyclerView>(R.id.fansListView).recyclerView
        )
        view!!.findViewById<LTRecyclerView>(R.id.fansListView).setOnUpAndDownListener(object :
            OnUpAndDownListener {
            override fun up() {
            }

            // Pull-down sets the flag before loading, so getFans asks for offset 0 and replaces
            // the list instead of appending.
            override fun down() {
                firstLimitData = true
                getFans()
            }
        })

        // Turns the top refresh on when the dialog opens; getFans turns it off again in
        // onComplete, but only on a refresh load.
        view!!.findViewById<LTRecyclerView>(R.id.fansListView).setTopRefresh(true)
    }

    /**
     * Fetches one page of up to 50 fans. For example, with 100 fans already loaded a load-more
     * asks for offset 100, while a refresh always asks for offset 0.
     */
    private fun getFans() {
        iPost.getFollowList(
            1, if (firstLimitData) 0 else fansDataList.size , 50
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            object : NetResult<List<Follow2Bean>>(this) {
                override fun onSuccess(result: List<Follow2Bean>) {
                    // Missing ids, photos or names become empty strings, so every FansInfo has
                    // non-null fields and starts as not invited.
                    result.map {
                        FansInfo(
                            it?.id ?: "",
                            it?.photo?.small_url ?: "",
                            it?.name ?: "",
                            false
                        )
                    }.run {
                        if (firstLimitData) {
                            fansDataList.clear()
                            fansDataList.addAll(this)
                            fansAdapter.replaceData(fansDataList)
                            // The "fans" header is hidden when a refresh returns no one, and is
                            // shown again on the next refresh that returns data.
                            if (isEmpty()) {
                                view!!.findViewById<TextView>(R.id.fans).visibility = View.INVISIBLE
                            } else {
                                view!!.findViewById<TextView>(R.id.fans).visibility = View.VISIBLE
                            }
                        } else {
                            fansAdapter.addData(this)
                        }
                        // A full page of 50 allows another load-more; a shorter one, say 30, ends
                        // paging for this list until the next refresh.
                        if (result.size >= 50) {
                            fansAdapter.loadMoreComplete()
                        } else {
                            fansAdapter.loadMoreEnd(true)
                        }
                    }
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                    // Clears the refresh indicator only for refresh loads, then resets the flag so
                    // later scroll loads append; this runs after onSuccess for the same request.
                    if (firstLimitData) {
                        view!!.findViewById<LTRecyclerView>(R.id.fansListView).setTopRefresh(false)
                    }
                    firstLimitData = false
                }
            })
    }

    private fun share(media: SHARE_MEDIA) {
        // The dialog is dismissed before sharing, so sharing runs on the activity AppManager
        // reports as current; if that is null, nothing is shared.
        dismiss()
        val topActivity = AppManager.getAppManager().currentActivity()
        if (topActivity != null) {
            // Copy-link writes a text built from the host's name, the room name and the invite URL
            // to the clipboard and shows a toast, without calling the share SDK.
            if (media == SHARE_MEDIA.MORE) {
                (topActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .apply {
                        setPrimaryClip(
                            ClipData.newPlainText(
                                null,
                                getString(
                                    R.string.Invite_CopyClipContent,
                                    chatRoomInfo.user?.name,
                                    chatRoomInfo.name,
                                    "https://voiceroom.example/room/invite.html?room_id=%s&share_url=%s".format(
                                        chatRoomInfo.roomid,
                                        // falls back to a fixed invite code when no user is logged in
                                        UserManager.getInstance()?.userInfo?.invite_code ?: "3KQAMZ"
                                    )
                                )
                            )
                        )
                    }
                R.string.Common_Cpoied.showToast()
            } else {
                // Every other target shares the same invite URL as a web link, with a fixed
                // thumbnail image, a title built from the room id and a fixed subtitle.
                val img = UMImage(topActivity, R.drawable.img_photo)
                val web = UMWeb(
                    "https://voiceroom.example/room/invite.html?room_id=%s&share_url=%s".format(
                        chatRoomInfo.roomid,
                        UserManager.getInstance()?.userInfo?.invite_code ?: "3KQAMZ"
                    )
                )
                web.title =
                    getString(R.string.Invite_ComeToLivingRoomTitle).format(chatRoomInfo.roomid)
                web.description = getString(R.string.Live_ShareSubtitle)
                web.setThumb(img)
                // The cast requires the current activity to be a FragmentActivity.
                ShareAction(topActivity as FragmentActivity)
                    .setPlatform(media)
                    .withMedia(web)
                    .share()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_room_invite

    /**
     * Full width and pinned to the bottom of the screen, so the dialog opens as a bottom panel.
     */
    override fun setLayoutParams(params: WindowManager.LayoutParams) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
    }

    /**
     * name and icon are resource ids; media decides whether a tap copies the link or opens a share
     * target.
     */
    class ItemInfo(val icon: Int, val name: Int, val media: SHARE_MEDIA)

    /**
     * invited is the only mutable field; it is set after a successful invite and drives the row's
     * button state.
     */
    class FansInfo(val userId: String, val avatar: String, val nick: String, var invited: Boolean)
}
