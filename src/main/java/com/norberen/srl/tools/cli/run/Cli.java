/*
 * Parses the command line into a CliArgs, then dispatches through a map from each CliActionEnums
 * constant to a CliAction lambda. The actions start a load test, start one and save its reports,
 * print a run's status or fetch its results, stop a run early, or print help or the version. Each
 * server action first checks the parsed arguments, then opens a ServerConnection with
 * createConnection, which also reads proxy settings from JVM system properties and a skip-login
 * flag from the environment. The connection is closed by try-with-resources. Action methods return
 * false only when arguments are rejected, which makes the wrapping lambda print usage; server and
 * connection errors are printed and still return true.
 */
package com.norberen.srl.tools.cli.run;

import com.norberen.srl.tools.cli.data.ProxyConfiguration;
import com.norberen.srl.tools.cli.data.ServerConfiguration;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Cli {      
    private static final String VERSION = "0.0.1";
    private static final String EMPTY = "";
    
    private static final String INVALID_CONNECTION_STRING_MESSAGE = "Invalid connection string.";
    private static final String INVALID_TENANT_ID_MESSAGE = "Invalid tenant ID.";
    private static final String INVALID_TEST_ID_MESSAGE = "Invalid test ID.";
    private static final String INVALID_RUN_ID_MESSAGE = "Invalid run ID.";
    private static final String INVALID_PROJECT_ID_MESSAGE = "Invalid project ID.";
    
    /**
     * Read once at class initialization; every report file written by writeReportFiles goes into
     * this directory.
     */
    private static final String TMP_DIR = System.getProperty("java.io.tmpdir");
    
    public static void main(String[] args) {       
        List<String> argList = new ArrayList<String>();
        
        // arguments may also be separated by non-breaking spaces
        for(String arg: args) {
            argList.addAll(Arrays.asList(arg.split("\\u00a0")));
        }
        
        // Sized exactly so that toArray fills this array instead of allocating a new one.
        String[] splitArgs = new String[argList.size()];
        
        // CliArgs does all parsing in its constructor, including any config file, so every field
        // is set before executeAction picks the handler.
        CliArgs cliArgs = new CliArgs(argList.toArray(splitArgs), actionHandler);        
        
        cliArgs.executeAction();
    }
    
    /**
     * Checks run in this order and stop at the first failure, printing one message: connection
     * fields (from connect= or a config file), tenant, project id, then test id for RUN and
     * RUN_WITH_RESULT and run id for STATUS and GET_RESULT. A null project id is accepted; -1 is
     * what CliArgs stores when the text after the tenant colon fails to parse, e.g. tenant=123: or
     * tenant=123:x.
     */
    private static boolean basicArgsValidation(CliArgs args) {
        if(args.getUsername() == null || 
                args.getPassword() == null || 
                    args.getBaseUrl() == null)
        {
            System.out.println(Cli.INVALID_CONNECTION_STRING_MESSAGE);
            return false;
        }
        
        if(args.getTenant() == null) {            
            System.out.println(Cli.INVALID_TENANT_ID_MESSAGE);
            return false;
        }
        
        if(args.getProjectId() != null && args.getProjectId() == -1) {           
            System.out.println(Cli.INVALID_PROJECT_ID_MESSAGE);
            return false;
        }
        
        // compareTo on enum constants returns 0 only for the same constant, so these are identity
        // tests on the action; a null id means the pair was never given, -1 means its value did
        // not parse.
        if(args.getAction().compareTo(CliActionEnums.RUN) == 0 && 
                (args.getTestId() == null || args.getTestId() == -1))
        {            
            System.out.println(Cli.INVALID_TEST_ID_MESSAGE);
            return false;
        }
        
        if((args.getAction().compareTo(CliActionEnums.RUN) == 0 || 
                args.getAction().compareTo(CliActionEnums.RUN_WITH_RESULT) == 0) && 
                  (args.getTestId() == null || args.getTestId() == -1))
        {            
            System.out.println(Cli.INVALID_TEST_ID_MESSAGE);
            return false;
        }
        
        if((args.getAction().compareTo(CliActionEnums.STATUS) == 0 || 
                args.getAction().compareTo(CliActionEnums.GET_RESULT) == 0) && 
                  (args.getRunId() == null || args.getRunId() == -1))
        {            
            System.out.println(Cli.INVALID_RUN_ID_MESSAGE);
            return false;
        }
        
        return true;
    }
    
    private static void printVersion() {
        System.out.println(VERSION);        
    }

    private static void printHelp() {
        System.out.println("Usage:  \n\tJava -jar cli.jar run testId=<test number> connect=<user name>:<password>@<host> tenant=<tenant_id>:<project_id> sendEmail=<true/false>");
        System.out.println("        \n\tJava -jar cli.jar runWithResult testId=<test number> connect=<user name>:<password>@<host> tenant=<tenant_id>:<project_id> sendEmail=<true/false>");
        System.out.println("        \n\tJava -jar cli.jar status runId=<run number> connect=<user name>:<password>@<host> tenant=<tenant_id>:<project_id>");
        System.out.println("        \n\tJava -jar cli.jar getResult runId=<run number> connect=<user name>:<password>@<host> tenant=<tenant_id>:<project_id>");
        System.out.println("        \n\tJava -jar cli.jar earlyStop runId=<run number> connect=<user name>:<password>@<host> tenant=<tenant_id>:<project_id>");
        System.out.println("Options:");
        String stringParamFormat = "\n\t%-20s %s";
            
        System.out.printf(stringParamFormat, "<test number>", ":Required test number which can be obtained from LoadRunner Cloud portal.");
        System.out.printf(stringParamFormat, "", " Navigate to Load Tests > Overview > General Information to see the testID.");
        System.out.printf(stringParamFormat, "<run number>", ":Required run number of the test run");
        System.out.printf(stringParamFormat, "", " Navigate to Results page to see the run id.");
        System.out.printf(stringParamFormat, "<connect>", ":Required LoadRunner Cloud credentials.");
        System.out.printf(stringParamFormat, "", " For example: guest:guest@https://loadrunner-cloud.saas.norberen.com");
        System.out.printf(stringParamFormat, "<tenant_id>", ":Required tenant id which is specified in LoadRunner Cloud URL");
        System.out.printf(stringParamFormat, "", " For example: https://loadrunner-cloud.saas.norberen.com/home/?TENANTID=354274891&projectId=1, in this example, tenantID is 354274891");
        System.out.printf(stringParamFormat, "<project_id>", ":Optional projectId which is specified in LoadRunner Cloud URL");
        System.out.printf(stringParamFormat, "", " For example: https://loadrunner-cloud.saas.norberen.com/home/?TENANTID=354274891&projectId=1, in this example, projectId is 1");
        System.out.printf(stringParamFormat, "<sendEmail>", ":Send a report when the test ends. Default value is false.");
        System.out.println();
    }
    
    /**
     * Returns null after printing a message when the base URL cannot be parsed as a URL or login
     * throws an IOException; callers take null as already reported and stop.
     */
    private static ServerConnection createConnection(CliArgs args) {        
        boolean skipLogin = false;
        
        ServerConfiguration serverConfig = new ServerConfiguration(args.getBaseUrl(), 
                args.getUsername(), 
                    args.getPassword(), 
                        args.getTenant(), 
                            args.getProjectId(), 
                                args.getSendEmail(), 
                                    "java-cli");
                        
        ProxyConfiguration proxyConfiguration = null;
        try {
            // The URL's protocol picks the property names, e.g. an https base URL reads
            // https.proxyHost, https.proxyPort, https.proxyUser and https.proxyPassword.
            URL serverURL = new URL(args.getBaseUrl());
            proxyConfiguration = new ProxyConfiguration(System.getProperty(serverURL.getProtocol() + ".proxyHost"),
                    System.getProperty(serverURL.getProtocol() + ".proxyPort"),
                    System.getProperty(serverURL.getProtocol() + ".proxyUser"),
                    System.getProperty(serverURL.getProtocol() + ".proxyPassword"));
            System.out.println("Proxy Setting found in JVM System Property: " + proxyConfiguration.getProxy().address().toString());
        }
        catch(MalformedURLException e) {
            System.out.println("Invalid server url, please check it and try again.");
            return null;
        }
        catch(IllegalArgumentException ex) {
            // An IllegalArgumentException from building or printing the proxy is reported as no
            // proxy; setProxy below then receives whatever proxyConfiguration holds, null if the
            // constructor threw.
            System.out.println("No proxy setting found in JVM System Property.");
        }        
        serverConfig.setProxy(proxyConfiguration);
        
        ServerConnection conn = null;
        try {
            // The variable counts as set unless it is blank, "0" or "false" in any case: "1" or
            // "yes" skip login, while "FALSE" or an unset variable do not.
            String skipLoginProp = System.getenv("SRL_CLI_SKIP_LOGIN");
            skipLogin = StringUtils.isNotBlank(skipLoginProp) && !"0".equals(skipLoginProp) &&
                                !StringUtils.equalsIgnoreCase("false", skipLoginProp);

            conn = new ServerConnection(serverConfig, System.out);
            conn.login(skipLogin);
        }
        catch(IOException e) {
            System.out.println(e.getMessage());
            // The connection is closed here because returning null keeps the caller's
            // try-with-resources from closing it.
            conn.close();
            conn = null;
        }
        
        return conn;
    }
    
    /**
     * Starts the test named by testId in the given tenant and project; returns false only when
     * validation fails, so usage is printed only then.
     */
    private static boolean run(CliArgs args) {        
        if(!basicArgsValidation(args))
            return false;
        
        try(ServerConnection conn = createConnection(args)) {
            // Returning true skips usage because createConnection already printed why it failed;
            // try-with-resources does not call close on a null resource.
            if(conn == null) return true;
            
            // The Integer getters are unboxed into the int parameters of LoadTestWrapper;
            // validation has already rejected a null test id.
            LoadTestWrapper loadtest = new LoadTestWrapper(args.getTestId(), 
                    args.getTenant(), args.getProjectId());
            
            try {
                conn.runTest(loadtest);
            }
            catch(Exception e) {
                // Any exception from runTest is printed rather than thrown, and the connection is
                // still closed on leaving the try block.
                System.out.println("Error: " + e.getMessage());
            }
        }
        
        return true;
    }
    
    /**
     * Does the same as run, then fetches results for the connection's test run and writes its csv
     * and pdf files.
     */
    private static boolean runWithResult(CliArgs args) {
        if(!basicArgsValidation(args))
            return false;
        
        try(ServerConnection conn = createConnection(args)) {
            if(conn == null) return true;
            
            LoadTestWrapper loadtest = new LoadTestWrapper(args.getTestId(), 
                    args.getTenant(), args.getProjectId());
            
            try {
                conn.runTest(loadtest);
            }
            catch(Exception e) {
                System.out.println("Error: " + e.getMessage());
                // Returning here means results are fetched only for a run that started without an
                // exception.
                return true;
            }
            
            // fetchRunResults comes before writeReportFiles, which writes only the contents the
            // run holds at the time it is called.
            conn.fetchRunResults();
            
            writeReportFiles(conn.getTestRun());
        }
        
        return true;
    }    

    /**
     * Each file is written only when both its name and content are non-null, under the run's file
     * name in TMP_DIR. The two writes are independent, so a failure on one is printed and the
     * other is still tried. Files.write with no options creates the file or truncates an existing
     * one.
     */
    private static void writeReportFiles(TestRunWrapper testrun) {
        // create csv file
        if(testrun.getCsvFileContent() != null && testrun.getCsvFileName() != null) {            
            Path dest = Paths.get(TMP_DIR, testrun.getCsvFileName());
            
            try {
                // The csv text is encoded as UTF-8; the pdf content is written as raw bytes.
                Files.write(dest, testrun.getCsvFileContent().getBytes(Charset.forName("UTF-8")));
                System.out.println("csv file generated: " + dest.toString());
            }
            catch(IOException ex) {
                System.out.println("Error writing the csv file: " + dest.toString() + ", " + ex.getMessage());
            }
        }
        
        // create report pdf
        if(testrun.getReportPdfFileName() != null && testrun.getReportPdfFileContent() != null) {            
            Path dest = Paths.get(TMP_DIR, testrun.getReportPdfFileName());
            
            try {
                Files.write(dest, testrun.getReportPdfFileContent());
                System.out.println("pdf file generated: " + dest);
            }
            catch(IOException ex) {
                System.out.println("Error writing the pdf file: " + dest + ", " + ex.getMessage());
            }
        }
    }
    
    /**
     * Serves both STATUS and GET_RESULT, told apart by the action; basicArgsValidation has ensured
     * the run id is neither null nor -1.
     */
    private static boolean statusOrGetResult(CliArgs args) {
        if(!basicArgsValidation(args))
            return false;
        
        try(ServerConnection conn = createConnection(args)){
            if(conn == null) return true;
            
            TestRunWrapper testrun = new TestRunWrapper(args.getRunId());
            // The run is attached to the connection before the fetch calls, which take no run
            // argument; the status printed afterwards is read from this same object.
            conn.setTestRun(testrun);
            
            try {                
                conn.fetchRunStatus();
                System.out.println("Status: " + testrun.getRunStatus().getUiStatus());
                
                // GET_RESULT goes on to fetch results and write report files after the status has
                // been printed.
                if(args.getAction().compareTo(CliActionEnums.GET_RESULT) == 0) {
                    conn.fetchRunResults();
                    writeReportFiles(testrun);
                }
            }
            catch(Exception e) {
                System.out.println("Error: " + e.getMessage());
            }
            
            // Returning inside the try block still closes the connection on the way out.
            return true;
        }
    }
    
    /**
     * Only the run ID is checked here: without one it returns false, so usage is printed.
     */
    private static boolean testEarlyStop(CliArgs args) {
        if(args.getRunId() == null) {
            System.out.println(Cli.INVALID_RUN_ID_MESSAGE);
            return false;
        }
        // basicArgsValidation is not called, so connection fields and tenant go unchecked before
        // connecting.
        try(ServerConnection conn = createConnection(args)){
            if(conn == null) return true;
            
            TestRunWrapper testrun = new TestRunWrapper(args.getRunId());
            // As in statusOrGetResult, the run is attached before stopTestRun, and its status is
            // read from the same object afterwards.
            conn.setTestRun(testrun);
            
            try {                
                conn.stopTestRun();
                System.out.println("Status: " + testrun.getRunStatus().getUiStatus());
            }
            catch(Exception e) {
                System.out.println("Error: " + e.getMessage());
            }
            
            return true;
        }
    }
    
    /**
     * Each lambda below prints usage when its method returns false, which happens only when
     * arguments are rejected.
     */
    private static CliAction actHelp = (args) -> { printHelp(); };
    private static CliAction actVersion = (args) -> { printVersion(); };
    private static CliAction actRun = (args) -> { if(!run(args)) printHelp(); };
    private static CliAction actRunWithResult = (args) -> { if(!runWithResult(args)) printHelp(); };
    private static CliAction actStatus = (args) -> { if(!statusOrGetResult(args)) printHelp(); };
    private static CliAction actGetResult = (args) -> { if(!statusOrGetResult(args)) printHelp(); };
    private static CliAction actEarlyStop = (args) -> { if(!testEarlyStop(args)) printHelp(); };
    /**
     * Static fields initialize in textual order, so the act fields above must stay declared before
     * this map; if they were moved below it, put would store null handlers. The double-brace form
     * builds an anonymous HashMap subclass holding all seven actions before main runs.
     */
    private static HashMap<CliActionEnums, CliAction> actionHandler = new HashMap<CliActionEnums, CliAction>(){{
        put(CliActionEnums.HELP, actHelp);
        put(CliActionEnums.VERSION, actVersion);
        put(CliActionEnums.RUN, actRun);
        put(CliActionEnums.RUN_WITH_RESULT, actRunWithResult);
        put(CliActionEnums.STATUS, actStatus);
        put(CliActionEnums.GET_RESULT, actGetResult);
        put(CliActionEnums.TEST_EARLY_STOP, actEarlyStop);
    }};
}
