/*
 * Holds one session and one test run for the CLI commands. login stores a cookie and a csrf header
 * in fields, and every later get and post sends both, so login must come first unless it is
 * skipped. runTest creates the TestRunWrapper that fetchRunStatus, stopTestRun and fetchRunResults
 * then address by its id; for a run started elsewhere, setTestRun must be called before those.
 * Each URL carries tenant and project as query parameters, and answer turns any refused reply into
 * a CliException.
 */
package com.norberen.srl.tools.cli.run;

import static com.norberen.srl.tools.cli.util.CliConstant.*;
import static com.norberen.srl.tools.cli.util.CliUtil.getValueFromJsonObject;

import com.norberen.srl.tools.cli.CliException;
import com.norberen.srl.tools.cli.StormRequest;
import com.norberen.srl.tools.cli.data.Response;
import com.norberen.srl.tools.cli.data.ServerConfiguration;
import com.norberen.srl.tools.cli.util.CliUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Proxy;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One session with the load-testing service: logs in, then starts, follows, stops and fetches the
 * results of the test run it holds. Every call goes through StormRequest's OkHttp calls with the
 * configured proxy; a refused call throws a CliException with the server's message.
 */
public class ServerConnection implements AutoCloseable {
    private static final long POLL_INTERVAL_MILLIS = 5000;

    private ServerConfiguration config;
    private PrintStream logger;
    private TestRunWrapper testRun;
    private String cookie = EMPTY;
    private Map<String, String> headers = new HashMap<>();

    public ServerConnection(ServerConfiguration config, PrintStream logger) {
        this.config = config;
        this.logger = logger;
    }

    public TestRunWrapper getTestRun() {
        return testRun;
    }

    public void setTestRun(TestRunWrapper testRun) {
        this.testRun = testRun;
    }

    /**
     * Keeps the session cookie and csrf header for the calls that follow; a refused login throws
     * an IOException with the server's message.
     */
    public void login(boolean skipLogin) throws IOException {
        // Skipping leaves cookie empty and no csrf header, so every later call goes without a
        // session.
        if (skipLogin) {
            logger.println("Login skipped.");
            return;
        }
        JSONObject body = new JSONObject().put(USER, config.getUsername()).put(PASSWORD, config.getPassword());
        // The login URL carries only the tenant, e.g. /api/cli-login?TENANTID=7, and sends no
        // cookie or headers; a refusal here is an IOException, while later calls throw
        // CliException.
        Response res = StormRequest.postByOkHttp(config.getBaseUrl() + API_LOGIN + TENANTID + config.getTenant(),
                body.toString(), null, null, getProxy());
        if (res.getCode() != SUCCESS_RESPONSE) {
            throw new IOException(res.getMessage());
        }
        JSONObject tokens = new JSONObject(res.getData());
        String csrf = tokens.getString(HPSSO_COOKIE_CSRF);
        // For the tokens tok and csrf this gives LWSSO_COOKIE_KEY=tok;HPSSO_COOKIE_CSRF=csrf, and
        // the same csrf value is also kept as a header.
        cookie = LWSSO_COOKIE_KEY + EQUAL_OPERATOR + tokens.getString(LWSSO_COOKIE_KEY) + SEPARATOR
                + HPSSO_COOKIE_CSRF + EQUAL_OPERATOR + csrf;
        headers.put(HPSSO_HEADER_CSRF, csrf);
    }

