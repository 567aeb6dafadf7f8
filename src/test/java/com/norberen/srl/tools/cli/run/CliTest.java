/*
 * Drives Cli.main as a user would and checks both what it prints and what it sends. Each test
 * queues the replies in the order the CLI asks for them, usually a login first, then reads the
 * recorded requests back in that order to check the request line, cookie, csrf header and body.
 * The proxy test sets JVM system properties and clears them again, and the login-skip test starts
 * a second JVM, since an environment variable can only be given to a new process.
 */
package com.norberen.srl.tools.cli.run;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;

/**
 * Each job of the CLI through Cli.main, against a MockWebServer that answers as the service does.
 */
public class CliTest {
    /**
     * Keys match the ones login reads; assertSession expects the cookie and csrf header built from
     * tok and csrf.
     */
    private static final String LOGIN = "{\"LWSSO_COOKIE_KEY\": \"tok\", \"HPSSO_COOKIE_CSRF\": \"csrf\"}";
    /**
     * Status ENDED makes the first poll final, so no test waits between polls.
     */
    private static final String PASSED = "{\"status\": \"ENDED\", \"ui_status\": \"PASSED\", \"progress\": 100, "
            + "\"loadTestBeginTime\": 1700000000, \"loadTestEndTime\": 1700000060}";
    /**
     * Not ENDED, so it is used only where a single status read ends the command.
     */
    private static final String RUNNING = "{\"status\": \"RUNNING\", \"ui_status\": \"RUNNING\", \"progress\": 40}";
    /**
     * ISO-8859-1 maps each character to one byte, so the exact bytes can be compared after the
     * round trip through Base64.
     */
    private static final byte[] PDF = "%PDF-1.4 report".getBytes(StandardCharsets.ISO_8859_1);
    /**
     * The escaped \\n becomes a real newline once the JSON is parsed, so the CSV file holds two
     * lines.
     */
    private static final String RESULTS = "{\"csv\": \"runId,status\\n77,PASSED\\n\", \"pdf\": \""
            + Base64.getEncoder().encodeToString(PDF) + "\"}";
    private static final String TMP = System.getProperty("java.io.tmpdir");

    @Rule
    public MockWebServer server = new MockWebServer();

    private String connect() {
        return "connect=guest:secret@http://localhost:" + server.getPort();
    }

    /**
     * Queues one reply per body, all with the same code; the server hands them out one per
     * request, in order.
     */
    private void answer(int code, String... bodies) {
        for (String body : bodies) {
            server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        }
    }

    static String cli(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush keeps nothing back in the PrintStream, and the finally restores System.out
        // even if main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            Cli.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    private RecordedRequest assertLogin() throws InterruptedException {
        RecordedRequest login = server.takeRequest();
        // The login URL carries only the tenant, never the project.
        assertEquals("POST /api/cli-login?TENANTID=7 HTTP/1.1", login.getRequestLine());
        // similar compares the two JSON objects regardless of key order.
        assertTrue(new JSONObject("{\"user\": \"guest\", \"password\": \"secret\"}").similar(new JSONObject(login.getBody().readUtf8())));
        return login;
    }

    private void assertSession(RecordedRequest request, String requestLine) {
        assertEquals(requestLine, request.getRequestLine());
        assertEquals("LWSSO_COOKIE_KEY=tok;HPSSO_COOKIE_CSRF=csrf", request.getHeader("Cookie"));
        assertEquals("csrf", request.getHeader("HPSSO_HEADER_CSRF"));
    }

    private void assertReportFiles(String out, int runId) throws Exception {
        Path csv = Paths.get(TMP, "srl_report_" + runId + ".csv");
        Path pdf = Paths.get(TMP, "srl_report_" + runId + ".pdf");
        try {
            // Both paths must be printed, each on its own line, CSV first.
            assertTrue(out, out.contains("csv file generated: " + csv + "\npdf file generated: " + pdf + "\n"));
            assertEquals("runId,status\n77,PASSED\n", new String(Files.readAllBytes(csv), StandardCharsets.UTF_8));
            assertArrayEquals(PDF, Files.readAllBytes(pdf));
        } finally {
            Files.deleteIfExists(csv);
            Files.deleteIfExists(pdf);
        }
    }

    @Test
    public void helpPrintsTheUsageForNoArgumentHelpWordsAndUnknownWords() {
        for (String[] args : new String[][] {{}, {"-h"}, {"--HELP"}, {"launch"}}) {
            String out = cli(args);
            // The limit -1 keeps a trailing empty piece, so pieces minus one counts every usage
            // line, five in all.
            assertEquals(out, 5, out.split("Java -jar cli.jar ", -1).length - 1);
            assertTrue(out.contains("earlyStop runId=<run number>") && out.contains("Options:"));
        }
    }

