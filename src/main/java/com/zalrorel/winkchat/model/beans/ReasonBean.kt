/*
 * Carries one integer reason, which defaults to 0.
 */
package com.zalrorel.winkchat.model.beans

class ReasonBean(val reason: Int = 0)
