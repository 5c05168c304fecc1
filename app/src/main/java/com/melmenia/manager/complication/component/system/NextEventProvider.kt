/*
 * Publishes the next event taken from the watch face's shared event text, rebuilt on each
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
import com.melmenia.manager.core.complication.nextEventId
import com.melmenia.manager.util.CanvasWatchFaceService

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class NextEventProvider(val context: Context, val watchFaceService: CanvasWatchFaceService.Engine) : ComplicationProvider() {

    val TAG = this::class.java.simpleName

    override val complicationID: Int = nextEventId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()

    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        // Text with colons is split on every colon: "A:B:C" gives the title "AB" and the subtitle
        // "C", and any parts after the third are dropped. With only one colon, the subtitle keeps
        // its earlier value.
        if (MyWatchFace.nextEvent.contains(":")) {
            val eventString = MyWatchFace.nextEvent.split(":")
            title = eventString[0]
            if (eventString.size > 1)
                title += MyWatchFace.nextEvent.split(":")[1]
            if (eventString.size > 2)
                subtitle = MyWatchFace.nextEvent.split(":")[2]
        } else {
            // Without a colon the title keeps its earlier value, and text containing "no upcoming
            // events", in any letter case, shows "None".
            subtitle = if (MyWatchFace.nextEvent.contains("no upcoming events", true)) "None" else MyWatchFace.nextEvent
        }
        setIconId(R.drawable.icon_next_event)

        val complication = Complication(
            complicationID,
            com.melmenia.manager.complication.data.ComplicationData(title, subtitle)
        )

        subject.onNext(complication)
    }

    override fun getData(): Observable<Complication> = subject
}
