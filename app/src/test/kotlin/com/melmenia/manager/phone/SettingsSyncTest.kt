/*
 * Drives the phone's HomeActivity and ComplicationChooserActivity under Robolectric. It checks
 * that a user's settings reach the watch-side values in PreferenceHelper, the settings rows or the
 * watch face's frames. Before each test the fine-location permission is granted, both location
 * providers are on and the data-layer services run. Helpers build HomeActivity, pick spinner
 * positions, open the chooser from a slot row, tap its rows and collect the data maps sent on a
 * path. Results arrive through other threads, so each check waits with settle first.
 */
package com.melmenia.manager.phone

import android.Manifest
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import ch.soon.weather.openweather.OpenWeatherMapHelper
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.melmenia.manager.R
import com.melmenia.manager.complication.ComplicationChooserActivity
import com.melmenia.manager.complication.getComplicationList
import com.melmenia.manager.complication.getIconByProvider
import com.melmenia.manager.complication.getTimeZones
import com.melmenia.manager.core.complication.getComplicationNameById
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.home.HomeActivity
import com.melmenia.manager.home.SettingsFragment
import com.melmenia.manager.phone.PhoneHost.app
import com.melmenia.manager.phone.PhoneHost.settle
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.watch.WatchFaceHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SettingsSyncTest {
    @get:Rule
    val workManager = TestWorkManager()

    @Before
    fun phoneAndWatch() {
        // The phone's weather unit reaches the face, which fetches: from a closed port on this machine
        System.setProperty(OpenWeatherMapHelper.BASE_URL_PROPERTY, "http://127.0.0.1:9")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PhoneHost.setLocationOn(true)
        PhoneHost.startDataLayerServices()
    }

    @After
    fun weatherServerBack() {
        // System properties last for the whole JVM, so without this later test classes would also
        // fetch weather from the closed port.
        System.clearProperty(OpenWeatherMapHelper.BASE_URL_PROPERTY)
    }

    /** HomeActivity, once what its start sent to the watch has arrived. */
    private fun home(): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { settle(millis = 300) }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * setSelection only records the choice, and the selection listener runs on a later layout
     * pass, so tests settle before reading what it stored.
     */
    private fun HomeActivity.select(id: Int, position: Int) = findViewById<Spinner>(id)!!.setSelection(position)

    @Test
    fun basicSettingsReachTheWatch() {
        val home = home()
        // The test expects hour-format position 0 to store 12 and screen-time position 4 to store
        // 30.
        home.select(R.id.hourFormatSpinner, 0)
        home.select(R.id.screenTimeSpinner, 4)
        home.findViewById<CheckBox>(R.id.tapIndicatorCheckbox)!!.isChecked = true
        // The wait covers only screen time and the tap flag; the time format is asserted after the
        // same wait.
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
        // 210.7 kcal shows as 210, and 2500 m shows as 2.50 km.
        assertEquals("210", home.text(R.id.tvCalories))
        assertEquals("2.50 km", home.text(R.id.tvDistance))
    }

    @Test
    fun fitDistanceShowsMilesForUnitIndexOne() {
        // The unit index is stored as the string 1 before HomeActivity reads it at start.
        PreferenceHelper.setValue(app, app.getString(R.string.key_distance_unit_index), "1")
        PhoneHost.signInWithFitData(steps = 1, calories = 1f, metres = 2500f)
        val home = home()
        settle({ home.text(R.id.tvSteps) == "1" })

        // 2500 m divided by 1609.344 m per mile is about 1.553, which shows as 1.55 followed by m.
        assertEquals("1.55 m", home.text(R.id.tvDistance))
    }

    @Test
    fun aSettingsPageRebuiltAfterItsViewWasGoneShowsTheWatchsSlotsAndTheFitTotals() {
        PhoneHost.signInWithFitData(steps = 4321, calories = 210.7f, metres = 2500f)
        val home = home()
        // single fails if the activity holds no SettingsFragment or more than one.
        val settings = home.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        // Detaching tears down the fragment's view but keeps the fragment, and commitNow applies
        // this at once, so the slot request below is answered while no view exists.
        home.supportFragmentManager.beginTransaction().detach(settings).commitNow()

        // The watch answers the phone's request for its slots while the page has no view
        val parsed = received("/watch_face_config/manager/settings/compliation/parse")
        // Slot 2 holds provider 24 on the watch side before the request is sent, so the answer
        // carries it.
        PreferenceHelper.saveSlot2ProviderId(app, 24)
        DataSender("/watch_face_config/manager/settings/compliation", DataMap(), app).start()
        settle({ parsed.isNotEmpty() })
        assertEquals(1, parsed.size)

        // Reattaching builds a new view, which must show the Fit totals and the slot 2 name kept
        // while the view was gone.
        home.supportFragmentManager.beginTransaction().attach(settings).commitNow()
        settle({ home.text(R.id.tvSteps) == "4321" })
        assertEquals("4321", home.text(R.id.tvSteps))
        assertEquals("2.50 km", home.text(R.id.tvDistance))
        assertEquals(getComplicationNameById(app, 24), home.text(R.id.tvSlot2))
    }

    /** What the data layer hands a listener on [path]. */
    private fun received(path: String): List<DataMap> {
        // The listener fills this list as events arrive, keeping only items whose URI path equals
        // path, so the list is empty when returned and callers settle before reading it.
        val maps = ArrayList<DataMap>()
        Wearable.getDataClient(app).addListener(DataClient.OnDataChangedListener { events ->
            events.filter { it.dataItem.uri.path == path }.forEach { maps.add(DataMapItem.fromDataItem(it.dataItem).dataMap) }
        })
        return maps
    }

    /** The phone's chooser, opened by a tap on the slot's row. */
    private fun HomeActivity.chooser(slot: Int): ActivityController<ComplicationChooserActivity> {
        // The row is found by the id named slot plus the number, so slot 3 clicks the view with id
        // slot3.
        findViewById<View>(resources.getIdentifier("slot$slot", "id", packageName))!!.performClick()
        // Started activities are taken off the queue until the chooser's intent appears; if the
        // queue runs out first, first throws NoSuchElementException.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == ComplicationChooserActivity::class.java.name }
        // The slot number travels in the request extra, so a value of 0 means the extra is
        // missing.
        assertEquals(slot, intent.getIntExtra("request", 0))
        return Robolectric.buildActivity(ComplicationChooserActivity::class.java, intent).setup()
    }

    private fun ComplicationChooserActivity.pick(position: Int) {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling, then a settle of zero length, lays the row out, because tapRow needs a view
        // holder at that position.
        list.scrollToPosition(position)
        settle(millis = 0)
        PhoneHost.tapRow(list, position)
    }

    @Test
    fun slotRowsFollowTheWatchsAnswerAndAFreeUsersPickIsRefused() {
        PreferenceHelper.saveSlot1ProviderId(app, 5)
        // The listener is added before HomeActivity starts, so it catches the answer to the
        // request that the start sends.
        val answers = received("/watch_face_config/manager/settings/compliation/success")
        val home = home()
        settle({ answers.isNotEmpty() })
        assertFalse(answers.single().getBoolean("PREMIUM_STATUS"))
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(getComplicationNameById(app, 5), home.text(R.id.tvSlot1))
        assertEquals(getIconByProvider(5), shadowOf(home.findViewById<ImageView>(R.id.iconSlot1)!!.drawable).createdFromResId)

        val slot3 = PreferenceHelper.getSlot3ProviderId(app)
        val controller = home.chooser(3)
        var chooser = controller.get()
        // This is the same list the chooser shows for slot 3, used to turn a provider id into a
        // row position.
        val rows = getComplicationList(app, 3)
        // A provider in use stays with its slot; a long text in slot 3 asks first, and still asks after a rotation
        chooser.pick(rows.indexOfFirst { it.complicationProviderId == 6 })
        chooser.pick(rows.indexOfFirst { it.complicationProviderId == 12 })
        // After the pick of 12, the chooser is still open with the long_text_warning dialog.
        assertFalse(chooser.isFinishing)
        // recreate rebuilds the activity as a rotation does; the dialog fragment comes back under
        // its tag and is dismissed from the new activity.
        chooser = controller.recreate().get()
        (chooser.supportFragmentManager.findFragmentByTag("long_text_warning") as DialogFragment).dismiss()
        chooser.pick(rows.indexOfFirst { it.complicationProviderId == 14 })
        // The pick of 14 closes the chooser and is refused with a toast, while slot 3 and its row
        // keep their old provider.
        assertTrue(chooser.isFinishing)
        settle({ ShadowToast.getTextOfLatestToast() != null })
        assertEquals("Changing complication is premium!", ShadowToast.getTextOfLatestToast())
        assertEquals(slot3, PreferenceHelper.getSlot3ProviderId(app))
        assertEquals(getComplicationNameById(app, slot3), home.text(R.id.tvSlot3))
    }

    @Test
    fun aPremiumUsersTimeZonePickReachesTheFaceAndTheRow() {
        PreferenceHelper.savePremiumStatus(app, true)
        val face = WatchFaceHost()
        val toFace = received("/watch_face_config/manager/settings/config")
        val home = home()

        val chooser = home.chooser(1).get()
        // The first pick opens the time-zone list in the same chooser, and the second pick chooses
        // the zone whose slotName is GMT +09:00.
        chooser.pick(getComplicationList(app, 1).indexOfFirst { it.complicationProviderId == 23 })
        val zones = getTimeZones(app)
        val tokyo = zones.indexOfFirst { it.slotName == "GMT +09:00" }
        chooser.pick(tokyo)
        assertTrue(chooser.isFinishing)

        settle({ home.text(R.id.tvSlot1) == getComplicationNameById(app, 23) })
        assertEquals(getComplicationNameById(app, 23), home.text(R.id.tvSlot1))
        assertEquals(zones[tokyo].timeZoneId, PreferenceHelper.getCustomTimeZone(app))
        // The face must draw the current time in the picked zone as HH:mm.
        val time = SimpleDateFormat("HH:mm").apply { timeZone = TimeZone.getTimeZone(zones[tokyo].timeZoneId) }
        settle({ face.frames.last().strings().contains(time.format(Date())) })
        assertTrue(face.frames.last().strings().contains(time.format(Date())))
        // Only the pick, not the phone's request for the slots, changed the face's slots
        assertEquals(1, toFace.count { it.getInt("REQUEST_CODE") == 9000 })
    }
}
