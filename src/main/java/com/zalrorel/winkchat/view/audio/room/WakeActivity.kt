/*
 * Closes itself as soon as it is created, so starting it shows nothing lasting.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Activity
import android.os.Bundle

class WakeActivity : Activity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
