// Stand-in for the app's server, outside code that can't be had here: a small in-memory HTTP
// server on 127.0.0.1 (a free port) with the routes the app calls under /api/<language>/. It keeps
// in memory what the app sends and answers from that. start() returns the base URL to put in the
// system property quarorex.server; stop() ends it.
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AppServerStandIn implements HttpHandler {

    /** Prescriptions (the "rx" object the app posts) by their 4-letter code. */
    public final Map<String, JsonObject> prescriptions = new HashMap<String, JsonObject>();
    /** Logs ({taken_at, completed, late}) by prescription code. */
    public final Map<String, List<JsonObject>> logs = new HashMap<String, List<JsonObject>>();
    /** Registration ids the devices posted. */
    public final Set<String> tokens = new LinkedHashSet<String>();

    private final Random random = new Random();
    private HttpServer server;

    /** Starts on a free port and returns the base URL, e.g. http://127.0.0.1:40123/api/ */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        // /api/<language>/<route>[/<code>]
        String[] path = exchange.getRequestURI().getPath().split("/");
        String route = path.length > 3 ? path[3] : "";
        String code = path.length > 4 ? path[4] : null;
        String method = exchange.getRequestMethod();
        String body = read(exchange.getRequestBody());
        JsonObject answer = new JsonObject();
        int status = 200;

        if (route.equals("rx") && (code == null || prescriptions.containsKey(code)) && method.equals("POST")) {
            JsonObject rx = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("rx");
            if (code == null) {
                code = newCode();
            }
            prescriptions.put(code, rx);
            answer.addProperty("success", true);
            answer.addProperty("code", code);
        } else if (route.equals("monitor") && prescriptions.containsKey(code) && method.equals("GET")) {
            answer.add("prescription", prescriptions.get(code));
            answer.addProperty("subscribed", true);
        } else if (route.equals("monitor") && prescriptions.containsKey(code) && method.equals("DELETE")) {
            prescriptions.remove(code);
            logs.remove(code);
            answer.addProperty("success", true);
        } else if (route.equals("log") && prescriptions.containsKey(code) && method.equals("POST")) {
            logsOf(code).add(JsonParser.parseString(body).getAsJsonObject());
            answer.addProperty("success", true);
            answer.addProperty("code", code);
        } else if (route.equals("log") && prescriptions.containsKey(code) && method.equals("PUT")) {
            JsonObject changed = JsonParser.parseString(body).getAsJsonObject();
            status = 404;
            for (JsonObject log : logsOf(code)) {
                if (log.get("taken_at").equals(changed.get("taken_at"))) {
                    log.add("completed", changed.get("completed"));
                    log.add("late", changed.get("late"));
                    status = 204;
                }
            }
        } else if (route.equals("compliance") && prescriptions.containsKey(code) && method.equals("GET")) {
            int completed = 0;
            for (JsonObject log : logsOf(code)) {
                if (log.get("completed").getAsBoolean()) {
                    completed++;
                }
            }
            answer.addProperty("compliance", logsOf(code).isEmpty() ? 0f : (float) completed / logsOf(code).size());
        } else if (route.equals("user") && path.length > 5 && path[4].equals("token") && method.equals("POST")) {
            tokens.add(path[5]);
            answer.addProperty("success", true);
        } else {
            status = 404;
        }
        if (status == 404) {
            answer.addProperty("success", false);
            answer.addProperty("error", "not found: " + method + " " + exchange.getRequestURI().getPath());
        }
        send(exchange, status, status == 204 ? null : answer);
    }

    private List<JsonObject> logsOf(String code) {
        if (!logs.containsKey(code)) {
            logs.put(code, new ArrayList<JsonObject>());
        }
        return logs.get(code);
    }

    /** A new code of four capital letters that no stored prescription has. */
    private String newCode() {
        String code;
        do {
            StringBuilder letters = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                letters.append((char) ('A' + random.nextInt(26)));
            }
            code = letters.toString();
        } while (prescriptions.containsKey(code));
        return code;
    }

    private static void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        if (answer == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = new Gson().toJson(answer).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, length);
        }
        return bytes.toString("UTF-8");
    }
}
