/*
 * Holder for a user's summary fields. Each field defaults to null, zero or false, and only role
 * and mute can change after construction.
 */
package com.zalrorel.winkchat.view.audio.room.model

class FamilySimpleUser(
        val id: String? = null,
        val name: String? = null,
        val photo_url: String? = null,
        val age: Int = 0,
        val no: Int = 0,
        val viplvl: Int = 0,
        val gender: Int = 0,
        val score: Int = 0,
        val charm: Int = 0,
        val wealth: Int = 0,
        val active: Int = 0,
        var role: Int = 0,
        var mute: Boolean = false
)
