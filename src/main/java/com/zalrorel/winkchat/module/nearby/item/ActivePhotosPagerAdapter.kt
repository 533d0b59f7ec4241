/*
 * Builds ViewPager pages from the activity's bean.medias list. A locked item gets an inflated page
 * with coin and VIP unlock buttons, and an unlocked item gets a zoomable PhotoView loaded by
 * Glide. On unlocked pages, a touch listener turns a downward drag at scale 1 into moving and
 * shrinking the activity's root. It keeps the gesture in fields on the activity: the start point
 * in vpX/vpY, and finishAnimatored as null while undecided, true while dragging to close, and
 * false when the gesture is rejected. On release it either calls monBackPressed or animates the
 * root back, and every event is then passed on to the PhotoView's own handler.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.startAnimator
import kotlin.math.abs
import uk.co.senab2.photoview2.PhotoView

class ActivePhotosPagerAdapter(
    val activity: ActivePhotosActivity
) : PagerAdapter() {

    override fun getCount(): Int {
        return activity.bean.medias.nullSize()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page's key object is the view that instantiateItem adds to the container, so a page
        // matches only its own view.
        return view == obj
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // When medias is null or the item at this position is null, the elvis branch at the end
        // adds an empty View so the pager still gets a key object.
        return activity.bean.medias?.get(position)?.run {

            if (locked) {

                val view: View = activity.layoutInflater.inflate(R.layout.layout_private_photo, container, false)
                val tvCoinUnlock = view.findViewById<TextView>(R.id.tvCoinUnlock)

                // The coin price is read from the global Config's media.coin1 and formatted into
                // the coin-unlock string.
                tvCoinUnlock.text = R.string.AlbumBrowser_CoinUnlockAssert
                    .toText()
                    .format(Config.getConfig().result.media.coin1)


                // This run block only chooses the VIP button's text. return@run leaves just this
                // block, so the listener setup below still runs.
                run {

                    // A logged-in user without VIP sees the VIP tip.
                    if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED &&
                        !UserManager.getInstance().userInfo.vip
                    ) {
                        view.findViewById<TextView>(R.id.tvVipUnlock).also {

                            it.text = activity.resources.getText(R.string.AlbumBrowser_VipTip)
                        }

                        return@run
                    }
                    // This is reached by logged-in VIP users, and chance1 picks the text. A
                    // positive value shows the free-unlock text plus today's remaining count, e.g.
                    // 3 formatted into Publish_TodaySurplusNum. A value of 0 disables and restyles
                    // the button. -1 and any other value show the free-unlock text alone.
                    if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {

                        UserManager.getInstance().userInfo.chance1.let { chance1 ->
                            if (chance1 > 0) {
                                view.findViewById<TextView>(R.id.tvVipUnlock).also {

                                    it.text =
                                        (R.string.UserInfo_VipUnlockFree).toText() + activity.getString(R.string.Publish_TodaySurplusNum).format("$chance1")
                                }
                            } else if (chance1 == 0) {
                                view.findViewById<TextView>(R.id.tvVipUnlock).also {

                                    it.text = activity.getString(R.string.AlbumBrowser_PrivateChangeError)
                                    it.isEnabled = false
                                    it.background =
                                        ShapeAndSelectUtil.createShape(activity, "#CED1DC-20")
                                }
                            } else if (chance1 == -1) {
                                view.findViewById<TextView>(R.id.tvVipUnlock).also {

                                    it.text = (R.string.UserInfo_VipUnlockFree).toText()
                                }
                            } else {
                                view.findViewById<TextView>(R.id.tvVipUnlock).also {

                                    it.text = (R.string.UserInfo_VipUnlockFree).toText()
                                }
                            }
                        }
                    } else {

                        // A logged-out user sees the same VIP tip as a non-VIP user.
                        view.findViewById<TextView>(R.id.tvVipUnlock).also {

                            it.text = activity.resources.getText(R.string.AlbumBrowser_VipTip)
                        }
                    }
                }

                val tvVipUnlock = view.findViewById<TextView>(R.id.tvVipUnlock)

                // Both listeners get their button, two 500 arguments, this adapter and the current
                // media item. What a click does is defined in those listener classes.
                tvVipUnlock.setOnClickListener(
                    
                        VipUnlockClickListener(tvVipUnlock, 500, 500, this@ActivePhotosPagerAdapter, this))

                tvCoinUnlock.setOnClickListener(
                    
                        GoldUnlockClickListener(tvCoinUnlock, 500, 500, this@ActivePhotosPagerAdapter, this))

                // The page must be attached to the container before it is returned, because
                // destroyItem later removes this same view.
                container.addView(view)


                //开始填充数据
                view.findViewById<ImageView>(R.id.item_big_photo).let {

                    // Loading the image is left to the activity's reloadImage, which gets the
                    // media item.
                    activity.reloadImage(it, this)
                }

                if (locked == false) {
                    view.findViewById<LinearLayout>(R.id.unlock_layout).visibility = View.GONE
                }

                view
            } else {

                // The PhotoView is wrapped in a FrameLayout, and that layout is the page and key
                // object.
                val layout = FrameLayout(container.context)
                val photoView = PhotoView(container.context)

                photoView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER

                // Glide shows small_url as a thumbnail while big_url loads. photo is nullable, so
                // a missing photo passes a null URL.
                Glide
                    .with(activity)
                    .load(photo?.big_url)
                    .thumbnail(Glide.with(activity).load(photo?.small_url))
                    .into(photoView)

                // A single tap on the photo closes the viewer the same way a back press does.
                photoView.setOnViewTapListener { view, _, _ ->


                    activity.monBackPressed()
                }

                // This gesture state belongs to this page and is captured by the listener.
                // isRunHandlerTouchEvent gates drag-to-close, and y and y1 hold both fingers' Y
                // values from when the second finger landed.
                var isRunHandlerTouchEvent = true
                var y = 0f

                var y1 = 0f
                photoView.setOnTouchListener(
                    object : View.OnTouchListener {


                        override fun onTouch(view: View?, event: MotionEvent): Boolean {

                            // Each new gesture turns drag handling back on, even if the previous
                            // one switched it off.
                            if (event.action == MotionEvent.ACTION_DOWN) {

                                isRunHandlerTouchEvent = true
                            }

                            if (event.pointerCount > 1) {

                                if (event.action == MotionEvent.ACTION_MOVE) {

                                    // If both fingers have moved down since the second one landed,
                                    // drag handling stays off until the next ACTION_DOWN.
                                    if (event.getY(0) - y > 0 && event.getY(1) - y1 > 0) {
                                        //否则禁止处理，双指同时下滑情况及DOWN后的MOVE情况
                                        isRunHandlerTouchEvent = false
                                    }
                                } else if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {

                                    y = event.getY(0)
                                    y1 = event.getY(1)
                                }
                            }


                            // Drag-to-close runs only while the photo is unzoomed, so panning a
                            // zoomed photo is never read as a close drag.
                            if (photoView.scale == 1.0f && isRunHandlerTouchEvent) {


                                when (event.action) {

                                    MotionEvent.ACTION_DOWN -> {


                                        // The start point is stored in raw screen coordinates, and
                                        // finishAnimatored is reset to undecided for the new
                                        // gesture.
                                        activity.vpX = event.rawX
                                        activity.vpY = event.rawY
                                        activity.finishAnimatored = null
                                    }
                                    // A release that moved less than dp8 on both axes without
                                    // entering a drag counts as a tap. Any other release closes
                                    // the viewer only if dragging has moved down more than dp50.
                                    // Otherwise the root animates back over 100 ms.
                                    MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_2_DOWN, MotionEvent.ACTION_CANCEL -> {

                                        if (abs(activity.vpX - event.rawX) < activity.dp8 && abs(
                                                activity.vpY - event.rawY
                                            ) < activity.dp8 && activity.finishAnimatored != true
                                        ) {

                                            //视为点击，不处理
                                        } else {

                                            //向下移动最后手指离开是才关掉窗口
                                            if (activity.finishAnimatored == true && event.rawY - activity.vpY > activity.dp50) {

                                                activity.monBackPressed()
                                            } else {

                                                // The root's translation and scale are restored to
                                                // their rest values, and the overlay and black
                                                // background that were hidden during the drag are
                                                // brought back.
                                                activity.findViewById<FrameLayout>(R.id.root).startAnimator(
                                                    "translationY",
                                                    100L,
                                                    activity.findViewById<FrameLayout>(R.id.root).translationY,
                                                    0f
                                                )
                                                activity.findViewById<FrameLayout>(R.id.root).startAnimator(
                                                    "translationX",
                                                    100L,
                                                    activity.findViewById<FrameLayout>(R.id.root).translationX,
                                                    0f
                                                )

                                                activity.findViewById<FrameLayout>(R.id.root).startAnimator(
                                                    "scaleX", 100L, activity.findViewById<FrameLayout>(R.id.root).scaleX, 1f
                                                )

                                                activity.findViewById<FrameLayout>(R.id.root).startAnimator(
                                                    "scaleY", 100L, activity.findViewById<FrameLayout>(R.id.root).scaleY, 1f
                                                )

                                                setShow(activity.findViewById<FrameLayout>(R.id.flLayoutRoot), true)

                                                activity.findViewById<FrameLayout>(R.id.root).setBackgroundColor(toColor("#000000"))
                                            }
                                        }
                                    }
                                    MotionEvent.ACTION_MOVE -> {

                                        // A false state ignores the move. Dragging starts when the
                                        // finger moves down more vertically than sideways: from
                                        // (100,200) to (130,260), dy 60 beats dx 30.
                                        if (activity.finishAnimatored == false) {
                                        } else if (activity.finishAnimatored == true || (event.rawY > activity.vpY && abs(activity.vpX - event.rawX) < event.rawY - activity.vpY)) {//只处理向下移动事件

                                            activity.finishAnimatored = true

                                            activity.findViewById<FrameLayout>(R.id.root).translationY = event.rawY - activity.vpY
                                            activity.findViewById<FrameLayout>(R.id.root).translationX = event.rawX - activity.vpX

                                            // The shrink grows with the vertical distance, e.g. 60
                                            // px on a 1200 px displayHeight gives a scale of 0.95.
                                            val scale = 1f - abs(event.rawY - activity.vpY) / activity.displayHeight
                                            activity.findViewById<FrameLayout>(R.id.root).scaleX = scale
                                            activity.findViewById<FrameLayout>(R.id.root).scaleY = scale
                                        } else if (activity.finishAnimatored == null && event.rawY == activity.vpY && abs(activity.vpX - event.rawX) == event.rawY - activity.vpY) {

                                        } else if (activity.finishAnimatored == null) {

                                            // A move with no offset stays undecided through the
                                            // branch above. Any other move that is not mainly
                                            // downward sets false, so the rest of this gesture
                                            // cannot start a drag.
                                            activity.finishAnimatored = false
                                        }

                                        // While dragging, flLayoutRoot is hidden and the root
                                        // background is set to transparent. Both are restored if
                                        // the drag is cancelled.
                                        if (activity.finishAnimatored == true) {

                                            setShow(activity.findViewById<FrameLayout>(R.id.flLayoutRoot), false)
                                            activity.findViewById<FrameLayout>(R.id.root).setBackgroundColor(toColor(R.color.transparent))
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }

                            (photoView.iPhotoViewImplementation as View.OnTouchListener).onTouch(view, event)
                            // The event has just been forwarded to PhotoView's internal listener,
                            // which keeps zoom and pan working. Returning true consumes the event
                            // here.
                            return true
                        }
                    }
                )
                layout.addView(photoView)
                container.addView(layout)
                layout
            }
        } ?: View(container.context).apply {

            // The placeholder is attached like a real page, so destroyItem can remove it the same
            // way.
            container.addView(this)
        }
    }

    /*
     * 将视图缓存id标记为无效，当再次打开时重新创建
     */
    override fun getItemPosition(obj: Any): Int {
        // Every page is reported as gone, so notifyDataSetChanged destroys and re-instantiates
        // each one, rereading locked and user state.
        return PagerAdapter.POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the view that instantiateItem added, so removing it undoes that addView.
        container.removeView(obj as View)
    }
}
