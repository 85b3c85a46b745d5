/*
 * Both strings are set once in the constructor and only read afterwards, with no checks, so an
 * empty key reaches the adapters as it is.
 */
package com.lansaren.piano.ad.model;

/**
 * One ad placement: the id names the ad in events, the key is the ad unit id the network knows.
 */
public class AdKey {
    private String mId;
    private String mKey;

    public AdKey(String id, String key) {
        mId = id;
        mKey = key;
    }

    public String getId() {
        return mId;
    }

    public String getKey() {
        return mKey;
    }
}
