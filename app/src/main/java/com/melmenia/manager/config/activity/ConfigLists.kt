/*
 * Builds the Config row lists for the settings screens from stored preferences. Each function
 * reads the current values through PreferenceHelper at call time and returns a fresh list that
 * starts with a header row, so calling it again shows changed settings. A row carries either an id
 * that names the action to open or a value that is itself the choice to store.
 */
package com.melmenia.manager.config.activity

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.melmenia.manager.R
import com.melmenia.manager.complication.TYPE_HEADER
import com.melmenia.manager.core.model.ConfigIds
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.complication.getTimeZones as getTimeZoneSlots

/**
 * Rows of ActivityConfig, one for each id its onItemClick handles. The buy row must stay last,
 * the auto_buy request scrolls to it.
 */
fun Context.getConfigs(): ArrayList<Config> {
    // Read once, so the premium row's subtitle and readOnly flag always agree; a purchased premium
    // row is read-only.
    val isPremium = PreferenceHelper.getPremiumStatus(this)
    // List order is display order. The promotion and premium rows use literal ids rather than
    // ConfigIds constants.
    return arrayListOf(
        Config(title = "Settings", type = TYPE_HEADER),
        Config(title = "Time format", subtitle = "${PreferenceHelper.getTimeFormat(this)}h",
            imageId = R.drawable.ic_access_time, id = ConfigIds.TIME_FORMAT),
        Config(title = "Date format", subtitle = PreferenceHelper.getDateFormat(this),
            imageId = R.drawable.icon_date, id = ConfigIds.DATE_FORMAT),
        Config(title = "Watch style", subtitle = PreferenceHelper.getWatchStyle(this).toWatchStyle(this),
            imageId = R.drawable.icon_watch, id = ConfigIds.WATCH_STYLE),
        Config(title = "Tap indicator", subtitle = PreferenceHelper.shouldShowTap(this).toShowTapString(this),
            imageId = R.drawable.ic_notification, id = ConfigIds.SHOW_TAP),
        Config(title = "Screen time", subtitle = "${PreferenceHelper.getScreenTime(this)} seconds",
            imageId = R.drawable.ic_access_time, id = ConfigIds.SCREEN_TIME),
        Config(title = "Notification icons",
            subtitle = PreferenceHelper.getNotificationStatus(this).toNotificationStatusString(this),
            imageId = R.drawable.icon_notification, id = ConfigIds.NOTIFICATIONS),
        Config(title = "Weather", subtitle = PreferenceHelper.getLocationName(this),
            imageId = R.drawable.ic_icon_weather, id = ConfigIds.WEATHER),
        Config(title = "Google Fit", subtitle = PreferenceHelper.getFitDataSource(this).toFitDataSourceString(this),
            imageId = R.drawable.icon_steps, id = ConfigIds.FIT),
        Config(title = "More dials", imageId = R.drawable.menu_icon_watch, id = ConfigIds.MORE_DIAL),
        Config(title = "Promotion code", id = 8971),
        Config(title = "Premium", subtitle = if (isPremium) "Purchased" else "Buy premium",
            imageId = R.drawable.ic_lock_closed_inactive, readOnly = isPremium, id = 800)
    )
}

fun getWeatherSettings(context: Context): ArrayList<Config> {
    // With a custom place enabled, the row shows its address; otherwise it shows the stored
    // location name.
    val location = if (PreferenceHelper.getCustomPlaceStatus(context)) {
        PreferenceHelper.getCustomPlace(context).address
    } else {
        PreferenceHelper.getLocationName(context)
    }
    // Only unit 2 is shown as Celsius; every other stored value appears as Fahrenheit.
    return arrayListOf(
        Config(title = "Weather", type = TYPE_HEADER),
        Config(title = "Location", subtitle = location, imageId = R.drawable.ic_location, id = ConfigIds.WEATHER_LOCATION),
        Config(title = "Provider", subtitle = getWeatherProviderName(PreferenceHelper.getWeatherProviderApi(context)),
            imageId = R.drawable.ic_icon_weather, id = ConfigIds.WEATHER_PROVIDER),
        Config(title = "Unit", subtitle = if (PreferenceHelper.getWeatherUnit(context) == 2) "Celsius" else "Fahrenheit",
            id = ConfigIds.WEATHER_UNIT)
    )
}

