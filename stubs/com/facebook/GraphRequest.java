/*
 * Stand-in for the Facebook SDK's Graph API request: a real HTTP GET of path, parameters and
 * access_token against the base URL in the system property "graph.url", run on a background
 * thread; the response comes back on the main thread.
 */
package com.facebook;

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

public class GraphRequest {
    public static final String BASE_URL_PROPERTY = "graph.url";

    private final AccessToken mAccessToken;
    private final String mPath;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String path, Callback callback) {
        mAccessToken = accessToken;
        mPath = path;
        mCallback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    /**
     * Asks for /me; the callback gets the answer as a JSON object, or null after an error.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = null;
                if (response.getError() == null) {
                    try {
                        object = new JSONObject(response.getRawResponse());
                    } catch (JSONException e) {
                        object = null;
                    }
                }
                callback.onCompleted(object, response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Returns nothing here, where the SDK returns the GraphRequestAsyncTask it started.
     */
    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private GraphResponse execute() {
        // The graph.url system property can replace the host, and no Graph API version is put
        // before the path as the SDK does by default.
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
            return new GraphResponse(connection, body, code / 100 == 2 ? null : "HTTP " + code + ": " + body);
        } catch (IOException e) {
            return new GraphResponse(connection, null, e.toString());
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
