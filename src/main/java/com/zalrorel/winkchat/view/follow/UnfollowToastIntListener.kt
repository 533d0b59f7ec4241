/*
 * Adapts an Int callback to a FollowBean one: each call shows the unfollow-success toast, then
 * passes on only follow_state.
 */
package com.zalrorel.winkchat.view.follow

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.utils.extend.showToast

class UnfollowToastIntListener(private val successListener: (Int) -> Unit) : Function1<FollowBean, Unit> {
   override fun invoke(it: FollowBean) {
      R.string.Chat_UnfollowSuccess.showToast()
      successListener(it.follow_state)
   }
}
