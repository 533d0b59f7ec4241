/*
 * Shows a banner announcing a gift or a game win near the top of the given activity, then takes it
 * down again. setData decodes an SVGA background from assets, and only when decoding completes
 * does it attach the view, fill the gift or the game group from the bean, start the SVGA and run
 * the scale-in. When the scale-in ends, a 3000 ms Rx delay either starts the fade-out or, if the
 * activity is no longer showing, removes the view at once; the end of the fade-out also removes
 * it. AllEventViewQueue's shown flag is set true on attach and false on each animation-driven
 * removal. A click enters the voice room, after a microphone permission check, or opens the
 * sender's profile.
 */
package com.zalrorel.winkchat.allGG

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextPaint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.AllEventViewQueue
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * Keeps one inflated banner view for its whole lifetime, so each setData call on the same instance
 * reuses and re-attaches that view.
 */
class AllGgView(var activity: BaseActivity) {


    /**
     * Both are assigned in initAnim, which the init block calls during construction, so they are
     * set before any other method can run.
     */
    lateinit var inAnim: ScaleAnimation
    lateinit var outAnim: AlphaAnimation
    /**
     * Inflated once with no parent; the same instance is added to and removed from the content
     * frame.
     */
    var mView: View? = View.inflate(activity, R.layout.view_all_gg,null)

    init {
        initAnim()
    }

    fun addIntoActivity() {
        // A view may have only one parent and addView throws if it already has one, so a banner
        // that is still attached is left in place.
        if (mView?.parent == null) {
            val contentView = activity.window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
            val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
            lp.gravity = Gravity.TOP
            // Full width, height from its content, placed 155 dp (converted by the dp extension)
            // below the top of the content frame.
            lp.topMargin = 155.dp.toInt()
            contentView.addView(mView, lp)
            // The shown flag is set only when the view is actually added.
            AllEventViewQueue.setHaveShow(true)
        }
    }

    fun clearAnim() {
        mView?.clearAnimation()
    }

    /**
     * Finds the banner by R.id.view_all_gg instead of through mView; unlike the animation-driven
     * removals, it leaves AllEventViewQueue's shown flag untouched.
     */
    fun removeFromActivity() {
        val contentView = activity.window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
        val giftView = contentView.findViewById<View>(R.id.view_all_gg)
        if (giftView != null) contentView.removeView(giftView)
    }

