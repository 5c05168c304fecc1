package com.melmenia.manager.phone

import android.Manifest
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Wearable
import com.melmenia.manager.R
import com.melmenia.manager.complication.getIconByProvider
import com.melmenia.manager.config.activity.complication.ComplicationChooserActivity
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.core.complication.getComplicationNameById
import com.melmenia.manager.home.HomeActivity
import com.melmenia.manager.phone.PhoneHost.app
import com.melmenia.manager.phone.PhoneHost.settle
import com.melmenia.manager.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsSyncTest {
    @get:Rule
    val workManager = TestWorkManager()

    @Before
    fun phoneAndWatch() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PhoneHost.setLocationOn(true)
        PhoneHost.startDataLayerServices()
    }

    /** HomeActivity, once what its start sent to the watch has arrived. */
    private fun home(): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { settle(millis = 300) }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun HomeActivity.select(id: Int, position: Int) = findViewById<Spinner>(id)!!.setSelection(position)

    @Test
    fun basicSettingsReachTheWatch() {
        val home = home()
        home.select(R.id.hourFormatSpinner, 0)
        home.select(R.id.screenTimeSpinner, 4)
        home.findViewById<CheckBox>(R.id.tapIndicatorCheckbox)!!.isChecked = true
        settle({ PreferenceHelper.getScreenTime(app) == 30 && PreferenceHelper.shouldShowTap(app) })

        assertEquals(12, PreferenceHelper.getTimeFormat(app))
        assertEquals(30, PreferenceHelper.getScreenTime(app))
        assertEquals(true, PreferenceHelper.shouldShowTap(app))
    }

    @Test
    fun distanceAndWeatherUnitsReachTheWatch() {
        val home = home()
        home.select(R.id.distanceUnitSpinner, 1)
        home.select(R.id.weatherUnitSpinner, 1)
        settle({ PreferenceHelper.getDistanceUnit(app) == 1 && PreferenceHelper.getWeatherUnit(app) == 1 })

        assertEquals(1, PreferenceHelper.getDistanceUnit(app))
        assertEquals(1, PreferenceHelper.getWeatherUnit(app))
    }

    @Test
    fun fitRowShowsConnectedAndTheDaysTotalsInKm() {
        PhoneHost.signInWithFitData(steps = 4321, calories = 210.7f, metres = 2500f)
        val home = home()
        settle({ home.text(R.id.tvSteps) == "4321" })

        assertEquals("Connected", home.text(R.id.fitStatus1))
        assertEquals("4321", home.text(R.id.tvSteps))
        assertEquals("210", home.text(R.id.tvCalories))
        assertEquals("2.50 km", home.text(R.id.tvDistance))
    }

    @Test
    fun fitDistanceShowsMilesForUnitIndexOne() {
        PreferenceHelper.setValue(app, app.getString(R.string.key_distance_unit_index), "1")
        PhoneHost.signInWithFitData(steps = 1, calories = 1f, metres = 2500f)
        val home = home()
        settle({ home.text(R.id.tvSteps) == "1" })

        assertEquals("1.55 m", home.text(R.id.tvDistance))
    }

    @Test
    fun slotRowsShowProvidersAreRefreshedFromTheWatchAndOpenTheChooser() {
        PreferenceHelper.savePremiumStatus(app, true)
        PreferenceHelper.saveSlot1ProvoderId(app, 5)
        var requests = 0
        Wearable.getDataClient(app).addListener(DataClient.OnDataChangedListener { events ->
            requests += events.count { it.dataItem.uri.path == "/watch_face_config/manager/settings/compliation" }
        })
        val home = home()
        assertEquals(getComplicationNameById(app, 5), home.text(R.id.tvSlot1))
        assertEquals(getIconByProvider(5), shadowOf(home.findViewById<ImageView>(R.id.iconSlot1)!!.drawable).createdFromResId)

        // The watch stores a new provider for slot 2 and answers the phone, whose row follows
        DataSender("/watch_face_config/manager/settings/compliation",
            DataMap().apply { putInt("SLOT_ID", 2); putInt("PROVIDER_ID", 7) }, app).start()
        settle({ home.text(R.id.tvSlot2) == getComplicationNameById(app, 7) })
        assertEquals(getComplicationNameById(app, 7), home.text(R.id.tvSlot2))
        val sent = requests
        settle(millis = 300)
        assertEquals(sent, requests)

        home.findViewById<android.view.View>(R.id.slot3)!!.performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(ComplicationChooserActivity::class.java.name, chooser.component!!.className)
        assertEquals(3, chooser.getIntExtra("request", 0))
    }
}
