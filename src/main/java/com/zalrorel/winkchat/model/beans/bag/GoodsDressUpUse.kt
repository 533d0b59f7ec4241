/*
 * Immutable holder pairing a nullable url and user id with an integer status.
 */
package com.zalrorel.winkchat.model.beans.bag

class GoodsDressUpUse(
    val url: String?,
    val userId: String?,
    val status: Int
)
