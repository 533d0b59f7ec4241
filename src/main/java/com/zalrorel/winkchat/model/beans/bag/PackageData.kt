/*
 * Groups package entries under an integer tye; items stays null until assigned.
 */
package com.zalrorel.winkchat.model.beans.bag

class PackageData {
    var tye: Int = 0
    var items: List<PackageItem>? = null
}
