package com.zalrorel.winkchat.chatRoom

/**
 * Rank types and item types both start at 1, so their values overlap across groups.
 */
const val RANK_TYPE_MAGNATE = 1                       //  富豪榜
const val RANK_TYPE_CHARM = 2                            //  魅力榜

const val RANK_ITEM_TYPE_DAY = 1                           //   日榜
const val RANK_ITEM_TYPE_WEEK = 2                         //   周榜
