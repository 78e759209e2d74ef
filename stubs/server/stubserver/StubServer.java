// Stand-in for the app's backend (the ECHS polyclinic appointment service), used by the tests and the
// start command: an HTTP server on the JDK's com.sun.net.httpserver answering the app's calls.
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replacement backend. Every path under /PCMISANDROID/ECHS/ is answered (on any host) with HTTP 200
 * and a JSON object; GET /store/apps/details gives the store page with the latest version; POST
 * /staff/completeVisit, /staff/refer and /staff/deactivate do what the polyclinic's staff would.
 */
public class StubServer {
    private static final String API = "/PCMISANDROID/ECHS/";
    private final Clinic clinic;
    private HttpServer server;
    private ExecutorService pool;

    public StubServer(Path seed) {
        try {
            clinic = new Clinic(new JSONObject(Files.readString(seed, StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("Cannot read the seed " + seed + ": " + e.getMessage(), e);
        }
    }

    /** Binds 127.0.0.1 on the port (0 = any free one) and returns the port. */
    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on port " + port, e);
        }
        pool = Executors.newFixedThreadPool(8, task -> {
            Thread t = new Thread(task, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
        server = null;
        pool = null;
    }

    /** The password last "mailed" to the member (at sign-up), or null. */
    public String password(String email) { return clinic.password(email); }

    /** The OTP last "mailed" to the member, or null. */
    public String otp(String email) { return clinic.otp(email); }

    /** Staff: the visit took place; record = {diseases, vitals {Tempareture, weight, BloodPressure, PulseRate,
     *  DiagnosticReport, NextVisit}, labtests [{strmedtestname, strinstruction, teststatus}], medicines
     *  [{strbrandname, strdose, fk_intauid, strinstruction, intprescribedquantity}]}. */
    public JSONObject completeVisit(String appointmentId, JSONObject record) { return clinic.completeVisit(appointmentId, record); }

    /** Staff: a referral for an appointment id, member e-mail or member id; details {hospital, hospital_type, doc_name, status}. */
    public JSONObject refer(String appointmentOrMember, JSONObject details) { return clinic.refer(appointmentOrMember, details); }

    /** Staff: deactivates the member's account. */
    public JSONObject deactivate(String email) { return clinic.deactivate(email); }

    /** An appointment as the lists show it (plus its rating preferences), or null. */
    public JSONObject appointment(String id) { return clinic.appointment(id); }

    /** Every feedback and complaint received, oldest first. */
    public org.json.JSONArray feedback() { return clinic.feedback(); }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        String body;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            JSONObject json = null;
            if (text.trim().startsWith("{") && !contentType.contains("x-www-form-urlencoded")) {
                json = new JSONObject(text);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!json.isNull(key)) params.put(key, json.optString(key));
                }
            } else {
                form(text, params);
            }
            Clinic.Req req = new Clinic.Req(params, json);
            int api = path.indexOf(API);
            if (path.startsWith("/store/apps/details")) {
                type = "text/html; charset=utf-8";
                body = "<!DOCTYPE html><html><head><title>ECHS Appointments</title></head><body><h1>ECHS Appointments</h1>"
                        + "<p>Current version</p><div itemprop=\"softwareVersion\">" + clinic.latestVersion() + "</div></body></html>";
            } else if (path.startsWith("/staff/")) {
                body = staff(path.substring("/staff/".length()), req).toString();
            } else if (api >= 0) {
                String name = path.substring(api + API.length()).replaceAll("/+$", "");
                body = clinic.call(name, req).toString();
            } else {
                body = Clinic.fail("Unknown service " + path).toString();
            }
        } catch (JSONException e) {
            body = Clinic.fail("Invalid request: " + e.getMessage()).toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = Clinic.fail("Some server issues occured, please try again").toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject staff(String action, Clinic.Req r) throws JSONException {
        switch (action) {
            case "completeVisit": {
                JSONObject record = r.json.optJSONObject("record");
                return clinic.completeVisit(r.get("appointmentid"), record != null ? record : r.json);
            }
            case "refer": {
                String who = r.has("appointmentid") ? r.get("appointmentid") : r.has("email") ? r.get("email") : r.get("member");
                return clinic.refer(who, r.json);
            }
            case "deactivate":
                return clinic.deactivate(r.get("email"));
            default:
                return Clinic.fail("Unknown staff action " + action);
        }
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Standalone run: [port [seed path]]; default 8080 and stubs/server/seed.json. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        StubServer stub = new StubServer(seed);
        stub.start(port);
        System.out.println("Stub backend listening on " + stub.url() + " (seed " + seed.toAbsolutePath() + ")");
    }
}
