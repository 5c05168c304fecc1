/*
 * Builds the row lists for the complication settings screens, all as Slot objects: a headed list
 * of six slots, a list of every selectable complication provider, and a list of time zones. The
 * slot rows read their provider ids from PreferenceHelper and their names from
 * getComplicationNameById. The provider list reads the active set once to mark rows read-only. The
 * time zone list is built through an RxJava chain that has no scheduler, so it runs on the
 * caller's thread and each function returns an already filled list.
 */
package com.melmenia.manager.complication

import android.content.Context
import com.melmenia.manager.R
import com.melmenia.manager.core.complication.alarmClockId
import com.melmenia.manager.core.complication.altitudeId
import com.melmenia.manager.core.complication.atmosphericPressureId
import com.melmenia.manager.core.complication.batteryId
import com.melmenia.manager.core.complication.calorieId
import com.melmenia.manager.core.complication.coffeeCountId
import com.melmenia.manager.core.complication.dateId
import com.melmenia.manager.core.complication.distanceId
import com.melmenia.manager.core.complication.getComplicationNameById
import com.melmenia.manager.core.complication.humidityId
import com.melmenia.manager.core.complication.moonPhaseId
import com.melmenia.manager.core.complication.nearestStormId
import com.melmenia.manager.core.complication.nextEventId
import com.melmenia.manager.core.complication.notificationId
import com.melmenia.manager.core.complication.phoneBatteryId
import com.melmenia.manager.core.complication.precipitationRateId
import com.melmenia.manager.core.complication.stepId
import com.melmenia.manager.core.complication.sunriseSunsetTimeId
import com.melmenia.manager.core.complication.timeZoneId
import com.melmenia.manager.core.complication.uvIndexId
import com.melmenia.manager.core.complication.waterCountId
import com.melmenia.manager.core.complication.windGustId
import com.melmenia.manager.core.complication.windSpeedDirectionId
import com.melmenia.manager.util.PreferenceHelper
import io.reactivex.Observable
import java.util.TimeZone
import kotlin.math.abs

const val NO_ID = 0
/**
 * Row type for section headers; the slot and provider rows in this file don't pass a type, so they
 * take whatever default Slot declares.
 */
const val TYPE_HEADER = 12
const val TYPE_ITEM = 23

/**
 * Returns eight rows: a "Slots" header, slots 1 to 6, then an empty header row that closes the
 * section. Each slot holds its stored provider id and that provider's name, and the id is read
 * from preferences twice, once for each.
 */
fun getSlotList(context: Context): ArrayList<Slot> {
    val slots = arrayListOf<Slot>()
    // Header rows put -1 where slot rows put the slot number and the provider id.
    slots.add(Slot(-1, "Slots", -1, "", 0, type = TYPE_HEADER))
    slots.add(Slot(1, "Slot 1", PreferenceHelper.getSlot1ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot1ProviderId(context))))
    slots.add(Slot(2, "Slot 2", PreferenceHelper.getSlot2ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot2ProviderId(context))))
    slots.add(Slot(3, "Slot 3", PreferenceHelper.getSlot3ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot3ProviderId(context))))
    slots.add(Slot(4, "Slot 4", PreferenceHelper.getSlot4ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot4ProviderId(context))))
    slots.add(Slot(5, "Slot 5", PreferenceHelper.getSlot5ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot5ProviderId(context))))
    slots.add(Slot(6, "Slot 6", PreferenceHelper.getSlot6ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot6ProviderId(context))))
    // The trailing header has empty text and ends the slot section as the eighth row.
    slots.add(Slot(-1, "", -1, "", 0, type = TYPE_HEADER))
    return slots
}

/**
 * Returns 22 rows, one per provider, in the fixed order below. Each row has -1 as its slot number,
 * plus the provider's display name, its id and an icon.
 */
