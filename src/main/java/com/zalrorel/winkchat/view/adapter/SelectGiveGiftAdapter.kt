/*
 * Lists users who can be given a gift. The avatar is loaded tied to the fragment, and the
 * nickname's color depends on the vip flag. Tapping the give view reports the item's id and the
 * row's current adapter position to the registered GiveGiftCallBack. The list passed in is kept in
 * data and handed back by getDataList.
 */
package com.zalrorel.winkchat.view.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrlInFragment
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

/**
 *  @Description:送的礼物的适配器
 */
class SelectGiveGiftAdapter : BaseQuickAdapter2<GiveVipItem, BaseViewHolder> {

    /**
     * Stays null until setCallback is called, and while it is null, taps on the give view do
     * nothing.
     */
    private var callback: GiveGiftCallBack? = null

    fun setCallback(callback: GiveGiftCallBack?) {
        this.callback = callback
    }
    private val data: ArrayList<GiveVipItem>
    val fragment: Fragment

    constructor(fragment: Fragment, data: ArrayList<GiveVipItem>) : super(R.layout.give_gift_item, data) {
        this.fragment = fragment
        this.data = data
    }


    interface GiveGiftCallBack {
        fun onGiveCallBack(userId: String, adapterPosition: Int)
    }

    override fun convert2(helper: BaseViewHolder, item: GiveVipItem?) {
        val img = helper.itemView.findViewById<ImageView>(R.id.avatar)
        item?.run {
            img.loadUrlInFragment(avatar, fragment, isYuan = "true")
            helper.itemView.findViewById<TextView>(R.id.nick).run {
                this.text = nick
            }
            helper.itemView.findViewById<TextView>(R.id.nick).run {
                setTextColor(Color.parseColor(if (vip) "#fff4bd2a" else "#333333"))
            }
            val giveTxt = helper.itemView.findViewById<TextView>(R.id.tv_give)
            // A new listener is set on every bind, so it always captures the id of the item
            // currently bound to this row. The value 500 is passed to
            // OnPreventRepeatedClickListener.
            giveTxt.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    v ?: uploadNullPointerException()
                    // The item's id must be non-null. adapterPosition is read at click time rather
                    // than at bind time.
                    callback?.onGiveCallBack(id!!, helper.adapterPosition)
                }
            })
        }
    }

    /**
     * Returns the same list reference the constructor received, not a copy.
     */
    fun getDataList(): ArrayList<GiveVipItem> {
        return data
    }
}
