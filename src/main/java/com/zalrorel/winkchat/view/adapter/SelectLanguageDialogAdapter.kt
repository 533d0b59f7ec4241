/*
 * Shows a single-choice language list: each row has the bean's resString on top, originalString
 * below, and a check icon when isSelect is true. A tap clears every bean's flag, sets the tapped
 * one and redraws all rows, so exactly one bean is selected after any tap.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick

class SelectLanguageDialogAdapter(val list:List<SelectLanguageDialogAdapterBean>): RecyclerView.Adapter<SelectLanguageDialogAdapterVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectLanguageDialogAdapterVH {
        return SelectLanguageDialogAdapterVH(parent.inflate(R.layout.item_select_language_dialog))
    }

    override fun onBindViewHolder(h: SelectLanguageDialogAdapterVH, position: Int) {
        val bean = list[position]
        h.tvTop.text = bean.resString
        h.tvBottom.text = bean.originalString
        h.ivSelect.setShow(bean.isSelect)
        // it is the tapped position and is used as the list index.
        setViewClick(h) {
            list.forEach {
                it.isSelect = false
            }

            list[it].isSelect = true
            // A full refresh is needed because the row that lost its check changes too, not just
            // the tapped one.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
