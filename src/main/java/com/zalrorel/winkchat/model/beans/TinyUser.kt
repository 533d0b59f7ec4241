package com.zalrorel.winkchat.model.beans

import java.io.Serializable

/**
 * The user a sponsor entry of the config names; the app reads none of its fields.
 */
class TinyUser : Serializable
