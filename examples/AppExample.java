/*
 * Drives one scripted session through the whole app and prints what each step yields instead of
 * asserting. The local Graph server is started and its address set before the activity exists.
 * Then the sound, the newer login bridge, the older one and the four ad adapters run in that
 * order. Between steps settle() pumps the main looper, because sign-in, Graph and ad answers
 * arrive from other threads. The server is stopped last.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.lansaren.piano.FacebookLoginHelper;
import com.lansaren.piano.ad.AdmobRewardedVideoAdAdapter;
import com.lansaren.piano.ad.FBInterstitialAdAdapter;
import com.lansaren.piano.ad.FBNativeAdAdapter;
import com.lansaren.piano.ad.FBRewardedVideoAdAdapter;
import com.lansaren.piano.ad.model.AdKey;
import com.lansaren.piano.login.LoginHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.ISound;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.EventBus;
import unnamed.Subscriber;

/**
 * Starts the app under Robolectric and plays its host: the game's Lua and audio calls, a person
 * on the Facebook login screen, a local server in place of the Graph API, and the ads' caller.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        // Port 0 has the OS pick a free port, which is read back below to build the base URL.
        HttpServer graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/me", exchange -> {
            // The /me context also receives /me/friends, so the exact path decides the body: /me
            // gets the profile with its gender, and any longer path gets the one-entry friends
            // list.
            byte[] body = (exchange.getRequestURI().getPath().equals("/me") ? "{\"gender\":\"male\"}"
                    : "{\"data\":[{\"id\":\"1002\",\"name\":\"Bo\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        graph.start();
        // Stores the local server's address under GraphRequest.BASE_URL_PROPERTY; the gender and
        // friend lookups later in the session depend on it pointing here.
        System.setProperty(GraphRequest.BASE_URL_PROPERTY, "http://127.0.0.1:" + graph.getAddress().getPort());

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() moves the activity through create, start and resume, so onCreate has installed
        // the sound and the login helpers before anything below uses them.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        System.out.println("Started " + launch.getComponent().getClassName());

        // The engine plays an effect: pitch 3, pan 0.5, gain 1.
        ISound sound = Cocos2dxHelper.getSound();
        String path = "/sdcard/piano/C2.mp3";
        System.out.println("preloadEffect -> " + sound.preloadEffect(path));
        System.out.println("playEffect -> " + sound.playEffect(path, false, 3f, 0.5f, 1f));
        // The play is handled on another thread's looper, so every looper is idled, not only the
        // main one, before the pool is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        // The pool is a private field of the sound object, read by reflection under the name
        // mSoundPool; getPathPlaybacks then lists each play of the path with its arguments.
        Field pool = sound.getClass().getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        System.out.println("SoundPool played (sound, left, right, priority, loop, rate) " + shadowOf((SoundPool) pool.get(sound)).getPathPlaybacks(path));

        // Lua signs in anonymously, then logs in with Facebook, which links that user.
        LoginHelper.signInAnonymously(1);
        // Each numbered call names the Lua function that gets the answer; settle gives the
        // anonymous sign-in time to finish before its uid and token are read.
        settle();
        System.out.println("anonymous uid " + LoginHelper.getUid() + ", id token " + LoginHelper.getIdToken());
        LoginHelper.login(2);
        answerLoginScreen(activity, "1001", "Ann", "email", "public_profile", "user_friends");
        System.out.println("uid " + LoginHelper.getUid() + ", name " + LoginHelper.getDisplayName() + ", fbId "
                + LoginHelper.getFbId() + ", photo " + LoginHelper.getPhotoUrl() + ", gender " + LoginHelper.getGender()
                + ", anonymous " + LoginHelper.isAnonymous());
        LoginHelper.getFBFriendList(3);
        settle();
        LoginHelper.logout(4);
        settle();
        System.out.println("logged in " + LoginHelper.isLogin());

        // The older bridge.
        FacebookLoginHelper.login(5);
        // The older bridge is answered with only email and public_profile, and the Firebase user
        // printed next is read after its sign-in; getCurrentUser returns null if no user is signed
        // in, which would throw here.
        answerLoginScreen(activity, "1001", "Ann", "email", "public_profile");
        System.out.println("older bridge: Firebase user " + FirebaseAuth.getInstance().getCurrentUser().getUid());

        // The ads' caller.
        EventBus.register(new Object() {
            // Each subscriber prints the event its tag names, and the object is registered
            // together with the activity; rewarded events print the ad they carry.
            @Subscriber(tag = "EVENT_REWARDED_VIDEO_AD_LOADED") void rewardedLoaded(Object ad) { System.out.println("rewarded video loaded: " + ad); }
            @Subscriber(tag = "EVENT_REWARDED_VIDEO_AD_REWARDED") void rewarded(Object ad) { System.out.println("rewarded: " + ad); }
            @Subscriber(tag = "EVENT_REWARDED_VIDEO_AD_CLOSED") void rewardedClosed(Object ad) { System.out.println("rewarded video closed: " + ad); }
            @Subscriber(tag = "EVENT_INTERSTITIAL_AD_LOADED") void interstitialLoaded(Object ad) { System.out.println("interstitial loaded"); }
            @Subscriber(tag = "EVENT_INTERSTITIAL_AD_CLOSED") void interstitialClosed(Object ad) { System.out.println("interstitial closed"); }
            @Subscriber(tag = "EVENT_NATIVE_AD_LOADED") void nativeLoaded(Object ad) { System.out.println("native ad loaded"); }
        }, activity);
        AdmobRewardedVideoAdAdapter admob = new AdmobRewardedVideoAdAdapter(activity, new AdKey("admob_video", "ca-app-pub-0000/1"));
        FBRewardedVideoAdAdapter fbVideo = new FBRewardedVideoAdAdapter(activity, new AdKey("fb_video", "1001_video"));
        FBInterstitialAdAdapter interstitial = new FBInterstitialAdAdapter(activity, new AdKey("fb_inter", "1001_inter"));
        FBNativeAdAdapter nativeAd = new FBNativeAdAdapter(activity, new AdKey("fb_native", "1001_native"));
        // All four ads are loaded together and shown only after one settle, so each show runs
        // after its load has had time to finish.
        admob.loadAd();
        fbVideo.loadAd();
        interstitial.loadAd();
        nativeAd.loadAd();
        settle();
        System.out.println("admob shown " + admob.showAd() + ", fb video shown " + fbVideo.showAd()
                + ", interstitial shown " + interstitial.showAd());
        TextView title = new TextView(activity);
        TextView body = new TextView(activity);
        Button action = new Button(activity);
        // The native ad fills the given views; title, body and button are kept to print what it
        // wrote.
        nativeAd.showAd(null, new RelativeLayout(activity), new FrameLayout(activity), title, body,
                new ImageView(activity), new FrameLayout(activity), action);
        System.out.println("native ad: " + title.getText() + " / " + body.getText() + " / " + action.getText());
        nativeAd.destroy();
        graph.stop(0);
    }

    /** The person's answer on the login screen the app started last. */
    private static void answerLoginScreen(Activity activity, String userId, String name, String... granted) throws Exception {
        // getNextStartedActivityForResult removes the entry it returns, so each call answers the
        // next login screen once.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("login screen asks for " + screen.getStringArrayListExtra(FacebookActivity.PERMISSIONS));
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(FacebookActivity.USER_ID, userId).putExtra(FacebookActivity.NAME, name)
                .putStringArrayListExtra(FacebookActivity.PERMISSIONS, new ArrayList<String>(Arrays.asList(granted))));
        // Settling here lets the sign-in and Graph lookups that the answer sets off finish before
        // the caller reads the user.
        settle();
    }

    /** Lets the app's main-thread work and the local server's answers run for a second. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idle and a 20 ms sleep give other threads about one second to post
        // results; there is no early exit, so each call takes the full time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
