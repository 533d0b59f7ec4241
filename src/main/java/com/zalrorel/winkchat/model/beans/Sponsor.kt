/*
 * Serializable mutable record of an id, name, text and optional TinyUser.
 */
package com.zalrorel.winkchat.model.beans

import java.io.Serializable

class Sponsor(
    var id: Int = 0,
    var name: String = "",
    var txt: String = "",
    var user: TinyUser? = null
) : Serializable
