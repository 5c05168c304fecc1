// Stand-in for Play services' wearable PutDataMapRequest (the real client needs Google Play
// services and a paired watch): a path plus the DataMap to put there.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {

    private final Uri uri;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path(path).build();
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    /** Takes a copy of the map as it is now, as the real one serialises it. */
    public PutDataRequest asPutDataRequest() {
        DataMap copy = new DataMap();
        copy.putAll(dataMap);
        return new PutDataRequest(uri, copy);
    }
}
