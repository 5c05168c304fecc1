/*
 * Robolectric tests of the option screens reached from settings: weather with location search and
 * the custom place, weather provider and unit, fit settings and login, notification icons and the
 * face style they give, and a time zone slot. Options come from ConfigOptionChooserActivity built
 * for a request code. Each check is against PreferenceHelper, row subtitles, started activities or
 * ids sent to the watch.
 */
package com.melmenia.manager.config

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.melmenia.manager.FitPermissionActivity
import com.melmenia.manager.R
import com.melmenia.manager.complication.ComplicationHelper
import com.melmenia.manager.complication.component.custom.TimeZoneProvider
import com.melmenia.manager.config.activity.ActivityConfig
import com.melmenia.manager.config.activity.ConfigOptionChooserActivity
import com.melmenia.manager.config.activity.WeatherConfigActivity
import com.melmenia.manager.config.activity.complication.ComplicationChooserActivity
import com.melmenia.manager.config.activity.complication.ComplicationWarningActivity
import com.melmenia.manager.config.activity.getConfigs
import com.melmenia.manager.config.activity.getFitSettings
import com.melmenia.manager.config.activity.getNotificationsOptions
import com.melmenia.manager.config.activity.getTimeZones
import com.melmenia.manager.config.activity.getWeatherSettings
import com.melmenia.manager.config.location.LocationPermissionActivity
import com.melmenia.manager.config.location.LocationSearchActivity
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.watch.WatchFaceHost
import com.melmenia.manager.weather.location.PlacePrediction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class OptionScreensTest : SettingsTestBase() {

    /**
     * Opens the chooser for a request code, the same id the settings row uses: here 500 for
     * weather, 502 for providers, 600 for fit and 1000 for notification icons.
     */
    private fun chooser(request: Int): ConfigOptionChooserActivity =
        Robolectric.buildActivity(ConfigOptionChooserActivity::class.java, Intent().putExtra("request", request))
            .setup().get().also { idle() }

    /** The Geocoder's service, knowing one place. */
    @Implements(Geocoder::class)
    class OnePlaceGeocoder {
        /**
         * Matches any name that is a prefix of Zurich, the empty name included, so Atlantis finds
         * nothing; the answer goes to the listener, as the listener form of the Geocoder call
         * expects.
         */
        @Implementation
        fun getFromLocationName(locationName: String, maxResults: Int, listener: Geocoder.GeocodeListener) {
            listener.onGeocode(if (!"Zurich".startsWith(locationName)) mutableListOf() else mutableListOf(Address(Locale.US).apply {
                setAddressLine(0, "Zurich, Switzerland")
                latitude = 47.37
                longitude = 8.54
            }))
        }
    }

    @Test
    @Config(shadows = [OnePlaceGeocoder::class])
    fun c3_weatherScreenShowsTheWeatherOfAPlaceFoundInSearchOrOfTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PreferenceHelper.saveWeatherProviderApi(app, 3)
        val controller = Robolectric.buildActivity(WeatherConfigActivity::class.java).setup()
        val screen = controller.get()
        screen.findViewById<View>(R.id.rlUseCustom).performClick()
        // With no custom place saved yet, the click cannot switch it on.
        assertFalse(PreferenceHelper.getCustomPlaceStatus(app))

        screen.findViewById<View>(R.id.rlCustomLocation).performClick()
        val search = Robolectric.buildActivity(LocationSearchActivity::class.java,
            screen.started(LocationSearchActivity::class.java)).setup().get()
        search.findViewById<EditText>(R.id.etSearch).setText("Atlantis")
        search.findViewById<View>(R.id.btnSearch).performClick()
        assertEquals("No place found", ShadowToast.getTextOfLatestToast())
        search.findViewById<EditText>(R.id.etSearch).setText("Zurich")
        search.findViewById<View>(R.id.btnSearch).performClick()
        idle()
        shadowOf(search.findViewById<ListView>(R.id.lvResults)).performItemClick(0)
        assertTrue(search.isFinishing)

        // Cycles the screen so it resumes after the search, as it would on returning from it.
        controller.pause().resume()
        assertEquals("Zurich, Switzerland", screen.findViewById<TextView>(R.id.tvAddress).text.toString())
        screen.findViewById<View>(R.id.rlUseCustom).performClick()
        idle()
        assertTrue(PreferenceHelper.getCustomPlaceStatus(app))
        assertEquals("20°", screen.findViewById<TextView>(R.id.weatherInfo).text.toString())
        assertEquals("Zurich, Switzerland", screen.findViewById<TextView>(R.id.locationInfo).text.toString())

        // A fresh GPS fix at 46.2, 6.15 is what LocationController.getLastKnownLocation finds once
        // the custom place is off.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.2; longitude = 6.15; time = System.currentTimeMillis() })
        screen.findViewById<View>(R.id.rlUseCustom).performClick()
        idle()
        assertFalse(PreferenceHelper.getCustomPlaceStatus(app))
        // Checked as a Float to within 1e-4, matching the Float the controller stores.
        assertEquals(46.2f, PreferenceHelper.getLatitude(app), 1e-4f)
    }

    @Test
    fun c3_aRequestForTheCustomPlaceTurnsItOnOnceThereIsOneAndOnlyOnce() {
        val controller = Robolectric.buildActivity(WeatherConfigActivity::class.java,
            Intent().putExtra(WeatherConfigActivity.key_is_requesting_custom_location, true)).setup()
        assertFalse(PreferenceHelper.getCustomPlaceStatus(app))

        PreferenceHelper.saveCustomPlace(app, PlacePrediction("Zurich, Switzerland", 47.37, 8.54))
        controller.pause().resume()
        assertTrue(PreferenceHelper.getCustomPlaceStatus(app))

        // Turned off without the location permission, which is asked for over the user's screens
        controller.get().findViewById<View>(R.id.rlUseCustom)!!.performClick()
        val ask = controller.get().started(LocationPermissionActivity::class.java)
        // The permission screen is started without FLAG_ACTIVITY_CLEAR_TASK, so the user's screens
        // stay behind it.
        assertEquals(0, ask.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        controller.pause().resume()
        assertFalse(PreferenceHelper.getCustomPlaceStatus(app))
    }

    @Test
    fun c3_providerAndUnitChoicesAreStoredAndTheWeatherRefreshed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PreferenceHelper.saveCustomPlace(app, com.melmenia.manager.weather.location.PlacePrediction("Bern", 46.95, 7.45))
        PreferenceHelper.saveCustomPlaceStatus(app, true)
        PreferenceHelper.saveWeatherProviderApi(app, 2)
        // The served temperature of 12.6 is read back below from the stored current weather.
        serveWeather("""{"weather":[{"id":801}],"main":{"temp":12.6,"pressure":1009,"humidity":81},"name":"Bern"}""")

        PreferenceHelper.saveSlot1ProviderId(app, 17)
        val providers = chooser(502)
        providers.list().row(1).performClick()
        assertEquals(app.getString(R.string.complication_warning_provider_details),
            providers.started(ComplicationWarningActivity::class.java).getStringExtra("message"))
        assertEquals(2, PreferenceHelper.getWeatherProviderApi(app))

        PreferenceHelper.saveSlot1ProviderId(app, 2)
        providers.list().row(1).performClick()
        assertEquals(1, PreferenceHelper.getWeatherProviderApi(app))
        assertTrue(providers.isFinishing)
        assertEquals(12.6, await("weather") { PreferenceHelper.getCurrentWeather(app) }.temperature, 1e-6)

        val settings = chooser(500)
        val unit = getWeatherSettings(app).indexOfFirst { it.id == 503 }
        settings.list().row(unit).performClick()
        assertEquals(1, PreferenceHelper.getWeatherUnit(app))
        assertEquals("Fahrenheit", settings.list().subtitle(unit))
        awaitSent(503)
    }

    @Test
    fun c4_fitSettingsToggleAndTheLoginLeavesNobodySignedIn() {
        val fit = chooser(600)
        val rows = getFitSettings(app)
        fit.list().row(rows.indexOfFirst { it.id == 300 }).performClick()
        assertEquals(1, PreferenceHelper.getDistanceUnit(app))
        assertEquals(app.getString(R.string.distance_mile), fit.list().subtitle(rows.indexOfFirst { it.id == 300 }))
        awaitSent(903)

        fit.list().row(rows.indexOfFirst { it.id == 602 }).performClick()
        assertEquals(2, PreferenceHelper.getFitDataSource(app))
        assertEquals(app.getString(R.string.fit_data_source_phone), fit.list().subtitle(rows.indexOfFirst { it.id == 602 }))

        fit.list().row(rows.indexOfFirst { it.id == 601 }).performClick()
        val login = Robolectric.buildActivity(FitPermissionActivity::class.java,
            fit.started(FitPermissionActivity::class.java)).setup().get()
        login.findViewById<View>(R.id.login).performClick()
        val signIn = shadowOf(login).nextStartedActivity
        shadowOf(login).receiveResult(signIn, android.app.Activity.RESULT_OK, Intent())
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.login).visibility)
        assertEquals("You are not logged in. Please login to start using google fit.",
            login.findViewById<TextView>(R.id.info).text.toString())
        assertFalse(login.isFinishing)
    }

    @Test
    fun c5_notificationIconsAreStoredSentAndGiveTheFaceItsStyle() {
        val host = WatchFaceHost()
        // Flags in the order hideStatusBar, showUnreadCountIndicator, hideNotificationIndicator.
        fun style() = host.engine.watchFaceStyle!!.run { listOf(hideStatusBar, showUnreadCountIndicator, hideNotificationIndicator) }
        assertEquals(listOf(false, true, false), style())

        // ActivityConfig's row steps through its four states; the face takes each when shown again
        val settings = Robolectric.setupActivity(ActivityConfig::class.java)
        val row = app.getConfigs().indexOfFirst { it.id == 1000 }
        // The fourth flag set equals the starting one, so four clicks bring the row back round.
        for (flags in listOf(listOf(false, false, true), listOf(true, true, false), listOf(true, false, true), listOf(false, true, false))) {
            settings.list().row(row).performClick()
            host.engine.onVisibilityChanged(true)
            assertEquals(flags, style())
        }

        // The chooser's toggles send 1000, which the face hears while the screen covers it
        host.engine.onVisibilityChanged(false)
        val icons = chooser(1000)
        val rows = getNotificationsOptions(app)
        icons.list().row(rows.indexOfFirst { it.id == 1001 }).performClick()
        assertFalse(PreferenceHelper.isTopIconShown(app))
        assertEquals(app.getString(R.string.off), icons.list().subtitle(rows.indexOfFirst { it.id == 1001 }))
        awaitSent(1000)
        icons.list().row(rows.indexOfFirst { it.id == 1002 }).performClick()
        assertFalse(PreferenceHelper.isBottomIconShown(app))
        // Polled until all three flags show the style without icons: status bar hidden, unread
        // count off, notification indicator hidden.
        await("the style without icons") { style().takeIf { it == listOf(true, false, true) } }
    }

    @Test
    fun c6_theChosenTimeZoneIsStoredAndItsSlotShowsThatZonesTime() {
        val slotChooser = Robolectric.buildActivity(ComplicationChooserActivity::class.java,
            Intent().putExtra("request", 1)).setup().get()
        slotChooser.list().row(ComplicationHelper.getComplicationList(app, 1)
            .indexOfFirst { it.complicationProviderId == 23 }).performClick()
        val zonesIntent = slotChooser.started(ConfigOptionChooserActivity::class.java)
        val zones = Robolectric.buildActivity(ConfigOptionChooserActivity::class.java, zonesIntent).setup().get()
        val rows = getTimeZones(app)
        // The row is found by its title GMT +09:00, not by zone id.
        val tokyo = rows.indexOfFirst { it.title == "GMT +09:00" }
        zones.list().row(tokyo).performClick()
        assertEquals(rows[tokyo].timeZoneId, PreferenceHelper.getCustomTimeZone(app))

        shadowOf(slotChooser).receiveResult(zonesIntent, shadowOf(zones).resultCode, shadowOf(zones).resultIntent)
        assertEquals(23, PreferenceHelper.getSlot1ProviderId(app))
        assertEquals(23, awaitSent(9000).getInt("SLOT_ID"))
        // The expected text is the current time as HH:mm in the chosen zone, compared with the
        // first data the provider emits.
        val time = SimpleDateFormat("HH:mm").apply { timeZone = TimeZone.getTimeZone(rows[tokyo].timeZoneId) }
        assertEquals(time.format(Date()), TimeZoneProvider(app).apply { init() }.getData().blockingFirst().complicationData.text)
    }
}
