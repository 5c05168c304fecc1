// Stand-in for Play services' Scope (play-services-basement; the build leaves Play services out,
// as they need the Google Play services app): an OAuth scope.
package com.google.android.gms.common.api;

public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
