package com.google.firebase.auth;

/** Stand-in for the result of a Firebase sign-in. */
public final class AuthResult {
    public final FirebaseUser user;

    public AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
