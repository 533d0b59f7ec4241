/*
 * Draws one bitmap decoded from a resource as a tab indicator that slides between tabs while the
 * pager scrolls. The navigator first hands over the tab bounds through onPositionDataProvide. Each
 * onPageScrolled call then blends the current and next tab's content edges by the interpolated
 * offset, pads them, stores the top-left corner and invalidates. The drawing hook monDraw paints
 * the bitmap at that corner at its own pixel size, so the computed right and bottom edges do not
 * stretch or scale the image.
 */
package com.zalrorel.winkchat.chatRoom.wiget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.zalrorel.winkchat.view.iwidget.BaseView

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/**
 *
 * - 图片包裹样式指示器(目前只能处理样式固定的图片)
 *
 */
class WrapImagePagerIndicator(context: Context, resId: Int) : BaseView(context), IPagerIndicator {
    
    /**
     * Null until onPositionDataProvide runs; onPageScrolled reads it through
     * getImitativePositionData.
     */
    private var mPositionDataList: List<PositionData>? = null
    private var mVerticalPadding: Int
    private var mHorizontalPadding: Int
    private var mEndInterpolator: Interpolator = LinearInterpolator()
    private var mStartInterpolator: Interpolator = LinearInterpolator()
    private var mRect = Rect()
    private var img: Bitmap
    // Not mLeft/mTop: those would resolve to View's own protected fields.
    private var mImageLeft = 0f
    private var mImageTop = 0f
    private var mPaint : Paint
    
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val current = FragmentContainerHelper.getImitativePositionData(mPositionDataList, position)
        val next = FragmentContainerHelper.getImitativePositionData(mPositionDataList, position + 1)
        // With linear interpolators, current content left 100, next content left 200, horizontal
        // padding 2 and offset 0.5, the left edge becomes 100 - 2 + 100 * 0.5 = 148.
        mRect.left =
            (current.mContentLeft - mHorizontalPadding + (next.mContentLeft - current.mContentLeft)
                    * mEndInterpolator.getInterpolation(positionOffset)).toInt()
        // Top and bottom come only from the current tab, so the vertical position does not blend
        // toward the next tab.
        mRect.top = (current.mContentTop.toFloat() - mVerticalPadding).toInt()
        mRect.right =
            (current.mContentRight + mHorizontalPadding + (next.mContentRight - current.mContentRight)
                    * mStartInterpolator.getInterpolation(positionOffset)).toInt()
        mRect.bottom = (current.mContentBottom.toFloat() + mVerticalPadding).toInt()
        // Only the top-left corner reaches drawing; mRect keeps the full padded bounds but nothing
        // here reads its right or bottom.
        mImageLeft = mRect.left.toFloat()
        mImageTop = mRect.top.toFloat()
        invalidate()
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        mPositionDataList = dataList
    }

    var verticalPadding: Int
        get() = mVerticalPadding
        set(verticalPadding) {
            mVerticalPadding = verticalPadding
        }

    var horizontalPadding: Int
        get() = mHorizontalPadding
        set(horizontalPadding) {
            mHorizontalPadding = horizontalPadding
        }

    var startInterpolator: Interpolator
        get() = mStartInterpolator
        set(startInterpolator) {
            mStartInterpolator = startInterpolator
            if (mStartInterpolator == null) {
                mStartInterpolator = LinearInterpolator()
            }
        }

    var endInterpolator: Interpolator
        get() = mEndInterpolator
        set(endInterpolator) {
            mEndInterpolator = endInterpolator
            if (mEndInterpolator == null) {
                mEndInterpolator = LinearInterpolator()
            }
        }

    override fun monDraw(canvas: Canvas) {
        canvas.drawBitmap(img, mImageLeft, mImageTop, mPaint)
    }

    init {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.style = Paint.Style.FILL
        var bitmap = BitmapFactory.decodeResource(context.resources, resId)
        img = bitmap
        // Both paddings default to 2dp in pixels; horizontal padding shifts the drawn left edge
        // and vertical padding raises the drawn top.
        mVerticalPadding = UIUtil.dip2px(context, 2.0)
        mHorizontalPadding = UIUtil.dip2px(context, 2.0)
    }

}
