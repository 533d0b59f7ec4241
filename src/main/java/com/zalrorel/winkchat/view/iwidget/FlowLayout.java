/*
 * Lays out children left to right, wrapping to a new line when the next child would pass the end
 * padding, and can centre each line horizontally. monMeasure and monLayout apply the same wrapping
 * rule to measured sizes, so they must stay in step. Both skip GONE children and stop at maxLines,
 * leaving later children unmeasured and unplaced. In centred mode, list buffers each line's
 * positions until the line is complete.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zalrorel.winkchat.R;

import java.util.ArrayList;

public final class FlowLayout extends BaseViewGroup {

	private int mHorizontalSpacing;
	private int mVerticalSpacing;
	private static final int DEFAULT_HORIZONTAL_SPACING = 5;
	private static final int DEFAULT_VERTICAL_SPACING = 5;
	private int maxLines = 999;
	private int lineNumber = 1;

	private boolean isHorizontalCenter = false;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FlowLayout);

		try {
			// Only the two-argument constructor reads attributes, so with the one-argument
			// constructor both spacings stay 0 until set. The defaults of 5 are raw pixels.
			mHorizontalSpacing = a.getDimensionPixelSize(
					0,
					DEFAULT_HORIZONTAL_SPACING);
			mVerticalSpacing = a.getDimensionPixelSize(
					3,
					DEFAULT_VERTICAL_SPACING);
		} finally {
			a.recycle();
		}
	}

	public void setHorizontalSpacing(int mHorizontalSpacing) {
		this.mHorizontalSpacing = mHorizontalSpacing;
	}

	public void setVerticalSpacing(int mVerticalSpacing) {
		this.mVerticalSpacing = mVerticalSpacing;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void setHorizontalCenter(boolean isHorizontalCenter) {
		this.isHorizontalCenter = isHorizontalCenter;
		// list is created only when centring is turned on, and monLayout touches it only in that
		// mode.
		if (isHorizontalCenter && list == null)
			list = new ArrayList<HorizontalCenterStateBean>();
	}

	private ArrayList<HorizontalCenterStateBean> list;

	private class HorizontalCenterStateBean {
		/**
		 * Holds a child's index and its uncentred rectangle until its line is finished and the
		 * offset is known.
		 */
		public HorizontalCenterStateBean(int position, int l, int t, int r, int b) {
			this.position = position;
			left = l;
			top = t;
			right = r;
			bottom = b;
		}

		public int position;
		public int left;
		public int top;
		public int right;
		public int bottom;
	}

	@Override
	protected void monMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(0, widthMeasureSpec);
		int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		// resolveSize(0, ...) gives the spec size only for EXACTLY, so AT_MOST takes the full
		// available size here and lines wrap at that width.
		if (specWidthMode == MeasureSpec.AT_MOST) {
			width = specWidthSize;
		}
		lineNumber = 1;
		int widthMin = getPaddingStart();
		int height = getPaddingTop();
		int heightMax = 0;
		int widthMax = widthMin;
		int right = getPaddingEnd();
		int bottom = getPaddingBottom();

		int max = getChildCount();
		for (int i = 0; i < max; i++) {
			if (lineNumber > maxLines)
				break;
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int pWidth = child.getMeasuredWidth();
			int pHeight = child.getMeasuredHeight();
			// widthMin is the x cursor including trailing spacing. With width 100, no padding,
			// spacing 5 and three 40-wide children, the cursors go to 45 and 90, then 90 + 40 >
			// 100 wraps the third child to a second line with cursor 45.
			if (widthMin + pWidth + right > width) {
				lineNumber++;
				if (lineNumber > maxLines) {
					break;
				} else {
					widthMin = getPaddingStart() + pWidth + mHorizontalSpacing;
					// The finished line's tallest child plus vertical spacing is added, and the
					// new line's height starts from this child.
					height += mVerticalSpacing + heightMax;
					heightMax = pHeight;
				}
			} else {
				widthMin += pWidth + mHorizontalSpacing;
				heightMax = Math.max(heightMax, pHeight);
			}
			widthMax = Math.max(widthMax, widthMin + right);
		}
		height += heightMax + mVerticalSpacing + bottom;
		// With AT_MOST the width shrinks to the widest line, which counts its trailing spacing and
		// end padding. Otherwise the resolved width is kept.
		if (specWidthMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(widthMax, resolveSize(height, heightMeasureSpec));

		} else {
			setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
		}
	}

	@Override
	protected void monLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l;
		lineNumber = 1;
		int leftPos = getPaddingStart();
		int topPos = getPaddingTop();
		int widthRight = getPaddingEnd();

		if (isHorizontalCenter) {
			int max = getChildCount();
			int heightMax = 0;
			for (int i = 0; i < max; i++) {
				if (lineNumber > maxLines)
					break;
				View child = getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					int pWidth = child.getMeasuredWidth();
					int pHeight = child.getMeasuredHeight();
					if (leftPos + pWidth + widthRight > maxWidth) {
						lineNumber++;
						// The offset is half the unused width after the cursor, which still
						// includes trailing spacing. Width 100 with two 40-wide children and
						// spacing 5 leaves leftPos 90 and offset 5.
						int offset = (maxWidth - leftPos) / 2;
						for (HorizontalCenterStateBean bean : list) {
							getChildAt(bean.position).layout(bean.left + offset, bean.top, bean.right + offset, bean.bottom);
						}
						list.clear();
						// The line is flushed and the buffer cleared before this check, so after a
						// break the flush below places nothing.
						if (lineNumber > maxLines)
							break;
						leftPos = getPaddingStart();
						topPos += heightMax + mVerticalSpacing;
						heightMax = pHeight;
					}
					heightMax = Math.max(heightMax, pHeight);
					list.add(new HorizontalCenterStateBean(i, leftPos, topPos, leftPos + pWidth, topPos + pHeight));
					leftPos += pWidth + mHorizontalSpacing;
				}
			}
			// Flushes the last line, which never triggers a wrap inside the loop.
			int offset = (maxWidth - leftPos) / 2;
			for (HorizontalCenterStateBean bean : list) {
				getChildAt(bean.position).layout(bean.left + offset, bean.top, bean.right + offset, bean.bottom);
			}
			list.clear();
		} else {
			int max = getChildCount();

			int heightMax = 0;

			for (int i = 0; i < max; i++) {
				if (lineNumber > maxLines)
					break;
				View child = getChildAt(i);
				if (child.getVisibility() != View.GONE) {
					int pWidth = child.getMeasuredWidth();
					int pHeight = child.getMeasuredHeight();

					if (leftPos + pWidth + widthRight > maxWidth) {

						lineNumber++;
						if (lineNumber > maxLines)
							break;
						leftPos = getPaddingStart();

						topPos += heightMax + mVerticalSpacing;
						heightMax = pHeight;
					}
					heightMax = Math.max(heightMax, pHeight);
					child.layout(leftPos, topPos, (leftPos + pWidth),
							(topPos + pHeight));

					leftPos += pWidth + mHorizontalSpacing;
				}
			}
		}
	}
}
