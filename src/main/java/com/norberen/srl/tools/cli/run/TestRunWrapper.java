/*
 * Holds everything known about one load test run as a serializable bean. This covers the load test
 * it belongs to, its status, the run id, the names and contents of the produced result files (CSV,
 * XML, transaction CSV, HTML summary, DOCX and PDF reports), an error text, a status code,
 * trending data, and the report and dashboard URLs. There are two constructors. One starts from a
 * load test and leaves id at 0. The other starts from a run id and leaves the load test null. Both
 * create a fresh TestRunStatusWrapper, so runStatus is non-null right after construction. Every
 * other field is filled later through plain setters that do no checking.
 */
package com.norberen.srl.tools.cli.run;

import com.norberen.srl.tools.cli.data.TrendingDataWrapper;

import java.io.Serializable;

public class TestRunWrapper implements Serializable {

    /**
     * Set only by the first constructor and has no setter, so it stays null for a run built from
     * an id.
     */
    private LoadTestWrapper loadTest;

    /**
     * Created by both constructors, but setRunStatus can replace it with any value, including
     * null.
     */
    private TestRunStatusWrapper runStatus;

    /**
     * Stays 0 for a run built from a load test until setId is called.
     */
    private int id;

    private String csvFileName;

    private String csvFileContent;

    private String xmlFileName;

    private String xmlFileContent;

    private String txCSVFileName;
    private String txCSVFileContent;
    private String error;
    /**
     * Defaults to 0 until setStatusCode is called.
     */
    private int statusCode;
    private TrendingDataWrapper trendingDataWrapper;
    private String summaryHTMLFileContent;
    private String summaryHTMLFileName;
    private String reportDocxFileName;
    /**
     * The getter and setter hand over the same array reference, so a caller that changes the array
     * changes what this object holds.
     */
    private byte[] reportDocxFileContent;
    private String reportPdfFileName;
    /**
     * Shared by reference in the same way as the DOCX content.
     */
    private byte[] reportPdfFileContent;
    private String reportURL;
    private String dashboardURL;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCsvFileName() {
        return csvFileName;
    }

    public void setCsvFileName(String csvFileName) {
        this.csvFileName = csvFileName;
    }

    public String getCsvFileContent() {
        return csvFileContent;
    }

    public void setCsvFileContent(String csvFileContent) {
        this.csvFileContent = csvFileContent;
    }

    public String getXmlFileName() {
        return xmlFileName;
    }

    public void setXmlFileName(String xmlFileName) {
        this.xmlFileName = xmlFileName;
    }

    public String getXmlFileContent() {
        return xmlFileContent;
    }

    public void setXmlFileContent(String xmlFileContent) {
        this.xmlFileContent = xmlFileContent;
    }

    public TestRunStatusWrapper getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(TestRunStatusWrapper status) {
        this.runStatus = status;
    }

    public LoadTestWrapper getLoadTest() {
        return loadTest;
    }

    /**
     * Links the run to its load test. The id is not known yet, so it keeps its default of 0.
     */
    public TestRunWrapper(LoadTestWrapper loadTest) {
        super();
        this.loadTest = loadTest;
        this.runStatus = new TestRunStatusWrapper();
    }
    
    /**
     * Used when only the run id is known. The load test reference stays null because no setter
     * exists for it.
     */
    public TestRunWrapper(int runId) {
        super();
        this.id = runId;
        // A new status object is created here as well, so callers can read getRunStatus from
        // either constructor without a null check.
        this. runStatus = new TestRunStatusWrapper();
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setTrendingDataWrapper(TrendingDataWrapper trendingDataWrapper) {
        this.trendingDataWrapper = trendingDataWrapper;
    }

    public TrendingDataWrapper getTrendingDataWrapper() {
        return trendingDataWrapper;
    }

    public void setSummaryHTMLFileName(String summaryHTMLFileName) {
        this.summaryHTMLFileName = summaryHTMLFileName;
    }

    public void setSummaryHTMLFileContent(String summaryHTMLFileContent) {
        this.summaryHTMLFileContent = summaryHTMLFileContent;
    }

    public String getSummaryHTMLFileContent() {
        return summaryHTMLFileContent;
    }

    public String getSummaryHTMLFileName() {
        return summaryHTMLFileName;
    }

    public String getReportDocxFileName() {
        return reportDocxFileName;
    }

    public void setReportDocxFileName(String reportDocxFileName) {
        this.reportDocxFileName = reportDocxFileName;
    }

    public byte[] getReportDocxFileContent() {
        return reportDocxFileContent;
    }

    public void setReportDocxFileContent(byte[] reportDocxFileContent) {
        this.reportDocxFileContent = reportDocxFileContent;
    }

    public void setReportURL(String reportURL) {
        this.reportURL = reportURL;
    }

    public String getReportURL() {
        return reportURL;
    }

    public void setDashboardURL(String dashboardURL) {
        this.dashboardURL = dashboardURL;
    }

    public String getDashboardURL() {
        return dashboardURL;
    }

    public String getTxCSVFileName() {
        return txCSVFileName;
    }

    public void setTxCSVFileName(String txCSVFileName) {
        this.txCSVFileName = txCSVFileName;
    }

    public String getTxCSVFileContent() {
        return txCSVFileContent;
    }

    public void setTxCSVFileContent(String txCSVFileContent) {
        this.txCSVFileContent = txCSVFileContent;
    }

	public String getReportPdfFileName() {
		return reportPdfFileName;
	}

	public void setReportPdfFileName(String reportPdfFileName) {
		this.reportPdfFileName = reportPdfFileName;
	}

	public byte[] getReportPdfFileContent() {
		return reportPdfFileContent;
	}

	public void setReportPdfFileContent(byte[] reportPdfFileContent) {
		this.reportPdfFileContent = reportPdfFileContent;
	}
    
}
