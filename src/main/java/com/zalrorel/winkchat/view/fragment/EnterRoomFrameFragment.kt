/*
 * Shows a goods list with a live preview for room-entry frame items, drawing the current user's
 * avatar and name beside the animated preview. The list and a goods type come from the fragment
 * arguments set by getInstance. They are read lazily on first use and handed to BaseGoodFragment
 * through the getGoodType and getGoodsList overrides. Picking an item routes through showPreview,
 * which plays that item's SVGA animation.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import kotlinx.android.synthetic.main.fragment_enter_frame.*

class EnterRoomFrameFragment : BaseGoodFragment() {

    companion object {
        /**
         * Stores the type under "type" and the list under "good_list" in the arguments Bundle,
         * which is where the two lazy properties below read them back.
         */
        fun getInstance(list: ArrayList<MallGoodsConfigBean>, type:Int = 0): EnterRoomFrameFragment {
            val fragment = EnterRoomFrameFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putParcelableArrayList("good_list", list)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_enter_frame
    }

    // Nullable because arguments may be absent; getGoodType turns that null into 0.
    val goodsUseBean: Int? by lazyNONE { arguments?.getInt("type", 0) }

    // Renamed on the JVM so it does not clash with the getGoodsList() override
    @get:JvmName("getGoodsList_2")
    val goodsList: ArrayList<MallGoodsConfigBean> by lazyNONE { arguments?.getParcelableArrayList<MallGoodsConfigBean>("good_list") ?: ArrayList() }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // recyclerView is not declared here, so this relies on super.initView having prepared it
        // before it is attached to rootContainer.
        rootContainer.addView(recyclerView)
        headView.setHeadUrl(UserManager.getInstance().userInfo.photo?.big_url)
        tvUserName.text = UserManager.getInstance().userInfo.name
    }

    override fun getGoodType(): Int {
        return goodsUseBean ?: 0
    }

    override fun getGoodsList(): MutableList<MallGoodsConfigBean> {
        // Each call returns a fresh copy, so changes the caller makes to it never reach goodsList.
        return goodsList.toMutableList()
    }

    override fun showPreview(data: MallGoodsConfigBean) {
        super.showPreview(data)
        // A missing video URL is passed as an empty string rather than null.
        svgPreview.showSvgaFromUrl(data.video?.url ?: "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
