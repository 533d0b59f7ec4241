/*
 * Sets item spacing for a two-column RecyclerView of the loader's FamilyActivity: a 13dp outer
 * margin, a 5dp inner margin and a 10dp top gap between rows. Whether the adapter has a header
 * changes which positions count as left or right, and in RTL layouts the left and right values are
 * swapped at the end.
 */
package com.zalrorel.winkchat.view.family

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.utils.extend.dp

class FamilyRoomItemDecoration internal constructor(private val outer: FamilyInfoLoader) : RecyclerView.ItemDecoration()  {

	val d5 = 5.dp().toInt()
	val d10 = 10.dp().toInt()
	val dp13 = 13.dp().toInt()

	override fun getItemOffsets(
		outRect: Rect,
		view: View,
		parent: RecyclerView,
		state: RecyclerView.State
	) {
		// The adapter position counts the header too, so when there is a header the first grid
		// item is at pos 1.
		val pos = parent.getChildAdapterPosition(view)

		outRect.set(0,0,0,0)

		// Example with a header: pos 1 gives (1-1)%2 = 0, so left is 13dp and right is 5dp; pos 2
		// takes the else branch, so left is 5dp and right is 13dp. Every non-header item also gets
		// a 10dp top.
		if (outer.activity.adapter.headerLayoutCount > 0) {
			when {
				//0 = header
				pos == 0 -> {
					outRect.left = dp13;outRect.right = dp13
				}
				(pos - 1) % 2 == 0 -> {
				outRect.right = d5; outRect.left = dp13;outRect.top = d10
				}
				else -> {
					outRect.left = d5;outRect.right = dp13;outRect.top = d10
				}
			}
		} else {
			when {
				//没有header
				pos % 2 == 0 -> {
				outRect.right = d5; outRect.left = dp13;
				}
				else -> {
					outRect.left = d5;outRect.right = dp13
				}
			}
			// Without a header, pos 0 and 1 form the first row and get no top gap; from pos 2 on,
			// each item gets 10dp.
			if (pos > 1) outRect.top = d10
		}

		//解决左右方向变化 左右位置交换
		if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
			// Swaps left and right without a temporary. With left=13 and right=5, left becomes 18,
			// then right becomes 18-5=13, then left becomes 18-13=5.
			outRect.left += outRect.right
			outRect.right = outRect.left - outRect.right
			outRect.left -= outRect.right
		}
	}
}
