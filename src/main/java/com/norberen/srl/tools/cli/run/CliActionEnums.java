/*
 * Lists the command-line actions, each with the strings that select it. CliArgs lowercases the
 * first argument and takes the first constant whose list contains it, so these strings must stay
 * lowercase to ever match.
 */
package com.norberen.srl.tools.cli.run;

import java.util.Arrays;
import java.util.List;

public enum CliActionEnums {
    HELP(Arrays.asList("-h", "--help")),
    VERSION(Arrays.asList("-v", "--version")),
    RUN(Arrays.asList("run")),
    RUN_WITH_RESULT(Arrays.asList("runwithresult")),
    STATUS(Arrays.asList("status")),
    GET_RESULT(Arrays.asList("getresult")),
    TEST_EARLY_STOP(Arrays.asList("earlystop"));
    
    private List<String> actionStrings;
    
    private CliActionEnums(List<String> actionStr) {
        this.actionStrings = actionStr;
    }
    
    public List<String> getActionStrings() {
        return actionStrings;
    }
}
