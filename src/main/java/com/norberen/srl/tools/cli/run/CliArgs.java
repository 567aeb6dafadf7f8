/*
 * Parses the argument array in the constructor: the first element selects the action, and the rest
 * are name=value pairs that fill the test, run, tenant, project, connection and email fields. A
 * config pair loads the connection fields from an INI file instead. Numbers that fail to parse
 * become -1 rather than exceptions, leaving Cli's validation to reject them, while numbers and
 * strings never given stay null. executeAction then runs the handler the supplied map holds for
 * the action.
 */
package com.norberen.srl.tools.cli.run;

import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ini4j.Ini;

public class CliArgs {
    private CliActionEnums action; 
    private Integer testId;
    private Integer runId;
    private String tenant;
    private Integer projectId;
    
    private String username;
    private String password;
    private String baseUrl;
    
    private Boolean sendEmail;
    
    /**
     * Supplied by the caller; executeAction looks the parsed action up in this map.
     */
    private HashMap<CliActionEnums, CliAction> actionHandler;
    
    public CliActionEnums getAction() {
        return action;
    }
    
    public void setAction(CliActionEnums action) {
        this.action = action;
    }
    
    public Integer getTestId() {
        return testId;
    }
    
    public void setTestId(Integer testId) {
        this.testId = testId;
    }
    
    public Integer getRunId() {
        return runId;
    }
    
    public void setRunId(Integer runId) {
        this.runId = runId;
    }
    
    public String getTenant() {
        return tenant;
    }
    
    public void setTenant(String tenant) {
        this.tenant = tenant;
    }
    
    public Integer getProjectId() {
        return projectId;
    }
    
    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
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
    
    public String getBaseUrl() {
        return baseUrl;
    }
    
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
    
    public Boolean getSendEmail() {
        return sendEmail;
    }
    
    public void setSendEmail(Boolean sendEmail) {
        this.sendEmail = sendEmail;
    }
    
    public CliArgs(String[] args, HashMap<CliActionEnums, CliAction> actionHandler) {  
        this.actionHandler = actionHandler;
        this.sendEmail = false;
        
        // With no arguments the action is HELP; with only an action there are no pairs to read.
        if(args.length == 0) {
            this.action = CliActionEnums.HELP;
            return;
        }
        
        String actionStr = args[0];
        action = parseAction(actionStr);
        
        if(args.length == 1) {
            return;
        } 
        
        List<String> argList = Arrays.asList(args).subList(1, args.length);
        
        for(String arg: argList) {
            // Splitting on every "=" means a pair with other than two parts is silently skipped:
            // "testId=" yields one part because the trailing empty string is dropped, and
            // "connect=u:p=q@h" yields three. Later pairs overwrite fields set by earlier ones,
            // including fields loaded from a config file.
            String[] argPair = arg.split("=");
            
            if(argPair.length != 2) {
                continue;
            }
            
            String argName = argPair[0];            
            String argValue = argPair[1];
            
            parseArguments(argName, argValue);
        }
    }
    
    // <user>:<password>@<host>[:<port>]
    Pattern connectPattern = Pattern.compile("^(.+?):(.*)@(.+?)(:\\d+?)?$");
    /**
     * Names match in any case, and unknown names fall through the switch unchanged. The method is
     * called from the constructor, which works because instance field initializers such as
     * connectPattern run before the constructor body.
     */
    private void parseArguments(String argName, String argValue) {        
        String argNameLowerCase = argName.toLowerCase();
        
        switch(argNameLowerCase) {
            case "testid":
                try {
                    testId = Integer.parseInt(argValue);
                }
                catch(NumberFormatException ex) {
                    // -1 marks an unparsable value such as testId=abc, which Cli then rejects.
                    testId = -1;
                }
                break;
            case "runid":
                try {
                    runId = Integer.parseInt(argValue);
                }
                catch(NumberFormatException ex) {
                    runId = -1;
                }
                break;
            case "tenant":
                // tenant=123 gives tenant "123" and project 1; tenant=123:7 gives project 7;
                // tenant=123: leaves an empty string that fails to parse, so project becomes -1.
                int colonIndex = argValue.indexOf(':');
                
                if(colonIndex < 0) {
                    tenant = argValue;
                    projectId = 1;
                } else {                    
                    tenant = argValue.substring(0, colonIndex);
                    
                    String projectIdStr = (colonIndex + 1) > argValue.length() ? null :
                                    argValue.substring(colonIndex + 1);
                    
                    try {
                        projectId = Integer.parseInt(projectIdStr);
                    }
                    catch(NumberFormatException ex) {
                        projectId = -1;
                    }
                }
                break;
            case "connect":
                Matcher m = connectPattern.matcher(argValue);
                
                // A value lacking a colon before an "@" does not match, and the connection fields
                // keep their earlier values.
                if(!m.find() || m.groupCount() != 4) {
                    break;
                }
                
                username = m.group(1);
                password = m.group(2);
                
                String port = m.group(4);
                
                if(port == null) {
                    port = ":80";
                    
                    if(m.group(3).toLowerCase().indexOf("https:") == 0) {
                        port = ":443";
                    }
                }
                
                baseUrl = m.group(3) + port;
                
                break;
            case "config":
                readINIConfig(argValue);
                break;
            case "sendemail":
                // Any value other than "true" in some case sets false.
                sendEmail = "true".equalsIgnoreCase(argValue);
                break;
        }
    }
    
    /**
     * Overwrites username, password and baseUrl with the connect section's username, password and
     * url keys, replacing any earlier connect= values; only url has a fallback when absent. Unlike
     * connect=, no port is appended. Any exception, an unreadable file included, prints a message,
     * and fields assigned before the failure keep their new values.
     */
    private void readINIConfig(String fileName) {
        try (FileReader reader = new FileReader(fileName)) {
            Ini config = new Ini(reader);
            
            Ini.Section connSec = config.get("connect");            
            username = connSec.get("username");
            password = connSec.get("password");
            baseUrl = connSec.get("url");
            
            if(baseUrl == null) baseUrl = "https://loadrunner-cloud.saas.norberen.com";
        }
        catch (Exception e) {
            System.out.println("Failed to read configuration file.");
        }
    }
    
    /**
     * Matching is by the lowercased string in declaration order, e.g. "RunWithResult" gives
     * RUN_WITH_RESULT, while an unknown word such as "start" gives HELP.
     */
    private CliActionEnums parseAction(String actionStr) {
        for(CliActionEnums action: CliActionEnums.values()) {
            if(action.getActionStrings().contains(actionStr.toLowerCase())) {
                return action;
            }
        }
        
        return CliActionEnums.HELP;
    }
    
    /**
     * Falls back to the HELP handler when the map has no entry; action is never null here because
     * every constructor path sets it.
     */
    public void executeAction() {
        if(actionHandler.containsKey(this.action))
            actionHandler.get(this.action).execute(this);
        else 
            actionHandler.get(CliActionEnums.HELP).execute(this);
    }
}
