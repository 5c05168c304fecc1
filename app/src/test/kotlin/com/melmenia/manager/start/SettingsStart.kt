/*
 * Renders ActivityConfig as launched by its CONFIG action on a round screen, after startProcess,
 * then prints its visible texts and saves its drawing as settings.png.
 */
package com.melmenia.manager.start

import android.content.Intent
import com.melmenia.manager.config.activity.ActivityConfig
import com.melmenia.manager.phone.PhoneHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the watch face's settings as the watch does from the face's configuration action: ActivityConfig. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "round")
class SettingsStart {

    @Test
    fun start() {
        startProcess()
        val config = Robolectric.buildActivity(ActivityConfig::class.java, Intent("com.melmenia.manager.CONFIG")).setup().get()
        // Settling for a second lets what the start sent and received arrive before the drawing.
        PhoneHost.settle(millis = 1000)
        Screen.show("settings", config.window.decorView)
    }
}
