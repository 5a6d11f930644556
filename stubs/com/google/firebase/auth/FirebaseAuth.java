// Stand-in for Firebase Auth: one per process; the start and tests sign a user in by uid.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser user;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public FirebaseUser getCurrentUser() { return user; }

    public void signIn(String uid) { user = new FirebaseUser(uid); }

    public void signOut() { user = null; }
}
