/*
 * Stand-in for Firebase Auth's result of a sign-in or link.
 */
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
