/*
 * Draws a ring progress indicator in the largest square that fits the view. It draws a full
 * background ring, then an arc clockwise from the top sized by progress over maxProgress, then the
 * value as a centred percentage. setProgress or setProgressNotInUiThread stores a new value and
 * requests a redraw.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.zalrorel.winkchat.R

class CircleProgressBar(context: Context, attrs: AttributeSet) : BaseView(context, attrs) {

    var maxProgress = 100
    private var progress: Int = 30
    private val progressStrokeWidth: Int = 4

    private var progressFColor = -1
    private var progressBColor = Color.rgb(0x57, 0x87, 0xb6)
    internal var oval = RectF()
    internal var paint = Paint()

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar)
        // Index 1 becomes the arc colour, with a blue default, and index 0 the ring colour, with
        // -1 (opaque white) as default.
        progressFColor = array.getColor(1, Color.rgb(0x57, 0x87, 0xb6))
        progressBColor = array.getColor(0, -1)
        array.recycle() //回收
    }

    override fun monDraw(canvas: Canvas) {
        super.monDraw(canvas)
        var width = width
        var height = height
        // A 200 by 120 view draws in the 120 square at its top left.
        if (width != height) {
            width = Math.min(width, height)
            height = width
        }
        paint.isAntiAlias = true // 设置画笔为抗锯齿
        paint.color = progressBColor // 设置画笔颜色
        canvas.drawColor(Color.TRANSPARENT)

        paint.strokeWidth = progressStrokeWidth.toFloat() // 线宽
        paint.style = Paint.Style.STROKE
        // Inset by half the 4 px stroke so the stroke stays inside the square: a 120 square gives
        // an oval from 2 to 118.
        oval.left = (progressStrokeWidth / 2).toFloat()
        oval.top = (progressStrokeWidth / 2).toFloat()
        oval.right = (width - progressStrokeWidth / 2).toFloat()
        oval.bottom = (height - progressStrokeWidth / 2).toFloat()


        canvas.drawArc(oval, -90f, 360f, false, paint) // 画背景圆环


        paint.color = progressFColor // 设置画笔颜色


        // Progress 30 of 100 sweeps 108 degrees; the value is not clamped to the range.
        canvas.drawArc(oval, -90f, 360f * progress / maxProgress, false, paint) // 根据进度画圆弧


        paint.strokeWidth = 1f
        val percent = "$progress" + "%"
        // The text keeps the arc colour. A 120 square gives 30 px text with its baseline at 75,
        // half the text size below the centre.
        val textHeight = height / 4 // 字体大小
        paint.textSize = textHeight.toFloat() // 设置字体大小
        val textWidth = paint.measureText(percent, 0, percent.length).toInt() // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        paint.style = Paint.Style.FILL // 设置画笔样式为实心
        canvas.drawText(percent, (width / 2 - textWidth / 2).toFloat(), (height / 2 + textHeight / 2).toFloat(), paint) // 画出进度百分比
    }

    /**
     * 主线程设置progress
     */
    fun setProgress(progress:Int) {
        this.progress = progress
        invalidate()
    }

    /**
     * 非主线程设置progress
     */
    fun setProgressNotInUiThread(progress:Int) {
        this.progress = progress
        this.postInvalidate()
    }

}
