// Stand-in for Play services' wearable DataItem (the real client needs Google Play services and a
// paired watch): a stored item, its uri (wear://<node>/<path>) and its DataMap.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {

    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "DataItem{" + uri + ", " + dataMap + "}";
    }
}
