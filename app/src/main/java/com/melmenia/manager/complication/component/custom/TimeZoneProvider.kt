/*
 * Publishes a "Time Zone" complication with the current time in a time zone chosen in preferences.
 * Each call to init or updateData reads the 12/24-hour preference and the time zone ID, formats
 * the current instant, and pushes the result into a BehaviorSubject returned by getData. The time
 * shown only changes when updateData runs again.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.timeZoneId
import com.melmenia.manager.util.PreferenceHelper

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class TimeZoneProvider(private val context: Context) : ComplicationProvider() {

    override val complicationID = timeZoneId
    override var title = ""
    override var subtitle = ""
    override fun init() {

        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Time Zone"
        setIconId(R.drawable.icon_timezone)

        // A preference value of 24 gives "HH:mm", for example "15:07". Any other value gives
        // "hh:mm a", for example "03:07 PM".
        val timeFormat = if (PreferenceHelper.getTimeFormat(context) == 24) "HH:mm" else "hh:mm a"
        val timeFormatter = SimpleDateFormat(timeFormat)
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize.
        timeFormatter.timeZone = TimeZone.getTimeZone(PreferenceHelper.getCustomTimeZone(context))
        val calendar: Calendar = Calendar.getInstance()
        // Lower-cases the AM/PM marker, so "03:07 PM" becomes "03:07 pm".
        subtitle = timeFormatter.format(calendar.time).replace("AM","am").replace("PM","pm")


        val complication = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle))
        subject.onNext(complication)
    }

    val subject: BehaviorSubject<Complication> = BehaviorSubject.create()
    override fun getData(): Observable<Complication> {
        return subject
    }
}
