/*
 * Helpers that start Android property and value animators in one call and report their lifecycle
 * through a single (Int) -> Unit callback using the START, END, CANCEL and REPEAT codes. Most
 * extension functions build an animator, attach that callback through Animator.setListener and
 * start it immediately, returning the animator so callers can cancel or await it. awaitToEnd lets
 * a coroutine suspend until such an animator finishes, and jumpViewToViewAnimator launches an
 * activity with a shared-element transition where the platform supports it.
 */
package com.zalrorel.winkchat.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import kotlin.jvm.JvmStatic
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.util.Pair
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.LinearInterpolator
import androidx.core.app.ActivityCompat
import com.zalrorel.winkchat.utils.extend.isShow
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object AnimatorUtil {

    /**
     * Codes passed to every listener callback in this file; the circular reveal helper compares
     * them as the literals 0 and 1.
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
        // ofFloat animates through all values in floats in order; e.g. start(view, alpha, 300, 1f,
        // 0f) fades the view out over 300 ms.
        val objectAnimator = ObjectAnimator.ofFloat(target,funName,*floats)
            .setDuration(time)
        listener?.run {
            objectAnimator.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                    listener.invoke(REPEAT)
                }

                override fun onAnimationEnd(animation: Animator) {
                    listener.invoke(END)
                    // The listener detaches after END, so restarting the returned animator later
                    // will not fire the callback again; unlike setListener, it is not removed on
                    // CANCEL.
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
        return objectAnimator.apply { start() }
    }
    /**
     * 多个动画
     */
    fun startAnimators(init:AnimatorSet.()->Unit) : AnimatorSet{
        // init configures the set, for example with playTogether or playSequentially, before start
        // runs.
        return AnimatorSet().apply { init() }.apply { start() }
    }
}

inline fun Any.startAnimator(
    funName: String,
    time: Long,
    vararg floats: Float,
    noinline listener: ((Int) -> Unit)? = null
): ObjectAnimator {
    // Same as AnimatorUtil.start but as an extension on the target, using setListener, which also
    // detaches on cancel.
    return ObjectAnimator.ofFloat(this, funName, *floats).apply {
        setDuration(time).setListener(listener).start()
    }
}

inline fun Any.startAnimatorInt(
    funName: String,
    time: Long,
    vararg ints: Int,
    noinline listener: ((Int) -> Unit)? = null
): ObjectAnimator {
    return ObjectAnimator.ofInt(this, funName, *ints).apply {
        setDuration(time).setListener(listener).start()
    }
}

inline fun ((Float) -> Unit).startAnimatorFloat2(
    time: Long,
    vararg floatValues: Float,
    noinline listener: ((Int) -> Unit)? = null
): ValueAnimator {
    // The receiver lambda is called with every animated value, e.g. { v -> view.alpha = v
    // }.startAnimatorFloat2(200, 0f, 1f).
    return ValueAnimator().apply {
        duration = time
        setFloatValues(*floatValues)
        addUpdateListener {
            this@startAnimatorFloat2(it.animatedValue as Float)
        }
        setListener(listener)
        start()
    }
}

inline fun ((Int) -> Unit).startAnimatorInt2(
    time: Long,
    vararg intValues: Int,
    noinline listener: ((Int) -> Unit)? = null
): ValueAnimator {
    return ValueAnimator().apply {
        duration = time
        setIntValues(*intValues)
        addUpdateListener {
            this@startAnimatorInt2(it.animatedValue as Int)
        }
        setListener(listener)
        start()
    }
}

inline fun FloatArray.startFloat(
    time: Long,
    noinline listener: ((Int) -> Unit)? = null,
    crossinline function: (Float) -> Unit
): ValueAnimator {
    // as? Float skips a value that is not a Float rather than throwing.
    return ValueAnimator.ofFloat(*this).apply {
        setDuration(time).addUpdateListener {
            (it.animatedValue as? Float)?.apply(function)
        }
        setListener(listener).start()
    }
}

inline fun IntArray.startInt(
    time: Long,
    noinline listener: ((Int) -> Unit)? = null,
    crossinline function: (Int) -> Unit
): ValueAnimator {
    return ValueAnimator.ofInt(*this).apply {
        setDuration(time).addUpdateListener {
            (it.animatedValue as? Int)?.apply(function)
        }
        setListener(listener).start()
    }
}

