/*
 * Runs as a foreground service so a room can continue while the app is in the background, showing
 * a fixed notification that opens WakeActivity when tapped. Each start rebuilds the notification
 * inside ExceptionUtil.run, which is given upload as its error handler.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.utils.ExceptionUtil
import com.zalrorel.winkchat.utils.extend.upload

class RoomService : Service() {
    /**
     * Returning null means clients can start this service but cannot bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Errors thrown while building or showing the notification go to upload instead of
        // escaping onStartCommand.
        ExceptionUtil.run({ upload(it) }) {
            showNotify()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun showNotify() {
        val notificationChannelId = "cue_room_service"
        // Channels exist only from Android O; on older versions the builder ignores the channel
        // id. The channel is silent and shows no badge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = NotificationManagerCompat.from(SampleApplicationLike.getApp())
            val channel = NotificationChannel(notificationChannelId, getString(R.string.room_notification_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)
            channel.setShowBadge(false)
            manager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(this, notificationChannelId)
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        builder.setSmallIcon(R.mipmap.logo_small_white)
        builder.setContentTitle(getString(R.string.App_AppName))
        builder.setContentText(getString(R.string.room_service_alert_content))
        builder.setWhen(System.currentTimeMillis())
        // Priority matters only before O; from O on, the channel importance applies instead.
        builder.priority = Notification.PRIORITY_DEFAULT
        val intent= Intent(SampleApplicationLike.getApp(), WakeActivity::class.java)
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code and
        // intent before a new one is made.
        val notifyIntent = PendingIntent.getActivity(SampleApplicationLike.getApp(), 0x123, intent,
                PendingIntent.FLAG_CANCEL_CURRENT)
        if (notifyIntent != null) {
            builder.setContentIntent(notifyIntent)
        }
        // The fixed id 1000 means repeated starts replace the same notification instead of adding
        // new ones.
        startForeground(1000, builder.build())
    }

}
