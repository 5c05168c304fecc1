// Stand-in for the Wear support library's ProviderInfoRetriever (com.google.android.support:
// wearable is served by no registry): asks the system which providers fill a watch face's slots.
// There is no system to ask here, so it reports nothing.
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.Executor;

public class ProviderInfoRetriever {

    public abstract static class OnProviderInfoReceivedCallback {
        public abstract void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo info);
    }

    public ProviderInfoRetriever(Context context, Executor executor) {
    }

    public void init() {
    }

    public void release() {
    }

    public void retrieveProviderInfo(OnProviderInfoReceivedCallback callback, ComponentName watchFace,
                                     int... watchFaceComplicationIds) {
    }
}
