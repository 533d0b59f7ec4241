package com.zalrorel.winkchat.view.iwidget.roomPlateGame

import android.graphics.drawable.Drawable

/**
 * A player on the plate: the avatar drawn in the player's sector and the sector's colour. Two
 * items are the same player when their user ids match.
 */
class UserItem(val userId: String, var avatar: Drawable? = null, val bgColor: Int = 0) {

    override fun equals(other: Any?): Boolean = other is UserItem && other.userId == userId

    override fun hashCode(): Int = userId.hashCode()
}
