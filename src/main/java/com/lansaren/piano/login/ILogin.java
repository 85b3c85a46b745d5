package com.lansaren.piano.login;

import android.content.Intent;

import org.cocos2dx.cpp.AppActivity;

/**
 * Event names are posted through EventBus.post and passed verbatim to the Lua callback. Lua code must
 * compare against these exact strings.
 */
public interface ILogin {
	
	public static String EVENT_LOGIN = "EVENT_LOGIN";
	public static String EVENT_LOGIN_CANCEL = "EVENT_LOGIN_CANCEL";
	public static String EVENT_LOGIN_ERROR = "EVENT_LOGIN_ERROR";
	public static String EVENT_LOGIN_ANONYMOUSLY = "EVENT_LOGIN_ANONYMOUSLY";
	public static String EVENT_LOGOUT = "EVENT_LOGOUT";
	
	public boolean isLogin();
	public void login();
	public void logout();
	public String getDisplayName();
	public String getUid();
	public String getPhotoUrl();
	public String getIdToken();
	public String getFbId();

	public void signInAnonymously();
	public boolean isAnonymous();

	public void onCreate(AppActivity activity);
    public void onStart();
    public void onStop();
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public String getGender();
}
