/*
 * Stand-in for the Facebook SDK's Graph API request: a real HTTP GET of path, parameters and
 * access_token against the base URL in the system property "graph.url", run on a background
 * thread; the response comes back on the main thread.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ju {
    public static final String BASE_URL_PROPERTY = "graph.url";

    private final je mAccessToken;
    private final String mPath;
    private final b mCallback;
    private Bundle mParameters = new Bundle();

    public interface b {
        void onCompleted(jx response);
    }

    public interface c {
        void onCompleted(JSONObject object, jx response);
    }

    private ju(je accessToken, String path, b callback) {
        mAccessToken = accessToken;
        mPath = path;
        mCallback = callback;
    }

    public static ju a(je accessToken, String graphPath, b callback) {
        return new ju(accessToken, graphPath, callback);
    }

    /**
     * Asks for /me; the callback gets the answer as a JSON object, or null after an error.
     */
    public static ju a(je accessToken, final c callback) {
        return new ju(accessToken, "/me", new b() {
            @Override
            public void onCompleted(jx response) {
                JSONObject object = null;
                if (response.a() == null) {
                    try {
                        object = new JSONObject(response.b());
                    } catch (JSONException e) {
                        object = null;
                    }
                }
                callback.onCompleted(object, response);
            }
        });
    }

    public void a(Bundle parameters) {
        mParameters = parameters;
    }

    public void j() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final jx response = execute();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private jx execute() {
        Uri.Builder uri = Uri.parse(System.getProperty(BASE_URL_PROPERTY, "https://graph.facebook.com") + mPath).buildUpon();
        for (String key : mParameters.keySet()) {
            uri.appendQueryParameter(key, mParameters.getString(key));
        }
        if (mAccessToken != null) {
            uri.appendQueryParameter("access_token", mAccessToken.getToken());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            int code = connection.getResponseCode();
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            return new jx(connection, body, code / 100 == 2 ? null : "HTTP " + code + ": " + body);
        } catch (IOException e) {
            return new jx(connection, null, e.toString());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }
}
