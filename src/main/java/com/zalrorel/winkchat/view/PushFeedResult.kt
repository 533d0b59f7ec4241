/*
 * A network result handler that opens DynamicDetailActivity for a successfully fetched Feed,
 * passing the feed as the "data" extra. Results other than success are left to NetResult with the
 * given observer.
 */
package com.zalrorel.winkchat.view

import android.content.Intent
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity

class PushFeedResult(val observable: INetObserver, observer: INetObserver?, val activity: MainHomeActivity) :
  NetResult<Feed>(observer) {
  override fun onSuccess(result: Feed) {
    val intent = Intent(activity, DynamicDetailActivity::class.java)
    intent.putExtra("data", result)
    activity.startActivity(intent)
  }
}
