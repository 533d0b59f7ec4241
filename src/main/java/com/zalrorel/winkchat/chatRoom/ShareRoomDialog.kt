/*
 * Builds and shows a bottom-anchored share sheet that lists the available share channels and
 * either copies a link to the clipboard or hands a web card to the Umeng ShareAction. Callers go
 * through the companion helpers or the Builder, which copy the image, link, title, description and
 * room names into the dialog's private fields. Tapping a cell goes from ShareAdapter through
 * ItemClickCallBack to startShare, and then to share or the clipboard. The Builder can replace
 * shareUrl later, when an asynchronous request returns.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.checkBrowser
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.InitManager
import com.zalrorel.winkchat.view.web.bean.ShareInfo
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import kotlin.jvm.JvmStatic
import kotlin.math.ceil

/**
 * isShowCopyLink is a constructor argument, not a Builder field. onCreate reads it, and onCreate
 * can run inside build() before any of the other fields are assigned.
 */
class ShareRoomDialog(context: Context, private var isShowCopyLink: Boolean) : AlertDialog(context) {

    /**
     * A value above zero selects this drawable as the thumbnail. Otherwise shareImageUrl is used.
     */
    private var shareImage: Int = -1
    private var shareImageUrl: String? = null
    private var shareUrl: String? = null
    private var shareTitle: String? = null
    private var shareDescription: String? = null
    private val itemLists = ArrayList<ItemInfo>()
    private lateinit var shareAdapter: ShareAdapter
    private val mContext: Context = context
    /**
     * Room fields are only read when building the copy-link text in startShare. Only
     * showRoomShareDialog sets them.
     */
    private var shareRoomName: String? = null
    private var shareRoomUserName: String? = null

