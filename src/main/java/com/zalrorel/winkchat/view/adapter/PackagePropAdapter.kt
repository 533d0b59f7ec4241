/*
 * Package adapter that adds no behaviour of its own to BasePackageAdapter and only reports 1 from
 * thisKind.
 */
package com.zalrorel.winkchat.view.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

class PackagePropAdapter(activity: BaseActivity, ltRv: LTRecyclerView, list: MutableList<MultiItemEntity>) : BasePackageAdapter(activity, ltRv, list) {
    override fun thisKind(): Int {
        return 1
    }
}
