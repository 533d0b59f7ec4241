package com.zalrorel.winkchat.constant

/**
 *  Rank Page to query
 */
enum class RankTypeEnum {
    /**
     * Constant order fixes ordinals. GRADE is the level ranking.
     */
    POWER,
    CHARM,

    //等级榜
    GRADE,


}
