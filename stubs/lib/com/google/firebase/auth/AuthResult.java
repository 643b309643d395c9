package com.google.firebase.auth;

/** Stand-in for the result of a Firebase sign-in. */
public final class AuthResult {
}
