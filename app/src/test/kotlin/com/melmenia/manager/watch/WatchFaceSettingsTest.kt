package com.melmenia.manager.watch

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melmenia.manager.R
import com.melmenia.manager.config.activity.ActivityConfig
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "round")
class WatchFaceSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun Frame.amPm() = strings().filter { it == "am" || it == "pm" }

    @Test
    fun timeFormatToggledOnSettingsScreenReachesTheNextFrame() {
        PreferenceHelper.saveTutoHasNowRun(app)
        PreferenceHelper.saveTimeFormat(app, 24)
        val host = WatchFaceHost()
        host.engine.onVisibilityChanged(true)
        assertEquals(listOf<String>(), host.frame().amPm())
        val drawn = host.frames.size

        // The time format row, under the header, toggles it and sends REQUEST_CODE 200 on /settings/config
        val list = Robolectric.buildActivity(ActivityConfig::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.itemLayout).performClick()

        // The message comes from a sender thread; only it makes the face draw again
        repeat(100) {
            if (host.frames.size == drawn) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertTrue(host.frames.size > drawn)
        assertEquals(1, host.frames.last().amPm().size)
    }
}
