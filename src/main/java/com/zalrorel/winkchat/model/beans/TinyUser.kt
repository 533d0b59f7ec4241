package com.zalrorel.winkchat.model.beans

import java.io.Serializable

/**
 * The few facts about a user that a sponsor entry of the config carries.
 */
class TinyUser(
    var id: String = "",
    var name: String = ""
) : Serializable
