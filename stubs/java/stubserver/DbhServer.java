/*
 * Stand-in for the hospital's "DBHServer" (normally https://203.0.113.10:9443), listening on
 * 127.0.0.1:9443 (HTTPS, the stand-ins' certificate). Serves what the app's CheckupReportHelper,
 * CaseMGTRecordHelper, VendorHelper and GetBCTeach call:
 *   POST /DBHServer/getData, /DBHServer/iuData  form "command" = Des3(JSON request), reply Des3(JSON)
 *   POST /DBHServer/sendSMSToUser                form "message" = Des3(JSON), reply Des3(JSON); the code is
 *                                                "sent" as a line "<phone> <code> <time>" in the SMS log
 *   POST /DBHServer/register                     plain form (osType, token, birthday, index), reply plain JSON
 *   POST /DBHServer/upload                       multipart report file, kept under <run>/dbh-upload/
 *   GET  /data/bc.json, /data/bc/<file>          education list (PDF links on the host the request named) and its PDFs
 * Data: stubs/data/dbh/ (keys.json holds the server's copy of the shared Des3 key and IV).
 * System properties: stubserver.run (run folder, default java.io.tmpdir), stubserver.smslog (default <run>/sms.log).
 */
package stubserver;

import co.des.Des3;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class DbhServer {
    private final Path data;
    private final Path run = Paths.get(System.getProperty("stubserver.run", System.getProperty("java.io.tmpdir")));
    private final DbhStore store;
    private final Des3 des3;
    private final SecureRandom random = new SecureRandom();

    private DbhServer(Path data) throws IOException {
        this.data = data;
        store = new DbhStore(data);
        JsonObject k = DbhStore.read(data.resolve("keys.json"));
        des3 = new Des3(DbhStore.s(k, "key"), DbhStore.s(k, "iv"));
    }

    /** Opens the server on 127.0.0.1:9443 with the given TLS context and returns; requests are served on daemon threads. */
    public static void start(Path dataDir, SSLContext ssl) {
        try {
            Path dir = Files.isDirectory(dataDir.resolve("dbh")) ? dataDir.resolve("dbh") : dataDir;
            DbhServer s = new DbhServer(dir);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 9443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", s::handle);
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "dbh-server");
                t.setDaemon(true);
                return t;
            }));
            https.start();
            System.out.println("[DBHServer] listening on https://127.0.0.1:9443 (data " + dir + ")");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> form = form(ex.getRequestURI().getRawQuery());
            if (!path.equals("/DBHServer/upload")) form.putAll(form(new String(body, StandardCharsets.UTF_8)));
            if (method.equals("GET") && path.equals("/data/bc.json")) {
                JsonObject list = new JsonObject(), src = DbhStore.read(data.resolve("bc.json"));
                String base = "https://" + ex.getRequestHeaders().getFirst("Host") + DbhStore.s(src, "_base");
                src.keySet().stream().filter(t -> !t.startsWith("_")).forEach(t -> list.addProperty(t, base + DbhStore.s(src, t)));
                send(ex, 200, "application/json; charset=UTF-8", list.toString());
            } else if (method.equals("GET") && path.matches("/data/bc/[\\w.-]+\\.pdf") && Files.isRegularFile(data.resolve(path.substring(6)))) {
                reply(ex, 200, "application/pdf", Files.readAllBytes(data.resolve(path.substring(6))));
            } else if (!method.equals("POST")) {
                send(ex, 404, "text/plain", "not found");
            } else if (path.equals("/DBHServer/getData") || path.equals("/DBHServer/iuData")) {
                JsonObject req = JsonParser.parseString(des3.decode(form.getOrDefault("command", "").replace(' ', '+'))).getAsJsonObject();
                String cmd = DbhStore.s(req, "command");
                JsonElement d = req.has("data") && req.getAsJsonArray("data").size() > 0 ? req.getAsJsonArray("data").get(0) : null;
                JsonObject r = store.run(cmd, d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject());
                if (r == null) r = DbhStore.status("9", "unknown command " + cmd);
                System.out.println("[DBHServer] " + path.substring(11) + " " + cmd + " -> Code " + DbhStore.s(r, "Code"));
                send(ex, 200, "text/plain; charset=UTF-8", des3.encode(r.toString()));
            } else if (path.equals("/DBHServer/sendSMSToUser")) {
                JsonObject req = JsonParser.parseString(des3.decode(form.getOrDefault("message", "").replace(' ', '+'))).getAsJsonObject();
                send(ex, 200, "text/plain; charset=UTF-8", des3.encode(sms(DbhStore.s(req, "telephone")).toString()));
            } else if (path.equals("/DBHServer/register")) {
                store.register(form);
                send(ex, 200, "application/json; charset=UTF-8", DbhStore.status("0", "OK").toString());
            } else if (path.equals("/DBHServer/upload")) {
                send(ex, 200, "application/json; charset=UTF-8", upload(ex.getRequestHeaders().getFirst("Content-Type"), body).toString());
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            System.out.println("[DBHServer] bad request " + ex.getRequestURI() + ": " + e);
            send(ex, 400, "text/plain", "bad request");
        }
    }

    /** Makes a 6-digit code, "sends" it by appending "<phone> <code> <time>" to the SMS log. */
    private synchronized JsonObject sms(String phone) throws IOException {
        JsonObject r = new JsonObject();
        String digits = phone.replace("-", "");
        if (!digits.matches("\\+?\\d{10,12}")) {
            r.addProperty("Code", "1,invalid telephone");
            return r;
        }
        int code = 100000 + random.nextInt(900000);
        long time = System.currentTimeMillis();
        String line = digits + " " + code + " " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        Path log = Paths.get(System.getProperty("stubserver.smslog", run.resolve("sms.log").toString()));
        if (log.getParent() != null) Files.createDirectories(log.getParent());
        Files.writeString(log, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("[DBHServer] SMS " + line);
        r.addProperty("Code", "0");
        r.addProperty("time", time);
        r.addProperty("pwd", code);
        return r;
    }

    /** Keeps each file part under <run>/dbh-upload/ and links it to its work order. */
    private JsonObject upload(String type, byte[] body) throws IOException {
        String b = type == null ? "" : type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        Path dir = Files.createDirectories(run.resolve("dbh-upload"));
        JsonObject r = DbhStore.status("1", "no file");
        for (int at = indexOf(body, delim, 0); at >= 0 && !b.isEmpty(); ) {
            int head = at + delim.length + 2, start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int end = start < 0 ? -1 : indexOf(body, ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1), start + 4);
            if (end < 0) break;
            String headers = new String(body, head, start - head, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
            if (!name.equals(headers) && !name.isEmpty()) {
                byte[] file = Arrays.copyOfRange(body, start + 4, end);
                String safe = name.replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.-]", "_");
                Files.write(dir.resolve(safe), file);
                int hash = indexOf(file, new byte[]{'#'}, 0);
                store.uploaded(safe, hash < 0 ? "" : new String(file, 0, hash, StandardCharsets.UTF_8), file.length);
                System.out.println("[DBHServer] upload " + dir.resolve(safe) + " (" + file.length + " bytes)");
                r = DbhStore.status("0", safe);
            }
            at = end + 2;
        }
        return r;
    }

    /** application/x-www-form-urlencoded fields (callers turn ' ' back into '+' in Base64 values a client left unencoded). */
    private static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        for (String kv : text == null ? new String[0] : text.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static int indexOf(byte[] a, byte[] n, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        reply(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
