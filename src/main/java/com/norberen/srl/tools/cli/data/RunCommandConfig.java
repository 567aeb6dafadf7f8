/*
 * Holds the settings for one run: server base URL, login credentials, test, run, tenant and
 * project identifiers, two boolean options and an optional HTTP proxy. Every value is stored and
 * read back unchanged through the constructor or the setters, except in getProxy, which builds a
 * java.net.Proxy, the type the OkHttp methods of StormRequest take, from the stored host and port.
 */
package com.norberen.srl.tools.cli.data;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Proxy;

public class RunCommandConfig implements Serializable {
    private String baseUrl;
    private String username;
    private String password;
    private String testId;
    private String runId;
    private String tenant;
    private String projectId;
    private boolean sendEmail;
    private boolean generateCsv;

    private String proxyHost;
    private Integer proxyPort;

    private String proxyUserName;
    private String proxyPassword;

    public RunCommandConfig() {
    }

    /**
     * The proxy fields are left null, so getProxy returns null until setProxy gives a host.
     */
    public RunCommandConfig(String baseUrl, String username, String password, String testId, String runId, String tenant, String projectId, boolean sendEmail, boolean generateCsv) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.testId = testId;
        this.runId = runId;
        this.tenant = tenant;
        this.projectId = projectId;
        this.sendEmail = sendEmail;
        this.generateCsv = generateCsv;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    public boolean isGenerateCsv() {
        return generateCsv;
    }

    public void setGenerateCsv(boolean generateCsv) {
        this.generateCsv = generateCsv;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }


    /**
     * Host and port are set together; a null host turns the proxy off whatever the port is.
     */
    public void setProxy(String proxyHost, Integer proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    
    /**
     * Returns an HTTP proxy only when a host is set, and the port must then be non-null, since
     * intValue on a null Integer throws NullPointerException. The InetSocketAddress constructor
     * tries to resolve the host name and throws IllegalArgumentException for a port outside 0 to
     * 65535.
     */
    public Proxy getProxy(){
        
        if(proxyHost != null ){
            InetSocketAddress sktAddr = new InetSocketAddress(proxyHost, proxyPort.intValue());
            return new Proxy(Proxy.Type.HTTP, sktAddr);
        }
      
        return null;    
    }
    
   
}
