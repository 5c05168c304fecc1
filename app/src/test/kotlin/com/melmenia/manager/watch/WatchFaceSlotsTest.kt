/*
 * Sets the six slots to each provider in turn and checks the text drawn from that provider's
 * source: stored preferences, system settings, saved weather, or complication data sent by the
 * host. Each slotTexts call builds a new WatchFaceHost, which renews the singletons before the
 * saved values are read.
 */
package com.melmenia.manager.watch

import android.provider.Settings
import ch.belvavio.weatherimplementation.model.CurrentWeather
import ch.belvavio.weatherimplementation.model.DarkSkyExtra
import com.melmenia.manager.util.MoonCalculation
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchFaceSlotsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The six slots set to these providers; returns the texts the next frame draws in them. */
    private fun slotTexts(vararg ids: Int): List<String> {
        PreferenceHelper.saveSlot1ProviderId(app, ids[0])
        PreferenceHelper.saveSlot2ProviderId(app, ids[1])
        PreferenceHelper.saveSlot3ProviderId(app, ids[2])
        PreferenceHelper.saveSlot4ProviderId(app, ids[3])
        PreferenceHelper.saveSlot5ProviderId(app, ids[4])
        PreferenceHelper.saveSlot6ProviderId(app, ids[5])
        val host = WatchFaceHost()
        // Complication ids match provider ids here: notifications get "3", battery "85%", sunrise
        // "6:45AM" and next event "Dentist"; the face draws "6:45AM" as "6:45 am".
        host.complication(1, "3")
        host.complication(2, "85%")
        host.complication(10, "6:45AM")
        host.complication(12, "Dentist")
        // Only texts at 27 or 20 px are kept as slot texts, and a slot may add a unit text, so
        // "2.50" and "km" both come from the distance slot.
        return host.frame().texts.filter { it.size == 27f || it.size == 20f }.map { it.text }
    }

    @Test
    fun eachProviderShowsItsTextFromItsSource() {
        PreferenceHelper.saveTutoHasNowRun(app)
        PreferenceHelper.savePremiumStatus(app, true)
        PreferenceHelper.saveWearSteps(app, 1234)
        PreferenceHelper.saveWearCalories(app, 321)
        PreferenceHelper.saveWearDistance(app, 2.5f)
        PreferenceHelper.savePhoneBattery(app, 64)
        PreferenceHelper.saveCustomTimeZone(app, "Asia/Tokyo")
        PreferenceHelper.saveLocationName(app, "Lausanne")
        // Three water and two coffee increments give the "3" and "2" in the last check.
        repeat(3) { PreferenceHelper.increaseWaterCounter(app) }
        repeat(2) { PreferenceHelper.increaseCoffeeCounter(app) }
        // The alarm slot draws this as two texts, "7:30" and "am".
        Settings.System.putString(app.contentResolver, Settings.System.NEXT_ALARM_FORMATTED, "7:30 AM")
        // Worked: pressure 1012.6 shows as 1013, gust 12.6 as 13 and UV 4.4 as 4; bearing 90 gives
        // E, and wind 5 gives 18 km/h, which is 5 × 3.6.
        PreferenceHelper.saveCurrentWeather(app, CurrentWeather(1, null, null, "Lausanne", 21.4, 2, 1012.6f, 56, 5f, 90f,
            DarkSkyExtra(0.4f, 12f, 90f, 12.6f, 4.4f)))

        val calendar = Calendar.getInstance()
        // Uses today's year, month and date, so the expected phase name follows the day the test
        // runs; a name longer than 12 characters becomes its first 12 plus a dot.
        val moon = MoonCalculation().let { it.phaseName(it.moonPhase(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE])) }
            .let { if (it.length > 12) it.take(12) + "." else it }  // slot 4 shows 12 characters
        // Current Tokyo time in HH:mm, the form the time-zone slot draws for the saved zone.
        val tokyo = SimpleDateFormat("HH:mm").apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.format(Date())

        // battery, phone battery, steps, moon, wind, time zone
        assertEquals(listOf("85%", "64%", "1234", moon, "E - 18", "km/h", tokyo), slotTexts(2, 25, 5, 8, 15, 23))
        // distance, calories, date, alarm, notifications, next event
        assertEquals(listOf("2.50", "km", "321", SimpleDateFormat("dd.MM", Locale.getDefault()).format(Date()), "7:30", "am", "3", "Dentist"),
            slotTexts(7, 6, 9, 26, 1, 12))
        // sunrise, altitude, pressure, humidity, gust, precipitation
        assertEquals(listOf("6:45 am", "0", "m", "1013", "hPa", "56%", "13", "km/h", "0.4", "mm"), slotTexts(10, 24, 13, 14, 19, 17))
        // UV, storm, water, coffee, weather, location
        assertEquals(listOf("4", "E - 12", "km", "3", "2", "21°C", "Lausanne"), slotTexts(18, 16, 20, 21, 3, 4))

        // Month as Calendar gives it: a full moon on 25 January 2024, a new moon on 11 January
        assertEquals(4, MoonCalculation().moonPhase(2024, Calendar.JANUARY, 25))
        assertEquals(0, MoonCalculation().moonPhase(2024, Calendar.JANUARY, 11))
    }
}
