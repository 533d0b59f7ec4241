package com.zalrorel.winkchat.module.nearby.apply

import com.zalrorel.winkchat.utils.extend.post
import com.lt.ltviewsx.lt_listener.OnNoItemListener

/**
 * Shows the activity's empty-list view as a head view while the list has no items, and removes it
 * when items appear.
 */
class NoItemListener(private val adapter: CommentListAdaper,private val activity: DynamicDetailActivity):OnNoItemListener {

    override fun noItem() {
        // Removing before adding keeps a single copy when noItem is called more than once.
        adapter.removeHeadView(activity.noItemView)
        adapter.addHeadView(activity.noItemView)
        // setRefresh(2) goes through activity.post, so it runs after the head view change.
        activity.post {
            adapter.setRefresh(2)
        }
    }

    override fun haveItem() {
        adapter.removeHeadView(activity.noItemView)
    }

}
