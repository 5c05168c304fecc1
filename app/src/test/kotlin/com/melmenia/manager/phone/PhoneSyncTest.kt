/*
 * Checks under Robolectric that the phone's Fit totals and battery level reach the watch-side
 * values PreferenceHelper reads, whether a sync starts from a watch request, an InfoReceiver
 * broadcast or a SyncWorker run. It also checks that a push message becomes a notification that
 * opens ActivityConfig. TestWorkManager gives each test a fresh WorkManager database and a worker
 * thread. Sends finish on other threads, so each test waits with settle or a polling loop before
 * asserting.
 */
package com.melmenia.manager.phone

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Bundle
import android.os.Looper
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.wearable.DataMap
import com.google.firebase.messaging.RemoteMessage
import com.melmenia.manager.DataUpdatesService
import com.melmenia.manager.InfoReceiver
import com.melmenia.manager.R
import com.melmenia.manager.SyncWorker
import com.melmenia.manager.config.activity.ActivityConfig
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.firebase.FCMService
import com.melmenia.manager.phone.PhoneHost.app
import com.melmenia.manager.phone.PhoneHost.settle
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneSyncTest {
    @get:Rule
    val workManager = TestWorkManager()

    @Before
    fun phoneWithFitDataAndBattery() {
        // The Fit history gets 3000 steps, 180.5 kcal and 1200 m, which watchHasPhoneValues
        // expects as 3000, 180 and 1.20 km.
        PhoneHost.signInWithFitData(steps = 3000, calories = 180.5f, metres = 1200f)
        shadowOf(app.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        PhoneHost.startDataLayerServices()
        PreferenceHelper.saveFitDataSource(app, 2)
    }

    private fun watchHasPhoneValues() {
        // The battery level is the sign that the answer arrived; the other values are then checked
        // without further waiting, and after 5000 ms the asserts run anyway and fail.
        settle({ PreferenceHelper.getPhoneBatteryLevel(app) == "57%" }, millis = 5000)
        assertEquals("57%", PreferenceHelper.getPhoneBatteryLevel(app))
        assertEquals(3000, PreferenceHelper.getSteps(app))
        assertEquals(180, PreferenceHelper.getCalories(app))
        assertEquals("1.20 km", PreferenceHelper.getDistance(app))
    }

    @Test
    fun watchRequestIsAnsweredWithThePhonesStepsDistanceAndBattery() {
        // The request goes out through DataSender as the watch would send it, and the listener
        // services started before the test answer it.
        DataSender("/watch_face_config/manager/settings/battery",
            DataMap().apply { putInt("REQUEST_CODE", 1) }, app).start()
        watchHasPhoneValues()
    }

    @Test
    fun infoReceiverBroadcastBindsTheServiceAndSyncs() {
        val service = Robolectric.setupService(DataUpdatesService::class.java)
        // Robolectric hands this binder to any bindService for DataUpdatesService, so the
        // receiver's binding connects to the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DataUpdatesService::class.java), service.onBind(Intent()))
        app.sendBroadcast(Intent(app, InfoReceiver::class.java))
        watchHasPhoneValues()
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }

    @Test
    fun theSyncWorkSucceedsOnlyOnceThePhoneValuesAreSent() {
        // Each send of the phone's values flips the ensure flag
        fun flag() = PreferenceHelper.getValue(app, app.getString(R.string.key_ensure_flag), "0")
        // The flag is read before the work runs, so a different value afterwards shows that a send
        // took place.
        val unsent = flag()
        val request = OneTimeWorkRequest.Builder(SyncWorker::class.java).build()
        WorkManager.getInstance(app).enqueue(request)
        fun state() = WorkManager.getInstance(app).getWorkInfoById(request.id).get().state
        // The main thread runs one task at a time, each with time for the worker's thread, until the work ends
        val end = System.currentTimeMillis() + 5000
        while (!state().isFinished && System.currentTimeMillis() < end) {
            // runOneTask, unlike idle, does not let the main thread run ahead; the 20 ms sleep
            // gives the worker thread time to post its next step. If the work has not finished
            // after 5000 ms, the loop ends and the state assert fails.
            shadowOf(Looper.getMainLooper()).runOneTask()
            Thread.sleep(20)
        }

        assertEquals(WorkInfo.State.SUCCEEDED, state())
        assertNotEquals(unsent, flag())
        watchHasPhoneValues()
    }

    @Test
    fun pushMessageNotificationOpensConfigWithItsUrl() {
        // A RemoteMessage built from a Bundle takes its notification title and body from the gcm.n
        // keys, while url travels as a plain data key.
        val message = RemoteMessage(Bundle().apply {
            putString("from", "sender")
            putString("gcm.n.title", "New dial")
            putString("gcm.n.body", "Try it")
            putString("url", "https://example.com/dial")
        })
        Robolectric.setupService(FCMService::class.java).onMessageReceived(message)

        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(notifications.getNotificationChannel("new_watchface"))
        val notification = shadowOf(notifications).getNotification(1)
        assertEquals("New dial", shadowOf(notification).contentTitle)
        // Sending the content intent and settling stands in for the user's tap; the next started
        // activity must be ActivityConfig carrying the message's url.
        notification.contentIntent.send()
        settle(millis = 100)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ActivityConfig::class.java.name, opened.component!!.className)
        assertEquals("https://example.com/dial", opened.getStringExtra("url"))
    }
}
