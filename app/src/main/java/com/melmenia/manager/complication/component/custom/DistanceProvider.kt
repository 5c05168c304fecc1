/*
 * Shows the stored distance as a complication, but only for premium users; everyone else sees "-".
 * Each updateData rereads both preferences and pushes a Complication into the BehaviorSubject that
 * getData returns.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.distanceId
import com.melmenia.manager.util.PreferenceHelper

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class DistanceProvider(val context: Context) : ComplicationProvider() {

    override val complicationID: Int = distanceId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()

    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Distance"
        // The stored distance string is used unchanged. Premium status is checked on every update,
        // so a change shows up on the next call.
        subtitle = if (PreferenceHelper.getPremiumStatus(context)) PreferenceHelper.getDistance(context) else "-"

        setIconId(R.drawable.icon_location)

        val complication = Complication(
            complicationID, com.melmenia.manager.complication.data.ComplicationData(
                title,
                subtitle
            ).apply {
                // Set even when the subtitle is the "-" placeholder.
                hasUnit = true
            })
        subject.onNext(complication)
    }

    override fun getData(): Observable<Complication> {
        return subject
    }

}
