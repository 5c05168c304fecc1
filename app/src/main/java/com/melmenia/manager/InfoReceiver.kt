package com.melmenia.manager

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

/**
 * Each broadcast binds to DataUpdatesService, starts a sync once the connection arrives and then
 * unbinds.
 */
class InfoReceiver : BroadcastReceiver() {

    internal var dataUpdatesService: DataUpdatesService? = null

    override fun onReceive(context: Context, intent: Intent) {
        Log.e("LOCAITON_UPDATE", "IN RECEIVER")
        // Bind to the service and start syncing once it is connected.
        val serviceIntent = Intent(context.applicationContext, DataUpdatesService::class.java)
        // The application context is used because a receiver's own context may not bind to
        // services. BIND_AUTO_CREATE starts the service if it is not running.
        context.applicationContext.bindService(serviceIntent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {

                // This cast holds only while the service hands back its LocalBinder in this
                // process.
                val binder = service as DataUpdatesService.LocalBinder
                dataUpdatesService = binder.service
                dataUpdatesService?.startSyncService()
                // The sync is enqueued, so the binding is released.
                context.applicationContext.unbindService(this)

            }

            override fun onServiceDisconnected(name: ComponentName) {

                dataUpdatesService = null
            }
        }, Context.BIND_AUTO_CREATE)

    }
}
