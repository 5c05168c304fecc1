package com.melmenia.manager.start

import com.melmenia.manager.home.HomeActivity
import com.melmenia.manager.intro.IntroActivity
import com.melmenia.manager.phone.PhoneHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the phone app as the launcher does: IntroActivity, and HomeActivity once the intro is done. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneStart {

    @Test
    fun start() {
        startProcess()
        val launcher = PhoneHost.app.packageManager.getLaunchIntentForPackage(PhoneHost.app.packageName)
        val intro = Robolectric.buildActivity(IntroActivity::class.java, launcher).setup().get()
        PhoneHost.settle(millis = 1000)
        Screen.show("phone-intro", intro.window.decorView)

        // The user taps Next on each of the four pages.
        repeat(4) {
            intro.onNextClick()
            PhoneHost.settle(millis = 1000)
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(intro).nextStartedActivity).setup().get()
        PhoneHost.settle(millis = 1000)
        Screen.show("phone-home", home.window.decorView)
    }
}
