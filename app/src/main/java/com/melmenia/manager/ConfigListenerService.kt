/*
 * Receives settings from a paired phone over the Wearable Data Layer and applies them on the
 * watch. onDataChanged routes each changed or deleted data item by its URI path, and then by
 * REQUEST_CODE or by which keys are present, to small helpers. These helpers turn string values
 * into numeric settings and save them through PreferenceHelper. Some values also go into static
 * fields on MyWatchFace, so the running face sees them without reading preferences. After a
 * complication or weather-unit change, the service replies through DataSender, with either a short
 * acknowledgement from updateConfigDataItem or the full slot table from notifyPhone.
 */
package com.melmenia.manager

import android.util.Log
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.WearableListenerService
import com.google.firebase.analytics.FirebaseAnalytics
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.core.RepeatSafeToast
import com.melmenia.manager.core.complication.getComplicationNameById
import com.melmenia.manager.core.complication.nearestStormId
import com.melmenia.manager.core.complication.precipitationRateId
import com.melmenia.manager.core.complication.timeZoneId
import com.melmenia.manager.core.complication.uvIndexId
import com.melmenia.manager.core.complication.windGustId
import com.melmenia.manager.core.distanceRequestCode
import com.melmenia.manager.core.hourFormatRequestCode
import com.melmenia.manager.core.model.ConfigIds
import com.melmenia.manager.core.screenTimeRequestCode
import com.melmenia.manager.core.tapIndicatorRequestCode
import com.melmenia.manager.firebase.FirebaseEventLogger
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.DataUpdateManager
import com.melmenia.manager.weather.WeatherController

/**
 * Runs as a WearableListenerService, so the system calls it for data events. Apart from the TAG
 * constant it holds no fields, and every setting is persisted through PreferenceHelper or the
 * MyWatchFace statics.
 */
