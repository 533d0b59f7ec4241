/*
 * Mall layout data: items, effects, gifts and hots are integer lists, banners holds Banner
 * objects, and all of them are nullable.
 */
package com.zalrorel.winkchat.model.beans.mall

import com.zalrorel.winkchat.model.beans.Banner

class MallConfigBean {
    var items: ArrayList<Int>? = null
    var effects: ArrayList<Int>? = null
    var gifts: ArrayList<Int>? = null
    var banners: ArrayList<Banner>? = null
    var hots: ArrayList<Int>? = null
}
