/*
 * Publishes an unread-notification complication. Each updateData call copies the watch face's
 * shared unread-notification text into the subtitle under a fixed title and pushes a new
 * Complication into a BehaviorSubject, which getData returns. init runs one build, so the subject
 * holds a value before any other update arrives.
 */
package com.melmenia.manager.complication.component.system

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.notificationId
import com.melmenia.manager.util.CanvasWatchFaceService

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class NotificationProvider(val context: Context, val watchFaceService: CanvasWatchFaceService.Engine) : ComplicationProvider() {

    val TAG = this::class.java.simpleName

    override val complicationID: Int = notificationId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()

    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Unread Notification"
        // The text is copied as it is, with no parsing, so whatever the watch face stores is
        // shown.
        subtitle = MyWatchFace.unreadNotification
        setIconId(R.drawable.icon_notification)

        val complication = Complication(
            complicationID,
            com.melmenia.manager.complication.data.ComplicationData(title, subtitle)
        )

        subject.onNext(complication)
    }

    override fun getData(): Observable<Complication> = subject
}
