package com.zalrorel.winkchat.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import kotlin.jvm.JvmStatic

object AnimatorUtil {

    /**
     * Values passed to listener for each animator callback.
     */
    const val START = 0                 // 动画开始
    const val END = 1                   // 动画结束
    const val CANCEL = 2                // 动画取消
    const val REPEAT = 3                // 动画重复

    /** 透明度  */
    const val alpha = "alpha"

    /** 绕自身中心的旋转角度  */
    const val rotation = "rotation"

    /** 绕中心X旋转角度  */
    const val rotationX = "rotationX"

    /** 绕中心Y旋转角度  */
    const val rotationY = "rotationY"

    /** 缩放比例X  */
    const val scaleX = "scaleX"

    /** 缩放比例Y  */
    const val scaleY = "scaleY"

    /** 移动X距离  */
    const val translationX = "translationX"

    /** 移动Y距离  */
    const val translationY = "translationY"

    /**
     * 播放动画
     * @param target    动画主体
     * @param funName   动画函数
     * @param time      动画时长
     * @param floats    动画参数
     */
    @JvmStatic
    fun start(target: Any, funName: String,time: Long,vararg floats : Float,listener : ((Int) -> Unit)?=null) : ObjectAnimator{
        // funName is the property set on target through its setter. floats are keyframes, for
        // example start(view, alpha, 300, 0f, 1f) fades in over 300 ms.
        val objectAnimator = ObjectAnimator.ofFloat(target,funName,*floats)
            .setDuration(time)
        listener?.run {
            objectAnimator.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                    listener.invoke(REPEAT)
                }

                override fun onAnimationEnd(animation: Animator) {
                    listener.invoke(END)
                    // Removed after end so a restart of the same animator does not call it again.
                    // A cancel also reports END after CANCEL.
                    objectAnimator.removeListener(this)
                }

                override fun onAnimationCancel(animation: Animator) {
                    listener.invoke(CANCEL)
                }

                override fun onAnimationStart(animation: Animator) {
                    listener.invoke(START)
                }
            })
        }
        // Already running when returned.
        return objectAnimator.apply { start() }
    }
    /**
     * 多个动画
     */
    fun startAnimators(init:AnimatorSet.()->Unit) : AnimatorSet{
        // init must add the child animators before start, as the set starts right after.
        return AnimatorSet().apply { init() }.apply { start() }
    }
}
