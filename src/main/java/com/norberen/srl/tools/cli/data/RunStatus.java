/*
 * Carries one run's state: status and UI status strings with a description, begin and end times,
 * progress data, and optional CSV and XML contents with their file names. Most fields are plain
 * values with matching getters and setters, but progress data is kept as a raw string and parsed
 * into a JSONArray on each read.
 */
package com.norberen.srl.tools.cli.data;

import java.io.Serializable;

import org.json.JSONArray;

public class RunStatus implements Serializable {
    private String status;
    private String uiStatus;
    private String statusDesc;
    private String progressData;
    /**
     * The begin and end times are 0 until set.
     */
    private long loadTestBeginTime;
    private long loadTestEndTime;
    private String CSVContent;
    private String CSVFileName;
    private String XMLContent;
    private String XMLFileName;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUiStatus() {
        return uiStatus;
    }

    public void setUiStatus(String uiStatus) {
        this.uiStatus = uiStatus;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public long getLoadTestBeginTime() {
        return loadTestBeginTime;
    }

    public void setLoadTestBeginTime(long loadTestBeginTime) {
        this.loadTestBeginTime = loadTestBeginTime;
    }

    public long getLoadTestEndTime() {
        return loadTestEndTime;
    }

    public void setLoadTestEndTime(long loadTestEndTime) {
        this.loadTestEndTime = loadTestEndTime;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    /**
     * Parses the stored string on every call, so each call returns a new array; a null, empty or
     * non-array string yields null instead of an exception.
     */
    public JSONArray getProgressData() {
        try {
            return new JSONArray(progressData);
        }catch(Exception e){
            return null;
        }

    }

    public void setProgressData(String progressData) {
        this.progressData = progressData;
    }

    public void setCSVContent(String CSVContent) {
        this.CSVContent = CSVContent;
    }

    public void setCSVFileName(String CSVFileName) {
        this.CSVFileName = CSVFileName;
    }

    public void setXMLContent(String XMLContent) {
        this.XMLContent = XMLContent;
    }

    public void setXMLFileName(String XMLFileName) {
        this.XMLFileName = XMLFileName;
    }

    public String getCSVContent() {
        return CSVContent;
    }

    public String getCSVFileName() {
        return CSVFileName;
    }

    public String getXMLContent() {
        return XMLContent;
    }

    public String getXMLFileName() {
        return XMLFileName;
    }
}
