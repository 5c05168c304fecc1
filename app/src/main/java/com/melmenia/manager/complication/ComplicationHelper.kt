package com.melmenia.manager.complication

import android.content.Context
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.component.custom.AlarmClockProvider
import com.melmenia.manager.complication.component.custom.AltitudeProvider
import com.melmenia.manager.complication.component.custom.AtmosphericPressureProvider
import com.melmenia.manager.complication.component.custom.CalorieProvider
import com.melmenia.manager.complication.component.custom.CoffeeCountProvider
import com.melmenia.manager.complication.component.custom.DateProvider
import com.melmenia.manager.complication.component.custom.DistanceProvider
import com.melmenia.manager.complication.component.custom.HumidityProvider
import com.melmenia.manager.complication.component.custom.LocationProvider
import com.melmenia.manager.complication.component.custom.MoonPhaseProvider
import com.melmenia.manager.complication.component.custom.NearestStormProvider
import com.melmenia.manager.complication.component.custom.PhoneBatteryProvider
import com.melmenia.manager.complication.component.custom.PrecipitationProvider
import com.melmenia.manager.complication.component.custom.SpeedProvider
import com.melmenia.manager.complication.component.custom.StepsProvider
import com.melmenia.manager.complication.component.custom.TimeZoneProvider
import com.melmenia.manager.complication.component.custom.UvIndexProvider
import com.melmenia.manager.complication.component.custom.WaterCountProvider
import com.melmenia.manager.complication.component.custom.WeatherProvider
import com.melmenia.manager.complication.component.custom.WindGustProvider
import com.melmenia.manager.complication.component.custom.WindSpeedDirectionProvider
import com.melmenia.manager.complication.component.system.BatteryProvider
import com.melmenia.manager.complication.component.system.NextEventProvider
import com.melmenia.manager.complication.component.system.NotificationProvider
import com.melmenia.manager.complication.component.system.SunriseSunsetTimeProvider
import com.melmenia.manager.complication.data.Slot
import com.melmenia.manager.core.complication.getComplicationNameById
import com.melmenia.manager.core.complication.getSlotName
import com.melmenia.manager.util.CanvasWatchFaceService
import com.melmenia.manager.util.PreferenceHelper

object ComplicationHelper
{
    private val TAG = ComplicationHelper::class.java.simpleName

    fun getComplicationProviderById(appContext: Context, complicationId: Int, watchFaceService: CanvasWatchFaceService.Engine): ComplicationProvider?
    {
        // Ids with no branch return null, including 11, which has no provider here, as well as 0
        // and negative values, so callers must handle null.
        return when(complicationId)
        {
            // Only this provider is returned without init(). Every other branch calls init()
            // before returning.
            1 -> NotificationProvider(appContext, watchFaceService)
            // Only ids 1, 2, 10 and 12 get the watch face engine. The rest need only the context.
            2 -> BatteryProvider(appContext, watchFaceService).apply { init() }
            3 -> WeatherProvider(appContext).apply { init() }
            4 -> LocationProvider(appContext).apply { init() }
            5 -> StepsProvider(appContext).apply { init() }
            6 -> CalorieProvider(appContext).apply { init() }
            7 -> DistanceProvider(appContext).apply { init() }
            8 -> MoonPhaseProvider(appContext).apply { init() }
            9 -> DateProvider(appContext).apply { init() }
            10 -> SunriseSunsetTimeProvider(appContext, watchFaceService).apply { init() }
            12 -> NextEventProvider(appContext, watchFaceService).apply { init() }
            13 -> AtmosphericPressureProvider(appContext).apply { init() }
            14 -> HumidityProvider(appContext).apply { init() }
            15 -> WindSpeedDirectionProvider(appContext).apply { init() }
            16 -> NearestStormProvider(appContext).apply { init() }
            17 -> PrecipitationProvider(appContext).apply { init() }
            18 -> UvIndexProvider(appContext).apply { init() }
            19 -> WindGustProvider(appContext).apply { init() }
            20 -> WaterCountProvider(appContext).apply { init() }
            21 -> CoffeeCountProvider(appContext).apply { init() }
            22 -> SpeedProvider(appContext).apply { init() }
            23 -> TimeZoneProvider(appContext).apply { init() }
            24 -> AltitudeProvider(appContext).apply { init() }
            25 -> PhoneBatteryProvider(appContext).apply { init() }
            26 -> AlarmClockProvider(appContext).apply { init() }
            else -> null
        }
    }

    fun getSlotList(context: Context): ArrayList<Slot>
    {
        val list = ArrayList<Slot>()
        // The first and last rows use -1 as both slot number and provider id, as header rows, so
        // they frame the six real slots. For six slots the list holds 8 entries, and slot n sits
        // at index n.
        list.add(Slot(-1, "Slots", -1, "", 0, type = TYPE_HEADER))

        // Each slot reads its provider id from preferences twice, once to store and once to look
        // up its name.
        list.add(Slot(1, "Slot 1", PreferenceHelper.getSlot1ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot1ProviderId(context))))