inline fun Long.startFloat(
    isZeroToOne: Boolean = true,
    noinline listener: ((Int) -> Unit)? = null,
    crossinline function: (Float) -> Unit
): ValueAnimator {
    // The receiver is the duration in ms and isZeroToOne picks 0 to 1 or the reverse; e.g.
    // 500L.startFloat(false) { } runs from 1 to 0 over 500 ms.
    return ValueAnimator.ofFloat(
        if (isZeroToOne) 0f else 1f,
        if (isZeroToOne) 1f else 0f
    ).apply {
        setDuration(this@startFloat).addUpdateListener {
            (it.animatedValue as? Float)?.apply(function)
        }
        setListener(listener).start()
    }
}

inline fun View.startCircularRevealAnimator(
    time: Long,
    crossinline listener: (Int) -> Unit = {}
): Animator? {
    // Circular reveal needs API 21; below it nothing runs and null is returned, so the listener is
    // never called.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val startRadius: Float
        val endRadius: Float
        // When isShow() is true the reveal shrinks from the larger side to zero, otherwise it
        // grows from zero; e.g. a 300x500 view uses a radius of 500.
        if (isShow()) {
            startRadius = width.coerceAtLeast(height).toFloat()
            endRadius = 0F
        } else {
            startRadius = 0F
            endRadius = width.coerceAtLeast(height).toFloat()
        }
        // The reveal center is given relative to this view
        val centerX = width / 2
        val centerY = height / 2
        ViewAnimationUtils.createCircularReveal(this, centerX, centerY, startRadius, endRadius).apply {
            duration = time
            setListener {
                // Code 0 (START) makes the view visible so a growing reveal can be seen; code 1
                // (END) hides it only after a shrink, where startRadius was nonzero.
                if (it == 0) {
                    this@startCircularRevealAnimator.visibility = View.VISIBLE
                } else if (it == 1) {
                    this@startCircularRevealAnimator.visibility =
                        if (startRadius != 0f) View.INVISIBLE else View.VISIBLE
                }
                listener(it)
            }
            interpolator = LinearInterpolator()
            start()
        }
    } else {
        null
    }

}

/**
 * Adds one listener that forwards lifecycle codes and detaches itself after END or CANCEL; a null
 * listener leaves the animator unchanged. Returns the same animator for chaining.
 */
inline fun Animator.setListener(noinline listener: ((Int) -> Unit)? = null): Animator {
    if (listener != null) {
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                listener.invoke(AnimatorUtil.REPEAT)
            }

            override fun onAnimationEnd(animation: Animator) {
                listener.invoke(AnimatorUtil.END)
                removeListener(this)
            }

            override fun onAnimationCancel(animation: Animator) {
                listener.invoke(AnimatorUtil.CANCEL)
                removeListener(this)
            }

            override fun onAnimationStart(animation: Animator) {
                listener.invoke(AnimatorUtil.START)
            }

        })
    }
    return this
}

inline fun <reified A : Activity> Activity.jumpViewToViewAnimator(
    vararg pairs: Pair<View, String>,
    initIntentListener: Intent.() -> Unit = {}
) {
    // Shared-element options need API 21; older versions start the same intent without a
    // transition.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        ActivityCompat.startActivity(
            this,
            Intent(this, A::class.java).also(initIntentListener),
            ActivityOptions.makeSceneTransitionAnimation(this, *pairs).toBundle()
        )
    } else {
        startActivity(Intent(this, A::class.java).also(initIntentListener))
    }
}

suspend inline fun Animator.awaitToEnd() {
    // An animator that is not started would not call onAnimationEnd, so waiting on it could
    // suspend forever; the function returns at once instead.
    if (!isStarted) {
        return
    }

    return suspendCancellableCoroutine { continuation ->
        val listener = object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                removeListener(this)
                // Both end and cancel resume the caller, so awaitToEnd returns in either case.
                continuation.resume(Unit)
            }

            override fun onAnimationCancel(animation: Animator) {
                removeListener(this)
                continuation.resume(Unit)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        }
        // If the coroutine is cancelled first, the listener is removed so it does not stay
        // attached to the animator.
        continuation.invokeOnCancellation {
            removeListener(listener)
        }
        addListener(listener)
    }
}
