// Part of the stand-in replacement for the app's backend: a parsed request: query, form, multipart and JSON parameters merged, plus path variables.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A parsed request: query, form, multipart and JSON parameters merged, plus path variables. */
final class Req {
    final String method, path, host;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, List<Part>> files = new LinkedHashMap<>();
    final Map<String, String> vars = new HashMap<>();
    final Map<String, String> headers = new HashMap<>();
    JsonElement json = JsonNull.INSTANCE;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "");
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = headers.getOrDefault("content-type", "").toLowerCase();
        if (body.length == 0) return;
        if (ct.startsWith("multipart/")) parseMultipart(body, headers.get("content-type"));
        else if (ct.contains("x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8));
        else {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{") || s.startsWith("[")) {
                try { json = JsonParser.parseString(s); } catch (RuntimeException ignored) { }
            }
        }
    }

    private void parseForm(String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private void parseMultipart(byte[] body, String contentType) {
        String b = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2;
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attr(head, "name"), filename = attr(head, "filename");
            String type = head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
            if (filename != null) files.computeIfAbsent(name, x -> new ArrayList<>())
                    .add(new Part(filename, type.equals(head) ? "" : type.trim(), data));
            else if (name != null) params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    String p(String k) {
        if (vars.containsKey(k)) return vars.get(k);
        List<String> v = params.get(k);
        if (v != null && !v.isEmpty()) return v.get(0);
        if (json.isJsonObject()) {
            JsonElement e = json.getAsJsonObject().get(k);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }

    String p(String k, String def) { String v = p(k); return v == null || v.isEmpty() || v.equals("null") ? def : v; }

    long l(String k, long def) {
        try { return Long.parseLong(p(k, "").trim()); } catch (NumberFormatException e) { return def; }
    }

    int i(String k, int def) { return (int) l(k, def); }

    List<String> all(String k) {
        List<String> out = new ArrayList<>(params.getOrDefault(k, List.of()));
        if (json.isJsonObject() && json.getAsJsonObject().get(k) instanceof JsonArray)
            for (JsonElement e : json.getAsJsonObject().getAsJsonArray(k)) out.add(e.getAsString());
        return out;
    }

    JsonObject body() { return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(); }

    Part file(String name) { List<Part> l = files.get(name); return l == null || l.isEmpty() ? null : l.get(0); }

    long me() {
        try { return Long.parseLong(headers.getOrDefault("myid", "").trim()); } catch (NumberFormatException e) { return 0; }
    }

    String lang() { return headers.getOrDefault("lang", "EN").toUpperCase(); }

    /** One uploaded file part. */
    static final class Part {
        final String filename, type;
        final byte[] data;

        Part(String filename, String type, byte[] data) { this.filename = filename; this.type = type; this.data = data; }
    }
}
