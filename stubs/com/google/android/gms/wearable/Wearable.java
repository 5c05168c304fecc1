// Stand-in for Play services' Wearable entry point (the real client needs Google Play services and
// a paired watch): hands out the loopback data and capability clients (see Loopback).
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient(context);
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(context);
    }
}
