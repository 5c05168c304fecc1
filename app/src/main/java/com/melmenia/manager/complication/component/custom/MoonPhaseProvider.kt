/*
 * Computes today's moon phase from the device clock each time init or updateData runs. It turns
 * the phase number into a name for the subtitle and into a drawable for the icon, then pushes the
 * result into the BehaviorSubject that getData exposes.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.moonPhaseId
import com.melmenia.manager.util.MoonCalculation
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar

class MoonPhaseProvider(val context: Context) : ComplicationProvider() {
    override val complicationID: Int = moonPhaseId
    override var title = ""
    override var subtitle = ""
    val subject: BehaviorSubject<Complication> = BehaviorSubject.create()

    val moonCalculator = MoonCalculation()


    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Moon Phase"

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()

        // Calendar.MONTH is zero-based, so January is passed as 0, and DATE is the day of the
        // month.
        val phase =
                moonCalculator.moonPhase(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
        subtitle = moonCalculator.phaseName(phase)
        setIconId(getMoonPhaseDrawableId(phase))

        val data = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle))
        subject.onNext(data)
    }

    private fun getMoonPhaseDrawableId(phase: Int): Int {
        // Looks the icon up by name, so phase 3 resolves to the drawable moon_phase_3.
        // getIdentifier returns 0 when no drawable has that name.
        return context.resources.getIdentifier("moon_phase_$phase", "drawable", context.packageName)
    }

    override fun getData(): Observable<Complication> = subject
}
