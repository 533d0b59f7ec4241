/*
 * Lets the user pick one ring from a given list shown as a horizontal strip and send it. Tapping a
 * row stores its position in the adapter and rebinds every row, so only that row looks selected.
 * The send button refuses to continue until a position is chosen. The chosen ring's item id then
 * goes to SelectGiveGiftActivity when isSelf is true, or to a SendRingMessageDialog for userId
 * otherwise. callBack is only passed on to that dialog.
 */
package com.zalrorel.winkchat.cp

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.ExceptionUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.SelectGiveGiftActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2

class SelectRingDialog(var activity: BaseActivity,
                       var rings: List<PropListBean>,
                       var userId: String,
                       var isSelf: Boolean,
                       var callBack:(() -> Unit) ): Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        ExceptionUtil.releaseCatchThrowable({
            super.onCreate(savedInstanceState)

            setContentView(R.layout.dialog_select_ring)
            window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val rc = findViewById<RecyclerView>(R.id.rc)
            rc.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            rings ?: run {
                dismiss()
            }

            val adapter = MyAdapter(rings)
            findViewById<RecyclerView>(R.id.rc).adapter = adapter

            // Rebinding all rows is what clears the highlight of the earlier choice, e.g. moving
            // from position 0 to 3 redraws both rows.
            adapter.setOnItemClickListener { _, _, position ->
                adapter.selectPosi = position
                adapter.notifyDataSetChanged()
            }

            findViewById<TextView>(R.id.tv_send).setOnClickListener(object: OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // selectPosi stays -1 until a row is tapped, so sending without a choice only
                    // shows a hint and keeps the dialog open.
                    if (adapter.selectPosi < 0) {
                        R.string.CP_SelectRing.showToast()
                        return
                    }
                    dismiss()
                    if (isSelf) {
                        // The id comes from item_data of the row at selectPosi, the same index
                        // used for the highlight.
                        val ringId = adapter.data[adapter.selectPosi].item_data.item_id
                        showGiveGiftDialog(ringId)
                    } else {
                        SendRingMessageDialog(activity, userId, adapter.data[adapter.selectPosi].item_data.item_id, callBack).show()
                    }
                }
            })
        })
    }

    /**
     * Opens the gift selection screen with the ring id under SELECT_GIFT_ID, then dismisses this
     * dialog.
     */
    private fun showGiveGiftDialog(giftId: Int) {
        activity?.also {
            val intent = Intent(it, SelectGiveGiftActivity::class.java)
            intent.putExtra(SelectGiveGiftActivity.SELECT_GIFT_ID, giftId)
            it.startActivity(intent)
        }
        dismiss()
    }


    class MyAdapter(list: List<PropListBean>): BaseQuickAdapter2<PropListBean, BaseViewHolder>(R.layout.item_select_ring, list) {

        /**
         * -1 means no row is selected; a value of 0 or above is an index into data.
         */
        var selectPosi = -1

        override fun convert2(helper: BaseViewHolder, item: PropListBean) {
            helper.getView<ImageView>(R.id.iv).loadUrl(item.item_type?.video?.cover?.small_url)
            val itemLayout = helper.getView<ViewGroup>(R.id.item)
            // Each bind compares the row's layout position with selectPosi, so only the tapped row
            // gets the selected state, e.g. selectPosi 2 marks just the third row.
            itemLayout.isSelected = selectPosi == helper.layoutPosition
        }

    }
}
