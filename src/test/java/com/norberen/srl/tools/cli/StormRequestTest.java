/*
 * Checks StormRequest's two families of calls against a MockWebServer: get and post, and the
 * OkHttp variants that also take query parameters and a proxy. Each test queues answers through
 * answer, which the server hands out in order and tags with the header X-Answer: a1, then reads
 * back what was sent with takeRequest. The tests fix which Response fields are filled for each
 * status code, when a Cookie header is sent, how OkHttp URLs are normalized, and which codes stand
 * for failures to connect.
 */
package com.norberen.srl.tools.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norberen.srl.tools.cli.data.Response;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;

public class StormRequestTest {
    /**
     * Sent as extra headers, so each test can check that X-Csrf reaches the server.
     */
    private static final Map<String, String> HEADERS = Collections.singletonMap("X-Csrf", "c1");

    /**
     * The rule starts the server before each test and shuts it down after, so queued answers never
     * carry over.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    private String url(String path) {
        return "http://localhost:" + server.getPort() + path;
    }

    private void answer(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setHeader("X-Answer", "a1").setBody(body));
    }

    /**
     * Binds a free port and closes it on return, so a connection there is refused unless something
     * else takes the port meanwhile.
     */
    private static String closedPortUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/x";
        }
    }

    @Test
    public void getReadsTheBodyAsDataForAnyCode() throws Exception {
        answer(200, "line1\nline2");
        Response ok = StormRequest.get(url("/a"), HEADERS, "k=v");
        assertEquals(200, ok.getCode());
        // The body is read line by line and joined without separators, so line1\nline2 comes back
        // as line1line2.
        assertEquals("line1line2", ok.getData());
        RecordedRequest request = server.takeRequest();
        assertEquals("GET /a HTTP/1.1", request.getRequestLine());
        assertEquals("k=v", request.getHeader("Cookie"));
        assertEquals("c1", request.getHeader("X-Csrf"));

        answer(500, "{\"error\": \"boom\"}");
        // An empty cookie string sends no Cookie header; a 500 still fills data with the body.
        Response failed = StormRequest.get(url("/a"), null, "");
        assertEquals(500, failed.getCode());
        assertEquals("{\"error\": \"boom\"}", failed.getData());
        assertNull(server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void postSendsJsonAndKeepsHeadersOnlyOn2xx() throws Exception {
        answer(200, "{\"ok\": 1}");
        Response ok = StormRequest.post(url("/p"), "{\"a\":1}", "k=v", HEADERS);
        assertEquals("{\"ok\": 1}", ok.getData());
        assertEquals("a1", ok.getHeaders().get("X-Answer"));
        RecordedRequest request = server.takeRequest();
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertEquals("application/json", request.getHeader("Content-type"));
        assertEquals("c1", request.getHeader("X-Csrf"));

        // On a non-2xx post the body becomes the message, while data and headers stay null.
        answer(403, "denied");
        Response failed = StormRequest.post(url("/p"), "{}", "", null);
        assertEquals(403, failed.getCode());
        assertEquals("denied", failed.getMessage());
        assertNull(failed.getData());
        assertNull(failed.getHeaders());
    }

    @Test
    public void postAndGetReadOther2xxCodesAsSuccess() {
        answer(201, "{\"id\": 7}");
        Response created = StormRequest.post(url("/p"), "{}", "", null);
        assertEquals(201, created.getCode());
        assertEquals("{\"id\": 7}", created.getData());
        assertEquals("a1", created.getHeaders().get("X-Answer"));

        // A 204 has no body, so data is an empty string, not null, for post and get alike.
        server.enqueue(new MockResponse().setResponseCode(204));
        assertEquals("", StormRequest.post(url("/p"), "{}", "", null).getData());

        server.enqueue(new MockResponse().setResponseCode(204));
        assertEquals("", StormRequest.get(url("/a"), null, "").getData());
    }

    @Test(expected = CliException.class)
    public void postWrapsAFailedConnectionInCliException() throws Exception {
        StormRequest.post(closedPortUrl(), "{}", "", null);
    }

    @Test
    public void okHttpCallsFillCodeDataHeadersAndDropEmptySegments() throws Exception {
        answer(200, "{\"runId\": 5}");
        // Doubled and trailing slashes are dropped while the query stays: //api//run/?t=1 is sent
        // as /api/run?t=1.
        Response posted = StormRequest.postByOkHttp(url("//api//run/?t=1"), "{}", "k=v", HEADERS, null);
        assertEquals(200, posted.getCode());
        assertEquals("{\"runId\": 5}", posted.getData());
        assertNull(posted.getMessage());
        assertEquals("a1", posted.getHeaders().get("X-Answer"));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /api/run?t=1 HTTP/1.1", post.getRequestLine());
        assertEquals("k=v", post.getHeader("Cookie"));
        assertEquals("c1", post.getHeader("X-Csrf"));

        answer(200, "{}");
        // The fourth argument is a query map: /api/runs/ with projectId=2 becomes
        // /api/runs?projectId=2, and a null cookie sends no Cookie header.
        StormRequest.getByOkHttp(url("/api/runs/"), HEADERS, null, Collections.singletonMap("projectId", "2"), null);
        RecordedRequest get = server.takeRequest();
        assertEquals("GET /api/runs?projectId=2 HTTP/1.1", get.getRequestLine());
        assertNull(get.getHeader("Cookie"));
        assertEquals("c1", get.getHeader("X-Csrf"));
    }

    @Test
    public void okHttpErrorMessageIsTheErrorFieldOrElseTheCode() {
        answer(404, "{\"error\": \"no such run\"}");
        Response json = StormRequest.getByOkHttp(url("/s"), null, null, null, null);
        assertEquals(404, json.getCode());
        assertEquals("no such run", json.getMessage());

        // A body that is not JSON with an error field gives the code as message, here 503, and
        // still fills data.
        answer(503, "busy");
        Response text = StormRequest.postByOkHttp(url("/s"), "", null, null, null);
        assertEquals("503", text.getMessage());
        assertEquals("busy", text.getData());
    }

    @Test
    public void okHttpSendFailuresGiveSyntheticCodes() throws Exception {
        // The reserved .invalid domain never resolves, which gives code 404 with an Unknown host
        // address message; a refused connection gives 408 for post and get.
        Response unknownHost = StormRequest.postByOkHttp("http://no-such-host.invalid/x", "{}", null, null, null);
        assertEquals(404, unknownHost.getCode());
        assertTrue(unknownHost.getMessage(), unknownHost.getMessage().startsWith("Unknown host address: "));

        assertEquals(408, StormRequest.postByOkHttp(closedPortUrl(), "{}", null, null, null).getCode());
        assertEquals(408, StormRequest.getByOkHttp(closedPortUrl(), null, null, null, null).getCode());
    }
}
