// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth signs in through Google Play
// services and Google's servers, which no machine here has). It is a sign-in service that is not
// rebuilt: nobody is signed in unless a test sets an account (setLastSignedInAccount, kept for the
// running Application only), the sign-in intent's result yields a failed task, a permission
// request goes nowhere, and only a signed-in account holds the Fit permissions.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final String TAG = "GoogleSignIn";
    /** GoogleSignInStatusCodes.SIGN_IN_FAILED: the sign-in attempt did not succeed. */
    private static final int SIGN_IN_FAILED = 12500;

    private static Object owner;
    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    private static Object key(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }

    /** For tests: the account that counts as signed in within this Application (null: nobody). */
    public static synchronized void setLastSignedInAccount(Context context, GoogleSignInAccount account) {
        owner = key(context);
        lastSignedInAccount = account;
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return key(context) == owner ? lastSignedInAccount : null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return account != null;
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          FitnessOptions options) {
        Log.w(TAG, "no sign-in service here to grant " + options);
    }

    public static void requestPermissions(Fragment fragment, int requestCode, GoogleSignInAccount account,
                                          FitnessOptions options) {
        Log.w(TAG, "no sign-in service here to grant " + options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED)));
    }
}
