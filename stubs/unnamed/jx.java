/*
 * Stand-in for the Facebook SDK's Graph API response: a() the error (null after a 2xx answer),
 * b() the body as it came, c() the connection it came over.
 */
package unnamed;

import java.net.HttpURLConnection;

public class jx {
    private final HttpURLConnection mConnection;
    private final String mBody;
    private final String mError;

    jx(HttpURLConnection connection, String body, String error) {
        mConnection = connection;
        mBody = body;
        mError = error;
    }

    public String a() {
        return mError;
    }

    public String b() {
        return mBody;
    }

    public HttpURLConnection c() {
        return mConnection;
    }
}
