/*
 * Signs the player in with Facebook, exchanges the resulting access token for a Firebase sign-in,
 * and reports the outcome to a Lua function as an ILogin event string. Lua calls the static login
 * with a function handle, and the shared instance stores it and opens the Facebook login screen.
 * The callback registered in config then either forwards the token to Firebase or reports cancel
 * or error. config must run once before any login, because it supplies the activity, the Firebase
 * instance and the CallbackManager that Facebook results arrive through.
 */
package com.lansaren.piano;

import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.lansaren.piano.login.ILogin;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class FacebookLoginHelper {

    /**
     * Both this and the callback manager are set in config and stay null until then, so a login
     * before config fails.
     */
    private FirebaseAuth _auth;
    private CallbackManager _callbackManager;

    private String TAG = "FacebookLoginHelper";
    private AppActivity _activity;
    /**
     * Handle of the Lua function for the current login; 0 means none is held.
     */
    private int _luaCallback;

    static FacebookLoginHelper _instance;

    /**
     * Created on first use with no locking, so calls are expected from one thread; login and the
     * activity must share this one instance so that the callback registered in config sees the
     * handle stored by login.
     */
    public static FacebookLoginHelper getInstance() {
        if (_instance == null) {
            _instance = new FacebookLoginHelper();
        }
        return _instance;
    }

    public static void login(int luaCallback) {
        getInstance()._login(luaCallback);
    }

    /**
     * Clears only the Firebase user, needs no config and sends no event to Lua.
     */
    public static void logout() {
        FirebaseAuth.getInstance().signOut();
    }


    public FacebookLoginHelper() {
    }

    /**
     * Each call creates a fresh CallbackManager and registers another callback on the shared
     * LoginManager, replacing the earlier registration.
     */
    public void config(AppActivity activity) {
        _activity = activity;
        _callbackManager = CallbackManager.Factory.create();
        _auth = FirebaseAuth.getInstance();
        getLoginManager().registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
                callLua(ILogin.EVENT_LOGIN_CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
                callLua(ILogin.EVENT_LOGIN_ERROR);
            }
        });
    }

    /**
     * Handed to the activity so it can pass onActivityResult on to the Facebook SDK; without that,
     * none of the callbacks in config fire.
     */
    public CallbackManager getCallbackManger() {
        return _callbackManager;
    }

    /**
     * Releases the handle of the earlier login before storing the new one, so each Lua function is
     * freed once replaced: login(5) then login(7) releases 5 and keeps 7. Only the email and
     * public profile read permissions are requested.
     */
    public void _login(int luaCallback) {
        if (_luaCallback != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaCallback);
        }
        _luaCallback = luaCallback;
        getLoginManager().logInWithReadPermissions(_activity, Arrays.asList("email", "public_profile"));
    }

    /**
     * Reapplies the audience and the native-with-fallback behaviour on every use; the values never
     * change, so repeated calls have no further effect.
     */
    private LoginManager getLoginManager() {
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        return loginManager;
    }

    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken");

        // Swaps the Facebook token for a Firebase credential. Success is logged; failure is
        // logged and shown as a toast. Either way the Lua callback hears of it.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        _auth.signInWithCredential(credential)
                .addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            _auth.getCurrentUser();
                            callLua(ILogin.EVENT_LOGIN);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(_activity, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            callLua(ILogin.EVENT_LOGIN_ERROR);
                        }
                    }
                });
    }

    /**
     * Passes the outcome to the Lua callback of the last login on the GL thread, as LoginHelper
     * does. The callback stays held until the next login replaces it.
     */
    private void callLua(final String event) {
        // Copied into a final local because the anonymous Runnable can only capture final values;
        // when it is 0 no Lua function is set and the event is dropped.
        final int luaCallback = _luaCallback;
        if (luaCallback != 0) {
            _activity.runOnGLThreadWhenResume(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, event);
                }
            });
        }
    }
}
