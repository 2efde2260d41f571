/*
 * Stand-in for the hospital information system (HIS): its booking API
 * (https://booking-server.hospital.example/zone-a/api = site TC, /zone-b/api = site ZQ) and the
 * clinic-progress pages (https://reg-server.example/main|branch/webreg/doctor_progress_*), which
 * show the same weekly timetable and bookings.
 * Data (stubs/data/his): sites.txt, timetable.txt, patients.txt, information.txt (formats in each
 * file's header). Bookings and newly known patients live in memory; the bookings are also written
 * to <stubserver.run>/his-bookings.txt for inspection.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves a booking API and a clinic-progress HTML page for several sites, using '|' data files
 * that the constructor reads into site, weekly session (ordered by shift, then room), patient and
 * information lists. A GET to TokenAPI with the raw site key returns a random hex token that is
 * valid for one hour. Every other API call needs a token issued for that site's zone, plus a DT
 * within 60 minutes of Taipei time and a 60-character Key whose 16 characters at a DT-derived
 * offset match two 8-character slices of the site key. Bookings exist only in memory, and a
 * successful booking or cancellation rewrites his-bookings.txt. A new booking number follows the
 * highest number already booked for that session and date and, for today, the number being called.
 * That called number starts at 1 at the shift start and rises by one every step minutes, and the
 * progress page shows it for today's sessions. All API and page work on the shared lists and maps
 * runs while holding the instance's lock.
 */
final class His {
    static final ZoneId TPE = ZoneId.of("Asia/Taipei");
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"); // seconds even when 0
    private static final int DAYS = 28;

    record Site(String zone, String hcode, String name, String key, String progressPath) {
    }

    record Session(String hcode, Set<Integer> days, int shift, String dept, String deptName, String room,
                   String roomName, String doc, String docName, int quota) {
    }

    record Patient(String id, String birth, String name) {
    }

    record Booking(String hcode, LocalDate date, Session session, String id, String birth, int no, int seq) {
    }

    private record Reply(int code, String body) {
    }

    private final List<Site> sites = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private final LocalTime[] start = new LocalTime[4], end = new LocalTime[4];
    private final String[] shiftName = new String[4];
    private int step = 6;
    private final List<String[]> info;
    private final Map<String, Patient> patients = new HashMap<>();
    private final List<Booking> bookings = new ArrayList<>();
    private final Map<String, Long> tokens = new HashMap<>(); // zone|token -> expiry (ms)
    private final SecureRandom rnd = new SecureRandom();
    private int seq = 1000;

    His(Path dir) throws IOException {
        for (String[] r : Http.rows(dir.resolve("sites.txt")))
            sites.add(new Site(r[0], r[1], r[2], r[3], r[4]));
        for (String[] r : Http.rows(dir.resolve("timetable.txt"))) {
            if (r[0].equals("shift")) {
                int s = Integer.parseInt(r[1]);
                start[s] = LocalTime.parse(r[2]);
                end[s] = LocalTime.parse(r[3]);
                shiftName[s] = r[4];
            } else if (r[0].equals("step")) {
                step = Integer.parseInt(r[1]);
            } else {
                Set<Integer> days = new HashSet<>();
                for (String d : r[1].split(",")) days.add(Integer.parseInt(d.trim()));
                sessions.add(new Session(r[0], days, Integer.parseInt(r[2]), r[3], r[4], r[5], r[6], r[7], r[8],
                        Integer.parseInt(r[9])));
            }
        }
        sessions.sort(Comparator.comparingInt(Session::shift).thenComparing(Session::room));
        for (String[] r : Http.rows(dir.resolve("patients.txt")))
            patients.put(r[0].toUpperCase(), new Patient(r[0].toUpperCase(), r[1], r[2]));
        info = Http.rows(dir.resolve("information.txt"));
    }

    static LocalDateTime now() {
        return LocalDateTime.now(TPE).withNano(0);
    }

    /** Time of day for the clock-driven pages; -Dstubserver.pageTime=HH:mm fixes it (the date stays today's). */
    static LocalTime pageTime() {
        String t = System.getProperty("stubserver.pageTime", "");
        return t.isEmpty() ? now().toLocalTime() : LocalTime.parse(t);
    }

    private static LocalDate today() {
        return LocalDate.now(TPE);
    }

    // ---------------------------------------------------------------- booking API

