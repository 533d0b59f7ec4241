/*
 * Stores the received follow state on the user, cast to User, and then hides the view.
 */
package com.zalrorel.winkchat.view

import android.view.View
import com.zalrorel.winkchat.model.beans.User

class FollowStateCallback(private val user: Any, private val view: View) : (Int) -> Unit {
    override fun invoke(follow_state: Int) {
        (user as User).follow_state = follow_state
        view.visibility = View.GONE
    }

}
