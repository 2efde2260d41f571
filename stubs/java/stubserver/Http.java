/*
 * Part of the stand-in servers (see StubServer): small helpers to read query, form and JSON request
 * bodies, send replies, and read the '|'-separated data files under stubs/data.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Http() {
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The query string plus a form (a=b&c=d) or JSON-object body, as one map of strings. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = form(ex.getRequestURI().getRawQuery());
        String b = body(ex).trim();
        m.putAll(b.startsWith("{") ? json(b) : form(b));
        return m;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The primitive members of a JSON object (numbers and booleans as text); nulls are left out. */
    static Map<String, String> json(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(s).getAsJsonObject().entrySet())
            if (e.getValue().isJsonPrimitive()) m.put(e.getKey(), e.getValue().getAsString());
        return m;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void text(HttpExchange ex, int code, String type, String text, Charset cs) throws IOException {
        send(ex, code, type + "; charset=" + cs.name(), text.getBytes(cs));
    }

    static void text(HttpExchange ex, int code, String text) throws IOException {
        text(ex, code, "text/plain", text, StandardCharsets.UTF_8);
    }

    static void json(HttpExchange ex, int code, String json) throws IOException {
        text(ex, code, "application/json", json, StandardCharsets.UTF_8);
    }

    /** Rows of a data file: lines split on '|', blank lines and lines starting with '#' skipped. */
    static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] r = line.split("\\|", -1);
            for (int i = 0; i < r.length; i++) r[i] = r[i].trim();
            rows.add(r);
        }
        return rows;
    }
}
