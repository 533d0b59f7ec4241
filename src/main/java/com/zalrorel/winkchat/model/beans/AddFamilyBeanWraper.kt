/*
 * Wraps one optional AddFamilyBean in a property named user, null by default.
 */
package com.zalrorel.winkchat.model.beans

data class AddFamilyBeanWraper (
    val user: AddFamilyBean? = null
)
