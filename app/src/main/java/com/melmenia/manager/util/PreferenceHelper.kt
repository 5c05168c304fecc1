/*
 * Stores the app's settings and cached data in the default SharedPreferences file, using typed
 * getters and setters for watch-face options, units, weather and location, fitness readings,
 * complication slots and daily counters. Every method reaches the same store through
 * PreferenceManager, so all of them share one key space, named by the private constants below.
 * Writes other than clear() go through apply(), which updates memory at once and saves to disk in
 * the background. Some readers combine values: the steps, calories and distance getters read the
 * fit data source to choose between the phone and wear keys, and saveNotificationStatus splits one
 * choice into the top and bottom icon flags. Place and weather objects are kept as Gson JSON
 * strings.
 */
package com.melmenia.manager.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import ch.belvavio.weatherimplementation.model.CurrentWeather
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.melmenia.manager.R
import com.melmenia.manager.core.complication.batteryId
import com.melmenia.manager.core.complication.calorieId
import com.melmenia.manager.core.complication.coffeeCountId
import com.melmenia.manager.core.complication.dateId
import com.melmenia.manager.core.complication.notificationId
import com.melmenia.manager.core.complication.waterCountId
import com.melmenia.manager.firebase.FirebaseEventLogger
import com.melmenia.manager.weather.location.PlacePrediction
import java.util.TimeZone

/**
 * A Kotlin object, so there is one shared instance, and it caches no preferences itself; each call
 * fetches the store again from the Context it is given.
 */
object PreferenceHelper {

    /**
     * Used only as the log tag when stored weather JSON fails to parse in getCurrentWeather.
     */
    private val TAG = PreferenceHelper::class.java.simpleName

    /**
     * These strings are the names stored on disk, so renaming one makes the matching getter fall
     * back to its default and ignore the value already saved.
     */
    private const val keyWeatherUnit = "nkey_temperature_unit"
    private const val keyDistanceUnit = "nkey_distance_unit"
    private const val keyDateFormat = "nkey_date_format"

    private const val keyScreenTime = "nkey_screen_time"
    private const val keyTimeFormat = "nkey_time_format"
    private const val keyChangeOnTap = "key_change_on_tap"
    private const val keyShouldShowTap = "key_show_tap"
    private const val keyWatchStyle = "key_watch_style_1"

    private const val keyWeatherAPI = "weather_api"
    private const val keyTopIcon = "nkey_top_icon"
    private const val keyBottomIcon = "nkey_bottom_icon"

    private const val keyNotificationStatus = "nkey_notifictaion_status"

    /**
     * The place object and the flag that enables it sit under separate keys and are saved and read
     * on their own.
     */
    private const val KEY_CUSTOM_PLACE = "custom_place"
    private const val KEY_CUSTOM_PLACE_STATUS = "custom_place_status"

    private const val KEY_LAT = "latitude"
    private const val KEY_LON = "longitude"

    private const val keyLocationName = "key_key_location_name"

    private const val KEY_WEATHER_DATA = "weather_data"

    private const val keyWeatherDataCurrent = "key_current_weather_data"

    private const val keyPremium = "key_premium"

    private const val KEY_ENSURE_FLAG = "ensure_flag"

    private const val keyWearSteps = "key_wear_steps"
    private const val keyPhoneSteps = "key_phone_steps_1"

    private const val keyWearCalories = "key_wear_calories_1"
    private const val keyPhoneCalories = "key_phone_calories_1"

    private const val keyWearDistance = "key_wear_distance"
    private const val keyPhoneDistance = "key_phone_distance"

    private const val keyPhoneBattery = "key_phone_battery"

    private const val keyFitSource = "key_fit_data_source_1"

