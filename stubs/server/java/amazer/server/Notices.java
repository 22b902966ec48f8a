// Part of the stand-in replacement for the app's backend: notices, notifications, notification and push settings, logs, home cards.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

final class Notices extends Api {
    Notices(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.legacy("/user/notice.json", q -> {
            String os = q.p("os", "android");
            return J.o("result", J.a(s.where("notices", n -> J.is(n, "show_yn", "Y") && (J.s(n, "os").isEmpty() || J.is(n, "os", os)))));
        });
        r.legacy("/log/push_open.json", q -> log(q, "push_open", "fcm_msg_id"));
        r.legacy("/log/share.json", q -> log(q, "share", "sns", "user1", "user2"));
        r.legacy("/user/reaction_message.json", q -> {
            JsonObject u = actor(q);
            long to = q.l("receiver_idx", 0);
            if (user(to) == null) return J.o("result", "-1", "message", "no receiver");
            JsonObject n = s.byKey("notifications", "idx", q.p("activity_idx", "-"));
            if (n != null && J.l(n, "user_idx") == J.l(u, "idx")) n.addProperty("reaction", true);
            s.insert("reactions", J.o("from", J.l(u, "idx"), "to", to, "emoji_url", q.p("emoji_url", ""), "message", q.p("message", ""),
                    "activity_id", q.p("activity_id", ""), "activity_idx", q.p("activity_idx", ""), "created", now()));
            return J.o("result", "1");
        });
        r.get("/users/notifications/activities", this::activities);
        r.get("/users/notifications/options", q -> options(me(q)));
        r.post("/users/notifications/options", q -> {
            JsonObject u = me(q);
            String group = q.p("group", "");
            if (group.isEmpty()) throw new ApiError(422, "INVALID_PARAMETER", "group required");
            JsonObject o = prefs(u, "notification_options");
            o.addProperty(group, q.p("value", ""));
            s.touch();
            return options(u);
        });
        r.get("/push/options", q -> {
            JsonObject values = prefs(me(q), "push_options");
            JsonArray out = new JsonArray();
            for (JsonObject p : s.all("push_options")) {
                JsonObject o = p.deepCopy();
                if (values.has(J.s(p, "type"))) o.add("value", values.get(J.s(p, "type")));
                out.add(o);
            }
            return out;
        });
        r.post("/push/options/save", q -> {
            JsonObject values = prefs(me(q), "push_options");
            for (JsonElement e : strings(q.body().get("options"))) {
                JsonObject o = e.getAsJsonObject();
                if (s.byKey("push_options", "type", J.s(o, "type")) != null) values.addProperty(J.s(o, "type"), J.l(o, "value"));
            }
            s.touch();
            return values;
        });
        r.get("/home/feeds_001.json", q -> {
            JsonObject feed = s.config().has("home_feeds") ? s.config().getAsJsonObject("home_feeds") : J.o("random", false);
            JsonArray items = new JsonArray();
            for (JsonObject it : s.all("home_items")) {
                if (J.l(it, "end") > 0 && J.l(it, "end") < now()) continue;
                items.add(it);
            }
            JsonObject o = feed.deepCopy();
            o.add("items", items);
            return Res.json(200, o);
        });
    }

    private JsonObject log(Req q, String kind, String... keys) {
        JsonObject row = J.o("kind", kind, "user_idx", q.me(), "created", now());
        for (String k : keys) row.addProperty(k, q.p(k, ""));
        s.insert("logs", row);
        return J.o("result", "1");
    }

    private JsonObject prefs(JsonObject u, String key) {
        if (!u.has(key) || !u.get(key).isJsonObject()) u.add(key, new JsonObject());
        return u.getAsJsonObject(key);
    }

    private JsonArray options(JsonObject u) {
        JsonObject mine = prefs(u, "notification_options");
        JsonArray out = new JsonArray();
        for (JsonElement e : strings(s.config().get("notification_groups"))) {
            JsonObject g = e.getAsJsonObject();
            out.add(J.o("group", J.s(g, "group"), "value", mine.has(J.s(g, "group")) ? J.s(mine, J.s(g, "group")) : J.s(g, "value")));
        }
        return out;
    }

    /** The caller's notifications, newest first, in the NotificationInfo shape. */
    private Object activities(Req q) {
        JsonObject u = me(q);
        long me = J.l(u, "idx"), offset = q.l("offset", 0);
        List<JsonObject> l = s.where("notifications", n -> J.l(n, "user_idx") == me && (offset <= 0 || J.l(n, "idx") < offset));
        l.sort(desc("idx"));
        JsonArray out = new JsonArray();
        for (JsonObject n : page(l, 0, q.i("limit", 20))) {
            JsonObject from = user(J.l(n, "sender_idx"));
            JsonObject sender = who(from, me);
            JsonObject o = J.o("idx", String.valueOf(J.l(n, "idx")), "created", iso(J.l(n, "created")), "type", J.s(n, "type"),
                    "message", J.s(n, "comment"), "followed", follows(me, J.l(n, "sender_idx")), "reaction", J.l(n, "reaction") > 0 || J.s(n, "reaction").equals("true"),
                    "sender", sender, "user", sender,
                    "data", J.o("artist_idx", J.s(n, "artist_idx"), "comment_idx", J.s(n, "comment_idx"), "post_idx", J.s(n, "post_idx"), "comment", J.s(n, "comment")));
            JsonObject c = content(J.s(n, "content_idx"));
            if (c != null) o.add("content", J.o("idx", String.valueOf(J.l(c, "idx")), "user_idx", String.valueOf(J.l(c, "user_idx")),
                    "audio_idx", J.s(c, "audio_idx"), "video", J.s(c, "video"), "stillcut", J.s(c, "stillcut"), "thumbnail", J.s(c, "stillcut"),
                    "status", visible(c) ? "1" : "0", "created", iso(J.l(c, "created"))));
            JsonObject p = s.byKey("posts", "idx", J.s(n, "post_idx"));
            if (p != null) {
                JsonObject a = s.byKey("artists", "artist_idx", J.l(p, "artist_idx"));
                JsonArray files = strings(p.get("files"));
                o.add("post", J.o("idx", String.valueOf(J.l(p, "idx")), "artist_idx", String.valueOf(J.l(p, "artist_idx")), "artist_name", J.s(a, "name"),
                        "artist_cover_img", J.s(a, "cover_img"), "artist_search_cover_img", J.s(a, "search_cover_img"),
                        "artist_wall_cover_img", J.s(a, "wall_cover_img"), "status", J.s(p, "deleted").isEmpty() ? "1" : "0",
                        "post_main_image", files.size() > 0 ? CDN + J.s(files.get(0).getAsJsonObject(), "main_image") : ""));
            }
            out.add(o);
        }
        return out;
    }
}
