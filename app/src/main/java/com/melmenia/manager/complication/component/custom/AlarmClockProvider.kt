/*
 * Publishes the system's next-alarm text as a complication, and falls back to a string resource
 * when no alarm is set. Each call to updateData rebuilds the title and subtitle and pushes a new
 * Complication into the BehaviorSubject. getData hands out that subject, so every subscriber gets
 * the latest value at once.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.provider.Settings
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.alarmClockId

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class AlarmClockProvider (val context: Context) : ComplicationProvider() {

    override val complicationID: Int = alarmClockId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()

    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Alarm Clock"

        val nextAlarmString = Settings.System.getString(context.contentResolver, Settings.System.NEXT_ALARM_FORMATTED)
        // A null setting means no alarm is set; otherwise text such as "Tue 7:00 AM" becomes "Tue
        // 7:00 am".
        subtitle = nextAlarmString?.replace("AM", "am")?.replace("PM", "pm") ?: context.getString(R.string.complication_alarm_clock)

        setIconId(R.drawable.icon_alarm)

        val complication = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(
            title,
            subtitle
        ).apply {
            // The check is case-sensitive, so it depends on the lowercasing done above.
            hasUnit = subtitle.contains("am") || subtitle.contains("pm")
        })
        subject.onNext(complication)
    }

    override fun getData(): Observable<Complication> {
        return subject
    }

}
