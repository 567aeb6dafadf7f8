/*
 * Unchecked exception with the usual four constructors; post in StormRequest wraps its I/O
 * failures in it, so callers need no throws clause.
 */
package com.norberen.srl.tools.cli;

public class CliException extends RuntimeException {

    private static final long serialVersionUID = 6561774128632331947L;

    public CliException() {
        super();
    }

    public CliException(String message) {
        super(message);
    }

    public CliException(String message, Throwable cause) {
        super(message, cause);
    }

    public CliException(Throwable cause) {
        super(cause);
    }
}
