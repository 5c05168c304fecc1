package com.melmenia.manager.complication

import android.content.Context
import com.google.android.gms.wearable.DataMap
import com.melmenia.manager.R
import com.melmenia.manager.util.PreferenceHelper

public fun parseComplicationData(dataMap: DataMap, context: Context) {
    if(dataMap.getInt("REQUEST_CODE") == 9000){
        val slot1 = dataMap.getInt("SLOT_ID_1")
        val slot2 = dataMap.getInt("SLOT_ID_2")
        val slot3 = dataMap.getInt("SLOT_ID_3")
        val slot4 = dataMap.getInt("SLOT_ID_4")
        val slot5 = dataMap.getInt("SLOT_ID_5")
        val slot6 = dataMap.getInt("SLOT_ID_6")
        val timeZone = dataMap.getString("TIME_ZONE") ?: ""
        val premiumStatus = dataMap.getBoolean("PREMIUM_STATUS")
        PreferenceHelper.savePremiumStatus(context, premiumStatus)
        if(slot1 >= 0) PreferenceHelper.saveSlot1ProviderId(context, slot1)
        if(slot2 >= 0) PreferenceHelper.saveSlot2ProviderId(context, slot2)
        if(slot3 >= 0) PreferenceHelper.saveSlot3ProviderId(context, slot3)
        if(slot4 >= 0) PreferenceHelper.saveSlot4ProviderId(context, slot4)
        if(slot5 >= 0) PreferenceHelper.saveSlot5ProviderId(context, slot5)
        if(slot6 >= 0) PreferenceHelper.saveSlot6ProviderId(context, slot6)
        if(timeZone != "") PreferenceHelper.saveCustomTimeZone(context, timeZone)
    }
}

fun getIconByProvider(providerId: Int) : Int {
    return when(providerId){
        1 -> R.drawable.icon_notification
        2 -> R.drawable.icon_watch
        3 -> R.drawable.ic_icon_weather
        4 -> R.drawable.icon_location
        5 -> R.drawable.icon_steps
        6 -> R.drawable.icon_calories
        7 -> R.drawable.icon_distance
        8 -> R.drawable.ic_icon_moonphase
        9 -> R.drawable.icon_date
        10 -> R.drawable.icon_sunset
        12 -> R.drawable.icon_next_event
        13 -> R.drawable.icon_pressure
        14 -> R.drawable.icon_humidity
        15 -> R.drawable.icon_wspeed
        16 -> R.drawable.icon_storm
        17 -> R.drawable.icon_precipitation
        18 -> R.drawable.ic_icon_uv
        19 -> R.drawable.icon_wgust
        20 -> R.drawable.icon_water
        21 -> R.drawable.icon_coffee
        23 -> R.drawable.icon_timezone
        24 -> R.drawable.icon_altitude
        25 -> R.drawable.icon_phone
        26 -> R.drawable.icon_alarm
        else -> R.drawable.logo
    }
}
