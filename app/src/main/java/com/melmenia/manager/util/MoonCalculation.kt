package com.melmenia.manager.util

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * Moon phase of a day, in eighths of the lunar cycle: 0 new, 2 first quarter, 4 full, 6 last
 * quarter.
 */
class MoonCalculation {

    /** month is 0-based, as Calendar.MONTH gives it. */
    fun moonPhase(year: Int, month: Int, day: Int): Int {
        val noon = GregorianCalendar(TimeZone.getTimeZone("UTC")).apply {
            clear()
            set(year, month, day, 12, 0)
        }
        val daysSinceNewMoon = (noon.timeInMillis - KNOWN_NEW_MOON_MS) / DAY_MS.toDouble()
        // Age within the current cycle, 0 until SYNODIC_MONTH, also for days before the known one
        val age = (daysSinceNewMoon % SYNODIC_MONTH + SYNODIC_MONTH) % SYNODIC_MONTH
        return (age / SYNODIC_MONTH * 8 + 0.5).toInt() % 8
    }

    fun phaseName(phase: Int): String {
        return when (phase) {
            0 -> "New Moon"
            1 -> "Waxing Crescent"
            2 -> "First Quarter"
            3 -> "Waxing Gibbous"
            4 -> "Full Moon"
            5 -> "Waning Gibbous"
            6 -> "Last Quarter"
            else -> "Waning Crescent"
        }
    }

    companion object {
        private const val SYNODIC_MONTH = 29.530588853
        private const val DAY_MS = 86400000L
        // New moon of 6 January 2000, 18:14 UTC
        private val KNOWN_NEW_MOON_MS = GregorianCalendar(TimeZone.getTimeZone("UTC")).apply {
            clear()
            set(2000, Calendar.JANUARY, 6, 18, 14)
        }.timeInMillis
    }
}