    /**
     * Sets up only the window and the channel grid. The share content fields are not read here, so
     * they can still be empty when this runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_share2)


            //适配不同宽度的手机
            val window: Window? = window
            // A colour of 0 is fully transparent, so only the inflated layout's own background
            // shows.
            window?.setBackgroundDrawable(ColorDrawable(0))
            // Full screen width with wrap-content height makes the dialog a full-width bottom
            // sheet on any phone width.
            window?.setLayout(
                    window.getContext().getResources()
                            .getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window?.setGravity(Gravity.BOTTOM)
            window?.setWindowAnimations(R.style.BottomDialog_Animation)


            // AlertDialog may set this flag when it holds no text input. Clearing it lets the
            // window work with the soft keyboard.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)


            setCanceledOnTouchOutside(true)
            setOnDismissListener {
            }
            // The 1000 passed in is the interval given to the repeat-click listener.
            findViewById<TextView>(R.id.dialog_share_canvel).setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
                override fun onPreventClick(v: View?) {
                    v?:uploadNullPointerException()
                    dismiss()
                }
            })
            // Cells appear in this order: Facebook, WhatsApp and LINE (each only when checkBrowser
            // reports the package), then copy link, then system share.
            with(context) {
                if (checkBrowser("com.facebook.katana")) {
                    itemLists.add(ItemInfo(R.mipmap.img_face, R.string.Invite_Facebook, SHARE_MEDIA.FACEBOOK))
                }
                if (checkBrowser("com.whatsapp")) {
                    itemLists.add(ItemInfo(R.mipmap.img_whatsapp, R.string.Invite_WhatsApp, SHARE_MEDIA.WHATSAPP))
                }
                if (checkBrowser("jp.naver.line.android")) {
                    itemLists.add(ItemInfo(R.mipmap.img_line, R.string.Invite_LINE, SHARE_MEDIA.LINE))
                }
            }

            val copyLink = ItemInfo(R.mipmap.img_fzlj, R.string.Invite_CopyLinkShort, SHARE_MEDIA.MORE)
            // The copy-link cell is the only item tagged SHARE_MEDIA.MORE, which startShare treats
            // as a clipboard action.
            if (isShowCopyLink) {
                itemLists.add(copyLink)
            }

            // System share is always added, so the list is never empty.
            itemLists.add(ItemInfo(R.mipmap.img_share_system, R.string.Invite_system, SHARE_MEDIA.SYSTEM))
            shareAdapter = ShareAdapter(itemLists)
            shareAdapter.callBack = object : ItemClickCallBack {
                override fun onClick(channel: SHARE_MEDIA) {
                    // Umeng is initialised on each tap, before any share is started.
                    InitManager.umInit()
                    startShare(channel)
                }
            }
            findViewById<LTRecyclerView>(R.id.share_icon_RecyclerView).adapter = shareAdapter
            findViewById<LTRecyclerView>(R.id.share_icon_RecyclerView).refreshLayout.isEnabled = false
            // This 5 matches the row width used by ShareAdapter.getItemCount for padding.
            findViewById<LTRecyclerView>(R.id.share_icon_RecyclerView).spanCount = 5
        } catch (e: Throwable) {
            e.upload()
        }
    }

    /**
     * MORE copies text and returns without calling share. Every other channel builds a UMWeb and
     * passes it to share.
     */
    fun startShare(change: SHARE_MEDIA) {
        if (change == SHARE_MEDIA.MORE) {
            //执行复制链接操作
            val clip = (mContext as Activity).getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // By default only the URL is copied. When a room user name is set, the URL is wrapped
            // in the formatted invitation text together with the room name.
            var shareText = shareUrl
            if (!TextUtils.isEmpty(shareRoomUserName)) {
                shareText = mContext.getString(R.string.Invite_CopyClipContent, shareRoomUserName, shareRoomName, shareUrl)
            }
            clip.setPrimaryClip(ClipData.newPlainText(null, shareText))
            showToast(R.string.Common_Cpoied)
            this.dismiss()
            return
        }
        // Example: setShareImage(R.drawable.img_photo) gives a positive id, so the resource is
        // used. setShareImage(url) resets shareImage to -1, so the URL is used.
        val umImage = if (shareImage > 0) {
            UMImage(context, shareImage)
        } else {
            UMImage(mContext, shareImageUrl)
        }

        // The shared web link comes from the current user's invite code, with a fixed fallback
        // code when there is no user or code. shareUrl does not enter the card.
        val sharePath = "https://share-host.example/s/${UserManager.getInstance()?.userInfo?.invite_code
                ?: "3KQAMZ"}"
        val web = UMWeb(sharePath)
        web.setTitle(shareTitle)//标题
        web.setDescription(shareDescription)//描述
        web.setThumb(umImage)//缩略图
        // The dialog dismisses right after share queues its work, so the share UI does not depend
        // on the dialog staying open.
        share(change, web)
        this.dismiss()
    }

    fun share(change: SHARE_MEDIA, web: UMWeb) {
        HandlerPool.post {
            // The share result call to the server is made before ShareAction runs and without
            // waiting for its outcome.
            PostRequest.shareOk(null)//发送分享结果给服务器

            ShareAction(mContext as? FragmentActivity).setPlatform(change)//传入平台
                    .withMedia(web)
                    .setCallback(object : UMShareListener {
                        override fun onStart(p0: SHARE_MEDIA?) {

                        }

                        override fun onResult(p0: SHARE_MEDIA?) {

                        }

                        // Errors are only printed. Start, result and cancel are ignored.
                        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                            p1?.printStackTrace()
                        }

                        override fun onCancel(p0: SHARE_MEDIA?) {

                        }

                    })//回调监听器
                    .share()
        }
    }


    /**
     * Pads the list with blank cells so that every row of the five-column grid is full.
     */
    class ShareAdapter(val datas: List<ItemInfo>) : RecyclerView.Adapter<ShareItemViewHolder>() {

        var callBack: ItemClickCallBack? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareItemViewHolder {
            return ShareItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_share, parent, false))
        }

        override fun getItemCount(): Int {
            // Example: 4 items give ceil(0.8) = 1 row, which is 5 cells. 7 items give 2 rows,
            // which is 10 cells.
            val rowNum = ceil(datas.size / 5.0).toInt()
            return rowNum * 5
        }

        override fun onBindViewHolder(holder: ShareItemViewHolder, position: Int) {
            // Positions past the real items are padding. They get no click listener and are bound
            // with null.
            if (datas.size > position && position >= 0) {
                val info = datas[position]
                holder.setData(info, position)
                holder.itemView.setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
                    override fun onPreventClick(v: View?) {
                        v?:uploadNullPointerException()

                        callBack?.onClick(info.change)
                    }
                })
            } else {
                // Padding cells hide their icon and label.
                holder.setData(null, position)
            }
        }

    }

    class ShareItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(item: ItemInfo?, position: Int) {

            // Negative positions leave the holder unchanged.
            if (position < 0) return
            val context = itemView.context
            if (null != item) {
                item.icon
                itemView.findViewById<ImageView>(R.id.share_icon).setImageDrawable(
                        if (context != null) context.getDrawable(item.icon) else null)
                item.name
                itemView.findViewById<TextView>(R.id.share_label).text = if (context != null) context.getString(item.name) else null
            } else {
                //其他空位
                itemView.findViewById<ImageView>(R.id.share_icon).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.share_label).visibility = View.INVISIBLE

            }
        }
    }

    class ItemInfo(val icon: Int, val name: Int, val change: SHARE_MEDIA)

    /**
     * Collects share content and copies it into a new dialog in build(). For the two setShareImage
     * overloads, the last call decides which image source wins.
     */
    class Builder(private val context: Context) {

        private var shareImage: Int = -1
        private var shareImageUrl: String? = null
        private var shareUrl: String? = null
        private var shareTitle: String? = null
        private var shareDescription: String? = null
        private var shareRoomName: String? = null
        private var shareRoomUserName: String? = null


        /**
         * The URL is cleared so the resource id is the only image source.
         */
        fun setShareImage(shareImage: Int): Builder {
            this.shareImage = shareImage
            this.shareImageUrl = ""
            return this
        }

        /**
         * shareImage is reset to -1 so that startShare falls through to the URL.
         */
        fun setShareImage(shareImageUrl: String?): Builder {
            this.shareImage = -1
            this.shareImageUrl = shareImageUrl
            return this
        }

        fun setShareUrl(shareUrl: String?): Builder {
            this.shareUrl = shareUrl
            return this
        }

        fun setShareTitle(shareTitle: String?): Builder {
            this.shareTitle = shareTitle
            return this
        }

        fun setShareDescription(shareDescription: String?): Builder {
            this.shareDescription = shareDescription
            return this
        }

        fun setShareRoomName(shareRoomName: String): Builder {
            this.shareRoomName = shareRoomName
            return this
        }

        fun setShareRoomUserName(roomUserName: String): Builder {
            this.shareRoomUserName = roomUserName
            return this
        }


        /**
         * By default the copy-link cell is hidden. Every companion helper passes true.
         */
        fun build(isShowCopyLink: Boolean = false): ShareRoomDialog {
            val dialog = ShareRoomDialog(context, isShowCopyLink = isShowCopyLink)
            // On API 21 and later, create() runs onCreate now, before the fields below are set.
            if (Build.VERSION.SDK_INT >= 21) {
                dialog.create()
            }
            dialog.shareImage = shareImage
            dialog.shareImageUrl = shareImageUrl
            dialog.shareUrl = this.shareUrl
            // "net" is a marker value, not a link. The dialog first gets the invite message text,
            // and then the server's rich URL replaces it once the request returns.
            if (shareUrl == "net") {
                val sharePath = "https://share-host.example/s/${UserManager.getInstance()?.userInfo?.invite_code
                        ?: "3KQAMZ"}"
                val shareStr = context.getString(R.string.Invite_ShareMessage)
                dialog.shareUrl = shareStr
                //获取服务器的自定义地址标示
                iPost.getShearInfo(sharePath).startRequest {
                    // The request is asynchronous. A copy-link tap before it completes copies the
                    // message text instead.
                    dialog.shareUrl = it.richUrl
                }
            }
            dialog.shareTitle = this.shareTitle
            dialog.shareDescription = this.shareDescription
            dialog.shareRoomUserName = shareRoomUserName
            dialog.shareRoomName = shareRoomName
            // The dialog is already showing when build returns.
            dialog.show()


            return dialog
        }
    }

    companion object {

        /**
         * Message share: copy link enabled. The title defaults to the invitation string formatted
         * with userName.
         */
        @JvmStatic
        fun showMessageDialog(context: Context, messageId: Long, userName:String,shareMessage:String = context.getString(R.string.Invite_ShareMessageTitle,userName)): ShareRoomDialog {
            val builder = Builder(context)
            builder.setShareImage(R.drawable.img_photo)
            builder.setShareUrl("https://share-host.example/f/$messageId")
            builder.setShareTitle(shareMessage)
            builder.setShareDescription(context.getString(R.string.Invite_ShareMessageDesc))
            val dialog = builder.build(true)
            dialog.show()
            return dialog
        }

        /**
         * 邀请码的分享弹窗
         * @param shareInfo 为空的时候使用默认配置
         */
        @JvmStatic
        fun showInviteShareDialog(context: Context, shareInfo: ShareInfo?): ShareRoomDialog {

            val builder = Builder(context)
            // With shareInfo, the server-provided icon URL, link, title and description are used.
            // With null, the defaults and the "net" link lookup are used.
            shareInfo?.let { info ->
                builder.setShareImage(info.iconUrl)
                builder.setShareUrl(info.linkUrl)
                builder.setShareTitle(info.title)
                builder.setShareDescription(info.desc)
            } ?: let {
                builder.setShareImage(R.drawable.img_photo)
                builder.setShareUrl("net")
                builder.setShareTitle(context.getString(R.string.Invite_ShareTitle))
                builder.setShareDescription(context.getString(R.string.Invite_ShareDesc))
            }
            val dialog = builder.build(true)
            dialog.show()
            return dialog
        }

        @JvmStatic
        fun showRoomShareDialog(context: Context, roomUserName: String, roomName: String, roomId: Int): ShareRoomDialog {

            val builder = Builder(context)
            builder.setShareImage(R.drawable.img_photo)
            builder.setShareRoomUserName(roomUserName)
            builder.setShareRoomName(roomName)
            // roomId goes into the room query parameter and the invite code (or the fallback) into
            // share_url. The same fallback code is used as in startShare.
            builder.setShareUrl(String.format("https://share-host.example/room/invite.html?room_id=%s&share_url=%s", roomId, UserManager.getInstance()?.userInfo?.invite_code
                    ?: "3KQAMZ"))
            builder.setShareTitle(context.getString(R.string.Invite_ComeToLivingRoomTitle, roomId))
            builder.setShareDescription(context.getString(R.string.Live_ShareSubtitle))
            val dialog = builder.build(true)
            dialog.show()
            return dialog
        }
    }

    /**
     * Implemented in onCreate. ShareAdapter calls it with the tapped cell's channel.
     */
    interface ItemClickCallBack {
        fun onClick(channel: SHARE_MEDIA)
    }


}
