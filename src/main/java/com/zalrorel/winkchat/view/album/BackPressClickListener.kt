/*
 * Forwards any click on its view to the album screen's monBackPressed.
 */
package com.zalrorel.winkchat.view.album

import android.view.View

class BackPressClickListener(private val activity: MyAlbumActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.monBackPressed()
    }
}
