/*
 * Stand-in for Firebase Auth, with its accounts in memory. A Facebook credential is good only for
 * a token that the Facebook stand-in issued; its user gets a "facebook.com" provider entry with
 * the Facebook user id and name. Every call but signOut fails while the device has no active
 * network. Auth-state listeners are told on the main looper when added and on each sign-in or
 * sign-out.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;

    /**
     * Accounts exist only in this map for the life of the process; the SDK keeps them on
     * Firebase's servers.
     */
    private final Map<String, FirebaseUser> mUsersByFacebookId = new HashMap<String, FirebaseUser>();
    private final List<AuthStateListener> mListeners = new CopyOnWriteArrayList<AuthStateListener>();
    private FirebaseUser mCurrentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        if (!isOnline()) {
            return Task.forException(networkError());
        }
        return signIn(new FirebaseUser());
    }

    /**
     * Signs in the user the Facebook account belongs to, or a new user made for it.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Exception error = check(credential);
        if (error != null) {
            return Task.forException(error);
        }
        AccessToken facebookToken = AccessToken.issued(credential.mFacebookToken);
        FirebaseUser user = mUsersByFacebookId.get(facebookToken.getUserId());
        if (user == null) {
            user = new FirebaseUser();
            UserInfo profile = addFacebook(user, facebookToken);
            user.mDisplayName = profile.mDisplayName;
            user.mPhotoUrl = profile.mPhotoUrl;
        }
        return signIn(user);
    }

    /**
     * The user keeps its uid; a Facebook account that already belongs to a user is refused.
     */
    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        Exception error = check(credential);
        if (error != null) {
            return Task.forException(error);
        }
        AccessToken facebookToken = AccessToken.issued(credential.mFacebookToken);
        if (mUsersByFacebookId.containsKey(facebookToken.getUserId())) {
            // A plain Exception here, where the SDK fails with a
            // FirebaseAuthUserCollisionException.
            return Task.forException(new Exception("This Facebook account already belongs to a user"));
        }
        addFacebook(user, facebookToken);
        return Task.forResult(new AuthResult(user));
    }

    public void signOut() {
        mCurrentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        notifyListener(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        mCurrentUser = user;
        notifyListeners();
        return Task.forResult(new AuthResult(user));
    }

    private UserInfo addFacebook(FirebaseUser user, AccessToken facebookToken) {
        String facebookId = facebookToken.getUserId();
        UserInfo profile = new UserInfo("facebook.com", facebookId, facebookToken.getName(),
                Uri.parse("https://graph.facebook.com/" + facebookId + "/picture"));
        user.addProvider(profile);
        mUsersByFacebookId.put(facebookId, user);
        return profile;
    }

    private static Exception check(AuthCredential credential) {
        if (!isOnline()) {
            return networkError();
        }
        if (AccessToken.issued(credential.mFacebookToken) == null) {
            // A plain Exception, where the SDK gives a FirebaseAuthInvalidCredentialsException.
            return new Exception("The Facebook access token is not valid");
        }
        return null;
    }

    private void notifyListeners() {
        for (AuthStateListener listener : mListeners) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    static boolean isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) FirebaseApp.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    static Exception networkError() {
        // A plain Exception, where the SDK fails with a FirebaseNetworkException.
        return new Exception("No active network");
    }
}
