/*
 * Holds a title, subtitle and optional action label as immutable values.
 */
package com.zalrorel.winkchat.view.msg.item

data class Content(val title: String, val subTitle: String, val actionTxt: String?)
