/*
 * Drives whole account flows under Robolectric: register, log out and back in from home's slide
 * menu, wrong credentials, checks made on the device, Sina and QQ sign-in, and the profile screen.
 * Activities are built by hand: next builds whatever activity the previous one started, from the
 * recorded intent, and finishInto waits for that activity to finish and hands its result back,
 * since nothing else delivers results between them. The checks read the StubServer's recorded
 * requests, the User singleton, views and toasts. resetUser, next, finishInto, type, openLogin and
 * home are shared with AccountRulesTest.
 */
package com.gallavan.browser.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.Account.RegisterActivity;
import com.gallavan.browser.app.Activities.Account.RequestLoginInActivity;
import com.gallavan.browser.app.Activities.Account.SinaSsoOAuth2Activity;
import com.gallavan.browser.app.Activities.Account.TencentSsoOauth2Activity;
import com.gallavan.browser.app.Activities.HomeActivity;
import com.gallavan.browser.app.Activities.PersonalInfoSettingActivity;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Service.RemindsPullService;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.SHA1;
import com.gallavan.browser.app.View.WebImageView;
import com.gallavan.browser.app.Weibo.AccessTokenKeeper;
import com.gallavan.browser.app.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The accounts jobs of issue 5, driven from Home's slide menu and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * setUp resets the shared server so each test sees only its own requests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.reset();
        resetUser();
    }

    /** User is a process-wide singleton: start each test from a fresh one. */
    static void resetUser() throws Exception {
        // The private static field "user" is set to null, so the next getUser call builds a new
        // instance.
        Field f = User.class.getDeclaredField("user");
        f.setAccessible(true);
        f.set(null, null);
        // The new instance is built at once from the application context, before any activity asks
        // for it.
        User.getUser(RuntimeEnvironment.getApplication());
    }

    /** Starts the activity that from started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek checks the class without using up the recorded start.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // getNextStartedActivity uses up the start, so the next call sees the one after it. The
        // child is built with that exact intent, which lets finishInto find its request code.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Waits until child finishes and hands its result to from. */
    static void finishInto(Activity from, Activity child) {
        // Children finish after a network reply on another thread, so this polls instead of
        // checking once.
        TestSupport.waitFor(child::isFinishing);
        // receiveResult matches the child's intent with the request it was started for, then calls
        // from's onActivityResult with the child's result code and data.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Clicking the account area while logged out opens the login screen, as next checks.
     */
    static RequestLoginInActivity openLogin(HomeActivity home) {
        home.findViewById(R.id.slide_account_top_view).performClick();
        return next(home, RequestLoginInActivity.class);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to
     * click.
     */
    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void registerThenLogOutAndLogInAgainFromHome() {
        HomeActivity home = home();
        RequestLoginInActivity login = openLogin(home);
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.username, "new.user@example.com");
        type(register, R.id.nickname, "新用户ab");
        type(register, R.id.password, "secret1");
        register.findViewById(R.id.register).performClick();
        // The register result goes to the login screen, and the login screen's result then goes to
        // home.
        finishInto(login, register);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        finishInto(home, login);

        User user = User.getUser(home);
        assertTrue(user.isLoggedIn());
        assertEquals("新用户ab", nickname(home));
        // Built as RemindNews builds avatar URLs: the host plus "avt_", the user id and "_75.jpg".
        String avatar = "http://img.productimages.example/avt_" + user.getUserId() + "_75.jpg";
        assertEquals(avatar, ((WebImageView) home.findViewById(R.id.slide_avatar)).getImageURL());
        // The image view really fetches the avatar: the server records a request for that path.
        TestSupport.waitFor(() -> server.last("/avt_" + user.getUserId() + "_75.jpg") != null);
        // Logging in starts the reminder-pull service.
        assertEquals(RemindsPullService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        home.findViewById(R.id.slide_logout).performClick();
        assertFalse(user.isLoggedIn());
        // After logout, home's nickname label goes back to its log-in prompt and the auth token is
        // emptied.
        assertEquals("登录账号", nickname(home));
        assertEquals("", user.getAuth());

        login = openLogin(home);
        // The login screen comes up with the last email filled in, so only the password is typed.
        assertEquals("new.user@example.com", ((TextView) login.findViewById(R.id.email)).getText().toString());
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        finishInto(home, login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("新用户ab", nickname(home));
        assertEquals(avatar, ((WebImageView) home.findViewById(R.id.slide_avatar)).getImageURL());
        assertFalse(user.getAuth().isEmpty());
    }

    static String nickname(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.nickname)).getText().toString();
    }

    @Test
    public void wrongPasswordShowsTheUsernamePasswordError() {
        RequestLoginInActivity login = Robolectric.buildActivity(RequestLoginInActivity.class).setup().get();
        type(login, R.id.email, "nobody@example.com");
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.login).performClick();
        // An unknown email with a wrong password gets the same "username or password wrong" toast,
        // and nobody is logged in.
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(User.getUser(login).isLoggedIn());
    }

    @Test
    public void invalidEmailAndShortPasswordAreRefusedBeforeAnyRequest() {
        RequestLoginInActivity login = Robolectric.buildActivity(RequestLoginInActivity.class).setup().get();
        type(login, R.id.email, "not-an-email");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        // Checked without waiting: the email format toast comes straight from the click.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.username, "short@example.com");
        type(register, R.id.nickname, "nickname");
        type(register, R.id.password, "12345");
        register.findViewById(R.id.register).performClick();
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
        // Neither screen sent a request, so both checks happen before any network call.
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void sinaSignInCompletesThroughUserOauth() {
        // pl is the platform code sent to /app/user_oauth: 2 for Sina here, 7 for QQ below.
        thirdPartySignIn(R.id.sina_login, SinaSsoOAuth2Activity.class, 2);
    }

    @Test
    public void qqSignInCompletesThroughUserOauth() {
        thirdPartySignIn(R.id.qq_login, TencentSsoOauth2Activity.class, 7);
    }

    private void thirdPartySignIn(int button, Class<? extends Activity> type, int pl) {
        RequestLoginInActivity login = Robolectric.buildActivity(RequestLoginInActivity.class).setup().get();
        login.findViewById(button).performClick();
        // The sign-in button starts the platform's activity, whose result goes back into the login
        // screen.
        Activity auth = next(login, type);
        finishInto(login, auth);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // The login screen finishes only after its own /app/user_oauth request is answered.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        Map<String, String> form = server.last("/app/user_oauth").form;
        Intent sso = shadowOf(auth).getResultIntent();
        // pl, uid and nick must match the values the platform activity returned.
        assertEquals(String.valueOf(pl), form.get("pl"));
        assertEquals(sso.getStringExtra("uid"), form.get("uid"));
        assertEquals(sso.getStringExtra("nick_name"), form.get("nick"));
        // The key joins pl, uid, the fixed word gallavan, nick and avatar with underscores, e.g.
        // pl 7, uid "u1", nick "n" and avatar "a" give "7_u1_gallavan_n_a".
        String key = pl + "_" + form.get("uid") + "_gallavan_" + form.get("nick") + "_" + form.get("avatar");
        // The form's key must be that string's SHA1 digest as SHA1.getDigestOfString produces it.
        assertEquals(new SHA1().getDigestOfString(key.getBytes()), form.get("key"));
        User user = User.getUser(login);
        assertTrue(user.isLoggedIn());
        assertEquals(pl, user.getAccountType());
        assertEquals(sso.getStringExtra("nick_name"), user.getNickname());
        // Only a Sina sign-in leaves a valid Weibo access token stored.
        assertEquals(pl == 2, AccessTokenKeeper.readAccessToken(login).isSessionValid());
    }

    @Test
    public void profileScreenShowsTheServersProfileAndSavesItsEdits() throws Exception {
        HomeActivity home = home();
        RequestLoginInActivity login = openLogin(home);
        login.findViewById(R.id.qq_login).performClick();
        finishInto(login, next(login, TencentSsoOauth2Activity.class));
        finishInto(home, login);

        // Once logged in, the same account area opens the profile screen instead of the login
        // screen.
        home.findViewById(R.id.slide_account_top_view).performClick();
        PersonalInfoSettingActivity profile = next(home, PersonalInfoSettingActivity.class);
        // The five values shown on screen are collected for comparison with the server's profile.
        Map<String, String> shown = Map.of("nickname", text(profile, R.id.nickname),
                "sex_type", text(profile, R.id.sex_type), "following_count", text(profile, R.id.following_count),
                "follower_count", text(profile, R.id.follower_count), "address", text(profile, R.id.address));
        String id = User.getUser(home).getUserId();
        // Asks the server's /app/profile directly, on the host the app used, with the user as both
        // people_id and host_id.
        JsonObject p = JsonParser.parseString(get("http://" + server.last("/app/profile").host
                + "/app/profile?people_id=" + id + "&host_id=" + id)).getAsJsonObject();
        // The address shows province, first city and second city joined by single spaces.
        assertEquals(Map.of("nickname", p.get("nickname").getAsString(), "sex_type", p.get("sex_type").getAsString(),
                "following_count", p.get("following_count").getAsString(),
                "follower_count", p.get("follower_count").getAsString(), "address", p.get("lp_province").getAsString()
                + " " + p.get("lp_city_1").getAsString() + " " + p.get("lp_city_2").getAsString()), shown);

        type(profile, R.id.birthday, "19900102");
        type(profile, R.id.personal_intro, "爱比价");
        // Saving sends the edits and finishes the screen; User then keeps the new birthday and
        // intro.
        profile.findViewById(R.id.save).performClick();
        finishInto(home, profile);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("19900102", User.getUser(home).getBirthday());
        assertEquals("爱比价", User.getUser(home).getPersonalIntro());
    }

    /** What the stand-in answers to a GET (through the JVM proxy it set). */
    static String get(String url) throws Exception {
        // The body is read as UTF-8, which keeps the Chinese profile fields intact.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
