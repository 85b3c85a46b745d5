/*
 * Stand-in for Firebase Auth's profile of a user at one provider.
 */
package com.google.firebase.auth;

import android.net.Uri;

/**
 * A class here; in Firebase Auth, UserInfo is an interface.
 */
public class UserInfo {
    final String mProviderId;
    final String mUid;
    String mDisplayName;
    Uri mPhotoUrl;

    UserInfo(String providerId, String uid, String displayName, Uri photoUrl) {
        mProviderId = providerId;
        mUid = uid;
        mDisplayName = displayName;
        mPhotoUrl = photoUrl;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}
