package com.google.firebase.auth;

/** Stand-in for a Firebase user: the token it signed in with. */
public final class FirebaseUser {
    public final String id;

    public FirebaseUser(String id) {
        this.id = id;
    }
}
