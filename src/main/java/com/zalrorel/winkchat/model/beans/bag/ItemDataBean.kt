/*
 * One bag entry, used as a row for a multi-type list adapter, that finds its display configuration
 * by looking up item_id in the global config's item map.
 */
package com.zalrorel.winkchat.model.beans.bag

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean

class ItemDataBean : MultiItemEntity {
    var ca: Int = 0
    var item_id: Int = 0
    var cnt: Int = 0//数量
    var ea: Int = 0//过期
    var cu: Boolean = false//是否可用
    var cg: Boolean = false
    var us: Int = 0

    /**
     * Looks up the map on every call, and returns null if the config result, the item map, or the
     * entry for item_id is missing.
     */
    fun getItemConfigBean(): MallGoodsConfigBean? {
        return Config.getConfig().result?.itemMap?.get(item_id)
    }

    /**
     * Always 0, so every entry gets the same layout.
     */
    override val itemType: Int
        get() = 0

}
