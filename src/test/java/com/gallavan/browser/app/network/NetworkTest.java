/*
 * Tests the WebOperation layer against the StubServer: register and login cookie handling,
 * repeated collects, HTTP failure codes, the stat parameter on queries, a failed media download,
 * and scheduler shutdown. Each operation is sent through a scheduler with an Outcome as its
 * callback, and waitFor polls until one of the callbacks fires. Most tests use the scheduler of
 * the RegisterActivity built in setUp. The shutdown test builds its own scheduler instead.
 */
package com.gallavan.browser.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.gallavan.browser.app.Activities.Account.RegisterActivity;
import com.gallavan.browser.app.Network.MediaDownloadClient;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperationScheduler;
import com.gallavan.browser.app.Network.WebOperations.GetPlugInDataOperation;
import com.gallavan.browser.app.Network.WebOperations.LoginOperation;
import com.gallavan.browser.app.Network.WebOperations.RegisterOperation;
import com.gallavan.browser.app.Network.WebOperations.RequestAddCollectProductOperation;
import com.gallavan.browser.app.Network.WebOperations.SearchByTaobaoOperation;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** Issue 3: the older network layer against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Shared singleton; setUp resets it, and tests read its last request and its state map.
     */
    private StubServer server;
    /**
     * Built fresh in setUp; most tests send operations through its scheduler.
     */
    private RegisterActivity activity;

    /** Records what a callback received, on the main thread. */
    static class Outcome implements WebOperation.WebOperationCallback {
        Object content;
        Exception failure;
        boolean done;

        @Override
        public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
            content = result.getResponseContent();
            done = true;
        }

        @Override
        public void operationExecutedFailed(WebOperation op, Exception e) {
            failure = e;
            done = true;
        }
    }

    /**
     * The User singleton's static field is cleared before the activity is built, so cookies from
     * an earlier test are not read back.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        server.reset();
        Field f = User.class.getDeclaredField("user");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * The function gets the Outcome so the operation reports to it; the method returns only after
     * a callback has fired.
     */
    private Outcome send(WebOperationScheduler scheduler, java.util.function.Function<Outcome, WebOperation> op) {
        Outcome outcome = new Outcome();
        scheduler.sendOperation(op.apply(outcome));
        TestSupport.waitFor(() -> outcome.done);
        return outcome;
    }

    private Outcome send(java.util.function.Function<Outcome, WebOperation> op) {
        return send(activity.getScheduler(), op);
    }

    /**
     * Takes the first cookie pair and strips its plt_auth= name, leaving the token that the
     * server's sessions map uses as its key.
     */
    private String auth() {
        return User.getUser(activity).getCookie().split(";")[0].replace("plt_auth=", "");
    }

    @Test
    public void registerThenLoginLeavesTheAuthCookieInUser() {
        Outcome reg = send(o -> new RegisterOperation("net@test.cn", "网络测试", "pw1", o));
        // The register reply content is compared exactly as the server sends it.
        assertEquals("1-10001", reg.content);
        // The nickname is sent as a form field, with a GBK charset named in the content type.
        assertEquals("网络测试", server.last("/app/reg").form.get("nickname"));
        assertTrue(server.last("/app/reg").contentType.contains("GBK"));
        // The server's sessions map links the auth token now held in User to the registered email.
        Map<?, ?> sessions = (Map<?, ?>) server.state.get("sessions");
        assertEquals("net@test.cn", sessions.get(auth()));

        String registered = auth();
        Outcome login = send(o -> new LoginOperation("net@test.cn", "pw1", o));
        assertEquals("1-10001-网络测试", login.content);
        // Login replaces the auth cookie with a new token, which the server also maps to the same
        // email.
        assertTrue(!auth().equals(registered));
        assertEquals("net@test.cn", sessions.get(auth()));
        // The email cookie URL-encodes the @ as %40.
        assertTrue(User.getUser(activity).getEmailCookie().startsWith("plt_user_email=net%40test.cn"));
    }

    @Test
    public void collectingTwiceAnswersFour() {
        send(o -> new RegisterOperation("c@test.cn", "collector", "pw", o));
        // The first collect of an id answers 1 and a second collect of the same id answers 4; both
        // answers arrive as success content.
        assertEquals("1", send(o -> new RequestAddCollectProductOperation("c@test.cn", auth(), "1001-3", o)).content);
        assertEquals("4", send(o -> new RequestAddCollectProductOperation("c@test.cn", auth(), "1001-3", o)).content);
    }

    @Test
    public void wrongPasswordFailsWithTheHttpCode() {
        send(o -> new RegisterOperation("w@test.cn", "wrongpw", "right", o));
        Outcome login = send(o -> new LoginOperation("w@test.cn", "wrong", o));
        assertNull(login.content);
        // A rejected login arrives through the failure callback as a WebOperationHttpException
        // carrying the HTTP status, here 401.
        assertEquals(401, ((WebOperation.WebOperationHttpException) login.failure).getHttpCode());
    }

    @Test
    public void statInfoIsAppendedWithQuestionMarkOrAmpersandExceptForThePlugIn() {
        // The stat parameter from=android is added to the query, and the Chinese title reaches the
        // server decoded intact.
        send(o -> new SearchByTaobaoOperation("星辰", o));
        assertEquals("android", server.last("/app/bar_search_tb").query.get("from"));
        assertEquals("星辰", server.last("/app/bar_search_tb").query.get("title"));
        send(o -> new RequestAddCollectProductOperation("x@test.cn", "none", "1001", o));
        // The same parameter is added when the URL already has a query, as for the collect
        // request.
        assertEquals("android", server.last("/app/collect_add").query.get("from"));
        send(o -> new GetPlugInDataOperation("url=x&site=360buy", o));
        // The plug-in query is sent without the from parameter.
        assertNull(server.last("/brwext/dp_query_new/").query.get("from"));
    }

    @Test
    public void anAudioDownloadThatCannotBeWrittenFails() {
        // Any path under /media/audio/ answers with 8192 zero bytes as audio.
        server.route("www.shopcompare.example", "/media/audio/*", r -> StubServer.Reply.bytes(new byte[8192], "audio/mpeg"));
        // The destination's parent directory does not exist, so writing the file fails.
        File dest = new File(activity.getCacheDir(), "missing/a.mp3");
        assertThrows(IOException.class, () -> new MediaDownloadClient().downloadAudio("/media/audio/a.mp3", dest.getPath()));
        // After the IOException, no file is left at the destination.
        assertFalse(dest.exists());
    }

    @Test
    public void destroyStopsDelivery() throws Exception {
        // A scheduler of its own, so destroying it does not affect the activity's scheduler.
        WebOperationScheduler scheduler = new WebOperationScheduler(activity);
        Outcome outcome = new Outcome();
        scheduler.sendOperation(new SearchByTaobaoOperation("星辰", outcome));
        // the main looper stays paused meanwhile, so the reply cannot be delivered before destroy()
        for (int i = 0; i < 500 && server.last("/app/bar_search_tb") == null; i++) {
            Thread.sleep(20);
        }
        scheduler.destroy();
        // The sleep lets the worker finish; running the looper afterwards would deliver any reply
        // still queued, and none may arrive.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertTrue(!outcome.done);
        // After destroy(), a new operation sent on the same scheduler is never delivered either.
        scheduler.sendOperation(new SearchByTaobaoOperation("暖阳", outcome));
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertTrue(!outcome.done);
    }
}
