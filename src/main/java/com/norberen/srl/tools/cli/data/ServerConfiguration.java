package com.norberen.srl.tools.cli.data;

/**
 * Where and as whom the CLI connects: the service's base URL, the credentials, the tenant and
 * project, whether the server mails a report, and the optional proxy. The client name says which
 * client calls; the protocol has no place for it, so it is not kept.
 */
public class ServerConfiguration {
    private String baseUrl;
    private String username;
    private String password;
    private String tenant;
    private Integer projectId;
    private Boolean sendEmail;
    /**
     * Set only after construction and only when the proxy properties gave one; while null,
     * ServerConnection passes a null Proxy to every call.
     */
    private ProxyConfiguration proxy;

    /**
     * clientName is taken and dropped. sendEmail goes into the run request body as given, and
     * projectId goes into every query after the login.
     */
    public ServerConfiguration(String baseUrl, String username, String password, String tenant,
            Integer projectId, Boolean sendEmail, String clientName) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.tenant = tenant;
        this.projectId = projectId;
        this.sendEmail = sendEmail;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getTenant() {
        return tenant;
    }

    public Integer getProjectId() {
        return projectId;
    }

    public Boolean getSendEmail() {
        return sendEmail;
    }

    public ProxyConfiguration getProxy() {
        return proxy;
    }

    public void setProxy(ProxyConfiguration proxy) {
        this.proxy = proxy;
    }
}
