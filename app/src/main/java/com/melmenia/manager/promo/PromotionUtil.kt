/*
 * Returns whether the current time lies strictly between two fixed calendar instants built from
 * one Calendar.
 */
package com.melmenia.manager.promo

import java.util.Calendar
import java.util.Date

fun isDateBetweenPromotion(): Boolean {
    val calendar = Calendar.getInstance()
    // Calendar.MONTH is zero-based, so the month values here are one less than the usual month
    // numbers.
    calendar.set(Calendar.YEAR, 2019)
    calendar.set(Calendar.MONTH, 11)
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    // Only year, month and day are set, so start and end keep the current hour, minute, second and
    // millisecond.
    val start = calendar.time

    calendar.set(Calendar.MONTH, 1)
    calendar.set(Calendar.DAY_OF_MONTH, 28)
    calendar.set(Calendar.YEAR, 2020)
    val end = calendar.time

    val now = Date(System.currentTimeMillis())

    // Both comparisons are strict, so a time exactly equal to start or end gives false.
    return now.after(start) && now.before(end)
}
