/*
 * Drives three watch settings flows on the shared base: choosing a provider for complication slot
 * 2, granting location, and the water and coffee counters. Each test builds real activities and
 * passes results between them with the shadows' started-activity queue and receiveResult. It then
 * checks stored preferences, messages on the settings data path and the text the screens show.
 */
package com.melmenia.manager.config

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.melmenia.manager.R
import com.melmenia.manager.complication.ComplicationHelper
import com.melmenia.manager.complication.component.custom.CoffeeCountProvider
import com.melmenia.manager.complication.component.custom.WaterCountProvider
import com.melmenia.manager.config.activity.complication.ComplicationActivity
import com.melmenia.manager.config.activity.complication.ComplicationChooserActivity
import com.melmenia.manager.config.activity.complication.ComplicationWarningActivity
import com.melmenia.manager.config.location.LocationPermissionActivity
import com.melmenia.manager.details.CoffeeCounterActivity
import com.melmenia.manager.details.WaterCounterActivity
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WatchScreensTest : SettingsTestBase() {

    @Test
    fun c7_aPickedProviderIsStoredAndSentAfterTheChecksTheCodeLists() {
        // idle() after setup lets posted work fill the slot list before row 2 is clicked.
        val slots = Robolectric.setupActivity(ComplicationActivity::class.java).also { idle() }
        slots.list().row(2).performClick()
        val chooserIntent = slots.started(ComplicationChooserActivity::class.java)
        val chooser = Robolectric.buildActivity(ComplicationChooserActivity::class.java, chooserIntent).setup().get()
        // The chooser's list for slot 2 maps a provider id to its adapter position; an id not in
        // it gives indexOfFirst -1, and row(-1) then fails on the missing view holder.
        val rows = ComplicationHelper.getComplicationList(app, 2)
        fun pick(id: Int) = chooser.list().row(rows.indexOfFirst { it.complicationProviderId == id }).performClick()

        // Provider 6 already holds slot 2, as the check below confirms, so picking it only shows a
        // toast.
        pick(6)
        assertEquals(app.getString(R.string.already_active_provider), ShadowToast.getTextOfLatestToast())

        pick(17)
        assertEquals(app.getString(R.string.complication_warning_provider_api),
            chooser.started(ComplicationWarningActivity::class.java).getStringExtra("message"))

        // Picking 12 first opens a warning; until that warning returns OK, the stored provider
        // stays 6.
        pick(12)
        val warning = chooser.started(ComplicationWarningActivity::class.java)
        assertEquals(app.getString(R.string.complication_warning_long_text), warning.getStringExtra("message"))
        assertEquals(6, PreferenceHelper.getSlot2ProviderId(app))

        // Only the OK result with complication_id 12 stores the choice, sends a message with
        // REQUEST_CODE 9000 and SLOT_ID 12, and finishes the chooser.
        shadowOf(chooser).receiveResult(warning, Activity.RESULT_OK, Intent().putExtra("complication_id", 12))
        assertEquals(12, PreferenceHelper.getSlot2ProviderId(app))
        assertEquals(12, awaitSent(9000).getInt("SLOT_ID"))
        assertTrue(chooser.isFinishing)

        // The slot list updates row 2 only after the chooser's result reaches it.
        shadowOf(slots).receiveResult(chooserIntent, Activity.RESULT_OK, Intent())
        assertEquals(app.getString(R.string.complication_next_event), slots.list().subtitle(2))
    }

    @Test
    fun c10_grantingLocationShowsItAndRefreshesTheWeather() {
        // With provider api 3 stored, the check below expects 20.0 even though both HTTP base URLs
        // point at a closed port.
        PreferenceHelper.saveWeatherProviderApi(app, 3)
        val screen = Robolectric.setupActivity(LocationPermissionActivity::class.java)
        screen.findViewById<View>(R.id.btAllow).performClick()
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())

        // The grant is applied to the shadow before the result callback, so a permission check
        // made inside the callback also sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(app.getString(R.string.location_permission_granted),
            screen.findViewById<TextView>(R.id.info).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btOkay).visibility)
        assertEquals(20.0, PreferenceHelper.getCurrentWeather(app)!!.temperature, 0.0)
        awaitSent(7812)
    }

    @Test
    fun c11_countersStepUpAndDownButNotBelowZeroAndTheirSlotsShowThem() {
        val water = Robolectric.setupActivity(WaterCounterActivity::class.java)
        // Water goes 0, 1, 2, then three decrements give 1, 0 and 0 again, so the last increment
        // gives 1; any count below zero would fail here.
        repeat(2) { water.findViewById<View>(R.id.increment).performClick() }
        repeat(3) { water.findViewById<View>(R.id.decrement).performClick() }
        water.findViewById<View>(R.id.increment).performClick()
        assertEquals("1", water.findViewById<TextView>(R.id.tv_count).text.toString())
        // A fresh provider reads the stored count after init, so the slot text matches the screen.
        assertEquals("1", WaterCountProvider(app).apply { init() }.getData().blockingFirst().complicationData.text)

        val coffee = Robolectric.setupActivity(CoffeeCounterActivity::class.java)
        repeat(3) { coffee.findViewById<View>(R.id.increment).performClick() }
        coffee.findViewById<View>(R.id.decrement).performClick()
        assertEquals("2", coffee.findViewById<TextView>(R.id.tv_count).text.toString())
        assertEquals("2", CoffeeCountProvider(app).apply { init() }.getData().blockingFirst().complicationData.text)
    }
}
