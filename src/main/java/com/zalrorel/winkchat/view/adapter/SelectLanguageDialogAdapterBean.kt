/*
 * Holds one language row; isSelect is a var so taps can toggle it in place.
 */
package com.zalrorel.winkchat.view.adapter

data class SelectLanguageDialogAdapterBean(val resString:String,val originalString:String,var isSelect:Boolean,val code:String)
