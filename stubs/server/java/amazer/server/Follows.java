// Part of the stand-in replacement for the app's backend: follows, follower lists, recommended and searched users.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

final class Follows extends Api {
    Follows(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.legacy("/user/follow.json", q -> {
            follow(actor(q), q.l("user_idx", 0));
            return J.o("result", "1", "follow_yn", "Y");
        });
        r.legacy("/user/unfollow.json", q -> {
            long me = J.l(actor(q), "idx"), to = q.l("user_idx", 0);
            s.remove("follows", f -> J.l(f, "from") == me && J.l(f, "to") == to);
            return J.o("result", "1", "follow_yn", "N");
        });
        r.legacy("/user/recommend/follow_multiple.json", q -> {
            JsonObject u = actor(q);
            for (String v : q.all("users")) for (String idx : v.split(",")) follow(u, Long.parseLong(idx.trim()));
            return J.o("result", "1");
        });
        r.legacy("/user/followers.json", q -> list(q, "to", "from"));
        r.legacy("/user/followings.json", q -> list(q, "from", "to"));
        r.legacy("/user/recent.json", q -> {
            List<JsonObject> l = s.where("users", u -> !J.is(u, "status", "blocked"));
            l.sort(desc("idx"));
            JsonArray out = new JsonArray();
            for (JsonObject u : page(l, q.i("offset", 0), q.i("limit", 20))) out.add(profile(u, q.me()));
            return J.o("result", out);
        });
        r.legacy("/search/user.json", q -> {
            String k = q.p("keyword", "").replace("@", "").toLowerCase();
            boolean onlyFollowing = "Y".equals(q.p("follow_yn"));
            List<JsonObject> l = s.where("users", u -> (J.s(u, "id").toLowerCase().contains(k) || J.s(u, "nickname").toLowerCase().contains(k))
                    && (!onlyFollowing || follows(q.me(), J.l(u, "idx"))));
            l.sort(Comparator.comparingInt((JsonObject u) -> -count("follows", "to", J.l(u, "idx"))));
            JsonArray out = new JsonArray();
            for (JsonObject u : page(l, q.i("offset", 0), q.i("limit", 20))) out.add(who(u, q.me()));
            return J.o("result", out);
        });
        r.legacy("/search/url.json", q -> {
            JsonObject urls = s.config().has("search_urls") ? s.config().getAsJsonObject("search_urls") : new JsonObject();
            JsonArray out = new JsonArray();
            if (urls.has(q.p("mode", ""))) out.add(J.o("url", J.s(urls, q.p("mode", ""))));
            return J.o("result", out);
        });
        r.get("/v2/curation/users/follow/signup", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.all("follow_curations")) {
                List<JsonObject> users = new java.util.ArrayList<>();
                for (JsonElement e : strings(c.get("user_idxs"))) if (user(e.getAsLong()) != null) users.add(user(e.getAsLong()));
                if (users.isEmpty()) {
                    users = s.where("users", u -> J.l(u, "idx") != q.me());
                    users.sort(Comparator.comparingInt((JsonObject u) -> -count("follows", "to", J.l(u, "idx"))));
                    users = page(users, 0, 20);
                }
                JsonArray ua = new JsonArray();
                int order = 0;
                for (JsonObject u : users) {
                    JsonObject w = who(u, q.me());
                    w.addProperty("title", J.s(u, "nickname"));
                    w.addProperty("description", J.s(u, "description"));
                    w.addProperty("sort_order", order++);
                    w.addProperty("curation_sort_order", J.l(c, "sort_order"));
                    w.addProperty("latest_user_badge", J.s(u, "latest_badge"));
                    ua.add(w);
                }
                JsonObject o = J.o("curation_idx", J.l(c, "idx"), "title", J.s(c, "title"), "description", J.s(c, "description"));
                o.add("users", ua);
                out.add(o);
            }
            return out;
        });
    }

    void follow(JsonObject u, long to) {
        long me = J.l(u, "idx");
        if (to == me || user(to) == null) throw new ApiError(422, "INVALID_TARGET", "cannot follow " + to);
        if (follows(me, to)) return;
        s.insert("follows", J.o("from", me, "to", to, "created", now()));
        notify(to, me, "FOLLOW_USER", null);
    }

    private Object list(Req q, String key, String other) {
        long target = q.l("user_idx", q.me());
        List<JsonObject> l = s.where("follows", f -> J.l(f, key) == target);
        l.sort(desc("created"));
        JsonArray out = new JsonArray();
        for (JsonObject f : page(l, q.i("offset", 0), q.i("limit", 30))) {
            JsonObject u = user(J.l(f, other));
            if (u != null) out.add(who(u, q.me()));
        }
        return J.o("result", out);
    }
}
