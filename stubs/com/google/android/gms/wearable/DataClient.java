// Stand-in for Play services' wearable DataClient (the real client needs Google Play services and
// a paired watch). A loopback (see Loopback): putDataItem stores the item under its path and hands
// a TYPE_CHANGED event to every registered OnDataChangedListener on the main looper;
// deleteDataItems removes the items stored at that path. Answers are completed Tasks.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataClient {

    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEventBuffer);
    }

    private final Loopback loopback;

    DataClient(Context context) {
        loopback = Loopback.of(context);
    }

    public Task<Void> addListener(OnDataChangedListener listener) {
        synchronized (loopback) {
            if (!loopback.listeners.contains(listener)) {
                loopback.listeners.add(listener);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        boolean removed;
        synchronized (loopback) {
            removed = loopback.listeners.remove(listener);
        }
        return Tasks.forResult(removed);
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        String path = request.getUri().getPath();
        DataItem item = new DataItem(Loopback.itemUri(path), request.dataMap);
        synchronized (loopback) {
            loopback.items.put(path, item);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            List<OnDataChangedListener> listeners;
            synchronized (loopback) {
                listeners = new ArrayList<>(loopback.listeners);
            }
            for (OnDataChangedListener listener : listeners) {
                listener.onDataChanged(new DataEventBuffer(
                        Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
            }
        });
        return Tasks.forResult(item);
    }

    public Task<Integer> deleteDataItems(Uri uri) {
        int removed;
        synchronized (loopback) {
            removed = loopback.items.remove(uri.getPath()) != null ? 1 : 0;
        }
        return Tasks.forResult(removed);
    }
}
