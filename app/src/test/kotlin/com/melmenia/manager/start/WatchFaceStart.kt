package com.melmenia.manager.start

import com.melmenia.manager.watch.WatchFaceHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the watch face as the watch does: its engine on a 454×454 surface, one interactive and one ambient frame. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "round")
class WatchFaceStart {

    @Test
    fun start() {
        startProcess()
        val host = WatchFaceHost(454)
        host.engine.onVisibilityChanged(true)
        show("watchface-interactive", host)
        host.engine.onAmbientModeChanged(true)
        host.engine.invalidate()
        show("watchface-ambient", host)
    }

    private fun show(name: String, host: WatchFaceHost) {
        val frame = host.frame()
        println("$name shows: " + frame.strings().joinToString(" | "))
        Screen.save(name, frame.bitmap)
    }
}
