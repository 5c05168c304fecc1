/*
 * Shows the stored calorie count as a complication. init and each updateData read it from
 * PreferenceHelper and push a new Complication into the BehaviorSubject that getData returns, so
 * late subscribers still get the latest value.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.calorieId
import com.melmenia.manager.util.PreferenceHelper

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class CalorieProvider(val context: Context) : ComplicationProvider() {

    override val complicationID: Int = calorieId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()

    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Calorie"
        // The stored value is converted as-is and gets no unit suffix.
        subtitle = PreferenceHelper.getCalories(context).toString()

        setIconId(R.drawable.icon_calories)

        // hasUnit is not set for this complication.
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
