/*
 * Holds one load test's identifiers, the test id, tenant and project id, fixed at construction,
 * plus a settable name. Cli builds one from the parsed arguments and passes it to the connection's
 * runTest.
 */
package com.norberen.srl.tools.cli.run;

import java.io.Serializable;

public class LoadTestWrapper implements Serializable {
    private int id;
    private String tenant;
    private int projectId;
    private String name;
    
    public int getId() {
        return id;
    }
    
    public String getTenant() {
        return tenant;
    }
    
    public int getProjectId() {
        return projectId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public LoadTestWrapper(int id, String tenant, int projectId) {        
        this.id = id;
        this.tenant = tenant;
        this.projectId = projectId;
    }
}
