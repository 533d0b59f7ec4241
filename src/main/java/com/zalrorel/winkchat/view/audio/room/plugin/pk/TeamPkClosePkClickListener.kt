/*
 * Closes the team PK dialog through the fragment once a click gets past the base listener's
 * repeat-click filter, which is given only delay.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class TeamPkClosePkClickListener(
    private val view: View,
    time: Int,
    delay: Int,
    private val fragment: TeamPkFragment
) : OnPreventRepeatedClickListener(delay) {
    /**
     * Dismisses the dialog. A null view is first passed to uploadNullPointerException.
     */
    override fun onPreventClick(v: View?) {
        // A null view is reported, but the dismiss on the next line still runs.
        v ?: uploadNullPointerException()
        fragment.dismissDialog()
    }
}
