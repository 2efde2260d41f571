/*
 * Stand-in for the hospital DBHServer's database and command handlers (behind /DBHServer/getData and
 * /DBHServer/iuData): checkup users, examination lists and reports, self-care diaries, maintenance
 * vendors, their staff accounts and work orders. Seeded from stubs/data/dbh/checkup.json and
 * vendor.json; changes live in memory for the life of the process.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class DbhStore {
    private static final String[] SUPPLIER = {"code", "vendorID", "name", "phone1", "phone2", "postcode", "address", "fax", "mail"};
    private static final String[] ACCOUNT = {"name", "userID", "tokenString"};
    private static final String[] ORDER = {"createOn", "objid", "formNo", "service", "userObjid", "department",
            "deviceObjid", "deviceName", "serviceOther", "status"};
    private static final String[] EXAM = {"lbd_repdate", "lbd_medno", "lbd_seq"};
    private static final Set<String> STATUSES = Set.of("已送件", "維修中", "維修完成", "結案");
    private static final Set<String> FINISHED = Set.of("維修完成", "結案");

    private final JsonArray users, exams, reports, diaries, suppliers, accounts, orders;
    private final JsonObject registrations = new JsonObject();

    DbhStore(Path dir) throws IOException {
        JsonObject c = read(dir.resolve("checkup.json")), v = read(dir.resolve("vendor.json"));
        users = c.getAsJsonArray("users");
        exams = c.getAsJsonArray("exams");
        reports = c.getAsJsonArray("reports");
        diaries = c.getAsJsonArray("diaries");
        suppliers = v.getAsJsonArray("suppliers");
        accounts = v.getAsJsonArray("users");
        orders = v.getAsJsonArray("orders");
    }

    static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Runs one command with the parameters of data[0]; null for an unknown command. */
    synchronized JsonObject run(String command, JsonObject p) {
        switch (command) {
            case "getCheckupUserData": {
                JsonObject u = first(users, "idno", s(p, "emh_idno_value").trim().toUpperCase());
                if (u == null) return status("1", "查無此身分證字號的體檢資料");
                JsonArray rec = new JsonArray();
                rec.add(pair("AS病歷號", s(u, "medno")));
                rec.add(pair("手機號碼", s(u, "phone")));
                rec.add(pair("生日", s(u, "birthday")));
                JsonObject r = status("0", "OK");
                JsonArray data = new JsonArray();
                data.add(rec);
                r.add("Data", data);
                return r;
            }
            case "getCheckupExaminationList":
                return table(sorted(find(exams, "lbd_medno", s(p, "lbd_medno_value")), "lbd_repdate"), EXAM, true);
            case "getCheckupReportList": {
                List<JsonObject> r = find(reports, "medno", s(p, "LDB_MEDNO_value"), "repdate", s(p, "LDB_REPDATE_value"));
                if (r.isEmpty()) return status("1", "查無此次體檢報告");
                List<JsonObject> rows = new ArrayList<>();
                r.get(0).getAsJsonArray("rows").forEach(e -> rows.add(e.getAsJsonObject()));
                return table(rows, null, true);
            }
            case "getAllCancerDiary": {
                List<JsonObject> rows = new ArrayList<>();
                int n = 0;
                for (JsonObject d : sorted(find(diaries, "userID", s(p, "userID_value")), "diaryDate")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("rowNumber", String.valueOf(++n));
                    row.addProperty("userID", s(d, "userID"));
                    row.addProperty("diaryDate", s(d, "diaryDate"));
                    row.addProperty("memo", d.get("memo").toString());
                    rows.add(row);
                }
                return table(rows, null, false);
            }
            case "updateCancerDiary": {
                String id = s(p, "userID_value"), date = s(p, "diaryDate_value");
                JsonElement memo;
                try {
                    memo = JsonParser.parseString(s(p, "memo_value"));
                } catch (RuntimeException e) {
                    memo = null;
                }
                if (id.isEmpty() || !date.matches("\\d{8}") || memo == null || !memo.isJsonObject()) return status("1", "資料格式錯誤");
                JsonObject d = first(diaries, "userID", id, "diaryDate", date);
                if (d == null) {
                    d = obj("userID", id, "diaryDate", date);
                    diaries.add(d);
                }
                d.add("memo", memo);
                return status("0", "OK");
            }
            case "deleteDiaryItem":
                return status(remove(diaries, "userID", s(p, "userID_value"), "diaryDate", s(p, "diaryDate_value")) ? "0" : "1", "");
            case "getSupplier":
                return table(find(suppliers, "vendorID", s(p, "vendorID_value")), SUPPLIER, false);
            case "createAccount": {
                String vid = s(p, "vendorID_value"), uid = s(p, "userID_value");
                if (first(suppliers, "vendorID", vid) == null || uid.isEmpty() || s(p, "password_value").isEmpty()) return status("1", "無此廠商");
                if (first(accounts, "vendorID", vid, "userID", uid) != null) return status("2", "帳號已存在");
                accounts.add(obj("vendorID", vid, "userID", uid, "name", s(p, "name_value"),
                        "password", s(p, "password_value"), "tokenString", s(p, "tokenString_value")));
                return status("0", "OK");
            }
            case "updatePassword": {
                JsonObject a = account(p);
                if (a == null || s(p, "password_value").isEmpty()) return status("1", "查無帳號");
                a.addProperty("name", s(p, "name_value"));
                a.addProperty("password", s(p, "password_value"));
                a.addProperty("tokenString", s(p, "tokenString_value"));
                return status("0", "OK");
            }
            case "checkPassword": {
                JsonObject a = account(p);
                return status(a != null && s(a, "password").equals(s(p, "password_value")) ? "0" : "1", "");
            }
            case "updateToken": {
                JsonObject a = account(p);
                if (a == null) return status("1", "查無帳號");
                a.addProperty("tokenString", s(p, "tokenString_value"));
                return status("0", "OK");
            }
            case "deleteUser":
                return status(remove(accounts, "vendorID", s(p, "vendorID_value"), "userID", s(p, "userID_value")) ? "0" : "1", "");
            case "getAllUser":
                return table(find(accounts, "vendorID", s(p, "vendorID_value")), ACCOUNT, false);
            case "getListByBarcode":
                return orders(s(p, "vendorCode_value"), o -> s(o, "deviceObjid").equals(s(p, "deviceObjid_value").trim())
                        && !s(o, "status").equals("結案"));
            case "getOneTimeList":
                return orders(s(p, "vendorCode_value"), o -> s(o, "service").equals("一般維修") && !s(o, "status").equals("結案"));
            case "getFinishList": {
                String from = s(p, "startDate_value"), to = s(p, "endDate_value");
                return orders(s(p, "vendorCode_value"), o -> {
                    String d = s(o, "closeDate").replace("-", "");
                    return FINISHED.contains(s(o, "status")) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
                });
            }
            case "caseClose": {
                JsonObject o = first(orders, "objid", s(p, "formObjid_value"));
                if (o == null || !s(p, "recordDate_value").matches("\\d{4}-\\d{2}-\\d{2}")) return status("1", "查無工單");
                o.add("report", p.deepCopy());
                o.addProperty("closeDate", s(p, "recordDate_value"));
                return status("0", "OK");
            }
            case "updateStatus": {
                JsonObject o = first(orders, "objid", s(p, "formObjid_value"));
                if (o == null || !STATUSES.contains(s(p, "phase_value"))) return status("1", "查無工單");
                if (!o.has("phases")) o.add("phases", new JsonArray());
                o.getAsJsonArray("phases").add(obj("phase", s(p, "phase_value"), "time", now()));
                return status("0", "OK");
            }
            case "changeFormStatus": {
                JsonObject o = first(orders, "objid", s(p, "Objid_value"));
                String st = s(p, "status_value");
                if (o == null || !STATUSES.contains(st)) return status("1", "查無工單");
                o.addProperty("status", st);
                if (FINISHED.contains(st) && !o.has("closeDate")) o.addProperty("closeDate", LocalDate.now().toString());
                return status("0", "OK");
            }
            default:
                return null;
        }
    }

    /** /DBHServer/register: remembers the push token of a national ID. */
    synchronized void register(Map<String, String> form) {
        registrations.add(form.getOrDefault("index", ""), obj("osType", form.getOrDefault("osType", ""),
                "token", form.getOrDefault("token", ""), "birthday", form.getOrDefault("birthday", ""), "time", now()));
    }

    /** /DBHServer/upload: links a stored report file to its work order (header "vendorCode|formNo#"). */
    synchronized void uploaded(String file, String header, long size) {
        String[] vf = header.split("\\|", 2);
        for (JsonObject o : find(orders, "formNo", vf.length == 2 ? vf[1] : "")) {
            if (!s(o, "vendorCode").equals(vf[0])) continue;
            if (!o.has("uploads")) o.add("uploads", new JsonArray());
            o.getAsJsonArray("uploads").add(obj("file", file, "size", String.valueOf(size), "time", now()));
        }
    }

    private JsonObject account(JsonObject p) {
        return first(accounts, "vendorID", s(p, "vendorID_value"), "userID", s(p, "userID_value"));
    }

    private JsonObject orders(String vendorCode, Predicate<JsonObject> which) {
        List<JsonObject> l = find(orders, "vendorCode", vendorCode);
        l.removeIf(which.negate());
        return table(sorted(l, "createOn"), ORDER, false);
    }

    /** The list shape: {"Desc","Code","Data":[[{"name","value"},...],...]}; Code "1" when empty unless emptyOk. */
    private static JsonObject table(List<JsonObject> rows, String[] fields, boolean emptyOk) {
        if (rows.isEmpty() && !emptyOk) return status("1", "查無資料");
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            JsonArray rec = new JsonArray();
            if (fields == null) row.keySet().forEach(k -> rec.add(pair(k, s(row, k))));
            else for (String f : fields) rec.add(pair(f, s(row, f)));
            data.add(rec);
        }
        JsonObject r = status("0", "OK");
        r.add("Data", data);
        return r;
    }

    static JsonObject status(String code, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("Desc", desc);
        r.addProperty("Code", code);
        return r;
    }

    private static JsonObject pair(String name, String value) {
        return obj("name", name, "value", value);
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static List<JsonObject> find(JsonArray a, String... kv) {
        List<JsonObject> l = new ArrayList<>();
        outer:
        for (JsonElement e : a) {
            for (int i = 0; i < kv.length; i += 2) if (!s(e.getAsJsonObject(), kv[i]).equals(kv[i + 1])) continue outer;
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    private static JsonObject first(JsonArray a, String... kv) {
        List<JsonObject> l = find(a, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    private static boolean remove(JsonArray a, String... kv) {
        JsonObject o = first(a, kv);
        return o != null && a.remove(o);
    }

    /** Newest first by the given field. */
    private static List<JsonObject> sorted(List<JsonObject> l, String field) {
        l.sort(Comparator.comparing((JsonObject o) -> s(o, field)).reversed());
        return l;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
