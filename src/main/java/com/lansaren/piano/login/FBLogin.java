/*
 * Signs the user in with Facebook and then Firebase, and keeps the signed-in user's details in
 * fields for the getters. login asks Facebook for three read permissions. The answer comes back
 * through onActivityResult into the callback registered in onCreate, which either passes the
 * access token to handleFacebookAccessToken and signInFB, or retries once, or reports a cancel. A
 * Firebase auth state listener, attached in onStart and detached in onStop, is the only writer of
 * _isLogin and refreshes uid, name and ID token on each state change. onCreate must run before the
 * methods that use the Facebook or Firebase objects, since it creates them all.
 */
package com.lansaren.piano.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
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
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventBus;

/**
 * Facebook-backed ILogin. The Facebook token is handed to Firebase, and the Firebase user supplies
 * uid, name, photo and ID token. Results are reported only as ILogin event names through EventBus.post.
 */
public class FBLogin implements ILogin{
	
	private String TAG = "FBLogin";
	
	private CallbackManager _callbackManager;
	private FirebaseAuth _auth;
	private AppActivity _activity;
	private LoginManager _loginManager;
	private FirebaseAuth.AuthStateListener _authListener;
	private String _displayName = "";
	private String _uid = "";
	/**
	 * Facebook user id taken from the user's facebook.com provider entry. It stays null until a
	 * signed-in user with that provider is seen, and getPhotoUrl and getFbId read it directly.
	 */
	private String _fbUid;
	private String _photoUrl = "";
	/**
	 * Firebase ID token. It is filled asynchronously, so it can lag behind _uid for a moment after
	 * sign-in, and it is set to empty on sign-out or when fetching the token fails.
	 */
	private String _token = "";
	/**
	 * Written only by the auth state listener, so it changes only while that listener is attached
	 * between onStart and onStop.
	 */
	private boolean _isLogin;
	private final String FB_GENDER_KEY = "FB_GENDER_KEY";
	private String _gender;
	/**
	 * Allows exactly one repeat permission request per login. login resets it, and so does the
	 * second shortfall, so the next login starts fresh.
	 */
	private boolean _permissionsAskedAgain;
	
	@Override
	public boolean isLogin() {
		return _isLogin;
	}
	
	public FBLogin() {
		// Reads the gender persisted by an earlier graph request, so the value survives restarts;
		// "female" is returned when nothing has been stored yet.
		_gender = Cocos2dxHelper.getStringForKey(FB_GENDER_KEY,"female");
	}

	@Override
	public void login() {
		_permissionsAskedAgain = false;
		// Only starts the Facebook flow. The result reaches the FacebookCallback registered in
		// onCreate, and only if onActivityResult forwards it.
		_loginManager.logInWithReadPermissions(_activity, Arrays.asList("email","public_profile","user_friends"));
	}

