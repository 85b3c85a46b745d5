/*
 * Static bridge between Lua and the login object, which is always an FBLogin here. Lua calls the
 * static methods with a Lua function handle, which is kept in _luaCallback. The login object's
 * EventBus events return through the @Subscriber methods, which pass the event name to that handle
 * through _activity.runOnGLThreadWhenResume. getInstance must run before the static methods,
 * because _loginSdk is assigned only in the constructor. onCreate must run before any event
 * arrives, since it sets _activity and registers with EventBus.
 */
package com.lansaren.piano.login;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import unnamed.EventBus;
import unnamed.Subscriber;
import unnamed.xb;

public class LoginHelper {
	
	private static LoginHelper _instance;
	private static ILogin _loginSdk;
	private static AppActivity _activity;
	private static String TAG = "LoginHelper";
	
	/**
	 * Lua function handle for login, logout and anonymous sign-in results; 0 means none. It is
	 * kept after each event, so one handle can receive several events, such as EVENT_LOGIN and
	 * later EVENT_LOGOUT.
	 */
	private static int _luaCallback = 0;

	/**
	 * Not synchronized. The first caller creates the instance.
	 */
	public static LoginHelper getInstance() {
		if(_instance == null) {
			FBLogin loginSdk = new FBLogin(); 
			_instance = new LoginHelper(loginSdk);
		}
		return _instance;
	}
	

