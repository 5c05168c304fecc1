// Stand-in for Play services' WearableListenerService (the real one is bound by Google Play
// services when a paired device changes data). Here it registers itself on the loopback data
// layer (see Loopback) while it exists, from onCreate to onDestroy, and gets every data event in
// onDataChanged on the main looper; the manifest's path filters are not applied.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    private final DataClient.OnDataChangedListener listener = this::onDataChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        Wearable.getDataClient(this).addListener(listener);
    }

    @Override
    public void onDestroy() {
        Wearable.getDataClient(this).removeListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEventBuffer) {
    }
}
