package com.melmenia.manager.watch

import com.melmenia.manager.config.activity.ActivityConfig
import com.melmenia.manager.config.activity.complication.ComplicationChooserActivity
import com.melmenia.manager.details.CoffeeCounterActivity
import com.melmenia.manager.details.WaterCounterActivity
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchFaceTapTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun tapsRunTutorialOpenCountersAndSlotEditing() {
        val host = WatchFaceHost()
        host.frame()

        // The tutorial takes the first taps, four images, then is saved as run
        repeat(3) { host.tap(300, 300) }
        assertFalse(PreferenceHelper.hasTutoRunBefore(app))
        host.tap(300, 300)
        assertTrue(PreferenceHelper.hasTutoRunBefore(app))
        assertNull(nextStarted())

        // Slot 4 holds the coffee counter and slot 5 the water counter by default
        host.tap(300, 300)
        assertEquals(CoffeeCounterActivity::class.java.name, nextStarted().component?.className)
        host.tap(300, 340)
        assertEquals(WaterCounterActivity::class.java.name, nextStarted().component?.className)

        // With no calendar app, a tap on the date opens nothing
        shadowOf(app).checkActivities(true)
        PreferenceHelper.saveSlot4ProviderId(app, 9)
        host.tap(300, 300)
        assertNull(nextStarted())

        // The screen stays on for the screen time, 5 s by default
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        assertFalse(wakeLock.isHeld)

        // The lock opens the buy screen for a free user
        host.tap(85, 372)
        val buy = nextStarted()
        assertEquals(ActivityConfig::class.java.name, buy.component?.className)
        assertTrue(buy.getBooleanExtra("auto_buy", false))

        // For a premium user the tap after the lock chooses the slot to change
        PreferenceHelper.savePremiumStatus(app, true)
        host.tap(85, 372)
        assertNull(nextStarted())
        host.tap(150, 300)
        val chooser = nextStarted()
        assertEquals(ComplicationChooserActivity::class.java.name, chooser.component?.className)
        assertEquals(1, chooser.getIntExtra("request", 0))
    }
}
