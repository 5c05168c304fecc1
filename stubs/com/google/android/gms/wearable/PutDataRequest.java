// Stand-in for Play services' wearable PutDataRequest (the real client needs Google Play services
// and a paired watch): what DataClient.putDataItem stores.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {

    public static final String WEAR_URI_SCHEME = "wear";

    private final Uri uri;
    final DataMap dataMap;

    PutDataRequest(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
