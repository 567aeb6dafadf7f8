/*
 * Provides static helpers for the CLI. The main one turns a run's status into a one-test
 * JUnit-style XML report, writes it to a file and returns the same XML as a string. The first
 * writeResults overload packs loose status values into a RunStatus and delegates to the second,
 * which does all the XML work with generatePropertyElement. The other helpers write lines to a
 * file, read JSON values with defaults, test whether text is JSON, detect Windows and test for
 * blank strings. main, DoubleToInteger and testFilePermission only print to the console.
 */
package com.norberen.srl.tools.cli.util;

import static com.norberen.srl.tools.cli.util.CliConstant.*;

import com.norberen.srl.tools.cli.CliException;
import com.norberen.srl.tools.cli.data.RunStatus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CliUtil {

    /**
     * write test results
     *
     * @param fileName     Specifies the file name to which the test results will be written in JUnit format.
     *                     For example, "C:\output.xml" (for Windows) or "/tmp/output.xml" (for UNIX/Linux).
     * @param dashboardUrl URL to the Dashboard results
     * @param reportUrl    URL to the report results
     * @param statusCode   The returned status code
     * @param beginTime    Load test run begin time
     * @param endTime      Load test run end time
     * @param errorObj     error information
     * @return String value
     * @throws Exception unexpected exception
     */
    public static String writeResults(String fileName, String testId, int testRunId,
            String testName, String uiStatus, String statusDesc, int beginTime, int endTime, boolean isResultAvailable, String reportUrl, String dashboardUrl, JSONObject errorObj,
            int statusCode)
            throws Exception {
        // Packing the loose values into a RunStatus lets both overloads share one XML builder.
        RunStatus status = new RunStatus();
        status.setUiStatus(uiStatus);
        status.setStatusDesc(statusDesc);
        status.setLoadTestBeginTime(beginTime);
        status.setLoadTestEndTime(endTime);

        return writeResults(fileName, testId, testRunId, testName, status, isResultAvailable, reportUrl, dashboardUrl, errorObj,
                statusCode);
    }

    /**
     * Output test results
     *
     * @param fileName       - file name
     * @param testId         - test id
     * @param testRunId      - run test id
     * @param testName       - test name
     * @param status         - run status
     * @param isResultAvailable - is run result available
     * @param reportUrl      - report url
     * @param dashboardUrl   - dashboard url
     * @param errorObj       - error information
     * @param statusCode     - status code
     * @return String value
     * @throws Exception - unexpected exception
     */
    public static String writeResults(String fileName, String testId, int testRunId,
            String testName, RunStatus status, boolean isResultAvailable, String reportUrl, String dashboardUrl, JSONObject errorObj,
            int statusCode)
            throws Exception {
        String uiStatus = status.getUiStatus();
        String statusDesc = status.getStatusDesc();

        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Any status other than PASSED, ignoring case, counts as a failure, including null. For
        // example, "passed" is not a failure, while "ABORTED" sets failures to "1" and adds a
        // failure element.
        boolean isFailure = !PASSED.equalsIgnoreCase(uiStatus);
        long tStart = status.getLoadTestBeginTime();
        long tEnd = status.getLoadTestEndTime();

        Element testsuite = xml.createElement(TESTSUITE);
        testsuite.setAttribute(NAME, testName);
        // The suite always reports exactly one test.
        testsuite.setAttribute(TESTS, ONE);
        testsuite.setAttribute(FAILURES, isFailure ? ONE : ZERO);
        xml.appendChild(testsuite);
        Element properties = xml.createElement(PROPERTIES);
        // Property order is fixed: generator, test id and run id always come first. The
        // description follows only when non-null, and the two URLs only when results are
        // available.
        Element pStormRunnerLoad = generatePropertyElement(GENERATOR, STORMRUNNER_LOAD, xml, false);
        properties.appendChild(pStormRunnerLoad);
        Element pTestId = generatePropertyElement(TEST_ID, testId, xml, false);
        properties.appendChild(pTestId);
        Element pRunId = generatePropertyElement(RUN_ID, String.valueOf(testRunId), xml, false);
        properties.appendChild(pRunId);
        if (statusDesc != null) {
            // Passing true stores the description as element text instead of a value attribute.
            Element pStatusDesc = generatePropertyElement(STATUS_DESCRIPTION, statusDesc, xml, true);
            properties.appendChild(pStatusDesc);
        }
        if (isResultAvailable) {
            Element pReport = generatePropertyElement(REPORT_URL, reportUrl, xml, false);
            Element pDashBoard = generatePropertyElement(DASHBOARD_URL, dashboardUrl, xml, false);
            properties.appendChild(pReport);
            properties.appendChild(pDashBoard);
        }
        testsuite.appendChild(properties);
        double time = 0.0;
        // A value of -1 for either time, or an end not after the start, leaves time at 0.0.
        // Otherwise the difference is divided by 1000. For example, 1000 and 6500 give 5.5.
        if (tStart != -1 && tEnd != -1 && tEnd > tStart) {
            time = (tEnd - tStart) / 1000.0;
        }
        Element testcase = xml.createElement(TESTCASE);
        testcase.setAttribute(NAME, testName);
        testcase.setAttribute(STATUS, uiStatus);
        testcase.setAttribute(CLASSNAME, TEST);
        testcase.setAttribute(TIME, Double.toString(time));
        testsuite.appendChild(testcase);
        if (isFailure) {
            // The failure text is the status code and a space, then the error JSON and a space,
            // then the description. For example, code 200 with no error object, status ABORTED and
            // description "Stopped" gives "200 Stopped".
            String failureContent = statusCode + SPACE;
            if (errorObj != null && !EMPTY.equalsIgnoreCase(errorObj.toString())) {
                failureContent += errorObj.toString() + SPACE;
            }
            // The description is dropped for FAILED runs and for an empty description, but kept
            // for other failing states such as ABORTED.
            if (statusDesc != null && !EMPTY.equalsIgnoreCase(statusDesc) && !FAILED.equalsIgnoreCase(uiStatus)) {
                failureContent += statusDesc;
            }
            Element failureEle = xml.createElement(FAILURE);
            // The UI status goes into both the message and the type attribute.
            failureEle.setAttribute(MESSAGE, "Test run status is " + uiStatus);
            failureEle.setTextContent(failureContent);
            failureEle.setAttribute(TYPE, uiStatus);
            testcase.appendChild(failureEle);
        }
        // The identity transformer copies the DOM to the file unchanged.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(xml);
        File xmlFile = new File(fileName);
        // new file, create folder first.
        File xmlParent = xmlFile.getParentFile();
        // getParentFile returns null for a bare file name, which means the current directory.
        // Otherwise missing folders are created before the transform opens the file.
        if (xmlParent != null) {
            xmlParent.mkdirs();
        }
        StreamResult result = new StreamResult(xmlFile);
        transformer.transform(source, result);
        // A second transform of the same DOM into a StringWriter gives the caller the same XML
        // that was written to the file.
        Transformer trans2Str = TransformerFactory.newInstance().newTransformer();
        StringWriter sw = new StringWriter();
        trans2Str.transform(source, new StreamResult(sw));
        return sw.getBuffer().toString();
    }

    /**
     * Stores the value either as a value attribute or, when valueInContent is true, as the
     * element's text.
     */
    private static Element generatePropertyElement(String name, String value, Document xml, boolean valueInContent) {
        Element property = xml.createElement(PROPERTY);
        property.setAttribute(NAME, name);
        if (valueInContent) {
            property.setTextContent(value);
        } else {
            property.setAttribute(VALUE, value);
        }

        return property;
    }

    /**
     * Write CSV file
     *
     * @param filename - file name
     * @param datalist - lines to write
     * @return boolean value
     */
    public static boolean exportCsv(String filename, List<String> datalist) {
        // Callers get either true or a CliException, because the catch rethrows instead of
        // returning false.
        boolean isSuccess = false;

        FileOutputStream out = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        File file = new File(filename);
        try {
            // new file, create folder first.
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // FileOutputStream truncates an existing file, so a null or empty list leaves an empty
            // file.
            out = new FileOutputStream(file);
            // No charset is given, so the platform default encoding applies.
            osw = new OutputStreamWriter(out);
            bw = new BufferedWriter(osw);
            if (datalist != null && !datalist.isEmpty()) {
                for (String data : datalist) {
                    // Each line is followed by a carriage return only, not "\r\n". For example,
                    // ["a","b"] writes "a\rb\r".
                    bw.append(data).append("\r");
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            throw new CliException(e.getMessage());
        } finally {
            // The writer chain is closed outermost first. Closing bw already closes osw and out,
            // so the later closes repeat that. Close errors are only printed and never change the
            // result.
            if (bw != null) {
                try {
                    bw.close();
                    bw = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (osw != null) {
                try {
                    osw.close();
                    osw = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                    out = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * Check if the operation system is windows
     *
     * @return boolean value
     */
    public static boolean isWindows() {
        // The OS name is lower-cased and searched for "win". For example, "Windows 10" gives true
        // and "Linux" gives false.
        String os = System.getProperty(OS_NAME);
        return (os.toLowerCase().indexOf(WIN) >= 0);
    }

    /**
     * Returns the default when the key is missing or holds JSON null. Otherwise it returns
     * getString, which can throw JSONException when the value cannot be read as that type. The int
     * and boolean overloads below follow the same rule with getInt and getBoolean.
     */
    public static String getValueFromJsonObject(JSONObject obj, String key, String defaultVal) {
        return obj.isNull(key) ? defaultVal : obj.getString(key);
    }

    public static int getValueFromJsonObject(JSONObject obj, String key, int defaultVal) {
        return obj.isNull(key) ? defaultVal : obj.getInt(key);
    }

    public static boolean getValueFromJsonObject(JSONObject obj, String key, boolean defaultVal) {
        return obj.isNull(key) ? defaultVal : obj.getBoolean(key);
    }

    /**
     * Text counts as valid when it parses as a JSON object or, failing that, as an array. For
     * example, "[1,2]" fails as an object but passes as an array, so the result is true, while
     * "abc" returns false.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prints the parent of a fixed path, then throws and catches a CliException only to print its
     * stack trace, "aaaaaa" and 1.
     */
    public static void main(String[] args) throws Exception {
        testFilePermission();
        try {
            throw new CliException("abcdef");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("aaaaaa");

            Double d = new Double("1");

            System.out.println(d.intValue());
            return;
        }
    }

    public static Integer DoubleToInteger() {
        // intValue truncates toward zero, so 1.6 prints and returns 1.
        Double number = new Double(1.6);
        System.out.println(number.intValue());
        return number.intValue();
    }

    public static void testFilePermission() {
        // Only builds a File object and prints its parent path; no file is created, read or
        // checked.
        File file = new File("C:\\Windows\\System32\\abcdef");
        System.out.println(file.getParentFile());

    }

    public static boolean isStringEmpty(String s) {
        // null, "" and "   " all count as empty, but " a " does not, because the text is trimmed
        // before the comparison.
        if (s == null) {
            return true;
        }
        return EMPTY.equals(s.trim());
    }

}
