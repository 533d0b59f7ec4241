/*
 * Reports soft keyboard show and hide by watching global layout passes of a root view and
 * comparing its height with the last accepted height. The activity form measures the decor view's
 * visible window frame and detaches itself when the activity finishes; the plain view form
 * measures the view's own height. The first pass only records a baseline, and the listener then
 * receives whether the keyboard appeared plus the signed height change.
 */
package com.zalrorel.winkchat.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.zalrorel.winkchat.view.BaseActivity

class OnKeyBoardShowListener private constructor(listener: (Boolean, Int) -> Unit) {

    private var firstRootViewHeight: Int = 0
    private var rootViewVisibleHeight = 0
    private lateinit var rootView: View
    private var isDialog = true

    constructor(activity: BaseActivity, listener: (Boolean, Int) -> Unit) : this(activity.window.decorView, listener) {
        val n = this
        activity.addOnFinishListener {
            n.destroy()
        }
        isDialog = false
    }

    constructor(rootView: View, listener: (Boolean, Int) -> Unit) : this(listener) {
        this.rootView = rootView
        // onGlobalLayoutListener is already set here, because property initializers run in the
        // private primary constructor before this body.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    /**
     * 高度变化超过该值时视为软键盘显示或隐藏
     */
    private val difference: Int = 200

    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val height: Int = if (isDialog) {
                    rootView.height
                } else {
                    val rect = Rect()
                    //获取窗口可视区域大小
                    rootView.getWindowVisibleDisplayFrame(rect)
                    rect.height()
                }

                // Zero means no pass has been seen yet, so this pass only sets both baselines.
                if (rootViewVisibleHeight == 0) {
                    firstRootViewHeight = height
                    rootViewVisibleHeight = height
                    return
                }
                if (rootViewVisibleHeight == height) {
                    return
                }

                // 根视图显示高度变小超过200，可以看做软键盘显示了
                if (rootViewVisibleHeight - height > difference) {
                    listener(true, height - rootViewVisibleHeight)
                    rootViewVisibleHeight = height
                    return
                }
                // 根视图显示高度变大超过200，可以看做软键盘隐藏了
                if (height - rootViewVisibleHeight > difference) {
                    listener(false, height - rootViewVisibleHeight)
                    rootViewVisibleHeight = height
                    return
                }
            }
        }

    fun keyBoardIsShow(): Boolean {
        val height: Int = if (isDialog) {
            rootView.height
        } else {
            val rect = Rect()
            //获取窗口可视区域大小
            rootView.getWindowVisibleDisplayFrame(rect)
            rect.height()
        }
        // Compares with the first measured height rather than the last accepted one, and measures
        // now if no layout pass has run yet.
        if (firstRootViewHeight == 0) {
            firstRootViewHeight = height
        }

        return ((firstRootViewHeight - height) > difference)
    }

    fun destroy() {
        if (onGlobalLayoutListener != null) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(
                onGlobalLayoutListener
            )
        }
        // Clearing the field makes later calls skip the removal.
        onGlobalLayoutListener = null
    }
}
