/*
 * Listens for data-layer changes from the watch and reacts by item path. A battery or new-data
 * request enqueues a SyncWorker, which reads and sends fresh data. A complication success item is
 * parsed and then answered on the parse path with the ensure flag. Items with other paths are
 * ignored.
 */
package com.melmenia.manager

import android.util.Log

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.WearableListenerService
import com.melmenia.manager.complication.parseComplicationData
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.util.PreferenceHelper

class WearRequestListenerService : WearableListenerService() {

    companion object {
        private val TAG = this.javaClass.simpleName
    }

    override fun onDataChanged(dataEventBuffer: DataEventBuffer?) {

        Log.e(TAG, "Request received from wear to send updated data")

        for (event in dataEventBuffer!!) {
            // Deleted items are handled like changed ones, so removing a request item on the watch
            // also triggers a sync.
            if (event.type == DataEvent.TYPE_CHANGED || event.type == DataEvent.TYPE_DELETED) {
                val item = event.dataItem

                val dataMapItem = DataMapItem.fromDataItem(item)
                val dataMap = dataMapItem.dataMap

                // An item without a path is skipped, and the loop moves on to the next event.
                when (item.uri.path ?: continue) {
                    "/watch_face_config/manager/settings/battery" -> {
                        // get step data from fit and prepare a DataMap to send
                        syncData()
                    }
                    "/watch_face_config/manager/new_data_request" -> {
                        // get step data from fit and prepare a DataMap to send
                        syncData()
                    }
                    "/watch_face_config/manager/settings/compliation/success" -> {
                        Log.i(TAG, "received complication data map $dataMap")
                        // The acknowledgement is sent only after parseComplicationData has
                        // returned.
                        parseComplicationData(dataMap, applicationContext)
                        notifyComplicationChanged()
                    }
                }


            }
        }
    }

    private fun notifyComplicationChanged() {
        val dataMap = DataMap()

        dataMap.putString(
            "EnsureFlag",
            PreferenceHelper.getEnsureFlag(this)
        )

        val dataSender = DataSender(
            path = "/watch_face_config/manager/settings/compliation/parse",
            dataMap = dataMap,
            context = applicationContext
        )

        dataSender.start()

    }

    private fun syncData() {
        val workManager = WorkManager.getInstance()

        // Each call enqueues a new one-time request without a unique name, so several requests in
        // quick succession start several workers.
        val saveRequest = OneTimeWorkRequest.Builder(SyncWorker::class.java).build()

        workManager.enqueue(saveRequest)
    }
}