	/**
	 * Each call replaces the handle, so only the most recent caller among login, logout and
	 * signInAnonymously hears the result.
	 */
	public static void login(int luaCallback) {
		registerCallback(luaCallback);
		_loginSdk.login();
	}
	public static void logout(int luaCallback) {
		registerCallback(luaCallback);
		_loginSdk.logout();
	}
	/**
	 * The previous Lua function is released before it is replaced. unregisterCallback releases it
	 * too and forgets the handle.
	 */
	public static void	registerCallback(int luaCallback) {
		if(_luaCallback!=0) Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaCallback);
		_luaCallback = luaCallback;
	}
	
	public static void signInAnonymously(int luaCallback) {
		registerCallback(luaCallback);
		_loginSdk.signInAnonymously();
	}
	
	public static boolean isAnonymous() {
		return _loginSdk.isAnonymous();
	}
	
	
	public static void unregisterCallback() {
		if(_luaCallback!=0) Cocos2dxLuaJavaBridge.releaseLuaFunction(_luaCallback);
		_luaCallback = 0; 
	}
	
	public static boolean isLogin() {
		return _loginSdk.isLogin();
	}

	public static String getUid() {
		return _loginSdk.getUid();
	}

	public static String getDisplayName() {
		return _loginSdk.getDisplayName();
	}

	public static String getPhotoUrl() {
		return _loginSdk.getPhotoUrl();
	}

	public static String getIdToken() {
		return _loginSdk.getIdToken();
	}

	public static String getGender() {
		return _loginSdk.getGender();
	}

	/**
	 * Needs onCreate to have set _activity. The luaCallback passed here is separate from
	 * _luaCallback and is released once it has been called.
	 */
	public static void getFBFriendList( final int luaCallback) {
		GraphRequest request = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/friends",
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						/* handle the result */
						Log.d(TAG, response.toString());
						HttpURLConnection connection = response.getConnection();
						Map<String,Object>result = new HashMap<String,Object>();
						try {
							int responseCode = HttpURLConnection.HTTP_OK;
							if( connection != null ) {
								responseCode = connection.getResponseCode();
							}
							// Example: HTTP 200 gives code 0 and 400 gives 400. With no connection
							// the code defaults to 0. An IOException while reading the status
							// gives -1 and no content.
							int resultCode = responseCode == HttpURLConnection.HTTP_OK ? 0 : responseCode;
							result.put("code", resultCode);
							// The raw response text is parsed into a JSON value, so it nests as an
							// object in the result rather than as a string.
							result.put("content", JSON.parse(response.getRawResponse().toString()));
							if( response.getError() != null ) {
								result.put("error", response.getError().toString());
							}

						} catch (IOException e) {
							e.printStackTrace();
							result.put("code", -1);
						}
						// A zero handle drops the result.
						if (luaCallback != 0) {
							_activity.runOnGLThreadWhenResume(new Runnable() {
								public void run() {
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, JSON.toJSONString(result));
									Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
								}
							});
						}

					}
				});
		request.executeAsync();
	}
	
	public static String getFbId() {
		return _loginSdk.getFbId();
	}
	
	
	private LoginHelper(ILogin loginSdk) {
		_loginSdk = loginSdk;
	}

	/**
	 * _loginSdk.onCreate runs before _activity is set, and registration with EventBus.register comes last.
	 */
	public void onCreate(AppActivity activity) {
		this._loginSdk.onCreate(activity);
		_activity = activity;
		EventBus.register(this, _activity);
	}

    public void onStart() {
        this._loginSdk.onStart();
    }

    public void onStop() {
        this._loginSdk.onStop();
    }

    /**
     * Must be forwarded, or the Facebook login result never reaches FBLogin.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this._loginSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Subscriber(tag = ILogin.EVENT_LOGIN)
	@xb
    private void onLogin() {
        // The handle is read when the Runnable runs, not when the event is posted, so a
        // registerCallback in between sends the event to the new handle.
        _activity.runOnGLThreadWhenResume(new Runnable() {
            public void run() {
                // execute the task
                if (_luaCallback != 0) {
                    Log.d(TAG, "onLogin success!");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, ILogin.EVENT_LOGIN);
                } else {
                	Log.w(TAG, "onLogin _luaCallback == 0");
                }
            }
        });
    } 
    
    @Subscriber(tag = ILogin.EVENT_LOGIN_CANCEL)
	@xb
    private void onLoginCancel() {
        // Same pattern as onLogin, passing EVENT_LOGIN_CANCEL.
        _activity.runOnGLThreadWhenResume(new Runnable() {
            public void run() {
                // execute the task
                if (_luaCallback != 0) {
                    Log.d(TAG, "onLogin cancel!");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, ILogin.EVENT_LOGIN_CANCEL);
                } else {
                	Log.w(TAG, "onLoginCancel _luaCallback == 0");
                }
            }
        });
    } 
    
    @Subscriber(tag = ILogin.EVENT_LOGIN_ERROR)
	@xb
    private void onLoginError() {
        // Same pattern as onLogin, passing EVENT_LOGIN_ERROR.
        _activity.runOnGLThreadWhenResume(new Runnable() {
            public void run() {
                // execute the task
                if (_luaCallback != 0) {
                    Log.d(TAG, "onLogin error!");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, ILogin.EVENT_LOGIN_ERROR);
                } else {
                	Log.w(TAG, "onLoginError _luaCallback == 0");
                }
            }
        });
    } 
    
    @Subscriber(tag = ILogin.EVENT_LOGOUT)
	@xb
    private void onLogout() {
        // Also reached whenever the auth state listener sees no user, not only after logout.
        _activity.runOnGLThreadWhenResume(new Runnable() {
            public void run() {
                // execute the task
                if (_luaCallback != 0) {
                    Log.d(TAG, "onLogout success!");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, ILogin.EVENT_LOGOUT);
                } else {
                	Log.w(TAG, "onLogout _luaCallback == 0");
                }
            }
        });
    } 
   
    @Subscriber(tag = ILogin.EVENT_LOGIN_ANONYMOUSLY)
	@xb
    private void onLoginAnonymously() {
        // Same pattern as onLogin. FBLogin posts this event only after the ID token is available.
        _activity.runOnGLThreadWhenResume(new Runnable() {
            public void run() {
                // execute the task
                if (_luaCallback != 0) {
                    Log.d(TAG, "onLoginAnonymously success!");
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback, ILogin.EVENT_LOGIN_ANONYMOUSLY);
                } else {
                	Log.w(TAG, "onLoginAnonymously _luaCallback == 0");
                }
            }
        });
    } 
}
