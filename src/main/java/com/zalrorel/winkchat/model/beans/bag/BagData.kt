/*
 * Groups bag entries under an integer kind; items stays null until assigned.
 */
package com.zalrorel.winkchat.model.beans.bag

class BagData {
    var kind: Int = 0
    var items: List<ItemDataBean>? = null
}
