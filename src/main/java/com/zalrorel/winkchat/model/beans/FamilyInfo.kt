package com.zalrorel.winkchat.model.beans

import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser

/**
 *
 * 族长获取家族自己家族
 */
data class FamilyInfo(
    val family: Family?=null,
    val rooms: List<RoomListItem>?=null,
    val stars:List<FamilySimpleUser>?=null,
 )
