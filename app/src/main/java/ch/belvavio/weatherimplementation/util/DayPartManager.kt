package ch.belvavio.weatherimplementation.util

import java.util.Calendar
import java.util.Date

/**
 * Holds the sunrise and sunset of the days a provider reported and splits a day into four parts:
 * 1 morning (sunrise to midday), 2 afternoon (midday to sunset), 3 evening (sunset to midnight)
 * and 4 night (midnight to sunrise).
 */
object DayPartManager {

    private val dayNightData = ArrayList<Pair<Date, Date>>()

    fun reset() {
        dayNightData.clear()
    }

    fun addDayNightData(sunrise: Date, sunset: Date) {
        dayNightData.add(Pair(sunrise, sunset))
    }

    /**
     * Uses the sunrise and sunset of the same calendar day, else of the last day added. With none
     * added, the day is taken as afternoon (2).
     */
    fun getPartOfDay(date: Date = Date()): Int {
        val dayNight = dayNightData.firstOrNull { isSameDay(it.first, date) }
            ?: dayNightData.lastOrNull()
            ?: return 2
        return getPartOfDay(date, dayNight.first, dayNight.second)
    }

    internal fun getPartOfDay(date: Date, sunrise: Date, sunset: Date): Int {
        val now = minuteOfDay(date)
        val sunriseMinute = minuteOfDay(sunrise)
        val sunsetMinute = minuteOfDay(sunset)
        return when {
            now < sunriseMinute -> 4
            now < (sunriseMinute + sunsetMinute) / 2 -> 1
            now < sunsetMinute -> 2
            else -> 3
        }
    }

    private fun minuteOfDay(date: Date): Int {
        val calendar = Calendar.getInstance().apply { time = date }
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }

    private fun isSameDay(first: Date, second: Date): Boolean {
        val one = Calendar.getInstance().apply { time = first }
        val two = Calendar.getInstance().apply { time = second }
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) &&
            one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR)
    }
}