class ConfigListenerService : WearableListenerService() {
    override fun onDataChanged(dataEventBuffer: DataEventBuffer?) {
        Log.e(TAG, "Data Map Received")
        // Events are handled one at a time in buffer order, so if two events touch the same
        // setting, the later one wins.
        dataEventBuffer!!.forEach { event ->
            if (event.type == DataEvent.TYPE_CHANGED || event.type == DataEvent.TYPE_DELETED) {
                val dataItem = DataMapItem.fromDataItem(event.dataItem)
                val dataMap = dataItem.dataMap
                Log.i(TAG, "Data Map path:" + (event.dataItem).uri.path)
                // Paths must match exactly, and an event on any other path is ignored.
                when ((event.dataItem).uri.path) {
                    "/watch_face_config/manager/settings/basic" -> {
                        when (dataMap.getInt("REQUEST_CODE")) {
                            screenTimeRequestCode -> {
                                initScreenTime(dataMap)
                            }
                            hourFormatRequestCode -> {
                                initHourFormat(dataMap)
                            }
                            tapIndicatorRequestCode -> {
                                initTapIndicator(dataMap)
                            }
                        }
                    }
                    "/watch_face_config/manager/settings/compliation" -> {
                        // This rereads the same data item as dataMap, so both hold the same keys.
                        val item = DataMapItem.fromDataItem(event.dataItem).dataMap
                        // Without SLOT_ID it is the phone's request for the slots, premium or not
                        if (item.get("SLOT_ID") == null) {
                            notifyPhone()
                            return@forEach
                        }
                        // PROVIDER_ID names the complication chosen for the slot. TIME_ZONE only
                        // matters for the time zone complication and may be null.
                        val slotId = item.getInt("SLOT_ID")
                        val complicationId = item.getInt("PROVIDER_ID")
                        val timeZone = item.getString("TIME_ZONE")
                        val isPremium = PreferenceHelper.getPremiumStatus(applicationContext)
                        // The premium check comes before any preference write, so a non-premium
                        // watch only shows the toast and keeps its current slots.
                        if (!isPremium) {
                            RepeatSafeToast.show(applicationContext, "Changing complication is premium!")
                            return
                        }
                        // A time zone complication that arrives without a TIME_ZONE string is
                        // still saved to its slot, but the stored custom time zone stays
                        // unchanged.
                        if (complicationId == timeZoneId && timeZone != null) {
                            PreferenceHelper.saveCustomTimeZone(applicationContext, timeZone)
                        } else if (complicationId == precipitationRateId || complicationId == uvIndexId || complicationId == windGustId || complicationId == nearestStormId) {
                            // Weather complications switch the weather provider and trigger a refresh
                            WeatherController.getInstance(applicationContext).setProvider(2)
                            PreferenceHelper.saveWeatherProviderApi(applicationContext, 2)
                            DataUpdateManager.getInstance(applicationContext).requestDataUpdate(6)
                        }
                        // The slot is saved for every complication type. The phone then gets a
                        // COMPLICATION acknowledgement and the full slot table, so both sides show
                        // the same assignment.
                        saveComplicationProvider(slotId, complicationId)
                        updateConfigDataItem(ConfigIds.COMPLICATION)
                        notifyPhone()
                    }
                    "/watch_face_config/manager/settings/weather" -> {
                        when (dataMap.getInt("REQUEST_CODE")) {
                            // Code 3001 carries the unit string, and 3002 carries the packed
                            // temperature, condition and location string. Any other code is
                            // ignored.
                            3001 -> {
                                initWeatherUnit(dataMap)
                            }
                            3002 -> {
                                initWeatherData(dataMap)
                            }
                        }
                    }
                    "/watch_face_config/manager/settings/fit" -> {
                        // Only the distance request code is handled on this path.
                        when (dataMap.getInt("REQUEST_CODE")) {
                            distanceRequestCode -> {
                                initDistanceUnit(dataMap)
                            }
                        }
                    }
                    "/watch_face_config/manager/settings/info" -> {
                        // Each phone metric is written twice: once as a string under a resource
                        // key and once through its typed saver. If a key is missing, the in-memory
                        // value becomes 0, but the stored preferences keep their old values.
                        MyWatchFace.phoneSteps = if (dataMap.get("STEPS") != null) {
                            PreferenceHelper.setValue(applicationContext, applicationContext.getString(R.string.key_phone_steps), dataMap.getInt("STEPS").toString())
                            PreferenceHelper.savePhoneSteps(applicationContext, dataMap.getInt("STEPS"))
                            dataMap.getInt("STEPS")
                        } else 0
                        MyWatchFace.phoneCalorie = if (dataMap.get("CALORIE") != null) {
                            PreferenceHelper.setValue(applicationContext, applicationContext.getString(R.string.key_phone_calories), dataMap.getInt("CALORIE").toString())
                            PreferenceHelper.savePhoneCalories(applicationContext, dataMap.getInt("CALORIE"))
                            dataMap.getInt("CALORIE")
                        } else 0
                        MyWatchFace.phoneDistance = if (dataMap.get("DISTANCE") != null) {
                            PreferenceHelper.setValue(applicationContext, applicationContext.getString(R.string.key_phone_distance), dataMap.getFloat("DISTANCE").toString())
                            PreferenceHelper.savePhoneDistance(applicationContext, dataMap.getFloat("DISTANCE"))
                            dataMap.getFloat("DISTANCE")
                        } else 0.0f

                        // A missing BATTERY gives 0. Unlike the three metrics above, that 0 is
                        // also saved.
                        MyWatchFace.phoneBattery = dataMap.get("BATTERY") as Int? ?: 0
                        PreferenceHelper.savePhoneBattery(applicationContext, MyWatchFace.phoneBattery)

                    }
                }
            }
        }
    }

