/*
 * Maps complication ids to provider objects and builds the rows of Slot entries that list the
 * watch face's slots and the complications that can be picked. getComplicationProviderById is the
 * factory: each call builds a new provider from the application context, adds the watch face
 * engine for a few types, and runs init() on all but one before returning it. getSlotList reads
 * the provider id stored for each of six slots through PreferenceHelper and pairs it with a
 * display name from getComplicationNameById. getComplicationList builds the picker rows, and its
 * readOnly flags come from the set of active ids that PreferenceHelper returns. Nothing is kept
 * between calls, so every call reads preferences again and returns a new list.
 */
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
import com.melmenia.manager.core.complication.alarmClockId
import com.melmenia.manager.core.complication.altitudeId
import com.melmenia.manager.core.complication.atmosphericPressureId
import com.melmenia.manager.core.complication.batteryId
import com.melmenia.manager.core.complication.calorieId
import com.melmenia.manager.core.complication.coffeeCountId
import com.melmenia.manager.core.complication.dateId
import com.melmenia.manager.core.complication.distanceId
import com.melmenia.manager.core.complication.getComplicationNameById
import com.melmenia.manager.core.complication.getSlotName
import com.melmenia.manager.core.complication.humidityId
import com.melmenia.manager.core.complication.locationId
import com.melmenia.manager.core.complication.moonPhaseId
import com.melmenia.manager.core.complication.nearestStormId
import com.melmenia.manager.core.complication.nextEventId
import com.melmenia.manager.core.complication.notificationId
import com.melmenia.manager.core.complication.phoneBatteryId
import com.melmenia.manager.core.complication.precipitationRateId
import com.melmenia.manager.core.complication.speedId
import com.melmenia.manager.core.complication.stepId
import com.melmenia.manager.core.complication.sunriseSunsetTimeId
import com.melmenia.manager.core.complication.timeZoneId
import com.melmenia.manager.core.complication.uvIndexId
import com.melmenia.manager.core.complication.waterCountId
import com.melmenia.manager.core.complication.weatherId
import com.melmenia.manager.core.complication.windGustId
import com.melmenia.manager.core.complication.windSpeedDirectionId
import com.melmenia.manager.util.CanvasWatchFaceService
import com.melmenia.manager.util.PreferenceHelper

/**
 * A stateless singleton, so its functions can be called from any component with a Context and need
 * no instance or setup.
 */
object ComplicationHelper
{
    // Holds the simple class name, "ComplicationHelper", as a log tag.
    private val TAG = ComplicationHelper::class.java.simpleName

    // Each call constructs a new provider, so two calls with the same id give two separate
    // instances, each with its own init(). The id is not checked against the active set or the
    // slot preferences before the provider is built.
    fun getComplicationProviderById(appContext: Context, complicationId: Int, watchFaceService: CanvasWatchFaceService.Engine): ComplicationProvider?
    {
        // Ids with no branch return null, including 11, which has no provider here, as well as 0
        // and negative values, so callers must handle null.
        return when(complicationId)
        {
            // Only this provider is returned without init(). Every other branch calls init()
            // before returning.
            notificationId -> NotificationProvider(appContext, watchFaceService)
            // Only ids 1, 2, 10 and 12 get the watch face engine. The rest need only the context.
            batteryId -> BatteryProvider(appContext, watchFaceService).apply { init() }
            // Weather, location, steps and the rest of this context-only group get just
            // appContext, so they can't reach the engine passed in as watchFaceService.
            weatherId -> WeatherProvider(appContext).apply { init() }
            locationId -> LocationProvider(appContext).apply { init() }
            stepId -> StepsProvider(appContext).apply { init() }
            calorieId -> CalorieProvider(appContext).apply { init() }
            distanceId -> DistanceProvider(appContext).apply { init() }
            moonPhaseId -> MoonPhaseProvider(appContext).apply { init() }
            dateId -> DateProvider(appContext).apply { init() }
            // Like the battery and notification branches, these two receive the engine as well as
            // the context.
            sunriseSunsetTimeId -> SunriseSunsetTimeProvider(appContext, watchFaceService).apply { init() }
            nextEventId -> NextEventProvider(appContext, watchFaceService).apply { init() }
            atmosphericPressureId -> AtmosphericPressureProvider(appContext).apply { init() }
            humidityId -> HumidityProvider(appContext).apply { init() }
            windSpeedDirectionId -> WindSpeedDirectionProvider(appContext).apply { init() }
            nearestStormId -> NearestStormProvider(appContext).apply { init() }
            precipitationRateId -> PrecipitationProvider(appContext).apply { init() }
            uvIndexId -> UvIndexProvider(appContext).apply { init() }
            windGustId -> WindGustProvider(appContext).apply { init() }
            waterCountId -> WaterCountProvider(appContext).apply { init() }
            coffeeCountId -> CoffeeCountProvider(appContext).apply { init() }
            speedId -> SpeedProvider(appContext).apply { init() }
            timeZoneId -> TimeZoneProvider(appContext).apply { init() }
            altitudeId -> AltitudeProvider(appContext).apply { init() }
            phoneBatteryId -> PhoneBatteryProvider(appContext).apply { init() }
            // The last mapped id. A new complication needs a branch here, or this function returns
            // null for it and callers get no provider.
            alarmClockId -> AlarmClockProvider(appContext).apply { init() }
            else -> null
        }
    }

