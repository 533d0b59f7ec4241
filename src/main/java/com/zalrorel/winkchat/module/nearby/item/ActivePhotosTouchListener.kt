/*
 * Turns touches on the player area into either a drag-to-dismiss gesture or normal view handling,
 * with the gesture state kept on ActivePhotosActivity in vpX, vpY and finishAnimatored.
 * ACTION_DOWN records the press point and sets the state to null, meaning undecided. The first
 * clear move fixes it to true, which drags the root, or false, which forwards events to the view.
 * On release, the state picks a tap toggle, a back press or an animated snap back.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.setShow
import kotlin.math.abs

/**
 * Each of these extensions looks its view up by id on every access; none is cached.
 */
private val ActivePhotosActivity.root: FrameLayout
    get() = findViewById(R.id.root)

private val ActivePhotosActivity.flLayoutRoot: FrameLayout
    get() = findViewById(R.id.flLayoutRoot)

private val ActivePhotosActivity.layoutShow: FrameLayout
    get() = findViewById(R.id.layoutShow)

class ActivePhotosTouchListener (private val outer: ActivePhotosInitView,private val contentView: View) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override  fun onTouch(view: View, event: MotionEvent): Boolean {
        val activity = outer.activity
        when (event.action) {
            MotionEvent.ACTION_DOWN ->{
                activity.vpX = event.rawX
                activity.vpY = event.rawY
                activity.finishAnimatored = null
            }
            MotionEvent.ACTION_MOVE ->{
                when {
                    activity.finishAnimatored == false -> { }
                    // A downward move that is more vertical than horizontal starts the drag.
                    // Pressing at (100,200) and moving to (110,260) gives dx 10 < dy 60, so the
                    // state becomes true.
                    activity.finishAnimatored != true && event.rawY>activity.vpY && abs(activity.vpX-event.rawX)<event.rawY-activity.vpY -> {
                        activity.finishAnimatored = true
                    }
                    activity.finishAnimatored == true ->{ }
                    // No displacement yet (dy 0 and dx 0) leaves the state undecided.
                    event.rawY == activity.vpY && abs(activity.vpX - event.rawX) == event.rawY - activity.vpY -> { }
                    else -> {
                        activity.finishAnimatored = false
                        // Any other first move hands the gesture to the view. The real DOWN was
                        // swallowed while the state was undecided, so a copy relabelled as DOWN
                        // and shifted back to the press point is fed to the view first.
                        val down = MotionEvent.obtain(event)
                        down.action = MotionEvent.ACTION_DOWN
                        down.offsetLocation(activity.vpX - event.rawX, activity.vpY - event.rawY)
                        view.onTouchEvent(down)
                        down.recycle()
                    }
                }
                if (activity.finishAnimatored  == true){
                    activity.root.translationY = event.rawY - activity.vpY
                    activity.root.translationX = event.rawX - activity.vpX
                    // Scale shrinks with vertical distance: dragging 300 with a displayHeight of
                    // 1500 gives 1 - 300/1500 = 0.8.
                    val alpha = 1 - (abs(event.rawY - activity.vpY)/activity.displayHeight)
                    activity.root.scaleX = alpha
                    activity.root.scaleY = alpha
                }
                if (activity.finishAnimatored == true){
                    activity.flLayoutRoot.setShow(false)
                    activity.root.setBackgroundColor(R.color.transparent.toColor())
                }
            }
            MotionEvent.ACTION_POINTER_2_DOWN, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                when {
                    // A release within dp8 on both axes, without a drag, counts as a tap and swaps
                    // layoutShow against the bottom bar.
                    abs(activity.vpX - event.rawX) < activity.dp8 && abs(activity.vpY - event.rawY) < activity.dp8 && activity.finishAnimatored != true ->{
                        when {
                            activity.layoutShow.isShow() -> {
                                activity.layoutShow.setShow(false)
                                contentView.findViewById<LinearLayout>(R.id.llBottomBar).setShow(true)
                            }
                            else -> {
                                activity.layoutShow.setShow(true)
                                contentView.findViewById<LinearLayout>(R.id.llBottomBar).setShow(false)
                            }
                        }
                    }
                    // A drag that ends more than dp50 below the press point closes the screen.
                    activity.finishAnimatored == true && event.rawY - activity.vpY > activity.dp50 -> {
                        activity.monBackPressed()
                    }
                    else -> {
                        // Otherwise each transform animates from its current value back to rest,
                        // and the overlay and black background hidden during the drag are
                        // restored.
                        activity.root.startAnimator("translationY", 100, activity.root.translationY, 0f)
                        activity.root.startAnimator("translationX", 100, activity.root.translationX, 0f)
                        activity.root.startAnimator("scaleX", 100, activity.root.scaleX, 1f)
                        activity.root.startAnimator("scaleY", 100, activity.root.scaleY, 1f)
                        activity.flLayoutRoot.setShow(true)
                        activity.root.setBackgroundColor("#000000".toColor())
                    }
                }
            }
        }
        if (activity.finishAnimatored ==false) {
            view.onTouchEvent(event)  // 未触发下拉关闭时交给view自身处理
        }
        // Every event is consumed here. The view receives only the synthetic DOWN and the events
        // forwarded once the state is false.
        return true
    }

}
