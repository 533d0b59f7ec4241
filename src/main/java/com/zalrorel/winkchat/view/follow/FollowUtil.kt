/*
 * Groups follow, unfollow and block requests with the helpers that paint follow buttons. Follow
 * calls funnel into followNew, which first checks the IM friend service's blacklist and, for a
 * blocked user, shows a block-list prompt before privateFollow sends the request with cancel set
 * to 0; unfollows send the same request with 1. showFollowDialog ties the two halves together: it
 * reads the button text that viewState1 wrote to choose follow or unfollow, then repaints through
 * viewState1. The viewState helpers treat follow_state 1 or 2 as followed, like isFollow, and all
 * of them return early when the host activity is finishing.
 */
package com.zalrorel.winkchat.view.follow

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.user.VIPDialog
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object FollowUtil
{


    // Adapts an Int callback to followNew's FollowBean callback: the listener receives the
    // answer's follow_state, or 0 if the bean is null, and a null listener stays null.
    fun follow(iNetObserver: INetObserver, user_id: String, successListener: ((Int) -> Unit)? = null)
    {
        followNew(iNetObserver, user_id, successListener?.let { listener -> { bean: FollowBean? -> listener(bean?.follow_state ?: 0) } })
    }

    // The form with the follow interface's second parameter (cancel: 0 follows, 1 unfollows); the
    // callback receives the answer.
    fun follow(iNetObserver: INetObserver, user_id: String, cancel: Int, successListener: (FollowBean) -> Unit)
    {
        val dsl = INetDSL<FollowBean>()
        dsl.function = iPost.follow(user_id, cancel)
        dsl.success { successListener(it) }
        // Unlike followNew, this form skips the blacklist check, the success toast and the VIP
        // limit handling.
        private_start(dsl, iNetObserver)
    }

    // Follows at once; a view that shows the followed state asks first and then unfollows. The view
    // takes the new state (viewState1) and then receives the new follow_state.
    fun showFollowDialog(view: TextView, user_id: String?, then: (Int) -> Unit = {})
    {
        // Does nothing when the view's activity is not an INetObserver or user_id is null.
        val observer = view.getActivity() as? INetObserver ?: return
        val id = user_id ?: return
        // done repaints the button from the returned state before passing it on, so the next tap
        // sees the updated text.
        val done: (Int) -> Unit = { viewState1(view, it); then(it) }
        // Any text other than the followed label, such as the Attention label that viewState1
        // sets, follows at once with no prompt.
        if (view.text.toString() != R.string.IM_followed.toText())
        {
            follow(observer, id, done)
            return
        }
        // Declared before it is assigned so that the click listener can dismiss the dialog it
        // belongs to.
        var dialog: Dialog? = null
        dialog = DialogUtil.createIosDialog(
            view.getActivity(), R.string.IM_UnFollow.toText(), null,
            R.string.Common_Cancel.toText(), null, R.string.Common_Sure.toText(),
            View.OnClickListener {
                dialog?.let { d -> DialogUtilKt.tryDismiss(d) }
                // unFollow's callback takes follow_state as its receiver, so this is the new
                // state.
                unFollow(observer, id) { done(this) }
            }, true, true, R.color.main_color, R.color.main_color
        )
        dialog?.show()
    }

    fun followNew(iNetObserver: INetObserver, user_id: String, successListener: ((FollowBean) -> Unit)? = null)
    {
        // The blacklist is checked locally through the IM friend service, so only a blocked user
        // costs the extra user-info request and prompt; everyone else goes straight to
        // privateFollow.
        if (NIMClient.getService(FriendService::class.java).isInBlackList(user_id))
        {
            AppManager.getAppManager().currentActivity()?.showLoading()
            iPost.rxGetUserInfo(user_id, "").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<UserInfo>(iNetObserver)
            {
                override fun onSuccess(result: UserInfo)
                {
                    // The prompt fills both name slots from the fetched info, and privateFollow
                    // runs only through the callback handed to checkIsBlackOfDialog; the inner
                    // lambda there is built and called at once, so that callback just calls
                    // privateFollow.
                    YxUtil.getInstance().checkIsBlackOfDialog(
                        AppManager.getAppManager().currentActivity(), user_id,
                        R.string.IM_BlockListTip.toText(),
                        String.format(R.string.IM_BlockListTip_Tip.toText(), result.name, result.name)
                    ) { { privateFollow(iNetObserver, user_id, successListener) }() }
                }

                override fun onError(code: Int, throwable: Throwable): Boolean
                {
                    super.onError(code, throwable)
                    // If the user info cannot be loaded, the same prompt is shown with the generic
                    // other-person wording in both name slots, so following can still go ahead.
                    YxUtil.getInstance().checkIsBlackOfDialog(
                        AppManager.getAppManager().currentActivity(), user_id,
                        R.string.IM_BlockListTip.toText(),
                        String.format(R.string.IM_BlockListTip_Tip.toText(), R.string.Chat_Other.toText(), R.string.Chat_Other.toText())
                    ) { { privateFollow(iNetObserver, user_id, successListener) }() }
                    return false
                }

                override fun onComplete()
                {
                    super.onComplete()
                }
            })
        } else
        {
            privateFollow(iNetObserver, user_id, successListener)
        }
    }

    // Sends follow with cancel 0, toasts success and only then calls the listener.
    private fun privateFollow(iNetObserver: INetObserver, user_id: String, successListener: ((FollowBean) -> Unit)?)
    {
        val dsl = INetDSL<FollowBean>()
        dsl.function = iPost.follow(user_id, 0)
        dsl.success {
            R.string.IM_followSuccess.showToast()
            successListener?.invoke(it)
        }
        // The handler yields true only when it shows the VIP dialog for a TIMES_LIMIT_VIP message.
        // Any other error, or no BaseActivity found from the observer or the current activity,
        // yields false.
        dsl.error { code, throwable ->
            when (throwable.message)
            {
                "TIMES_LIMIT_VIP" ->
                { //提示开通会员
                    (iNetObserver as? BaseActivity ?: AppManager.getAppManager().currentActivity() as? BaseActivity)?.run {
                        // When the dialog reports true, the whole follow is retried through
                        // privateFollow, so hitting the limit again shows the dialog again.
                        VIPDialog.show(this, 96) {
                            if (it)
                                privateFollow(iNetObserver, user_id, successListener)
                        }
                        true
                    } ?: false
                }
                else -> false
            }
        }
        private_start(dsl, iNetObserver)

    }

    //follow 接口第二个参数：0是关注 1是取消
    fun unFollowNew(iNetObserver: INetObserver, user_id: String, successListener: (FollowBean.() -> Unit) = {})
    {
        // Sends the same unfollow request as unFollow, but the listener gets the whole FollowBean
        // as its receiver instead of only follow_state.
        val dsl = INetDSL<FollowBean>()
        dsl.function = iPost.follow(user_id, 1)
        dsl.success {
            R.string.Chat_UnfollowSuccess.showToast()
            successListener(it)
        }
        private_start(dsl, iNetObserver)
    }

    fun unFollow(iNetObserver: INetObserver, user_id: String, successListener: Int.() -> Unit = {})
    {
        // Callers get follow_state as the receiver, and showFollowDialog relies on this to repaint
        // the button.
        val dsl = INetDSL<FollowBean>()
        dsl.function = iPost.follow(user_id, 1)
        dsl.success {
            R.string.Chat_UnfollowSuccess.showToast()
            successListener(it.follow_state)
        }
        private_start(dsl, iNetObserver)
    }


    // Values 1 and 2 both count as following, and any other text, such as "0" or "3", is false.
    // Matching is exact, so " 1" is false.
    fun isFollow(follow_state: String): Boolean
    {
        return when (follow_state)
        {
            "1", "2" -> true
            else -> false
        }
    }

    // The Int form of the same rule the viewState helpers use: 1 or 2 gives true, and 0, for
    // example, gives false.
    fun isFollow(follow_state: Int): Boolean
    {
        return when (follow_state)
        {
            1, 2 -> true
            else -> false
        }
    }

    //用户拉黑
    fun block(userId: String, isShowDialog: Boolean = true, listener: () -> Unit = {})
    {
        // Loading is shown on the current activity before the coroutine fetches user info, and it
        // is dismissed once checkAndGet returns.
        AppManager.getAppManager().currentActivity()?.showLoading()
        launchMain {
            val info: UserInfo = iPost.rxGetUserInfo(userId, "").checkAndGet()
            dismissLoading()
            // Only a followed user gets the confirmation dialog, and only when isShowDialog is
            // true; an unfollowed user is blocked at once. In every path, listener runs from the
            // block request's success callback.
            if (isFollow(info.follow_state))
            {
                if (isShowDialog)
                {
                    var dialog: Dialog? = null
                    // The tip's placeholder takes the user's name and falls back to the generic
                    // other-person text when name is null.
                    dialog = DialogUtil.createIosDialog(
                        AppManager.getAppManager().currentActivity(),
                        R.string.IM_SureToBlock.toText(),
                        R.string.IM_SureToBlock_Tip.toText().format(info.name ?: R.string.Chat_Other.toText()),
                        R.string.Common_Cancel.toText(),
                        null,
                        R.string.Common_Sure.toText(),
                        View.OnClickListener {
                            dialog?.let { d -> DialogUtilKt.tryDismiss(d) }
                            iPost.block(userId).startRequest { listener() }
                        }, true, true, R.color.main_color, R.color.main_color
                    )
                    dialog?.show()
                } else
                    iPost.block(userId).startRequest { listener() }
            } else
                iPost.block(userId).startRequest { listener() }
        }
    }

    // Paints a single TextView: 1 or 2 gives the followed text and flat background, and anything
    // else, including null, gives the Attention text; showFollowDialog later reads this text back.
    fun viewState1(tv: TextView, follow_state: Int?)
    {
        // Skips repainting when the host activity is finishing, as every viewState helper does,
        // because network replies may arrive after the screen closes.
        if (tv.getActivity().isFinishing)
            return
        tv.setShow(true)
        when (follow_state)
        {
            1, 2 ->
            {
                tv.setTextColor(Color.parseColor("#999999"))
                tv.setText(R.string.IM_followed.toText())
                tv.setBackground(SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_f2f2f2_30))
            }
            else ->
            {
                tv.setTextColor(Color.parseColor("#ff7086"))
                tv.setText(R.string.IM_Attention.toText())
                tv.setBackground(SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_fff))
            }
        }
    }

    // Paints a container, icon and label together, exactly as viewState5 does except for the
    // channel check.
    fun viewState2(vg: View, iv: ImageView, tv: TextView, follow_state: Int?)
    {
        if (tv.getActivity().isFinishing)
            return
        // On this release channel the views are left untouched, so whatever visibility they had
        // stays as it was.
        if ("xiaomi" == UpdateUtil.getChannel())
            return
        vg.setShow(true)
        iv.setShow(true)
        tv.setShow(true)
        when (follow_state)
        {
            1, 2 ->
            {
                tv.setTextColor(Color.parseColor("#999999"))
                tv.setText(R.string.IM_followed.toText())
                vg.setBackground(SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_f2f2f2_30))
                iv.setImageResource(R.mipmap.icon_dg)
            }
            else ->
            {
                tv.setTextColor(Color.parseColor("#ffffff"))
                tv.setText(R.string.IM_Attention.toText())
                vg.setBackground(SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_1185ff_50))
                iv.setImageResource(R.mipmap.icon_addgz)
            }
        }
    }


    // Stores isFriend as a tag keyed by the view's own id so it can be read back from the view;
    // viewState4 differs only in the not-friend icon.
    fun viewState3(iv: ImageView, isFriend: Boolean)
    {
        if (iv.getActivity().isFinishing)
            return
        iv.setShow(true)
        iv.setTag(iv.id, isFriend)
        iv.setImageResource(isFriend.yes(R.mipmap.icon_ygz).no(R.mipmap.icon_friend_faxian_white2))
    }

    fun viewState4(iv: ImageView, isFriend: Boolean)
    {
        if (iv.getActivity().isFinishing)
            return
        iv.setShow(true)
        iv.setTag(iv.id, isFriend)
        iv.setImageResource(isFriend.yes(R.mipmap.icon_ygz).no(R.mipmap.icon_friend_faxian_white))
    }

    fun viewState5(vg: View, iv: ImageView, tv: TextView, follow_state: Int?)
    {
        if (tv.getActivity().isFinishing)
            return
        vg.setShow(true)
        iv.setShow(true)
        tv.setShow(true)
        when (follow_state)
        {
            1, 2 ->
            {
                tv.setTextColor(Color.parseColor("#999999"))
                tv.setText(R.string.IM_followed.toText())
                vg.setBackground(SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_f2f2f2_30))
                iv.setImageResource(R.mipmap.icon_dg)
            }
            else ->
            {
                tv.setTextColor(Color.parseColor("#ffffff"))
                tv.setText(R.string.IM_Attention.toText())
                vg.setBackground(SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_1185ff_50))
                iv.setImageResource(R.mipmap.icon_addgz)
            }
        }
    }

    fun viewState6(vg: View, follow_state: Int?)
    {
        if (vg.getActivity().isFinishing)
            return
        if (vg !is ViewGroup)
            return
        // Needs a ViewGroup whose first child is a TextView; otherwise it returns without showing
        // or changing anything.
        val tv = vg.getChildAt(0) as? TextView ?: return
        vg.setShow(true)
        tv.setShow(true)
        when (follow_state)
        {
            1, 2 ->
            {
                tv.setTextColor(Color.parseColor("#999999"))
                tv.setText(R.string.IM_followed.toText())
                vg.setBackground(SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_f2f2f2_30))
            }
            else ->
            {
                tv.setTextColor(Color.parseColor("#ffffff"))
                tv.setText(R.string.IM_Attention.toText())
                vg.setBackground(SampleApplicationLike.getApp().resources.getDrawable(R.drawable.shape_1185ff_50))
            }
        }
    }

    fun viewState7(tv: TextView, follow_state: Int?)
    {
        if (tv.getActivity().isFinishing)
            return
        // Only the text and selected state change, not visibility; selected is true for the
        // not-followed state and false for followed.
        when (follow_state)
        {
            1, 2 ->
            {
                tv.setText(R.string.IM_followed.toText())
                tv.setSelected(false)
            }
            else ->
            {
                tv.setText(R.string.IM_Attention.toText())
                tv.setSelected(true)
            }
        }
    }
}
