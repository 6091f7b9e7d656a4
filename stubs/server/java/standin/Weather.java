// Stand-in for the app maker's servers (tests and the start runner): a small deterministic weather
// model (climate from latitude, altitude and season, day-to-day weather from hashes of place and
// time) and the JSON answers built from it for the points, areas and ids a request asks for.
// All times are relative to now; days and hours are Japan time.
package standin;

import static standin.Json.obj;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds every answer from at(), which derives one moment's weather only from u() hashes of coarse
 * (3-degree) and fine (quarter-degree) grid cells with day, 3-hour or hour buckets, plus fixed
 * climate curves; day() folds 24 half-past-hour samples and a noon sample into a daily summary.
 * The forecast, observation, marine and mountain builders snap to a place from Data.get() and
 * sample at() or day() at fixed strides from now(), so equal requests within the same time bucket
 * give equal JSON. No state is held here; texts, places and lists are read from Data on each call.
 */
final class Weather {
    static final ZoneId JST = ZoneId.of("Asia/Tokyo");
    static final String IMG = "http://static.example/img/";
    private static final String[] DIR16 = {"北北東", "北東", "東北東", "東", "東南東", "南東", "南南東", "南",
            "南南西", "南西", "西南西", "西", "西北西", "北西", "北北西", "北"};

    private Weather() {}

    private static Data d() { return Data.get(); }

    static long now() { return System.currentTimeMillis() / 1000; }

    static ZonedDateTime jst(long t) { return Instant.ofEpochSecond(t).atZone(JST); }

    static String fmt(long t, String pattern) { return DateTimeFormatter.ofPattern(pattern, Locale.JAPAN).format(jst(t)); }

    /** Start (epoch s) of the Japan-time day holding t. */
    static long dayStart(long t) { return jst(t).toLocalDate().atStartOfDay(JST).toEpochSecond(); }

    /** A number in [0,1) fixed by its arguments (splitmix64). */
    static double u(long... parts) {
        long h = 0x9E3779B97F4A7C15L;
        for (long p : parts) {
            h ^= p + 0x9E3779B97F4A7C15L + (h << 6) + (h >>> 2);
            h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
            h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
            h ^= h >>> 31;
        }
        return (h >>> 11) / (double) (1L << 53);
    }

    /** The weather at a place (altitude in m) and time. code: 100 sun, 200 cloud, 300 rain, 400 snow, 430 sleet. */
    record Wx(int code, double temp, double prec, int wdir, double wspd, int rhum, int pres, double cloud) {}

    static Wx at(double lat, double lon, double alt, long t) {
        ZonedDateTime z = jst(t);
        long day = Math.floorDiv(t + 9 * 3600, 86400);
        double hour = z.getHour() + z.getMinute() / 60.0;
        long rx = (long) Math.floor(lat / 3), ry = (long) Math.floor(lon / 3);
        long cx = (long) Math.floor(lat * 4), cy = (long) Math.floor(lon * 4);
        double cloud = 0.6 * u(rx, ry, day, 1) + 0.4 * u(cx, cy, day, 2);
        double block = u(cx, cy, Math.floorDiv(t, 10800), 3);
        double mean = 15.8 - 0.9 * (lat - 35.7) - 6.5 * alt / 1000;
        double amp = Math.max(4, 10.5 + 0.35 * (lat - 35.7));
        double season = -amp * Math.cos(2 * Math.PI * (z.getDayOfYear() - 25) / 365.25);
        double diurnal = 4 * (1 - 0.6 * cloud) * Math.cos(2 * Math.PI * (hour - 14) / 24);
        double temp = mean + season + diurnal + (u(rx, ry, day, 4) - 0.5) * 4;
        int code;
        if (cloud < 0.42) code = block > 0.85 ? 200 : 100;
        else if (cloud < 0.68) code = block < 0.25 ? 100 : block > 0.85 ? 300 : 200;
        else code = block < 0.6 ? 300 : 200;
        if (code == 300 && temp <= 1) code = 400;
        else if (code == 300 && temp <= 3) code = 430;
        double prec = code >= 300 ? Math.round((0.5 + 6 * u(cx, cy, Math.floorDiv(t, 3600), 5)) * 10) / 10.0 : 0;
        int wdir = 1 + (int) ((u(rx, ry, day, 6) * 16 + hour / 6) % 16);
        double wspd = Math.round((1 + 5 * u(cx, cy, Math.floorDiv(t, 3600), 7) + (code >= 300 ? 3 : 0) + alt / 800) * 10) / 10.0;
        int rhum = (int) Math.max(15, Math.min(100, 45 + 35 * cloud + (code >= 300 ? 15 : 0) - diurnal * 2));
        int pres = (int) Math.round(1013 + (0.5 - cloud) * 24 + 1.5 * Math.sin(2 * Math.PI * hour / 12));
        return new Wx(code, temp, prec, wdir, wspd, rhum, pres, cloud);
    }

