/*
 * Sends one DataMap to the Wearable data layer on its own thread. The constructor fixes the path,
 * map and context, and start() runs run(), which copies the map into a new data request at that
 * path. Results are only logged, and callers get no callback.
 */
package com.melmenia.manager.core

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable

class DataSender(private var path: String, private var dataMap: DataMap, private val context: Context) : Thread() {
    val TAG: String = javaClass.simpleName

    override fun run() {
        Log.e(this.TAG, "sending data... $dataMap")
        sendDataMap(this.path, this.dataMap)
    }

    /**
     * Builds a PutDataMapRequest at the given path and copies every entry of dataMap into it.
     */
    private fun sendDataMap(path: String, dataMap: DataMap) {
        val putDataMapRequest: PutDataMapRequest = PutDataMapRequest.create(path)
        putDataMapRequest.dataMap.putAll(dataMap)
        val request: PutDataRequest = putDataMapRequest.asPutDataRequest()
        // Asks the data client to delete any item already at the request's URI before putting the
        // new one; neither returned task is awaited, so the client decides the order in which they
        // complete.
        Wearable.getDataClient(this.context).deleteDataItems(putDataMapRequest.uri)
        Wearable.getDataClient(this.context)
            .putDataItem(request)
            .addOnSuccessListener(object : OnSuccessListener<DataItem?> {
                override fun onSuccess(dataItem: DataItem?) {
                    Log.i(TAG, "DataMap sync successful")
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(it: Exception) {
                    Log.e(TAG, "DataMap sync failed")
                }
            })
    }
}
