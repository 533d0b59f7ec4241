/*
 * Data class with two mutable flags: pop must be given, and critical defaults to true.
 */
package com.zalrorel.winkchat.model.beans

data class UpdateInfo( var pop: Boolean, var critical: Boolean = true)
