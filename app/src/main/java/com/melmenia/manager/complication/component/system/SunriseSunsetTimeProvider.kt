/*
 * Publishes the sunrise or sunset time from the watch face's shared text, rebuilt on each
 * updateData call. init runs one build, so the BehaviorSubject returned by getData starts with a
 * value.
 */
package com.melmenia.manager.complication.component.system

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.sunriseSunsetTimeId
import com.melmenia.manager.util.CanvasWatchFaceService

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.util.Locale

class SunriseSunsetTimeProvider(val context: Context, val watchFaceService: CanvasWatchFaceService.Engine) : ComplicationProvider() {

    val TAG = this::class.java.simpleName

    override val complicationID: Int = sunriseSunsetTimeId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()

    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Sunrise/ Sunset"
        // The text is lower-cased first, then a space is put before the suffix, so "6:45AM"
        // becomes "6:45 am".
        subtitle = MyWatchFace.sunriseSunset.lowercase(Locale.getDefault())
            .replace("am", " am").replace("AM", " am")
            .replace("pm", " pm").replace("PM", " pm")
        // This checks the unchanged shared text, ignoring case: a time with "am" gets the sunrise
        // icon, while "pm" or text with neither gets the sunset icon.
        val iconRes = if (MyWatchFace.sunriseSunset.contains("am", true))
            R.drawable.icon_sunrise
        else R.drawable.icon_sunset
        setIconId(iconRes)

        val complication = Complication(
            complicationID,
            com.melmenia.manager.complication.data.ComplicationData(title, subtitle)
        )

        subject.onNext(complication)
    }

    override fun getData(): Observable<Complication> = subject
}