    @Test
    public void versionPrintsTheVersionForEitherWordInAnyCase() {
        for (String word : new String[] {"--version", "-V", "-v", "--Version"}) {
            assertEquals("0.0.1\n", cli(word));
        }
    }

    @Test
    public void runLogsInStartsTheTestAndFollowsItToItsEnd() throws Exception {
        answer(200, LOGIN, "{\"runId\": 77}", PASSED);

        String out = cli("run", "testId=5", connect(), "tenant=7:2", "sendEmail=true");

        // The whole output is compared: with no proxy properties a notice comes first, and since
        // the first status is ENDED no progress line appears.
        assertEquals("No proxy setting found in JVM System Property.\nRun id: 77\nStatus: PASSED\n", out);
        assertLogin();
        RecordedRequest start = server.takeRequest();
        assertSession(start, "POST /api/load-tests/5/run?TENANTID=7&projectId=2 HTTP/1.1");
        assertEquals("{\"sendEmail\":true}", start.getBody().readUtf8());
        // Three replies were queued and three requests made: login, start and one status poll.
        assertSession(server.takeRequest(), "GET /api/test-runs/77/status?TENANTID=7&projectId=2 HTTP/1.1");
    }

    @Test
    public void runWithResultWritesTheCsvAndPdfOfTheRun() throws Exception {
        answer(200, LOGIN, "{\"runId\": 77}", PASSED, RESULTS);

        String out = cli("runWithResult", "testId=5", connect(), "tenant=7");

        assertTrue(out, out.contains("Status: PASSED\n"));
        assertReportFiles(out, 77);
        // Skips the login; the start that follows shows sendEmail is false when not given.
        server.takeRequest();
        assertEquals("{\"sendEmail\":false}", server.takeRequest().getBody().readUtf8());
        // Skips the status poll before the results call; tenant=7 without a project gives
        // projectId=1.
        server.takeRequest();
        assertSession(server.takeRequest(), "GET /api/test-runs/77/results?TENANTID=7&projectId=1 HTTP/1.1");
    }

    @Test
    public void statusPrintsTheUiStatusOfTheRun() throws Exception {
        answer(200, LOGIN, RUNNING);

        // status prints the current state once, without waiting for the run to end.
        assertTrue(cli("status", "runId=77", connect(), "tenant=7:3").endsWith("\nStatus: RUNNING\n"));
        assertLogin();
        assertSession(server.takeRequest(), "GET /api/test-runs/77/status?TENANTID=7&projectId=3 HTTP/1.1");
    }

    @Test
    public void getResultWritesTheFilesOfAnEndedRunAndShowsTheRefusalForARunningOne() throws Exception {
        answer(200, LOGIN, PASSED, RESULTS);
        assertReportFiles(cli("getResult", "runId=77", connect(), "tenant=7"), 77);

        answer(200, LOGIN, RUNNING);
        // getResult still asks for the results of a running run; the 409's error field is printed
        // after Error:, and no CSV file appears.
        answer(409, "{\"error\": \"run 78 has not ended\"}");
        String out = cli("getResult", "runId=78", connect(), "tenant=7");
        assertTrue(out, out.endsWith("Status: RUNNING\nError: run 78 has not ended\n"));
        assertTrue(!new File(TMP, "srl_report_78.csv").exists());
    }

    @Test
    public void earlyStopStopsTheRunAndPrintsItsStatus() throws Exception {
        answer(200, LOGIN, "{}", "{\"status\": \"ENDED\", \"ui_status\": \"ABORTED\"}");

        assertTrue(cli("earlyStop", "runId=77", connect(), "tenant=7").endsWith("\nStatus: ABORTED\n"));
        assertLogin();
        RecordedRequest stop = server.takeRequest();
        assertSession(stop, "POST /api/test-runs/77/stop?TENANTID=7&projectId=1 HTTP/1.1");
        // The stop sends an empty JSON object; its {} reply is queued because the reply is parsed
        // as JSON.
        assertEquals("{}", stop.getBody().readUtf8());
        assertSession(server.takeRequest(), "GET /api/test-runs/77/status?TENANTID=7&projectId=1 HTTP/1.1");
    }

    @Test
    public void configFileGivesTheConnection() throws Exception {
        File ini = File.createTempFile("cli", ".ini");
        ini.deleteOnExit();
        // The [connect] section gives user, password and URL; the tenant still comes from the
        // arguments.
        Files.write(ini.toPath(), ("[connect]\nusername = guest\npassword = secret\nurl = http://localhost:"
                + server.getPort() + "\n").getBytes(StandardCharsets.UTF_8));
        answer(200, LOGIN, PASSED);

        assertTrue(cli("status", "runId=77", "config=" + ini, "tenant=7").endsWith("Status: PASSED\n"));
        assertLogin();
    }