fun getComplicationList(context: Context, slotNo: Int = -1): ArrayList<Slot> {
    val slots = arrayListOf<Slot>()
    // Loaded once; each row below is marked read-only when its provider id is in this set.
    val activeComplications = PreferenceHelper.getActiveComplications(context)
    // Each entry is keyed by its complication provider id, in display order
    slots.add(Slot(-1, getComplicationNameById(context, batteryId), batteryId, imageId = R.drawable.icon_watch, readOnly = activeComplications.contains(batteryId)))
    slots.add(Slot(-1, getComplicationNameById(context, phoneBatteryId), phoneBatteryId, imageId = R.drawable.icon_phone, readOnly = activeComplications.contains(phoneBatteryId)))
    slots.add(Slot(-1, getComplicationNameById(context, stepId), stepId, imageId = R.drawable.icon_steps, readOnly = activeComplications.contains(stepId)))
    slots.add(Slot(-1, getComplicationNameById(context, distanceId), distanceId, imageId = R.drawable.icon_distance, readOnly = activeComplications.contains(distanceId)))
    slots.add(Slot(-1, getComplicationNameById(context, calorieId), calorieId, imageId = R.drawable.icon_calories, readOnly = activeComplications.contains(calorieId)))
    // The time zone row shows the stored custom zone as its subtitle, so the current choice is
    // visible in the list.
    slots.add(Slot(-1, getComplicationNameById(context, timeZoneId), timeZoneId, imageId = R.drawable.icon_timezone, readOnly = activeComplications.contains(timeZoneId), subtitle = PreferenceHelper.getCustomTimeZone(context)))
    slots.add(Slot(-1, getComplicationNameById(context, dateId), dateId, imageId = R.drawable.icon_date, readOnly = activeComplications.contains(dateId)))
    slots.add(Slot(-1, getComplicationNameById(context, alarmClockId), alarmClockId, imageId = R.drawable.icon_alarm, readOnly = activeComplications.contains(alarmClockId)))
    slots.add(Slot(-1, getComplicationNameById(context, notificationId), notificationId, imageId = R.drawable.icon_notification, readOnly = activeComplications.contains(notificationId)))
    slots.add(Slot(-1, getComplicationNameById(context, nextEventId), nextEventId, imageId = R.drawable.icon_next_event, readOnly = activeComplications.contains(nextEventId)))
    slots.add(Slot(-1, getComplicationNameById(context, sunriseSunsetTimeId), sunriseSunsetTimeId, imageId = R.drawable.icon_sunset, readOnly = activeComplications.contains(sunriseSunsetTimeId)))
    slots.add(Slot(-1, getComplicationNameById(context, moonPhaseId), moonPhaseId, imageId = R.drawable.ic_icon_moonphase, readOnly = activeComplications.contains(moonPhaseId)))
    slots.add(Slot(-1, getComplicationNameById(context, altitudeId), altitudeId, imageId = R.drawable.icon_altitude, readOnly = activeComplications.contains(altitudeId)))
    slots.add(Slot(-1, getComplicationNameById(context, atmosphericPressureId), atmosphericPressureId, imageId = R.drawable.icon_pressure, readOnly = activeComplications.contains(atmosphericPressureId)))
    slots.add(Slot(-1, getComplicationNameById(context, humidityId), humidityId, imageId = R.drawable.icon_humidity, readOnly = activeComplications.contains(humidityId)))
    slots.add(Slot(-1, getComplicationNameById(context, windSpeedDirectionId), windSpeedDirectionId, imageId = R.drawable.icon_wspeed, readOnly = activeComplications.contains(windSpeedDirectionId)))
    // The four rows from here to the storm row carry the fixed subtitle "dark sky"; the time zone
    // row is the only other row with a subtitle.
    slots.add(Slot(-1, getComplicationNameById(context, windGustId), windGustId, imageId = R.drawable.icon_wgust, readOnly = activeComplications.contains(windGustId), subtitle = "dark sky"))
    slots.add(Slot(-1, getComplicationNameById(context, precipitationRateId), precipitationRateId, imageId = R.drawable.icon_precipitation, readOnly = activeComplications.contains(precipitationRateId), subtitle = "dark sky"))
    slots.add(Slot(-1, getComplicationNameById(context, uvIndexId), uvIndexId, imageId = R.drawable.ic_icon_uv, readOnly = activeComplications.contains(uvIndexId), subtitle = "dark sky"))
    slots.add(Slot(-1, getComplicationNameById(context, nearestStormId), nearestStormId, imageId = R.drawable.icon_storm, readOnly = activeComplications.contains(nearestStormId), subtitle = "dark sky"))
    slots.add(Slot(-1, getComplicationNameById(context, waterCountId), waterCountId, imageId = R.drawable.icon_water, readOnly = activeComplications.contains(waterCountId)))
    slots.add(Slot(-1, getComplicationNameById(context, coffeeCountId), coffeeCountId, imageId = R.drawable.icon_coffee, readOnly = activeComplications.contains(coffeeCountId)))
    return slots
}

