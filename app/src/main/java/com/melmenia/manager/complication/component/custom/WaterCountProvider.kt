/*
 * Publishes a "Water Count" complication with the water count stored in preferences. Each call to
 * init or updateData reads the value again and pushes a new Complication into a BehaviorSubject
 * that getData exposes.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.waterCountId
import com.melmenia.manager.util.PreferenceHelper

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class WaterCountProvider(private val context: Context) : ComplicationProvider() {

    override val complicationID = waterCountId
    override var title = ""
    override var subtitle = ""
    override fun init() {

        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Water Count"


        // Prepending "" turns the stored count into text, so 3 becomes "3".
        subtitle = "" + PreferenceHelper.getWaterCount(context)


        setIconId(R.drawable.icon_water)
        val complication = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle))
        subject.onNext(complication)
    }

    val subject: BehaviorSubject<Complication> = BehaviorSubject.create()
    override fun getData(): Observable<Complication> {
        return subject
    }
}
