// Part of the stand-in replacement for the app's backend: artist channels, favourites, posts, collections, connects (support projects) and missions.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

final class Idols extends Api {
    Idols(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.get("/artists/favorite", q -> {
            long me = J.l(me(q), "idx");
            List<JsonObject> favs = s.where("favorites", f -> J.l(f, "user_idx") == me);
            favs.sort(desc("created"));
            JsonArray out = new JsonArray();
            for (JsonObject f : page(favs, q.i("offset", 0), q.i("limit", 500))) {
                JsonObject a = s.byKey("artists", "artist_idx", J.l(f, "artist_idx"));
                if (a != null) out.add(artwork(a, me));
            }
            return out;
        });
        r.post("/artists/favorite", q -> favorites(q, strings(q.body().get("artist_idxs")), new JsonArray()));
        r.delete("/artists/favorite", q -> favorites(q, new JsonArray(), strings(q.body().get("artist_idxs"))));
        r.put("/artists/favorite", q -> favorites(q, strings(q.body().get("add_artist_idxs")), strings(q.body().get("remove_artist_idxs"))));
        r.get("/curations/favorite/artists", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : s.all("artists")) out.add(artwork(a, q.me()));
            return J.o("updated", s.all("artists").stream().mapToLong(a -> J.l(a, "updated")).max().orElse(0), "artists", out);
        });
        r.get("/artists/channel", q -> channel(needArtist(q.p("artist_idx", "-")), q.me()));
        r.get("/artists/channels", q -> {
            String k = q.p("keyword", "").toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonObject a : page(s.where("artists", a -> (J.s(a, "name") + "," + J.s(a, "keywords")).toLowerCase().contains(k)),
                    q.i("offset", 0), q.i("limit", 20))) out.add(channel(a, q.me()));
            return out;
        });
        r.get("/artists/posts/{post_idx}", q -> post(needPost(q.p("post_idx")), q.me()));
        r.get("/artists/{artist_idx}/posts", q -> {
            List<JsonObject> l = posts(p -> J.is(p, "artist_idx", q.p("artist_idx")), q);
            JsonObject o = J.o("total", s.where("posts", p -> J.is(p, "artist_idx", q.p("artist_idx")) && live(p)).size());
            o.add("posts", posts(l, q.me()));
            return o;
        });
        r.get("/artists/{artist_idx}/posts/official", q -> posts(posts(p -> J.is(p, "artist_idx", q.p("artist_idx"))
                && J.l(user(J.l(p, "user_idx")), "role") == 1, q), q.me()));
        r.get("/artists/posts/users/{user_idx}", q -> posts(posts(p -> J.is(p, "user_idx", q.p("user_idx")), q), q.me()));
        r.get("/artists/posts/all/admin", q -> {
            if (J.l(me(q), "role") != 1) throw new ApiError(403, "FORBIDDEN", "admins only");
            return posts(posts(p -> true, q), q.me());
        });
        r.post("/artists/{artist_idx}/posts", this::writePost);
        r.put("/artists/{artist_idx}/posts/{post_idx}", q -> {
            JsonObject u = me(q), p = needPost(q.p("post_idx"));
            if (J.l(p, "user_idx") != J.l(u, "idx")) throw new ApiError(403, "FORBIDDEN", "not yours");
            p.addProperty("text", q.p("text", ""));
            p.addProperty("updated", now());
            return post(p, J.l(u, "idx"));
        });
        r.delete("/artists/{artist_idx}/posts/{post_idx}", q -> deletePost(q, false));
        r.delete("/artists/{artist_idx}/posts/{post_idx}/admin", q -> deletePost(q, true));
        r.post("/artists/{artist_idx}/posts/{post_idx}/like", q -> {
            JsonObject u = me(q), p = needPost(q.p("post_idx"));
            long me = J.l(u, "idx"), idx = J.l(p, "idx");
            if (s.first("post_likes", l -> J.l(l, "post_idx") == idx && J.l(l, "user_idx") == me) == null) {
                s.insert("post_likes", J.o("post_idx", idx, "user_idx", me, "created", now()));
                notify(J.l(p, "user_idx"), me, "LIKE_POST", J.o("post_idx", idx, "artist_idx", J.l(p, "artist_idx")));
            }
            return post(p, me);
        });
        r.delete("/artists/{artist_idx}/posts/{post_idx}/like", q -> {
            JsonObject u = me(q), p = needPost(q.p("post_idx"));
            s.remove("post_likes", l -> J.l(l, "post_idx") == J.l(p, "idx") && J.l(l, "user_idx") == J.l(u, "idx"));
            return post(p, J.l(u, "idx"));
        });
        r.get("/collections/artists", q -> {
            long me = J.l(me(q), "idx");
            List<JsonObject> mine = s.where("collections", c -> J.l(c, "user_idx") == me && post(J.l(c, "post_idx")) != null);
            JsonArray out = new JsonArray();
            for (String a : mine.stream().map(c -> J.s(c, "artist_idx")).distinct().collect(Collectors.toList())) {
                JsonObject art = s.byKey("artists", "artist_idx", a);
                if (art == null) continue;
                JsonObject o = artwork(art, me);
                List<JsonObject> of = mine.stream().filter(c -> J.is(c, "artist_idx", a)).collect(Collectors.toList());
                o.addProperty("count", of.size());
                o.addProperty("total", of.size());
                JsonObject last = post(J.l(of.get(of.size() - 1), "post_idx"));
                o.add("post", post(last, me));
                out.add(o);
            }
            return J.o("total", mine.size(), "collections", out);
        });
        r.post("/collections/artists", q -> {
            long me = J.l(me(q), "idx");
            JsonObject p = needPost(q.p("post_idx", "-"));
            if (s.first("collections", c -> J.l(c, "user_idx") == me && J.l(c, "post_idx") == J.l(p, "idx")) == null)
                s.insert("collections", J.o("user_idx", me, "artist_idx", J.l(p, "artist_idx"), "post_idx", J.l(p, "idx"), "created", now()));
            return post(p, me);
        });
        r.delete("/collections/artists", q -> {
            long me = J.l(me(q), "idx");
            s.remove("collections", c -> J.l(c, "user_idx") == me && J.is(c, "post_idx", q.p("post_idx", "-")));
            return J.o("post_idx", q.p("post_idx"));
        });
        r.delete("/collections/artists/all", q -> {
            long me = J.l(me(q), "idx");
            return J.o("removed", s.remove("collections", c -> J.l(c, "user_idx") == me));
        });
        r.get("/collections/artists/{artist_idx}", q -> {
            long me = J.l(me(q), "idx"), offset = q.l("offset", 0);
            List<JsonObject> l = s.where("collections", c -> J.l(c, "user_idx") == me && ("all".equals(q.p("artist_idx")) || J.is(c, "artist_idx", q.p("artist_idx")))
                    && (offset <= 0 || J.l(c, "post_idx") < offset));
            l.sort(desc("post_idx"));
            JsonArray out = new JsonArray();
            for (JsonObject c : page(l, 0, q.i("limit", 20))) {
                JsonObject p = post(J.l(c, "post_idx"));
                if (p != null) out.add(post(p, me));
            }
            return out;
        });
        r.get("/artists/{artist_idx}/connects", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : page(s.where("connects", c -> J.is(c, "artist_idx", q.p("artist_idx"))), q.i("offset", 0), q.i("limit", 20)))
                out.add(connect(c, q.me()));
            return out;
        });
        r.get("/artists/{artist_idx}/connects/{connect_idx}", q -> connect(needConnect(q), q.me()));
        r.post("/artists/{artist_idx}/connects/{connect_idx}", this::joinConnect);
        r.get("/artists/{artist_idx}/connects/{connect_idx}/reward/check", q -> J.o("reward", rewarded(needConnect(q), J.l(me(q), "idx"))));
        r.get("/missions", q -> missions(me(q)));
        r.post("/missions/{idx}", q -> {
            JsonObject u = me(q);
            progress(J.l(u, "idx"), needMission(q));
            return missions(u);
        });
        r.post("/missions/{idx}/reward", this::claim);
    }

    // ---- artists

    private JsonObject needArtist(String idx) {
        JsonObject a = s.byKey("artists", "artist_idx", idx);
        if (a == null) throw new ApiError(404, "NOT_FOUND", "no artist " + idx);
        return a;
    }

    private boolean favorite(long user, Object artist) {
        return s.first("favorites", f -> J.l(f, "user_idx") == user && J.is(f, "artist_idx", artist)) != null;
    }

    private JsonObject artwork(JsonObject a, long viewer) {
        return J.o("artist_idx", J.s(a, "artist_idx"), "name", J.s(a, "name"), "description", J.s(a, "description"),
                "cover_img", J.s(a, "cover_img"), "keywords", J.s(a, "keywords"), "favorite", favorite(viewer, J.s(a, "artist_idx")));
    }

    private JsonObject channel(JsonObject a, long viewer) {
        String idx = J.s(a, "artist_idx");
        JsonObject o = artwork(a, viewer);
        long since = dayStart(now()) - DAY;
        o.addProperty("yesterday_posts", s.where("posts", p -> J.is(p, "artist_idx", idx) && live(p) && J.l(p, "created") >= since
                && J.l(p, "created") < since + DAY).size());
        o.addProperty("posts", s.where("posts", p -> J.is(p, "artist_idx", idx) && live(p)).size());
        o.addProperty("favorites", count("favorites", "artist_idx", idx));
        o.addProperty("items", s.where("contents", c -> J.is(c, "artist_idx", idx) && visible(c)).size());
        o.addProperty("search_cover_img", J.s(a, "search_cover_img"));
        o.addProperty("wall_cover_img", J.s(a, "wall_cover_img"));
        return o;
    }

    private Object favorites(Req q, JsonArray add, JsonArray remove) {
        long me = J.l(me(q), "idx");
        for (JsonElement e : remove) s.remove("favorites", f -> J.l(f, "user_idx") == me && J.is(f, "artist_idx", e.getAsString()));
        for (JsonElement e : add) {
            needArtist(e.getAsString());
            if (!favorite(me, e.getAsString())) {
                s.insert("favorites", J.o("user_idx", me, "artist_idx", e.getAsLong(), "created", now()));
                track(me, "FAVORITE");
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject f : s.where("favorites", f -> J.l(f, "user_idx") == me)) out.add(J.l(f, "artist_idx"));
        return J.o("artist_idxs", out);
    }

    // ---- posts

    private boolean live(JsonObject p) { return J.s(p, "deleted").isEmpty(); }

    private JsonObject post(long idx) {
        JsonObject p = s.byKey("posts", "idx", idx);
        return p != null && live(p) ? p : null;
    }

    private JsonObject needPost(String idx) {
        JsonObject p = s.byKey("posts", "idx", idx);
        if (p == null || !live(p)) throw new ApiError(404, "NOT_FOUND", "no post " + idx);
        return p;
    }

    private List<JsonObject> posts(java.util.function.Predicate<JsonObject> f, Req q) {
        long offset = q.l("offset", 0);
        List<JsonObject> l = s.where("posts", p -> live(p) && f.test(p) && (offset <= 0 || J.l(p, "idx") < offset));
        l.sort(desc("idx"));
        return page(l, 0, q.i("limit", 20));
    }

    private JsonArray posts(List<JsonObject> l, long viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject p : l) out.add(post(p, viewer));
        return out;
    }

    /** One post in the IdolPostInfo shape; file paths are below `host`. */
    JsonObject post(JsonObject p, long viewer) {
        long idx = J.l(p, "idx");
        JsonObject u = user(J.l(p, "user_idx")), a = s.byKey("artists", "artist_idx", J.l(p, "artist_idx"));
        JsonArray files = new JsonArray();
        for (JsonElement e : strings(p.get("files"))) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("post_idx", String.valueOf(idx));
            f.addProperty("host", CDN);
            f.addProperty("created", iso(J.l(p, "created")));
            f.add("meta", J.o("width", J.l(f, "width"), "height", J.l(f, "height")));
            files.add(f);
        }
        JsonObject o = J.o("artist_idx", String.valueOf(J.l(p, "artist_idx")), "artist_name", J.s(a, "name"), "artist_cover_img", J.s(a, "cover_img"),
                "post_idx", String.valueOf(idx), "user_idx", String.valueOf(J.l(p, "user_idx")), "created", iso(J.l(p, "created")),
                "username", J.s(u, "id"), "fullname", J.s(u, "nickname"), "profile_img", J.s(u, "profile_img"), "text", J.s(p, "text"),
                "user", J.s(u, "id"), "hash", hash("post", idx), "country", J.s(u, "country"), "timestamp", J.l(p, "created"),
                "follow", follows(viewer, J.l(p, "user_idx")),
                "like", s.first("post_likes", l -> J.l(l, "post_idx") == idx && J.l(l, "user_idx") == viewer) != null,
                "favorite", favorite(viewer, J.l(p, "artist_idx")),
                "collection", s.first("collections", c -> J.l(c, "post_idx") == idx && J.l(c, "user_idx") == viewer) != null,
                "likes", count("post_likes", "post_idx", idx), "total_views", J.l(p, "views"),
                "comments", s.where("comments", c -> J.is(c, "kind", "post") && J.is(c, "key_idx", idx) && J.s(c, "deleted").isEmpty()).size(),
                "lastest_badge", J.s(u, "latest_badge"));
        o.add("contents", files);
        return o;
    }

    private Object writePost(Req q) throws Exception {
        JsonObject u = me(q), a = needArtist(q.p("artist_idx"));
        String text = q.p("text", "");
        List<Req.Part> parts = q.files.getOrDefault("files", List.of());
        if (text.isBlank() && parts.isEmpty()) throw new ApiError(422, "EMPTY_POST", "text or files required");
        long idx = s.nextId("posts");
        JsonArray meta;
        try { meta = JsonParser.parseString(q.p("meta", "[]")).getAsJsonArray(); } catch (RuntimeException e) { meta = new JsonArray(); }
        JsonArray files = new JsonArray();
        Set<String> used = new HashSet<>();
        List<JsonObject> metas = new ArrayList<>();
        for (JsonElement e : meta) metas.add(e.getAsJsonObject());
        for (int i = 0; i < metas.size(); i++) {
            JsonObject m = metas.get(i);
            Req.Part part = byName(parts, J.s(m, "filename"));
            if (part == null) continue;
            used.add(part.filename);
            String path = "/up" + save(part, "up", "posts/" + idx, String.valueOf(i));
            JsonObject f = J.o("idx", String.valueOf(files.size() + 1), "type", J.s(m, "type"), "content", path, "main_image", path,
                    "width", J.l(m, "width"), "height", J.l(m, "height"), "size", part.data.length);
            if (J.is(m, "type", "video") && i + 1 < metas.size() && J.s(metas.get(i + 1), "filename").startsWith("main_image_")) {
                Req.Part cover = byName(parts, J.s(metas.get(++i), "filename"));
                if (cover != null) {
                    used.add(cover.filename);
                    f.addProperty("main_image", "/up" + save(cover, "up", "posts/" + idx, i + "_cover"));
                }
            }
            files.add(f);
        }
        for (Req.Part part : parts) {
            if (used.contains(part.filename)) continue;
            String path = "/up" + save(part, "up", "posts/" + idx, "x" + files.size());
            files.add(J.o("idx", String.valueOf(files.size() + 1), "type", part.type.startsWith("video") ? "video" : "image",
                    "content", path, "main_image", path, "size", part.data.length));
        }
        JsonObject p = s.insert("posts", J.o("idx", idx, "artist_idx", J.l(a, "artist_idx"), "user_idx", J.l(u, "idx"), "text", text,
                "files", files, "created", now(), "views", 0));
        track(J.l(u, "idx"), "POST");
        return post(p, J.l(u, "idx"));
    }

    private static Req.Part byName(List<Req.Part> parts, String name) {
        for (Req.Part p : parts) if (p.filename.equals(name)) return p;
        return null;
    }

    private Object deletePost(Req q, boolean admin) {
        JsonObject u = me(q), p = needPost(q.p("post_idx"));
        boolean isAdmin = J.l(u, "role") == 1;
        if (admin ? !isAdmin : J.l(p, "user_idx") != J.l(u, "idx") && !isAdmin) throw new ApiError(403, "FORBIDDEN", "not allowed");
        p.addProperty("deleted", iso(now()));
        s.touch();
        return J.o("post_idx", String.valueOf(J.l(p, "idx")));
    }

    // ---- connects: a support project that fans join until it reaches its goal; joining may cost a price

    private JsonObject needConnect(Req q) {
        JsonObject c = s.first("connects", x -> J.is(x, "idx", q.p("connect_idx")) && J.is(x, "artist_idx", q.p("artist_idx")));
        if (c == null) throw new ApiError(404, "NOT_FOUND", "no connect");
        return c;
    }

    private long score(JsonObject c) {
        return s.where("connect_joins", j -> J.l(j, "connect_idx") == J.l(c, "idx")).size();
    }

    /** Whether the user holds a ticket to the connect's live: joining a connect with a live gives one. */
    private boolean rewarded(JsonObject c, long user) {
        return s.first("tickets", t -> J.l(t, "user_idx") == user && J.l(t, "live_idx") == J.l(c, "live_idx")) != null;
    }

    private JsonObject connect(JsonObject c, long viewer) {
        JsonObject o = c.deepCopy();
        long total = score(c);
        o.addProperty("idx", String.valueOf(J.l(c, "idx")));
        o.addProperty("score", 1); // what one join adds: total_score counts the joins
        o.addProperty("total_score", total);
        o.addProperty("over_score", total >= J.l(c, "max_score"));
        o.addProperty("server_date", iso(now()));
        o.addProperty("start_date", iso(J.l(c, "start")));
        o.addProperty("end_date", iso(J.l(c, "end")));
        o.addProperty("status", now() < J.l(c, "start") ? "wait" : now() < J.l(c, "end") ? "progress" : "close");
        o.addProperty("available", yn(joinable(c, viewer) == null));
        o.addProperty("comments", s.where("comments", x -> J.is(x, "kind", "connect") && J.is(x, "key_idx", J.l(c, "idx"))).size());
        o.addProperty("ticket", rewarded(c, viewer));
        if (!o.has("live_idx")) o.addProperty("live_idx", -1);
        return o;
    }

    private String joinable(JsonObject c, long user) {
        if (now() < J.l(c, "start")) return "CONNECT_ERROR_WAIT";
        if (now() >= J.l(c, "end")) return "CONNECT_ERROR_CLOSE";
        long limit = J.l(c, "limit");
        if (limit <= 0) return null;
        long since = J.is(c, "limit_type", "DAY") ? dayStart(now()) : 0;
        long mine = s.where("connect_joins", j -> J.l(j, "connect_idx") == J.l(c, "idx") && J.l(j, "user_idx") == user && J.l(j, "created") >= since).size();
        return mine >= limit ? "CONNECT_ERROR_LIMIT_COUNT" : null;
    }

    private Object joinConnect(Req q) {
        JsonObject u = me(q), c = needConnect(q);
        String why = joinable(c, J.l(u, "idx"));
        if (why != null) throw new ApiError(400, why, "cannot join now");
        JsonObject w = pay(u, J.s(c, "price_type"), J.l(c, "price"), "connect", J.o("connect_idx", J.l(c, "idx")));
        s.insert("connect_joins", J.o("connect_idx", J.l(c, "idx"), "user_idx", J.l(u, "idx"), "created", now()));
        if (J.l(c, "live_idx") > 0 && !rewarded(c, J.l(u, "idx")))
            s.insert("tickets", J.o("user_idx", J.l(u, "idx"), "product_idx", J.l(c, "reward_key"), "live_idx", J.l(c, "live_idx"), "count", 1,
                    "purchased_method", "reward", "created", now()));
        track(J.l(u, "idx"), "CONNECT");
        JsonObject o = connect(c, J.l(u, "idx"));
        o.add("wallet", w);
        return o;
    }

    // ---- missions

    private JsonObject needMission(Req q) {
        JsonObject m = s.byKey("missions", "idx", q.p("idx"));
        if (m == null) throw new ApiError(404, "NOT_FOUND", "no mission");
        return m;
    }

    /** The caller's progress; the daily check-in mission starts over each day. */
    private JsonObject progress(long user, JsonObject m) {
        JsonObject p = s.first("mission_progress", x -> J.l(x, "user_idx") == user && J.l(x, "mission_idx") == J.l(m, "idx"));
        if (p == null) p = s.insert("mission_progress", J.o("user_idx", user, "mission_idx", J.l(m, "idx"), "current_count", 0, "rewarded", false));
        if (J.is(m, "type", "ATTENDANCE") && J.l(p, "last_check") < dayStart(now()) && J.l(p, "current_count") > 0) {
            p.addProperty("current_count", 0);
            p.addProperty("rewarded", false);
        }
        return p;
    }

    private JsonObject missions(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonObject m : s.all("missions")) {
            JsonObject p = progress(J.l(u, "idx"), m), o = m.deepCopy();
            boolean open = (J.l(m, "start") == 0 || J.l(m, "start") <= now()) && (J.l(m, "end") == 0 || J.l(m, "end") > now());
            o.addProperty("type", J.is(m, "type", "ATTENDANCE") ? "day" : "total");
            o.addProperty("current_count", J.l(p, "current_count"));
            o.addProperty("reward", p.get("rewarded").getAsBoolean());
            o.addProperty("status", open ? "ACTIVE" : "END");
            o.addProperty("start_date", J.l(m, "start") == 0 ? "" : iso(J.l(m, "start")));
            long end = J.l(m, "end") == 0 && J.is(m, "type", "ATTENDANCE") ? dayStart(now()) + DAY : J.l(m, "end");
            o.addProperty("end_date", end == 0 ? "" : fmt("yyyy-MM-dd'T'HH:mm:ss'Z'", end));
            out.add(o);
        }
        return J.o("server_date", iso(now()), "missions", out);
    }

    /** Claims a reward once the mission's count is reached; claiming the check-in mission is the check-in. */
    private Object claim(Req q) {
        JsonObject u = me(q), m = needMission(q), p = progress(J.l(u, "idx"), m);
        if (p.get("rewarded").getAsBoolean()) throw new ApiError(409, "ALREADY_REWARDED", "reward already claimed");
        if (J.is(m, "type", "ATTENDANCE") && J.l(p, "last_check") < dayStart(now())) {
            J.inc(p, "current_count", 1);
            p.addProperty("last_check", now());
        }
        if (J.l(p, "current_count") < J.l(m, "count")) return missions(u);
        p.addProperty("rewarded", true);
        move(u, J.s(m, "reward_type"), J.l(m, "reward_amount"), "mission " + J.l(m, "idx"), null);
        return missions(u);
    }
}
