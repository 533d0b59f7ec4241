/*
 * Lists mall avatar frames passed in through arguments and previews the selected one on the
 * current user's avatar. getInstance stores the list and type in the Bundle, and the lazy
 * properties read them back for getGoodsList and getGoodType. initView places the base
 * recyclerView into rootContainer.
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
import com.zalrorel.winkchat.view.iwidget.HeaderView

/**
 * 个人空间-》形象装饰-》头像框
 */
class AvatarFrameFragment : BaseGoodFragment() {

    /**
     * This is null when the fragment has no arguments, and getGoodType then uses 0.
     */
    val goodsUseBean : Int? by lazyNONE {
        arguments?.getInt("type", 0)
    }
    /**
     * Empty when arguments or the list are missing.
     */
    val goodsItems : ArrayList<MallGoodsConfigBean> by lazyNONE {
        arguments?.getParcelableArrayList("good_list") ?: ArrayList()
    }


    override fun initView(rootView: View) {
        super.initView(rootView)
        requireView().findViewById<LinearLayout>(R.id.rootContainer).addView(recyclerView)
        // 头像
        requireView().findViewById<HeaderView>(R.id.headView).setHeadUrl(UserManager.getInstance().userInfo.photo?.big_url)
        requireView().findViewById<TextView>(R.id.tvUserName).text = UserManager.getInstance().userInfo.name
    }

    override fun getGoodType(): Int = goodsUseBean?: 0

    /**
     * toMutableList returns a new list, so edits by the caller leave goodsItems unchanged.
     */
    override fun getGoodsList(): List<MallGoodsConfigBean> = goodsItems.toMutableList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_avatar_frame
    }

    override fun showPreview(data: MallGoodsConfigBean) {
        super.showPreview(data)
        // A good without a video url sets an empty frame url.
        requireView().findViewById<HeaderView>(R.id.headView).setFrameUrl(data.video?.url ?: "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        fun getInstance(list : ArrayList<MallGoodsConfigBean>, type : Int= 0)  = AvatarFrameFragment().also {
            it.arguments = Bundle().also {bundle->
                bundle.putInt("type", type)
                bundle.putParcelableArrayList("good_list", list)
            }
        }
    }
}
