package com.google.firebase.auth;

/** Stand-in for a Firebase credential: the Google id token, which may be null. */
public class AuthCredential {
    public final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
