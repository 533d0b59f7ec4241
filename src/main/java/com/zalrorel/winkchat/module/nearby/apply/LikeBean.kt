package com.zalrorel.winkchat.module.nearby.apply

import com.zalrorel.winkchat.model.beans.User
import java.io.Serializable

/**
 * One liker of a feed, as the likers list returns it. The id is the paging cursor (since_id) of
 * the next page.
 */
class LikeBean : Serializable {
    var id: Long = 0
    var user: User? = null
}