    void api(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getPath().split("/", -1); // "", zone, "api", call, ...
        Site site = null;
        for (Site s : sites) if (seg.length > 3 && seg[1].equals(s.zone) && seg[2].equals("api")) site = s;
        Reply r;
        if (site == null) {
            r = new Reply(404, "not found");
        } else if (ex.getRequestMethod().equals("POST")) {
            Map<String, String> p = Http.params(ex);
            String call = seg.length == 5 ? seg[3] + "/" + seg[4] : seg.length == 4 ? seg[3] : "";
            synchronized (this) {
                r = post(site, call, p);
            }
        } else {
            Map<String, String> q = Http.form(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                r = get(site, seg, q);
            }
        }
        if (r.code == 200) Http.json(ex, 200, r.body);
        else Http.text(ex, r.code, r.body);
    }

    private Reply get(Site s, String[] seg, Map<String, String> q) {
        if (seg[3].equals("TokenAPI") && seg.length == 5) return token(s, seg[4]);
        // {call}/{encKey}/{token}/{DT}, with a trailing '/' for the booking query
        if (seg.length < 7 || seg.length > 8 || (seg.length == 8 && !seg[7].isEmpty()))
            return new Reply(404, "not found");
        String bad = checkKey(s, seg[4], seg[5], seg[6]);
        if (bad != null) return new Reply(401, bad);
        switch (seg[3]) {
            case "schedulesAPI":
                return plain(schedules(s));
            case "hospitalsAPI":
                return plain(List.of(obj("hCode", s.hcode, "hCname", s.name)));
            case "informationAPI": {
                List<Object> list = new ArrayList<>();
                for (String[] r : info)
                    if (r[0].equals("*") || r[0].equals(s.hcode))
                        list.add(obj("iType", r[1], "iContent", r[3], "apiStatus", r[2]));
                return plain(list);
            }
            case "hisregAPI":
                return plain(query(s, q));
            default:
                return new Reply(404, "not found");
        }
    }

    private Reply post(Site s, String call, Map<String, String> p) {
        if (!List.of("hisauthAPI", "hisregAPI", "hisregAPI/del", "hisregAPI/dno").contains(call))
            return new Reply(404, "not found");
        String bad = checkKey(s, p.get("Key"), p.get("Token"), p.get("DT"));
        if (bad != null) {
            // hisauthAPI's msgId other than "0" means "unknown patient" to the app, so it gets an HTTP error
            if (call.equals("hisauthAPI")) return new Reply(401, bad);
            List<Object> m = List.of(msg("9", "連線驗證失敗，請稍後再試。"));
            return call.equals("hisregAPI") ? plain(m) : wrapped(m);
        }
        return switch (call) {
            case "hisauthAPI" -> wrapped(List.of(auth(p)));
            case "hisregAPI" -> plain(List.of(book(s, p)));
            case "hisregAPI/del" -> wrapped(List.of(cancel(s, p)));
            default -> wrapped(List.of(regNo(s, p)));
        };
    }

    /** TokenAPI: the raw site key in the path; a new dynamic token and the server time. */
    private Reply token(Site s, String rawKey) {
        if (!s.key.equals(rawKey)) return new Reply(401, "unknown key");
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        String tok = HexFormat.of().formatHex(b);
        long t = System.currentTimeMillis();
        tokens.values().removeIf(exp -> exp < t);
        tokens.put(s.zone + "|" + tok, t + 3_600_000L);
        return wrapped(List.of(obj("StartTime", now().format(ISO),
                "DynamicToken", tok)));
    }

    /** Null when the token was issued for this site and Key embeds the key slices HospitalReqItem puts there for DT. */
    private String checkKey(Site s, String key, String token, String dt) {
        Long exp = token == null ? null : tokens.get(s.zone + "|" + token);
        if (exp == null || exp < System.currentTimeMillis()) return "token not issued or expired";
        if (dt == null || !dt.matches("\\d{14}") || key == null || key.length() != 60) return "bad Key or DT";
        try {
            if (Math.abs(Duration.between(LocalDateTime.parse(dt, DT), now()).toMinutes()) > 60)
                return "DT too far from the server time";
        } catch (DateTimeParseException e) {
            return "bad DT";
        }
        int mm = Integer.parseInt(dt.substring(10, 12)), ss = Integer.parseInt(dt.substring(12, 14));
        int at = Integer.parseInt(dt.substring(3, 12)) % 28 + 8;
        int a = (mm % 8) * 8, b = s.key.length() - ((ss % 8) + 1) * 8;
        String expected = s.key.substring(a, a + 8) + s.key.substring(b, b + 8);
        return key.substring(at, at + 16).equals(expected) ? null : "Key does not match";
    }

    private Map<String, Object> auth(Map<String, String> p) {
        Patient pt = patients.get(p.getOrDefault("IDno", "").trim().toUpperCase());
        if (pt == null || !pt.birth.equals(p.get("Birth")))
            return obj("msgId", "1", "cmsg", "查無此病患資料或生日錯誤", "ptName", "");
        return obj("msgId", "0", "cmsg", "", "ptName", pt.name);
    }

