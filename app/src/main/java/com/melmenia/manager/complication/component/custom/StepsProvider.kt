/*
 * Publishes a "Steps" complication with the stored step count. For users without premium status it
 * shows "-" instead. Each call to init or updateData reads preferences again and pushes a new
 * Complication into a BehaviorSubject that getData exposes.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.stepId
import com.melmenia.manager.util.PreferenceHelper

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class StepsProvider(private val context: Context) : ComplicationProvider() {

    override val complicationID = stepId
    override var title: String = ""
    override var subtitle: String = ""
    override fun init() {

        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Steps"
        // The premium flag is checked on every update, so a change in status shows up on the next
        // updateData call.
        subtitle = if (PreferenceHelper.getPremiumStatus(context)) {
            PreferenceHelper.getSteps(context).toString()
        } else {
            "-"
        }

        // The icon is set before the Complication is built, and that object is what subscribers
        // receive.
        setIconId(R.drawable.icon_steps)
        val complication = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle))
        subject.onNext(complication)
    }

    val subject: BehaviorSubject<Complication> = BehaviorSubject.create()
    override fun getData(): Observable<Complication> {
        return subject
    }
}
