/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification. It takes a "url"
 * entry from the data payload and the title and body from the notification part, then has
 * NotificationHelper create the channel, build the notification and post it. A token refresh is
 * only logged.
 */
package com.melmenia.manager.firebase

import android.app.Notification
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melmenia.manager.R

class FCMService : FirebaseMessagingService() {
    val TAG = javaClass.simpleName
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "message received")
        Log.d(TAG, "Message data payload:" + remoteMessage.data);
        Log.d(TAG, "From: " + remoteMessage.from);
        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        // A missing "url" key becomes an empty string, which is still passed on as the intent
        // extra.
        val url = remoteMessage.data.get("url") ?: ""
        var title: String = ""
        var msg: String = ""

        // Data-only messages have no notification part, so title and msg stay empty and a blank
        // notification is still posted.
        remoteMessage.notification?.let { notification ->
            title = notification.title ?: getString(R.string.app_name)
            msg = notification.body ?: ""
            Log.d(TAG, "Message Notification Body: " + notification.body)
        }

        val helper = NotificationHelper(this)
        // On Android O and later the channel must exist before posting; createChannels returns
        // early once it does, so calling it per message is cheap.
        helper.createChannels()
        val nb : Notification = helper.getPushNotification(title, msg, url)
        // The fixed id 1 makes each new message replace the previous one; push only picks a random
        // id when given 0.
        helper.push(1, nb)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "New token : " + token)
    }

}