    private List<Object> schedules(Site s) {
        List<Object> list = new ArrayList<>();
        LocalDate today = today();
        for (int i = 0; i < DAYS; i++) {
            LocalDate d = today.plusDays(i);
            for (Session x : sessions)
                if (x.hcode.equals(s.hcode) && x.days.contains(d.getDayOfWeek().getValue()))
                    list.add(obj("sHcode", x.hcode, "sDate", d.toString(), "sShift", String.valueOf(x.shift),
                            "sDcode", x.dept, "sDCname", x.deptName, "sRoomCode", x.room, "sRoomCname", x.roomName,
                            "sDocCode", x.doc, "sDocCname", x.docName, "sQuota", left(x, d), "sDC", "N"));
        }
        return list;
    }

    /** The session a dno/booking request names (by date, shift, doctor and dept), or null. */
    private Session session(Site s, LocalDate d, Map<String, String> p) {
        if (d == null || d.isBefore(today()) || !d.isBefore(today().plusDays(DAYS))) return null;
        for (Session x : sessions)
            if (x.hcode.equals(s.hcode) && x.days.contains(d.getDayOfWeek().getValue())
                    && String.valueOf(x.shift).equals(p.get("ShiftNo")) && x.doc.equals(p.get("DocCode"))
                    && (p.get("DeptCode") == null || x.dept.equals(p.get("DeptCode"))))
                return x;
        return null;
    }

    private Map<String, Object> slotError(Session x, LocalDate d) {
        if (x == null) return msg("2", "查無此門診時段，請重新選擇。");
        if (d.equals(today()) && !now().toLocalTime().isBefore(end[x.shift]))
            return msg("5", "本診次已結束，停止掛號。");
        if (left(x, d) <= 0) return msg("4", "本診次已額滿，請選擇其他時段。");
        return null;
    }

    private Map<String, Object> regNo(Site s, Map<String, String> p) {
        LocalDate d = date(p.get("VisitDate"));
        Session x = session(s, d, p);
        Map<String, Object> err = slotError(x, d);
        if (err != null) return err;
        int no = nextNo(x, d);
        return obj("msgId", "0", "cmsg", "目前可預約號碼為" + no + "號", "dNo", no);
    }

    private Map<String, Object> book(Site s, Map<String, String> p) {
        LocalDate d = date(p.get("VisitDate"));
        Session x = session(s, d, p);
        Map<String, Object> err = slotError(x, d);
        if (err != null) return err;
        String id = p.getOrDefault("IDno", "").trim().toUpperCase(), birth = p.getOrDefault("Birth", "");
        if (id.isEmpty() || date(birth) == null) return msg("1", "請輸入身分證字號及生日。");
        Patient pt = patients.get(id);
        if (pt != null && !pt.birth.equals(birth)) return msg("1", "身分證字號與生日不符，請確認後再試。");
        String name = pt != null ? pt.name : p.getOrDefault("PtName", "").trim();
        if (name.isEmpty()) return msg("1", "查無此病患資料，初診掛號請填寫姓名。");
        for (Booking b : bookings)
            if (b.session == x && b.date.equals(d) && b.id.equals(id))
                return msg("3", "您已預約此診次(看診號" + b.no + "號)，請勿重複掛號。");
        if (pt == null) patients.put(id, new Patient(id, birth, name));
        Booking b = new Booking(s.hcode, d, x, id, birth, nextNo(x, d), ++seq);
        bookings.add(b);
        saveBookings();
        String when = d + " " + shiftName[x.shift] + " " + x.deptName + " " + x.roomName + " " + x.docName + "醫師";
        Map<String, Object> m = msg("0", "掛號成功");
        m.put("dNo", b.no);
        m.put("dRegCdesc", "<p>" + name + " 您好，您已完成網路掛號：</p><p>" + when + "，看診號碼 " + b.no
                + " 號。</p><p>請於看診前30分鐘持健保卡報到。</p>");
        m.put("dRegEdesc", "Booked: " + d + " shift " + x.shift + ", " + x.doc + ", No. " + b.no);
        return m;
    }

    private List<Object> query(Site s, Map<String, String> q) {
        String id = q.getOrDefault("IDno", "").trim().toUpperCase(), birth = q.get("Birth");
        List<Object> list = new ArrayList<>();
        bookings.stream()
                .filter(b -> b.hcode.equals(s.hcode) && b.id.equals(id) && b.birth.equals(birth)
                        && !b.date.isBefore(today()))
                .sorted(Comparator.comparing(Booking::date).thenComparingInt(b -> b.session.shift))
                .forEach(b -> list.add(obj("dHcode", b.hcode, "dDate", b.date.toString(),
                        "dShift", String.valueOf(b.session.shift), "dCsub", b.session.deptName,
                        "dDocCname", b.session.docName, "dNo", b.no, "dSeq", b.seq)));
        return list;
    }

