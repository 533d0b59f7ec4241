/*
 * Fills the mall grid either with the parent's grouped layout or, when grouping is off, with every
 * on-sale goods of one type and no header rows. newInstance stores all options in the arguments
 * bundle, and the lazy properties read them back on first use. The parent's initData then calls
 * the overridden dealGoodsData to fill goodsList, which the adapter built in initView already
 * holds.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.MallAdapter

class GoodsByGroupFragment : GoodsFragment() {

    companion object {
        const val IS_SHOW_GROUP = "is_show_group"
        const val GOODS_GROUP_TYPE = "goods_group_type"
        const val IS_NOTIFY_MESSAGE = "is_notify_message"
        /**
         * goodsGroupType is only consulted when isShowGroup is false.
         */
        fun newInstance(isShowGroup: Boolean = true, goodsGroupType: Int = -1, goodsIds : ArrayList<Int>,
                        goodsKind:Int = 0, isNotifyMessage: Boolean = false): GoodsFragment {
            val fragment = GoodsByGroupFragment()
            val bundle = Bundle()
            bundle.putIntegerArrayList(GOODS_IDS, goodsIds)
            bundle.putInt(GOODS_KIND, goodsKind)
            bundle.putBoolean(IS_SHOW_GROUP, isShowGroup) // 是否显示分组标题
            bundle.putInt(GOODS_GROUP_TYPE, goodsGroupType) //指定特定分组的类型
            bundle.putBoolean(IS_NOTIFY_MESSAGE, isNotifyMessage)
            fragment.arguments = bundle
            return fragment
        }
    }

    val isShowGroup: Boolean by lazy { arguments?.getBoolean(IS_SHOW_GROUP) ?: true }
    /**
     * The 0 fallback applies only when there are no arguments; a fragment made by newInstance
     * always carries a value, -1 by default.
     */
    val goodsGroupType:Int by lazy { arguments?.getInt(GOODS_GROUP_TYPE) ?: 0 }
    val isNotifyMessage: Boolean by lazy { arguments?.getBoolean(IS_NOTIFY_MESSAGE) ?: false }

    override fun dealGoodsData() {
        // This branch ignores show_group and the six-per-group cap, so every matching goods is
        // shown. Goods of other types stay in list and are never added.
        if (!isShowGroup){
            // 显示该group 下的所有商品
            list.forEach {
                if (goodsGroupType == it?.type){
                    if (it.onmall) {
                        goodsList.add(it)
                    }
                }
            }
        } else {
            super.dealGoodsData()
        }
    }

    override fun initView(rootView: View) {
        activity?.let {
            recyclerView = findViewById<RecyclerView>(R.id.mall_recyclerView).apply {
                layoutManager = GridLayoutManager(it, 3)
            }
            // The setup matches the parent except for the extra isNotifyMessage flag passed to the
            // adapter.
            mallAdapter = MallAdapter(it as BaseActivity, goodsList, goodsKind, isNotifyMessage)
            recyclerView.adapter = mallAdapter
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
