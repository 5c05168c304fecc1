package com.melmenia.manager.config.activity

import android.content.Context
import com.melmenia.manager.R
import java.util.Locale

/**
 * Formats the given data from the entry to an integer value
 * @return numeric value of this string
 */
fun String.toScreenTime(): Int {
    // Surrounding spaces are trimmed, and any unlisted value, blank included, falls back to 5. For
    // example, " 30 " gives 30 and "45" gives 5.
    return when (this.trim()) {
        "60" -> 60
        "30" -> 30
        "20" -> 20
        "15" -> 15
        "10" -> 10
        else -> 5
    }
}

/**
 * Formats the given data from the entry to an integer value
 * @return numeric value of this string
 */
fun String.toTimeFormat(): Int {
    // Only "12h" gives 12; anything else, including "12", gives 24.
    return when (this.trim()) {
        "12h" -> 12
        else -> 24
    }
}

/**
 * Formats the given data from the entry to an integer value
 * @return numeric value of this string
 */
fun String.toShowTap(): Int {
    // Only "1" gives 1; every other entry gives 2.
    return when (this.trim()) {
        "1" -> 1
        else -> 2
    }
}

/**
 * Formats the given data from the entry to string
 * @return string value of this boolean
 */
fun Boolean.toShowTapString(context: Context): String {
    // This uses the same on/off mapping as toChangeOnTapString.
    return if (this) {
        context.getString(R.string.on)
    } else {
        context.getString(R.string.off)
    }
}

/**
 * Formats the given data from the entry to string
 * @return string value of this boolean
 */
fun Boolean.toChangeOnTapString(context: Context): String {
    return if (this) {
        context.getString(R.string.on)
    } else {
        context.getString(R.string.off)
    }
}

/**
 * Formats the given data from the entry to string
 * @return string value of this integer
 */
fun Int.toDistanceUnitString(context: Context): String {
    // Only 1 maps to the mile string. 2, which toDistanceUnit returns for anything but "mile", and
    // every other value map to kilometres.
    return if (this == 1) {
        context.getString(R.string.distance_mile)
    } else {
        context.getString(R.string.distance_kilometer)
    }
}

/**
 * Formats the given data from the entry to string
 * @return string value of this integer
 */
fun Int.toNotificationStatusString(context: Context): String {
    // Any value other than 1, 2 or 4, including 3 and 0, falls to the notif_both string.
    return when (this) {
        1 -> {
            context.getString(R.string.notif_top)
        }
        2 -> {
            context.getString(R.string.notif_bottom)
        }
        4 -> {
            context.getString(R.string.notif_none)
        }
        else -> {
            context.getString(R.string.notif_both)
        }
    }
}

/**
 * Formats the given data from the entry to an integer value
 * @return numeric value of this string
 */
fun String.toDistanceUnit(): Int {
    // Case and surrounding spaces are ignored. For example, " Mile" gives 1 and "km" gives 2.
    return when (this.trim().lowercase(Locale.getDefault())) {
        "mile" -> 1
        else -> 2
    }
}

/**
 * Formats the given data from the entry to string
 * @return string value of this integer
 */
fun Int.toFitDataSourceString(context: Context): String {
    // Only 2 selects the phone string; every other value selects wear.
    return if (this == 2) {
        context.getString(R.string.fit_data_source_phone)
    } else {
        context.getString(R.string.fit_data_source_wear)
    }
}

/**
 * Formats the given data from the entry to string
 * @return string value of this integer
 */
fun Int.toWatchStyle(context: Context): String {
    // Values outside 2..4 fall back to the linear style string.
    return when (this) {
        2 -> {
            context.getString(R.string.style_hour)
        }
        3 -> {
            context.getString(R.string.style_minute)
        }
        4 -> {
            context.getString(R.string.style_second)
        }
        else -> context.getString(R.string.style_linear)
    }
}

/**
 * Formats the given data from the entry to an integer value
 * @return numeric value of this string
 */
fun String.toWeatherUnit(): Int {
    // Case and spaces are ignored. For example, " Celsius" gives 2 and anything else gives 1.
    return when (this.trim().lowercase(Locale.getDefault())) {
        "celsius" -> 2
        else -> 1
    }
}
