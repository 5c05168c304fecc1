/*
 * Posts and cancels notifications for syncing data. It registers one channel and builds a
 * notification that opens HomeActivity when tapped. createChannels and getSyncNotification read
 * the same channel id resource, so on Android O and later createChannels should run before a built
 * notification is pushed.
 */
package com.melmenia.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.melmenia.manager.home.HomeActivity

import java.util.Random

class NotificationHelper constructor(private val appContext: Context) {

    companion object {

        /**
         * Used as the PendingIntent request code; with FLAG_UPDATE_CURRENT, repeated calls to
         * getSyncNotification reuse and refresh the same PendingIntent instead of adding new ones.
         */
        const val notificationId = 854

    }

    private val notificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun createChannels() {
        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val id = appContext.getString(R.string.sync_channel_id)
            val name = appContext.getString(R.string.sync_channel_name)
            // If the channel already exists the whole method returns, so the settings it was first
            // registered with stay in force.
            val mChannel = if (!isChannelExist(id)) {
                NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
            } else {
                return
            }
            mChannel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    fun getSyncNotification(): Notification {

        val builder = NotificationCompat.Builder(
            appContext,
            appContext.getString(R.string.sync_channel_id)
        )

        // Set up notification content

        val resultIntent = Intent(appContext, HomeActivity::class.java)


        // Builds a back stack from HomeActivity's declared parents, so pressing Back after a tap
        // leads up through them instead of leaving the app.
        val resultPendingIntent = TaskStackBuilder.create(appContext).run {
            addNextIntentWithParentStack(resultIntent)
            getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        builder.apply {
            setContentTitle(appContext.getString(R.string.title_notification_sync))
            setContentText(appContext.getString(R.string.msg_notification_sync))
            setSmallIcon(R.drawable.ic_notification)
            setWhen(System.currentTimeMillis())
            // Priority only matters before Android O; from O on, the channel's IMPORTANCE_DEFAULT
            // decides how the notification is presented.
            priority = NotificationCompat.PRIORITY_HIGH
            setSound(null)
            setVibrate(null)
            setContentIntent(resultPendingIntent)
            setAutoCancel(true)
        }

        return builder.build()

    }

    fun push(id: Int, notification: Notification) {
        // An id of 0 is replaced by a random value from 0 to 999, so two such pushes share an id,
        // and the second replaces the first, only when their random values match.
        val notifId =
            if (id != 0) id
            else Math.abs(Random().nextInt(1000))
        notificationManager.notify(notifId, notification)
    }

    /**
     * Cancels the notification of given id
     * @param notificationId
     * */
    fun cancel(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }

    private fun isChannelExist(channelId: String): Boolean {
        // Any exception from the lookup is taken as "not found", so createChannels then goes on to
        // create the channel.
        return try {
            notificationManager.getNotificationChannel(channelId) != null
        } catch (ex: Exception) {
            false
        }
    }
}
