// Stand-in for Play services' ApiException (play-services-basement; the build leaves Play services
// out, as they need the Google Play services app): a failed call and its Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": ");
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
