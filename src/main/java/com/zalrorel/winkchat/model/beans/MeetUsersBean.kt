/*
 * Holds a nullable list of User objects and an integer offset.
 */
package com.zalrorel.winkchat.model.beans

class MeetUsersBean(
        var users: List<User>? = null,
        var offset: Int = 0
)
