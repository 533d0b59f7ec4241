/*
 * Sizes the image view from its drawable alone. The longer side of the drawable's intrinsic size
 * is scaled to the dp120 dimension and the other side keeps the aspect ratio, whatever measure
 * specs the parent passes.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.upload

/**
 * 自定义控件，用于测量emoji的宽高
 */
class DiyEmojiImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    val dp120 = toDimen(R.dimen.dp120)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        runCatching {
            val drawable = drawable
            if (drawable != null) {
                val iheight = drawable.intrinsicHeight
                val iwidth = drawable.intrinsicWidth
                // 按较长的一边缩放到 120dp
                if (iheight > iwidth) {
                    val bi = iheight / dp120
                    val setW = iwidth / bi
                    val setH = iheight / bi
                    setMeasuredDimension(setW.toInt(), setH.toInt())
                } else {
                    val bi = iwidth / dp120
                    val setW = iwidth / bi
                    val setH = iheight / bi
                    setMeasuredDimension(setW.toInt(), setH.toInt())
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }.onFailure { it.upload() }

    }

}
