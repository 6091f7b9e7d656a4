// Stand-in for the app maker's servers (tests and the start runner): reads the small data files
// (TSV and properties, UTF-8) from the directory named by -Dstandin.data, default
// ../stubs/server/data, and answers look-ups on them (nearest point, areas, names).
package standin;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class Data {
    record Pref(String id, String jis, String name, String region, String radar, String sat, String wave) {}
    record City(String code, Pref pref, String name, String romaji, String lat, String lon,
                String radar, String sat, String wave) {
        double la() { return Double.parseDouble(lat); }
        double lo() { return Double.parseDouble(lon); }
        /** Prefecture name (Hokkaido's four regions share one). */
        String prefName() { return pref.jis().equals("01") ? "北海道" : pref.name(); }
    }
    record Marine(String region, String area, String point, String lat, String lon) {
        double la() { return Double.parseDouble(lat); }
        double lo() { return Double.parseDouble(lon); }
    }
    record Mountain(String id, String name, int alt, double lat, double lon, String region,
                    String sub, String subName, String volcano) {}
    record Cam(String camid, String host, String align, String pref, String place, int frames, int interval) {}
    record Quake(int hours, String spot, double lat, double lon, int depth, String mag, String rank,
                 String cls, boolean tsunami, String points) {}
    record Storm(int number, String name, boolean active, double lat, double lon, double move, double speed,
                 int pressure, int maxwind, int gust, String size, String strength) {}

    final List<Pref> prefs = new ArrayList<>();
    final List<City> cities = new ArrayList<>();
    final List<Marine> marine = new ArrayList<>();
    final List<Mountain> mountains = new ArrayList<>();
    final List<Cam> cams = new ArrayList<>();
    final List<Quake> quakes = new ArrayList<>();
    final List<String[]> tsunami;
    final List<Storm> storms = new ArrayList<>();
    final Set<String> holidays = new HashSet<>();
    final Map<String, String> areaNames = new HashMap<>();
    final Properties texts = new Properties();

    private static Data instance;

    static synchronized Data get() {
        if (instance == null) instance = new Data(Path.of(System.getProperty("standin.data", "../stubs/server/data")));
        return instance;
    }

    private Data(Path dir) {
        for (String[] r : rows(dir, "prefs.tsv")) prefs.add(new Pref(r[0], r[1], r[2], r[3], r[4], r[5], r[6]));
        for (String[] r : rows(dir, "cities.tsv")) {
            Pref p = pref(r[1]);
            if (p == null) throw new IllegalStateException("cities.tsv: unknown prefecture " + r[1]);
            cities.add(new City(r[0], p, r[2], r[3], r[4], r[5], or(r[6], p.radar()), or(r[7], p.sat()), or(r[8], p.wave())));
        }
        for (String[] r : rows(dir, "marine.tsv")) marine.add(new Marine(r[0], r[1], r[2], r[3], r[4]));
        for (String[] r : rows(dir, "mountain.tsv"))
            mountains.add(new Mountain(r[0], r[1], Integer.parseInt(r[2]), Double.parseDouble(r[3]),
                    Double.parseDouble(r[4]), r[5], r[6], r[7], or(r[8], "")));
        for (String[] r : rows(dir, "livecam.tsv"))
            cams.add(new Cam(r[0], r[1], or(r[2], ""), r[3], r[4], Integer.parseInt(r[5]), Integer.parseInt(r[6])));
        for (String[] r : rows(dir, "quakes.tsv"))
            quakes.add(new Quake(Integer.parseInt(r[0]), r[1], Double.parseDouble(r[2]), Double.parseDouble(r[3]),
                    Integer.parseInt(r[4]), r[5], r[6], r[7], "1".equals(r[8]), r[9]));
        quakes.sort(Comparator.comparingInt(Quake::hours));
        tsunami = rows(dir, "tsunami.tsv");
        for (String[] r : rows(dir, "typhoon.tsv"))
            storms.add(new Storm(Integer.parseInt(r[0]), r[1], "1".equals(r[2]), Double.parseDouble(r[3]),
                    Double.parseDouble(r[4]), Double.parseDouble(r[5]), Double.parseDouble(r[6]),
                    Integer.parseInt(r[7]), Integer.parseInt(r[8]), Integer.parseInt(r[9]), or(r[10], ""), or(r[11], "")));
        for (String[] r : rows(dir, "holidays.tsv")) holidays.add(r[0]);
        for (String[] r : rows(dir, "areas.tsv")) areaNames.put(r[0], r[1]);
        try (Reader in = Files.newBufferedReader(dir.resolve("texts.properties"), StandardCharsets.UTF_8)) {
            texts.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String or(String v, String dflt) {
        return v == null || v.isEmpty() || v.equals("-") ? dflt : v;
    }

    /** Tab-separated rows, without blank lines and lines starting with '#'. */
    private static List<String[]> rows(Path dir, String file) {
        List<String[]> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                out.add(line.split("\t", -1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in data file " + dir.resolve(file), e);
        }
        return out;
    }

    /** A text of texts.properties with each {key} replaced: text("a", "key", value, ...). */
    String text(String key, Object... kv) {
        String s = texts.getProperty(key, "");
        for (int i = 0; i + 1 < kv.length; i += 2) s = s.replace("{" + kv[i] + "}", String.valueOf(kv[i + 1]));
        return s;
    }

    /** A prefecture by its area id, number or name, ignoring case. */
    Pref pref(String key) {
        if (key == null) return null;
        for (Pref p : prefs)
            if (p.id().equalsIgnoreCase(key) || p.name().equals(key)) return p;
        for (Pref p : prefs)
            if (p.jis().equals(key) && !p.jis().equals("01")) return p;
        return null;
    }

    /** Cities of a prefecture id (or number or name); for a region id, every city of the region. */
    List<City> citiesOf(String key) {
        List<City> out = new ArrayList<>();
        Pref p = pref(key);
        for (City c : cities)
            if (p != null ? c.pref() == p : (key != null && c.pref().region().equalsIgnoreCase(key))) out.add(c);
        return out;
    }

    City nearestCity(double lat, double lon) {
        City best = null;
        double bd = Double.MAX_VALUE;
        for (City c : cities) {
            double d = km(lat, lon, c.la(), c.lo());
            if (d < bd) { bd = d; best = c; }
        }
        return best;
    }

    Marine nearestMarine(double lat, double lon, double maxKm) {
        Marine best = null;
        double bd = maxKm;
        for (Marine m : marine) {
            double d = km(lat, lon, m.la(), m.lo());
            if (d <= bd) { bd = d; best = m; }
        }
        return best;
    }

    Mountain mountain(String id) {
        for (Mountain m : mountains) if (m.id().equals(id)) return m;
        return null;
    }

    Cam cam(String camid) {
        for (Cam c : cams) if (c.camid().equals(camid)) return c;
        return null;
    }

    /** Whether a city lies in a radar / satellite / wave area, a prefecture or a region id. */
    boolean inArea(City c, String area) {
        if (area.equals("JAPAN") || area.equals("ASIA_E") || area.equals("JAPAN_W") && c.lo() < 137.5) return true;
        return area.equals(c.radar()) || area.equals(c.sat()) || area.equals(c.wave())
                || area.equals(c.pref().id()) || area.equals(c.pref().region())
                || area.equals("KANTO") && c.pref().region().equals("KANTO2");
    }

    String areaName(String id) {
        Pref p = pref(id);
        if (p != null) return p.name();
        return areaNames.getOrDefault(id.toUpperCase(Locale.ROOT), id);
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double r = Math.PI / 180;
        double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lon2 - lon1) * r / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Bearing from point 1 to point 2 in degrees, 0 = north, clockwise. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double r = Math.PI / 180;
        double y = Math.sin((lon2 - lon1) * r) * Math.cos(lat2 * r);
        double x = Math.cos(lat1 * r) * Math.sin(lat2 * r) - Math.sin(lat1 * r) * Math.cos(lat2 * r) * Math.cos((lon2 - lon1) * r);
        return (Math.atan2(y, x) / r + 360) % 360;
    }
}
