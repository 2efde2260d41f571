/*
 * Stand-in for the shuttle-bus site (https://bus-site.example/bus/): the Big5 arrival page
 * (index.php?ac=BusXml) that the app's GetMapList scrapes, and the route pages it links
 * (index.php?ac=BusRoute&id=N). Arrivals are computed from stubs/data/bus/routes.txt and the clock
 * (-Dstubserver.pageTime=HH:mm fixes the time of day).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Bus {
    private static final Charset BIG5 = Charset.forName("Big5");

    private record Route(String id, String name, String line, String[] cars, List<LocalTime> departs,
                         String[] stops, int[] minutes) {
    }

    private String title = "";
    private final List<Route> routes = new ArrayList<>();

    Bus(Path dir) throws IOException {
        for (String[] r : Http.rows(dir.resolve("routes.txt"))) {
            if (r[0].equals("title")) {
                title = r[1];
                continue;
            }
            List<LocalTime> departs = new ArrayList<>();
            for (String t : r[5].split(",")) departs.add(LocalTime.parse(t.trim()));
            String[] stops = r[6].split(";");
            int[] minutes = new int[stops.length];
            for (int i = 0; i < stops.length; i++) {
                String[] s = stops[i].split(":");
                stops[i] = s[0].trim();
                minutes[i] = Integer.parseInt(s[1].trim());
            }
            routes.add(new Route(r[1], r[2], r[3], r[4].split(","), departs, stops, minutes));
        }
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = Http.form(ex.getRequestURI().getRawQuery());
        String ac = q.getOrDefault("ac", "");
        String page = null;
        if (ex.getRequestURI().getPath().equals("/bus/index.php")) {
            if (ac.equals("BusXml")) page = index();
            for (Route r : routes) if (ac.equals("BusRoute") && r.id.equals(q.get("id"))) page = route(r);
        }
        if (page == null) Http.text(ex, 404, "not found");
        else Http.text(ex, 200, "text/html", page, BIG5);
    }

    private static String head(String t) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"big5\"><title>" + t + "</title></head><body>\n";
    }

    private static String hhmm(LocalTime t) {
        return String.format("%02d:%02d", t.getHour(), t.getMinute());
    }

    /** Index of the first departure at or after now, or -1. */
    private static int next(Route r, LocalTime now) {
        for (int i = 0; i < r.departs.size(); i++) if (!r.departs.get(i).isBefore(now)) return i;
        return -1;
    }

    private String index() {
        LocalTime now = His.pageTime().withSecond(0).withNano(0);
        StringBuilder h = new StringBuilder(head(title));
        h.append("<div class=\"at-main-bus-time-area\"><p>").append(title).append("</p>\n")
                .append("<div class=\"at-main-bus-time\">更新時間 <span>").append(His.now().toLocalDate())
                .append(" ").append(hhmm(now)).append("</span></div></div>\n");
        // one <tbody> per row: the app reads only the first <tr> of each
        h.append("<div class=\"at-bus-timtable\"><table>\n<thead><tr><th>車號</th><th>車名</th><th>路線</th><th>發車時間</th></tr></thead>\n");
        for (Route r : routes) {
            int i = next(r, now);
            for (int k = 0; k < 2 && (k == 0 || (i >= 0 && i + k < r.departs.size())); k++) {
                String car = i < 0 ? "-" : r.cars[(i + k) % r.cars.length];
                String time = "今日已收班";
                if (i >= 0) {
                    LocalTime t = r.departs.get(i + k);
                    time = hhmm(t) + "（" + Duration.between(now, t).toMinutes() + "分後）";
                }
                h.append("<tbody><tr><td>").append(car).append("</td><td>").append(r.name).append("</td><td>")
                        .append(r.line).append("</td><td>").append(time).append("</td></tr></tbody>\n");
            }
        }
        h.append("</table></div>\n<table class=\"at-bus-route\"><tr>\n");
        for (Route r : routes)
            h.append("<td><a href=\"http://bus-site.example/bus/index.php?ac=BusRoute&id=").append(r.id)
                    .append("\"><img src=\"img/route").append(r.id).append(".png\" alt=\"").append(r.name)
                    .append("\"></a></td>\n");
        return h.append("</tr></table>\n</body></html>\n").toString();
    }

    private String route(Route r) {
        LocalTime now = His.pageTime().withSecond(0).withNano(0);
        int i = next(r, now);
        StringBuilder h = new StringBuilder(head(r.name));
        h.append("<div class=\"row\"><div class=\"col-lg-3\">").append(r.name).append("</div>\n")
                .append("<div class=\"col-lg-9\"><h4>").append(r.name).append(" ").append(r.line).append("</h4>\n")
                .append("<table><tr><th>站名</th><th>下一班到站</th></tr>\n");
        for (int k = 0; k < r.stops.length; k++)
            h.append("<tr><td>").append(r.stops[k]).append("</td><td>")
                    .append(i < 0 ? "今日已收班" : hhmm(r.departs.get(i).plusMinutes(r.minutes[k])))
                    .append("</td></tr>\n");
        h.append("</table>\n<p>發車時間：");
        for (LocalTime t : r.departs) h.append(hhmm(t)).append(" ");
        return h.append("</p>\n<span class=\"note\">班次如有異動以現場公告為準</span></div></div>\n</body></html>\n")
                .toString();
    }
}
