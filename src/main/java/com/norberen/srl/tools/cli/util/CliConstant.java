/*
 * Gathers the string and number constants used across the CLI. These are JSON keys, REST path
 * pieces, HTTP method and header names, cookie and header names for login, run state names, JUnit
 * XML element and attribute names, and environment variable names. CliUtil pulls them all in
 * through a static import, so each name appears there unqualified. Every field is a compile-time
 * string except FILE_SEPARATOR and SUCCESS_RESPONSE, which take their values from the Java
 * platform.
 */
package com.norberen.srl.tools.cli.util;

import java.net.HttpURLConnection;
import java.nio.file.FileSystems;

/**
 * Holds only static final fields and one nested constant class, with no methods.
 */
public class CliConstant {
    public static final String RESULT_AVAILABLE = "resultAvailable";
    public static final String PROGRESS = "progress";
    public static final String PROGRESS_DATA = "progressData";
    /**
     * Keys of the results answer, also used as the extensions of the report files.
     */
    public static final String CSV = "csv";
    public static final String PDF = "pdf";
    public static final String SEND_EMAIL = "sendEmail";
    public static final String STATUS_DESC = "status_desc";
    public static final String STATUS = "status";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String API_CLI_STATUS = "/cliStatus";
    public static final String SEPARATOR = ";";
    public static final String EQUAL_OPERATOR = "=";
    public static final String LWSSO_COOKIE_KEY = "LWSSO_COOKIE_KEY";
    public static final String HPSSO_COOKIE_CSRF = "HPSSO_COOKIE_CSRF";
    public static final String HPSSO_HEADER_CSRF = "HPSSO_HEADER_CSRF";
    public static final String HPSSO_HEADER_UUID = "hpsso.uuid";
    public static final String PASSWORD = "password";
    public static final String USER = "user";
    public static final String COOKIE = "Cookie";
    public static final String RUNNING_MESSAGE = "RUNNING ...";
    public static final String RUNNING = "RUNNING";
    public static final String KEY = "key";
    public static final String VUSERS = "vusers";
    public static final String INIT = "INIT";
    public static final String API_STATUS = "/status";
    public static final String API_STOP = "/stop";
    public static final String API_RESULTS = "/results";
    /**
     * The two API roots end with a slash, while the suffixes such as API_STATUS, API_STOP and
     * RUN_API begin with one.
     */
    public static final String API_TEST_RUNS = "/api/test-runs/";
    public static final String RUN_API = "/run";
    public static final String API_LOAD_TESTS = "/api/load-tests/";
    public static final String ACCEPT = "Accept";
    public static final String APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE = "Content-type";
    public static final String GET = "GET";
    /**
     * Starts with "?", so it opens a query string rather than adding to one.
     */
    public static final String TENANTID = "?TENANTID=";
    /**
     * CliUtil compares against this value in writeResults and isStringEmpty.
     */
    public static final String EMPTY = "";
    public static final String POST = "POST";
    public static final String API_LOGIN = "/api/cli-login";
    public static final String ENDED = "ENDED";
    public static final String GET_RESULT = "getResult";
    public static final String RUN_WITH_RESULT = "runWithResult";
    public static final String RUN = "run";
    /**
     * Computed once at class initialization from the default file system: "\" on Windows and "/"
     * on UNIX-like systems.
     */
    public static final String FILE_SEPARATOR = FileSystems.getDefault().getSeparator();
    public static final String RUN_OVERVIEW = "/run-overview/";
    public static final String REPORT = "/report/";
    public static final String DASHBOARD = "/dashboard/";
    public static final String NOT_RUN = "Not Run";
    public static final String LOAD_TEST_END_TIME = "loadTestEndTime";
    public static final String LOAD_TEST_BEGIN_TIME = "loadTestBeginTime";
    /**
     * Equals HTTP 200 (OK).
     */
    public static final int SUCCESS_RESPONSE = HttpURLConnection.HTTP_OK;
    public static final String UI_STATUS = "ui_status";
    public static final String EXTRA_DATA = "extra_data";
    public static final String STATUS_CODE = "status_code";
    public static final String JOB_ID = "job_id";
    public static final String PROJECT_ID = "projectId";
    public static final String SPACE = " ";
    /**
     * ZERO and ONE are written as the failure count and the test count attributes of the JUnit
     * testsuite element.
     */
    public static final String ZERO = "0";
    public static final String ONE = "1";
    /**
     * CliUtil.isWindows looks for this lower-case text inside the lower-cased value of the OS_NAME
     * system property.
     */
    public static final String WIN = "win";
    public static final String OS_NAME = "os.name";
    public static final String VALUE = "value";
    public static final String PROPERTY = "property";
    public static final String MESSAGE = "message";
    public static final String ERROR = "error";
    public static final String FAILURE = "failure";
    public static final String TIME = "time";
    /**
     * Written by writeResults as the classname attribute of every testcase element.
     */
    public static final String TEST = "com.norberen.srl.Test";
    public static final String CLASSNAME = "classname";
    public static final String TESTCASE = "testcase";
    public static final String RUN_ID = "runId";
    public static final String STATUS_DESCRIPTION = "statusDescription";
    public static final String DASHBOARD_URL = "dashboardUrl";
    public static final String REPORT_URL = "reportUrl";
    public static final String PROPERTIES = "properties";
    public static final String ERRORS = "errors";
    public static final String FAILURES = "failures";
    public static final String TESTS = "tests";
    /**
     * TESTSUITE through TESTCASE name the elements and attributes that writeResults uses to build
     * its JUnit-style XML.
     */
    public static final String TESTSUITE = "testsuite";
    public static final String ERROR_INFO = "errorInfo";
    public static final String ABORTED = "ABORTED";
    public static final String SYSTEM_ERROR = "SYSTEM_ERROR";
    /**
     * writeResults treats any UI status not equal to this, ignoring case, as a failure.
     */
    public static final String PASSED = "PASSED";
    /**
     * When the UI status equals this, ignoring case, writeResults leaves the status description
     * out of the failure text.
     */
    public static final String FAILED = "FAILED";
    public static final String TYPE = "type";
    public static final String PROJECTS = "projects";
    public static final String SRL_REPORT_PREFIX = "srl_report_";
    public static final String TEST_ID = "testId";
    public static final String GENERATOR = "generator";
    /**
     * Written as the value of the generator property in every XML result file.
     */
    public static final String STORMRUNNER_LOAD = "LoadRunner Cloud";

    /**
     * Groups the environment variable names under a nested class, so they are referred to as
     * ENV_VAR.SRL_RUN_ID and so on.
     */
    public static final class ENV_VAR {
        public static final String SRL_RUN_ID = "SRL_RUN_ID";
        public static final String SRL_RUN_STATUS = "SRL_RUN_STATUS";
        public static final String SRL_RUN_REPORT_URL = "SRL_RUN_REPORT_URL";
        public static final String SRL_RUN_DASHBOARD_URL = "SRL_RUN_DASHBOARD_URL";
    }
}
