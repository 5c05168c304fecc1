/*
 * Drives the face through three settings screens while they cover it, and checks that each change
 * reaches its later frames. A fake weather server answers according to the units in the query, a
 * stored GPS fix gives the location, and WatchFaceHost records every frame. The permission grant
 * and the first fetch at the fix come before the time-format, slot and unit changes.
 */
package com.melmenia.manager.watch

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import com.melmenia.manager.R
import com.melmenia.manager.complication.ComplicationHelper
import com.melmenia.manager.config.SettingsTestBase
import com.melmenia.manager.config.activity.ActivityConfig
import com.melmenia.manager.config.activity.ConfigOptionChooserActivity
import com.melmenia.manager.config.activity.complication.ComplicationChooserActivity
import com.melmenia.manager.config.activity.getConfigs
import com.melmenia.manager.config.activity.getWeatherSettings
import com.melmenia.manager.config.location.LocationPermissionActivity
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.Collections

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchFaceSettingsTest : SettingsTestBase() {

    /**
     * Only exact "am" or "pm" texts count, so the list stays empty while the face draws 24 h time.
     */
    private fun Frame.amPm() = strings().filter { it == "am" || it == "pm" }

    /** Waits for a frame that [shows] what a settings screen changed. */
    private fun WatchFaceHost.frameThat(what: String, shows: (Frame) -> Boolean): Frame =
        await(what) { frames.lastOrNull()?.takeIf(shows) }

    @Test
    fun settingsSentWhileTheScreensCoverTheFaceShowInItsNextFrames() {
        // Saved before the host is built: the tutorial counts as run, time starts in 24 h, and
        // slot 1 holds provider 23, the time-zone slot that the 12 h check reads.
        PreferenceHelper.saveTutoHasNowRun(app)
        PreferenceHelper.saveTimeFormat(app, 24)
        PreferenceHelper.saveSlot1ProviderId(app, 23)
        // The serving side adds queries while the test reads them, and iterating a synchronized
        // list needs its lock, hence synchronized(queries) around firstOrNull.
        val queries = Collections.synchronizedList(ArrayList<String>())
        // Metric answers give 11.4 and imperial ones 52.5; humidity 81 becomes the "81%" slot
        // text, and 52.5 is drawn as "52°F".
        serveWeather(queries) { query ->
            val temperature = if (query.contains("units=imperial")) 52.5 else 11.4
            """{"weather":[{"id":800}],"main":{"temp":$temperature,"pressure":1009,"humidity":81},"name":"Zurich"}"""
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.37; longitude = 8.54; time = System.currentTimeMillis() })
        val host = WatchFaceHost()

        // Shown without the permission, the face asks for it; that screen covers the face
        host.engine.onVisibilityChanged(true)
        val permission = Robolectric.buildActivity(LocationPermissionActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        host.engine.onVisibilityChanged(false)
        permission.findViewById<View>(R.id.btAllow).performClick()
        // Robolectric records the request but never answers it, so the test grants the permission
        // and passes the result, with the recorded request code, to the activity itself.
        val request = shadowOf(permission).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        await("a fetch at the device's fix") { synchronized(queries) { queries.firstOrNull { it.contains("lat=47.3") } } }

        // The time format toggled on ActivityConfig: am/pm and the time-zone slot in 12 h
        val settings = Robolectric.setupActivity(ActivityConfig::class.java)
        settings.list().row(app.getConfigs().indexOfFirst { it.id == 200 }).performClick()
        val frame = host.frameThat("12 h") { it.amPm().isNotEmpty() }
        // Two digits, a colon, two digits, a space, then a or p: the time-zone slot drawn in 12 h.
        assertTrue(frame.strings().any { it.matches(Regex("\\d\\d:\\d\\d [ap].*")) })

        // A pick on the watch's chooser: slot 4 shows the humidity
        val chooser = Robolectric.buildActivity(ComplicationChooserActivity::class.java, Intent().putExtra("request", 4)).setup().get()
        chooser.list().row(ComplicationHelper.getComplicationList(app, 4).indexOfFirst { it.complicationProviderId == 14 }).performClick()
        host.frameThat("the humidity slot") { "81%" in it.strings() }

        // The unit toggled on the weather screen: the face fetches in °F and shows it once back
        val weather = Robolectric.buildActivity(ConfigOptionChooserActivity::class.java, Intent().putExtra("request", 500)).setup().get()
        weather.list().row(getWeatherSettings(app).indexOfFirst { it.id == 503 }).performClick()
        // The stored weather reaching 52.5, the imperial answer, shows that the refetch in °F has
        // finished before the face is shown again.
        await("the weather in °F") { PreferenceHelper.getCurrentWeather(app)?.takeIf { it.temperature == 52.5 } }
        host.engine.onVisibilityChanged(true)
        assertEquals("52°F", host.frameThat("°F") { f -> f.strings().any { it.endsWith("°F") } }.strings().first { it.endsWith("°F") })
    }
}
