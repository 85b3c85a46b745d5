/*
 * Stand-in for the Facebook SDK's login screen. It is started for result with the permissions
 * asked for; the person's answer is its result: RESULT_OK with the Facebook user id, name and the
 * permissions granted, or RESULT_CANCELED.
 */
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
    public static final String PERMISSIONS = "permissions";
    public static final String USER_ID = "user_id";
    public static final String NAME = "name";
}
