// Part of the stand-in replacement for the app's backend: a response ready to be written, in the two response styles.
package amazer.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A response ready to be written. */
final class Res {
    int status = 200;
    String type = "application/json; charset=utf-8";
    byte[] body = new byte[0];
    final Map<String, String> headers = new LinkedHashMap<>();

    static Res text(int status, String type, String s) {
        Res r = new Res();
        r.status = status;
        r.type = type;
        r.body = s.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static Res json(int status, JsonElement e) { return text(status, "application/json; charset=utf-8", Store.GSON.toJson(e)); }

    /** Legacy *.json style: the client URL-decodes the whole body before parsing it. */
    static Res legacy(JsonObject o) {
        return text(200, "application/json; charset=utf-8", Store.GSON.toJson(o).replace("%", "%25").replace("+", "%2B"));
    }

    static Res ok(JsonElement data) {
        JsonObject o = J.o("status", 200, "version", "1.0.0", "region", "GLOBAL");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return json(200, o);
    }
}
