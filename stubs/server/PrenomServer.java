// PrenomServer: a stand-in for the app's real web service, which can't be had here.
// It computes every answer from the data file (lines pays;dpt;annee;prenom;sexe;nombre).
// JDK only. Run from the repo root: java stubs/server/PrenomServer.java [port] [datafile]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;

public class PrenomServer {
    record Row(String pays, String dpt, int annee, String prenom, int sexe, int nombre) {}
    record Group(String prenom, int sexe, long nombre) {}

    /** Raised for a missing or invalid number parameter: answered with 400. */
    static class BadRequest extends RuntimeException {}

    static List<Row> rows = new ArrayList<>();
    static final Map<String, Integer> favoris = new HashMap<>(); // guarded by synchronized (favoris)

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/prenoms.csv");
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split(";", -1);
            if (f.length < 6 || f[0].equals("pays")) continue; // blank line or header
            rows.add(new Row(f[0].trim(), f[1].trim(), Integer.parseInt(f[2].trim()), up(f[3].trim()),
                    Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim())));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PrenomServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("listening on port " + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            boolean get = method.equals("GET"), post = method.equals("POST");
            if (path.equals("/prenom")) body = get ? prenom(query(ex)) : null;
            else if (path.equals("/recherche")) body = get ? recherche(query(ex)) : null;
            else if (path.equals("/favori")) body = post ? favori(form(ex)) : null;
            else { code = 404; body = "[]"; }
            if (body == null) { code = 405; body = "[]"; }
        } catch (BadRequest e) {
            code = 400;
            body = "[]";
        }
        byte[] out = ("{\"resultat\":" + body + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** GET /prenom: yearly figures of one name, with rank and share within its sex, year and territory. */
    static String prenom(Map<String, String> p) {
        String prenom = up(p.getOrDefault("prenom", ""));
        int sexe = num(p, "sexe", 1, 2), debut = num(p, "debut"), fin = num(p, "fin");
        List<Row> terr = territory(p);
        StringJoiner res = new StringJoiner(",", "[", "]");
        terr.stream().filter(r -> r.prenom.equals(prenom) && r.sexe == sexe && r.annee >= debut && r.annee <= fin)
                .sorted(Comparator.comparingInt(Row::annee)).forEach(r -> {
            long total = 0, better = 0;
            for (Row o : terr) {
                if (o.annee != r.annee || o.sexe != sexe) continue;
                total += o.nombre;
                if (o.nombre > r.nombre) better++;
            }
            String pourcent = String.format(Locale.ROOT, "%.2f", 100.0 * r.nombre / total);
            res.add("{\"prenom\":" + str(r.prenom) + ",\"sexe\":" + sexe + ",\"annee\":" + r.annee
                    + ",\"nombre\":" + r.nombre + ",\"classement\":" + (better + 1) + ",\"pourcent\":" + str(pourcent) + "}");
        });
        return res.toString();
    }

    /** GET /recherche: names of a period matching the filters, with their summed births; or their count if rang=0. */
    static String recherche(Map<String, String> p) {
        int debut = num(p, "debut"), fin = num(p, "fin");
        int masculin = num(p, "masculin", 0, 1), feminin = num(p, "feminin", 0, 1);
        int longueur = num(p, "longueur", 0, 4), position = num(p, "position", 0, Integer.MAX_VALUE);
        int rang = num(p, "rang", 0, Integer.MAX_VALUE);
        String commence = up(p.getOrDefault("commence", "")), termine = up(p.getOrDefault("termine", ""));
        boolean both = masculin == 0 && feminin == 0;
        Map<String, Group> groups = new HashMap<>();
        for (Row r : territory(p)) {
            if (r.annee < debut || r.annee > fin) continue;
            if (!both && !(r.sexe == 1 && masculin == 1) && !(r.sexe == 2 && feminin == 1)) continue;
            if (!r.prenom.startsWith(commence) || !r.prenom.endsWith(termine)) continue;
            if (longueur != 0 && lengthClass(r.prenom) != longueur) continue;
            groups.merge(r.prenom + ";" + r.sexe, new Group(r.prenom, r.sexe, r.nombre),
                    (a, b) -> new Group(a.prenom, a.sexe, a.nombre + b.nombre));
        }
        if (rang == 0) return "[{\"total\":" + groups.size() + "}]";
        StringJoiner res = new StringJoiner(",", "[", "]");
        groups.values().stream()
                .sorted(Comparator.comparingLong(Group::nombre).reversed()
                        .thenComparing(Group::prenom).thenComparingInt(Group::sexe))
                .skip(position).limit(rang)
                .forEach(g -> res.add("{\"prenom\":" + str(g.prenom) + ",\"sexe\":" + g.sexe + ",\"nombre\":" + g.nombre + "}"));
        return res.toString();
    }

    /** POST /favori: in-memory favourite count per (name, sex); pays is accepted but not used. */
    static String favori(Map<String, String> p) {
        String prenom = up(p.getOrDefault("prenom", ""));
        int sexe = num(p, "sexe", 1, 2), ajout = num(p, "ajout", 0, 1);
        int n;
        synchronized (favoris) {
            String key = prenom + ";" + sexe;
            n = Math.max(0, favoris.getOrDefault(key, 0) + (ajout == 1 ? 1 : -1));
            favoris.put(key, n);
        }
        return "[{\"prenom\":" + str(prenom) + ",\"sexe\":" + sexe + ",\"favoris\":" + n + "}]";
    }

    /** Rows of the territory asked: a department's rows if dpt is given, else the country-wide rows. */
    static List<Row> territory(Map<String, String> p) {
        String pays = p.getOrDefault("pays", ""), dpt = p.getOrDefault("dpt", "").trim();
        return rows.stream().filter(r -> r.pays.equalsIgnoreCase(pays) && r.dpt.equals(dpt)).toList();
    }

    /** 1: up to 3 letters, 2: 4-5, 3: 6-7, 4: 8 or more. Only letters count (not '-', spaces, apostrophes). */
    static int lengthClass(String prenom) {
        long n = prenom.codePoints().filter(Character::isLetter).count();
        return n <= 3 ? 1 : n <= 5 ? 2 : n <= 7 ? 3 : 4;
    }

    static int num(Map<String, String> p, String key) { return num(p, key, Integer.MIN_VALUE, Integer.MAX_VALUE); }

    static int num(Map<String, String> p, String key, int min, int max) {
        try {
            int v = Integer.parseInt(p.getOrDefault(key, "").trim());
            if (v >= min && v <= max) return v;
        } catch (NumberFormatException e) { /* fall through */ }
        throw new BadRequest();
    }

    static Map<String, String> query(HttpExchange ex) { return parse(ex.getRequestURI().getRawQuery()); }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        return parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Decodes a=b&c=d (URL-encoded UTF-8); for a repeated key the first value wins. */
    static Map<String, String> parse(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null) return p;
        try {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
                p.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) { throw new BadRequest(); } // malformed %-escape
        return p;
    }

    static String up(String s) { return s.toUpperCase(Locale.ROOT); }

    static String str(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}
