/*
 * Stand-in for the push side of the hospital's servers:
 *  - the push-token server (http://push.pushserver.example:11905/APNSupporter/GetToken, form token, name,
 *    type), which keeps the devices' FCM tokens;
 *  - the remind servers (https://register-app.example/tc|zq/getUserRemindList, form key, method =
 *    addRemind|deleteRemind, token = "3,<fcmToken ':'->'#'>,<dept>,<unit>-<room>,<doctor>,<no>,<remindNo>"),
 *    which keep the visit reminders per device (the FCM token, field 1 of token).
 * Both answer a short text. State is in memory and written to <stubserver.run>/push-tokens.txt and
 * reminders.txt for inspection. No push message is sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Push {
    private final Map<String, String> tokens = new LinkedHashMap<>();       // FCM token -> "name|type"
    private final Map<String, List<String>> reminders = new LinkedHashMap<>(); // FCM token -> "site|key|token"

    void token(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/APNSupporter/GetToken") || !ex.getRequestMethod().equals("POST")) {
            Http.text(ex, 404, "not found");
            return;
        }
        Map<String, String> f = Http.params(ex);
        String token = f.getOrDefault("token", "").trim();
        if (token.isEmpty()) {
            Http.text(ex, 400, "ERROR: no token");
            return;
        }
        List<String> lines = new ArrayList<>();
        synchronized (this) {
            tokens.put(token, f.getOrDefault("name", "") + "|" + f.getOrDefault("type", ""));
            tokens.forEach((k, v) -> lines.add(k + "|" + v));
        }
        StubServer.save("push-tokens.txt", lines);
        Http.text(ex, 200, "OK");
    }

    void remind(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String site = path.equals("/tc/getUserRemindList") ? "tc" : path.equals("/zq/getUserRemindList") ? "zq" : null;
        if (site == null || !ex.getRequestMethod().equals("POST")) {
            Http.text(ex, 404, "not found");
            return;
        }
        Map<String, String> f = Http.params(ex);
        String key = f.getOrDefault("key", ""), method = f.getOrDefault("method", ""), token = f.getOrDefault("token", "");
        String[] t = token.split(",", -1);
        if (!key.matches("\\d{9}") || t.length < 7 || t[1].isEmpty()) {
            Http.text(ex, 400, "ERROR: bad key or token");
            return;
        }
        String entry = site + "|" + key + "|" + token;
        String reply;
        List<String> lines = new ArrayList<>();
        synchronized (this) {
            List<String> list = reminders.computeIfAbsent(t[1], k -> new ArrayList<>());
            if (method.equals("addRemind")) {
                if (!list.contains(entry)) list.add(entry);
                reply = "OK: added, " + list.size() + " reminder(s) for this device";
            } else if (method.equals("deleteRemind")) {
                // the delete may go to the other site's server (RemindHelper picks it by unit), so match any site
                boolean removed = list.removeIf(e -> e.endsWith("|" + key + "|" + token));
                reply = removed ? "OK: deleted, " + list.size() + " reminder(s) left" : "OK: no such reminder";
            } else {
                reply = null;
            }
            reminders.forEach((k, v) -> v.forEach(e -> lines.add(k + "|" + e)));
        }
        if (reply == null) {
            Http.text(ex, 400, "ERROR: unknown method");
            return;
        }
        StubServer.save("reminders.txt", lines);
        Http.text(ex, 200, reply);
    }
}
