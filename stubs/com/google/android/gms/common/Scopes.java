// Stand-in for Play services' Scopes (play-services-basement; the build leaves Play services out,
// as they need the Google Play services app): the Fit OAuth scopes the app asks for.
package com.google.android.gms.common;

public final class Scopes {
    public static final String FITNESS_ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";
    public static final String FITNESS_ACTIVITY_WRITE = "https://www.googleapis.com/auth/fitness.activity.write";
    public static final String FITNESS_LOCATION_READ = "https://www.googleapis.com/auth/fitness.location.read";
    public static final String FITNESS_LOCATION_WRITE = "https://www.googleapis.com/auth/fitness.location.write";

    private Scopes() {
    }
}
