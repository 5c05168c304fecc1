// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth signs in through Google
// Play services and Google's servers, which no machine here has). The sign-in intent goes to no
// screen (its result yields a failed task, see GoogleSignIn); sign-out and revoke forget the
// signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(context, null);
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.setLastSignedInAccount(context, null);
        return Tasks.forResult(null);
    }
}
