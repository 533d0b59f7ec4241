/*
 * Cycles a TextSwitcher through a list of strings at a fixed period. A java.util.Timer runs MyTask
 * on its own thread, and the task only posts message 1 to mHandler. The handler advances index
 * with next, shows the string on the handler's thread, then informs updateTextCallback. Callers
 * set the list with setResources, start the cycle with setTextStillTime and stop it with cancel.
 * After cancel, the same Timer cannot be scheduled again.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.content.ContextCompat

import com.zalrorel.winkchat.R

import java.util.Timer
import java.util.TimerTask

class TextSwitcherView : TextSwitcher, ViewSwitcher.ViewFactory {/**
     * 是否开始计数
     */
    private var isScheduled: Boolean = false

    /**
     * 文字颜色
     */
    private var textColor: Int = 0

    /**
     * 文字大小
     */
    private var textSize: Int = 0

    /**
     * 需要展示的资源
     */
    private var resources: List<String> = emptyList()
    /**
     * 记录
     */
    private var index: Int = -1
    /**
     * 定时器
     */
    var timer: Timer? = null
    /**
     * 定时任务
     */
    var task: MyTask? = null

    /**
     * Handler() binds to the looper of the thread that constructs the view, so setText runs there
     * rather than on the Timer thread.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                index = next()
                updateText()
            }
            super.handleMessage(msg)
        }
    }
    var updateTextCallback: UpdateTextCallback? = null

    /**
     * 更新文字的回调
     */
    interface UpdateTextCallback {
        fun updateText(index: Int)
    }

    constructor(context: Context?) : super(context) {
        if (context != null) {
            textColor = ContextCompat.getColor(context, R.color.color_black_333333)
        }
        textSize = 11
        initData()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        if (context != null) {
            //获取属性
            val array = context.obtainStyledAttributes(attrs, R.styleable.TextSwitcherView)
            if (array != null) {
                textColor = array.getColor(
                    0,
                    ContextCompat.getColor(context, R.color.color_black_333333)
                )
                // Reads index 1 of the TextSwitcherView styleable in pixels; the fallback of 11 is
                // then treated as px by makeView.
                textSize = array.getDimensionPixelSize(1, 11)
                array.recycle()
            }
        }
        initData()
    }

    fun initData() {
        timer = Timer()
        task = MyTask()
        // setFactory calls makeView at once, so textColor and textSize must already be set, and
        // both constructors set them before initData.
        setFactory(this)
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.wink_in_animation)
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.wink_out_animation)
    }

    fun setResources(res: List<String>) {
        resources = res
    }

    /**
     * 设置文字停顿的时间
     */
    fun setTextStillTime(stillTime: Long) {
        if (!isScheduled) {
            // The first tick comes after 1 ms, then one follows every stillTime ms; later calls
            // are ignored once isScheduled is true.
            timer?.scheduleAtFixedRate(task, 1, stillTime)
            isScheduled = true
        }
    }

    internal fun next(): Int {
        val next = index + 1
        // Wraps past the end: with 3 strings, index -1 gives 0 and index 2 gives 0. With an empty
        // list it returns 0, which updateText then skips.
        return if (next > resources.size - 1) {
            next - resources.size
        } else next
    }

    override fun makeView(): View {
        val textView = TextView(context)
        textView.setTextColor(textColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        return textView
    }

    internal fun updateText() {
        if (index < resources.size) {
            setText(resources[index])
            if (updateTextCallback != null) {
                updateTextCallback!!.updateText(index)
            }
        }
    }

    /**
     * 关闭定时任务
     */
    fun cancel() {
        if (task != null) {
            task!!.cancel()
        }
        if (timer != null) {
            timer!!.cancel()
        }
        // Drops messages the task has already posted, so the text does not change after cancel.
        mHandler.removeCallbacksAndMessages(null)
    }

    inner class MyTask : TimerTask() {

        override fun run() {

            mHandler.sendEmptyMessage(1)
        }
    }
}