    /** A day's summary: telop code, max/min temperature, chance of rain, wind. */
    record Day(int code, int maxt, int mint, int pop, int wdir, double wspd, boolean heavyRain) {}

    static Day day(double lat, double lon, double alt, long start) {
        int rain = 0, sun = 0, snow = 0, sleet = 0;
        double max = -99, min = 99, wind = 0, total = 0;
        for (int h = 0; h < 24; h++) {
            Wx w = at(lat, lon, alt, start + h * 3600L + 1800);
            max = Math.max(max, w.temp());
            min = Math.min(min, w.temp());
            wind = Math.max(wind, w.wspd());
            total += w.prec();
            if (w.code() >= 300) rain++;
            if (w.code() == 100) sun++;
            if (w.code() == 400) snow++;
            if (w.code() == 430) sleet++;
        }
        int code;
        if (rain >= 12) code = snow > sleet && snow * 2 >= rain ? 400 : sleet + snow > 0 ? 430 : 300;
        else if (rain > 0) code = (sun * 2 >= 24 - rain ? 100 : 200) + (snow + sleet > rain / 2 ? 5 : 3);
        else if (sun >= 18) code = 100;
        else if (sun >= 12) code = 101;
        else if (sun >= 6) code = 201;
        else code = 200;
        Wx noon = at(lat, lon, alt, start + 12 * 3600L);
        int pop = Math.min(100, (rain * 100 / 24 + (int) (noon.cloud() * 20)) / 10 * 10);
        return new Day(code, (int) Math.round(max), (int) Math.round(min), pop, noon.wdir(), wind, total >= 40);
    }

    static int holiday(long t) {
        ZonedDateTime z = jst(t);
        return d().holidays.contains(fmt(t, "MM-dd")) || z.getDayOfWeek().getValue() == 7 ? 1 : 0;
    }

    static String r0(double v) { return String.valueOf(Math.round(v)); }

    static String r1(double v) { return String.format(Locale.ROOT, "%.1f", v); }

    /** Points of an ll=LAT/LON,LAT/LON value, as given (null where a point can't be read). */
    static List<String[]> points(String ll) {
        List<String[]> out = new ArrayList<>();
        if (ll == null) return out;
        for (String tok : ll.split(",", -1)) {
            String[] p = tok.split("/", -1);
            try {
                if (p.length == 2) {
                    Double.parseDouble(p[0]);
                    Double.parseDouble(p[1]);
                    out.add(p);
                    continue;
                }
            } catch (NumberFormatException e) {
                // falls through
            }
            out.add(null);
        }
        return out;
    }

    // ---- point forecasts ------------------------------------------------------------------

