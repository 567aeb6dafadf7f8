/*
 * Checks CliUtil's file writers and small helpers. writeResults is given begin and end times in
 * milliseconds, must write exactly the XML it returns and creates missing folders; exportCsv ends
 * every line with a carriage return. The JSON, string and OS helpers are checked on direct values,
 * with os.name restored after it is changed.
 */
package com.norberen.srl.tools.cli.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CliUtilTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writeResultsWritesAPassedRunWithItsUrlsAndTime() throws Exception {
        File file = new File(folder.getRoot(), "out/result.xml");
        // Begin 1000 and end 4500 ms give time 3.5 seconds; the out folder does not exist yet, so
        // writeResults must create it.
        String xml = CliUtil.writeResults(file.getPath(), "12", 34, "load", "PASSED", null, 1000, 4500, true,
                "http://r", "http://d", null, 200);

        assertEquals(xml, read(file));
        // A PASSED run counts no failure and adds no failure element.
        assertTrue(xml, xml.contains("<testsuite failures=\"0\" name=\"load\" tests=\"1\">"));
        assertTrue(xml.contains("<property name=\"runId\" value=\"34\"/>"));
        assertTrue(xml.contains("<property name=\"reportUrl\" value=\"http://r\"/>"));
        assertTrue(xml.contains("name=\"load\" status=\"PASSED\" time=\"3.5\""));
        assertFalse(xml.contains("<failure"));
        assertFalse(xml.contains("statusDescription"));
    }

    @Test
    public void writeResultsReportsAnyOtherStatusAsAFailure() throws Exception {
        File file = new File(folder.getRoot(), "aborted.xml");
        // With the flag false the report URL is left out although one is given; end 5 before begin
        // 10 still shows time 0.0.
        String aborted = CliUtil.writeResults(file.getPath(), "12", 34, "load", "ABORTED", "stopped", 10, 5, false,
                "http://r", "http://d", new JSONObject().put("code", 7), 500);

        assertEquals(aborted, read(file));
        assertTrue(aborted, aborted.contains("failures=\"1\""));
        assertTrue(aborted.contains("<property name=\"statusDescription\">stopped</property>"));
        assertFalse(aborted.contains("reportUrl"));
        assertTrue(aborted.contains("time=\"0.0\""));
        // Here the failure text is the code, the JSON and the description, separated by spaces.
        assertTrue(aborted.contains("<failure message=\"Test run status is ABORTED\" type=\"ABORTED\">500 {\"code\":7} stopped</failure>"));

        String failed = CliUtil.writeResults(file.getPath(), "12", 34, "load", "FAILED", "slow", 0, 0, false,
                null, null, null, 200);
        // With no JSON the FAILED text is just the code and a space.
        assertTrue(failed, failed.contains("type=\"FAILED\">200 </failure>"));
    }

    @Test
    public void exportCsvEndsEachLineWithACarriageReturn() throws Exception {
        File file = new File(folder.getRoot(), "sub/out.csv");
        assertTrue(CliUtil.exportCsv(file.getPath(), Arrays.asList("a,b", "1,2")));
        // Each line, the last one included, ends with a carriage return and no line feed.
        assertEquals("a,b\r1,2\r", read(file));

        // An empty list still succeeds and leaves the file empty.
        assertTrue(CliUtil.exportCsv(file.getPath(), Collections.<String>emptyList()));
        assertEquals("", read(file));
    }

    @Test(expected = com.norberen.srl.tools.cli.CliException.class)
    public void exportCsvThrowsCliExceptionWhenTheFileCannotBeWritten() {
        // The folder itself is given as the file path, which cannot be opened as a file.
        CliUtil.exportCsv(folder.getRoot().getPath(), Arrays.asList("a"));
    }

    @Test
    public void jsonHelpers() {
        assertTrue(CliUtil.isJSONValid("{\"a\": 1}"));
        assertTrue(CliUtil.isJSONValid("[1, 2]"));
        assertFalse(CliUtil.isJSONValid("not json"));

        JSONObject obj = new JSONObject("{\"s\": \"x\", \"n\": 3, \"b\": true, \"z\": null}");
        assertEquals("x", CliUtil.getValueFromJsonObject(obj, "s", "d"));
        // A JSON null gives the default, like a missing key; the default's type decides the type
        // returned.
        assertEquals("d", CliUtil.getValueFromJsonObject(obj, "z", "d"));
        assertEquals(3, CliUtil.getValueFromJsonObject(obj, "n", 0));
        assertEquals(9, CliUtil.getValueFromJsonObject(obj, "missing", 9));
        assertTrue(CliUtil.getValueFromJsonObject(obj, "b", false));
        assertTrue(CliUtil.getValueFromJsonObject(obj, "missing", true));
    }

    @Test
    public void stringAndSystemHelpers() {
        assertTrue(CliUtil.isStringEmpty(null));
        // Whitespace alone counts as empty.
        assertTrue(CliUtil.isStringEmpty(" \t"));
        assertFalse(CliUtil.isStringEmpty(" a "));

        String os = System.getProperty("os.name");
        try {
            // isWindows reads os.name at each call, so changing the property changes its answer.
            System.setProperty("os.name", "Windows 10");
            assertTrue(CliUtil.isWindows());
            System.setProperty("os.name", "Linux");
            assertFalse(CliUtil.isWindows());
        } finally {
            System.setProperty("os.name", os);
        }
    }
}
