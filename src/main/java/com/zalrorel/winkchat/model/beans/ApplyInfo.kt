/*
 * An application record whose status is its only property that can be reassigned.
 */
package com.zalrorel.winkchat.model.beans

class ApplyInfo(
    val apply_id: Int=0,
    val user: ApplyInfoUser?=null,
    var status: Int=0,
    val created_at: Int=0
)
