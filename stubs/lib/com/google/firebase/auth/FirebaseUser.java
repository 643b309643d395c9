package com.google.firebase.auth;

/** Stand-in for a Firebase user; the app only asks whether there is one. */
public final class FirebaseUser {
}
