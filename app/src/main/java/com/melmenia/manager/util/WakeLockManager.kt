/*
 * Holds one screen-dim wake lock, shared through a lazily created singleton, and acquires it
 * either for a set time or until released. Each acquire first releases a lock that is already
 * held, so only the newest request applies.
 */
package com.melmenia.manager.util

import android.os.PowerManager
import android.util.Log

class WakeLockManager private constructor(private val powerManager:PowerManager){

    private val TAG = javaClass.simpleName

    private val wakeLock:PowerManager.WakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "manager: WatchFaceWakelockTag")


    /** Activate wake lock for limited amount of time */
    fun acquireWakeLock(seconds:Int){
        releaseWakeLock()
        // A value of -1 gives a 10 ms timeout; otherwise seconds are turned into milliseconds, so
        // 5 becomes 5000.
        wakeLock.acquire(if(seconds == -1) 10L else (seconds*1000).toLong())
    }

    /** Keep screen on */
    fun keepScreenOn(){
        releaseWakeLock()
        wakeLock.acquire()
    }

    fun releaseWakeLock(){
        if(wakeLock.isHeld) {
            wakeLock.release()
            Log.i(TAG, "Wake lock releasing")
        }
    }

    companion object {
        private var wakeLockManager: WakeLockManager? = null

        fun getInstance(powerManager: PowerManager):WakeLockManager{
            if(wakeLockManager == null)
                wakeLockManager = WakeLockManager(powerManager)

            return wakeLockManager as WakeLockManager
        }
    }

}
