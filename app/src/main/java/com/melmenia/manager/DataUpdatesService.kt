/*
 * Keeps a local-binder service whose one action enqueues a one-time SyncWorker run through
 * WorkManager when a bound client calls it.
 */
package com.melmenia.manager

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Bound by InfoReceiver, which starts the sync once connected.
 */
class DataUpdatesService : Service() {

    private val binder = LocalBinder()

    /**
     * Hands the service instance itself to clients in the same process.
     */
    inner class LocalBinder : Binder() {
        val service: DataUpdatesService
            get() = this@DataUpdatesService
    }

    override fun onBind(intent: Intent): IBinder = binder

    fun startSyncService() {
        val request = OneTimeWorkRequest.Builder(SyncWorker::class.java).build()
        // Each call enqueues a new, separate request, which WorkManager runs even after the
        // service is unbound.
        WorkManager.getInstance(applicationContext).enqueue(request)
    }
}