    /**
     * A null bean does nothing, and the old click listener stays in place.
     */
    fun setData(ggAnimBean: AllGgAnimBean?) {
        ggAnimBean?.let {
            // Decoding runs asynchronously; if it fails, onError does nothing, so the banner is
            // never attached, although the click listener below is still replaced.
            SVGAParser(SampleApplicationLike.getApp()).decodeFromAssets("svga/all_gg.svga", object : SVGAParser.ParseCompletion {
                override fun onError() {
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    addIntoActivity()
                    mView?.let { it1 ->
                        if (ggAnimBean.main_type==ALL_GG_GIFT){
                            it1.findViewById<Group>(R.id.giftViewIds).visibility = View.VISIBLE
                            it1.findViewById<Group>(R.id.gameViewIds).visibility = View.GONE
                            it1.findViewById<View>(R.id.ivGiftSender).loadUrlNew(ggAnimBean.from_user?.photo_url,isYuan = "true")
                            it1.findViewById<View>(R.id.ivGiftReceiver).loadUrlNew(ggAnimBean.to_user?.photo_url,isYuan = "true")
                            it1.findViewById<View>(R.id.ivGiftPreview).loadUrlNew(ggAnimBean.gift?.video?.cover?.small_url)
                            // The count is the amount with an "x" prefix, for example amount 5
                            // shows "x5".
                            it1.findViewById<TextView>(R.id.tvGiftCount).text = "x${ggAnimBean.amount}"
                        }else if (ggAnimBean.main_type==ALL_GG_GAME){
                            it1.findViewById<Group>(R.id.gameViewIds).visibility = View.VISIBLE
                            it1.findViewById<Group>(R.id.giftViewIds).visibility = View.GONE
                            it1.findViewById<View>(R.id.ivGamePlayer).loadUrlNew(ggAnimBean.from_user?.photo_url,isYuan = "true")
                            it1.findViewById<View>(R.id.ivGameCoinIcon).loadUrlNew(ggAnimBean.win_icon, false)
                            it1.findViewById<View>(R.id.ivGameIcon).loadUrlNew(ggAnimBean.game_icon)
                            it1.findViewById<TextView>(R.id.tvCoinCount).text = "x${ggAnimBean.amount}"
                        }
                    }
                    // The SVGA background starts together with the scale-in, so both play at the
                    // same time.
                    val tag = mView?.findViewById<SVGAImageView>(R.id.svga_bg)
                    val drawable = SVGADrawable(videoItem)
                    tag?.setImageDrawable(drawable)
                    tag?.visibility = View.VISIBLE
                    tag?.startAnimation()
                    // The end listener of this animation drives the rest of the banner's lifetime.
                    mView?.startAnimation(inAnim)
                }
            })

            // The listener is replaced on every non-null setData call, so a click always acts on
            // the latest bean; repeated clicks within 500 ms are handled by
            // OnPreventRepeatedClickListener.
            mView?.let { clickView ->
                clickView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(view: View?) {
                        var target = view
                        // When the clicked view arrives as null, the fault is reported and the
                        // banner itself is used to find the activity.
                        if (target == null) {
                            uploadNullPointerException()
                            target = clickView
                        }
                        // A positive room_id opens the room; 0 or a negative value opens the
                        // sender's profile, passing from_user's id under "account_key", which is
                        // null when from_user is null.
                        if(ggAnimBean.room_id>0){
                            enterRoom(ggAnimBean.room_id)
                        }else{
                            with(getActivity(target)) {
                                startActivity(Intent(this, UserInfoActivity::class.java).apply {
                                    putExtra("account_key", ggAnimBean.from_user?.id)
                                })
                            }
                        }
                    }
                })
            }
        }

    }

    @SuppressLint("CheckResult")
    internal fun enterRoom(roomid: Int) {
        // The room is entered only after RECORD_AUDIO is granted, and the two analytics events are
        // logged first; an ordinary denial does nothing, and a "never ask" denial shows a reminder
        // built from the guide string and the microphone name.
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnRequestPermissionCallBack {
            override fun onPermissionOk() {
                actionEvent(activity, "btn_enter_voice_room")
                actionEvent2(activity,"voice_room")
                RoomUtils.enterRoom(activity,roomid)
            }

            override fun onPermissionError(permission: String) {
            }

            override fun onPermissionNotAsking(permission: String) {
                val notice = activity.getString(R.string.Permission_OpenPermissionGuide, activity.getString(R.string.Permission_Micro))
                PermissionsUtil.showRemindDialog(activity, notice)
            }
        }, Manifest.permission.RECORD_AUDIO)
    }

    /**
     * 使目标内容可以占满TextView
     */
    private fun getStringAvailableWidth(content: String, paint: TextPaint, targetWidth: Int) {
        var isContainedAll = false
        while (!isContainedAll) {
            // The text is measured again at each size, for example 300 px wide against a target of
            // 250 at size 40 shrinks through 38, 36 and so on until the width is 250 or less.
            val length = paint.measureText(content)
            if (length > targetWidth) {
                paint.textSize = paint.textSize - 2//不断缩放直至TextView可容纳目标文本
            } else {
                isContainedAll = true
            }
        }
    }

    fun initAnim() {
        // Grows from zero to full size around the view's centre; the fade goes from opaque to
        // transparent, each lasting 500 ms.
        inAnim = ScaleAnimation(0f,1f,0f,1f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f)
        outAnim = AlphaAnimation(1.0f, 0.0f)
        inAnim.duration = InOutAnimDraution
        outAnim.duration = InOutAnimDraution

        inAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // Emits once after 3000 ms on the main thread, so the banner stays about 500 +
                // 3000 + 500 = 4000 ms in all; the Disposable is passed to activity.add.
                val disposable = Observable.just(1)
                        .delay(StayAnimDraution, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<Int> {
                            override fun accept(t: Int?) {
                                    // If the activity is no longer showing, the fade is skipped,
                                    // the view is detached at once and the flag is cleared.
                                    if (activity.isShowing){
                                        mView?.startAnimation(outAnim)
                                    }else{
                                        (mView?.parent as? ViewGroup)?.removeView(mView)
                                        AllEventViewQueue.setHaveShow(false)
                                    }
                            }
                        })
                activity.add(disposable)
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })

        outAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                (mView?.parent as? ViewGroup)?.removeView(mView)
                // The safe cast means a banner that is already detached removes nothing, but the
                // flag is still reset to false.
                AllEventViewQueue.setHaveShow(false)
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
    }

    companion object {
        /**
         * Both durations are in milliseconds and are used for the in/out animations and the Rx
         * delay.
         */
        const val InOutAnimDraution = 500L
        const val StayAnimDraution = 3000L
    }
}
