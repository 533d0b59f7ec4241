package com.zalrorel.winkchat.family

/**
 * Rank kinds passed to instanceOf to build the first three pager pages.
 */
const val FAMILY_RANK_TYPE_WEALTH = 1

const val FAMILY_RANK_TYPE_CHARM = 2

const val FAMILY_RANK_TYPE_ACTIVE = 3

const val FAMILY_RANK_TYPE_NEW = 4

const val FAMILY_RANK_ITEM_TYPE_DAY = 1

const val FAMILY_RANK_ITEM_TYPE_WEEK = 2
