/*
 * One package entry, like ItemDataBean but with a Long ea and an extra Long rd.
 */
package com.zalrorel.winkchat.model.beans.bag

import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean

class PackageItem {
    var ca: Int = 0
    var item_id: Int = 0
    var cnt: Int = 0
    var ea: Long = 0L//过期
    var rd: Long = 0L
    var cu: Boolean = false//是否可用
    var cg: Boolean = false
    var us: Int = 0

    /**
     * Looks up item_id on every read, and is null if the config result, the item map or the entry
     * is missing.
     */
    val data: MallGoodsConfigBean?
        get() = Config.getConfig().result?.itemMap?.get(item_id)

}
