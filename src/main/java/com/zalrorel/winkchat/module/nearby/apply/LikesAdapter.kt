/*
 * Compact adapter for item_likes that shows only each liker's small avatar in view iv. It passes
 * null to loadUrl when the user or photo is missing.
 */
package com.zalrorel.winkchat.module.nearby.apply

import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2

class LikesAdapter(datas: (List<LikeBean>)) : BaseQuickAdapter2<LikeBean, BaseViewHolder>(R.layout.item_likes, datas) {
    override fun convert2(helper: BaseViewHolder, item: LikeBean?) {
        val view = helper.getView<ImageView>(com.cuechat.voice.group.R.id.iv)
        view.loadUrl(item?.user?.photo?.small_url)
    }

}
