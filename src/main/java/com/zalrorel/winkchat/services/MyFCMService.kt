/*
 * Receives Firebase Cloud Messaging callbacks and turns every incoming message into a local
 * notification. A new push token goes to the NIM push token service and to Adjust, and is cached
 * under "firetoken". Each message is logged as JSON and then passed to showNotify. showNotify
 * posts only when the app's notifications are enabled. On Android O and later it first creates the
 * "test_notification_pro" channel. It then attaches a tap intent to LaunchActivity, and getBundler
 * fills that intent's extras from the message's "type" data value.
 */
package com.zalrorel.winkchat.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.adjust.sdk.Adjust
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.view.LaunchActivity
import com.netease.nimlib.mixpush.fcm.FCMTokenService

class MyFCMService : FirebaseMessagingService() {

    /**
     * One FCMTokenService instance is held only so that token changes can be forwarded to it.
     */
    private val nimFcmService = FCMTokenService()

    override fun onNewToken(token: String) {//获取token之后回调
        super.onNewToken(token)
        nimFcmService.onNewToken(token)
        Adjust.setPushToken(token, applicationContext)
        CacheManager.put("firetoken", token)
        Log.i("info", "通知接收里面token保存====$token")
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)

    }

    override fun onMessageReceived(message: RemoteMessage) {//接受的消息
        super.onMessageReceived(message)
        // The variable named handlerThread is a Gson instance, used only to serialise the message
        // for the log line below.
        val handlerThread = Gson()

        Log.d("NetworkUtil", "Message Notification Body通知接收:====" + handlerThread.toJson(message))


        // Every message that reaches this callback is shown, even one without a notification
        // payload; in that case title and body are null.
        showNotify(message)
    }


    /**
     * 显示通知栏
     */
    private fun showNotify(msg: RemoteMessage) {
        val title = msg.notification?.title
        val content = msg.notification?.body
        val type = msg.data["type"] ?: ""

        // If the user has turned off notifications for the app, nothing is posted and the message
        // is only logged.
        if (NotificationManagerCompat.from(SampleApplicationLike.getApp()).areNotificationsEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager =
                    NotificationManagerCompat.from(SampleApplicationLike.getApp())
                // This runs on every message; re-creating an existing channel id only updates its
                // name, so the silent, badge-free settings take effect from the first creation.
                val channel = NotificationChannel(
                    "test_notification_pro",
                    getString(R.string.room_notification_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.setSound(null, null)
                //最后在notificationmanager中创建该通知渠道
                channel.setShowBadge(false)
                notificationManager.createNotificationChannel(channel)
            }

            // The builder uses the same channel id created above; on O and later the channel's
            // importance governs, so the PRIORITY_HIGH set below matters only on older devices.
            val builder = NotificationCompat.Builder(this, "test_notification_pro")
            val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            builder.setLargeIcon(largeIcon)
            builder.setSmallIcon(R.mipmap.logo_small_white)
            builder.setContentTitle(title)
            builder.setContentText(content)
            builder.setWhen(System.currentTimeMillis())
            builder.priority = Notification.PRIORITY_HIGH
            builder.setCategory(Notification.CATEGORY_CALL)

            val applicationContext = SampleApplicationLike.getApp()
            val contentIntent =
                Intent(SampleApplicationLike.getApp(), LaunchActivity::class.java)
            val bundle = getBundler(type, msg)
            // The "notification" flag is added on top of getBundler's keys, so the launched
            // activity always receives it alongside "type".
            bundle.putBoolean("notification", true)
            contentIntent.putExtras(bundle)
            contentIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // Request code 293 with FLAG_CANCEL_CURRENT cancels the previous pending intent for
            // that code, so tapping delivers only the latest message's extras.
            val pendingIntent = PendingIntent.getActivity(
                applicationContext,
                293,
                contentIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )

            if (pendingIntent != null) {
                builder.setContentIntent(pendingIntent)
            }
            // The fixed id 2000 makes each new push replace the notification already shown instead
            // of stacking a new one.
            NotificationManagerCompat.from(applicationContext).notify(2000, builder.build())


        }

    }

    //拿到对应的对象进行对比action
    fun getBundler(type: String, msg: RemoteMessage): Bundle {
        val bundle = Bundle()
        val title = msg.notification?.title
        val content = msg.notification?.body

        val data = msg.data
        // Example: data {"type":"EFB_GotoRoom","ex_room":"12"} gives type=EFB_GotoRoom and
        // ex_room=12, and a missing ex_room becomes "". Any unknown or absent type gives only
        // type="".
        when (val dataType = data["type"] ?: "") {
            "EFB_FriendMsg" -> {
                bundle.putString("type", dataType)
                bundle.putString("ex_from", data["ex_from"] ?: "")
                return bundle
            }
            "EFB_GotoRoom" -> {
                bundle.putString("type", dataType)
                bundle.putString("ex_room", data["ex_room"] ?: "")
                return bundle
            }
            "EFB_GotoSign" -> {
                bundle.putString("type", dataType)
                return bundle
            }
            else -> {
                bundle.putString("type", "")
            }
        }
        return bundle
    }
}
