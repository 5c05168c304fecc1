// Stand-in for Play services' ResultCallback (play-services-basement; the build leaves Play
// services out, as they need the Google Play services app).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
