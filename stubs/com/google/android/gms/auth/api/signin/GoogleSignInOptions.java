// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth signs in through Google
// Play services and Google's servers, which no machine here has): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.FitnessOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the scopes, email flag and Fit extensions a sign-in asks for; here DEFAULT_SIGN_IN asks
 * for nothing, unlike Play services, whose default requests the user's ID and basic profile.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    private final List<Scope> scopes;
    private final boolean email;
    private final List<FitnessOptions> extensions;

    private GoogleSignInOptions(Builder builder) {
        scopes = new ArrayList<>(builder.scopes);
        email = builder.email;
        extensions = new ArrayList<>(builder.extensions);
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{scopes=" + scopes + ", email=" + email + ", extensions=" + extensions + "}";
    }

    public static final class Builder {
        private final List<Scope> scopes = new ArrayList<>();
        private boolean email;
        private final List<FitnessOptions> extensions = new ArrayList<>();

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            email = options.email;
            extensions.addAll(options.extensions);
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder addExtension(FitnessOptions extension) {
            extensions.add(extension);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
