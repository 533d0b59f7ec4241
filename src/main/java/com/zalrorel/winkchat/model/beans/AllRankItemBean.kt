/*
 * One ranking entry with a position, a score and an optional user, none of which can be
 * reassigned.
 */
package com.zalrorel.winkchat.model.beans

class AllRankItemBean(val No//名次
                      : Int,
                      val Score//分数
                      : Int,
                      val User//用户
                      : UserInfo? = null)