/**
 * Turns each ID from TimeZone.getAvailableIDs into a row titled with its standard offset, such as
 * "GMT +05:30", subtitled with a place name, and storing the ID in timeZoneId. On error the stack
 * trace is printed and addAll never runs, so the returned list is empty.
 */
fun getTimeZones(context: Context): ArrayList<Slot> {
    val timeZones = arrayListOf<Slot>()

    Observable.fromIterable(TimeZone.getAvailableIDs().toList()).flatMap {
        val timeZone = TimeZone.getTimeZone(it)

        // Keeps only the text after the last "/", so "America/New_York" gives "New York". The
        // longer GMT forms are replaced before plain "GMT", so "GMT+0" becomes "Greenwich" rather
        // than "Greenwich+0".
        val continentCity = it.replace(Regex(".*/"), "").replace("_", " ").split("/")[0]
                .replace("GMT+0", "Greenwich")
                .replace("GMT-0", "Greenwich")
                .replace("GMT0", "Greenwich")
                .replace("GMT", "Greenwich")

        // rawOffset leaves out daylight saving. For +05:30, rawOffset is 19,800,000 ms, and
        // integer division gives 5 hours.
        var hours = abs(timeZone.rawOffset) / 60 / 60 / 1000
        // abs comes before % 60, so negative zones still give a positive minute. For -03:30,
        // -12,600,000 / 60,000 = -210, abs gives 210, and % 60 gives 30.
        val minute = abs(timeZone.rawOffset / 60 / 1000) % 60
        // A zero offset counts as positive, so UTC prints as "GMT +00:00".
        val symbol = if (timeZone.rawOffset >= 0) "+" else "-"

        // %02d pads both parts to two digits, giving for example "GMT -03:30" from hours 3 and
        // minute 30.
        val tzName = String.format("GMT %s%02d:%02d", symbol, hours, minute)
        val subtitle = String.format("%s", continentCity)

        // Rows are then deduplicated on name plus subtitle, so IDs sharing an offset and city
        // collapse to one row. The rows are also sorted by raw offset, ascending.
        Observable.just(Slot(-1, tzName, -1, subtitle, imageId = R.drawable.ic_access_time, timeZoneId = it))
    }.distinct { it.slotName + it.subtitle }.toSortedList(Comparator { o1, o2 ->
        val z1 = TimeZone.getTimeZone(o1.timeZoneId)
        // Each zone is looked up again by its stored ID for sorting. Two raw offsets, each under a
        // day in milliseconds, differ by far less than Int's range, so the subtraction is a sound
        // comparison.
        val z2 = TimeZone.getTimeZone(o2.timeZoneId)
        (z1.rawOffset) - (z2.rawOffset)
    }).subscribe({ arr -> timeZones.addAll(arr) }, { it.printStackTrace() })

    return timeZones
}