        list.add(Slot(2, "Slot 2", PreferenceHelper.getSlot2ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot2ProviderId(context))))

        list.add(Slot(3, "Slot 3", PreferenceHelper.getSlot3ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot3ProviderId(context))))

        list.add(Slot(4, "Slot 4", PreferenceHelper.getSlot4ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot4ProviderId(context))))

        list.add(Slot(5, "Slot 5", PreferenceHelper.getSlot5ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot5ProviderId(context))))

        list.add(Slot(6, "Slot 6", PreferenceHelper.getSlot6ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot6ProviderId(context))))

        list.add(Slot(-1, "", -1, "", 0,
            type = TYPE_HEADER))

        return list
    }

    // The rows come out in this hand-written display order, not in id order. To reorder the
    // picker, move the rows.
    fun getComplicationList(context: Context, slotNo: Int = -1): ArrayList<Slot>
    {
        val list = ArrayList<Slot>()
        // Read once, so every readOnly flag below comes from the same set of active ids.
        val activeComplications = PreferenceHelper.getActiveComplications(context)
        // With the default slotNo of -1, the header text is whatever getSlotName returns for -1.
        list.add(Slot(-1, getSlotName(context, slotNo), -1, "", 0, type = TYPE_HEADER))

        // Each row uses -1 as its slot number and carries the provider id that
        // getComplicationProviderById maps. Ids 3, 4 and 22 are never offered here.
        list.add(Slot(-1, getComplicationNameById(context, 2), 2,
            imageId = R.drawable.menu_icon_watch, readOnly = activeComplications.contains(2)))
        list.add(Slot(-1, getComplicationNameById(context, 25), 25,
            imageId = R.drawable.menu_icon_phone, readOnly = activeComplications.contains(25)))
        list.add(Slot(-1, getComplicationNameById(context, 5), 5,
            imageId = R.drawable.icon_steps, readOnly = activeComplications.contains(5)))
        list.add(Slot(-1, getComplicationNameById(context, 7), 7,
            imageId = R.drawable.icon_location, readOnly = activeComplications.contains(7)))
        list.add(Slot(-1, getComplicationNameById(context, 6), 6,
            imageId = R.drawable.icon_calories, readOnly = activeComplications.contains(6)))
        list.add(Slot(-1, getComplicationNameById(context, 23), 23,
            imageId = R.drawable.menu_icon_timezone, readOnly = activeComplications.contains(23)))
        list.add(Slot(-1, getComplicationNameById(context, 9), 9,
            imageId = R.drawable.icon_date, readOnly = activeComplications.contains(9)))
        list.add(Slot(-1, getComplicationNameById(context, 26), 26,
            imageId = R.drawable.icon_alarm, readOnly = activeComplications.contains(26)))
        list.add(Slot(-1, getComplicationNameById(context, 1), 1,
            imageId = R.drawable.icon_notification, readOnly = activeComplications.contains(1)))
        list.add(Slot(-1, getComplicationNameById(context, 12), 12,
            imageId = R.drawable.icon_next_event, readOnly = activeComplications.contains(12)))
        list.add(Slot(-1, getComplicationNameById(context, 10), 10,
            imageId = R.drawable.icon_sunset, readOnly = activeComplications.contains(10)))
        list.add(Slot(-1, getComplicationNameById(context, 8), 8,
            imageId = R.drawable.menu_icon_moon, readOnly = activeComplications.contains(8)))
        list.add(Slot(-1, getComplicationNameById(context, 24), 24,
            imageId = R.drawable.icon_altitude, readOnly = activeComplications.contains(24)))
        list.add(Slot(-1, getComplicationNameById(context, 13), 13,
            imageId = R.drawable.icon_pres_up, readOnly = activeComplications.contains(13)))
        list.add(Slot(-1, getComplicationNameById(context, 14), 14,
            imageId = R.drawable.icon_humiditiy, readOnly = activeComplications.contains(14)))
        list.add(Slot(-1, getComplicationNameById(context, 15), 15,
            imageId = R.drawable.icon_wind_speed, readOnly = activeComplications.contains(15)))
        // Only the four rows for ids 19, 17, 18 and 16 pass a fourth argument, "dark sky".
        list.add(Slot(-1, getComplicationNameById(context, 19), 19, "dark sky",
            imageId = R.drawable.icon_wind_gust, readOnly = activeComplications.contains(19)))
        list.add(Slot(-1, getComplicationNameById(context, 17), 17, "dark sky",
            imageId = R.drawable.icon_rain_prec, readOnly = activeComplications.contains(17)))
        list.add(Slot(-1, getComplicationNameById(context, 18), 18, "dark sky",
            imageId = R.drawable.menu_icon_uv, readOnly = activeComplications.contains(18)))
        list.add(Slot(-1, getComplicationNameById(context, 16), 16, "dark sky",
            imageId = R.drawable.icon_storm, readOnly = activeComplications.contains(16)))
        list.add(Slot(-1, getComplicationNameById(context, 20), 20,
            imageId = R.drawable.icon_water, readOnly = activeComplications.contains(20)))
        list.add(Slot(-1, getComplicationNameById(context, 21), 21,
            imageId = R.drawable.icon_coffee, readOnly = activeComplications.contains(21)))

        // This closing row passes null as its fourth argument, while getSlotList's closing row
        // passes "".
        list.add(Slot(-1, "", -1, null, 0, type = TYPE_HEADER))

        return list
    }
}