    /**
     * The analytics event is logged before the slot check, so a slot ID outside 1 to 6 is still
     * logged but saves nothing. For example, slot 4 with provider 7 writes 7 only to the slot 4
     * preference.
     */
    private fun saveComplicationProvider(requestedSlotId: Int, complicationId: Int) {
        val name = getComplicationNameById(applicationContext, complicationId)
        FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(applicationContext)).log("complication_id", name)
        when (requestedSlotId) {
            1 -> {
                PreferenceHelper.saveSlot1ProviderId(applicationContext, complicationId)
            }
            2 -> {
                PreferenceHelper.saveSlot2ProviderId(applicationContext, complicationId)
            }
            3 -> {
                PreferenceHelper.saveSlot3ProviderId(applicationContext, complicationId)
            }
            4 -> {
                PreferenceHelper.saveSlot4ProviderId(applicationContext, complicationId)
            }
            5 -> {
                PreferenceHelper.saveSlot5ProviderId(applicationContext, complicationId)
            }
            6 -> {
                PreferenceHelper.saveSlot6ProviderId(applicationContext, complicationId)
            }
        }
    }

    /**
     * Builds the phone's view of all six slots, plus the custom time zone, premium status and
     * EnsureFlag. It answers both a bare slot request and a completed change.
     */
    private fun notifyPhone() {
        val config = DataMap()
        config.putInt("REQUEST_CODE", ConfigIds.COMPLICATION)
        config.putInt("SLOT_ID_1", PreferenceHelper.getSlot1ProviderId(applicationContext))
        config.putInt("SLOT_ID_2", PreferenceHelper.getSlot2ProviderId(applicationContext))
        config.putInt("SLOT_ID_3", PreferenceHelper.getSlot3ProviderId(applicationContext))
        config.putInt("SLOT_ID_4", PreferenceHelper.getSlot4ProviderId(applicationContext))
        config.putInt("SLOT_ID_5", PreferenceHelper.getSlot5ProviderId(applicationContext))
        config.putInt("SLOT_ID_6", PreferenceHelper.getSlot6ProviderId(applicationContext))
        config.putString("TIME_ZONE", PreferenceHelper.getCustomTimeZone(applicationContext))
        config.putBoolean("PREMIUM_STATUS", PreferenceHelper.getPremiumStatus(applicationContext))
        config.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))
        // The reply path is the request path with "/success" appended.
        DataSender("/watch_face_config/manager/settings/compliation/success", config, applicationContext).start()
    }

    /**
     * A null map does nothing, because the body only runs inside let.
     */
    private fun initWeatherData(dataMap: DataMap?) {
        dataMap?.let {
            // Format: temperature#condition#location
            val weatherTemp = it.getString("WEATHER_TEMPERATURE")
            // The string must split into at least three parts, and the first two must be integers.
            // For example, "21#3#Lyon" gives temperature 21, condition 3 and location Lyon, and
            // fewer parts make the index lookups throw.
            val data = weatherTemp.split("#")
            val temperature = data[0]
            val condition = data[1]
            val location = data[2]
            // A value of 0 counts as "no data", so the previous temperature stays on the face and
            // in preferences. The same rule applies to condition below.
            if (temperature.toInt() != 0) {
                MyWatchFace.weatherTemperature = temperature.toInt()
                saveDataToLocal(applicationContext.getString(R.string.key_temperature), temperature)
            }
            if (condition.toInt() != 0) {
                MyWatchFace.weatherCondition = condition.toInt()
                saveDataToLocal(applicationContext.getString(R.string.key_weather_condition), condition)
            }
            // An empty location keeps the last known location.
            if (location != "") {
                MyWatchFace.location = location
                saveDataToLocal(applicationContext.getString(R.string.key_location), location)
            }
        }
    }

    /**
     * Stores the raw string under the given key. It is used only for the weather values, which are
     * kept as text.
     */
    private fun saveDataToLocal(key: String, value: String) {
        PreferenceHelper.setValue(applicationContext, key, value)
    }

    private fun initWeatherUnit(dataMap: DataMap?) {
        dataMap?.let {
            // The comparison ignores case, so "Fahrenheit" saves 1, and any other value, including
            // "celsius", saves 2. The phone is then told that the weather unit changed.
            PreferenceHelper.saveWeatherUnit(application, if (it.getString("WEATHER_UNIT").equals("fahrenheit", true)) 1 else 2)
            updateConfigDataItem(ConfigIds.WEATHER_UNIT)
        }
    }

    private fun initDistanceUnit(dataMap: DataMap?) {
        dataMap?.let {
            // The value is trimmed and compared without case, so " Mile " saves 1 and anything
            // else saves 2. No acknowledgement is sent for this setting.
            PreferenceHelper.saveDistanceUnit(applicationContext, if (it.getString("DISTANCE_UNIT").trim().equals("mile", true)) 1 else 2)
        }
    }

    /**
     * With the default updatePath, the map goes to "/watch_face_config/manager/settings/config",
     * carrying only the setting ID and EnsureFlag.
     */
    private fun updateConfigDataItem(settingId: Int, updatePath: String = "/settings/config") {
        val finalPath = "/watch_face_config/manager$updatePath"
        val config = DataMap()
        config.putInt("REQUEST_CODE", settingId)
        config.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))
        DataSender(finalPath, config, applicationContext).start()
    }

    private fun initTapIndicator(dataMap: DataMap?) {
        dataMap?.let {
            // Only "1" saves 1. Every other string saves 2.
            PreferenceHelper.saveShowTap(application, if (it.getString("TAP_INDICATOR").equals("1", true)) 1 else 2)
        }
    }

    private fun initHourFormat(dataMap: DataMap?) {
        dataMap?.let {
            // "12h" in any case, such as "12H", saves 12. Every other value falls back to 24.
            PreferenceHelper.saveTimeFormat(application, if (it.getString("HOUR_FORMAT").equals("12h", true)) 12 else 24)
        }
    }

    private fun initScreenTime(dataMap: DataMap?) {
        dataMap?.let {
            // Only the listed strings map to their own number. Anything else, such as "45", saves
            // 5.
            PreferenceHelper.saveScreenTime(application, when (it.getString("SCREEN_TIME")) {
                "5" -> 5
                "10" -> 10
                "15" -> 15
                "20" -> 20
                "30" -> 30
                "60" -> 60
                else -> 5
            })
        }
    }

    companion object {
        private const val TAG = "ConfigListenerService"
    }
}