/**
 * Each row's value is the provider id that WeatherController.setProvider takes.
 */
fun getWeatherProviders(context: Context): ArrayList<Config> {
    // The stored provider id marks its row as Selected. A stored id other than 1 or 2 marks
    // neither row.
    val selected = PreferenceHelper.getWeatherProviderApi(context)
    return arrayListOf(
        Config(title = "Weather provider", type = TYPE_HEADER),
        Config(title = getWeatherProviderName(1), subtitle = if (selected == 1) "Selected" else null, value = 1),
        Config(title = getWeatherProviderName(2), subtitle = if (selected == 2) "Selected" else null, value = 2)
    )
}

/**
 * Any id other than 2 is named OpenWeatherMap, so an unknown stored id still gets a label in the
 * provider row.
 */
private fun getWeatherProviderName(provider: Int): String {
    return if (provider == 2) "Dark Sky" else "OpenWeatherMap"
}

fun getFitSettings(context: Context): ArrayList<Config> {
    // Null when no Google account has signed in. The elvis operator below covers both a null
    // account and a null email, showing "Not signed in".
    val account = GoogleSignIn.getLastSignedInAccount(context)
    return arrayListOf(
        Config(title = "Google Fit", type = TYPE_HEADER),
        Config(title = "Distance unit", subtitle = PreferenceHelper.getDistanceUnit(context).toDistanceUnitString(context),
            imageId = R.drawable.icon_distance, id = ConfigIds.DISTANCE),
        Config(title = "Fit account", subtitle = account?.email ?: "Not signed in", imageId = R.drawable.icon_steps,
            id = ConfigIds.FIT_ACCOUNT),
        Config(title = "Data source", subtitle = PreferenceHelper.getFitDataSource(context).toFitDataSourceString(context),
            imageId = R.drawable.icon_phone, id = ConfigIds.FIT_DATA_SOURCE)
    )
}

/**
 * Each row's value is the screen time in seconds.
 */
fun getScreenTimes(context: Context): ArrayList<Config> {
    // Compared against each option's parsed seconds, so exactly one row is marked when the stored
    // time equals one of the six options, and none otherwise.
    val selected = PreferenceHelper.getScreenTime(context)
    val configs = arrayListOf(Config(title = "Screen time", type = TYPE_HEADER))
    // Labels are kept as strings for the titles, and toScreenTime turns each one into the row's
    // value.
    listOf("5", "10", "15", "20", "30", "60").forEach {
        val seconds = it.toScreenTime()
        configs.add(Config(title = "$it seconds", subtitle = if (seconds == selected) "Selected" else null,
            imageId = R.drawable.ic_access_time, value = seconds))
    }
    return configs
}

fun getNotificationsOptions(context: Context): ArrayList<Config> {
    // Both rows label their boolean with toShowTapString, giving the same wording as the tap
    // indicator row.
    return arrayListOf(
        Config(title = "Notification icons", type = TYPE_HEADER),
        Config(title = "Top icons", subtitle = PreferenceHelper.isTopIconShown(context).toShowTapString(context),
            imageId = R.drawable.icon_notification, id = ConfigIds.ICONS_TOP),
        Config(title = "Bottom icons", subtitle = PreferenceHelper.isBottomIconShown(context).toShowTapString(context),
            imageId = R.drawable.icon_notification, id = ConfigIds.ICONS_BOTTOM)
    )
}

/**
 * The time zone rows that complication/ConfigUtil.kt computes, as Config rows.
 */
fun getTimeZones(context: Context): ArrayList<Config> {
    val configs = ArrayList<Config>()
    // getTimeZoneSlots is the complication package's getTimeZones, renamed on import because this
    // function has the same name.
    getTimeZoneSlots(context).forEach {
        // Arguments are passed by position, so their order must follow Config's constructor.
        // Several of them are Ints, such as bgColor, imageId, imageTint, type, value and id, so
        // swapping two of them would still compile but fill the wrong fields.
        configs.add(Config(it.bgColor, it.imageId, it.imageTint, it.slotName, it.subtitle, it.enabled, it.type, it.value,
            it.id, it.timeZoneId, it.readOnly))
    }
    return configs
}
