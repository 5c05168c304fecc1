// Stand-in for Play services' Awareness LocationResponse (play-services-awareness is served by no
// registry and needs Google Play services): the location of a snapshot.
package com.google.android.gms.awareness.snapshot;

import android.location.Location;

public class LocationResponse {

    private final Location location;

    public LocationResponse(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
