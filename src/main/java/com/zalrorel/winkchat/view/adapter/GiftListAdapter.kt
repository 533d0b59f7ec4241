/*
 * Shows a user's received gifts, one row per receipt. addData merges the users, gifts and receipts
 * of each GiftBean page. setData finds the sender and gift for a receipt by id to fill its row. A
 * tap on the claim area of an unclaimed receipt calls loadingListener with the row position, then
 * activity.getGift with the receipt id. Lookups only find users and gifts already passed through
 * addData; otherwise the name fields stay empty.
 */
package com.zalrorel.winkchat.view.adapter

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiftBean
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.addAllNotRepeat
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.user.MyGiftListActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.synthetic.main.view_giftlist_item.*

class GiftListAdapter(
        val activity: MyGiftListActivity,
        list: List<GiftBean.ReceiptsBean>,
        val loadingListener : (position:Int) -> Unit
) : BaseLtAdapterOneType<GiftBean.ReceiptsBean>(list, R.layout.view_giftlist_item) {

    // Sender and gift lists are shared across all pages, while receipts are appended to the
    // adapter's own list.
    val userList = ArrayList<GiftBean.UsersBean>()
    val GiftList = ArrayList<GiftBean.GiftsBean>()

    /**
     * 添加数据
     */
    fun addData(giftBean: GiftBean?) {
        userList.addAllNotRepeat(giftBean?.users)
        GiftList.addAllNotRepeat(giftBean?.gifts)
        list.addAllNotNull(giftBean?.receipts)
    }

    fun getUserBean(s: String?): GiftBean.UsersBean? {
        userList.forEach {
            if (s == it.id) {
                return it
            }
        }
        return null
    }

    fun getGiftBean(integer: Int?): GiftBean.GiftsBean? {
        GiftList.forEach {
            // With a null id, the elvis returns from the lambda for each element, so nothing
            // matches and the method returns null.
            if (integer ?: return@forEach == it.id) {
                return it
            }
        }
        return null
    }

    override fun setData(v: ViewFind, b: GiftBean.ReceiptsBean, i: Int, h: BaseLtViewHolder) {
        val userBean = getUserBean(b.from_id)
        val giftBean = getGiftBean(b.gift_id)
        v.tvGiftName.text = String.format(R.string.Balance_Sends.toText(), b.amount, giftBean?.name)
        v.tvUserName.text = userBean?.name
        // plus(0L) makes the product Long; the value is treated as seconds and scaled to
        // milliseconds.
        v.tvDate.text = DateUtils.date2yyyyMMddHHmmss(b.time.plus(0L) * 1000)
        // Total diamonds are the unit price times the amount, with a price of 1 if the gift is
        // unknown, e.g. 5 × 3 = 15; non-Chinese text puts a space before the unit.
        v.tv1.text = "${(giftBean?.diamond ?: 1) * b.amount}${if (!LanguageManager.isChinese()) " " else ""}${R.string.Common_Diamond.toText()}"

        // A picked_at of 0 marks the receipt as unclaimed.
        if (b.picked_at == 0) {
            v.tvGet.text = R.string.Balance_Receive.toText()
            v.llGet.setBackgroundResource(R.drawable.mygift_rightyellow_background)
        } else {
            v.tvGet.text = R.string.Task_Received.toText()
            v.llGet.background = v.view.resources.getDrawable(R.drawable.shape_353a43)
        }

        setViewClick(h, v.llGet, true) { p ->
            if (list[p].picked_at == 0) {
                loadingListener(p)
                activity.getGift(list[p].id)
            }
        }
    }

}
