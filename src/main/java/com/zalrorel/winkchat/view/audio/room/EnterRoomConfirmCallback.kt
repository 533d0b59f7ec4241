/*
 * Dialog callback whose right button opens the system notification settings page for this app. The
 * left button does nothing.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Intent
import android.provider.Settings

import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog

class EnterRoomConfirmCallback(
    private val dialog: RoomConfirmDialog,
    private val activity: BaseAudioRoomActivity,
) : RoomConfirmDialog.ButtonClickCallback {
    override fun onRightButtonClick() {
        activity.run {
            Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                // The package name and uid come from the dialog's context, not from the activity.
                putExtra(Settings.EXTRA_APP_PACKAGE, dialog.context.packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, dialog.context.applicationInfo.uid)
                // app_package and app_uid repeat the same package name and uid under plain string
                // keys, next to the Settings extras.
                putExtra("app_package", dialog.context.packageName)
                putExtra("app_uid", dialog.context.applicationInfo.uid)
                // startActivity runs on the activity through run, and this is the Intent inside
                // apply.
                startActivity(
                    this
                )
            }
        }
    }

    override fun onLeftButtonClick() {

    }
}