    // Produces the slot overview rows from current preferences. The list is built fresh on each
    // call, so a slot change saved later shows up only when this is called again.
    fun getSlotList(context: Context): ArrayList<Slot>
    {
        // The caller gets a plain mutable ArrayList, and changing it does not write anything back
        // to preferences.
        val list = ArrayList<Slot>()
        // The first and last rows use -1 as both slot number and provider id, as header rows, so
        // they frame the six real slots. For six slots the list holds 8 entries, and slot n sits
        // at index n.
        list.add(Slot(-1, "Slots", -1, "", 0, type = TYPE_HEADER))

        // Each slot reads its provider id from preferences twice, once to store and once to look
        // up its name.
        list.add(Slot(1, "Slot 1", PreferenceHelper.getSlot1ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot1ProviderId(context))))

        // Like slot 1, the name is derived from the stored id, so a slot whose stored id is
        // unknown shows whatever getComplicationNameById returns for that value.
        list.add(Slot(2, "Slot 2", PreferenceHelper.getSlot2ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot2ProviderId(context))))

        // Each slot has its own PreferenceHelper getter, so a seventh slot would need a new getter
        // and a new row placed before the closing header.
        list.add(Slot(3, "Slot 3", PreferenceHelper.getSlot3ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot3ProviderId(context))))

        // The row's slot number and title text are written by hand and must stay in step with the
        // getter used, here slot 4.
        list.add(Slot(4, "Slot 4", PreferenceHelper.getSlot4ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot4ProviderId(context))))

        // Slot 5 follows the same pattern as the rows above: a fixed number, a fixed title, a
        // stored provider id and the name derived from it.
        list.add(Slot(5, "Slot 5", PreferenceHelper.getSlot5ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot5ProviderId(context))))

        // Slot 6 is the last real slot, and in a list of 8 it sits at index 6.
        list.add(Slot(6, "Slot 6", PreferenceHelper.getSlot6ProviderId(context), getComplicationNameById(context,
            PreferenceHelper.getSlot6ProviderId(context))))

        // The closing header has an empty title, unlike the opening "Slots" row, so it frames the
        // list without adding a second label.
        list.add(Slot(-1, "", -1, "", 0,
            type = TYPE_HEADER))

        // The size is fixed at 8 and does not depend on which providers are stored.
        return list
    }

    // The rows come out in this hand-written display order, not in id order. To reorder the
    // picker, move the rows.
    fun getComplicationList(context: Context, slotNo: Int = -1): ArrayList<Slot>
    {
        // A new list on each call, so readOnly flags reflect the active set at the moment of the
        // call.
        val list = ArrayList<Slot>()
        // Read once, so every readOnly flag below comes from the same set of active ids.
        val activeComplications = PreferenceHelper.getActiveComplications(context)
        // With the default slotNo of -1, the header text is whatever getSlotName returns for -1.
        list.add(Slot(-1, getSlotName(context, slotNo), -1, "", 0, type = TYPE_HEADER))

        // Each row uses -1 as its slot number and carries the provider id that
        // getComplicationProviderById maps. Ids 3, 4 and 22 are never offered here.
        list.add(Slot(-1, getComplicationNameById(context, batteryId), batteryId,
            imageId = R.drawable.menu_icon_watch, readOnly = activeComplications.contains(batteryId)))
        // The phone battery row follows the watch battery row and has its own id and icon, so the
        // two batteries are listed as separate choices.
        list.add(Slot(-1, getComplicationNameById(context, phoneBatteryId), phoneBatteryId,
            imageId = R.drawable.menu_icon_phone, readOnly = activeComplications.contains(phoneBatteryId)))
        list.add(Slot(-1, getComplicationNameById(context, stepId), stepId,
            imageId = R.drawable.icon_steps, readOnly = activeComplications.contains(stepId)))
        list.add(Slot(-1, getComplicationNameById(context, distanceId), distanceId,
            imageId = R.drawable.icon_location, readOnly = activeComplications.contains(distanceId)))
        list.add(Slot(-1, getComplicationNameById(context, calorieId), calorieId,
            imageId = R.drawable.icon_calories, readOnly = activeComplications.contains(calorieId)))
        list.add(Slot(-1, getComplicationNameById(context, timeZoneId), timeZoneId,
            imageId = R.drawable.menu_icon_timezone, readOnly = activeComplications.contains(timeZoneId)))
        list.add(Slot(-1, getComplicationNameById(context, dateId), dateId,
            imageId = R.drawable.icon_date, readOnly = activeComplications.contains(dateId)))
        list.add(Slot(-1, getComplicationNameById(context, alarmClockId), alarmClockId,
            imageId = R.drawable.icon_alarm, readOnly = activeComplications.contains(alarmClockId)))
        list.add(Slot(-1, getComplicationNameById(context, notificationId), notificationId,
            imageId = R.drawable.icon_notification, readOnly = activeComplications.contains(notificationId)))
        list.add(Slot(-1, getComplicationNameById(context, nextEventId), nextEventId,
            imageId = R.drawable.icon_next_event, readOnly = activeComplications.contains(nextEventId)))
        list.add(Slot(-1, getComplicationNameById(context, sunriseSunsetTimeId), sunriseSunsetTimeId,
            imageId = R.drawable.icon_sunset, readOnly = activeComplications.contains(sunriseSunsetTimeId)))
        list.add(Slot(-1, getComplicationNameById(context, moonPhaseId), moonPhaseId,
            imageId = R.drawable.menu_icon_moon, readOnly = activeComplications.contains(moonPhaseId)))
        list.add(Slot(-1, getComplicationNameById(context, altitudeId), altitudeId,
            imageId = R.drawable.icon_altitude, readOnly = activeComplications.contains(altitudeId)))
        list.add(Slot(-1, getComplicationNameById(context, atmosphericPressureId), atmosphericPressureId,
            imageId = R.drawable.icon_pres_up, readOnly = activeComplications.contains(atmosphericPressureId)))
        list.add(Slot(-1, getComplicationNameById(context, humidityId), humidityId,
            imageId = R.drawable.icon_humiditiy, readOnly = activeComplications.contains(humidityId)))
        list.add(Slot(-1, getComplicationNameById(context, windSpeedDirectionId), windSpeedDirectionId,
            imageId = R.drawable.icon_wind_speed, readOnly = activeComplications.contains(windSpeedDirectionId)))
        // Only the four rows for ids 19, 17, 18 and 16 pass a fourth argument, "dark sky".
        list.add(Slot(-1, getComplicationNameById(context, windGustId), windGustId, "dark sky",
            imageId = R.drawable.icon_wind_gust, readOnly = activeComplications.contains(windGustId)))
        // Precipitation rate is the second of the four consecutive rows that carry the "dark sky"
        // argument.
        list.add(Slot(-1, getComplicationNameById(context, precipitationRateId), precipitationRateId, "dark sky",
            imageId = R.drawable.icon_rain_prec, readOnly = activeComplications.contains(precipitationRateId)))
        // The UV index row carries "dark sky" as well, so it is grouped with the weather detail
        // rows.
        list.add(Slot(-1, getComplicationNameById(context, uvIndexId), uvIndexId, "dark sky",
            imageId = R.drawable.menu_icon_uv, readOnly = activeComplications.contains(uvIndexId)))
        // Nearest storm is the last "dark sky" row. The rows after it pass no fourth argument.
        list.add(Slot(-1, getComplicationNameById(context, nearestStormId), nearestStormId, "dark sky",
            imageId = R.drawable.icon_storm, readOnly = activeComplications.contains(nearestStormId)))
        // Water and coffee counts come last, after the weather group and just before the closing
        // header.
        list.add(Slot(-1, getComplicationNameById(context, waterCountId), waterCountId,
            imageId = R.drawable.icon_water, readOnly = activeComplications.contains(waterCountId)))
        // Like every other row, readOnly here is true exactly when coffeeCountId is in
        // activeComplications.
        list.add(Slot(-1, getComplicationNameById(context, coffeeCountId), coffeeCountId,
            imageId = R.drawable.icon_coffee, readOnly = activeComplications.contains(coffeeCountId)))

        // This closing row passes null as its fourth argument, while getSlotList's closing row
        // passes "".
        list.add(Slot(-1, "", -1, null, 0, type = TYPE_HEADER))

        // The list holds 24 entries: 22 provider rows between two header rows. Weather, location
        // and speed have factory branches above but no row in this list.
        return list
    }
}
