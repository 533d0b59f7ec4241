/*
 * Binds each VIP rights item to a cell with the current user's large photo, the item's avatar SVGA
 * animation and its VIP level label.
 */
package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.item_vip_dialog_rv3.*

class VipDialogUserAdapter(private val list: List<VIPDataBean.Rights.Items?>, private val layoutId: Int) : BaseAdapterOneType<VIPDataBean.Rights.Items>(list, layoutId) {
    override fun setData(v: ViewFind, b: VIPDataBean.Rights.Items?, i: Int,h: BaseLtViewHolder) {
        // Every cell loads the same logged-in user's photo; only the animation and the level
        // differ between items.
        v.ivDialog3.loadUrlNew(UserManager.getInstance().userInfo.photo?.big_url, false, "true")
        // A missing effect id becomes -1. The item's effect URL is used only when the id lookup
        // returns null, and an empty string is passed when both are null.
        val url = SVGAnimationUtils.getAvatarSVGAnimById(b?.effect_id?.toInt() ?: -1) ?: b?.effect
        v.sivDialog3.showSvgaFromUrl(url?:"")
        v.tvDialog3.text = "VIP${b?.vip_lvl}"
    }

}
