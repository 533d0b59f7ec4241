/*
 * Round capture button: a 50dp white circle with a 34dp inner circle that takes a picture on tap
 * and records while long-pressed. Gestures are passed to the listener set through
 * setOnRecordListener. A long press starts recording and enlarges the button, and lifting or
 * cancelling the touch stops recording and shrinks it back. The elapsed value passed to setSecond
 * drives a progress arc in onDraw, which uses the rectangle that onLayout computes.
 */
package com.zalrorel.winkchat.view.iwidget.face

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen

class ActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr :Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives takePic, startRecord and stopRecord; while it is null, gestures still run their
     * animations but report nothing.
     */
    private var listener: RecordBtn.OnRecordListener? = null
    //最大录制时间
    var max = 10 * 1000L

    private val dp50 by lazy { toDimen(R.dimen.dp50) }
    private val dp34 by lazy { toDimen(R.dimen.dp34) }
    private val dp20 by lazy { toDimen(R.dimen.dp20).toFloat() }

    private val paint by lazy {//绘制圆弧的画笔
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = toColor(R.color.color_393383)
            strokeWidth = toDimen(R.dimen.dp2).toFloat()
        }
    }
    /**
     * The inner circle, kept so the press and release animations can scale it apart from this
     * container.
     */
    private lateinit var viewTop: View
    private var centerWidth = 0 //圆弧的x
    private var centerHeight = 0 //圆弧的y
    private var rectf: RectF? = null //绘制圆弧的矩形

    init {
        addView(ImageView(context).apply {
            setBackgroundResource(R.drawable.shape_white_50)
        }.apply {
            viewTop = this
        }, FrameLayout.LayoutParams(dp34.toInt(),dp34.toInt()).apply { gravity = Gravity.CENTER })
        setBackgroundResource(R.drawable.shape_white50_50)
        layoutParams = ViewGroup.LayoutParams(dp50.toInt(),dp50.toInt())
        setOnClickListener {
            listener?.takePic()
        }
        setOnLongClickListener {
            listener?.startRecord()
            //录制
            ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.4f).setDuration(100).start()
            ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.4f).setDuration(100).start()
            // The inner circle shrinks to about 26dp (34 × 0.7647) within its parent, and the
            // parent's 1.4 scale then enlarges it, so it shows at about 36dp inside a 70dp outer
            // ring.
            ObjectAnimator.ofFloat(viewTop, "scaleX", 1f, 0.7647f).setDuration(100).start()
            ObjectAnimator.ofFloat(viewTop, "scaleY", 1f, 0.7647f).setDuration(100).start()
            setSecond(0)
            // Returning true consumes the long press, so releasing the finger does not also
            // trigger the click listener's takePic.
            true
        }
        // Runs on every touch, plain taps included, and returns false so the view's own click and
        // long-click detection still receives the events.
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                listener?.stopRecord()
                //停止录制
                ObjectAnimator.ofFloat(this, "scaleX", 1.4f, 1f).setDuration(100).start()
                ObjectAnimator.ofFloat(this, "scaleY", 1.4f, 1f).setDuration(100).start()
                ObjectAnimator.ofFloat(viewTop, "scaleX", .7647f, 1f).setDuration(100).start()
                ObjectAnimator.ofFloat(viewTop, "scaleY", .7647f, 1f).setDuration(100).start()
                // Zero progress means the next draw shows no arc.
                setSecond(0)
            }
            false
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The rectangle is computed only on the first layout, so later size changes do not move
        // it.
        if (rectf == null) {
            centerWidth = measuredWidth / 2
            centerHeight = measuredHeight / 2
            // A 40dp square (radius dp20) centred in the view: on a 50dp view the centre is 25dp,
            // which leaves 5dp on each side.
            rectf = RectF(centerWidth - dp20, centerHeight - dp20,
                    centerWidth + dp20, centerHeight + dp20)
        }
    }

    //已录制的时长
    private var mSecond = 0L

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Nothing is drawn at zero, so the ring disappears after each reset.
        if (mSecond != 0L) {
            canvas?.let {
                // Rotating by -90 degrees about the centre makes the arc start at the top instead
                // of the right, then grow clockwise.
                it.rotate(-90f,centerWidth.toFloat(),centerHeight.toFloat())
                // The sweep is the fraction of max: with max 10000 and mSecond 2500 it is 360 ×
                // 0.25 = 90 degrees.
                it.drawArc(rectf!!,0f,360f * (mSecond.toFloat() / max),false,paint)
            }
        }
    }

    fun setOnRecordListener(listener: RecordBtn.OnRecordListener) {
        this.listener = listener
    }

    /**
     * Synchronized so concurrent callers update mSecond one at a time; postInvalidate lets the
     * redraw be requested from outside the UI thread.
     */
    @Synchronized
    fun setSecond(second:Long) {
        var s= second
        // Going past max calls stopRecord and pins progress at a full circle; this happens on each
        // such call.
        if (s > max) {
            listener?.stopRecord()
            s = max
        }
        mSecond = s
        postInvalidate()
    }
}
