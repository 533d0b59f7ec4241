/*
 * A data class wrapping one photo string, so equal strings give equal instances.
 */
package com.zalrorel.winkchat.bus.busBeans

data class RankingFirstPhoto (val photo:String)
