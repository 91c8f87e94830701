/*
 * Exercises UltimateNetFrag's openUrl overloads against a local HttpServer: ProbeFrag records what
 * its success or error callback receives, answer() records each request's method, content type and
 * body, and waitFor pumps the main looper until a callback has run. Each test gets a fresh server
 * from @Before and a fragment opened through SingleActivity. They cover a POST that succeeds, a
 * reply whose code is not 200, and a server that no longer listens.
 */
package com.bellebex.ultimatefram.ui;

import android.os.Bundle;
import android.os.Looper;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UltimateNetFragTest {

    /**
     * success and error stay null until a callback runs, which is the condition waitFor polls;
     * tags holds the varargs of whichever callback ran last.
     */
    public static class ProbeFrag extends UltimateNetFrag {
        String success, error;
        Object[] tags;

        @Override
        public int setContentView() {
            return 0;
        }

        @Override
        public void initView() {
        }

        @Override
        public void initEvent(Bundle savedInstanceState) {
        }

        @Override
        public void onConnComplete(String successStr, int flag, Object... tag) {
            success = successStr;
            tags = tag;
        }

        @Override
        public void onConnError(String errorStr, int flag, Object... tag) {
            error = errorStr;
            tags = tag;
        }
    }

    private HttpServer server;
    /**
     * Holds only the most recent request, written from the server's handler thread.
     */
    private String lastBody;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back; backlog 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /ok answers code 200 with nested data, /fail answers code 500 with a message.
        server.createContext("/ok", exchange -> answer(exchange, "{\"code\":200,\"data\":{\"user\":{\"name\":\"li\"},\"ids\":[3,4]}}"));
        server.createContext("/fail", exchange -> answer(exchange, "{\"code\":500,\"message\":\"wrong password\"}"));
        server.start();
    }

    private void answer(HttpExchange exchange, String json) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Drains the request body in 4096-byte chunks until read returns no more bytes.
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        // For example "POST multipart/form-data; boundary=…" followed by a newline and the form; a
        // GET with no Content-Type header gives "GET null" and an empty body.
        lastBody = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                + body.toString("UTF-8");
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // The length is the UTF-8 byte count, not the character count.
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * The fragment is found by its simple class name, the tag under which SingleActivity shows it.
     */
    private ProbeFrag open() {
        SingleActivity activity = Robolectric.buildActivity(SingleActivity.class,
                SingleActivityTest.jump(ProbeFrag.class)).setup().get();
        return (ProbeFrag) activity.getSupportFragmentManager().findFragmentByTag("ProbeFrag");
    }

    private void waitFor(ProbeFrag frag) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; on timeout it returns quietly and the
        // assertions then fail on the null fields.
        for (int i = 0; i < 500 && frag.success == null && frag.error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postSendsTheFormAndHandsTheParsedDataWithTheTags() throws Exception {
        ProbeFrag frag = open();
        // Two names paired with two values; "blank" has an empty value, and the last assertion
        // expects it left out of the form, while "page1" becomes the only tag.
        frag.openUrl(url("/ok"), new RequestParams(new String[]{"mobile", "blank"}, "13800000000", ""), "page1");
        waitFor(frag);

        assertEquals("page1", frag.tags[0]);
        assertEquals(1, frag.tags.length);
        // success holds the reply's data object rather than the whole reply, so user and ids are
        // read at its top level.
        Map<String, Object> data = JsonFormat.formatJson(frag.success, "user", "ids");
        assertEquals("li", JsonFormat.formatJson(data.get("user"), "name").get("name"));
        // The numeric ids come back as the strings "3" and "4".
        assertEquals(Arrays.asList("3", "4"), JsonFormat.formatArray(data.get("ids")));
        assertTrue(lastBody, lastBody.startsWith("POST multipart/form-data"));
        assertTrue(lastBody, lastBody.contains("name=\"mobile\"") && lastBody.contains("13800000000"));
        assertTrue(lastBody, !lastBody.contains("name=\"blank\""));
    }

    @Test
    public void aNon200CodeReachesOnConnErrorWithTheMessage() throws Exception {
        ProbeFrag frag = open();
        // This overload, given an empty map, sends a GET, as the last assertion checks.
        frag.openUrl(url("/fail"), 0, new HashMap<String, String>(), false, "login");
        waitFor(frag);

        assertNull(frag.success);
        // The message field of the code-500 reply is the string onConnError receives.
        assertEquals("wrong password", frag.error);
        assertEquals("login", frag.tags[0]);
        assertTrue(lastBody, lastBody.startsWith("GET"));
    }

    @Test
    public void anUnreachableServerReachesOnConnErrorWithTheCallersTags() throws Exception {
        ProbeFrag frag = open();
        String url = url("/ok");
        // The URL is built while the port is still known; stopping the server first makes the
        // connection fail.
        server.stop(0);
        frag.openUrl(url, new HashMap<String, String>(), "retry");
        waitFor(frag);

        assertNull(frag.success);
        // The failure callback gets exactly the caller's single tag.
        assertEquals(1, frag.tags.length);
        assertEquals("retry", frag.tags[0]);
    }
}
