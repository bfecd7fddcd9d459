/*
 * Stand-in for the ad service, for tests and the example host. Plain JDK, one file.
 *
 * It answers as an HTTP proxy target (set http.proxyHost/http.proxyPort to its address):
 *   POST http://api.example/index.php/server2   the API, act by act, from offers.json
 *   POST http://api.example/index.php/register  ad banner registration (form app_key, device_key):
 *                                               answers registration bytes, counts the calls
 *   POST http://stats.example/g/d               stats upload, 200 (last body kept)
 *   GET  http://mall.example/...                a plain page
 *   GET  http://127.0.0.1:<port>/files/<name>   icon and APK files of this directory (Range ok;
 *                                               "?slow" sends 1 KB every 50 ms)
 * Replies are UTF-8 JSON {"code":N,...}. Request bodies that are not readable JSON (encrypted)
 * count as carrying no parameters. "{base}" in offers.json stands for this server's address.
 */
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AdServer {
    private final HttpServer server;
    private final File dir;
    private final Map<?, ?> data;
    private final List<?> offers;
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    private final SecureRandom random = new SecureRandom();
    private double balance;
    private volatile byte[] lastStatsBody;
    private final Map<String, String> lastRanges = Collections.synchronizedMap(new HashMap<String, String>());
    private volatile int registerCount;
    private volatile String lastRegisterAppKey;
    private volatile Object lastAppList;

    /** Serves the files of stubs/adservice (relative to the working directory). */
    public AdServer(int port) throws IOException { this(port, new File("stubs/adservice")); }

    public AdServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String text = new String(Files.readAllBytes(new File(dir, "offers.json").toPath()), UTF_8);
        data = (Map<?, ?>) new Json(text.replace("{base}", getBaseUrl())).value();
        offers = (List<?>) data.get("offers");
        balance = num(data.get("balance"));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "adservice"); t.setDaemon(true); return t; }));
    }

    public AdServer start() { server.start(); return this; }
    public void stop() { server.stop(0); }
    public int getPort() { return server.getAddress().getPort(); }
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    /** Body of the last stats upload (POST stats.example/g/d), null before the first. */
    public byte[] getLastStatsBody() { return lastStatsBody; }

    /** Sets the one balance (2005 gives it, 2006 takes from it), e.g. for a test to restore it. */
    public synchronized void setBalance(double balance) { this.balance = balance; }

    /** Range header of the last request for that file, null when it had none. */
    public String getLastRange(String fileName) { return lastRanges.get(fileName); }

    /** Registrations asked for so far, and the app key of the last one (null before the first). */
    public int getRegisterCount() { return registerCount; }
    public String getLastRegisterAppKey() { return lastRegisterAppKey; }

    /** "app_list" of the last installed-app check (act 2009) as read from its JSON. */
    public Object getLastAppList() { return lastAppList; }

    public static void main(String[] args) throws IOException {
        AdServer s = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("ad service stand-in at " + s.getBaseUrl() + " (use it as HTTP proxy)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = uri.getPath() == null ? "/" : uri.getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if ("api.example".equals(host) && path.endsWith("/register")) {
                Map<String, String> form = new HashMap<String, String>();
                for (String kv : new String(in, UTF_8).split("&")) {
                    String[] p = kv.split("=", 2);
                    form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
                lastRegisterAppKey = form.get("app_key");
                registerCount++;
                log("register, app key " + lastRegisterAppKey);
                send(ex, 200, "application/octet-stream", ("reg:" + form.get("app_key") + ":" + form.get("device_key")).getBytes(UTF_8));
            } else if ("api.example".equals(host) && "POST".equals(ex.getRequestMethod())) {
                send(ex, 200, "application/json; charset=utf-8", api(in).getBytes(UTF_8));
            } else if ("stats.example".equals(host) && "/g/d".equals(path)) {
                lastStatsBody = in;
                log("stats upload, " + in.length + " bytes");
                send(ex, 200, "text/plain", new byte[0]);
            } else if ("mall.example".equals(host)) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Shop</h1></body></html>".getBytes(UTF_8));
            } else if (path.startsWith("/files/")) {
                file(ex, new File(dir, new File(path).getName()), "slow".equals(uri.getQuery()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Frame: version(2) enc(1) act(2) len(4), session key, 23 zero bytes, body = last len bytes. */
    private synchronized String api(byte[] in) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        ByteBuffer b = ByteBuffer.wrap(in);
        int act = in.length >= 32 ? b.getShort(3) & 0xffff : -1;
        int len = in.length >= 32 ? b.getInt(5) : -1;
        int keyLen = in.length - 32 - len;
        r.put("code", act < 0 || len < 0 || keyLen < 0 ? 1 : 0);
        if (!r.get("code").equals(0)) return Json.write(r);
        String key = new String(in, 9, keyLen, ISO_8859_1);
        Map<?, ?> p = params(new String(in, in.length - len, len, UTF_8));
        log("act " + act + ", " + len + " body bytes, params " + p.keySet());
        if (act != 2001 && !sessions.contains(key)) {
            r.put("code", 2);
            return Json.write(r);
        }
        Map<?, ?> offer;
        switch (act) {
        case 2001:
            r.put("sessionid", hex(16));
            sessions.add((String) r.get("sessionid"));
            r.put("token", hex(8));
            r.put("is_show_shop", 1);
            break;
        case 2002: // the client sends the item offset under "page"; type 0 (the banner's) is every type
            Object type = "0".equals(String.valueOf(p.get("type"))) ? null : p.get("type");
            List<Object> list = new ArrayList<Object>();
            for (Object o : offers) {
                if (type == null || String.valueOf(((Map<?, ?>) o).get("list_type")).equals(String.valueOf(type))) list.add(o);
            }
            int from = Math.min((int) num(p.get("page")), list.size());
            long size = p.containsKey("page_size") ? (long) num(p.get("page_size")) : list.size();
            r.put("count", list.size());
            if (type != null) r.put("list_type", type);
            r.put("dianjin_offer_wall_logo", data.get("logo"));
            r.put("list", list.subList(from, (int) Math.min(from + size, list.size())));
            break;
        case 2005:
            r.put("balance", balance);
            break;
        case 2006:
            double amount = num(p.get("amount"));
            if (amount > balance) r.put("code", 6002);
            else balance -= amount;
            r.put("action", p.containsKey("action") ? p.get("action") : 0);
            break;
        case 2021:
            offer = find("app_id", p.get("app_id"));
            if (offer == null) r.put("code", 1);
            else for (Map.Entry<?, ?> e : offer.entrySet()) r.put((String) e.getKey(), e.getValue());
            break;
        case 1: // more rewards; "type" carries the adv id
            offer = find("adv_id", p.get("type"));
            if (offer != null && offer.get("more_reward") != null) r.put("data", offer.get("more_reward"));
            break;
        case 2004: // activation: an offer's "activate_code" (e.g. 4000, already rewarded) is the answer
            offer = find("app_id", p.get("app_id"));
            if (offer != null && offer.get("activate_code") != null) r.put("code", offer.get("activate_code"));
            break;
        case 2009:
            lastAppList = p.get("app_list");
            break;
        case 2003:
            break;
        default:
            r.put("code", 1);
        }
        return Json.write(r);
    }

    /** First offer whose key matches, or the first offer when the value is absent. */
    private Map<?, ?> find(String key, Object value) {
        for (Object o : offers) {
            if (value == null || String.valueOf(((Map<?, ?>) o).get(key)).equals(String.valueOf(value))) return (Map<?, ?>) o;
        }
        return null;
    }

    /** The body as a JSON object (also when merely Base64-wrapped), else no parameters. */
    private static Map<?, ?> params(String body) {
        for (int i = 0; i < 2; i++) {
            try {
                return (Map<?, ?>) new Json(i == 0 ? body : new String(Base64.getMimeDecoder().decode(body.trim()), UTF_8)).value();
            } catch (RuntimeException e) {
                // not readable: try the next form, then no parameters
            }
        }
        return new HashMap<String, Object>();
    }

    private void file(HttpExchange ex, File f, boolean slow) throws IOException {
        if (!f.isFile()) { send(ex, 404, "text/plain", "no such file".getBytes(UTF_8)); return; }
        byte[] all = Files.readAllBytes(f.toPath());
        int from = 0, to = all.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        lastRanges.put(f.getName(), range);
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            from = Integer.parseInt(se[0].trim());
            if (se.length > 1 && !se[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(se[1].trim()));
            if (from > to) { send(ex, 416, "text/plain", new byte[0]); return; }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String type = f.getName().endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        if (!slow) { send(ex, code, type, Arrays.copyOfRange(all, from, to + 1)); return; }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, to + 1 - from);
        for (int i = from; i <= to; i += 1024) {
            ex.getResponseBody().write(all, i, Math.min(1024, to + 1 - i));
            ex.getResponseBody().flush();
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static double num(Object o) {
        try { return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : Double.parseDouble(o.toString()); }
        catch (NumberFormatException e) { return 0; }
    }

    private String hex(int bytes) { return String.format("%0" + 2 * bytes + "x", new java.math.BigInteger(8 * bytes, random)); }

    private static void log(String s) { System.out.println("[adservice] " + s); }

    /** Just enough JSON: objects, arrays, strings, numbers, true/false/null. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            Object v = read();
            if (ws() != s.length()) throw new IllegalArgumentException("trailing data at " + i);
            return v;
        }

        private int ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; return i; }

        private char next(String expected) {
            char c = s.charAt(ws());
            if (expected.indexOf(c) < 0) throw new IllegalArgumentException(expected + " expected at " + i);
            i++;
            return c;
        }

        private Object read() {
            char c = s.charAt(ws());
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                List<Object> l = new ArrayList<Object>();
                String end = c == '{' ? "}" : "]";
                i++;
                if (s.charAt(ws()) == end.charAt(0)) i++;
                else do {
                    if (c == '[') l.add(read());
                    else { String k = (String) read(); next(":"); m.put(k, read()); }
                } while (next("," + end) == ',');
                return c == '{' ? m : l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (char ch; (ch = s.charAt(++i)) != '"'; sb.append(ch)) {
                    if (ch != '\\') continue;
                    ch = s.charAt(++i);
                    int k = "bfnrt".indexOf(ch);
                    if (k >= 0) ch = "\b\f\n\r\t".charAt(k);
                    if (ch == 'u') ch = (char) Integer.parseInt(s.substring(i + 1, (i += 4) + 1), 16);
                }
                i++;
                return sb.toString();
            }
            for (String w : new String[] {"true", "false", "null"}) {
                if (s.startsWith(w, i) && (i += w.length()) > 0) return w.equals("null") ? null : Boolean.valueOf(w);
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        static String write(Object o) {
            if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
            StringBuilder sb = new StringBuilder();
            if (o instanceof Map || o instanceof List) {
                boolean map = o instanceof Map;
                for (Object e : map ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
                    if (sb.length() > 0) sb.append(',');
                    if (map) sb.append(write(String.valueOf(((Map.Entry<?, ?>) e).getKey()))).append(':');
                    sb.append(write(map ? ((Map.Entry<?, ?>) e).getValue() : e));
                }
                return map ? "{" + sb + "}" : "[" + sb + "]";
            }
            for (char c : o.toString().toCharArray()) {
                sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return "\"" + sb + "\"";
        }
    }
}