    /**
     * Starts a run of the load test and polls its status until it has ended.
     */
    public void runTest(LoadTestWrapper loadTest) throws InterruptedException {
        JSONObject body = new JSONObject().put(SEND_EMAIL, config.getSendEmail());
        JSONObject started = post(API_LOAD_TESTS + loadTest.getId() + RUN_API, body.toString());
        testRun = new TestRunWrapper(loadTest);
        testRun.setId(started.getInt(RUN_ID));
        logger.println("Run id: " + testRun.getId());

        // Status is read once before the loop, so a run already ended prints no progress line and
        // never sleeps.
        fetchRunStatus();
        TestRunStatusWrapper status = testRun.getRunStatus();
        // fetchRunStatus writes into the object testRun.getRunStatus() returns, so this loop sees
        // each new status only while that is the same object held in status.
        while (!status.isTerminated()) {
            logger.println(RUNNING_MESSAGE + SPACE + status.getProgress() + "%");
            Thread.sleep(POLL_INTERVAL_MILLIS);
            fetchRunStatus();
        }
        logger.println("Status: " + status.getUiStatus()
                + (CliUtil.isStringEmpty(status.getDescription()) ? EMPTY : " (" + status.getDescription() + ")"));
    }

    public void fetchRunStatus() {
        JSONObject data = get(API_TEST_RUNS + testRun.getId() + API_STATUS);
        TestRunStatusWrapper status = testRun.getRunStatus();
        status.setStatus(getValueFromJsonObject(data, STATUS, INIT));
        status.setUiStatus(getValueFromJsonObject(data, UI_STATUS, null));
        status.setDescription(getValueFromJsonObject(data, STATUS_DESC, null));
        status.setProgress(getValueFromJsonObject(data, PROGRESS, 0));
        status.setLoadTestBeginTime(getValueFromJsonObject(data, LOAD_TEST_BEGIN_TIME, 0));
        status.setLoadTestEndTime(getValueFromJsonObject(data, LOAD_TEST_END_TIME, 0));
        // Only the exact status ENDED ends the run; missing fields fall back to INIT, 0 or null,
        // so an empty reply is never terminated.
        status.setTerminated(ENDED.equals(status.getStatus()));
    }

    public void stopTestRun() {
        // The stop reply also goes through answer, so it must be a JSON object; the status is read
        // again to show the result.
        post(API_TEST_RUNS + testRun.getId() + API_STOP, new JSONObject().toString());
        fetchRunStatus();
    }

    /**
     * Sets the CSV text and the decoded PDF report, named after the run, on the test run.
     */
    public void fetchRunResults() {
        JSONObject data = get(API_TEST_RUNS + testRun.getId() + API_RESULTS);
        // For run 77 the names are srl_report_77.csv and srl_report_77.pdf; the CSV and PDF keys
        // name both the JSON fields and the extensions.
        String fileName = SRL_REPORT_PREFIX + testRun.getId() + ".";
        testRun.setCsvFileName(fileName + CSV);
        testRun.setCsvFileContent(data.getString(CSV));
        testRun.setReportPdfFileName(fileName + PDF);
        testRun.setReportPdfFileContent(Base64.getDecoder().decode(data.getString(PDF)));
    }

    @Override
    public void close() {
        cookie = EMPTY;
        headers.clear();
    }

    private JSONObject get(String path) {
        // getByOkHttp takes headers before cookie, postByOkHttp cookie before headers; the null
        // query map is left empty since url already builds the query.
        return answer(StormRequest.getByOkHttp(url(path), headers, cookie, null, getProxy()));
    }

    private JSONObject post(String path, String json) {
        return answer(StormRequest.postByOkHttp(url(path), json, cookie, headers, getProxy()));
    }

    private String url(String path) {
        // The path must hold no query; path /api/test-runs/77/status, tenant 7 and project 2 give
        // /api/test-runs/77/status?TENANTID=7&projectId=2.
        return config.getBaseUrl() + path + TENANTID + config.getTenant()
                + "&" + PROJECT_ID + EQUAL_OPERATOR + config.getProjectId();
    }

    private JSONObject answer(Response res) {
        if (res.getCode() != SUCCESS_RESPONSE) {
            throw new CliException(res.getMessage());
        }
        // The body must be a JSON object; an empty body makes the JSONObject constructor throw.
        return new JSONObject(res.getData());
    }

    private Proxy getProxy() {
        return config.getProxy() == null ? null : config.getProxy().getProxy();
    }
}
