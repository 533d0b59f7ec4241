/*
 * Serializable holder of rank items and an int, both with private setters.
 */
package com.zalrorel.winkchat.model.beans

import java.io.Serializable

class AllRankBean : Serializable {
    var cd = 0
        private set
    var items: List<AllRankItemBean>? = null
        private set

}
