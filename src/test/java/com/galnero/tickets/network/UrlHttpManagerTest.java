/*
 * Tests UrlHttpManager's login and download calls against local HTTP servers: StandIn's
 * TicketServer for a real answer, no server at all, or a plain JDK HttpServer that answers with
 * text that is not JSON. Each test routes requests there through the JVM proxy properties, set
 * either by StandIn.start or directly. The manager reports to an Answer listener on the main
 * thread, so each test polls the main looper with StandIn.idleUntil until it has been called.
 * tearDown stops whichever server a test started.
 */
package com.galnero.tickets.network;

import com.galnero.common.network.DownlaodListener;
import com.galnero.tickets.StandIn;
import com.galnero.tickets.entity.TabInfo;
import com.galnero.tickets.network.parser.LoginParser;
import com.galnero.tickets.network.parser.ResultData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 2: the login call through UrlHttpManager, HttpContext and the xUtils stand-in; a download. */
@RunWith(RobolectricTestRunner.class)
public class UrlHttpManagerTest {

    /** What the listener was told, on the main thread. */
    private static class Answer implements UrlHttpListener<String> {
        /**
         * Set only by onSuccess; stays null when the call fails.
         */
        ResultData data;
        /**
         * Boxed so that null means onFailure was never called, even if the code passed to it is 0.
         */
        Integer failureCode;
        /**
         * Starts at -1, so reading back the 7 passed to login proves the callback ran with the
         * caller's token.
         */
        int token = -1;

        @Override
        public void onSuccess(ResultData data, int taskId, int token) {
            this.data = data;
            this.token = token;
        }

        @Override
        public void onFailure(int responseCode, String message, int taskId, int token) {
            this.failureCode = responseCode;
            this.token = token;
        }

        boolean arrived() {
            // Either callback counts as an answer.
            return data != null || failureCode != null;
        }
    }

    /**
     * Only the non-JSON test creates this server; it stays null in the other tests.
     */
    private HttpServer plain;

    @After
    public void tearDown() {
        StandIn.stop();
        if (plain != null) {
            plain.stop(0);
        }
    }

    private static Answer login(String mobile, String password) {
        Answer answer = new Answer();
        // The token 7 is not used by the request itself; it is only handed back to the listener,
        // as the assertion after waiting checks.
        UrlHttpManager.getInstance().login(answer, mobile, password, 7);
        // idleUntil gives up after ten seconds and returns false, which fails the assertion.
        assertTrue(StandIn.idleUntil(answer::arrived));
        assertEquals(7, answer.token);
        return answer;
    }

    @Test
    public void rightPasswordGivesUidTokenNonceAndTabs() {
        StandIn.start();
        Answer answer = login("13800138000", "123456");
        assertNull(answer.failureCode);
        assertTrue(answer.data.isSuccess());
        LoginParser parser = answer.data.inflater();
        // The parsed body gives uid 10001, a non-empty token and nonce, and three tabs whose first
        // is check_ticket marked as selected.
        assertEquals(10001L, parser.uid);
        assertFalse(parser.token.isEmpty());
        assertFalse(parser.nonce.isEmpty());
        assertEquals(3, parser.tabList.size());
        TabInfo first = parser.tabList.get(0);
        assertEquals("check_ticket", first.name);
        assertEquals(1, first.selected);
        // The whole body is kept for the screens that cache and re-parse it.
        assertTrue(answer.data.getDataStr().contains("\"tab_list\""));
    }

    @Test
    public void wrongPasswordGivesTheServersCodeAndMessage() {
        StandIn.start();
        Answer wrong = login("13800138000", "654321");
        // A server-side refusal still comes through onSuccess: data carries the server's code
        // 10002 and its message, and isSuccess is false.
        assertEquals(10002, wrong.data.code);
        assertEquals("密码错误", wrong.data.getMsg());
        assertFalse(wrong.data.isSuccess());
    }

    @Test
    public void noServerGivesOnFailure() {
        StandIn.start();
        StandIn.stop(); // the proxy setting now points at a closed port
        Answer answer = login("13800138000", "123456");
        assertNull(answer.data);
        // A connection that gets no response at all is reported as onFailure with code 0.
        assertEquals(0, (int) answer.failureCode);
    }

    @Test
    public void replyThatIsNoJsonGivesParseError() throws Exception {
        final String[] request = new String[1];
        // Port 0 makes the JDK choose a free port, which is read back when setting the proxy.
        plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            // Records the method and the request URI, so the credentials can be shown to be
            // missing from the address.
            request[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            byte[] body = "Service Unavailable today".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        // Points the proxy at this server instead of at StandIn's; StandIn.stop in tearDown does
        // nothing here because no server was started through it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(plain.getAddress().getPort()));
        Answer answer = login("13800138000", "123456");
        assertNotNull(answer.data);
        // A 200 reply that is not JSON becomes a parse-error ResultData: inflater() then gives
        // null, and getDataStr keeps the raw text.
        assertEquals(ResultData.NET_DATA_PARSE_ERROR, answer.data.code);
        assertNull(answer.data.inflater());
        assertEquals("Service Unavailable today", answer.data.getDataStr());
        // The credentials go in the request's body, not in its address.
        assertTrue(request[0], request[0].startsWith("POST ") && !request[0].contains("password"));
    }

    @Test
    public void aDownloadHandsOverTheFileAtItsTarget() throws Exception {
        StandIn.start();
        final File[] done = new File[1];
        // A path in the app's cache folder, which the listener's File must match exactly.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
        UrlHttpManager.getInstance().download("http://ticketing.api.example/download/app.apk", target.getPath(), false, new DownlaodListener() {
            public void onSuccess(File file) { done[0] = file; }
            public void onFailure(String msg) { }
            public void onLoading(long total, long current, boolean isUploading) { }
            public void onStart() { }
        });
        // onSuccess is the only callback that records anything; the test waits up to ten seconds
        // for it.
        assertTrue(StandIn.idleUntil(() -> done[0] != null));
        assertEquals(target.getPath(), done[0].getPath());
        assertTrue(done[0].exists());
    }
}