	@Override
	public void logout() {
		_loginManager.logOut();
		FirebaseAuth.getInstance().signOut();
		CookieSyncManager.createInstance(_activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public void onCreate(final AppActivity activity) {
		_activity = activity;
		// This same CallbackManager must receive the activity results in onActivityResult,
		// otherwise the FacebookCallback below never runs.
		_callbackManager = CallbackManager.Factory.create();
                _auth = FirebaseAuth.getInstance();
		_loginManager = LoginManager.getInstance();
		_loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
		LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
		// clear the private flag "k" of the login behavior via reflection
		try { 
			// If field "k" is missing or cannot be written, the exception is only printed and
			// loginBehavior is passed on unchanged. The write goes to the shared
			// LoginBehavior.NATIVE_WITH_FALLBACK object, so it lasts for the whole process.
			Field loginClientField = LoginBehavior.class.getDeclaredField("k"); 
			loginClientField.setAccessible(true); 
			loginClientField.setBoolean(loginBehavior, false); 
		} catch (NoSuchFieldException e) { 
		    e.printStackTrace(); 
		} catch (IllegalAccessException e) { 
		    e.printStackTrace(); 
		}
		_loginManager.setLoginBehavior(loginBehavior);
		
		_loginManager.registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
						public void onSuccess(LoginResult loginResult) {
							Log.d(TAG, "facebook:onSuccess:" + loginResult);

							// All three permissions are required. If any is missing, the same list
							// is requested once more and nothing reaches Firebase or the graph
							// request; missing again, the login counts as cancelled.
							Set<String> grantedPermissions = loginResult.getAccessToken().getPermissions();
							// Do we have all the necessary permissions
							if ( grantedPermissions.contains("email") &&
									grantedPermissions.contains("public_profile") &&
									grantedPermissions.contains("user_friends")) {
                                                // sufficient
								handleFacebookAccessToken(loginResult.getAccessToken());

								// The graph request runs alongside the Firebase sign-in and
								// affects only _gender. Its outcome posts no event, so Lua may
								// hear EVENT_LOGIN before the gender is updated.
								GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
										//handle result
										if (jsonObject != null) {
											Log.v("_loginManager", graphResponse.toString());
											Log.d("_loginManager", jsonObject.toString());
											if (jsonObject.has("gender")) {
												try {
													_gender = jsonObject.getString("gender");
													// Stored so the constructor picks the value up on
													// the next launch.
													Cocos2dxHelper.setStringForKey(FB_GENDER_KEY, _gender);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										} else {
											Log.w(TAG, "GraphRequest object is null");
										}
									}
								});

								Bundle parameters = new Bundle();
								parameters.putString("fields", "gender, location");
								request.setParameters(parameters);
								request.executeAsync();

							} else if (!_permissionsAskedAgain) {
                                                // insufficient - log in with additional permission
								_permissionsAskedAgain = true;
								_loginManager.logInWithReadPermissions(_activity, Arrays.asList("email", "public_profile", "user_friends"));

							} else {
								_permissionsAskedAgain = false;
								// Second shortfall: report a cancel and reset the flag.
								EventBus.post(EVENT_LOGIN_CANCEL);
							}
						}

						@Override
						public void onCancel() {
							Log.d(TAG, "facebook:onCancel");
							EventBus.post(EVENT_LOGIN_CANCEL);
						}

						@Override
						public void onError(FacebookException error) {
							Log.d(TAG, "facebook:onError", error);
							EventBus.post(EVENT_LOGIN_ERROR);
						}
                        });
		_auth.getCurrentUser();
		// onStart and onStop both check for null, so attaching or detaching before onCreate does
		// nothing.
		_authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    // User is signed out
									_isLogin = false;
									_token = "";
									_uid = "";
                    Log.d(TAG, "onAuthStateChanged user logout?");
					// Posted on each signed-out notification, not only after logout, and reaches
					// whatever Lua handle the helper currently holds.
					EventBus.post(EVENT_LOGOUT);
                } else {
                    // User is signed in
									_isLogin = true;
									_displayName = user.getDisplayName();
									_uid = user.getUid();
									// _photoUrl keeps its previous value when the user has no
									// photo.
									if(user.getPhotoUrl() != null )
										_photoUrl = user.getPhotoUrl().toString();
									for ( UserInfo profile : user.getProviderData() ) {
										Log.d(TAG, "info getDisplayName " +profile.getDisplayName());
										Log.d(TAG, "info getUid " +profile.getUid());
										Log.d(TAG, "info getProviderId " +profile.getProviderId());
										// Only the facebook.com provider entry sets _fbUid. For a
										// user without one, any earlier value is kept.
										if( profile.getProviderId().equals("facebook.com")) {
											_fbUid = profile.getUid();
										}
									}

									if( isAnonymous() ) {
										Log.d(TAG, "Anonymous");
									} else {
										Log.d(TAG, "not Anonymous");
									}
									try {
										// Passing false requests the ID token without forcing a
										// refresh. The result lands later, so _token holds the old
										// or empty value until this listener runs.
										user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
											@Override
											public void onComplete(Task<GetTokenResult> task) {
												if (task.isSuccessful()) {
													_token = task.getResult().getToken();
													Log.d(TAG, "token received");
												} else {
													_token = "";
													Log.w(TAG, "getIdToken failed");
												}
											}
										});
									} catch( Exception e  ) {
										Log.e(TAG, "getIdToken error", e);
									}
                    Log.d(TAG, "onAuthStateChanged user login? " + user.getDisplayName() + " uid = " +_uid + " provider id = " + user.getProviderId());
                }
		    }
		};
	}

    @Override
    public void onStart() {
        if( _auth != null && _authListener != null ) {
            _auth.addAuthStateListener(_authListener);
        }
    }

    @Override
    public void onStop() {
        if (_auth != null && _authListener != null) {
            _auth.removeAuthStateListener(_authListener);
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the activity's onActivityResult, or the Facebook login result is
		// never delivered.
		_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getDisplayName() {
		return this._displayName;
	}
	
	@Override
	public String getUid() {
		return this._uid;
	}
	
	@Override
	public String getPhotoUrl() {
		// Built from _fbUid rather than _photoUrl; it asks the Facebook graph picture endpoint for
		// a 200-pixel-high image of the Facebook user.
		return "https://graph.facebook.com/" + this._fbUid + "/picture?height=200";
	}
	
	@Override
	public String getIdToken() {
		return this._token;
	}

	@Override
	public void signInAnonymously() {
		// EVENT_LOGIN_ANONYMOUSLY is posted only after the ID token arrives, so getIdToken already
		// returns it when Lua is told. A token failure posts EVENT_LOGIN_ERROR even though
		// Firebase has signed the user in.
		try {
            _auth.signInAnonymously()
                    .addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "signInAnonymously:success");
								FirebaseUser user = task.getResult().getUser();
								_uid = user.getUid();
								_displayName = user.getDisplayName();
								_photoUrl = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";
								user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
									@Override
									public void onComplete(Task<GetTokenResult> task) {
										if (task.isSuccessful()) {
											_token = task.getResult().getToken();
											EventBus.post(EVENT_LOGIN_ANONYMOUSLY);
										} else {
											_token = "";
											EventBus.post(EVENT_LOGIN_ERROR);
										}
									}
								});
                            } else {
                                Log.w(TAG, "signInAnonymously:failure", task.getException());
                                EventBus.post(EVENT_LOGIN_ERROR);
                            }
                        }
                    });
		} catch( Exception e ) {
			// Exceptions thrown while starting the request, such as a null _auth before onCreate,
			// become EVENT_LOGIN_ERROR.
			Log.e(TAG, "sign in anonymously", e);
			EventBus.post(EVENT_LOGIN_ERROR);
		}
	}
	
	@Override
	public boolean isAnonymous() {
		// False when no Firebase user is signed in.
		boolean result = false;
		FirebaseUser user = _auth.getCurrentUser();
		if( user != null ) {
		    result = user.isAnonymous();
		}
	    return result;
	}

	@Override
	public String getGender() {
		return _gender;
	}
	@Override
	public String getFbId() {
		return this._fbUid;
	}
	/**
	 * Signs in to Firebase with the Facebook credential and fills uid, name, photo and _fbUid from
	 * the result before posting EVENT_LOGIN. With forceUpdateProfile set, it first copies the
	 * Facebook provider's name and photo onto the Firebase user, and fills the fields only after
	 * that update succeeds.
	 */
	private void signInFB(final AuthCredential credential, final boolean forceUpdateProfile ) {
		try {
            _auth.signInWithCredential(credential)
                    .addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
                        @Override
						public void onComplete(Task<AuthResult> task) {
							if (task.isSuccessful()) {
								Log.d(TAG, "signInWithCredential:success");
								FirebaseUser user = task.getResult().getUser();
								if( forceUpdateProfile ) {
									// Example: provider entries [password, facebook.com] skip the
									// first entry, update from the second and break. Only the
									// first facebook.com entry is ever used.
									boolean handleFB = false;
									// copy the profile of the first facebook provider to the user
									for ( UserInfo profile : user.getProviderData() ) {
										if( profile.getProviderId().equals("facebook.com")) {
											handleFB = true;
										} else {
                                        continue;
                                    }
									UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
											.setDisplayName(profile.getDisplayName())
											.setPhotoUri(profile.getPhotoUrl())
											.build();
									user.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
										@Override
										public void onComplete(Task<Void> task) {
											if (task.isSuccessful()) {
												Log.d(TAG, "User profile updated.");
												// Reads the current user again, so the fields
												// reflect the updated profile.
												FirebaseUser user = _auth.getCurrentUser();
											    Log.d(TAG, "display name = " + user.getDisplayName() + "; uid = " + user.getUid());
									            Log.d(TAG, user.getProviderData().toString());
												_uid = user.getUid();
												if(user.getPhotoUrl() != null )
													_photoUrl = user.getPhotoUrl().toString();
												_displayName = user.getDisplayName();
												for ( UserInfo profile : user.getProviderData() ) {
													Log.d(TAG, "info getDisplayName " +profile.getDisplayName());
													Log.d(TAG, "info getUid " +profile.getUid());
													Log.d(TAG, "info getProviderId " +profile.getProviderId());
													if( profile.getProviderId().equals("facebook.com")) {
														_fbUid = profile.getUid();
													}
												}
												EventBus.post(EVENT_LOGIN);
											} else {
												Log.w(TAG, "User profile update failure", task.getException());
												EventBus.post(EVENT_LOGIN_ERROR);
											}
										}
									});
									break;
								}
									// No facebook.com entry was found: the sign-in succeeded but
									// is reported as an error.
									if( !handleFB ) {
										Log.w(TAG, "signInWithCredential:failure no fb provider", task.getException());
										EventBus.post(EVENT_LOGIN_ERROR);
									}
								} else {
									Log.d(TAG, "display name = " + user.getDisplayName() + "; uid = " + user.getUid());
									Log.d(TAG, user.getProviderData().toString());
									_uid = user.getUid();
									if(user.getPhotoUrl() != null )
										_photoUrl = user.getPhotoUrl().toString();
									_displayName = user.getDisplayName();
									for ( UserInfo profile : user.getProviderData() ) {
										Log.d(TAG, "info getDisplayName " +profile.getDisplayName());
										Log.d(TAG, "info getUid " +profile.getUid());
										Log.d(TAG, "info getProviderId " +profile.getProviderId());
										if( profile.getProviderId().equals("facebook.com")) {
											_fbUid = profile.getUid();
										}
									}
									EventBus.post(EVENT_LOGIN);
								}
							} else {
								Log.w(TAG, "signInWithCredential:failure", task.getException());
								EventBus.post(EVENT_LOGIN_ERROR);
							}
						}
					});
				} catch( Exception e ) {
					Log.e(TAG, "sign in facebook by firebase", e);
					EventBus.post(EVENT_LOGIN_ERROR);
				}

	}
	/**
	 * With a Firebase user already signed in, such as one from signInAnonymously, the Facebook
	 * credential is first linked to that user. Link success leads to signInFB with a profile copy,
	 * and link failure falls back to a plain sign-in without one.
	 */
	private void handleFacebookAccessToken(AccessToken token) {
		Log.d(TAG, "handleFacebookAccessToken:" + token);
		final AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseUser currentUser = _auth.getCurrentUser();
        if (currentUser != null) {
            currentUser.linkWithCredential(credential)
                    .addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
                        @Override
						public void onComplete(Task<AuthResult> task) {
                            if (!task.isSuccessful()) {
                                Log.d(TAG, "link failed");
                                signInFB(credential, false);
                            } else {
                                Log.d(TAG, "link successful");
                                signInFB(credential, true);
                            }
								}
							});
		} else {
            signInFB(credential, false);
        }
	}
}
