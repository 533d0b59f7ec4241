/*
 * Builds a horizontal, vertically centred row in code. The row holds an icon, a title that fills
 * the remaining width and a trailing arrow image. The icon and title come from the FamilyItemView
 * style attributes.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt

/**
 * more_bar
 * <com.zalrorel.winkchat.view.iwidget.FamilyItemView
 * android:id="@+id/more_bar"
 * android:layout_width="match_parent"
 * android:layout_height="wrap_content"
 * app:icon="@mipmap/e1"
 * app:title="@string/family_words_title" />
 */
class FamilyItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = 0
        gravity = android.view.Gravity.CENTER_VERTICAL

        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.FamilyItemView)
        // Index 0 is the icon resource, 0 if unset. Index 1 is the title, null if unset, which the
        // TextView shows as empty.
        val icon = typedArray.getResourceId(0, 0)
        val title = typedArray.getString(1)
        typedArray.recycle()

        val img = MyImageView(context)
        img.setImageResource(icon)
        val imgWidth = toDimenInt(R.dimen.dp24)
        val imgLParam = LayoutParams(imgWidth, LayoutParams.WRAP_CONTENT)
        // The icon is 24dp wide and sits 24dp in from the start edge.
        imgLParam.marginStart = imgWidth
        addView(img, imgLParam)

        val tit = TextView(context)
        tit.text = title
        // Width 0 with weight 1 lets the title take all the space the two images leave, which
        // pushes the arrow to the end, 15dp from it.
        val lParam = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        lParam.marginStart = toDimenInt(R.dimen.dp20)
        tit.setTextColor(toColor(R.color.color333))
        addView(tit, lParam)

        val right = MyImageView(context)
        right.setImageResource(R.mipmap.icon_more_small)
        val rightLParam = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        rightLParam.marginEnd = toDimenInt(R.dimen.dp15)
        addView(right, rightLParam)

    }

}
