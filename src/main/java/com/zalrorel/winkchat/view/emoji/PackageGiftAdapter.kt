/*
 * Splits a list of bag gifts into pages of eight, and shows each page as a nested four-column
 * LTRecyclerView grid with its own inner adapter. Each inner adapter is stored in
 * emoticonView.adapters at its page index. When any cell is clicked, that store is used to find
 * the page holding the earlier selection, clear it and refresh that one cell. The new gift is then
 * marked and passed to the emoticon view's listener. Selection state lives in the shared
 * packageGifts beans, while the page count is taken from packageBean slots.
 */
package com.zalrorel.winkchat.view.emoji

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BagBean
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setOrAdd
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.extensions.LayoutContainer

@SuppressLint("SetTextI18n")
class PackageGiftAdapter(
    val emoticonView: EmoticonView2,
    val packageGifts: ArrayList<SelectBean<*>>,
    val mWidth: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each page holder wraps a new LTRecyclerView that fills the pager cell; its content is only
     * set at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return object :
            RecyclerView.ViewHolder(LTRecyclerView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            }) {

        }
    }

    /**
     * A new inner adapter is built on every bind. Page p takes global indices 8p to 8p+7, so page
     * 1 of 13 gifts gets indices 8 to 12, five cells.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each page shows 8 package gifts
        val displayPackageGift = packageGifts.filterIndexed { index, selectBean ->
            index >= position * 8 && index <= position * 8 + 7
        }.toMutableList()
        val ltAdapter =
            object : BaseLtAdapterOneType<SelectBean<*>>(displayPackageGift, R.layout.item_gift) {
                override fun setData(
                    v: ViewFind,
                    b: SelectBean<*>?,
                    i: Int,
                    h: BaseLtViewHolder
                ) {
                    b as SelectBean<*>
                    h.run {
                        itemView.layoutParams =
                            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                                // The width is reduced by both horizontal margins, so each cell
                                // plus its margins takes up mWidth.
                                width = mWidth - emoticonView.dp2 * 2
                                leftMargin = emoticonView.dp2
                                topMargin = emoticonView.dp2 * 7
                                rightMargin = emoticonView.dp2
                                bottomMargin = emoticonView.dp2
                            }
                        itemView.background =
                            ShapeAndSelectUtil.createSelect(
                                itemView.context,
                                itemView,
                                itemView.background,
                                "1-#FE708B-2-6;0"
                            )
                        // Selection is read from the shared bean, so a rebound cell reflects
                        // clicks made on other pages.
                        itemView.isSelected = b.isSelect
                        v as LayoutContainer
                        v.containerView.findViewById<ImageView>(R.id.iv)
                            .loadUrlNew((b.t as BagBean.Slot?)?.gift?.video?.cover?.small_url)
                        v.containerView.findViewById<TextView>(R.id.tvCoin2).text =
                            (b.t as BagBean.Slot?)?.gift?.coin.toString()
                        v.containerView.findViewById<TextView>(R.id.tvNum).setShow(true)
                        v.containerView.findViewById<TextView>(R.id.tvNum).text =
                            "x${(b.t as BagBean.Slot?)?.n ?: 0}"
                        v.containerView.findViewById<ImageView>(R.id.ivSvga)
                            .setShow((b.t as BagBean.Slot?)?.gift?.animated == true)
                        v.containerView.findViewById<ImageView>(R.id.ivAudio)
                            .setShow((b.t as BagBean.Slot?)?.gift?.sounded == true)
                        setViewClick(h) {
                            // Deselect the previously selected gift on whichever page holds it
                            packageGifts.run {
                                // Scans every page's gifts, not just this one, and stops at the
                                // first selected bean, so at most one earlier selection is
                                // cleared.
                                for (i in 0 until size) {
                                    if (this[i].isSelect) {
                                        this[i].isSelect = false
                                        // Converts the global index to a page and a cell; for
                                        // example, i = 11 gives page 1, cell 3.
                                        val position = i / 8
                                        emoticonView.adapters[position].notifyItemChanged(i - position * 8)
                                        break
                                    }
                                }
                            }
                            // `it` is the clicked position within this page. The bean is the same
                            // object held in packageGifts, so setting it also updates the shared
                            // state.
                            val selectBean = list[it] as SelectBean<*>
                            selectBean.isSelect = true
                            notifyItemChanged(it)
                            emoticonView.apply {
                                // The owned count is stored before the listener receives the gift,
                                // which is flagged as coming from the package.
                                currPackageGiftNumber = ((selectBean.t as BagBean.Slot?)?.n ?: 0)
                                listener.onStickerSelected(
                                    (selectBean.t as BagBean.Slot?)?.gift?.apply {
                                        isPackage = true
                                    })
                            }
                        }
                    }
                }
            }
        (holder.itemView as LTRecyclerView).run {
            adapter = ltAdapter
            setSpanCount(4)
            refreshLayout.isEnabled = false
            // Only the first page gets the empty view; with no slots, getItemCount returns 1, so
            // that page is the one that shows it.
            if (position == 0) {
                setNoItemView(
                    View.inflate(emoticonView.vp.context, R.layout.item_package_is_empty, null)
                )
            }
        }
        // Keeping adapters indexed by page position is what the click handler relies on when it
        // looks up a page by i / 8.
        emoticonView.adapters.setOrAdd(position, ltAdapter)
    }

    override fun getItemCount(): Int {
        // Uses ceiling division: 13 slots give (13 + 7) / 8 = 2 pages, and 16 also give 2; null or
        // empty slots still give one page.
        return if (emoticonView.packageBean?.slots.isNullOrEmpty().not()) (emoticonView.packageBean?.slots.nullSize() + 7).floorDiv(8) else 1
    }
}
