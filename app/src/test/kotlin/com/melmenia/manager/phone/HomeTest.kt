/*
 * Runs the phone's HomeActivity under Robolectric, with PhoneHost calls setting the network and
 * location state, answering permission requests and settling the app between steps. Each test
 * builds a fresh activity, then reads dialogs through the latest shown dialog, texts by view id,
 * started activities through the application shadow and the sync alarm through the AlarmManager
 * shadow. The thread's uncaught-exception handler is replaced for each test and cleared
 * afterwards.
 */
package com.melmenia.manager.phone

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.melmenia.manager.InfoReceiver
import com.melmenia.manager.R
import com.melmenia.manager.home.HomeActivity
import com.melmenia.manager.phone.PhoneHost.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val workManager = TestWorkManager()

    /** An exception no one catches ends the app, as on a device: here it fails the test. */
    @Before
    fun crashesFail() = Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }

    /**
     * Clears the rethrowing handler so that later tests on this thread do not inherit it.
     */
    @After
    fun resetCrashHandler() = Thread.currentThread().setUncaughtExceptionHandler(null)

    /**
     * setup() takes the activity through create, start and resume before PhoneHost.settle runs
     * with 200 ms.
     */
    private fun home(): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { PhoneHost.settle(millis = 200) }

    /**
     * Casts whatever dialog was shown last; a dialog of any other type fails with a cast error.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Checks only the next scheduled alarm: its PendingIntent must be a broadcast aimed at
     * InfoReceiver.
     */
    private fun assertSyncAlarmSet() {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val operation = shadowOf(alarms.nextScheduledAlarm!!.operation)
        assertTrue(operation.isBroadcast)
        assertEquals(InfoReceiver::class.java.name, operation.savedIntent.component!!.className)
    }

    @Test
    fun homeShowsSettingsAndOtherDialsTabsAndSetsTheSyncAlarm() {
        PhoneHost.setLocationOn(true)
        val tabs = home().findViewById<TabLayout>(R.id.tabLayout)!!
        // The tab texts are compared in order.
        assertEquals(listOf("Settings", "Other Dials"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertSyncAlarmSet()
    }

    @Test
    fun offlineProceedSetsTheSyncAlarm() {
        PhoneHost.setOnline(false)
        home()
        // With the device offline, the home screen opens a No Internet dialog when it starts.
        assertEquals("No Internet", dialog().title())

        // The positive button carries on while offline, and the sync alarm is still set.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        PhoneHost.settle(millis = 100)
        assertSyncAlarmSet()
    }

    @Test
    fun offlineQuitFinishes() {
        PhoneHost.setOnline(false)
        val home = home()
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        PhoneHost.settle(millis = 100)
        assertTrue(home.isFinishing)
    }

    @Test
    fun grantedLocationWithProvidersOffShowsLocationDialog() {
        // With the permission granted but location providers off, the dialog asks for location
        // access, while the status text already reads Automatic.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PhoneHost.setLocationOn(false)
        val home = home()
        assertEquals("No location access", dialog().title())
        assertEquals("Automatic", home.text(R.id.tvLocationStatus))
    }

    @Test
    fun socialButtonsStartTheirPages() {
        PhoneHost.setLocationOn(true)
        val home = home()
        fun open(id: Int): Intent {
            home.findViewById<TextView>(id)!!.performClick()
            // Each call reads the activity that the click started from the application shadow's
            // queue, in order.
            return shadowOf(app).nextStartedActivity
        }
        assertEquals("https://www.facebook.com/examplestudio/", open(R.id.btFacebook).dataString)
        open(R.id.btInstagram).let {
            assertEquals("https://www.instagram.com/examplestudio_apps/", it.dataString)
            // The Instagram intent names that app's package as its target.
            assertEquals("com.instagram.android", it.`package`)
        }
        open(R.id.btRateUs).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("market://details?id=com.melmenia.manager", it.dataString)
        }
    }

    @Test
    fun tappingLocationStatusAsksForThePermission() {
        PhoneHost.setLocationOn(true)
        val home = home()
        // This first answer goes to a request the screen made on opening, before any tap.
        PhoneHost.answerPermission(home, grant = false)

        home.findViewById<TextView>(R.id.tvLocationStatus)!!.performClick()
        PhoneHost.answerPermission(home, grant = false)
        assertEquals("Authorization Missing", home.text(R.id.tvLocationStatus))

        home.findViewById<TextView>(R.id.tvLocationStatus)!!.performClick()
        PhoneHost.answerPermission(home, grant = true)
        assertEquals("Automatic", home.text(R.id.tvLocationStatus))
    }

    @Test
    fun pullToRefreshRereadsThePermissions() {
        PhoneHost.setLocationOn(true)
        val home = home()
        // Granting on the shadow does not change this text by itself; only the pull below rereads
        // it and shows Automatic.
        assertEquals("Missing Authorization", home.text(R.id.tvLocationStatus))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PhoneHost.pullToRefresh(home.findViewById(R.id.setting_swipe_refresh_layout)!!)
        assertEquals("Automatic", home.text(R.id.tvLocationStatus))
    }

    @Test
    fun otherDialsLoadsItsPageAndReloadsOnPull() {
        PhoneHost.setLocationOn(true)
        val home = home()
        val page = "https://play.google.com/store/apps/dev?id=1234567890123456789"
        val web = home.findViewById<WebView>(R.id.webview)!!
        assertEquals(page, shadowOf(web).lastLoadedUrl)

        // Loading about:blank first means the second check can pass only if the pull loaded the
        // page again.
        web.loadUrl("about:blank")
        PhoneHost.pullToRefresh(home.findViewById(R.id.swipe_refresh_layout)!!)
        assertEquals(page, shadowOf(web).lastLoadedUrl)
    }
}
