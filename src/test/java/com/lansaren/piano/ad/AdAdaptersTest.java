/*
 * Tests the four ad adapters against the ad SDKs as they run under Robolectric. A single
 * subscriber, registered on the EventBus with each new activity, logs every event as its kind and
 * the ad's id into a shared list that setUp clears. Tests load, idle the main looper so the
 * results arrive, and show. They then compare the whole event order together with the adapters'
 * flags and the Android log.
 */
package com.lansaren.piano.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansaren.piano.ad.model.AdKey;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unnamed.EventBus;
import unnamed.Subscriber;

/**
 * Plays the ad adapters' caller: makes the keys, loads and shows, and reads the events they post.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {

    /** Receives the ad events, each as its name and the ad it names. */
    static class Events {
        static final List<String> seen = new ArrayList<String>();

        private static void add(String event, Object ad) {
            // A String payload is used as it is; any other is taken as an InterstitialAdAdapter or
            // else cast to NativeAdAdapter and named by its AdKey id, so another payload type
            // throws ClassCastException.
            seen.add(event + " " + (ad instanceof String ? ad
                    : ad instanceof InterstitialAdAdapter ? ((InterstitialAdAdapter) ad).getAdKey().getId()
                    : ((NativeAdAdapter) ad).getAdKey().getId()));
        }

        @Subscriber(tag = "EVENT_REWARDED_VIDEO_AD_LOADED") void rewardedLoaded(Object ad) { add("LOADED", ad); }
        @Subscriber(tag = "EVENT_REWARDED_VIDEO_AD_FAILED_TO_LOAD") void rewardedFailedToLoad(Object ad) { add("FAILED_TO_LOAD", ad); }
        @Subscriber(tag = "EVENT_REWARDED_VIDEO_AD_FAILED_TO_SHOW") void rewardedFailedToShow(Object ad) { add("FAILED_TO_SHOW", ad); }
        @Subscriber(tag = "EVENT_REWARDED_VIDEO_AD_REWARDED") void rewarded(Object ad) { add("REWARDED", ad); }
        @Subscriber(tag = "EVENT_REWARDED_VIDEO_AD_CLOSED") void rewardedClosed(Object ad) { add("CLOSED", ad); }
        @Subscriber(tag = "EVENT_INTERSTITIAL_AD_LOADED") void interstitialLoaded(Object ad) { add("LOADED", ad); }
        @Subscriber(tag = "EVENT_INTERSTITIAL_AD_CLOSED") void interstitialClosed(Object ad) { add("CLOSED", ad); }
        @Subscriber(tag = "EVENT_NATIVE_AD_LOADED") void nativeLoaded(Object ad) { add("LOADED", ad); }
    }

    private static final Events EVENTS = new Events();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        EventBus.register(EVENTS, activity);
        // Cleared after the activity is set up and the subscriber registered, so only the test
        // body's events are compared.
        Events.seen.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void admobRewardedVideoLoadsShowsAndRewards() {
        AdmobRewardedVideoAdAdapter ad = new AdmobRewardedVideoAdAdapter(activity, new AdKey("admob", "ca-app-pub-unit"));
        // Showing before any load fails and posts FAILED_TO_SHOW.
        assertFalse(ad.showAd());
        ad.loadAd();
        ad.loadAd();
        idle();
        ad.loadAd();
        assertTrue(ad.showAd());
        assertFalse(ad.isAdLoaded());

        // Three loads give two LOADED events, and the one show gives REWARDED then CLOSED, after
        // which the ad no longer counts as loaded.
        assertEquals(List.of("FAILED_TO_SHOW admob", "LOADED admob", "LOADED admob", "REWARDED admob", "CLOSED admob"),
                Events.seen);
        // The show also logs an analytics event, found as the first log entry under the
        // FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("EVENT_SHOW_REWARDED_VIDEO_AD"));
    }

    @Test
    public void facebookRewardedVideoLoadsShowsAndFailsOnceWithoutAPlacement() {
        FBRewardedVideoAdAdapter ad = new FBRewardedVideoAdAdapter(activity, new AdKey("fb", "placement"));
        ad.loadAd();
        idle();
        assertTrue(ad.showAd());
        FBRewardedVideoAdAdapter empty = new FBRewardedVideoAdAdapter(activity, new AdKey("empty", ""));
        empty.loadAd();
        // The ad with an empty placement key gets its FAILED_TO_LOAD only once the looper clock
        // has moved 7 seconds, and gets only one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        assertEquals(List.of("LOADED fb", "REWARDED fb", "CLOSED fb", "FAILED_TO_LOAD empty"), Events.seen);
    }

    @Test
    public void facebookRewardedVideoRequestsAgainAfterAnErrorThatCameAfterItsTimeout() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline for the first load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FBRewardedVideoAdAdapter ad = new FBRewardedVideoAdAdapter(activity, new AdKey("fb", "placement"));
        ad.loadAd();
        // Running TimeoutTask by hand makes the timeout come first, ahead of whatever the offline
        // load delivers at the following idle.
        ad.new TimeoutTask().run();
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ad.loadAd();
        idle();
        // A single FAILED_TO_LOAD for that load, followed by LOADED, shows that the second loadAd
        // still made a request after that order of events.
        assertEquals(List.of("FAILED_TO_LOAD fb", "LOADED fb"), Events.seen);
    }

    @Test
    public void facebookInterstitialLoadsShowsAndCloses() {
        FBInterstitialAdAdapter ad = new FBInterstitialAdAdapter(activity, new AdKey("inter", "placement"));
        ad.loadAd();
        // isAdLoading is true straight after loadAd, before the looper delivers the result.
        assertTrue(ad.isAdLoading());
        idle();
        assertTrue(ad.showAd());
        assertFalse(ad.isAdLoaded());
        assertEquals(List.of("LOADED inter", "CLOSED inter"), Events.seen);
    }

    @Test
    public void facebookNativeAdFillsItsViewsReportsClicksAndIsDestroyed() {
        FBNativeAdAdapter ad = new FBNativeAdAdapter(activity, new AdKey("native", "placement"));
        ad.loadAd();
        idle();
        TextView title = new TextView(activity);
        TextView body = new TextView(activity);
        Button action = new Button(activity);
        FrameLayout media = new FrameLayout(activity);
        // The first argument is null, and the rest are new views for the adapter to fill; media is
        // kept to count what it adds.
        ad.showAd(null, new RelativeLayout(activity), media, title, body, new ImageView(activity),
                new FrameLayout(activity), action);

        assertEquals(List.of("LOADED native"), Events.seen);
        assertFalse(title.getText().toString().isEmpty());
        assertFalse(body.getText().toString().isEmpty());
        // A visible action button and one child in media show the views were filled.
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(1, media.getChildCount());
        action.performClick();
        // The click is seen only through the adapter's log line under its class name.
        assertTrue(ShadowLog.getLogsForTag("FBNativeAdAdapter").stream().anyMatch(log -> log.msg.equals("native ad onAdClicked")));

        ad.destroy();
        assertFalse(ad.isAdLoaded());
        // destroy clears the loaded state and removes the view it put into media.
        assertEquals(0, media.getChildCount());
    }
}
