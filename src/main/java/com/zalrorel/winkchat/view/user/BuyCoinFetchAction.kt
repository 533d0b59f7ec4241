package com.zalrorel.winkchat.view.user

import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost

internal object BuyCoinFetchAction {
  // Reloads the coin balance and stores it in the cached user info
  suspend operator fun invoke() {
    val s = iPost.getCoin().checkAndGet()
    // An empty result, or no cached user, leaves the stored coin value unchanged.
    if (s.length > 0) {
      UserManager.getInstance().userInfo?.apply { coin = s }
    }
  }
}
