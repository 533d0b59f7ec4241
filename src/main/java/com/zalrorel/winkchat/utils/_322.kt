package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.model.beans.UserInfo

/**
 * Shape of the rid -322 payload: {"users":[...]}. Both the list and its entries may be null.
 */
internal class _322 {
    var users: List<UserInfo?>? = null
}
