/*
 * Maps a numeric weather state and part of day to a drawable resource id. getIcon uses the ambient
 * set when isAmbient is true. Otherwise it uses the night set for part-of-day 3 or 4 and the day
 * set for any other value. Each table falls back to a clear-sky icon for states it does not list,
 * such as 1 or 9.
 */
package com.melmenia.manager.weather

import com.melmenia.manager.R

object WeatherIconProvider {

    /**
     * Example: getIcon(2, 3) returns few_clouds_night, getIcon(2, 1) returns few_clouds, and
     * getIcon(2, 3, true) returns a_few_clouds_night.
     */
    fun getIcon(weatherState: Int, partOfDay: Int, isAmbient: Boolean = false): Int {
        if (isAmbient) {
            return getAmbientIcon(weatherState, partOfDay)
        }
        // part-of-day values 3 and 4 use the night icons
        return when (partOfDay) {
            1 -> getDayIcon(weatherState, partOfDay)
            3 -> getNightIcon(weatherState, partOfDay)
            4 -> getNightIcon(weatherState, partOfDay)
            else -> getDayIcon(weatherState, partOfDay)
        }
    }

    /**
     * The ambient set has no separate night table, and only state 2 checks partOfDay. Any other
     * state gives the same icon by day and by night; for example, state 0 at part-of-day 4 gives
     * a_clear.
     */
    private fun getAmbientIcon(weatherState: Int, partOfDay: Int): Int {
        return when (weatherState) {
            2 -> if (partOfDay == 3 || partOfDay == 4) R.drawable.a_few_clouds_night else R.drawable.a_few_clouds
            3 -> R.drawable.a_clouds
            4 -> R.drawable.a_heavy_cloud
            5 -> R.drawable.a_storm
            6 -> R.drawable.a_rain
            7 -> R.drawable.a_heavy_rain
            8 -> R.drawable.a_snow
            10 -> R.drawable.a_wind
            11 -> R.drawable.a_fog
            else -> R.drawable.a_clear
        }
    }

    private fun getDayIcon(weatherState: Int, partOfDay: Int): Int {
        return when (weatherState) {
            2 -> R.drawable.few_clouds
            3 -> R.drawable.clouds
            4 -> R.drawable.heavy_clouds
            5 -> R.drawable.storm
            6 -> R.drawable.rain
            7 -> R.drawable.heavy_rain
            8 -> R.drawable.snow
            10 -> R.drawable.wind
            11 -> R.drawable.fog
            else -> R.drawable.clear
        }
    }

    /**
     * Differs from the day table only for state 2 and the fallback. The other listed states, 3 to
     * 8, 10 and 11, reuse the day drawables.
     */
    private fun getNightIcon(weatherState: Int, partOfDay: Int): Int {
        return when (weatherState) {
            2 -> R.drawable.few_clouds_night
            3 -> R.drawable.clouds
            4 -> R.drawable.heavy_clouds
            5 -> R.drawable.storm
            6 -> R.drawable.rain
            7 -> R.drawable.heavy_rain
            8 -> R.drawable.snow
            10 -> R.drawable.wind
            11 -> R.drawable.fog
            else -> R.drawable.clear_night
        }
    }
}
