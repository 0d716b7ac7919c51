// Stand-in for the exam web server at Constants.baseUrl, which can't be had here. It serves, on
// 127.0.0.1 only, the calls that the app makes, from the seed file it is started with (seed.txt
// beside it says its format), and keeps its changes in memory. Run alone:
//   java stubs/examserver/ExamServer.java PORT stubs/examserver/seed.txt
package examserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ExamServer {
    public static final String SESSION_COOKIE = "SESS6e579b771ca1747c067c1551742708ad";
    private static final Map<String, String[]> COLUMNS = Map.of(
            "invigilator", new String[] {"name", "pass", "location", "event"},
            "centre", new String[] {"id", "name"},
            "event", new String[] {"id", "description", "starts_in_minutes"},
            "candidate", new String[] {"id", "name", "username", "roll_no", "status", "location",
                    "event", "id_type", "gov_id_key", "dob", "gender", "level", "photo"});

    /** Records by type and first field, e.g. "centre:1". */
    private final Map<String, Map<String, String>> records = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> sessions = new HashMap<>();
    private final LocalDateTime started = LocalDateTime.now();
    private final HttpServer http;

    public ExamServer(int port, Path seed) throws IOException {
        for (String line : Files.readAllLines(seed)) {
            String[] fields = line.split("\\|", -1);
            String[] columns = COLUMNS.get(fields[0]);
            if (columns == null) continue; // comments and blank lines
            Map<String, String> record = new HashMap<>();
            for (int i = 0; i < columns.length; i++) record.put(columns[i], fields[i + 1].trim());
            if (record.containsKey("photo")) { // a blank photo file: none on file, served as ""
                String photo = record.get("photo");
                record.put("original_image_src", photo.isEmpty() ? "" : "data:image/png;base64,"
                        + Base64.getEncoder().encodeToString(Files.readAllBytes(seed.resolveSibling(photo))));
                record.put("attendance_image", record.get("status").equals("1") ? record.get("original_image_src") : null);
            }
            records.put(fields[0] + ":" + fields[1].trim(), record);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ExamServer server = new ExamServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Exam server stand-in at http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Map<String, String> invigilator = sessions.get(session(exchange.getRequestHeaders().getFirst("cookie")));
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String body = null;
        if (path.equals("/api/invigilation/login")) {
            body = login(exchange, params.get("name"), params.get("pass"));
        } else if (invigilator == null) {
            code = 403;
        } else if (path.equals("/api/certification/invigilatorInfo")) {
            body = json(invigilator, "location_id", "location", "event_id", "event");
        } else if (path.equals("/api/certification/attendance/data")) {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> c : records.values())
                if (c.containsKey("photo") && c.get("location").equals(params.get("location"))
                        && c.get("event").equals(params.get("event")))
                    rows.add(json(c, "id", "id", "name", "name", "username", "username", "roll_no", "roll_no",
                            "status", "status", "attendance_image", "attendance_image", "id_type", "id_type",
                            "gov_id_key", "gov_id_key"));
            body = "[" + String.join(",", rows) + "]";
        } else {
            Map<String, String> c = records.get("candidate:" + params.getOrDefault("certification_id", params.get("certificationId")));
            if (c == null) {
                code = 404;
            } else if (path.equals("/api/certification/admitcard")) {
                body = "{\"certification_data\": " + json(c, "name", "name", "gov_id_key", "gov_id_key", "dob", "dob",
                        "roll_no", "roll_no", "username", "username", "gender", "gender")
                        + ", \"gov_id_detail\": " + json(c, "name", "id_type")
                        + ", \"centre_detail\": " + json(records.get("centre:" + c.get("location")), "name", "name")
                        + ", \"level_detail\": " + json(c, "name", "level")
                        + ", \"event_detail\": {\"description\": " + quote(describe(c.get("event"))) + "}"
                        + ", \"original_image_src\": " + quote(c.get("original_image_src")) + "}";
            } else if (path.equals("/api/certification/attendance/status")) {
                body = "{\"is_marked\": " + !c.get("status").equals("0") + "}";
            } else if (path.equals("/api/certification/attendance/mark")) {
                c.put("status", "1");
                c.put("attendance_image", params.get("image"));
                body = "{\"status\": \"success\"}";
            } else {
                code = 404;
            }
        }
        if (body == null) body = "{\"status\": \"" + (code == 403 ? "forbidden" : "not found") + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** "success" with a new session cookie once the exam is at most two hours away, else "wait". */
    private String login(HttpExchange exchange, String name, String pass) {
        Map<String, String> invigilator = records.get("invigilator:" + name);
        if (invigilator == null || !invigilator.get("pass").equals(pass)) return "{\"status\": \"failed\"}";
        if (start(invigilator.get("event")).isAfter(LocalDateTime.now().plusHours(2))) return "{\"status\": \"wait\"}";
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, invigilator);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; path=/; HttpOnly");
        return "{\"status\": \"success\"}";
    }

    private LocalDateTime start(String event) {
        return started.plusMinutes(Long.parseLong(records.get("event:" + event).get("starts_in_minutes")));
    }

    private String describe(String event) {
        return records.get("event:" + event).get("description") + ", "
                + start(event).format(DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm"));
    }

    private static String session(String cookies) {
        if (cookies != null)
            for (String cookie : cookies.split(";"))
                if (cookie.trim().startsWith(SESSION_COOKIE + "=")) return cookie.trim().substring(SESSION_COOKIE.length() + 1);
        return null;
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return params;
    }

    /** A JSON object of the record's fields, named by pairs of JSON key and field. */
    private static String json(Map<String, String> record, String... keysAndFields) {
        List<String> members = new ArrayList<>();
        for (int i = 0; i < keysAndFields.length; i += 2)
            members.add(quote(keysAndFields[i]) + ": " + quote(record.get(keysAndFields[i + 1])));
        return "{" + String.join(", ", members) + "}";
    }

    private static String quote(String value) {
        if (value == null) return "null";
        StringBuilder quoted = new StringBuilder("\"");
        for (char ch : value.toCharArray()) {
            if (ch == '"' || ch == '\\') quoted.append('\\').append(ch);
            else if (ch < ' ') quoted.append(String.format("\\u%04x", (int) ch));
            else quoted.append(ch);
        }
        return quoted.append('"').toString();
    }
}
