// Stand-in for the ChatStories stats and settings server, for local runs only.
// It answers:
//   GET  /api/stats-collector/?subapp=APP&eventtype=T&date=dd-MM-yyyy&vol=N
//        eventtype 0 = installs, 1 = sessions; adds vol to that app's count -> "ok"
//   POST /api/chat-story/{appid}/story-stats/   body {"story_uid":..,"views":..,"likes":..}
//        adds views and likes to that story's counts -> "ok"
//   GET  /api/ads-settings/{appid}/
//        the SETTINGS.json object, with extra_keys.stories_stats = {"uid":{"v":views,"l":likes},..}
// Anything else -> 404. Counts live in memory only. Each request is logged as one line on stdout.
//
// Usage: java stubs/server/StatsServer.java PORT SETTINGS.json

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatsServer {

    private static final Pattern STATS_PATH = Pattern.compile("/api/stats-collector/?");
    private static final Pattern STORY_PATH = Pattern.compile("/api/chat-story/([^/]+)/story-stats/?");
    private static final Pattern SETTINGS_PATH = Pattern.compile("/api/ads-settings/([^/]+)/?");

    private final String settingsText;
    private final Map<String, Long> installs = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new LinkedHashMap<>();
    // appid -> story uid -> {views, likes}
    private final Map<String, Map<String, long[]>> stories = new LinkedHashMap<>();

    StatsServer(String settingsText) {
        this.settingsText = settingsText;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/StatsServer.java PORT SETTINGS.json");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        String text = Files.readString(Path.of(args[1]), StandardCharsets.UTF_8);
        if (!(Json.parse(text) instanceof Map)) {
            System.err.println(args[1] + ": settings must be a JSON object");
            System.exit(2);
        }

        StatsServer app = new StatsServer(text);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", app::handle);
        server.start();
        System.out.println("StatsServer listening on http://127.0.0.1:" + port + "/ settings=" + args[1]);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String request = method + " " + path + (query == null ? "" : "?" + query);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

        Reply reply;
        try {
            Matcher m;
            if (STATS_PATH.matcher(path).matches() && method.equals("GET")) {
                reply = stats(query);
            } else if ((m = STORY_PATH.matcher(path)).matches() && method.equals("POST")) {
                request += " " + body;
                reply = storyStats(m.group(1), body);
            } else if ((m = SETTINGS_PATH.matcher(path)).matches() && method.equals("GET")) {
                reply = settings(m.group(1));
            } else {
                reply = new Reply(404, "text/plain", "not found", "");
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", "error: " + e, "");
        }

        System.out.println(request + " -> " + reply.status
                + (reply.log.isEmpty() ? "" : " | " + reply.log));
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Reply stats(String query) {
        Map<String, String> q = parseQuery(query);
        String app = q.get("subapp");
        Long type = toLong(q.get("eventtype"));
        Long vol = toLong(q.get("vol"));
        if (app == null || app.isEmpty()) {
            return bad("missing subapp");
        }
        if (type == null || (type != 0 && type != 1)) {
            return bad("eventtype must be 0 or 1");
        }
        if (vol == null || vol < 0) {
            return bad("vol must be a non-negative integer");
        }
        Map<String, Long> counts = type == 0 ? installs : sessions;
        counts.merge(app, vol, Long::sum);
        return new Reply(200, "text/plain", "ok",
                "app=" + app + " date=" + q.get("date")
                + " installs=" + installs.getOrDefault(app, 0L)
                + " sessions=" + sessions.getOrDefault(app, 0L));
    }

    private synchronized Reply storyStats(String appid, String body) {
        Object parsed;
        try {
            parsed = Json.parse(body);
        } catch (IllegalArgumentException e) {
            return bad("bad JSON: " + e.getMessage());
        }
        if (!(parsed instanceof Map)) {
            return bad("body must be a JSON object");
        }
        Map<?, ?> o = (Map<?, ?>) parsed;
        if (!(o.get("story_uid") instanceof String)) {
            return bad("missing story_uid");
        }
        String uid = (String) o.get("story_uid");
        Long views = count(o, "views");
        Long likes = count(o, "likes");
        if (views == null || likes == null) {
            return bad("views and likes must be non-negative integers");
        }
        long[] c = stories.computeIfAbsent(appid, k -> new LinkedHashMap<>())
                .computeIfAbsent(uid, k -> new long[2]);
        c[0] += views;
        c[1] += likes;
        return new Reply(200, "text/plain", "ok",
                "app=" + appid + " story=" + uid + " views=" + c[0] + " likes=" + c[1]);
    }

    @SuppressWarnings("unchecked")
    private synchronized Reply settings(String appid) {
        Map<String, Object> root = (Map<String, Object>) Json.parse(settingsText);
        Object extra = root.get("extra_keys");
        if (!(extra instanceof Map)) {
            extra = new LinkedHashMap<String, Object>();
            root.put("extra_keys", extra);
        }
        Map<String, Object> storiesStats = new LinkedHashMap<>();
        for (Map.Entry<String, long[]> e : stories.getOrDefault(appid, Map.of()).entrySet()) {
            Map<String, Object> vl = new LinkedHashMap<>();
            vl.put("v", e.getValue()[0]);
            vl.put("l", e.getValue()[1]);
            storiesStats.put(e.getKey(), vl);
        }
        ((Map<String, Object>) extra).put("stories_stats", storiesStats);
        return new Reply(200, "application/json", Json.write(root),
                "app=" + appid + " stories_stats=" + Json.write(storiesStats));
    }

    // A missing key counts as 0; anything but a non-negative integer gives null.
    private static Long count(Map<?, ?> o, String key) {
        if (!o.containsKey(key)) {
            return 0L;
        }
        Object v = o.get(key);
        if (v instanceof Long && (Long) v >= 0) {
            return (Long) v;
        }
        return null;
    }

    private static Long toLong(String s) {
        try {
            return s == null ? null : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return q;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static Reply bad(String why) {
        return new Reply(400, "text/plain", "bad request: " + why, why);
    }

    private static class Reply {
        final int status;
        final String contentType;
        final String body;
        final String log;

        Reply(int status, String contentType, String body, String log) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.log = log;
        }
    }

    // Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, integers -> Long,
    // other numbers -> Double, strings, Boolean, null.
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.skipSpace();
            if (p.i != p.s.length()) {
                throw p.error("trailing characters");
            }
            return v;
        }

        private Object value() {
            skipSpace();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            switch (c) {
                case '{': return object();
                case '[': return array();
                case '"': return string();
                case 't': return literal("true", Boolean.TRUE);
                case 'f': return literal("false", Boolean.FALSE);
                case 'n': return literal("null", null);
                default:
                    if (c == '-' || (c >= '0' && c <= '9')) {
                        return number();
                    }
                    throw error("unexpected '" + c + "'");
            }
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++; // {
            skipSpace();
            if (peek() == '}') {
                i++;
                return m;
            }
            while (true) {
                skipSpace();
                if (peek() != '"') {
                    throw error("expected string key");
                }
                String key = string();
                skipSpace();
                expect(':');
                m.put(key, value());
                skipSpace();
                if (peek() == ',') {
                    i++;
                } else {
                    expect('}');
                    return m;
                }
            }
        }

        private List<Object> array() {
            List<Object> a = new ArrayList<>();
            i++; // [
            skipSpace();
            if (peek() == ']') {
                i++;
                return a;
            }
            while (true) {
                a.add(value());
                skipSpace();
                if (peek() == ',') {
                    i++;
                } else {
                    expect(']');
                    return a;
                }
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c < 0x20) {
                    throw error("control character in string");
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) {
                    throw error("unterminated escape");
                }
                char e = s.charAt(i++);
                switch (e) {
                    case '"': b.append('"'); break;
                    case '\\': b.append('\\'); break;
                    case '/': b.append('/'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw error("bad \\u escape");
                        }
                        try {
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("bad \\u escape");
                        }
                        i += 4;
                        break;
                    default:
                        throw error("bad escape \\" + e);
                }
            }
        }

        private Object number() {
            int start = i;
            if (peek() == '-') {
                i++;
            }
            digits();
            boolean integer = true;
            if (peek() == '.') {
                integer = false;
                i++;
                digits();
            }
            if (peek() == 'e' || peek() == 'E') {
                integer = false;
                i++;
                if (peek() == '+' || peek() == '-') {
                    i++;
                }
                digits();
            }
            String num = s.substring(start, i);
            if (integer) {
                try {
                    return Long.parseLong(num);
                } catch (NumberFormatException e) {
                    // too big for a long: fall through to double
                }
            }
            return Double.parseDouble(num);
        }

        private void digits() {
            int start = i;
            while (i < s.length() && Character.isDigit(s.charAt(i))) {
                i++;
            }
            if (i == start) {
                throw error("expected digit");
            }
        }

        private Object literal(String word, Object result) {
            if (!s.startsWith(word, i)) {
                throw error("expected " + word);
            }
            i += word.length();
            return result;
        }

        private void skipSpace() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
        }

        private char peek() {
            return i < s.length() ? s.charAt(i) : '\0';
        }

        private void expect(char c) {
            if (peek() != c) {
                throw error("expected '" + c + "'");
            }
            i++;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at offset " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof String) {
                writeString((String) v, b);
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    writeString(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object item : (List<?>) v) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(item, b);
                }
                b.append(']');
            } else {
                b.append(v); // Long, Double, Boolean
            }
        }

        private static void writeString(String str, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            b.append('"');
        }
    }
}
