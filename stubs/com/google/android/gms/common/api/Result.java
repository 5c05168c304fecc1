// Stand-in for Play services' Result (play-services-basement; the build leaves Play services out,
// as they need the Google Play services app): an API answer with its Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
