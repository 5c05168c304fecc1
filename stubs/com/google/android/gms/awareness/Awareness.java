// Stand-in for Play services' Awareness entry point (play-services-awareness is served by no
// registry and needs Google Play services): hands out the snapshot client.
package com.google.android.gms.awareness;

import android.content.Context;

public final class Awareness {

    private Awareness() {
    }

    public static SnapshotClient getSnapshotClient(Context context) {
        return new SnapshotClient(context);
    }
}
