/*
 * Defines the numeric ids for each complication type, an ordered list of those ids, and lookups
 * that turn a complication id or a slot number into a label from the core string resources. The
 * constants are the shared key between complicationIds and getComplicationNameById. Adding a
 * complication therefore takes a constant, an entry in the list and a branch in the lookup. The
 * ids run from 1 to 26 with 11 unused, so an id is never a position in the list.
 */
package com.melmenia.manager.core.complication

import android.content.Context

import com.melmenia.manager.core.R

import java.util.ArrayList

const val notificationId = 1
const val batteryId = 2
const val weatherId = 3
const val locationId = 4
const val stepId = 5
const val calorieId = 6
const val distanceId = 7
const val moonPhaseId = 8
const val dateId = 9
const val sunriseSunsetTimeId = 10
/**
 * The value 11 is skipped here, so a loop from 1 to the largest id would meet a number with no
 * name.
 */
const val nextEventId = 12
const val atmosphericPressureId = 13
const val humidityId = 14
const val windSpeedDirectionId = 15
const val nearestStormId = 16
const val precipitationRateId = 17
const val uvIndexId = 18
const val windGustId = 19
const val waterCountId = 20
const val coffeeCountId = 21
const val speedId = 22
const val timeZoneId = 23
const val altitudeId = 24
const val phoneBatteryId = 25
const val alarmClockId = 26

/**
 * Holds the ids in ascending order: 25 entries for the range 1 to 26. It is a mutable ArrayList
 * built once at top level, so a change made through this reference is seen by every reader.
 */
val complicationIds = ArrayList<Int>().apply {
    add(notificationId)
    add(batteryId)
    add(weatherId)
    add(locationId)
    add(stepId)
    add(calorieId)
    add(distanceId)
    add(moonPhaseId)
    add(dateId)
    add(sunriseSunsetTimeId)
    add(nextEventId)
    add(atmosphericPressureId)
    add(humidityId)
    add(windSpeedDirectionId)
    add(nearestStormId)
    add(precipitationRateId)
    add(uvIndexId)
    add(windGustId)
    add(waterCountId)
    add(coffeeCountId)
    add(speedId)
    add(timeZoneId)
    add(altitudeId)
    add(phoneBatteryId)
    add(alarmClockId)
}

/**
 * Maps a complication id to its display name. Any id without a branch, such as 11 or 0, returns an
 * empty string instead of throwing, so an empty result marks an unknown id.
 */
fun getComplicationNameById(context: Context, complicationId: Int): String {
    return when (complicationId) {
        notificationId -> context.getString(R.string.complication_notification)
        batteryId -> context.getString(R.string.complication_battery)
        weatherId -> context.getString(R.string.complication_weather)
        locationId -> context.getString(R.string.complication_location)
        stepId -> context.getString(R.string.complication_steps)
        calorieId -> context.getString(R.string.complication_calories)
        distanceId -> context.getString(R.string.complication_distance)
        moonPhaseId -> context.getString(R.string.complication_moon)
        dateId -> context.getString(R.string.complication_date)
        sunriseSunsetTimeId -> context.getString(R.string.complication_sunrise)
        nextEventId -> context.getString(R.string.complication_next_event)
        atmosphericPressureId -> context.getString(R.string.complication_atmospheric_pressure)
        humidityId -> context.getString(R.string.complication_humidity)
        windSpeedDirectionId -> context.getString(R.string.complication_wind)
        nearestStormId -> context.getString(R.string.complication_storm)
        precipitationRateId -> context.getString(R.string.complication_precipitation)
        uvIndexId -> context.getString(R.string.complication_uv_index)
        windGustId -> context.getString(R.string.complication_wind_gust)
        waterCountId-> context.getString(R.string.complication_water_count)
        coffeeCountId -> context.getString(R.string.complication_coffee_count)
        speedId -> context.getString(R.string.complication_speed)
        timeZoneId -> context.getString(R.string.complication_time_zone)
        altitudeId -> context.getString(R.string.complication_altitude)
        phoneBatteryId -> context.getString(R.string.complication_phone_battery)
        alarmClockId -> context.getString(R.string.complication_alarm_clock)
        else -> ""
    }
}

/**
 * Picks the numbered label for slots 1 to 6. The default of -1, and any other number such as 0 or
 * 7, falls to the generic slot_name string. The when only chooses the resource id, so getString is
 * called once.
 */
fun getSlotName(context: Context, slotNo : Int = -1) : String {
    return context.getString(when (slotNo){
        1 -> R.string.slot_name_1
        2 -> R.string.slot_name_2
        3 -> R.string.slot_name_3
        4 -> R.string.slot_name_4
        5 -> R.string.slot_name_5
        6 -> R.string.slot_name_6
        else -> R.string.slot_name
    })
}
