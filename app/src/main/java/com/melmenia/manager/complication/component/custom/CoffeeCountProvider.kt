/*
 * Shows the stored coffee count as a complication. init and every updateData read the count from
 * PreferenceHelper, build the title and subtitle, and push a new Complication into the
 * BehaviorSubject. getData returns that subject, which replays the latest value to new
 * subscribers.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.coffeeCountId
import com.melmenia.manager.util.PreferenceHelper

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class CoffeeCountProvider(val context: Context) : ComplicationProvider() {

    override val complicationID: Int = coffeeCountId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()

    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Coffee Count"
        // The count is re-read on every call, so updateData must be called after the count changes
        // for the complication to follow.
        subtitle = PreferenceHelper.getCoffeeCount(context).toString()

        setIconId(R.drawable.icon_coffee)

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
