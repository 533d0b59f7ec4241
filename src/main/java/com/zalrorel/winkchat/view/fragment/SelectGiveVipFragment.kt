/*
 * Shows a pageable list of GiveVipItem entries in which at most one can be marked as selected. A
 * tap toggles selectPosition between the tapped index and -1, passes it to the adapter and reports
 * it to the optional callBack. Results can preselect the entry whose id equals the select_id
 * argument. getSelectItem returns the selected entry stamped with the fragment's type.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiveVipItem
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.adapter.SelectGiveVipAdapter

class SelectGiveVipFragment : BaseSelectGiveFragment(){

    companion object {
        @JvmStatic
        fun newInstance(type: Int, selectId: String? = null,callBack:((position:Int,item:GiveVipItem)->Unit)? = null) =
            SelectGiveVipFragment().apply {
                // The callback is stored on the instance, while type and select_id go into the
                // arguments Bundle.
                this.callBack = callBack
                arguments = Bundle().apply {
                    putInt("type", type)
                    putString("select_id", selectId)
                }
            }
    }
    /**
     * Null when newInstance got no selectId, which turns off preselection in handlerResult.
     */
    private val alreadySelectId by lazy { arguments!!.getString("select_id") }

    override fun applyGiveAdapter(
        selectGiveFragment: BaseSelectGiveFragment,
        list: ArrayList<GiveVipItem>
    ): BaseQuickAdapter2<GiveVipItem, BaseViewHolder> {
        return SelectGiveVipAdapter(this, dataList)
    }

    /**
     * Index into dataList of the selected entry, or -1 for none.
     */
    private var selectPosition = -1
    var callBack:((position:Int, GiveVipItem)->Unit)? = null

    override fun initView(root: View) {
        super.initView(root)
        // Tapping the selected row clears the selection; tapping any other row moves it there.
        adapter.setOnItemClickListener { _, _, position ->
            selectPosition = if(selectPosition==position){
                -1
            }else{
                position
            }
            // The callback gets the new index, which is -1 on deselection, along with the tapped
            // item either way.
            callBack?.invoke(selectPosition,dataList[position])
            (adapter as SelectGiveVipAdapter).setSelectPosition(selectPosition)
            // A full refresh redraws both the row that lost its mark and the row that gained it.
            adapter.notifyDataSetChanged()
        }
    }

    override fun handlerResult(result: ArrayList<GiveVipItem>) {
        // Clearing before the preselect loop makes the offset below start from 0 on a first-page
        // load.
        if (getFistLimitData){
            dataList.clear()
        }
        if (alreadySelectId!=null){
            result.forEachIndexed { index, giveVipItem ->
                if (alreadySelectId==giveVipItem.id){
                    // The match index is counted within the new page, so it is shifted by the
                    // entries already loaded; with 20 loaded and a match at index 3, the selection
                    // becomes 23.
                    selectPosition = dataList.size + index
                    (adapter as SelectGiveVipAdapter).setSelectPosition(selectPosition)

                    adapter.notifyItemChanged(selectPosition)
                }
            }
        }

        super.handlerResult(result)
    }

    /**
     * 获取选中的item
     */
    fun getSelectItem():GiveVipItem?{
        return if(selectPosition>-1){
            // Sets fromType on the stored item itself, so the entry in dataList keeps that type
            // after the call.
            dataList[selectPosition].also {
                it.fromType = type
            }
        }else{
            null
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_give_vip

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