    private Map<String, Object> cancel(Site s, Map<String, String> p) {
        String id = p.getOrDefault("IDno", "").trim().toUpperCase();
        Booking found = null;
        for (Booking b : bookings)
            if (b.hcode.equals(s.hcode) && String.valueOf(b.seq).equals(p.get("Seq")) && b.id.equals(id)
                    && b.birth.equals(p.get("Birth")) && b.date.toString().equals(p.get("VisitDate")))
                found = b;
        if (found == null) return msg("2", "查無此筆掛號資料。");
        if (found.date.equals(today())) return msg("3", "當日掛號恕無法於網路取消，請洽掛號櫃台。");
        if (found.date.isBefore(today())) return msg("3", "已過看診日期，無法取消。");
        bookings.remove(found);
        saveBookings();
        return msg("0", "取消掛號成功");
    }

    private int maxBooked(Session x, LocalDate d) {
        int max = 0;
        for (Booking b : bookings) if (b.session == x && b.date.equals(d)) max = Math.max(max, b.no);
        return max;
    }

    /** Quota left: the session's quota less the bookings kept for it. */
    private int left(Session x, LocalDate d) {
        int n = 0;
        for (Booking b : bookings) if (b.session == x && b.date.equals(d)) n++;
        return Math.max(0, x.quota - n);
    }

    /** The next number: after the highest one booked and, today, after the one being called. */
    private int nextNo(Session x, LocalDate d) {
        return Math.max(maxBooked(x, d), d.equals(today()) ? called(x, d) : 0) + 1;
    }

    /** The number being called today: 0 before the shift, then one more every `step` minutes until the shift ends. */
    private int called(Session x, LocalDate d) {
        LocalTime t = pageTime();
        if (t.isBefore(start[x.shift])) return 0;
        if (t.isAfter(end[x.shift])) t = end[x.shift];
        long n = 1 + Duration.between(start[x.shift], t).toMinutes() / step;
        return (int) Math.min(n, Math.max(x.quota, maxBooked(x, d)));
    }

    // ---------------------------------------------------------------- clinic-progress page

    void progress(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Site site = null;
        for (Site s : sites) if (s.progressPath.equals(path)) site = s;
        if (site == null || !ex.getRequestMethod().equals("GET")) {
            Http.text(ex, 404, "not found");
            return;
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(site.name).append(" 看診進度</title></head><body>\n<div class=\"main\">\n");
        synchronized (this) {
            LocalDate d = today();
            LocalTime t = pageTime();
            for (Session x : sessions) {
                if (!x.hcode.equals(site.hcode) || !x.days.contains(d.getDayOfWeek().getValue())) continue;
                h.append("<div class=\"base1\">");
                if (!t.isBefore(end[x.shift])) h.append(div("tclose", "本診次已結束"));
                h.append(div("area2", x.deptName)).append(div("area1", x.deptName + x.roomName))
                        .append(div("area3", x.docName)).append(div("area4", String.valueOf(called(x, d))))
                        .append(div("period", shiftName[x.shift])).append("</div>\n");
            }
        }
        h.append("</div>\n</body></html>\n");
        Http.text(ex, 200, "text/html", h.toString(), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- helpers

    private static String div(String cls, String text) {
        return "<div class=\"" + cls + "\">" + text + "</div>";
    }

    private static LocalDate date(String s) {
        try {
            return s == null ? null : LocalDate.parse(s.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> msg(String id, String cmsg) {
        return obj("msgId", id, "cmsg", cmsg);
    }

    /** A plain JSON array. */
    private static Reply plain(Object list) {
        return new Reply(200, Http.GSON.toJson(list));
    }

    /** The array as a quoted JSON string, the form the app "unwraps" (TokenAPI, hisauthAPI, del, dno). */
    private static Reply wrapped(Object list) {
        return new Reply(200, Http.GSON.toJson(Http.GSON.toJson(list)));
    }

    private void saveBookings() {
        List<String> lines = new ArrayList<>();
        lines.add("# Hcode|date|shift|DocCode|dNo|seq|IDno|Birth");
        for (Booking b : bookings)
            lines.add(String.join("|", b.hcode, b.date.toString(), String.valueOf(b.session.shift), b.session.doc,
                    String.valueOf(b.no), String.valueOf(b.seq), b.id, b.birth));
        StubServer.save("his-bookings.txt", lines);
    }
}
