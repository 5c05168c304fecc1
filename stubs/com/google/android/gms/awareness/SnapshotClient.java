// Stand-in for Play services' Awareness SnapshotClient (play-services-awareness is served by no
// registry and needs Google Play services): the location snapshot is the framework
// LocationManager's newest last known fix (which Robolectric lets a test set), null when there is
// none; without the location permission the task fails.
package com.google.android.gms.awareness;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.awareness.snapshot.LocationResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotClient {

    private final Context context;

    SnapshotClient(Context context) {
        this.context = context;
    }

    public Task<LocationResponse> getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new LocationResponse(newest));
    }
}
