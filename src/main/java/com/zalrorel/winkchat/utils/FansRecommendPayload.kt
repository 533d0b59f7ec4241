/*
 * Holds the list of recommended users parsed from a fans-recommendation notification.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.model.beans.UserInfo

internal class FansRecommendPayload {
    var users: List<UserInfo?>? = null
}
