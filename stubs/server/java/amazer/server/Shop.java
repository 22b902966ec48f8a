// Part of the stand-in replacement for the app's backend: the avatar shop, its master data, inventory, worn items and snapshots.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Shop extends Api {
    Shop(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.get("/avatar/masterdata_with_asset_file.json", q -> {
            JsonArray avatars = new JsonArray();
            long modified = J.l(s.config(), "avatar_bundle_updated");
            for (JsonObject a : s.all("avatars")) {
                avatars.add(avatar(a, 0));
                modified = Math.max(modified, J.l(a, "updated"));
            }
            String bundle = J.s(s.config(), "avatar_bundle");
            JsonObject o = J.o("assets", bundle.isEmpty() ? new JsonObject() : J.o("native", bundle));
            o.add("avatars", avatars);
            Res res = Res.json(200, o);
            res.headers.put("Last-Modified", ReplacementServer.lastModified(modified > 0 ? modified : 1_600_000_000_000L));
            return res;
        });
        r.get("/avatar/category", q -> J.a(s.all("avatar_categories")));
        r.get("/avatar/category/{c}/shop", q -> {
            long me = q.me();
            JsonArray out = new JsonArray();
            for (JsonObject a : s.where("avatars", a -> inCategory(a, q.p("c")) && J.l(a, "hidden") == 0)) out.add(avatar(a, me));
            return out;
        });
        r.get("/avatar/category/{c}/inventory", q -> {
            long me = J.l(me(q), "idx");
            JsonArray out = new JsonArray();
            for (JsonObject a : s.where("avatars", a -> inCategory(a, q.p("c")) && owns(me, a))) out.add(avatar(a, me));
            return out;
        });
        r.post("/avatar/buy/{idx}", q -> {
            JsonObject u = me(q), a = s.byKey("avatars", "idx", q.p("idx"));
            long me = J.l(u, "idx");
            if (a == null) throw new ApiError(404, "NOT_FOUND", "no avatar item");
            if (owns(me, a)) throw new ApiError(409, "ALREADY_PURCHASED", "you own this item");
            if (!onSale(a)) throw new ApiError(400, "NOT_AVAILABLE", "not on sale");
            JsonObject w = pay(u, J.s(a, "price_type"), J.l(a, "price"), "avatar", J.o("avatar_idx", J.l(a, "idx")));
            s.insert("inventory", J.o("user_idx", me, "avatar_idx", J.l(a, "idx"), "created", now()));
            return J.o("wallet", w, "avatar", avatar(a, me));
        });
        r.get("/avatar/wear", q -> wear(q.me()));
        r.post("/avatar/wear", q -> {
            long me = J.l(me(q), "idx");
            Map<String, Long> bySlot = new HashMap<>();
            for (JsonElement e : strings(q.body().get("avatar_idxs"))) {
                JsonObject a = s.byKey("avatars", "idx", e.getAsString());
                if (a == null || !owns(me, a)) throw new ApiError(403, "NOT_OWNED", "item " + e.getAsString() + " is not yours");
                bySlot.put(J.s(a, "type"), J.l(a, "idx"));
            }
            s.remove("avatar_wear", w -> J.l(w, "user_idx") == me);
            s.insert("avatar_wear", J.o("user_idx", me, "avatar_idxs", List.copyOf(bySlot.values()), "updated", now()));
            return wear(me);
        });
        r.post("/avatar/snapshot", q -> {
            JsonObject u = me(q);
            Req.Part p = q.file("origin");
            if (p == null || p.data.length == 0) throw new ApiError(422, "NO_FILE", "origin part missing");
            String rel = save(p, "up", "avatar", J.l(u, "idx") + "_" + now());
            u.addProperty("avatar", CDN + "/up" + rel);
            return J.o("avatar", J.o("origin", J.s(u, "avatar")));
        });
    }

    private static boolean inCategory(JsonObject a, String c) {
        for (String x : J.s(a, "categories").split(",")) if (x.trim().equals(c)) return true;
        return false;
    }

    private boolean owns(long user, JsonObject a) {
        return J.is(a, "default", "true") || s.first("inventory", i -> J.l(i, "user_idx") == user && J.l(i, "avatar_idx") == J.l(a, "idx")) != null;
    }

    private static boolean onSale(JsonObject a) {
        return !J.is(a, "available", "false") && (J.l(a, "start") == 0 || J.l(a, "start") <= now()) && (J.l(a, "end") == 0 || J.l(a, "end") > now());
    }

    private JsonObject avatar(JsonObject a, long viewer) {
        JsonObject o = a.deepCopy();
        o.addProperty("own", owns(viewer, a));
        o.addProperty("available", onSale(a));
        o.addProperty("start_date", J.l(a, "start") == 0 ? "" : iso(J.l(a, "start")));
        o.addProperty("end_date", J.l(a, "end") == 0 ? "" : iso(J.l(a, "end")));
        o.addProperty("created", iso(J.l(a, "updated")));
        o.remove("start");
        o.remove("end");
        return o;
    }

    private JsonArray wear(long user) {
        JsonObject w = s.byKey("avatar_wear", "user_idx", user);
        if (w != null) return strings(w.get("avatar_idxs"));
        JsonArray out = new JsonArray();
        for (JsonObject a : s.where("avatars", a -> J.is(a, "default", "true") && J.is(a, "worn_by_default", "true"))) out.add(J.l(a, "idx"));
        return out;
    }
}
