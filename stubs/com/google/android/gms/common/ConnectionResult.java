// Stand-in for Play services' ConnectionResult (play-services-basement; the build leaves Play
// services out, as they need the Google Play services app): the outcome of a connection.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
