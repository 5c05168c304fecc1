/*
 * Wraps a read of the battery capacity property in an RxJava Flowable, and each subscription runs
 * the create block again to get a fresh reading.
 */
package com.melmenia.manager

import android.content.Context
import android.os.BatteryManager
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class BatteryLevelReader {

    /**
     * Emits the phone's battery level in percent, once per subscription.
     */
    fun getBatteryLevel(context: Context): Flowable<Int> {
        // With BUFFER, the emitted value is held until the subscriber requests it.
        return Flowable.create({ emitter ->
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            emitter.onNext(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY))
        }, BackpressureStrategy.BUFFER)
    }
}
