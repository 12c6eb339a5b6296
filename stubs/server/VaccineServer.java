/*
 * Stand-in for the app's PHP/MySQL web service, which is not part of this project: every endpoint
 * the app calls under /vaccine/ServiceAndroid/, on the JDK's own HTTP server. Members come from
 * members.tsv beside this file; households and vaccine records are kept in memory and start empty.
 * Form fields in (POST body or query), UTF-8 JSON out; an unknown path answers 404.
 * Run from the project's root: java stubs/server/VaccineServer.java [port]  (default 8080)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VaccineServer {

    static final String ROOT = "/vaccine/ServiceAndroid/";
    /** Household fields as the app posts them, and as they are stored and read back. */
    static final String[] POSTED = {"name_number", "name", "moo", "tumbon", "aumphur", "province", "name_private",
            "number_dog", "number_mav", "number_ko", "number_kay"};
    static final String[] STORED = {"h_name_number", "h_name", "h_moo", "h_tumbon", "h_aumphur", "h_province",
            "h_name_private", "number_dog", "number_mav", "number_ko", "number_kay"};

    public final List<Map<String, String>> members = new ArrayList<>();
    public final List<Map<String, String>> households = new ArrayList<>();
    public final List<Map<String, String>> vaccines = new ArrayList<>();
    final HttpServer http;

    public static void main(String[] args) throws IOException {
        VaccineServer server = new VaccineServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving http://127.0.0.1:" + server.port() + ROOT);
    }

    /** Reads the members and starts serving on 127.0.0.1; port 0 takes a free one. */
    public VaccineServer(int port) throws IOException {
        List<String> lines = Files.readAllLines(Path.of("stubs/server/members.tsv"), StandardCharsets.UTF_8);
        String[] keys = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t");
            Map<String, String> member = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                member.put(keys[i], values[i]);
            }
            members.add(member);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(ROOT, this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        Object answer = answer(exchange.getRequestURI().getPath().substring(ROOT.length()), form);
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** What the endpoint named answers to the form, after any change it makes; null when there is no such endpoint. */
    Object answer(String endpoint, Map<String, String> form) {
        List<Object> rows = new ArrayList<>();
        switch (endpoint) {
            case "login.php":
                for (Map<String, String> member : where(members, "username", form.get("username"))) {
                    if (member.get("password").equals(form.get("password"))) {
                        rows.add(pick(member, "m_id"));
                    }
                }
                return rows;
            case "editProfile.php":
                for (Map<String, String> member : where(members, "m_id", form.get("m_id"))) {
                    rows.add(pick(member, "m_name", "m_age", "m_address", "m_tel"));
                }
                return rows;
            case "updateProfile.php":
                for (Map<String, String> member : where(members, "m_id", form.get("m_id"))) {
                    member.put("m_name", form.get("name"));
                    member.put("m_age", form.get("age"));
                    member.put("m_address", form.get("address"));
                    member.put("m_tel", form.get("tel"));
                }
                return Map.of("show_data", "แก้ไขข้อมูลส่วนตัวเรียบร้อย");
            case "resetPassword.php": {
                int num = 0;
                for (Map<String, String> member : where(members, "m_id", form.get("m_id"))) {
                    if (member.get("password").equals(form.get("old_pass"))) {
                        member.put("password", form.get("new_pass"));
                        num++;
                    }
                }
                return Map.of("num", num, "show_data", num > 0 ? "เปลี่ยนรหัสผ่านเรียบร้อย" : "รหัสผ่านเดิมไม่ถูกต้อง");
            }
            case "saveVillage.php": {
                Map<String, String> household = new HashMap<>();
                household.put("h_id", String.valueOf(households.size() + 1));
                household.put("m_id", form.get("m_id"));
                copyVillage(form, household);
                households.add(household);
                return Map.of("show_data", "บันทึกข้อมูลบ้านเรียบร้อย");
            }
            case "editVillage.php":
                for (Map<String, String> household : where(households, "h_id", form.get("h_id"))) {
                    rows.add(pick(household, STORED));
                }
                return rows;
            case "updateVillage.php":
                for (Map<String, String> household : where(households, "h_id", form.get("h_id"))) {
                    copyVillage(form, household);
                }
                return Map.of("show_data", "แก้ไขข้อมูลบ้านเรียบร้อย");
            case "saveVaccine.php": {
                Map<String, String> vaccine = pick(form, "h_id", "v_dog", "v_mav", "v_ko", "v_kay");
                vaccine.put("v_id", String.valueOf(vaccines.size() + 1));
                vaccine.put("v_date", LocalDate.now().toString());
                vaccines.add(vaccine);
                return Map.of("show_data", "บันทึกการรับวัคซีนเรียบร้อย");
            }
            case "showVillage.php":
                for (Map<String, String> household : where(households, "m_id", form.get("m_id"))) {
                    rows.add(pick(household, "h_id", "h_name", "h_name_number", "h_name_private"));
                }
                return rows;
            case "showVaccine.php":
                for (Map<String, String> vaccine : vaccines) {
                    for (Map<String, String> household : where(households, "h_id", vaccine.get("h_id"))) {
                        if (Objects.equals(household.get("m_id"), form.get("m_id"))) {
                            Map<String, String> row = pick(vaccine, "v_id", "v_dog", "v_mav", "v_ko", "v_kay", "v_date");
                            row.put("h_name_private", household.get("h_name_private"));
                            rows.add(row);
                        }
                    }
                }
                return rows;
            default:
                return null;
        }
    }

    static void copyVillage(Map<String, String> form, Map<String, String> household) {
        for (int i = 0; i < POSTED.length; i++) {
            household.put(STORED[i], form.get(POSTED[i]));
        }
    }

    static List<Map<String, String>> where(List<Map<String, String>> rows, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (Objects.equals(row.get(key), value)) {
                found.add(row);
            }
        }
        return found;
    }

    static Map<String, String> pick(Map<String, String> row, String... keys) {
        Map<String, String> picked = new LinkedHashMap<>();
        for (String key : keys) {
            picked.put(key, row.get(key));
        }
        return picked;
    }

    static void parse(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static String json(Object value) {
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(json(item));
            }
            return "[" + String.join(",", items) + "]";
        }
        if (value instanceof Map) {
            List<String> items = new ArrayList<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                items.add(json(entry.getKey()) + ":" + json(entry.getValue()));
            }
            return "{" + String.join(",", items) + "}";
        }
        if (value instanceof String) {
            StringBuilder quoted = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    quoted.append('\\').append(c);
                } else if (c < 0x20) {
                    quoted.append(String.format("\\u%04x", (int) c));
                } else {
                    quoted.append(c);
                }
            }
            return quoted.append('"').toString();
        }
        return String.valueOf(value);
    }
}