    static List<Object> fcst(String ll) {
        List<Object> out = new ArrayList<>();
        long now = now(), today = dayStart(now), hour0 = Math.floorDiv(now, 3600) * 3600;
        for (String[] p : points(ll)) {
            if (p == null) continue;
            Data.City c = d().nearestCity(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
            double la = c.la(), lo = c.lo();
            List<Object> srf = new ArrayList<>();
            double max = -99, min = 99;
            for (int i = 0; i < 36; i++) {
                long t = hour0 + i * 3600L;
                Wx w = at(la, lo, 0, t);
                if (i < 24) { max = Math.max(max, w.temp()); min = Math.min(min, w.temp()); }
                srf.add(obj("time", String.valueOf(t), "WX", String.valueOf(w.code()), "TEMP", r0(w.temp()),
                        "PREC", r0(w.prec()), "WNDDIR", String.valueOf(w.wdir()), "WNDSPD", r0(w.wspd())));
            }
            List<Object> mrf = new ArrayList<>();
            int rainy = 0;
            for (int i = 0; i < 11; i++) {
                long t = today + i * 86400L;
                Day dy = day(la, lo, 0, t);
                if (dy.code() >= 203 && i < 7) rainy++;
                mrf.add(obj("WX", String.valueOf(dy.code()), "MAXT", String.valueOf(dy.maxt()), "MINT", String.valueOf(dy.mint()),
                        "POP", String.valueOf(dy.pop()), "WNDDIR", String.valueOf(dy.wdir()), "WNDSPD", r0(dy.wspd()),
                        "holiday", holiday(t), "IMG_URL", IMG + "fcst/" + dy.code() + ".png"));
            }
            Wx w0 = at(la, lo, 0, hour0);
            out.add(obj("lat", p[0], "lon", p[1],
                    "srfcomment", d().text("srfcomment", "place", c.name(), "wx", d().text("wx." + w0.code()), "maxt", r0(max), "mint", r0(min)),
                    "mrfcomment", d().text("mrfcomment", "place", c.name(), "wx", d().text(rainy >= 4 ? "wx.203" : "wx.201")),
                    "srf", srf, "mrf_attr", obj("time", today, "stride", 86400), "mrf", mrf));
        }
        return out;
    }

    static List<Object> fcst10m(String ll) {
        List<Object> out = new ArrayList<>();
        long slot0 = Math.floorDiv(now(), 600) * 600;
        for (String[] p : points(ll)) {
            if (p == null) { out.add(obj()); continue; }
            Data.City c = d().nearestCity(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
            List<Object> f = new ArrayList<>();
            for (int i = 0; i < 18; i++) {
                Wx w = at(c.la(), c.lo(), 0, slot0 + i * 600L);
                f.add(obj("fcst", String.valueOf(w.code()), "mmph", r1(w.prec()), "fstr", d().text("wx." + w.code())));
            }
            out.add(obj("msec", slot0 * 1000, "fcst", f));
        }
        return out;
    }

    static List<Object> obs(String ll) {
        List<Object> out = new ArrayList<>();
        long shown = Math.floorDiv(now() - 600, 600) * 600;
        long first = (Math.floorDiv(shown - 1, 3600) + 1) * 3600 - 24 * 3600L; // 24 hours before the reading
        ZonedDateTime z = jst(shown);
        for (String[] p : points(ll)) {
            if (p == null) { out.add(obj()); continue; }
            Data.City c = d().nearestCity(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
            List<Object> tmp = new ArrayList<>(), rh = new ArrayList<>(), pr = new ArrayList<>(), ws = new ArrayList<>(), wd = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                Wx w = at(c.la(), c.lo(), 0, first + i * 3600L);
                tmp.add(Math.round(w.temp() * 10) / 10.0);
                rh.add(w.rhum());
                pr.add(w.pres());
                ws.add(w.wspd());
                wd.add(w.wdir());
            }
            Wx w = at(c.la(), c.lo(), 0, shown);
            double before = at(c.la(), c.lo(), 0, shown - 3600).temp();
            String trend = w.temp() - before > 0.5 ? "up" : w.temp() - before < -0.5 ? "down" : "flat";
            out.add(obj("display", obj("month", z.getMonthValue(), "hour", z.getHour(), "minute", z.getMinute(),
                            "AIRTMP", Math.round(w.temp() * 10) / 10.0, "WNDSPD", w.wspd(), "WNDDIR", w.wdir(),
                            "RHUM", w.rhum(), "ARPRSS", w.pres(), "AIRTMP_TREND", trend),
                    "data", obj("startHour", jst(first).getHour(), "intervalHour", 1, "AIRTMP", tmp, "RHUM", rh,
                            "ARPRSS", pr, "WNDSPD", ws, "WNDDIR", wd)));
        }
        return out;
    }

    /** Code for the pinpoint / 10-minute tables (the coarse codes of at()). */
    static Map<String, Object> options(double lat, double lon) {
        Data.City c = d().nearestCity(lat, lon);
        Wx w = at(c.la(), c.lo(), 0, now());
        Map<String, Object> o1 = new LinkedHashMap<>();
        for (int code : new int[] {100, 200, 300, 400, 430})
            if (code < 400 || w.temp() < 5) o1.put(String.valueOf(code), d().text("report." + code));
        return obj("mode1", "fcst10m", "mode2", String.valueOf(w.code()), "o1", o1);
    }

    // ---- marine and mountain ------------------------------------------------------------------

    /** areaname=ENC(area/point),ENC(area/point): the raw value, split before decoding. */
    static List<Object> marine(String rawAreaname) {
        List<Object> out = new ArrayList<>();
        if (rawAreaname == null) return out;
        long today = dayStart(now());
        for (String tok : rawAreaname.split(",")) {
            String key = URLDecoder.decode(tok, StandardCharsets.UTF_8);
            int slash = key.indexOf('/');
            if (slash < 0) continue;
            Data.Marine m = null;
            for (Data.Marine x : d().marine)
                if (x.area().equals(key.substring(0, slash)) && x.point().equals(key.substring(slash + 1))) m = x;
            if (m == null) continue;
            double la = m.la(), lo = m.lo();
            List<Object> srf = new ArrayList<>();
            for (int i = 0; i < 16; i++) {
                long t = today + i * 10800L;
                Wx w = at(la, lo, 0, t);
                srf.add(obj("WX", String.valueOf(w.code()), "AIRTMP", r0(w.temp()), "PREC", r0(w.prec()),
                        "WNDDIR", String.valueOf(w.wdir()), "WNDSPD", r0(w.wspd()), "RHUM", String.valueOf(w.rhum()),
                        "WAVEDIR", w.wdir(), "WAVEHEIGHT", wave(w, la, lo, t)));
            }
            List<Object> mrf = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                long t = today + i * 86400L;
                Day dy = day(la, lo, 0, t);
                Wx noon = at(la, lo, 0, t + 12 * 3600L);
                long[] tide = tides(lo, t);
                mrf.add(obj("WX", String.valueOf(dy.code()), "MAXT", String.valueOf(dy.maxt()), "MINT", String.valueOf(dy.mint()),
                        "POP", String.valueOf(dy.pop()), "holiday", holiday(t), "WAVEDIR", noon.wdir(),
                        "WAVEHEIGHT", wave(noon, la, lo, t) + 20, "CHOSEKI", choseki(t + 12 * 3600L),
                        "LOWTIDE1", ts(tide[0]), "LOWTIDE2", ts(tide[1]), "HIGHTIDE1", ts(tide[2]), "HIGHTIDE2", ts(tide[3]),
                        "SUNRISE", String.valueOf(sun(la, lo, t, true)), "SUNSET", String.valueOf(sun(la, lo, t, false))));
            }
            out.add(obj("area", m.area(), "name", m.point(), "lat", m.lat(), "lon", m.lon(),
                    "srf_attr", obj("time", today, "stride", 10800), "srf", srf,
                    "mrf_attr", obj("time", today, "stride", 86400), "mrf", mrf));
        }
        return out;
    }

    private static String ts(long t) { return t < 0 ? "" : String.valueOf(t); }

    /** Wave height in cm from the wind and a slow swell. */
    private static int wave(Wx w, double lat, double lon, long t) {
        double swell = 40 * u((long) (lat * 10), (long) (lon * 10), Math.floorDiv(t, 86400), 9);
        return (int) Math.round((30 + w.wspd() * 18 + swell) / 10) * 10;
    }

    private static final double SYNODIC = 29.530589, NEW_MOON = 947182440; // a new moon, 2000-01-06 18:14 UTC

    private static double moonAge(long t) {
        double a = ((t - NEW_MOON) / 86400.0) % SYNODIC;
        return a < 0 ? a + SYNODIC : a;
    }

    private static String choseki(long t) {
        int day = (int) moonAge(t) + 1;
        if (day <= 3 || day >= 30 || day >= 15 && day <= 18) return "大潮";
        if (day <= 6 || day >= 12 && day <= 14 || day >= 19 && day <= 21 || day >= 27) return "中潮";
        if (day <= 9 || day >= 22 && day <= 24) return "小潮";
        return day == 10 || day == 25 ? "長潮" : "若潮";
    }

    /** Low tide 1 and 2, high tide 1 and 2 of the day starting at start (-1 where there is none). */
    private static long[] tides(double lon, long start) {
        long period = 44700; // 12 h 25 min
        long transit = start + 12 * 3600L + (long) (moonAge(start) * 3030) + (long) ((135 - lon) * 240) + 3600;
        long high = start + Math.floorMod(transit - start, period);
        long[] highs = {high, high + period < start + 86400 ? high + period : -1};
        long low = high - period / 2 >= start ? high - period / 2 : high + period / 2;
        long[] lows = {low, low + period < start + 86400 ? low + period : -1};
        return new long[] {lows[0], lows[1], highs[0], highs[1]};
    }

    /** Sunrise or sunset (epoch s) at a place on the day starting at start. */
    static long sun(double lat, double lon, long start, boolean rise) {
        int n = jst(start).getDayOfYear();
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + n) / 365.0);
        double cosH = (Math.sin(Math.toRadians(-0.83)) - Math.sin(Math.toRadians(lat)) * Math.sin(decl))
                / (Math.cos(Math.toRadians(lat)) * Math.cos(decl));
        double h = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15;
        double noon = 12 - (lon - 135) / 15;
        return start + Math.round((rise ? noon - h : noon + h) * 3600);
    }

    private static int mountainCode(int code) {
        return code == 201 ? 200 : code;
    }

    /** mnt_id=ID1,ID2 */
    static List<Object> mountain(String ids) {
        List<Object> out = new ArrayList<>();
        if (ids == null) return out;
        long today = dayStart(now());
        for (String id : ids.split(",")) {
            Data.Mountain m = d().mountain(id.trim());
            if (m == null) continue;
            List<Object> srf = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                long t = today + i * 21600L;
                double max = -99, min = 99, wind = 0;
                int code = 100;
                for (int h = 0; h < 6; h++) {
                    Wx w = at(m.lat(), m.lon(), m.alt(), t + h * 3600L);
                    max = Math.max(max, w.temp());
                    min = Math.min(min, w.temp());
                    wind = Math.max(wind, w.wspd());
                    if (h == 3) code = w.code();
                }
                srf.add(obj("WX", String.valueOf(code), "MAXT", r0(max), "MINT", r0(min), "WNDSPD", r0(wind)));
            }
            List<Object> mrf = new ArrayList<>(), risk = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                long t = today + i * 86400L;
                Day dy = day(m.lat(), m.lon(), m.alt(), t);
                int code = mountainCode(dy.code());
                mrf.add(obj("WX", String.valueOf(code), "holiday", holiday(t),
                        "SUNRISE", String.valueOf(sun(m.lat(), m.lon(), t, true)),
                        "SUNSET", String.valueOf(sun(m.lat(), m.lon(), t, false)), "IMG_URL", IMG + "mountain/" + code + ".png"));
                List<Object> alert = new ArrayList<>();
                if (dy.heavyRain() && code != 400) alert.add("HVRAIN_warn");
                if (dy.code() >= 203 && code != 400 && dy.maxt() >= 15) alert.add("THNDR_alrm");
                if (dy.wspd() >= 15) alert.add("STRM_warn");
                if (dy.mint() <= -10) alert.add("LOWTMP_alrm");
                if (code == 400) alert.add("HVSNOW_alrm");
                if (!m.volcano().isEmpty()) alert.add(m.volcano());
                risk.add(obj("alert", alert));
            }
            out.add(obj("pointcode", m.id(), "pointname", m.name(), "altitude", String.valueOf(m.alt()),
                    "srf_attr", obj("time", today, "stride", 21600), "srf", srf,
                    "mrf_attr", obj("time", today, "stride", 86400), "mrf", mrf,
                    "risk_attr", obj("time", today, "stride", 86400), "risk", risk));
        }
        return out;
    }

    // ---- image series -------------------------------------------------------------------------

    /** count frames every step seconds, newest first, the newest lag seconds or more before now. */
    static List<Object> frames(String kind, String area, int count, long step, long lag) {
        List<Object> out = new ArrayList<>();
        long newest = Math.floorDiv(now() - lag, step) * step;
        for (int i = 0; i < count; i++) {
            long t = newest - i * step;
            out.add(obj("tm", String.valueOf(t), "imgsrc", IMG + kind + "/" + area + "/" + fmt(t, "yyyyMMddHHmm") + ".png"));
        }
        return out;
    }

    static Object radar(String area) { return obj("observation", frames("radar", area, 13, 300, 300)); }

    static Object satellite(String area) { return frames("satellite", area, 12, 1800, 1200); }

    static Object waveWind(String tag) {
        return obj("wave", frames("wave", tag, 8, 10800, 0), "wind", frames("wind", tag, 8, 10800, 0));
    }

    /** Radar (rain) or satellite (cloud) comment for an area, from the weather at its points. */
    static Object comment(String area, boolean radar) {
        int n = 0;
        long t = now();
        for (Data.City c : d().cities) {
            if (!d().inArea(c, area)) continue;
            Wx w = at(c.la(), c.lo(), 0, t);
            if (radar ? w.code() >= 300 : w.code() >= 200) n++;
        }
        String name = d().areaName(area);
        String key = radar ? (n > 0 ? "radar.rain" : "radar.dry") : (n > 0 ? "sat.cloudy" : "sat.clear");
        return obj("comment", d().text(key, "area", name, "count", n));
    }

    /** {"<epoch s>": image url} of a live camera, oldest to newest. */
    static Object livecam(String requestHost, String hostid, String camid) {
        Map<String, Object> out = new LinkedHashMap<>();
        Data.Cam c = d().cam(camid);
        if (c == null) return out;
        long step = c.interval() * 60L;
        long newest = Math.floorDiv(now(), step) * step;
        for (int i = c.frames() - 1; i >= 0; i--) {
            long t = newest - i * step;
            out.put(String.valueOf(t), "http://" + requestHost + "/" + hostid + "/livecam/img/" + camid + "/" + fmt(t, "yyyyMMddHHmm") + ".jpg");
        }
        return out;
    }

    // ---- quake, tsunami, typhoon, weather charts ----------------------------------------------

    private static final Map<String, String> SHINDO = Map.of("S7", "7", "S6+", "6強", "S6-", "6弱", "S5+", "5強",
            "S5-", "5弱", "S4", "4", "S3", "3", "S2", "2", "S1", "1");

    /** Stable for the hour (ids stay the same between reloads): hours before the current hour, plus a minute. */
    static long quakeTime(Data.Quake q) {
        return Math.floorDiv(now(), 3600) * 3600 - q.hours() * 3600L + 60 * (long) (u(q.spot().hashCode()) * 59);
    }

    static List<Object> quakes() {
        List<Object> out = new ArrayList<>();
        for (Data.Quake q : d().quakes) {
            long t = quakeTime(q);
            String id = fmt(t, "yyyyMMddHHmm") + String.format(Locale.ROOT, "%03d%04d", (int) (q.lat() * 10), (int) (q.lon() * 10));
            Map<String, Object> e = obj("id", id, "imgsrc", IMG + "quake/" + id + ".png", "atime", String.valueOf(t),
                    "maxrank", q.rank(), "maxclass", q.cls(), "spot", q.spot(), "spotmag", "M" + q.mag(),
                    "spotdep", q.depth() + "km", "wave", d().text(q.tsunami() ? "quake.wave1" : "quake.wave0"));
            for (String part : q.points().split("\\|")) {
                int colon = part.indexOf(':');
                if (colon < 0) continue;
                String key = part.substring(0, colon);
                e.put(key, obj("shindo", SHINDO.getOrDefault(key, key), "point", part.substring(colon + 1).replace(",", "、")));
            }
            out.add(e);
        }
        return out;
    }

    static Object tsunami() {
        long issued = Math.floorDiv(now() - 1800, 60) * 60;
        for (Data.Quake q : d().quakes)
            if (q.tsunami()) { issued = quakeTime(q) + 180; break; }
        Map<String, List<Object>> lists = new LinkedHashMap<>();
        for (String l : new String[] {"yoho", "yoso", "time", "obs"}) lists.put(l, new ArrayList<>());
        for (String[] r : d().tsunami) {
            List<Object> l = lists.get(r[0]);
            if (l == null) continue;
            String body = r[0].equals("time") ? fmt(issued + Long.parseLong(r[2]) * 60, "H時mm分") : r[2];
            l.add(obj("title", r[1], "body", body));
        }
        String when = fmt(issued, "d日H時mm分");
        Map<String, Object> out = obj("date", fmt(issued, "M月d日 H時mm分"), "tm", String.valueOf(issued),
                "publish", d().text("tsunami.publish"), "img", IMG + "tsunami/" + fmt(issued, "yyyyMMddHHmm") + ".png");
        for (Map.Entry<String, List<Object>> e : lists.entrySet()) {
            out.put(e.getKey() + "_title", d().text("tsunami." + e.getKey() + "_title"));
            out.put(e.getKey() + "_time", when);
            out.put(e.getKey() + "_body", e.getValue());
        }
        return out;
    }

    static String dir16(double deg) { return DIR16[(int) Math.round(((deg % 360) + 360) % 360 / 22.5 + 15) % 16]; }

    static List<Object> typhoons() {
        List<Object> out = new ArrayList<>();
        if ("none".equalsIgnoreCase(System.getProperty("standin.typhoon", ""))) return out;
        long tm = Math.floorDiv(now(), 10800) * 10800;
        for (Data.Storm s : d().storms) {
            if (!s.active()) continue;
            String only = System.getProperty("standin.typhoon", "");
            if (!only.isEmpty() && !only.equals(String.valueOf(s.number()))) continue;
            List<Object> detail = new ArrayList<>();
            String location0 = null;
            for (int h : new int[] {0, 12, 24, 48}) {
                double km = s.speed() * h, r = Math.toRadians(s.move());
                double lat = s.lat() + km * Math.cos(r) / 111.0;
                double lon = s.lon() + km * Math.sin(r) / (111.0 * Math.cos(Math.toRadians(lat)));
                Data.City c = d().nearestCity(lat, lon);
                String location = c.name() + "の" + dir16(Data.bearing(c.la(), c.lo(), lat, lon)) + "約"
                        + Math.round(Data.km(c.la(), c.lo(), lat, lon) / 10) * 10 + "km";
                if (location0 == null) location0 = location;
                int pres = s.pressure() + h / 6;
                detail.add(obj("date", fmt(tm + h * 3600L, "d日H時") + (h == 0 ? d().text("typhoon.here") : " " + d().text("typhoon.after", "hours", h)),
                        "location", location, "latitude", String.format(Locale.ROOT, "北緯%.1f度", lat),
                        "longitude", String.format(Locale.ROOT, "東経%.1f度", lon), "size", s.size(), "strength", s.strength(),
                        "direction", dir16(s.move()) + " " + Math.round(s.speed()) + "km/h", "pressure", pres + "hPa",
                        "maxwind", Math.max(15, s.maxwind() - h / 12) + "m/s", "windgust", Math.max(25, s.gust() - h / 12) + "m/s"));
            }
            out.add(obj("carddeck_select", out.isEmpty(), "tm", String.valueOf(tm), "number", s.number(), "name", s.name(),
                    "img", IMG + "typhoon/" + s.number() + "/" + fmt(tm, "yyyyMMddHH") + ".png",
                    "img_zoom", IMG + "typhoon/" + s.number() + "/zoom/" + fmt(tm, "yyyyMMddHH") + ".png",
                    "comment_title", d().text("typhoon.title", "number", s.number(), "name", s.name()),
                    "comment_body", d().text("typhoon.body", "number", s.number(), "time", fmt(tm, "d日H時"), "location", location0,
                            "direction", dir16(s.move()), "speed", Math.round(s.speed()), "pressure", s.pressure()),
                    "detail_info", detail));
        }
        return out;
    }

    static Object wxchart() {
        long base = Math.floorDiv(now() - 7200, 21600) * 21600;
        List<Object> srf = new ArrayList<>(), mrf = new ArrayList<>();
        for (int h : new int[] {24, 48}) srf.add(chart(String.valueOf(h), base + h * 3600L));
        for (int h : new int[] {72, 96, 120}) mrf.add(chart(String.valueOf(h), base + h * 3600L));
        String when = fmt(base, "M月d日H時");
        return obj("obs", obj("title", d().text("wxchart.obs.title"), "body", d().text("wxchart.obs.body", "time", when),
                        "tm", String.valueOf(base), "tstr", when, "imgsrc", IMG + "wxchart/obs/" + fmt(base, "yyyyMMddHH") + ".png"),
                "srf", obj("title", d().text("wxchart.srf.title"), "body", d().text("wxchart.srf.body", "time", when), "data", srf),
                "mrf", obj("title", d().text("wxchart.mrf.title"), "body", d().text("wxchart.mrf.body"), "data", mrf));
    }

    private static Object chart(String key, long t) {
        return obj("key", key, "tm", String.valueOf(t), "tstr", fmt(t, "M月d日H時"),
                "imgsrc", IMG + "wxchart/" + key + "/" + fmt(t, "yyyyMMddHH") + ".png");
    }
}