    /**
     * Each of the six slots has its own key and, in its getter, its own default complication id.
     */
    private const val keySlot1ProviderId = "key_slot_1_provider_id"
    private const val keySlot2ProviderId = "key_slot_2_provider_id"
    private const val keySlot3ProviderId = "key_slot_3_provider_id"
    private const val keySlot4ProviderId = "key_slot_4_provider_id"
    private const val keySlot5ProviderId = "key_slot_5_provider_id"
    private const val keySlot6ProviderId = "key_slot_6_provider_id"

    private const val keyWaterCounter = "water_counter"
    private const val keyCoffeeCounter = "coffee_counter"

    /**
     * Holds the epoch time in milliseconds of the last resetCounters call.
     */
    private const val keyCounterResetTime = "counter_reset_time"

    private const val keyTimeZone = "key_time_zone"

    private const val keyTutorial = "key_tutorial"

    /**
     * Generic string write into the same file as the typed settings, so a key equal to one of the
     * private constant names would overwrite that setting.
     */
    fun setValue(appContext: Context, key: String, value: String) {
        PreferenceManager.getDefaultSharedPreferences(appContext)
            .edit()
            .putString(key, value)
            .apply()
    }

    /**
     * Returns "" for a missing key; the elvis only turns a null from the platform call into "".
     */
    fun getValue(appContext: Context, KEY: String): String {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
            .getString(KEY, "") ?: ""
    }

    /**
     * Returns defaultValue when the key is absent; the trailing elvis gives "" only if getString
     * still yields null.
     */
    fun getValue(appContext: Context, KEY: String, defaultValue: String): String {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
            .getString(KEY, defaultValue) ?: ""
    }

    /**
     * Once a key is removed, its typed getter returns its default again.
     */
    fun remove(appContext: Context, key: String) {
        PreferenceManager.getDefaultSharedPreferences(appContext)
            .edit()
            .remove(key)
            .apply()
    }

    /**
     * Wipes every key, including counters, slot choices and the tutorial flag, so afterwards each
     * getter gives its default, for example getTimeFormat returns 24; commit() writes
     * synchronously and returns whether the write succeeded.
     */
    fun clear(appContext: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
            .edit()
            .clear()
            .commit()
    }

    private fun getPreference(appContext: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
    }

