/*
 * Builds the bottom-sheet "more actions" menu for one feed item and carries out the action the
 * user taps. The dialog property is created during construction: DialogUtil.showBottomDialog gets
 * the layout id and an InitView callback that sets row visibility and labels once. It bases them
 * on whether the feed is the current user's, the given State and the author's follow_state. Every
 * row click first dismisses the sheet, then starts a chat, confirms a delete, toggles follow,
 * sends an unlike or passes reporting to MoreListener. Server results go back through the listener
 * with posi and are broadcast on RxBus2.
 */
package com.zalrorel.winkchat.view.alert

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.FeedStateBusBean
import com.zalrorel.winkchat.bus.busBeans.NearbyRefreshListEvent
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.tryDismiss
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 更多操作dialog
 */
class MoreDialog(
    var context: BaseActivity,
    var feed: Feed?,
    /**
     * 当前feed在列表中的下标
     */
    var posi: Int,
    state: State,
    var listener: MoreListener?
) {

    /**
     * Affects only feeds by other users: atte hides the unlike row, other hides the follow, unlike
     * and chat rows so only report remains, and near leaves the layout unchanged.
     */
    enum class State {
        /**
         * 附近
         */
        near,
        /**
         * 关注
         */
        atte,
        other
    }

    /**
     * onUnLike and onDelete are called only from network success callbacks and receive the stored
     * posi, so the caller can update that list entry; onReportClick is called after the sheet is
     * dismissed.
     */
    interface MoreListener {
        fun onUnLike(position: Int?)
        fun onDelete(position: Int?)
        fun onReportClick()
    }

    /**
     * Initialized in the constructor, so the callback can read the plain constructor parameter
     * state, which is not kept as a property.
     */
    var dialog: AlertDialog? = DialogUtil.showBottomDialog(context, R.layout.dialog_nearby_more, InitView{
        child->
        if (feed?.user?.id == (UserManager.getInstance().userId ?: "")){
            // For the owner the follow, unlike and report rows become INVISIBLE, not GONE, so they
            // still take up space; the chat row is relabelled Delete instead.
            child.findViewById<LinearLayout>(R.id.ll_gz).visibility = View.INVISIBLE
            child.findViewById<LinearLayout>(R.id.ll_bxh).visibility = View.INVISIBLE
            child.findViewById<LinearLayout>(R.id.ll_jb).visibility = View.INVISIBLE
            child.findViewById<ImageView>(R.id.iv_sl).setImageResource(R.mipmap.icon_delete_more)
            child.findViewById<TextView>(R.id.tv_sl).text = context.getString(R.string.Common_Delete)
        }else{

            /**
             * atte 隐藏不喜欢，other 只保留举报
             */
            if(state == State.atte){
                child.findViewById<LinearLayout>(R.id.ll_bxh).visibility = LinearLayout.GONE
                child.findViewById<View>(R.id.view1).visibility = View.VISIBLE
            }else if(state == State.other){
                child.findViewById<LinearLayout>(R.id.ll_gz).visibility = LinearLayout.GONE
                child.findViewById<LinearLayout>(R.id.ll_bxh).visibility = LinearLayout.GONE
                child.findViewById<LinearLayout>(R.id.ll_sl).visibility = LinearLayout.GONE
                child.findViewById<View>(R.id.view1).visibility = View.VISIBLE
                child.findViewById<View>(R.id.view2).visibility = View.VISIBLE
                child.findViewById<View>(R.id.view3).visibility = View.VISIBLE
            }
            // follow_state 1 and 2 both count as already following, so the row offers unfollow;
            // any other value, including null, offers follow.
            if (feed?.user?.follow_state == 1 || feed?.user?.follow_state == 2) {
                child.findViewById<ImageView>(R.id.iv_gz).setImageResource(R.mipmap.icon_ugz_more)
                child.findViewById<TextView>(R.id.tv_gz).text = context.getString(R.string.IM_UnFollow)
            } else {
                child.findViewById<ImageView>(R.id.iv_gz).setImageResource(R.mipmap.icon_gz_more)
                child.findViewById<TextView>(R.id.tv_gz).text = context.getString(R.string.IM_Attention)
            }
        }

        child.findViewById<LinearLayout>(R.id.ll_sl).setOnClickListener {
            this@MoreDialog.dismiss()
            // The same ownership test runs again at click time, so this row deletes for the owner
            // and opens P2PChatActivity with sessionId and sessionName extras for anyone else.
            if (feed?.user?.id == (UserManager.getInstance().userId ?: "")){
                delete()
            }else{
                val intent = Intent(context, P2PChatActivity::class.java)
                intent.putExtra("sessionId", (feed?.user?.id)) // 会话的id
                intent.putExtra("sessionName", (feed?.user?.name)) // 会话的name
                context.startActivity(intent)
            }
        }

        child.findViewById<LinearLayout>(R.id.ll_gz).setOnClickListener {
            this@MoreDialog.dismiss()
            // Same followed test as the labels, so the action matches the text shown. Unfollow
            // calls follow(id, 1) through INetDSL and private_start, then posts the returned
            // follow_state; follow is handed to FollowUtil, whose callback value is posted. Both
            // posts are keyed by feed.user_id.
            if (feed?.user?.follow_state == 1 || feed?.user?.follow_state == 2) {
                val observable = getIPost().follow(feed?.user?.id ?: "", 1)
                val dsl = INetDSL<FollowBean> ()
                dsl.function = observable
                dsl.success {
                    showToast(R.string.Chat_UnfollowSuccess)
                    RxBus2.getInstance().post(FeedStateBusBean(feed?.user_id, it.follow_state))
                }
                private_start(dsl, context)
            } else {
                FollowUtil.follow(context, (feed?.user?.id ?: "")) {
                    RxBus2.getInstance().post(FeedStateBusBean(feed?.user_id, it))
                }
            }
        }

        child.findViewById<LinearLayout>(R.id.ll_bxh).setOnClickListener {
            this@MoreDialog.dismiss()
            unlike()
        }

        child.findViewById<LinearLayout>(R.id.ll_jb).setOnClickListener {
            this@MoreDialog.dismiss()
            listener?.onReportClick()
        }

        child.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            this@MoreDialog.dismiss()
        }
    })

    fun show(){
        dialog?.show()
    }

    fun dismiss(){
        // Used by every row handler before it acts, so the sheet is closed before any chat screen,
        // confirmation dialog or request appears.
        dialog?.tryDismiss()
    }

    /**
     * 判断是否登录，并弹出登录对话框
     * true:登录  false:没有登录
     */
    private fun judgeLogin(): Boolean {
        val pair = UserManager.getInstance().judgeLoginAndShowDialog(context)
        return pair.first == UserManager.LoginState.LOGINED
    }

    /**
     * Kept in a field so the confirmation dialog's own button listeners can dismiss it; it is
     * assigned before show is called.
     */
    var confirmDialog: Dialog? = null
    internal fun delete() {
        val title: String?
        var content: String
        // Only type 1 gets the delete title and subtitle; any other type gets no title and an
        // empty message.
        if (feed?.type == 1) {
            title = context.getString(R.string.Dynamic_DeleteDynamicTitle)
            content = context.getString(R.string.Dynamic_DeleteDynamicSubTitle)
        } else {
            title = null
            content = ""
        }

        confirmDialog = DialogUtil.createIosDialog(context, title, content,
            context.getString(R.string.Common_Cancel), View.OnClickListener { confirmDialog?.tryDismiss() }, context.getString(R.string.Common_Sure),
            View.OnClickListener {
                confirmDialog?.tryDismiss()
                // The confirmation dialog is dismissed first. The delete request runs on the io
                // scheduler and its result is handled on the main thread, where onDelete(posi) is
                // called before NearbyRefreshListEvent is posted.
                getIPost().feedDelete(feed?.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Boolean>(context) {
                        override fun onSuccess(result: Boolean) {
                            listener?.onDelete(posi)
                            RxBus2.getInstance().post(NearbyRefreshListEvent())
                        }
                    })

            }, true, true, R.color.color_grey_999999, R.color.color_grey_999999)
        confirmDialog?.show()
    }

    /**
     * 不喜欢
     */
    internal fun unlike() {
        // A null feed sends id 0. The success toast is shown before onUnLike(posi), so the list is
        // updated only after the server replies.
        getIPost().unLike(feed?.id ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(context) {
                    override fun onSuccess(result: Boolean) {
                        showToast(R.string.App_OperateSuccessReduceThisKindContentTip)
                        listener?.onUnLike(posi)
                    }
                })
    }
}
