package com.zalrorel.winkchat.cp

import com.zalrorel.winkchat.model.beans.bag.PackageItem
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean

/**
 * One prop of the user's bag as getPropList returns it: the owned item and its goods config.
 */
class PropListBean {
    var item_data: PackageItem = PackageItem()
    var item_type: MallGoodsConfigBean? = null
}
