/*
 * Draws watch-face frames through WatchFaceHost with native graphics and checks what they contain:
 * texts and their sizes, where bitmaps are placed, and pixels. Values are stored with
 * PreferenceHelper before a frame is drawn. Expected times come from the clock, so stableFrame
 * redraws until a frame falls within one minute.
 */
package com.melmenia.manager.watch

import android.graphics.Color
import android.graphics.RectF
import ch.belvavio.weatherimplementation.model.CurrentWeather
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPowerManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchFaceFrameTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Locale.ENGLISH keeps the a pattern at AM or PM, which becomes the face's am or pm once
     * lowercased.
     */
    private fun now(pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH).format(Date())

    /** Draws a frame again until no minute turned while it was drawn. */
    private fun WatchFaceHost.stableFrame(): Frame {
        // If the minute turned between the two readings, the frame may show either minute, so it
        // is drawn again.
        while (true) {
            val minute = now("HH:mm")
            engine.invalidate()
            val frame = frame()
            if (now("HH:mm") == minute) return frame
        }
    }

    /**
     * Text size tells the parts apart: joining the texts of one size gives, for example, the hour
     * digits drawn at 208.
     */
    private fun Frame.digits(size: Float) = texts.filter { it.size == size }.joinToString("") { it.text }

    @Test
    fun interactiveFrameShowsWeatherTimeInEachStyleMoonLockAndSlots() {
        PreferenceHelper.saveTutoHasNowRun(app)
        PreferenceHelper.saveLocationName(app, "Lausanne")
        PreferenceHelper.saveCurrentWeather(app, CurrentWeather(3, null, null, "Lausanne", 21.4, 2, 1012f, 56, 5f, 90f, null))
        PreferenceHelper.saveWearCalories(app, 321)
        PreferenceHelper.increaseCoffeeCounter(app)
        repeat(3) { PreferenceHelper.increaseWaterCounter(app) }
        val host = WatchFaceHost()
        host.complication(2, "85%")
        host.complication(1, "4")

        // The test draws eight frames on one host, one for each of the four styles in 12-hour and
        // in 24-hour format.
        for (style in 1..4) for (format in listOf(12, 24)) {
            PreferenceHelper.saveWatchStyle(app, style)
            PreferenceHelper.saveTimeFormat(app, format)
            val frame = host.stableFrame()
            val hour = now(if (format == 24) "HH" else "hh")
            val minute = now("mm")
            when (style) {
                1 -> assertEquals(hour, frame.digits(105f).take(2))
                2 -> assertEquals(hour, frame.digits(208f))
                // Style 3 draws the hour as the last two digits at size 90 and the minutes at size
                // 208, while style 4 draws minutes then hours at size 90.
                3 -> assertEquals(hour + minute, frame.digits(90f).takeLast(2) + frame.digits(208f))
                4 -> assertEquals(minute + hour, frame.digits(90f))
            }
            val amPm = frame.strings().filter { it == "am" || it == "pm" }
            assertEquals(if (format == 12) listOf(now("a").lowercase()) else listOf(), amPm)

            assertTrue(frame.strings().containsAll(listOf("21°C", "Lausanne")))
            assertTrue(frame.bitmapPlaces.contains(RectF(44f, 277f, 107f, 340f)))  // moon
            assertTrue(frame.bitmapPlaces.contains(RectF(77f, 357f, 107f, 385f)))  // lock
            // The 85% and 4 come from the two complications, 321 from the saved calories, and 1
            // and 3 from one coffee increment and three water increments.
            assertEquals(listOf("85%", "321", now("dd.MM"), "1", "3", "4"), frame.texts.filter { it.size == 27f }.map { it.text })
        }
    }

    @Test
    fun ambientFrameShowsOnlyHoursAndMinutes() {
        PreferenceHelper.saveTutoHasNowRun(app)
        PreferenceHelper.saveTimeFormat(app, 12)
        // Speed, which listens for fixes only with the location permission, stops listening in ambient all the same
        PreferenceHelper.saveSlot1ProviderId(app, 22)
        val host = WatchFaceHost()
        host.tap(300, 300)

        host.engine.onAmbientModeChanged(true)
        val frame = host.stableFrame()

        // In ambient the only texts are the hour and minute digits, which joined read as hhmm.
        assertEquals(now("hhmm"), frame.strings().joinToString(""))
        assertTrue(frame.bitmapPlaces.isEmpty())
        assertEquals(Color.BLACK, frame.bitmap.getPixel(0, 0))
        // The latest wake lock must not be held once the face is in ambient.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }
}
