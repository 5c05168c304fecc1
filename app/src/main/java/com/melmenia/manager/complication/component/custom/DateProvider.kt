/*
 * Shows today's day and month as a complication, ordered by the user's date-format preference.
 * updateData reads the clock only when it runs, so the date advances only when updateData is
 * called again. Each call pushes a Complication into the BehaviorSubject returned by getData.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.dateId
import com.melmenia.manager.util.PreferenceHelper

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateProvider(val context: Context) : ComplicationProvider() {

    val TAG = this.javaClass.simpleName

    override val complicationID: Int = dateId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()

    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Date"
        setIconId(R.drawable.icon_date)

        val dateFormatString = PreferenceHelper.getDateFormat(context)

        val calendar = Calendar.getInstance()
        val date = calendar.time

        // Both orders use the default locale and neither includes the year; on 5 March they give
        // "03.05" and "05.03".
        val monthFirstDate = SimpleDateFormat("MM.dd", Locale.getDefault()).format(date)
        val dayFirstDate = SimpleDateFormat("dd.MM", Locale.getDefault()).format(date)
        // Only the exact string "mm.dd.yy" selects month-first; any other stored value falls back
        // to day-first.
        subtitle = if (dateFormatString == "mm.dd.yy") monthFirstDate else dayFirstDate

        val complication = Complication(
            complicationID, com.melmenia.manager.complication.data.ComplicationData(
                title,
                subtitle
            )
        )
        subject.onNext(complication)
    }

    override fun getData(): Observable<Complication> {
        return subject
    }

}
