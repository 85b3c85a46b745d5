/*
 * Stand-in for the Facebook SDK's Graph API response: the error (null after a 2xx answer),
 * the body as it came and the connection it came over.
 */
package com.facebook;

import java.net.HttpURLConnection;

public class GraphResponse {
    private final HttpURLConnection mConnection;
    private final String mBody;
    private final String mError;

    GraphResponse(HttpURLConnection connection, String body, String error) {
        mConnection = connection;
        mBody = body;
        mError = error;
    }

    /**
     * Gives a message string; the SDK's getError returns a FacebookRequestError.
     */
    public String getError() {
        return mError;
    }

    public String getRawResponse() {
        return mBody;
    }

    public HttpURLConnection getConnection() {
        return mConnection;
    }
}
