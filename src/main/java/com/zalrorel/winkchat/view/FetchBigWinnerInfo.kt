/*
 * Suspends while posting the big-winner info request and returns its result through checkAndGet.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.BigWinnerInfo
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost

suspend fun fetchBigWinnerInfo(): BigWinnerInfo? {
    return iPost.account_bigWinnerInfo().checkAndGet()
}
