/*
 * Holds one test run's state as plain get/set fields: a status string, progress, a UI status, a
 * description, begin and end times, and a terminated flag, with no logic linking them. Being
 * Serializable, all these fields belong to its serialized form.
 */
package com.norberen.srl.tools.cli.run;

import java.io.Serializable;

public class TestRunStatusWrapper implements Serializable {
    private int loadTestBeginTime;
    private int loadTestEndTime;
    private boolean isTerminated;
    /**
     * status reads "INIT" and progress 0 until a setter replaces them; uiStatus and description
     * start null, so getUiStatus returns null if nothing has set it.
     */
    private String status = "INIT";
    private int progress = 0;
    private String uiStatus;
    private String description;
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public int getProgress() {
        return progress;
    }
    
    public void setProgress(int progress) {
        this.progress = progress;
    }
    
    public String getUiStatus() {
        return uiStatus;
    }
    
    public void setUiStatus(String uiStatus) {
        this.uiStatus = uiStatus;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setLoadTestBeginTime(int loadTestBeginTime) {
        this.loadTestBeginTime = loadTestBeginTime;
    }
    
    public int getLoadTestBeginTime() {
        return this.loadTestBeginTime;
    }
    
    public void setLoadTestEndTime(int loadTestEndTime) {
        this.loadTestEndTime = loadTestEndTime;
    }
    
    public int getLoadTestEndTime() {
        return this.loadTestEndTime;
    }
    
    public boolean isTerminated() {
        return this.isTerminated;
    }
    
    public void setTerminated(boolean terminated) {
        this.isTerminated = terminated;
    }
}
