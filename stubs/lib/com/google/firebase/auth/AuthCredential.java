package com.google.firebase.auth;

/** Stand-in for a Firebase credential; any credential signs in. */
public class AuthCredential {
}
