// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth signs in through Google
// Play services and Google's servers, which no machine here has): a signed-in account. Only a test
// makes one (GoogleSignIn.setLastSignedInAccount), as nobody can sign in here.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(String id, String email, String displayName, String givenName, String familyName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /** No photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
