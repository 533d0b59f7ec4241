/*
 * Passes each product list update to GiveVIPActivity.flushView, keeping only products of type vip.
 */
package com.zalrorel.winkchat.view.user

import androidx.lifecycle.Observer
import com.zalrorel.winkchat.model.beans.Config

internal class VipListObserver(private val activity: GiveVIPActivity) :
    Observer<List<Config.result.AndroidProductsBean>> {
    override fun onChanged(list: List<Config.result.AndroidProductsBean>?) {

        // A null list becomes empty, so flushView always gets a list.
        val data = list?.filter { "vip" == it.type }?.toMutableList() ?: ArrayList()
        activity.flushView(data)


    }
}
