/*
 * Wraps a FollowBean callback so each call first shows the unfollow-success toast, then forwards
 * the bean unchanged.
 */
package com.zalrorel.winkchat.view.follow

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.utils.extend.showToast

class UnfollowToastBeanListener(private val successListener: (FollowBean) -> Unit) : Function1<FollowBean, Unit> {
   override fun invoke(it: FollowBean) {
      R.string.Chat_UnfollowSuccess.showToast()
      successListener(it)
   }
}
