/*
 * Stand-in for a Firebase Auth user, kept in memory. A user with no provider entry is anonymous.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseUser extends UserInfo {
    private final String mIdToken = UUID.randomUUID().toString();
    private final List<UserInfo> mProviderData = new ArrayList<UserInfo>();

    FirebaseUser() {
        super("firebase", UUID.randomUUID().toString(), null, null);
    }

    void addProvider(UserInfo profile) {
        mProviderData.add(profile);
    }

    public List<UserInfo> getProviderData() {
        return mProviderData;
    }

    public boolean isAnonymous() {
        return mProviderData.isEmpty();
    }

    /**
     * This stub ignores forceRefresh and keeps one token per user; Firebase Auth fetches a fresh
     * token when it is true or expired.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (!FirebaseAuth.isOnline()) {
            return Task.forException(FirebaseAuth.networkError());
        }
        return Task.forResult(new GetTokenResult(mIdToken));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (!FirebaseAuth.isOnline()) {
            return Task.forException(FirebaseAuth.networkError());
        }
        mDisplayName = request.mDisplayName;
        mPhotoUrl = request.mPhotoUri;
        return Task.forResult(null);
    }
}
