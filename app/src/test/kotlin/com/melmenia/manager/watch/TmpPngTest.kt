package com.melmenia.manager.watch

import android.graphics.Bitmap
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TmpPngTest {
    @Test
    fun png() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceHelper.saveTutoHasNowRun(app)
        PreferenceHelper.saveTimeFormat(app, 12)
        val host = WatchFaceHost()
        host.complication(2, "85%")
        for (s in 1..4) {
            PreferenceHelper.saveWatchStyle(app, s)
            host.engine.invalidate()
            val f = host.frame()
            f.bitmap.compress(Bitmap.CompressFormat.PNG, 100, FileOutputStream("/tmp/wf$s.png"))
            println("STYLE $s " + f.texts.map { it.text + "@" + it.size })
        }
        host.engine.onAmbientModeChanged(true)
        host.frame().bitmap.compress(Bitmap.CompressFormat.PNG, 100, FileOutputStream("/tmp/wfa.png"))
    }
}
