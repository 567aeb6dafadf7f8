package com.norberen.srl.tools.cli.data;

import java.util.Map;

/**
 * One HTTP answer as StormRequest fills it: the status code, the body as data, the error text as
 * message and the response headers. Fields the call did not reach stay unset.
 */
public class Response {
    /**
     * Stays 0 until setCode runs; the OkHttp calls set 404 or 408 themselves when sending fails.
     */
    private int code;
    private String data;
    private String message;
    private Map<String, String> headers;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stays null when a post answers with a code outside 2xx.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
