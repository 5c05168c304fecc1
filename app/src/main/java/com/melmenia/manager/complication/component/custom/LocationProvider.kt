/*
 * Emits a location complication whose subtitle is the location name stored in preferences. It has
 * no subscription of its own, so the value changes only when init or updateData runs again. The
 * BehaviorSubject hands the latest Complication to late subscribers.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.locationId
import com.melmenia.manager.util.PreferenceHelper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class LocationProvider(val context: Context) : ComplicationProvider() {
    override val complicationID: Int = locationId
    override var title = ""
    override var subtitle = ""
    val subject: BehaviorSubject<Complication> = BehaviorSubject.create()

    override fun init() {
        // Emits once at start so getData has a value before any later refresh arrives.
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Location"
        subtitle = PreferenceHelper.getLocationName(context)
        setIconId(R.drawable.icon_location)

        val data = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle))
        subject.onNext(data)
    }

    override fun getData(): Observable<Complication> = subject
}
