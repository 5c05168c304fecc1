/*
 * Builds and posts the app's push notifications on a single "new_watchface" channel.
 * createChannels must run before posting on Android O and later. getPushNotification builds a
 * notification whose tap opens ActivityConfig with a "url" extra on top of its parent back stack.
 * push posts it under an id, and cancel removes it by that id.
 */
package com.melmenia.manager.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.melmenia.manager.config.activity.ActivityConfig
import java.util.Random

class NotificationHelper(private val appContext: Context) {
    private val notificationManager : NotificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    companion object {
        /**
         * Used as the PendingIntent request code, not as a notification id. With the same code, an
         * equal intent and FLAG_UPDATE_CURRENT, each new notification updates the extras of the
         * earlier PendingIntent, so a tap on any of them opens the latest url.
         */
        const val notificationId = 854
    }

    fun createChannels() {
        // Notification channels exist only from API 26; an existing channel is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isChannelExist("new_watchface")) {
            // Create the NotificationChannel object with all parameters - id, name/description, and importance.
            val notificationChannel = NotificationChannel("new_watchface", "new_watchface", NotificationManager.IMPORTANCE_DEFAULT)
            // Show the full notification content on the lock screen.
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // Finally, after all that have been set, create the channel in the Notification Manager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    fun getPushNotification(title: String, msg: String, url: String) : Notification{
        val nb = NotificationCompat.Builder(appContext, "new_watchface")
        val i = Intent(appContext, ActivityConfig::class.java)
        i.putExtra("url",url)

        val pi: PendingIntent?
        val tb = TaskStackBuilder.create(appContext)
        if(tb!=null) {
            // Adds the parent activities declared for ActivityConfig, so Back from the opened
            // screen returns into the app rather than leaving it.
            tb.addNextIntentWithParentStack(i)
            pi = tb.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            pi = null
        }

        Log.i("NotificationHelper", "title: $title" + "msg: $msg" + "url: $url")
        // Priority, sound and vibration govern only pre-O devices; from O the channel's default
        // importance applies. The pattern waits 1 s, vibrates 1 s, pauses 1 s, vibrates 1 s.
        // Auto-cancel removes the notification when it is tapped.
        nb.setContentTitle(title)
            .setContentText(msg)
            .setSmallIcon(android.R.drawable.ic_notification_overlay)
            .setWhen(System.currentTimeMillis())
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) )
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            .setContentIntent(pi)
            .setAutoCancel(true)
        return nb.build()
    }

    fun push(id: Int, notification: Notification) {
        var id = id
        // Id 0 means "pick one": a random value from 0 to 999 is used, so such notifications
        // usually don't replace one another.
        if(id == 0) {
// random short int value
            id = Math.abs(Random().nextInt(1000))
        }
// push the notification
        notificationManager.notify(id, notification);
    }

    /*
        * cancel notification by its id
        */
    fun cancel(notificationId: Int) {
        // Takes the same id that was given to push, or the random one push picked.
        notificationManager.cancel(notificationId)
    }


    /**
     * A failing lookup counts as "not found". getNotificationChannel is an API 26 call and is only
     * reached after createChannels has checked the version.
     */
    private fun isChannelExist(channelId: String): Boolean {
        var exist = false
        try {
            val notificationChannel = notificationManager.getNotificationChannel(channelId)
            if (notificationChannel != null)
                exist = true
        } catch (e: Exception) {
        }
        return exist
    }
}
