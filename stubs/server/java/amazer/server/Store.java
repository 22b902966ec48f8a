// Part of the stand-in replacement for the app's backend: the data, typed collections kept in one JSON file.
package amazer.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final Path file;
    final boolean seeded;
    private JsonObject root;
    private boolean dirty;

    Store(Path file, Path seed) throws IOException {
        this.file = file;
        Path from = Files.exists(file) ? file : seed;
        root = from != null && Files.exists(from) ? JsonParser.parseString(Files.readString(from)).getAsJsonObject() : new JsonObject();
        seeded = dirty = from != file;
    }

    JsonObject config() {
        if (!root.has("config")) root.add("config", new JsonObject());
        return root.getAsJsonObject("config");
    }

    JsonArray array(String coll) {
        if (!root.has(coll) || !root.get(coll).isJsonArray()) root.add(coll, new JsonArray());
        return root.getAsJsonArray(coll);
    }

    List<JsonObject> all(String coll) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(coll)) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> where(String coll, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(coll)) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject first(String coll, Predicate<JsonObject> p) {
        for (JsonElement e : array(coll)) if (p.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    JsonObject byKey(String coll, String key, Object value) {
        String v = String.valueOf(value);
        return first(coll, o -> o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(v));
    }

    long nextId(String coll) {
        JsonObject seq = root.has("seq") ? root.getAsJsonObject("seq") : new JsonObject();
        root.add("seq", seq);
        long max = seq.has(coll) ? seq.get(coll).getAsLong() : 0;
        for (JsonElement e : array(coll)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("idx") && o.get("idx").getAsJsonPrimitive().isNumber()) max = Math.max(max, o.get("idx").getAsLong());
        }
        seq.addProperty(coll, max + 1);
        dirty = true;
        return max + 1;
    }

    JsonObject insert(String coll, JsonObject o) {
        if (!o.has("idx")) o.addProperty("idx", nextId(coll));
        array(coll).add(o);
        dirty = true;
        return o;
    }

    int remove(String coll, Predicate<JsonObject> p) {
        JsonArray a = array(coll);
        int n = 0;
        for (int i = a.size() - 1; i >= 0; i--) if (p.test(a.get(i).getAsJsonObject())) { a.remove(i); n++; }
        if (n > 0) dirty = true;
        return n;
    }

    void touch() { dirty = true; }

    synchronized void saveIfDirty() throws IOException {
        if (!dirty) return;
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, GSON.toJson(root));
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        dirty = false;
    }
}
