/*
 * Stand-in for the Facebook SDK's access token. Each login issues a new token; issued(token)
 * tells which Facebook user a token string was issued to.
 */
package com.facebook;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccessToken {
    private static final Map<String, AccessToken> sIssued = new ConcurrentHashMap<String, AccessToken>();
    private static AccessToken sCurrent;

    /**
     * The token string is a random UUID kept in sIssued for issued(); the SDK's constructor takes
     * the string Facebook gave.
     */
    private final String mToken = UUID.randomUUID().toString();
    private final String mUserId;
    private final String mName;
    private final Set<String> mPermissions;

    public AccessToken(String userId, String name, Set<String> permissions) {
        mUserId = userId;
        mName = name;
        mPermissions = permissions;
        sIssued.put(mToken, this);
    }

    public static AccessToken issued(String token) {
        return sIssued.get(token);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getName() {
        return mName;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
