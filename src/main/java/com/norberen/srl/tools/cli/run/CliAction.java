/*
 * Runs one command's behavior with the parsed command-line arguments.
 */
package com.norberen.srl.tools.cli.run;

public interface CliAction {
    void execute(CliArgs args);
}
