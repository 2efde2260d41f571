/*
 * Stand-in for the hospital's servers that the app reaches (other than the DBHServer, see DbhServer),
 * run as one program on this machine:
 *  - HTTPS on 127.0.0.1:443, one certificate for every host name, dispatched by the Host header:
 *    booking-server.hospital.example  HIS booking API (His)
 *    reg-server.example               clinic-progress pages (His)
 *    register-app.example             remind servers (Push)
 *    bus-site.example                 shuttle-bus site (Bus)
 *    register-storage.example, storage.example, images.example
 *                                     static files from <dataDir>/files/<host>/<path>
 *  - HTTP on 127.0.0.1:11905: the push-token server (Push);
 *  - DbhServer.start(dataDir, ssl), which opens its own port (HTTPS, the same certificate).
 * Usage: java stubserver.StubServer <dataDir> <PKCS12 keystore> <password>
 * System properties: stubserver.run (folder for state files, default java.io.tmpdir),
 * stubserver.pageTime (HH:mm, fixes the time of day of the progress and bus pages).
 * Prints the ports and one line per request; exits with status 0 when a port is already taken.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class StubServer {
    private static Path run;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: StubServer <dataDir> <keystore.p12> <password>");
            System.exit(2);
        }
        Path data = Paths.get(args[0]).toAbsolutePath();
        run = Paths.get(System.getProperty("stubserver.run", System.getProperty("java.io.tmpdir")));
        Files.createDirectories(run);
        His his = new His(data.resolve("his"));
        Bus bus = new Bus(data.resolve("bus"));
        Push push = new Push();

        HttpsServer https = null;
        HttpServer http = null;
        int port = 443;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            port = 11905;
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.out.println("stubserver: port " + port + " is taken; another copy is serving");
            System.exit(0);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = args[2].toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));

        https.createContext("/", logged(ex -> {
            switch (host(ex)) {
                case "booking-server.hospital.example" -> his.api(ex);
                case "reg-server.example" -> his.progress(ex);
                case "register-app.example" -> push.remind(ex);
                case "bus-site.example" -> bus.handle(ex);
                case "register-storage.example", "storage.example", "images.example" -> file(ex, data.resolve("files"));
                default -> Http.text(ex, 404, "not found");
            }
        }));
        http.createContext("/", logged(push::token));
        https.setExecutor(Executors.newCachedThreadPool());
        http.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.start();
        System.out.println("stubserver: https on 127.0.0.1:443, http (push) on 127.0.0.1:11905, data " + data + ", run " + run);
        try {
            DbhServer.start(data, ssl);
        } catch (Exception e) {
            System.out.println("stubserver: DbhServer did not start: " + e);
        }
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) return "";
        int colon = h.lastIndexOf(':');
        return (colon > 0 && !h.endsWith("]") ? h.substring(0, colon) : h).toLowerCase(Locale.ROOT);
    }

    /** Runs a handler, answers 500 when it throws before replying, and prints method, host, path and status. */
    private static HttpHandler logged(HttpHandler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                System.out.println("stubserver: " + e);
                if (ex.getResponseCode() < 0) Http.text(ex, 500, "error: " + e);
            } finally {
                System.out.println(ex.getRequestMethod() + " " + host(ex) + " " + ex.getRequestURI() + " " + ex.getResponseCode());
                ex.close();
            }
        };
    }

    /** GET of <root>/<host>/<path>; 404 when missing. */
    private static void file(HttpExchange ex, Path root) throws IOException {
        Path base = root.resolve(host(ex)).normalize();
        Path f = base.resolve(ex.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        if (!ex.getRequestMethod().equals("GET") || !f.startsWith(base) || !Files.isRegularFile(f)) {
            Http.text(ex, 404, "not found");
            return;
        }
        String name = f.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".txt") ? "text/plain; charset=utf-8"
                : name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        Http.send(ex, 200, type, Files.readAllBytes(f));
    }

    /** Writes a state file into the run folder (for inspection by tests and people). */
    static synchronized void save(String name, List<String> lines) {
        try {
            Files.write(run.resolve(name), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("stubserver: cannot write " + name + ": " + e);
        }
    }
}
