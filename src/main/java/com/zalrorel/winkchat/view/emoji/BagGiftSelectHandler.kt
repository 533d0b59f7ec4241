/*
 * Handles a tap on a bag gift by clearing the earlier selection, marking the tapped item and
 * passing its gift to the view's listener. The bag is split into pages of 8 items, each with its
 * own adapter, so a flat index into bagGifts is mapped to a page adapter and a row within it.
 */
package com.zalrorel.winkchat.view.emoji

import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.SelectBean
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType

internal class BagGiftSelectHandler(
    private val adapterOf: BaseAdapterOneType<*>,
    private val bagGifts: List<SelectBean<*>>,
    private val adapters: List<RecyclerView.Adapter<*>>,
    private val view: EmoticonView2,
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        // Clear the previous selection; each page holds 8 items
        for (i in bagGifts.indices) {
            if (bagGifts[i].isSelect) {
                bagGifts[i].isSelect = false
                // For index 19, page is 2 and the refreshed row is 19 - 16 = 3.
                val page = i / 8
                adapters[page].notifyItemChanged(i - page * 8)
                // Stops at the first selected item, so at most one earlier selection is cleared.
                break
            }
        }
        // The position is relative to adapterOf's own list, whose items must be SelectBean
        // wrapping a Gift, or the casts throw.
        val bean = adapterOf.getList()[position] as SelectBean<*>
        bean.isSelect = true
        adapterOf.notifyItemChanged(position)
        view.listener.onStickerSelected(bean.t as Gift)
    }
}
