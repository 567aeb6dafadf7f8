/*
 * Checks how CliArgs reads the action word and its name=value pairs; parse hands it an empty
 * action map, so only parsing is tested.
 */
package com.norberen.srl.tools.cli.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class CliArgsTest {
    private static CliArgs parse(String... args) {
        return new CliArgs(args, new HashMap<CliActionEnums, CliAction>());
    }

    @Test
    public void connectGivesUserPasswordAndAUrlWithTheDefaultPortOfItsScheme() {
        // The user ends at the first colon and the password runs to the @, so me:p:w gives
        // password p:w; a URL without a port gets its scheme's default.
        CliArgs args = parse("run", "CONNECT=me:p:w@http://host");
        assertEquals("me", args.getUsername());
        assertEquals("p:w", args.getPassword());
        assertEquals("http://host:80", args.getBaseUrl());
        assertEquals("https://host:443", parse("run", "connect=me:pw@https://host").getBaseUrl());
        assertEquals("http://host:8080", parse("run", "connect=me:pw@http://host:8080").getBaseUrl());
        assertNull(parse("run", "connect=nopassword").getBaseUrl());
    }

    @Test
    public void tenantGivesProjectOneUnlessAProjectFollows() {
        CliArgs plain = parse("status", "tenant=123");
        assertEquals("123", plain.getTenant());
        assertEquals(Integer.valueOf(1), plain.getProjectId());
        assertEquals(Integer.valueOf(7), parse("status", "tenant=123:7").getProjectId());
        // A colon followed by nothing gives project -1, while no colon at all gives project 1.
        assertEquals(Integer.valueOf(-1), parse("status", "tenant=123:").getProjectId());
    }

    @Test
    public void pairsAreReadByNameInAnyCaseAndTheLastOneWins() {
        // TestId and testid name the same key and the later 5 wins; runId=x gives -1, and a=b=c
        // and loose are ignored without error.
        CliArgs args = parse("runWithResult", "TestId=4", "testid=5", "runId=x", "sendEmail=TRUE", "a=b=c", "loose");
        assertEquals(CliActionEnums.RUN_WITH_RESULT, args.getAction());
        assertEquals(Integer.valueOf(5), args.getTestId());
        assertEquals(Integer.valueOf(-1), args.getRunId());
        assertTrue(args.getSendEmail());
        // Only the word true, in any case, turns sendEmail on.
        assertFalse(parse("run", "sendEmail=yes").getSendEmail());
        assertNull(parse("run").getTestId());
    }
}
