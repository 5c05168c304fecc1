/*
 * Base type for each complication source: subclasses must supply init, updateData, getData (an
 * RxJava Observable of Complication) and complicationID. The receiver and destroy hooks do nothing
 * by default. Title, subtitle and icon are open properties with defaults.
 */
package com.melmenia.manager.complication.component

import android.support.wearable.complications.ComplicationData
import com.melmenia.manager.R
import com.melmenia.manager.complication.data.Complication
import io.reactivex.Observable

abstract class ComplicationProvider {

    abstract fun init()
    /**
     * ComplicationManager calls this with null on ticks and visibility changes to ask for a
     * refresh.
     */
    abstract fun updateData(complicationData: ComplicationData?)
    open fun registerReceiver(){}
    open fun unregisterReceiver(){}
    open fun onDestroy(){}
    abstract fun getData(): Observable<Complication>
    abstract val complicationID: Int

    open var title: String = ""
    open var subtitle: String = ""
    /**
     * Used until a subclass or changeIconId sets another icon.
     */
    open var iconId: Int = R.drawable.moon_phase_0 // default

    // Its own JVM name, since iconId's setter already takes setIconId
    @JvmName("changeIconId")
    fun setIconId(iconId: Int) {
        this.iconId = iconId
    }

}
