/*
 * Stand-in for the Facebook SDK's callback manager. It reads the login screen's answer:
 * RESULT_OK with a user id makes a new access token current and reports success, RESULT_OK
 * without one reports an error, anything else a cancel.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.login.l;
import com.facebook.login.n;

import java.util.ArrayList;
import java.util.HashSet;

public class jj {
    private jl<n> mLoginCallback;

    public static class a {
        public static jj a() {
            return new jj();
        }
    }

    public void a(jl<n> loginCallback) {
        mLoginCallback = loginCallback;
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != l.REQUEST_CODE || mLoginCallback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            mLoginCallback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(FacebookActivity.USER_ID);
        if (userId == null) {
            mLoginCallback.onError(new jn("The login screen answered with no user"));
            return true;
        }
        ArrayList<String> granted = data.getStringArrayListExtra(FacebookActivity.PERMISSIONS);
        je accessToken = new je(userId, data.getStringExtra(FacebookActivity.NAME),
                granted == null ? new HashSet<String>() : new HashSet<String>(granted));
        je.setCurrentAccessToken(accessToken);
        mLoginCallback.onSuccess(new n(accessToken));
        return true;
    }
}
