// Stand-in for the app maker's servers, for tests and the start runner. One plain-JDK server
// (com.sun.net.httpserver) on the loopback address, HTTP on port 80 and, when a keystore is given,
// HTTPS on 443, answering every endpoint the app calls. Answers are computed from the request
// (points, areas, ids) out of the small data files read by Data. The sign-in and licence side
// never makes an account valid: login, user status, account creation and receipts answer "NG".
//
// System properties: standin.data (data directory, default ../stubs/server/data),
// standin.keystore (PKCS12 file; unset = no HTTPS), standin.keystore.password (default changeit),
// standin.port.http / standin.port.https (default 80 / 443), standin.typhoon (none = no typhoon,
// a storm number = that storm only), standin.info (hidden = display false),
// standin.fail (a regex of paths answered 503, read per request: a server failure for tests).
// /__standin/ping, /log and /clear are control paths for copies of this class in other class loaders.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.Json.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** One request as received: method, Host header, path, decoded query and form parameters, and whether it came over HTTPS. */
    public record Request(String method, String host, String path, Map<String, String> params, boolean secure) {}

    private static final List<Request> LOG = Collections.synchronizedList(new ArrayList<>());
    /** started: start() has run in this copy; serving: this copy owns the ports. */
    private static boolean started, serving;

    /** Per-akey state kept in memory: card list and notice opt-out from card_submit, help status. */
    private static final Map<String, String> CARDS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> OPTOUT = new ConcurrentHashMap<>();
    private static final Map<String, String> HELP = new ConcurrentHashMap<>();

    private static final Pattern RADAR = Pattern.compile("/s/radar/echo/([A-Za-z0-9_]+)/index\\.json");
    private static final Pattern SATELLITE = Pattern.compile("/s/satellite/cloud/([A-Za-z0-9_]+)/index\\.json");
    private static final Pattern WAVE_WIND = Pattern.compile("/rkrk/marine/json/([A-Za-z0-9_]+)\\.json");
    private static final Pattern LIVECAM = Pattern.compile("/([A-Za-z0-9_]+)/livecam/api\\.cgi");
    private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private StandInServer() {}

    /**
     * Starts the server once; later calls do nothing. Its threads are daemons, so it never keeps a
     * JVM alive. When a copy of this class from another class loader (a Robolectric sandbox) already
     * serves the ports, this copy uses that one: requests() and clear() then reach it over loopback.
     */
    public static synchronized void start() {
        if (started) return;
        Data.get();
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        // The servers' dispatcher threads inherit the daemon flag of the thread that starts them.
        Throwable[] failure = new Throwable[1];
        Thread starter = new Thread(() -> {
            try {
                bind();
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stand-in server", e);
        }
        if (failure[0] instanceof java.net.BindException && remote("ping") != null) {
            started = true;
            return;
        }
        if (failure[0] != null) throw new IllegalStateException("stand-in server could not start", failure[0]);
        started = serving = true;
    }

    /** GET /__standin/{what} from the server on the loopback address; null if none answers. */
    private static String remote(String what) {
        try {
            java.net.URL url = new java.net.URL("http", InetAddress.getLoopbackAddress().getHostAddress(),
                    Integer.getInteger("standin.port.http", 80), "/__standin/" + what);
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection(java.net.Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getInputStream()) {
                String body = new String(in.readAllBytes(), UTF_8);
                return c.getResponseCode() == 200 && body.startsWith("standin") ? body : null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** /__standin/ping, log and clear: the control paths another copy of this class uses. */
    private static Out control(String path) {
        StringBuilder sb = new StringBuilder("standin\n");
        if (path.equals("/__standin/clear")) LOG.clear();
        if (path.equals("/__standin/log"))
            for (Request r : requests()) {
                StringBuilder params = new StringBuilder();
                r.params().forEach((k, v) -> params.append(params.length() == 0 ? "" : "&")
                        .append(java.net.URLEncoder.encode(k, UTF_8)).append('=').append(java.net.URLEncoder.encode(v, UTF_8)));
                sb.append(r.method()).append('\t').append(r.host()).append('\t').append(r.path()).append('\t').append(params).append('\t').append(r.secure()).append('\n');
            }
        return text(200, "text/plain; charset=UTF-8", sb.toString());
    }

    private static void bind() throws IOException, java.security.GeneralSecurityException {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.port.http", 80)), 64);
        http.createContext("/", StandInServer::handle);
        http.setExecutor(pool);
        http.start();
        String keystore = System.getProperty("standin.keystore");
        if (keystore == null || keystore.isEmpty()) return;
        char[] password = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keystore))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.port.https", 443)), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandInServer::handle);
        https.setExecutor(pool);
        https.start();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server listening on " + InetAddress.getLoopbackAddress().getHostAddress());
        new CountDownLatch(1).await();
    }

    /** The requests received so far, oldest first. */
    public static List<Request> requests() {
        String log = serving ? null : remote("log");
        if (log == null) {
            synchronized (LOG) {
                return List.copyOf(LOG);
            }
        }
        List<Request> out = new ArrayList<>();
        for (String line : log.split("\n")) {
            String[] f = line.split("\t", -1);
            if (f.length < 5) continue;
            Map<String, String> raw = new LinkedHashMap<>(), params = new LinkedHashMap<>();
            parse(f[3], raw, params);
            out.add(new Request(f[0], f[1], f[2], Collections.unmodifiableMap(params), Boolean.parseBoolean(f[4])));
        }
        return List.copyOf(out);
    }

    /** Forgets the requests received so far. */
    public static void clear() {
        LOG.clear();
        if (!serving) remote("clear");
    }

    // ---- request handling -----------------------------------------------------------------------

    /** A parsed request: raw (still encoded) values and decoded ones, query first, then form body. */
    private record In(String method, String host, String path, Map<String, String> raw, Map<String, String> params) {
        String p(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    private record Out(int status, String type, byte[] body) {}

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Out out;
            try {
                String host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                Map<String, String> raw = new LinkedHashMap<>(), params = new LinkedHashMap<>();
                parse(ex.getRequestURI().getRawQuery(), raw, params);
                if ("POST".equals(ex.getRequestMethod())) parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), raw, params);
                In in = new In(ex.getRequestMethod(), host, ex.getRequestURI().getPath(), raw, params);
                if (in.path().startsWith("/__standin/")) {
                    out = control(in.path());
                    ex.getResponseHeaders().set("Content-Type", out.type());
                    ex.sendResponseHeaders(200, out.body().length);
                    ex.getResponseBody().write(out.body());
                    return;
                }
                LOG.add(new Request(in.method(), host, in.path(), Collections.unmodifiableMap(params), ex instanceof HttpsExchange));
                String fail = System.getProperty("standin.fail", "");
                out = !fail.isEmpty() && in.path().matches(fail) ? text(503, "text/plain; charset=UTF-8", "stand-in failure") : route(in);
            } catch (RuntimeException e) {
                out = text(500, "text/plain; charset=UTF-8", "stand-in error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", out.type());
            ex.sendResponseHeaders(out.status(), out.body().length == 0 ? -1 : out.body().length);
            if (out.body().length > 0) ex.getResponseBody().write(out.body());
        }
    }

    /** Splits a=b&c pairs; a bare token (the app's timestamp) is kept with an empty value. */
    private static void parse(String s, Map<String, String> raw, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            String key = URLDecoder.decode(k, UTF_8);
            raw.putIfAbsent(key, v);
            params.putIfAbsent(key, URLDecoder.decode(v, UTF_8));
        }
    }

    private static Out route(In q) {
        String path = q.path();
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")
                || path.contains("/img/")) return image(path);
        Matcher m;
        if ((m = RADAR.matcher(path)).matches()) return json(Weather.radar(m.group(1)));
        if ((m = SATELLITE.matcher(path)).matches()) return json(Weather.satellite(m.group(1)));
        if ((m = WAVE_WIND.matcher(path)).matches()) return json(Weather.waveWind(m.group(1)));
        if ((m = LIVECAM.matcher(path)).matches()) return json(Weather.livecam(q.host(), m.group(1), q.p("camid")));
        Data d = Data.get();
        switch (path) {
            // deck data and details
            case "/smart/api_wxfcst_severesnow_mul.cgi": return json(Weather.fcst(q.p("ll")));
            case "/smart/fcst10m/ap_fcst10m_mul.cgi": return json(Weather.fcst10m(q.p("ll")));
            case "/rkrk/obs.cgi": return json(Weather.obs(q.p("ll")));
            case "/rkrk/api_marine_fcst.cgi", "/android/marine_debug.json": return json(Weather.marine(q.raw().get("areaname")));
            case "/rkrk/api_mountain_fcst.cgi": return json(Weather.mountain(q.p("mnt_id")));
            case "/android/wavewind_debug.json": return json(Weather.waveWind("JAPAN"));
            case "/rkrk/api_radar_comment.cgi": return q.p("area") == null ? bad() : json(Weather.comment(q.p("area"), true));
            case "/s/satellite/comment.cgi": return q.p("area") == null ? bad() : json(Weather.comment(q.p("area"), false));
            case "/rkrk/livecam/api_camid2host.json": {
                List<Object> list = new ArrayList<>();
                for (Data.Cam c : d.cams) list.add(obj("camid", c.camid(), "hostid", c.host(), "image_align", c.align()));
                return json(list);
            }
            case "/rkrk/quake/json/quake.json": return json(Weather.quakes());
            case "/rkrk/tsunami/json/tsunami.json": return json(Weather.tsunami());
            case "/s/typhoon/cgi/typhoon_json_rkrk.fcgi", "/android/typhoon_debug.json": return json(Weather.typhoons());
            case "/rkrk/story/wxchart.cgi": return json(Weather.wxchart());
            case "/smart/fcst10m/ap_options.cgi": {
                Double lat = num(q.p("lat")), lon = num(q.p("lon"));
                return lat == null || lon == null ? bad() : json(Weather.options(lat, lon));
            }
            case "/smart/fcst10m/ap_fcst10m.cgi": {
                Double lat = num(q.p("lat")), lon = num(q.p("lon")), a1 = num(q.p("a1"));
                if (lat == null || lon == null || a1 == null) return bad();
                return json(obj("status", "OK", "msec", Math.floorDiv(Weather.now(), 600) * 600 * 1000));
            }
            // add-card lists and searches
            case "/smart/api_pref_city.cgi": {
                List<Object> list = new ArrayList<>();
                for (Data.City c : d.citiesOf(q.p("pref")))
                    list.add(obj("citycode", c.code(), "cityname", c.name(), "lat", c.lat(), "lon", c.lon()));
                return json(list);
            }
            case "/rkrk/api_golf_list.cgi": {
                List<Object> list = new ArrayList<>();
                for (Data.City c : d.citiesOf(q.p("pref")))
                    list.add(obj("point_id", Integer.parseInt(c.code()), "point_name", c.name().replaceFirst("[市区町村]$", "") + "サンプルゴルフ場",
                            "lat", String.format(Locale.ROOT, "%.4f", c.la() + 0.06), "lon", String.format(Locale.ROOT, "%.4f", c.lo() + 0.04)));
                return json(list);
            }
            case "/rkrk/api_marine_list.cgi": {
                List<Object> list = new ArrayList<>();
                for (Data.Marine x : d.marine)
                    if (x.region().equalsIgnoreCase(String.valueOf(q.p("area"))) || x.area().equals(q.p("area")))
                        list.add(obj("area_name", x.area(), "point_name", x.point(), "lat", x.lat(), "lon", x.lon()));
                return json(list);
            }
            case "/rkrk/api_mountain_list.cgi": {
                String area = String.valueOf(q.p("area"));
                boolean sub = d.mountains.stream().anyMatch(x -> x.sub().equalsIgnoreCase(area));
                List<Object> list = new ArrayList<>();
                for (Data.Mountain x : d.mountains)
                    if (sub ? x.sub().equalsIgnoreCase(area) : x.region().equalsIgnoreCase(area))
                        list.add(obj("point_id", x.id(), "point_name", x.name()));
                return json(list);
            }
            case "/ip/livecam_list_json.cgi": {
                String area = String.valueOf(q.p("area"));
                List<Object> list = new ArrayList<>();
                for (Data.Cam c : d.cams) {
                    Data.Pref p = d.pref(c.pref());
                    if (c.pref().equalsIgnoreCase(area) || p != null && p.region().equalsIgnoreCase(area))
                        list.add(obj("pno", c.camid(), "place", c.place()));
                }
                return json(obj("camera_list", list));
            }
            case "/s/pinpoint/search/api.cgi": {
                String word = norm(q.p("query"));
                List<Object> list = new ArrayList<>();
                if (word != null)
                    for (Data.City c : d.cities)
                        if (match(word, c.name(), c.romaji(), c.prefName(), c.pref().name(), c.pref().id()))
                            list.add(obj("loc", c.prefName() + " " + c.name(), "lat", c.lat(), "lon", c.lon()));
                return json(list);
            }
            case "/rkrk/api_marine_search.fcgi": {
                List<Object> list = new ArrayList<>();
                String word = norm(q.p("q"));
                Double lat = num(q.p("lat")), lon = num(q.p("lon"));
                if (word != null) {
                    for (Data.Marine x : d.marine)
                        if (match(word, x.area(), x.point(), x.region()))
                            list.add(obj("area_name", x.area(), "point_name", x.point(), "lat", x.lat(), "lon", x.lon()));
                } else if (lat != null && lon != null) {
                    Data.Marine x = d.nearestMarine(lat, lon, 60);
                    if (x != null) list.add(obj("area_name", x.area(), "point_name", x.point(), "lat", x.lat(), "lon", x.lon()));
                }
                return json(list);
            }
            case "/rkrk/api_mountain_search.cgi": {
                String word = norm(q.p("q"));
                List<Object> list = new ArrayList<>();
                if (word != null)
                    for (Data.Mountain x : d.mountains)
                        if (match(word, x.name(), x.subName(), x.sub(), x.region()))
                            list.add(obj("point_id", x.id(), "point_name", x.name(), "area_name", x.subName()));
                return json(list);
            }
            case "/rkrk/api_ll2point.cgi": {
                Double lat = num(q.p("lat")), lon = num(q.p("lon"));
                if (lat == null || lon == null) return json(obj("status", "NG", "reason", "900"));
                Data.City c = d.nearestCity(lat, lon);
                if (Data.km(lat, lon, c.la(), c.lo()) > 100)
                    return json(obj("status", "OK", "radar_area", "NOAREA", "satellite_area", "NOAREA", "wave_area", "NOAREA", "cityname", ""));
                return json(obj("status", "OK", "radar_area", c.radar(), "satellite_area", c.sat(), "wave_area", c.wave(),
                        "cityname", c.name(), "pref", c.prefName()));
            }
            default: return account(q, path);
        }
    }

    /** Sign-in, licence, card settings, help, notices, counter and web pages. */
    private static Out account(In q, String path) {
        String akey = q.p("akey");
        switch (path) {
            case "/rkrk/api_login_v2.fcgi": {
                // Never valid: a login with ID and password names no account, a status check is refused.
                String login = q.p("login");
                String reason = login != null && q.p("password") != null ? (MAIL.matcher(login).matches() ? "910" : "930")
                        : akey != null || login != null ? "910" : "900";
                return json(obj("status", "NG", "reason", reason, "valid_tm", 0, "suspend", 0));
            }
            case "/rkrk/api_auto_account.fcgi":
                return json(obj("status", "NG", "reason", q.p("carrier") == null ? "900" : "999"));
            case "/rkrk/api_send_billinginfo.fcgi": {
                String reason = q.p("productId") == null || q.p("purchaseToken") == null ? "900" : akey == null ? "910" : "911";
                return json(obj("status", "NG", "reason", reason, "valid_tm", 0));
            }
            case "/rkrk/api_change_id.fcgi": {
                String newLogin = q.p("newlogin");
                if (akey == null || newLogin == null) return json(obj("status", "NG", "reason", "900"));
                if (!MAIL.matcher(newLogin).matches()) return json(obj("status", "NG", "reason", "930"));
                if (newLogin.equals(q.p("login"))) return json(obj("status", "NG", "reason", "940"));
                return json(obj("status", "OK", "akey", akey, "login", newLogin));
            }
            case "/rkrk/api_change_password.fcgi": {
                if (akey == null || q.p("newpassword") == null) return json(obj("status", "NG", "reason", "900"));
                if (q.p("password") == null) return json(obj("status", "NG", "reason", "901"));
                return json(obj("status", "OK", "akey", akey));
            }
            case "/rkrk/api_reset_pw.fcgi": {
                String login = q.p("login");
                if (login == null) return json(obj("status", "NG", "reason", "900"));
                return json(MAIL.matcher(login).matches() ? obj("status", "OK", "reason", "") : obj("status", "NG", "reason", "930"));
            }
            case "/rkrk/api_card_setting.cgi", "/rkrk/au/api_card_setting.cgi":
                return json(obj("setting", new Json.Raw(akey == null ? "[]" : CARDS.getOrDefault(akey, "[]")),
                        "help_status", akey == null ? "0" : HELP.getOrDefault(akey, "0"),
                        "info_optout", akey == null ? 0 : OPTOUT.getOrDefault(akey, 0)));
            case "/rkrk/api_card_submit.cgi", "/rkrk/au/api_card_submit.cgi": {
                String cards = q.p("json");
                if (akey == null) return json(obj("status", "NG", "reason", "900"));
                if (cards != null && cards.trim().startsWith("[") && cards.trim().endsWith("]")) CARDS.put(akey, cards.trim());
                Double optout = num(q.p("info_optout"));
                if (optout != null) OPTOUT.put(akey, optout.intValue() == 0 ? 0 : 1);
                return json(obj("status", "OK"));
            }
            case "/rkrk/api_help_status.cgi": {
                if (akey == null) return json(obj("status", "NG", "reason", "900"));
                String answer = q.p("help_status");
                // either answer ends the pending set; only "change" takes the helper's setting back
                if ("change".equals(answer) || "nochange".equals(answer)) HELP.put(akey, "1");
                if ("change".equals(answer))
                    return json(obj("status", "OK", "help_status", "1", "setting", new Json.Raw(CARDS.getOrDefault(akey, "[]"))));
                return json(obj("status", "OK", "help_status", HELP.getOrDefault(akey, "0")));
            }
            case "/rkrk/api_change_status.cgi": {
                String status = q.p("help_status");
                if (akey == null || status == null || !status.equals("reset") && !status.matches("\\d"))
                    return json(obj("status", "NG", "reason", "900"));
                HELP.put(akey, status.equals("reset") ? "0" : status);
                return json(obj("status", "OK", "help_status", HELP.get(akey)));
            }
            case "/rkrk/api_help_request.cgi": {
                if (akey == null || akey.equals("null")) return json(obj("status", "NG", "reason", "900"));
                HELP.put(akey, "1");
                return json(obj("status", "OK", "help_status", "1",
                        "url", "http://service.example/rkrk/help/" + String.format("%08x", akey.hashCode()) + ".html"));
            }
            case "/rkrk/api_send_regid.cgi":
                return json(q.p("regid") == null ? obj("status", "NG", "reason", "900") : obj("status", "OK"));
            case "/rkrk/api_info_status.cgi": {
                Double tm = num(q.p("tm"));
                long t = tm == null ? Weather.now() : tm.longValue();
                return json(obj("display", !"hidden".equals(System.getProperty("standin.info")), "txt", Data.get().text("info.txt", "date", Weather.fmt(t, "M月d日")),
                        "url", "http://service.example/rkrk/info/" + Weather.fmt(t, "yyyyMMdd") + ".html"));
            }
            case "/count/count.fcgi":
                return text(200, "text/plain; charset=UTF-8", "OK");
            default:
                if (path.matches("/rkrk/(au/)?(manual|faq)(/.*)?|/rkrk/(pay|info|help)/.*")) return page(q);
                return text(404, "text/plain; charset=UTF-8", "not found: " + path);
        }
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private static Double num(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String norm(String s) {
        return s == null || s.isBlank() ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean match(String word, String... fields) {
        for (String f : fields) if (f != null && f.toLowerCase(Locale.ROOT).contains(word)) return true;
        return false;
    }

    private static Out json(Object v) {
        return text(200, "application/json; charset=UTF-8", Json.write(v));
    }

    private static Out bad() {
        return text(400, "text/plain; charset=UTF-8", "bad request");
    }

    private static Out text(int status, String type, String body) {
        return new Out(status, type, body.getBytes(UTF_8));
    }

    private static Out page(In q) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
                .append(esc(Data.get().text("page.title"))).append("</title></head><body><h1>")
                .append(esc(q.host() + q.path())).append("</h1><ul>");
        for (Map.Entry<String, String> e : q.params().entrySet())
            sb.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
        return text(200, "text/html; charset=UTF-8", sb.append("</ul></body></html>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A plain coloured frame: hue from the directory, shade and a marker from the file name (time). */
    private static Out image(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        String format = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg" : lower.endsWith(".gif") ? "gif" : "png";
        boolean map = path.matches(".*/(radar|satellite|wave|wind)/.*");
        int w = map ? 540 : 320, h = map ? 492 : 240;
        int slash = path.lastIndexOf('/');
        double hue = Weather.u(path.substring(0, slash + 1).hashCode());
        double shade = Weather.u(path.hashCode());
        int bg = java.awt.Color.HSBtoRGB((float) hue, 0.45f, 0.75f + 0.2f * (float) shade) & 0xFFFFFF;
        int fg = java.awt.Color.HSBtoRGB((float) hue, 0.7f, 0.35f) & 0xFFFFFF;
        int markX = (int) (shade * (w - 40)) + 10;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                boolean frame = x < 6 || y < 6 || x >= w - 6 || y >= h - 6;
                boolean mark = x >= markX && x < markX + 20 && y >= h - 30 && y < h - 12;
                px[y * w + x] = frame || mark ? fg : bg;
            }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Out(200, format.equals("jpg") ? "image/jpeg" : "image/" + format, bytes.toByteArray());
    }
}
