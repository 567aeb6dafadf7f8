// A stand-in for the cloud load-testing service, not the service: it runs no load and commands no
// machines. It answers the HTTP protocol of shared/protocol.md from what it holds in memory, so
// that the CLI can be run here. Start it against the built jar (for org.json):
//   java -cp target/cli.jar stubs/LoadTestServer.java <port> <user>:<password> <run seconds> <load test id>...

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoadTestServer {
    private static final Pattern RUN_PATH = Pattern.compile("^/api/load-tests/(\\d+)/run$");
    private static final Pattern TEST_RUN_PATH = Pattern.compile("^/api/test-runs/(\\d+)/(status|stop|results)$");
    private static final Pattern TOKEN = Pattern.compile("LWSSO_COOKIE_KEY=([^;]+)");

    /** A run the stand-in started; it counts as running until its seconds are up or it is stopped. */
    static class Run {
        int id;
        int loadTestId;
        boolean sendEmail;
        long begin;
        long end;
        String uiStatus;
        String desc = "";
    }

    private final String user;
    private final String password;
    private final int runSeconds;
    private final Set<Integer> loadTests = new HashSet<>();
    private final Map<String, String> csrfByToken = new HashMap<>();
    private final Map<Integer, Run> runs = new HashMap<>();
    private int nextRunId = 1001;

    LoadTestServer(String credentials, int runSeconds, List<Integer> loadTests) {
        int colon = credentials.indexOf(':');
        this.user = credentials.substring(0, colon);
        this.password = credentials.substring(colon + 1);
        this.runSeconds = runSeconds;
        this.loadTests.addAll(loadTests);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: LoadTestServer <port> <user>:<password> <run seconds> <load test id>...");
            System.exit(2);
        }
        List<Integer> tests = new ArrayList<>();
        for (int i = 3; i < args.length; i++) {
            tests.add(Integer.parseInt(args[i]));
        }
        LoadTestServer state = new LoadTestServer(args[1], Integer.parseInt(args[2]), tests);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", state::handle);
        server.start();
        System.out.println("Stand-in load-testing service on http://localhost:" + args[0] + ", load tests " + tests);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code;
        JSONObject answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(ex, body);
            code = answer.has("error") ? answer.getInt("code") : 200;
            answer.remove("code");
        } catch (RuntimeException e) {
            code = 400;
            answer = new JSONObject().put("error", "bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
    }

    private static JSONObject error(int code, String text) {
        return new JSONObject().put("code", code).put("error", text);
    }

    private JSONObject answer(HttpExchange ex, String body) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(method);
        if (post && "/api/cli-login".equals(path)) {
            JSONObject login = new JSONObject(body);
            if (!user.equals(login.optString("user")) || !password.equals(login.optString("password"))) {
                return error(401, "wrong user name or password");
            }
            String token = UUID.randomUUID().toString();
            String csrf = UUID.randomUUID().toString();
            csrfByToken.put(token, csrf);
            return new JSONObject().put("LWSSO_COOKIE_KEY", token).put("HPSSO_COOKIE_CSRF", csrf);
        }

        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher token = TOKEN.matcher(cookie == null ? "" : cookie);
        String csrf = token.find() ? csrfByToken.get(token.group(1)) : null;
        if (csrf == null) {
            return error(401, "not logged in");
        }
        if (post && !csrf.equals(ex.getRequestHeaders().getFirst("HPSSO_HEADER_CSRF"))) {
            return error(403, "missing or wrong csrf header");
        }

        Matcher m = RUN_PATH.matcher(path);
        if (post && m.matches()) {
            int loadTestId = Integer.parseInt(m.group(1));
            if (!loadTests.contains(loadTestId)) {
                return error(404, "no such load test: " + loadTestId);
            }
            Run run = new Run();
            run.id = nextRunId++;
            run.loadTestId = loadTestId;
            run.sendEmail = new JSONObject(body).optBoolean("sendEmail");
            run.begin = System.currentTimeMillis() / 1000;
            runs.put(run.id, run);
            return new JSONObject().put("runId", run.id);
        }

        m = TEST_RUN_PATH.matcher(path);
        if (!m.matches() || post != "stop".equals(m.group(2))) {
            return error(404, "no such call: " + method + " " + path);
        }
        Run run = runs.get(Integer.parseInt(m.group(1)));
        if (run == null) {
            return error(404, "no such run: " + m.group(1));
        }
        long now = System.currentTimeMillis() / 1000;
        if (run.end == 0 && now - run.begin >= runSeconds) {
            run.end = run.begin + runSeconds;
            run.uiStatus = "PASSED";
        }
        switch (m.group(2)) {
            case "stop":
                if (run.end == 0) {
                    run.end = now;
                    run.uiStatus = "ABORTED";
                    run.desc = "Stopped by the user";
                }
                return new JSONObject();
            case "status":
                boolean ended = run.end != 0;
                return new JSONObject()
                        .put("status", ended ? "ENDED" : "RUNNING")
                        .put("ui_status", ended ? run.uiStatus : "RUNNING")
                        .put("status_desc", run.desc)
                        .put("progress", ended ? 100 : (int) ((now - run.begin) * 100 / runSeconds))
                        .put("loadTestBeginTime", run.begin)
                        .put("loadTestEndTime", run.end);
            default:
                if (run.end == 0) {
                    return error(409, "run " + run.id + " has not ended");
                }
                String[] facts = {"runId", "" + run.id, "loadTestId", "" + run.loadTestId, "status", run.uiStatus,
                        "beginTime", "" + run.begin, "endTime", "" + run.end,
                        "durationSeconds", "" + (run.end - run.begin), "sendEmail", "" + run.sendEmail};
                StringBuilder header = new StringBuilder();
                StringBuilder values = new StringBuilder();
                List<String> lines = new ArrayList<>();
                lines.add("Load test run report");
                for (int i = 0; i < facts.length; i += 2) {
                    header.append(i == 0 ? "" : ",").append(facts[i]);
                    values.append(i == 0 ? "" : ",").append(facts[i + 1]);
                    lines.add(facts[i] + ": " + facts[i + 1]);
                }
                return new JSONObject().put("csv", header + "\n" + values + "\n")
                        .put("pdf", Base64.getEncoder().encodeToString(pdf(lines)));
        }
    }

    /** A one-page PDF with the lines as text, its cross-reference table at the true byte offsets. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 740 Td 20 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xrefOffset = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefOffset + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
