/*
 * Links watch messages and the phone UI for complication slots. parseComplicationData copies the
 * watch's complication reply into PreferenceHelper, and the chooser screens later read it back
 * from there. getIconByProvider turns a provider id into the drawable shown for that provider.
 * Neither function keeps state of its own, so PreferenceHelper is the only shared store.
 */
package com.melmenia.manager.complication

import android.content.Context
import com.google.android.gms.wearable.DataMap
import com.melmenia.manager.R
import com.melmenia.manager.core.complication.alarmClockId
import com.melmenia.manager.core.complication.altitudeId
import com.melmenia.manager.core.complication.atmosphericPressureId
import com.melmenia.manager.core.complication.batteryId
import com.melmenia.manager.core.complication.calorieId
import com.melmenia.manager.core.complication.coffeeCountId
import com.melmenia.manager.core.complication.dateId
import com.melmenia.manager.core.complication.distanceId
import com.melmenia.manager.core.complication.humidityId
import com.melmenia.manager.core.complication.locationId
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
import com.melmenia.manager.core.complication.weatherId
import com.melmenia.manager.core.complication.windGustId
import com.melmenia.manager.core.complication.windSpeedDirectionId
import com.melmenia.manager.core.model.ConfigIds
import com.melmenia.manager.util.PreferenceHelper

fun parseComplicationData(dataMap: DataMap, context: Context) {
    // Messages with any other REQUEST_CODE are ignored entirely, so nothing is saved for them, not
    // even the premium status.
    if(dataMap.getInt("REQUEST_CODE") == ConfigIds.COMPLICATION){
        // The six slots are read under fixed keys, SLOT_ID_1 to SLOT_ID_6. Each maps to its own
        // save method below, so adding a slot needs both a key and a save call.
        val slot1 = dataMap.getInt("SLOT_ID_1")
        val slot2 = dataMap.getInt("SLOT_ID_2")
        val slot3 = dataMap.getInt("SLOT_ID_3")
        val slot4 = dataMap.getInt("SLOT_ID_4")
        val slot5 = dataMap.getInt("SLOT_ID_5")
        val slot6 = dataMap.getInt("SLOT_ID_6")
        // A missing TIME_ZONE becomes the empty string, which is never saved, so the stored custom
        // zone stays as it was.
        val timeZone = dataMap.getString("TIME_ZONE") ?: ""
        val premiumStatus = dataMap.getBoolean("PREMIUM_STATUS")
        // Saved on every matching message, before any slot and whatever the slot values are.
        PreferenceHelper.savePremiumStatus(context, premiumStatus)
        // A slot is saved only when its value is zero or more. A negative value leaves that slot's
        // stored provider unchanged, and the same holds for slots 2 to 6 below.
        if(slot1 >= 0) PreferenceHelper.saveSlot1ProviderId(context, slot1)
        if(slot2 >= 0) PreferenceHelper.saveSlot2ProviderId(context, slot2)
        if(slot3 >= 0) PreferenceHelper.saveSlot3ProviderId(context, slot3)
        if(slot4 >= 0) PreferenceHelper.saveSlot4ProviderId(context, slot4)
        if(slot5 >= 0) PreferenceHelper.saveSlot5ProviderId(context, slot5)
        if(slot6 >= 0) PreferenceHelper.saveSlot6ProviderId(context, slot6)
        if(timeZone != "") PreferenceHelper.saveCustomTimeZone(context, timeZone)
    }
}

/**
 * Each listed provider constant maps to one drawable. Any other id falls back to the app logo. The
 * watch battery uses the watch icon, while the phone battery uses the phone icon.
 */
fun getIconByProvider(providerId: Int) : Int {
    return when(providerId){
        notificationId -> R.drawable.icon_notification
        batteryId -> R.drawable.icon_watch
        weatherId -> R.drawable.ic_icon_weather
        locationId -> R.drawable.icon_location
        stepId -> R.drawable.icon_steps
        calorieId -> R.drawable.icon_calories
        distanceId -> R.drawable.icon_distance
        moonPhaseId -> R.drawable.ic_icon_moonphase
        dateId -> R.drawable.icon_date
        sunriseSunsetTimeId -> R.drawable.icon_sunset
        nextEventId -> R.drawable.icon_next_event
        atmosphericPressureId -> R.drawable.icon_pressure
        humidityId -> R.drawable.icon_humidity
        windSpeedDirectionId -> R.drawable.icon_wspeed
        nearestStormId -> R.drawable.icon_storm
        precipitationRateId -> R.drawable.icon_precipitation
        uvIndexId -> R.drawable.ic_icon_uv
        windGustId -> R.drawable.icon_wgust
        waterCountId -> R.drawable.icon_water
        coffeeCountId -> R.drawable.icon_coffee
        timeZoneId -> R.drawable.icon_timezone
        altitudeId -> R.drawable.icon_altitude
        phoneBatteryId -> R.drawable.icon_phone
        alarmClockId -> R.drawable.icon_alarm
        else -> R.drawable.logo
    }
}
