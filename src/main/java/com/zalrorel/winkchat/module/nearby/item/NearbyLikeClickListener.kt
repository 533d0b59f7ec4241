/*
 * Toggles a like on a nearby feed item for a logged-in user. The icon changes at once, and the
 * like or unlike request runs on the io scheduler. On a true result, the main thread updates the
 * feed's liked flag and count, the count text, and posts an RxZanBean on RxBus2. Liking also plays
 * the "zan" SVGA animation, and view tag -11 decides whether its end callback applies the final
 * liked icon.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.RxZanBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.view.BaseActivity
import com.opensource.svgaplayer.SVGAImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NearbyLikeClickListener(
    private val view: View,
    minimumInterval: Int,
    private val holder: NearbyListViewHolder
) : OnPreventRepeatedClickListener(minimumInterval) {

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }

        // Only the first element of the returned pair is read, and any state other than LOGINED
        // ends the click with no request.
        val judgeLogined = UserManager.getInstance().judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity()).first
        if (judgeLogined == UserManager.LoginState.LOGINED) {
            // A null feed or null liked counts as not liked, so such a click goes to the like
            // branch.
            if (holder.feed?.liked ?: false) {
                // The unliked icon is set before the request and is not restored if the request
                // fails or returns false.
                holder.itemView.findViewById<SVGAImageView>(R.id.nearby_like_icon).setImageResource(R.mipmap.icon_zan_u1)
                // holder.context must be a BaseActivity, or the cast throws when the subscriber is
                // built.
                getIPost().feedUnLike(holder.feed?.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Boolean>(holder.context as BaseActivity) {
                        override fun onSuccess(result: Boolean) {
                            if (result) {
                                //变换状态
                                holder.feed?.liked = false
                                // The count is decremented only when positive, so it never drops
                                // below zero; 1 becomes 0, and the text is then blank rather than
                                // "0".
                                if ((holder.feed?.likes ?: 0) > 0) holder.feed?.likes =
                                    (holder.feed?.likes ?: 0) - 1
                                holder.itemView.findViewById<TextView>(R.id.nearby_like_tv_num).text =
                                    if (holder.feed?.likes == 0) "" else holder.feed?.likes?.toString() ?: ""

                                // The event carries the feed id (0 for a null feed),
                                // holder.positionTag and false for unlike.
                                RxBus2.getInstance().post(
                                    RxZanBean(
                                        holder.feed?.id ?: 0,
                                        holder.positionTag,
                                        false
                                    )
                                )
                            }
                        }
                    })
            } else {
                //清除旧的图片
                holder.itemView.findViewById<SVGAImageView>(R.id.nearby_like_icon)
                    ?.setImageResource(0)

                // Padding is zeroed for the animation and set back to dp30 only when the end
                // callback applies the static icon. The empty-string tag set next marks the run as
                // pending.
                holder.itemView.findViewById<SVGAImageView>(R.id.nearby_like_icon)
                    ?.setPadding(0, 0, 0, 0)

                //清除旧的标签
                holder.itemView.findViewById<SVGAImageView>(R.id.nearby_like_icon)
                    ?.setTag(-11, "")

                //显示动效
                holder.itemView.findViewById<SVGAImageView>(R.id.nearby_like_icon)
                    ?.showSvga("zan") {
                        // If tag -11 is null, the callback returns early and leaves the icon as it
                        // is.
                        holder.itemView.findViewById<SVGAImageView>(R.id.nearby_like_icon)?.getTag(-11)
                            ?: return@showSvga

                        //设置显示图片
                        holder.itemView.findViewById<SVGAImageView>(R.id.nearby_like_icon)
                            ?.setPadding(holder.dp30, holder.dp30, holder.dp30, holder.dp30)

                        // The liked icon is shown only after the animation ends, not when the
                        // request succeeds.
                        holder.itemView.findViewById<SVGAImageView>(R.id.nearby_like_icon)
                            ?.setImageResource(R.mipmap.icon_zan_s1)

                        // Clearing the tag marks this run as applied.
                        holder.itemView.findViewById<SVGAImageView>(R.id.nearby_like_icon)
                            ?.setTag(-11, null)
                    }

                // The request starts right away, independent of the animation. A failed or false
                // result still leaves the animated liked icon and an unchanged count.
                getIPost().feedLike(holder.feed?.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Boolean>(holder.context as BaseActivity) {
                        override fun onSuccess(result: Boolean) {
                            if (result) {
                                holder.feed?.liked = true
                                // The increment needs a non-null feed; a null likes starts from 0,
                                // so it becomes 1.
                                if (holder.feed != null) holder.feed?.likes =
                                    (holder.feed?.likes ?: 0) + 1
                                // The text always shows the new count, for example "5" after 4,
                                // since it is at least 1 here.
                                holder.itemView.findViewById<TextView>(R.id.nearby_like_tv_num).text =
                                    holder.feed?.likes?.toString() ?: ""

                                // This is the same event as for unlike, with true for a like.
                                RxBus2.getInstance().post(
                                    RxZanBean(
                                        holder.feed?.id ?: 0,
                                        holder.positionTag,
                                        true
                                    )
                                )
                            }
                        }
                    })
            }
        }
    }
}
