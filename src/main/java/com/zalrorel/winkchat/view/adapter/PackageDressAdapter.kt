/*
 * Reuses BasePackageAdapter as it is; the only change is the value that thisKind returns.
 */
package com.zalrorel.winkchat.view.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

class PackageDressAdapter(activity: BaseActivity, ltRv: LTRecyclerView, list: MutableList<MultiItemEntity>) :
    BasePackageAdapter(activity, ltRv, list) {
    /**
     * This override is the only thing that sets this adapter apart from its base.
     */
    override fun thisKind(): Int {
        return 2
    }
}
