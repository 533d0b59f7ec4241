// Stands in for BRVAH 2.x's MultiItemEntity (com.chad.library), written from the app's callers:
// an item that names its row type for BaseMultiItemQuickAdapter. A Kotlin property, as the app's
// Kotlin items override itemType (Java items implement getItemType()).
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
