/*
 * Shows picked photo URLs plus, while there are fewer than four, a trailing add cell at index
 * equal to the list size. Tapping the add cell opens the photo picker with the number of slots
 * left and appends what comes back. A photo's delete icon removes it. All binding happens in
 * onBindViewHolder, which leaves setData empty.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.synthetic.main.item_select_photo.view.*

class SelectPhotoAdapter(list: List<String>,var activity:BaseActivity) :BaseAdapterOneType<String>(list,R.layout.item_select_photo) {

    override fun setData(v: ViewFind, b: String, i: Int, h: BaseLtViewHolder) {

    }

    override fun onBindViewHolder(holder: BaseLtViewHolder, position: Int) {
        // The index one past the last photo is the add cell; with an empty list that is position
        // 0.
        if(position==list.nullSize()){
            holder.itemView.iv.setImageResource(R.mipmap.icon_add_f)
            holder.itemView.ivDelete.visibility = View.GONE
        }else{
            holder.itemView.iv.loadUrl(list!![position],R.drawable.nim_default_img_failed,true)
            holder.itemView.ivDelete.visibility = View.VISIBLE
        }
        // Row taps act only on the add cell; taps on photos do nothing here.
        setViewClick(holder) {
            if(it== list.nullSize()){
                // Example: with 1 photo, 3 remaining slots are passed.
                activity.showSelectPhotoDialog(4-list.nullSize()) { stringList ->
                    list.addAllNotNull(stringList)
                    notifyDataSetChanged()
                }
            }
        }
        setViewClick(holder, holder.itemView.ivDelete) {
            // Later photos shift down one index; only the removed row is notified, unless the add
            // slot comes back and the row count stays at 4.
            list!!.removeAt(it)
            if(list.nullSize()==3){
                notifyDataSetChanged()
            }else{
                notifyItemRemoved(it)
            }
        }
    }

    override fun getItemCount(): Int {
        // Example: 2 photos give 3 rows; 4 photos give 4 rows and no add cell.
        return if(list.nullSize()<4){
            list.nullSize()+1
        }else{
            4
        }
    }
}
