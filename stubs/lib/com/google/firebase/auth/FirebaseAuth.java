package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Authentication (a sign-in service, not rebuilt here), under the names the app
 * calls: one process-wide instance whose current user (field f) is set by signing in with any
 * credential and cleared by b(). It knows no passwords.
 */
public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** The current user, null while signed out. */
    public FirebaseUser f;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Signs out. */
    public void b() {
        f = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        f = new FirebaseUser(credential.idToken);
        return Tasks.forResult(new AuthResult());
    }
}
