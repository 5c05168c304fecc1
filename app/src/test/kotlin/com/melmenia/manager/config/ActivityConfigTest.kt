/*
 * Robolectric tests of the settings list in ActivityConfig. Each test opens the screen, finds rows
 * by config id through getConfigs rather than by a fixed index, and clicks them. It then checks
 * what PreferenceHelper stored, what the row's subtitle shows, which activity was started and,
 * through awaitSent, which id reached the watch.
 */
package com.melmenia.manager.config

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.storeHolds
import com.melmenia.manager.R
import com.melmenia.manager.config.activity.ActivityConfig
import com.melmenia.manager.config.activity.ConfigOptionChooserActivity
import com.melmenia.manager.config.activity.complication.ComplicationWarningActivity
import com.melmenia.manager.config.activity.getConfigs
import com.melmenia.manager.config.activity.getScreenTimes
import com.melmenia.manager.config.location.LocationPermissionActivity
import com.melmenia.manager.promo.PromotionInputActivity
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ActivityConfigTest : SettingsTestBase() {

    /**
     * Builds ActivityConfig through create, start and resume, then idles before any row is read.
     */
    private fun open(): ActivityConfig = Robolectric.setupActivity(ActivityConfig::class.java).also { idle() }

    /**
     * List position of a config id, -1 if absent, so the tests keep working when rows are
     * reordered.
     */
    private fun position(id: Int) = app.getConfigs().indexOfFirst { it.id == id }

    @Test
    fun c1_eachToggleStoresItsValueShowsItAndTheSendingOnesTellTheWatch() {
        val list = open().list()
        assertEquals(app.getConfigs().size, list.adapter!!.itemCount)

        list.row(position(200)).performClick()
        assertEquals(12, PreferenceHelper.getTimeFormat(app))
        assertEquals("12h", list.subtitle(position(200)))
        awaitSent(200)

        list.row(position(485)).performClick()
        assertEquals("mm.dd.yy", PreferenceHelper.getDateFormat(app))
        assertEquals("mm.dd.yy", list.subtitle(position(485)))

        list.row(position(488)).performClick()
        assertEquals(3, PreferenceHelper.getWatchStyle(app))
        assertEquals(app.getString(R.string.style_minute), list.subtitle(position(488)))

        list.row(position(400)).performClick()
        assertTrue(PreferenceHelper.shouldShowTap(app))
        assertEquals(app.getString(R.string.on), list.subtitle(position(400)))
        awaitSent(904)

        // Row 1000 changes two stored values at once: the notification status becomes 1 and the
        // bottom icon is hidden.
        list.row(position(1000)).performClick()
        assertEquals(1, PreferenceHelper.getNotificationStatus(app))
        assertFalse(PreferenceHelper.isBottomIconShown(app))
        assertEquals(app.getString(R.string.notif_top), list.subtitle(position(1000)))
    }

    @Test
    fun c2_screenTimeIsConfirmedThenChosenStoredAndSent() {
        val settings = open()
        settings.list().row(position(100)).performClick()
        val confirmIntent = settings.started(ComplicationWarningActivity::class.java)
        assertEquals(app.getString(R.string.confirm_message), confirmIntent.getStringExtra("message"))
        val confirm = Robolectric.buildActivity(ComplicationWarningActivity::class.java, confirmIntent).setup().get()
        confirm.findViewById<View>(R.id.okay).performClick()
        shadowOf(settings).receiveResult(confirmIntent, shadowOf(confirm).resultCode, shadowOf(confirm).resultIntent)

        val timesIntent = settings.started(ConfigOptionChooserActivity::class.java)
        val times = Robolectric.buildActivity(ConfigOptionChooserActivity::class.java, timesIntent).setup().get()
        // Picks the row by its value of 30 rather than by position; the chooser is expected to
        // store it, send 901 and finish straight away.
        times.list().row(getScreenTimes(app).indexOfFirst { it.value == 30 }).performClick()
        assertEquals(30, PreferenceHelper.getScreenTime(app))
        assertTrue(times.isFinishing)
        awaitSent(901)

        // The settings row is read after the OK result is handed back, as settings would see it on
        // return.
        shadowOf(settings).receiveResult(timesIntent, Activity.RESULT_OK, Intent())
        assertEquals("30 seconds", settings.list().subtitle(position(100)))
    }

    @Test
    fun c8_buyingGoesThroughTheStoreWhichAnswersUnpaidAndAPromoCodeIsRefused() {
        val settings = open()
        settings.list().row(position(800)).performClick()
        settings.started(LocationPermissionActivity::class.java)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        settings.list().row(position(800)).performClick()
        idle()
        assertFalse(PreferenceHelper.getPremiumStatus(app))

        settings.list().row(position(8971)).performClick()
        val promo = Robolectric.buildActivity(PromotionInputActivity::class.java,
            settings.started(PromotionInputActivity::class.java)).setup().get()
        promo.findViewById<EditText>(R.id.etToken).setText("FREE2024")
        promo.findViewById<View>(R.id.btRedeem).performClick()
        assertEquals(app.getString(R.string.promo_warning), ShadowToast.getTextOfLatestToast())
        assertFalse(PreferenceHelper.getPremiumStatus(app))
        assertFalse(promo.isFinishing)
    }

    @Test
    fun premiumTheStoreReportsAsBoughtIsStored() {
        // storeHolds makes the billing client report this purchase, so merely opening settings
        // should store premium and label row 800 Purchased.
        storeHolds(app, listOf(Purchase("{\"productId\":\"manager_premium_2\"}", "")))
        val list = open().list()
        assertTrue(PreferenceHelper.getPremiumStatus(app))
        assertEquals("Purchased", list.subtitle(position(800)))
    }

    @Test
    fun c9_withoutTheStoreAppADialsPageOpensOnTheWebAndWithoutABrowserTheUserIsTold() {
        // checkActivities(true) makes startActivity fail when no activity resolves the intent,
        // which the toast case depends on.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        // The filter accepts https VIEW intents, so only web links resolve to this browser.
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        val settings = Robolectric.buildActivity(ActivityConfig::class.java,
            Intent().putExtra(ActivityConfig.KEY_URL, "com.example.dial")).setup().get()
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dial",
            shadowOf(settings).nextStartedActivity.dataString)

        shadowOf(app.packageManager).removeActivity(browser)
        settings.list().row(position(700)).performClick()
        assertEquals(null, shadowOf(settings).nextStartedActivity)
        assertEquals("Unable to load, Please try again later!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun c9_moreDialsOpensTheStorePage() {
        val settings = open()
        settings.list().row(position(700)).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("play.google.com", intent.data!!.host)
    }
}
