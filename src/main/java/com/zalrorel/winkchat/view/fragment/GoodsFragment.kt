/*
 * Shows configured mall goods in a three-column grid, grouped under type header rows. initView
 * must run before initData, because it hands goodsList to MallAdapter by reference. initData then
 * resolves goodsIds through the shared Config into list, builds goodsList in dealGoodsData and
 * only has to notify the adapter. Header rows (item type 0) span all three columns, and each goods
 * takes one.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.GoodsTypeConfig
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.MallAdapter

open class GoodsFragment : NewBaseFragment() {

    companion object{
        const val GOODS_IDS = "goods_ids"
        const val GOODS_KIND = "goods_kind"
        fun newInstance(goodsIds : ArrayList<Int>, goodsKind:Int): GoodsFragment {
            val fragment = GoodsFragment()
            val bundle = Bundle()
            bundle.putIntegerArrayList(GOODS_IDS, goodsIds)
            bundle.putInt(GOODS_KIND, goodsKind)
            fragment.arguments = bundle
            return fragment
        }
    }
    val goodsIds : ArrayList<Int> by lazy { arguments?.getIntegerArrayList(GOODS_IDS) ?: arrayListOf() }
    val goodsKind:Int by lazy { arguments?.getInt(GOODS_KIND) ?: 0}
    lateinit var mallAdapter: MallAdapter
    lateinit var recyclerView: RecyclerView
    /**
     * The adapter holds this same instance, so it must be mutated in place rather than reassigned.
     */
    var goodsList = arrayListOf<MultiItemEntity>()
    /**
     * Starts with a blank GoodsTypeConfig that acts as the header for goods of types whose
     * show_group is off.
     */
    var otherGoodsList = arrayListOf<MultiItemEntity>(GoodsTypeConfig())
    var list = mutableListOf<MallGoodsConfigBean?>()
    var goodsTypeList = listOf<GoodsTypeConfig>()

    override fun initView(rootView: View) {
        activity?.let {
            recyclerView = findViewById<RecyclerView>(R.id.mall_recyclerView).apply {
                layoutManager = GridLayoutManager(it, 3)
            }
            mallAdapter = MallAdapter(it as BaseActivity, goodsList, goodsKind)
            recyclerView.adapter = mallAdapter
        }
    }

    override fun initData() {
        // Ids missing from itemMap map to null and are dropped, because the kind comparison fails
        // on null. list therefore holds only on-sale goods of goodsKind.
        list = goodsIds.map { Config.getConfig().result.itemMap?.get(it) }.filter { goodsKind == it?.kind && it?.onmall == true }.toMutableList()
        goodsTypeList = Config.getConfig()?.result?.item_types ?: emptyList()
        dealGoodsData()
        recyclerView.adapter?.notifyDataSetChanged()
        mallAdapter.setSpanSizeLookup { _, position ->
            return@setSpanSizeLookup if (mallAdapter.data?.get(position)?.itemType == 0) 3 else 1
        }
    }

    // 按分组整理商品，显示分组的每组最多6个
    open fun dealGoodsData(){
        // Every goods of a listed type is removed from list, so it lands in at most one section.
        // Example: a titled type with 8 goods yields its header plus 6 goods and sets showMore,
        // and the last 2 are discarded.
        goodsTypeList.forEach { goodsType ->
            if (goodsType.show_group){
                goodsList.add(goodsType)
            }
            // The size is taken after the header is added, so an unchanged size means no goods
            // matched and the header is removed below.
            val lastSize = goodsList.size
            var showCount = 6 //可以显示的个数
            val iterator = list.listIterator()
            while (iterator.hasNext()) {
                val goods = iterator.next()
                if (goodsType.show_group){ // 显示分组标题
                    if (showCount <= 0 && goodsType.type == goods?.type) {
                        goodsType.showMore = true
                    }
                }
                if (goodsType.type == goods?.type){
                    if (showCount <= 0) {
                        iterator.remove()
                    } else {
                        // For untitled types showCount never drops, so all of their goods go to
                        // otherGoodsList.
                        if (!goodsType.show_group){
                            otherGoodsList.add(goods)
                        }else {
                            goodsList.add(goods)
                            showCount--
                        }
                         iterator.remove()
                    }
                }
            }
            if (goodsType.show_group && lastSize == goodsList.size) {
                goodsList.removeLast()
            }
        }
        // Size 1 means only the placeholder header is present. The header is dropped when it would
        // become the first row.
        if (otherGoodsList.size > 1) {
            if (goodsList.isEmpty()) {
                otherGoodsList.removeAt(0)
            }
            goodsList.addAll(otherGoodsList)
        }
        // What remains has a type not found in goodsTypeList and is appended last without a
        // header.
        list.forEach {
            if (it != null) {
                goodsList.add(it)
            }
        }
    }

    /**
     * This layout must contain mall_recyclerView, which initView looks up.
     */
    override fun getLayoutId() = R.layout.fragment_mall

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
