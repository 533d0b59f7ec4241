/*
 * Builds a goods preview tab from its arguments. getInstance packs a type and a goods list into a
 * Bundle, and the lazy getters read them back for getGoodType and getGoodsList. initView adds the
 * base recyclerView to rootContainer and fills the header with the user's big photo and name.
 * showPreview plays the chosen goods item's SVGA and hides the sample text.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.opensource.svgaplayer.SVGAImageView

class ChatBubbleFrameFragment : BaseGoodFragment() {

    companion object{
        /**
         * When type is omitted it is 0.
         */
        fun getInstance(list:ArrayList<MallGoodsConfigBean>,type:Int = 0): ChatBubbleFrameFragment {
           return ChatBubbleFrameFragment().apply {
                arguments = Bundle().apply {
                    putInt("type",type)
                    putParcelableArrayList("good_list",list)
                }
            }
        }
    }
    /**
     * This is null only when there are no arguments, and getGoodType then falls back to 0.
     */
    val goodsUseBean by lazyNONE {
        arguments?.getInt("type",0)
    }

    /**
     * Falls back to an empty list when the arguments or the list are missing.
     */
    val goodsListArgs by lazyNONE {
        arguments?.getParcelableArrayList<MallGoodsConfigBean>("good_list") ?: arrayListOf<MallGoodsConfigBean>()
    }
    override fun getLayoutId(): Int = R.layout.fragment_chat_bubble_frame

    override fun getGoodType(): Int = goodsUseBean ?: 0

    /**
     * toMutableList returns a new copy on every call, so changes made through it do not reach
     * goodsListArgs.
     */
    override fun getGoodsList(): List<MallGoodsConfigBean> = goodsListArgs.toMutableList()

    override fun initView(rootView: View) {
        super.initView(rootView)
        // The recyclerView is added only after super.initView has run.
        requireView().findViewById<LinearLayout>(R.id.rootContainer).addView(recyclerView)
        requireView().findViewById<HeaderView>(R.id.headView).setHeadUrl(UserManager.getInstance().getUserInfo().photo?.big_url)
        requireView().findViewById<TextView>(R.id.tvUserName).text = UserManager.getInstance().getUserInfo().name
    }

    override fun showPreview(data: MallGoodsConfigBean) {
        super.showPreview(data)
        // When the item has no video URL, an empty string is passed.
        requireView().findViewById<SVGAImageView>(R.id.svgaView).showSvgaFromUrl(data.video?.url ?: "")
        requireView().findViewById<TextView>(R.id.tvSampleText).setShow(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
