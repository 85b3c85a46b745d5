/*
 * Tests both login bridges end to end. A local HttpServer stands in for the Graph API, with the
 * friends status settable per test, and the login screen's answer is injected into the activity's
 * result. System.out is captured, since the Lua answers show up there as lines of the form 'Lua
 * function N called with: value'. Each test signs out of Firebase, builds a new activity and then
 * polls with idleUntil, as sign-in and Graph answers come from other threads.
 */
package com.lansaren.piano.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lansaren.piano.FacebookLoginHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the login bridges as the game's Lua code does, answers the Facebook login screen as a
 * person would, serves the Graph API locally, and reads what reaches Lua.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The three permissions LoginHelper.login asks for; the older bridge asks only for the first
     * two.
     */
    private static final List<String> ALL = Arrays.asList("email", "public_profile", "user_friends");

    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private HttpServer graph;
    /**
     * Status for /me/friends only; any value but 200 also swaps the body for an error object.
     */
    private int friendsStatus = 200;
    private final ByteArrayOutputStream lua = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() throws IOException {
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/me", exchange -> {
            // The /me context also receives /me/friends, so the exact path picks the answer.
            boolean friends = exchange.getRequestURI().getPath().equals("/me/friends");
            byte[] body = (!friends ? "{\"gender\":\"male\"}"
                    : friendsStatus == 200 ? "{\"data\":[{\"id\":\"f1\",\"name\":\"Eve\"}]}"
                    : "{\"error\":{\"message\":\"Unknown path\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(friends ? friendsStatus : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        graph.start();
        // Set before the activity is built, so every Graph request the test causes goes to this
        // server.
        System.setProperty(GraphRequest.BASE_URL_PROPERTY, "http://127.0.0.1:" + graph.getAddress().getPort());

        // Clears any Firebase user a previous test left, so each test starts signed out.
        FirebaseAuth.getInstance().signOut();
        stdout = System.out;
        // Auto-flush puts each printed line in the buffer as soon as println returns, so polling
        // sees it.
        System.setOut(new PrintStream(lua, true));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // The condition holds at once, so a single idle pass drains the start-up work.
        idleUntil(() -> true);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.setOut(stdout);
        graph.stop(0);
    }

    /** Runs main-looper work, background answers included, until the condition holds. */
    private static void idleUntil(BooleanSupplier condition) {
        // Up to 200 rounds of idle and a 10 ms sleep, about two seconds, before failing with
        // 'timed out'; the sleep lets other threads post between rounds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    private boolean luaGot(int function, String value) {
        // Matches whole lines, so looking for EVENT_LOGIN doesn't match a line ending in
        // EVENT_LOGIN_CANCEL.
        return lua.toString().lines().anyMatch(("Lua function " + function + " called with: " + value)::equals);
    }

    private String luaValue(int function) {
        String prefix = "Lua function " + function + " called with: ";
        // get() throws if no line matches, so this is called only after idleUntil has seen one.
        return lua.toString().lines().filter(line -> line.startsWith(prefix)).findFirst().get().substring(prefix.length());
    }

    /** The person's answer on the login screen that was started last. */
    private Intent answerLogin(String userId, String name, List<String> granted) {
        // getNextStartedActivityForResult removes what it returns, so repeated calls answer
        // successive screens, and null means none was started.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent().putExtra(FacebookActivity.USER_ID, userId).putExtra(FacebookActivity.NAME, name)
                .putStringArrayListExtra(FacebookActivity.PERMISSIONS, new ArrayList<String>(granted));
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, answer);
        return screen;
    }

    @Test
    public void facebookLoginSignsInToFirebaseAndAnswersLua() {
        LoginHelper.login(1);
        Intent screen = answerLogin("fb-1", "Ann", ALL);
        idleUntil(() -> luaGot(1, "EVENT_LOGIN"));

        assertEquals(ALL, screen.getStringArrayListExtra(FacebookActivity.PERMISSIONS));
        assertTrue(LoginHelper.isLogin());
        assertFalse(LoginHelper.isAnonymous());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), LoginHelper.getUid());
        assertEquals("Ann", LoginHelper.getDisplayName());
        assertEquals("fb-1", LoginHelper.getFbId());
        // The photo URL embeds the Facebook id with a height of 200.
        assertEquals("https://graph.facebook.com/fb-1/picture?height=200", LoginHelper.getPhotoUrl());
    }

    @Test
    public void aMissingPermissionIsAskedForOnceMoreThenTheLoginIsCancelled() {
        LoginHelper.login(2);
        answerLogin("fb-2", "Bob", Arrays.asList("email", "public_profile"));
        idleUntil(() -> true);
        // Granting two of three permissions sends nothing to Lua yet and opens the login screen
        // again.
        assertFalse(lua.toString().contains("Lua function 2 called"));

        Intent again = answerLogin("fb-2", "Bob", Arrays.asList("email", "public_profile"));
        // The second screen again asks for all three; a second refusal ends in EVENT_LOGIN_CANCEL
        // with no third screen.
        assertEquals(ALL, again.getStringArrayListExtra(FacebookActivity.PERMISSIONS));
        idleUntil(() -> luaGot(2, "EVENT_LOGIN_CANCEL"));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelAndErrorOfTheLoginScreenReachLua() {
        LoginHelper.login(3);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED with no data reaches Lua as EVENT_LOGIN_CANCEL.
        idleUntil(() -> luaGot(3, "EVENT_LOGIN_CANCEL"));

        LoginHelper.login(4);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        // RESULT_OK with an empty intent, carrying no user id or permissions, reaches Lua as
        // EVENT_LOGIN_ERROR.
        idleUntil(() -> luaGot(4, "EVENT_LOGIN_ERROR"));
    }

    @Test
    public void anonymousUserIsLinkedByALaterFacebookLogin() {
        LoginHelper.signInAnonymously(5);
        idleUntil(() -> luaGot(5, "EVENT_LOGIN_ANONYMOUSLY"));
        assertFalse(LoginHelper.getIdToken().isEmpty());
        assertTrue(LoginHelper.isAnonymous());
        String uid = LoginHelper.getUid();

        LoginHelper.login(6);
        answerLogin("fb-6", "Dan", ALL);
        idleUntil(() -> luaGot(6, "EVENT_LOGIN"));
        // The anonymous uid survives the Facebook login, so the credential was linked to that user
        // rather than replacing it.
        assertEquals(uid, LoginHelper.getUid());
        assertFalse(LoginHelper.isAnonymous());
        assertEquals("Dan", LoginHelper.getDisplayName());
        assertEquals("fb-6", LoginHelper.getFbId());
    }

    @Test
    public void logoutSignsOutOfFacebookAndFirebase() {
        LoginHelper.login(7);
        answerLogin("fb-7", "Fay", ALL);
        idleUntil(() -> luaGot(7, "EVENT_LOGIN"));

        LoginHelper.logout(8);
        idleUntil(() -> luaGot(8, "EVENT_LOGOUT"));
        assertFalse(LoginHelper.isLogin());
        // After logout the uid reads as an empty string, not null, and the Facebook token is gone.
        assertEquals("", LoginHelper.getUid());
        assertEquals(null, AccessToken.getCurrentAccessToken());
    }

    @Test
    public void genderFromTheGraphIsKeptForANewLogin() {
        LoginHelper.login(9);
        answerLogin("fb-9", "Gil", ALL);
        // A new FBLogin reports the gender, so the value outlives any one instance; the local
        // server always answers male.
        idleUntil(() -> "male".equals(new FBLogin().getGender()));
        assertEquals("male", LoginHelper.getGender());
    }

    @Test
    public void friendListPassesTheGraphAnswerOrItsErrorCodeToLua() throws Exception {
        LoginHelper.getFBFriendList(10);
        idleUntil(() -> lua.toString().contains("Lua function 10 called"));
        JSONObject result = new JSONObject(luaValue(10));
        // Success wraps the Graph body as content, with code 0.
        assertEquals(0, result.getInt("code"));
        assertEquals("Eve", result.getJSONObject("content").getJSONArray("data").getJSONObject(0).getString("name"));

        friendsStatus = 404;
        LoginHelper.getFBFriendList(11);
        idleUntil(() -> lua.toString().contains("Lua function 11 called"));
        result = new JSONObject(luaValue(11));
        // A failing status is passed on as the code, with the Graph error object alongside.
        assertEquals(404, result.getInt("code"));
        assertTrue(result.has("error"));
    }

    @Test
    public void olderBridgeSignsInToFirebaseAndAnswersLua() {
        FacebookLoginHelper.login(12);
        Intent screen = answerLogin("fb-12", "Hal", Arrays.asList("email", "public_profile"));
        idleUntil(() -> luaGot(12, "EVENT_LOGIN"));

        assertEquals(Arrays.asList("email", "public_profile"), screen.getStringArrayListExtra(FacebookActivity.PERMISSIONS));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The Firebase user's first provider entry carries the Facebook id, and its display name
        // comes from the login answer.
        assertEquals("fb-12", user.getProviderData().get(0).getUid());
        assertEquals("Hal", user.getDisplayName());
    }

    @Test
    public void withNoNetworkLoginAnswersAnErrorAndTheOlderBridgeAToast() {
        LoginHelper.login(13);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes away after the screen was started but before it is answered.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        answerLogin("fb-13", "Ida", ALL);
        idleUntil(() -> luaGot(13, "EVENT_LOGIN_ERROR"));
        // The same result reaches both bridges, so LoginHelper answers Lua with EVENT_LOGIN_ERROR
        // while the older bridge shows this toast, and no Firebase user is left.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }
}
