/*
 * Checks the rules behind registration, login and QQ sign-in under Robolectric against the
 * StubServer. Each test resets the server and the User singleton, drives the activities by typing
 * into fields and clicking, and then checks toasts, finishing state, result codes, the stored
 * User, or the requests the server recorded. The helpers come from AccountsTest. Tests that wait
 * for a reply poll with TestSupport.waitFor, while checks made before any request read the toast
 * at once.
 */
package com.gallavan.browser.app.accounts;

import static com.gallavan.browser.app.accounts.AccountsTest.finishInto;
import static com.gallavan.browser.app.accounts.AccountsTest.home;
import static com.gallavan.browser.app.accounts.AccountsTest.next;
import static com.gallavan.browser.app.accounts.AccountsTest.openLogin;
import static com.gallavan.browser.app.accounts.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.gallavan.browser.app.Activities.Account.RegisterActivity;
import com.gallavan.browser.app.Activities.Account.RequestLoginInActivity;
import com.gallavan.browser.app.Activities.Account.TencentSsoOauth2Activity;
import com.gallavan.browser.app.Activities.HomeActivity;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.server.NetworkRoutes;
import com.gallavan.browser.app.server.StubServer;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The rules and branches the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * StubServer.get() returns a shared server, so setUp clears what it recorded before each test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.reset();
        // User is a process-wide singleton, so a user logged in by an earlier test would leak in
        // without this.
        AccountsTest.resetUser();
    }

    /**
     * Returns right after the click without waiting, so callers wait for a toast, a finish or a
     * recorded request themselves.
     */
    private RegisterActivity register(String email, String nickname, String password) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.username, email);
        type(register, R.id.nickname, nickname);
        type(register, R.id.password, password);
        register.findViewById(R.id.register).performClick();
        return register;
    }

    private RequestLoginInActivity logIn(String email, String password) {
        RequestLoginInActivity login = Robolectric.buildActivity(RequestLoginInActivity.class).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void registerChecksEmailLengthAndWeightedNicknameBeforeSending() {
        // Every case uses the five-character password "12345", so input that passes the email and
        // nickname checks ends at the password rule. Nicknames weigh 2 per Chinese character and 1
        // otherwise: "张" weighs 2 and "abc" 3, both under 4; "张三" weighs 4 and "张三李四王五六" weighs
        // 14, so both pass. Adding "a" makes 15, which is over 14.
        String[][] cases = {
                {"a234567890123456789012@example.com", "nickname", "邮箱也太长了吧"},
                {"a@example.com", "张", "昵称至少4个字符，1个汉字算两个字符"},
                {"a@example.com", "abc", "昵称至少4个字符，1个汉字算两个字符"},
                {"a@example.com", "张三", "密码至少6位"},
                {"a@example.com", "张三李四王五六", "密码至少6位"},
                {"a@example.com", "张三李四王五六a", "昵称至多14个字符，1个汉字算两个字符"},
        };
        for (String[] c : cases) {
            register(c[0], c[1], "12345");
            // The nickname is the assertion message, so a failure names the case.
            assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // No case sends anything, which shows every rule is checked on the device.
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void registerRepliesTwoThreeFourKeepTheFormOpenAndOneLogsIn() {
        RegisterActivity ok = register("first@example.com", "老用户", "secret1");
        TestSupport.waitFor(ok::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        User user = User.getUser(ok);
        assertTrue(user.isLoggedIn());
        // The nickname stored for the user is the one the form sent to /app/reg.
        assertEquals(server.last("/app/reg").form.get("nickname"), user.getNickname());
        assertFalse(user.getAuth().isEmpty());
        // Account type 0 marks an email account; the OAuth tests expect the pl value there
        // instead.
        assertEquals(0, user.getAccountType());

        // The refusals are an email already registered (the one above), a nickname with characters
        // the server rejects, and a nickname already taken.
        String[][] cases = {
                {"first@example.com", "另一个人", "注册失败，first@example.com已被注册"},
                {"second@example.com", "bad-name", "注册失败，昵称bad-name含有非法字符"},
                {"second@example.com", "老用户", "注册失败，昵称老用户已被占用"},
        };
        for (String[] c : cases) {
            RegisterActivity refused = register(c[0], c[1], "secret1");
            // The reply arrives on a worker thread, so the test waits for the exact toast before
            // checking that the form stays open.
            TestSupport.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(refused.isFinishing());
        }
    }

    @Test
    public void loginSendsTheEmailInLowerCaseClearsThePasswordAndStoresNone() {
        register("mixed@example.com", "大小写", "secret1");
        // The login below needs an email the server has already seen registered.
        TestSupport.waitFor(() -> server.last("/app/reg") != null);
        // The spaces and capitals are sent trimmed and lower-cased, as the /app/login form check
        // below shows.
        RequestLoginInActivity login = logIn(" Mixed@Example.COM ", "secret1");
        // Checked right after the click, before any reply, so the field is cleared as the request
        // goes out.
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        TestSupport.waitFor(login::isFinishing);
        assertEquals("mixed@example.com", server.last("/app/login").form.get("email"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // No stored preference value equals the password.
        assertFalse(login.getSharedPreferences("gou_wu_dang_browser", 0).getAll().containsValue("secret1"));
    }

    @Test
    public void wrongPasswordOfAKnownEmailIsRefusedWithHttp401() {
        register("known@example.com", "已注册", "secret1");
        TestSupport.waitFor(() -> server.last("/app/reg") != null);
        RequestLoginInActivity login = logIn("known@example.com", "secret2");
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLoginReplyThatIsNotTheApisShowsTheNetworkError() {
        // The login route is made to answer with an HTML page, so the app must treat a reply that
        // is not the API's as a network error.
        server.route(NetworkRoutes.AUTH, "/app/login", r -> StubServer.Reply.html("<html>请先登录本网络</html>"));
        try {
            RequestLoginInActivity login = logIn("known@example.com", "secret1");
            TestSupport.waitFor(() -> login.getString(R.string.default_network_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(login.isFinishing());
        } finally {
            // In finally, so the normal routes come back even when the assertions fail.
            new NetworkRoutes().register(server);
        }
    }

    @Test
    public void passwordToggleAndHelpDialog() {
        RequestLoginInActivity login = Robolectric.buildActivity(RequestLoginInActivity.class).setup().get();
        EditText password = login.findViewById(R.id.password);
        // Each click flips the field between showing and masking the password.
        login.findViewById(R.id.password_slide_view).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.password_slide_view).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The help item opens a dialog, and its close button dismisses it.
        login.findViewById(R.id.cloud_collect_info_item).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.close_btn).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void logoutOfAQqAccountForgetsItsEmailAndProfile() {
        HomeActivity home = home();
        RequestLoginInActivity login = openLogin(home);
        login.findViewById(R.id.qq_login).performClick();
        // The QQ activity's result goes to the login screen, and the login screen's result then
        // goes to home.
        finishInto(login, next(login, TencentSsoOauth2Activity.class));
        finishInto(home, login);
        User user = User.getUser(home);
        assertFalse(user.getEmail().isEmpty());

        // Logging out from home clears the QQ email and profile fields as well as the login state.
        home.findViewById(R.id.slide_logout).performClick();
        assertFalse(user.isLoggedIn());
        assertEquals("", user.getEmail());
        assertEquals("", user.getUserId());
        assertEquals("", user.getNickname());
        assertEquals("", user.getUserIconUrl());
    }

    @Test
    public void aCachedQqSessionSignsInAgainAndOneTheServerRefusesFails() throws Exception {
        // Two rounds: the first signs in, and the second finds the session the first left behind.
        for (int i = 0; i < 2; i++) {
            // the second sign-in finds the SDK's session and asks for the openid and profile
            TencentSsoOauth2Activity qq = Robolectric.buildActivity(TencentSsoOauth2Activity.class).setup().get();
            TestSupport.waitFor(qq::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());
            assertTrue(shadowOf(qq).getResultIntent().getStringExtra("nick_name").startsWith("QQ用户"));
        }
        // Built with create() alone, so the token is expired before the activity goes on.
        TencentSsoOauth2Activity qq = Robolectric.buildActivity(TencentSsoOauth2Activity.class).create().get();
        // the token expires before the request reaches the server, which answers ret 100016
        Field expires = Tencent.class.getDeclaredField("expiresTime");
        expires.setAccessible(true);
        expires.set(Tencent.createInstance("YOUR_QQ_APP_ID", qq.getApplicationContext()), 0L);
        TestSupport.waitFor(qq::isFinishing);
        // The refusal gives an "authentication failed" toast and a cancelled result.
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qq).getResultCode());
    }
}
