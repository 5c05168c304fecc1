/*
 * Walks through the phone intro: the manifest's launcher intent opens IntroActivity, whose
 * ViewPager holds four fragment pages. Tests click each page's button, settle the app between
 * steps, and check the pager position, the stored intro-finished preference and the start of
 * HomeActivity. They also check the permission list's checkboxes after a permission result and a
 * sign-in result.
 */
package com.melmenia.manager.phone

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.melmenia.manager.R
import com.melmenia.manager.home.HomeActivity
import com.melmenia.manager.intro.IntroActivity
import com.melmenia.manager.intro.fragments.InfoAuthorizationFragment
import com.melmenia.manager.intro.fragments.InfoFinishFragment
import com.melmenia.manager.intro.fragments.InfoPermissionFragment
import com.melmenia.manager.intro.fragments.InfoStartFragment
import com.melmenia.manager.phone.PhoneHost.app
import com.melmenia.manager.phone.PhoneHost.settle
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroTest {

    private fun launch(): IntroActivity {
        // The manifest's launcher intent starts the activity the way the device launcher would.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(IntroActivity::class.java, launcher).setup().get().also { settle(millis = 100) }
    }

    /**
     * Returns the one attached fragment of type T; single fails if the pager holds none or more
     * than one.
     */
    private inline fun <reified T : Fragment> IntroActivity.page(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().single()

    private val IntroActivity.pager get() = findViewById<ViewPager>(R.id.pager)

    private fun click(view: View?) {
        view!!.performClick()
        // Each click waits 1500 ms of settle before the next page is looked up.
        settle(millis = 1500)
    }

    @Test
    fun manifestLaunchesIntroOnItsFirstPage() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(IntroActivity::class.java.name, launcher.component!!.className)

        val intro = launch()
        assertEquals(0, intro.pager.currentItem)
        assertTrue(intro.page<InfoStartFragment>().requireView().findViewById<View>(R.id.start).isShown)
    }

    @Test
    fun nextThroughFourPagesFinishesIntroAndLaterLaunchesGoHome() {
        val intro = launch()
        assertEquals(4, intro.pager.adapter!!.count)

        click(intro.page<InfoStartFragment>().requireView().findViewById(R.id.start))
        assertEquals(1, intro.pager.currentItem)
        click(intro.page<InfoAuthorizationFragment>().requireView().findViewById(R.id.btnNext))
        assertEquals(2, intro.pager.currentItem)
        click(intro.page<InfoPermissionFragment>().requireView().findViewById(R.id.buttonHolder))
        assertEquals(3, intro.pager.currentItem)
        // Nothing is started before the last page.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        click(intro.page<InfoFinishFragment>().requireView().findViewById(R.id.buttonHolder))
        // The last page stores the key_intro_finished string under key_intro_done, starts
        // HomeActivity and finishes the intro.
        assertEquals(app.getString(R.string.key_intro_finished),
            PreferenceHelper.getValue(app, app.getString(R.string.key_intro_done)))
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)

        // Only create() runs, so the redirect to HomeActivity and the finish take place in
        // onCreate once the preference is set.
        val again = Robolectric.buildActivity(IntroActivity::class.java).create().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun aPageJumpedToBeforeItIsAttachedOpensWithoutCrashing() {
        for (page in 2..3) {
            val intro = launch()
            // Setting currentItem directly skips the earlier pages, so pages 2 and 3 open without
            // the clicks that normally lead to them; each gets a fresh activity.
            intro.pager.currentItem = page
            settle(millis = 1500)
            assertEquals(page, intro.pager.currentItem)
        }
    }

    @Test
    fun permissionPageChecksGrantedLocationAndLeavesFitUncheckedWhenSignInFails() {
        val intro = launch()
        click(intro.page<InfoStartFragment>().requireView().findViewById(R.id.start))
        click(intro.page<InfoAuthorizationFragment>().requireView().findViewById(R.id.btnNext))
        val list: RecyclerView = intro.page<InfoPermissionFragment>().requireView().findViewById(R.id.permissionList)!!
        fun checked(position: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked
        // The location row starts unchecked because no permission has been granted yet.
        assertFalse(checked(0))

        // Tapping row 0 requests exactly fine location; its checkbox turns on only after the grant
        // is answered.
        PhoneHost.tapRow(list, 0)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(intro).lastRequestedPermission.requestedPermissions.toList())
        PhoneHost.answerPermission(intro, grant = true)
        assertTrue(checked(0))

        PhoneHost.tapRow(list, 1)
        // Row 1 starts a sign-in activity for a result; the OK result here carries an empty
        // Intent, which the test name counts as a failed sign-in, and the checkbox stays off.
        val signIn = shadowOf(intro).nextStartedActivityForResult
        shadowOf(intro).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        settle(millis = 100)
        assertFalse(checked(1))
    }
}