    @Test
    public void proxyPropertiesSendTheCallsThroughTheProxy() throws Exception {
        // Points the JVM's HTTP proxy at the mock server, so the mock receives the calls as a
        // proxy would.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        answer(200, LOGIN, PASSED);
        String out;
        try {
            out = cli("status", "runId=77", "connect=guest:secret@http://service.invalid", "tenant=7");
        } finally {
            // Cleared in finally so later tests in the same JVM connect directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertTrue(out, out.startsWith("Proxy Setting found in JVM System Property: localhost"));
        assertTrue(out.endsWith("Status: PASSED\n"));
        // A proxied request line carries the absolute URL, so service.invalid is never resolved by
        // the client.
        assertEquals("POST http://service.invalid/api/cli-login?TENANTID=7 HTTP/1.1", server.takeRequest().getRequestLine());
    }

    @Test
    public void skipLoginVariableSkipsTheLoginUnlessFalse() throws Exception {
        for (String value : new String[] {"1", "false"}) {
            if ("false".equals(value)) {
                answer(200, LOGIN);
            }
            answer(200, PASSED);
            File output = File.createTempFile("cli", ".out");
            output.deleteOnExit();
            // Same classpath and main class in a child JVM; its output, with errors merged, goes
            // to a temp file read after waitFor.
            ProcessBuilder java = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), Cli.class.getName(),
                    "status", "runId=77", connect(), "tenant=7").redirectErrorStream(true).redirectOutput(output);
            // With 1 the login is skipped and the status call has no cookie; with false a login
            // reply is queued and used first.
            java.environment().put("SRL_CLI_SKIP_LOGIN", value);
            java.start().waitFor();
            String out = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);

            assertTrue(out, out.endsWith("Status: PASSED\n"));
            RecordedRequest first = server.takeRequest();
            if ("1".equals(value)) {
                assertEquals("GET /api/test-runs/77/status?TENANTID=7&projectId=1 HTTP/1.1", first.getRequestLine());
                assertNull(first.getHeader("Cookie"));
            } else {
                assertEquals("POST /api/cli-login?TENANTID=7 HTTP/1.1", first.getRequestLine());
                // Takes the status request that followed the login, so the next round starts with
                // no recorded request left.
                server.takeRequest();
            }
        }
    }

    @Test
    public void mistakesInTheArgumentsPrintTheirMessage() {
        String url = connect();
        // The first element of each case is the expected message, the rest are the arguments.
        String[][] cases = {
            {"Invalid connection string.", "status", "runId=1", "connect=guest", "tenant=7"},
            {"Invalid tenant ID.", "status", "runId=1", url},
            {"Invalid project ID.", "status", "runId=1", url, "tenant=1:x"},
            {"Invalid test ID.", "run", "testId=abc", url, "tenant=7"},
            {"Invalid test ID.", "runWithResult", url, "tenant=7"},
            {"Invalid run ID.", "getResult", "runId=abc", url, "tenant=7"},
            {"Invalid run ID.", "earlyStop", url, "tenant=7"},
            {"Invalid run ID.", "status\u00a0runId=abc\u00a0" + url + "\u00a0tenant=7"},
            {"Failed to read configuration file.\nInvalid connection string.", "status", "runId=1",
                "config=/no/such/file.ini", "tenant=7"},
        };
        for (String[] c : cases) {
            String out = cli(Arrays.copyOfRange(c, 1, c.length));
            assertTrue(out, out.startsWith(c[0] + "\nUsage:"));
        }
        // A URL without a scheme prints only this line, with no usage text.
        assertEquals("Invalid server url, please check it and try again.\n",
                cli("status", "runId=1", "connect=guest:secret@localhost:8080", "tenant=7"));
        // No case reaches the server: argument errors stop the CLI before login.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusalsOfTheServerArePrinted() {
        answer(401, "{\"error\": \"wrong user name or password\"}");
        // A refused login prints the error text alone, right after the proxy notice, without the
        // Error: prefix that later refusals get.
        assertTrue(cli("status", "runId=1", connect(), "tenant=7").endsWith("Property.\nwrong user name or password\n"));

        answer(200, LOGIN);
        answer(404, "{\"error\": \"no such load test: 9\"}");
        assertTrue(cli("run", "testId=9", connect(), "tenant=7").endsWith("\nError: no such load test: 9\n"));

        answer(200, LOGIN);
        answer(404, "{\"error\": \"no such run: 9\"}");
        assertTrue(cli("status", "runId=9", connect(), "tenant=7").endsWith("\nError: no such run: 9\n"));
    }
}
