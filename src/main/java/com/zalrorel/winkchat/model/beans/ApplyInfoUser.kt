/*
 * Applicant profile that cannot be changed; strings default to null and numbers to zero.
 */
package com.zalrorel.winkchat.model.beans

class ApplyInfoUser(
    val id: String? = null,
    val name: String? = null,
    val age: Int = 0,
    val gender: Int = 0,
    val photo_url: String? = null,
    val viplvl: Int = 0
)
