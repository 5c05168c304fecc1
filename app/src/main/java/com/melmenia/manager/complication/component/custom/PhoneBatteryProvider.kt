/*
 * Shows the phone battery level stored in preferences as the subtitle, with a fixed phone icon. It
 * emits a new Complication into a BehaviorSubject on init and whenever updateData is called.
 * Nothing here subscribes to battery changes.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.phoneBatteryId
import com.melmenia.manager.util.PreferenceHelper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class PhoneBatteryProvider(val context: Context) : ComplicationProvider() {

    override val complicationID: Int = phoneBatteryId
    override var title = ""
    override var subtitle = ""
    val subject = BehaviorSubject.create<Complication>()





    override fun init() {
        updateData(null)
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Phone Battery"
        subtitle = PreferenceHelper.getPhoneBatteryLevel(context)
        setIconId(
            R.drawable.icon_phone_3
        )

        // Any level other than "--" is parsed after dropping "%" and spaces, so "85 %" gives 85.
        // Text that is not a whole number, such as "50.5%", makes toInt throw
        // NumberFormatException.
        if(subtitle !="--"){
            val percentage = subtitle.replace("%","").trim().toInt()

        }



        val data = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle))
        subject.onNext(data)
    }


    override fun getData(): Observable<Complication> = subject




}
