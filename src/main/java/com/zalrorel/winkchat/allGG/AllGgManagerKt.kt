/*
 * Integer codes for the gift and game kinds of broadcast, callable from Java through
 * AllGgManagerKt.
 */
@file:JvmName("AllGgManagerKt")

package com.zalrorel.winkchat.allGG

const val ALL_GG_GIFT = 1
const val ALL_GG_GAME = 2
