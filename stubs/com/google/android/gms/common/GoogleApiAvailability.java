// Stand-in for Play services' GoogleApiAvailability (play-services-base asks the installed Google
// Play services app, which no machine here has). The stand-in services are always there, so it
// answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error can be resolved, as none arises. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** No repair dialog: there is nothing to repair. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}
