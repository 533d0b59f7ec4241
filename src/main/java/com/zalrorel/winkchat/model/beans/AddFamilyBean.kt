/*
 * Holds an optional nested family record and an optional user, plus an invite flag that can change
 * after construction. Every property has a default, so a no-argument constructor exists.
 */
package com.zalrorel.winkchat.model.beans

import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser

data class AddFamilyBean(
    val family: Family? = null,
    var invite: Boolean = false,
    val user: FamilySimpleUser? = null


) {
    data class Family(
        val fid: String? = null,
        val icon: String? = null,
        val lvl: Int=0,
        val name: String? = null,
        val no: Int=0
    )


}
