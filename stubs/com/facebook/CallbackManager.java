/*
 * Stand-in for the Facebook SDK's callback manager. It reads the login screen's answer:
 * RESULT_OK with a user id makes a new access token current and reports success, RESULT_OK
 * without one reports an error, anything else a cancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A class holding one login callback here; in the SDK CallbackManager is an interface whose
 * Factory returns an implementation.
 */
public class CallbackManager {
    private FacebookCallback<LoginResult> mLoginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> loginCallback) {
        mLoginCallback = loginCallback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || mLoginCallback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            mLoginCallback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(FacebookActivity.USER_ID);
        if (userId == null) {
            mLoginCallback.onError(new FacebookException("The login screen answered with no user"));
            return true;
        }
        ArrayList<String> granted = data.getStringArrayListExtra(FacebookActivity.PERMISSIONS);
        AccessToken accessToken = new AccessToken(userId, data.getStringExtra(FacebookActivity.NAME),
                granted == null ? new HashSet<String>() : new HashSet<String>(granted));
        AccessToken.setCurrentAccessToken(accessToken);
        mLoginCallback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