    fun saveScreenTime(appContext: Context, screenTime: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyScreenTime, screenTime)
            apply()
        }
    }

    fun getScreenTime(appContext: Context): Int {
        // Returns 5 when no screen time has been saved.
        return getPreference(appContext).getInt(keyScreenTime, 5)
    }

    fun saveTimeFormat(appContext: Context, timeFormat: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyTimeFormat, timeFormat)
            apply()
        }
    }

    fun getTimeFormat(appContext: Context): Int {
        // Returns 24 when the format was never saved.
        return getPreference(appContext).getInt(keyTimeFormat, 24)
    }

    fun getWatchStyle(appContext: Context): Int {
        // Defaults to 2, which saveWatchStyle labels "hour".
        return getPreference(appContext).getInt(keyWatchStyle, 2)
    }

    /**
     * Maps the style number to a label for an analytics event, for example 3 logs "minute";
     * numbers outside 1 to 4 are logged as "other?" but still stored unchanged.
     */
    fun saveWatchStyle(appContext: Context, style: Int) {
        val watchName = when (style) {
            1 -> "linear"
            2 -> "hour"
            3 -> "minute"
            4 -> "second"
            else -> "other?"
        }
        // The event is logged before the preference write, so it is sent whenever this method
        // runs.
        FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(appContext))
            .log("time_layout", watchName)
        getPreference(appContext).edit().apply {
            putInt(keyWatchStyle, style)
            apply()
        }
    }

    fun shouldChangeOnTap(appContext: Context): Boolean {
        // Stored as an int; only an exact 1 counts as true, and the default 0 reads as false.
        return getPreference(appContext).getInt(keyChangeOnTap, 0) == 1
    }

    fun saveChangeOnTap(appContext: Context, status: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyChangeOnTap, status)
            apply()
        }
    }

    fun shouldShowTap(appContext: Context): Boolean {
        // Defaults to 2, so an unset value reads false just like 0; only 1 enables it.
        return getPreference(appContext).getInt(keyShouldShowTap, 2) == 1
    }

    fun saveShowTap(appContext: Context, status: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyShouldShowTap, status)
            apply()
        }
    }

    fun saveDistanceUnit(appContext: Context, unit: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyDistanceUnit, unit)
            apply()
        }
    }

    fun getDistanceUnit(appContext: Context): Int {
        // Defaults to 2; getDistance treats 1 as miles and every other value as kilometres, so the
        // default shows kilometres.
        return getPreference(appContext).getInt(keyDistanceUnit, 2)
    }

    fun saveDateFormat(appContext: Context, format: String) {
        getPreference(appContext).edit().apply {
            putString(keyDateFormat, format)
            apply()
        }
    }

    fun getDateFormat(appContext: Context): String {
        // The same default pattern is given both to getString and to the elvis, so a missing key
        // and a null both return it.
        return getPreference(appContext).getString(keyDateFormat, "dd.mm.yy") ?: "dd.mm.yy"
    }

    fun saveWeatherUnit(appContext: Context, unit: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyWeatherUnit, unit)
            apply()
        }
    }

    fun getWeatherUnit(appContext: Context): Int {
        // Returns 2 when no unit has been saved.
        return getPreference(appContext).getInt(keyWeatherUnit, 2)
    }

    /**
     * Stores the number first and then logs an analytics event; 2 maps to one provider name and
     * any other value to the other.
     */
    fun saveWeatherProviderApi(appContext: Context, api: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyWeatherAPI, api)
            apply()
        }
        val apiName = if (api == 2) "Dark Sky" else "OWM"
        val eventLogger =
            FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(appContext))
        eventLogger.log("weather_api", apiName)
    }

    fun getWeatherProviderApi(appContext: Context): Int {
        // Returns 1 when no provider has been chosen.
        return getPreference(appContext).getInt(keyWeatherAPI, 1)
    }

    fun saveFitDataSource(appContext: Context, source: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyFitSource, source)
            apply()
        }
    }

    fun getFitDataSource(appContext: Context): Int {
        // Defaults to 1; the steps, calories and distance getters read 2 as phone data and any
        // other value, the default included, as wear data.
        return getPreference(appContext).getInt(keyFitSource, 1)
    }

    fun saveTopIcons(appContext: Context, isEnabled: Boolean) {
        getPreference(appContext).edit().apply {
            putBoolean(keyTopIcon, isEnabled)
            apply()
        }
    }

    fun isTopIconShown(appContext: Context): Boolean {
        // Defaults to true, so the top icons show until something turns them off.
        return getPreference(appContext).getBoolean(keyTopIcon, true)
    }

    fun saveBottomIcons(appContext: Context, isEnabled: Boolean) {
        getPreference(appContext).edit().apply {
            putBoolean(keyBottomIcon, isEnabled)
            apply()
        }
    }

    fun isBottomIconShown(appContext: Context): Boolean {
        return getPreference(appContext).getBoolean(keyBottomIcon, true)
    }

    /**
     * Persists the status, then writes it into the two icon flags, for example 2 gives top false
     * and bottom true; 3 and any unlisted value fall to the else branch and enable both, and each
     * save is its own apply() write.
     */
    fun saveNotificationStatus(appContext: Context, status: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyNotificationStatus, status)
            apply()
        }
        when (status) {
            1 -> { // top icons only
                saveTopIcons(appContext, true)
                saveBottomIcons(appContext, false)
            }
            2 -> { // bottom icons only
                saveTopIcons(appContext, false)
                saveBottomIcons(appContext, true)
            }
            4 -> { // no icons
                saveTopIcons(appContext, false)
                saveBottomIcons(appContext, false)
            }
            else -> { // top and bottom icons
                saveTopIcons(appContext, true)
                saveBottomIcons(appContext, true)
            }
        }
    }

    fun getNotificationStatus(appContext: Context): Int {
        // Defaults to 3, which matches the else branch above and the true defaults of both icon
        // flags, so an unset state shows both.
        return getPreference(appContext).getInt(keyNotificationStatus, 3)
    }

    /**
     * The whole PlacePrediction is written with Gson as one JSON string, replacing any earlier
     * place.
     */
    fun saveCustomPlace(appContext: Context, placePrediction: PlacePrediction) {
        getPreference(appContext).edit().apply {
            putString(
                KEY_CUSTOM_PLACE,
                Gson().toJson(placePrediction)
            )
            apply()
        }
    }

    /**
     * When nothing is saved, the default is the JSON of a default-constructed PlacePrediction, so
     * the parse returns that empty instance instead of null.
     */
    fun getCustomPlace(appContext: Context): PlacePrediction {
        val placeJson = getPreference(appContext).getString(
            KEY_CUSTOM_PLACE,
            Gson().toJson(PlacePrediction())
        )
        // A JsonSyntaxException from this parse is not caught here and reaches the caller, unlike
        // in getCurrentWeather.
        return Gson().fromJson(placeJson, PlacePrediction::class.java)
    }

    fun saveCustomPlaceStatus(appContext: Context, status: Boolean) {
        getPreference(appContext).edit().apply {
            putBoolean(KEY_CUSTOM_PLACE_STATUS, status)
            apply()
        }
    }

    fun getCustomPlaceStatus(appContext: Context): Boolean {
        // Defaults to false whether or not a place has been saved; the status and the place are
        // kept apart.
        return getPreference(appContext).getBoolean(KEY_CUSTOM_PLACE_STATUS, false)
    }

    /**
     * Coordinates are kept as single-precision Float values.
     */
    fun saveLatitude(appContext: Context, lat: Float) {
        getPreference(appContext).edit().apply {
            putFloat(KEY_LAT, lat)
            apply()
        }
    }

    fun getLatitude(appContext: Context): Float {
        // Both coordinates default to 0f, so a location that was never saved reads as 0, 0.
        return getPreference(appContext).getFloat(KEY_LAT, 0f)
    }

    fun saveLongitude(appContext: Context, lon: Float) {
        getPreference(appContext).edit().apply {
            putFloat(KEY_LON, lon)
            apply()
        }
    }

    fun getLongitude(appContext: Context): Float {
        return getPreference(appContext).getFloat(KEY_LON, 0f)
    }

    fun saveLocationName(appContext: Context, location: String) {
        getPreference(appContext).edit().apply {
            putString(keyLocationName, location)
            apply()
        }
    }

    fun getLocationName(appContext: Context): String {
        // Returns "" when no name has been saved.
        return getPreference(appContext).getString(keyLocationName, "") ?: ""
    }

    /**
     * Written as Gson JSON under the current-weather key, replacing the previous snapshot.
     */
    fun saveCurrentWeather(appContext: Context, currentWeather: CurrentWeather) {
        getPreference(appContext).edit().apply {
            putString(
                keyWeatherDataCurrent,
                Gson().toJson(currentWeather)
            )
            apply()
        }
    }

    /**
     * Returns null when nothing has been saved or when the JSON can't be parsed; a parse error is
     * logged under TAG instead of thrown.
     */
    fun getCurrentWeather(appContext: Context): CurrentWeather? {
        val currentWeatherJSON =
            getPreference(appContext).getString(keyWeatherDataCurrent, "")
        var currentWeather: CurrentWeather? = null
        try {
            // The empty string is the getString default, meaning no snapshot was ever saved, so
            // parsing is skipped.
            if (currentWeatherJSON != "") {
                currentWeather = Gson().fromJson(
                    currentWeatherJSON,
                    CurrentWeather::class.java
                )
            }
        } catch (e: JsonSyntaxException) {
            Log.e(TAG, e.toString())
        }
        return currentWeather
    }

    fun savePremiumStatus(appContext: Context, status: Boolean) {
        getPreference(appContext).edit().apply {
            // The key name comes from a string resource, not from the private constants, and the
            // status is stored as the text "1" or "0".
            putString(appContext.getString(R.string.key_premium), if (status) "1" else "0")
            apply()
        }
    }

    fun getPremiumStatus(appContext: Context): Boolean {
        // Only the exact string "1" counts as premium; a missing key reads "0" and gives false.
        return getPreference(appContext)
            .getString(appContext.getString(R.string.key_premium), "0") == "1"
    }

    // Returns the stored flag and flips it for the next call.
    fun getEnsureFlag(appContext: Context): String {
        // Defaults to true, so the first call returns "1", the next "0", and so on in turn;
        // apply() updates memory at once, so the next call already reads the flipped value.
        val ensureFlag = getPreference(appContext).getBoolean(KEY_ENSURE_FLAG, true)
        getPreference(appContext).edit()
            .putBoolean(KEY_ENSURE_FLAG, !ensureFlag)
            .apply()
        return if (ensureFlag) "1" else "0"
    }

    /**
     * Wear and phone readings are kept under separate keys; their getters are private, so callers
     * read them through getSteps.
     */
    fun saveWearSteps(appContext: Context, steps: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyWearSteps, steps)
            apply()
        }
    }

    private fun getWearSteps(appContext: Context): Int {
        return getPreference(appContext).getInt(keyWearSteps, 0)
    }

    fun savePhoneSteps(appContext: Context, steps: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyPhoneSteps, steps)
            apply()
        }
    }

    private fun getPhoneSteps(appContext: Context): Int {
        return getPreference(appContext).getInt(keyPhoneSteps, 0)
    }

    /**
     * Chooses the reading by fit data source, for example source 2 returns phone steps, while
     * source 1 or an unset source returns wear steps.
     */
    fun getSteps(appContext: Context): Int {
        return when (getFitDataSource(appContext)) {
            2 -> getPhoneSteps(appContext)
            else -> getWearSteps(appContext)
        }
    }

    fun saveWearCalories(appContext: Context, calories: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyWearCalories, calories)
            apply()
        }
    }

    private fun getWearCalories(appContext: Context): Int {
        return getPreference(appContext).getInt(keyWearCalories, 0)
    }

    fun savePhoneCalories(appContext: Context, calories: Int) {
        getPreference(appContext).edit().apply {
            putInt(keyPhoneCalories, calories)
            apply()
        }
    }

    private fun getPhoneCalories(appContext: Context): Int {
        return getPreference(appContext).getInt(keyPhoneCalories, 0)
    }

    /**
     * Uses the same source choice as getSteps: 2 gives phone calories and any other value gives
     * wear calories.
     */
    fun getCalories(appContext: Context): Int {
        return when (getFitDataSource(appContext)) {
            2 -> getPhoneCalories(appContext)
            else -> getWearCalories(appContext)
        }
    }

    fun saveWearDistance(appContext: Context, distance: Float) {
        getPreference(appContext).edit().apply {
            putFloat(keyWearDistance, distance)
            apply()
        }
    }

    private fun getWearDistance(appContext: Context): Float {
        return getPreference(appContext).getFloat(keyWearDistance, 0f)
    }

    fun savePhoneDistance(appContext: Context, distance: Float) {
        getPreference(appContext).edit().apply {
            putFloat(keyPhoneDistance, distance)
            apply()
        }
    }

    private fun getPhoneDistance(appContext: Context): Float {
        return getPreference(appContext).getFloat(keyPhoneDistance, 0f)
    }

    /**
     * Picks the distance by source, then formats it with two decimals; with unit 1, a stored 10.0
     * becomes "6.21 m" after multiplying by 0.621, and with any other unit it becomes "10.00 km".
     */
    fun getDistance(appContext: Context): String {
        val distance = when (getFitDataSource(appContext)) {
            2 -> getPhoneDistance(appContext)
            else -> getWearDistance(appContext)
        }
        return when (getDistanceUnit(appContext)) {
            // String.format uses the default locale, so the decimal separator can be a comma on
            // some devices.
            1 -> "${String.format("%.02f", distance.times(0.621))} m" // turn km to mile
            else -> "${String.format("%.02f", distance)} km"
        }
    }

    fun savePhoneBattery(context: Context, level: Int) {
        getPreference(context).edit().apply {
            putInt(keyPhoneBattery, level)
            apply()
        }
    }

    fun getPhoneBatteryLevel(context: Context): String {
        // Since 0 is also the default, a level never saved and a saved 0 both show "--"; for
        // example 57 becomes "57%".
        val battery = getPreference(context).getInt(keyPhoneBattery, 0)
        return if (battery == 0) "--" else "$battery%"
    }

    /**
     * The list always holds six ids in slot order 1 to 6, each slot falling back to its default,
     * and it can hold the same id twice if two slots were given the same one.
     */
    fun getActiveComplications(appContext: Context): ArrayList<Int> {
        return arrayListOf(
            getSlot1ProviderId(appContext),
            getSlot2ProviderId(appContext),
            getSlot3ProviderId(appContext),
            getSlot4ProviderId(appContext),
            getSlot5ProviderId(appContext),
            getSlot6ProviderId(appContext)
        )
    }

    /**
     * Slot 1 defaults to the battery complication id; each of the other slots defaults to a
     * different complication constant.
     */
    fun getSlot1ProviderId(appContext: Context): Int {
        return getPreference(appContext).getInt(
            keySlot1ProviderId,
            batteryId
        )
    }

    fun saveSlot1ProviderId(appContext: Context, id: Int) {
        getPreference(appContext).edit().apply {
            putInt(keySlot1ProviderId, id)
            apply()
        }
    }

    fun getSlot2ProviderId(appContext: Context): Int {
        return getPreference(appContext).getInt(
            keySlot2ProviderId,
            calorieId
        )
    }

    fun saveSlot2ProviderId(appContext: Context, id: Int) {
        getPreference(appContext).edit().apply {
            putInt(keySlot2ProviderId, id)
            apply()
        }
    }

    fun getSlot3ProviderId(appContext: Context): Int {
        return getPreference(appContext).getInt(
            keySlot3ProviderId,
            dateId
        )
    }

    fun saveSlot3ProviderId(appContext: Context, id: Int) {
        getPreference(appContext).edit().apply {
            putInt(keySlot3ProviderId, id)
            apply()
        }
    }

    fun getSlot4ProviderId(appContext: Context): Int {
        return getPreference(appContext).getInt(
            keySlot4ProviderId,
            coffeeCountId
        )
    }

    fun saveSlot4ProviderId(appContext: Context, id: Int) {
        getPreference(appContext).edit().apply {
            putInt(keySlot4ProviderId, id)
            apply()
        }
    }

    fun getSlot5ProviderId(appContext: Context): Int {
        return getPreference(appContext).getInt(
            keySlot5ProviderId,
            waterCountId
        )
    }

    fun saveSlot5ProviderId(appContext: Context, id: Int) {
        getPreference(appContext).edit().apply {
            putInt(keySlot5ProviderId, id)
            apply()
        }
    }

    fun getSlot6ProviderId(appContext: Context): Int {
        return getPreference(appContext).getInt(
            keySlot6ProviderId,
            notificationId
        )
    }

    fun saveSlot6ProviderId(appContext: Context, id: Int) {
        getPreference(appContext).edit().apply {
            putInt(keySlot6ProviderId, id)
            apply()
        }
    }

    /**
     * Unset slots are compared using their default ids, so default providers count as active
     * without any save.
     */
    fun isProviderActive(appContext: Context, providerId: Int): Boolean {
        return getSlot1ProviderId(appContext) == providerId
                || getSlot2ProviderId(appContext) == providerId
                || getSlot3ProviderId(appContext) == providerId
                || getSlot4ProviderId(appContext) == providerId
                || getSlot5ProviderId(appContext) == providerId
                || getSlot6ProviderId(appContext) == providerId
    }

    fun getWaterCount(context: Context): Int {
        return getPreference(context).getInt(keyWaterCounter, 0)
    }

    /**
     * Reads the current count and writes it back plus one, with no upper limit.
     */
    fun increaseWaterCounter(context: Context) {
        getPreference(context).edit().apply {
            putInt(keyWaterCounter, getWaterCount(context) + 1)
            apply()
        }
    }

    /**
     * Floors at zero, so 3 becomes 2 and 0 stays 0; the count is read once for the check and again
     * for the value.
     */
    fun decreaseWaterCounter(context: Context) {
        val count = if ((getWaterCount(context) - 1) >= 0) {
            getWaterCount(context) - 1
        } else {
            0
        }
        getPreference(context).edit().apply {
            putInt(keyWaterCounter, count)
            apply()
        }
    }

    /**
     * Private; it runs only from resetCounters, so that the reset time is stamped with every
     * reset.
     */
    private fun resetWaterCounter(context: Context) {
        getPreference(context).edit().apply {
            putInt(keyWaterCounter, 0)
            apply()
        }
    }

    fun getCoffeeCount(context: Context): Int {
        return getPreference(context).getInt(keyCoffeeCounter, 0)
    }

    fun increaseCoffeeCounter(context: Context) {
        getPreference(context).edit().apply {
            putInt(keyCoffeeCounter, getCoffeeCount(context) + 1)
            apply()
        }
    }

    fun decreaseCoffeeCounter(context: Context) {
        val count = if ((getCoffeeCount(context) - 1) >= 0) {
            getCoffeeCount(context) - 1
        } else {
            0
        }
        getPreference(context).edit().apply {
            putInt(keyCoffeeCounter, count)
            apply()
        }
    }

    private fun resetCoffeeCounter(context: Context) {
        getPreference(context).edit().apply {
            putInt(keyCoffeeCounter, 0)
            apply()
        }
    }

    /**
     * Private for the same reason: only resetCounters records the time.
     */
    private fun saveCounterResetTime(context: Context, timeInMilliSec: Long) {
        getPreference(context).edit().apply {
            putLong(keyCounterResetTime, timeInMilliSec)
            apply()
        }
    }

    fun getCounterResetTime(context: Context): Long {
        // Returns 0 when the counters have never been reset.
        return getPreference(context).getLong(keyCounterResetTime, 0)
    }

    /**
     * Zeroes both counters and then records the current time, as three separate apply() writes.
     */
    fun resetCounters(context: Context) {
        resetWaterCounter(context)
        resetCoffeeCounter(context)
        saveCounterResetTime(context, System.currentTimeMillis())
    }

    fun saveCustomTimeZone(context: Context, timeZone: String) {
        getPreference(context).edit().apply {
            putString(keyTimeZone, timeZone)
            apply()
        }
    }

    fun getCustomTimeZone(context: Context): String {
        // Falls back to the device's current default time zone id when none has been saved; the
        // value is kept as an id string.
        return getPreference(context).getString(keyTimeZone, TimeZone.getDefault().id)
            ?: TimeZone.getDefault().id
    }

    fun hasTutoRunBefore(context: Context): Boolean {
        // Reads false until saveTutoHasNowRun has been called.
        return getPreference(context).getBoolean(keyTutorial, false)
    }

    /**
     * The default true marks the tutorial as done; passing false makes hasTutoRunBefore return
     * false again.
     */
    fun saveTutoHasNowRun(context: Context, value: Boolean = true) {
        getPreference(context).edit().apply {
            putBoolean(keyTutorial, value)
            apply()
        }
    }
}
