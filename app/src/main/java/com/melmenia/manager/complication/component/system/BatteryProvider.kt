/*
 * Publishes a battery complication whose subtitle is the watch face's shared battery text, rebuilt
 * each time updateData is called. init runs one build, so the BehaviorSubject returned by getData
 * holds a value from the start.
 */
package com.melmenia.manager.complication.component.system

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.batteryId
import com.melmenia.manager.util.CanvasWatchFaceService

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class BatteryProvider(val context: Context, val watchFaceService: CanvasWatchFaceService.Engine) : ComplicationProvider() {

    val TAG = this::class.java.simpleName

    override val complicationID: Int = batteryId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()

    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Battery"
        subtitle = MyWatchFace.wearBattery
        setIconId(R.drawable.icon_watch_3)

        // Fails if the battery text is not a plain percentage number
        subtitle.replace("%", "").trim().toInt()

        // The parsed number above is discarded. When parsing throws, the method exits before
        // publishing, so subscribers keep the previous complication even though the title and icon
        // are already updated.
        val complication = Complication(
            complicationID,
            com.melmenia.manager.complication.data.ComplicationData(title, subtitle)
        )

        subject.onNext(complication)
    }

    override fun getData(): Observable<Complication> = subject
}
