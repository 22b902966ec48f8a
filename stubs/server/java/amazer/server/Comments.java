// Part of the stand-in replacement for the app's backend: comments and replies on videos, artist posts and connects.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

final class Comments extends Api {
    Comments(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.legacy("/content/add_comment.json", q -> videoComment(q, false));
        r.legacy("/content/add_re_comment.json", q -> videoComment(q, true));
        r.put("/v2/contents/{content_idx}/comments", q -> {
            JsonObject c = needContent(q.p("content_idx"));
            c.addProperty("comments", Math.max(0, q.l("count", 0)));
            s.touch();
            return J.o("comments", J.l(c, "comments"));
        });
        r.get("/comments/posts/{key}", q -> list(q, "post"));
        r.post("/comments/posts/{key}", q -> write(q, "post"));
        r.get("/comments/connect/{key}", q -> list(q, "connect"));
        r.post("/comments/connect/{key}", q -> write(q, "connect"));
        r.delete("/comments/{idx}", q -> {
            JsonObject u = me(q), c = need(q);
            if (J.l(c, "user_idx") != J.l(u, "idx") && J.l(u, "role") != 1) throw new ApiError(403, "FORBIDDEN", "not yours");
            c.addProperty("deleted", iso(now()));
            s.touch();
            return reply(c, J.l(u, "idx"));
        });
        r.post("/comments/{idx}/like", q -> {
            JsonObject u = me(q), c = need(q);
            long me = J.l(u, "idx"), idx = J.l(c, "idx");
            if (s.first("comment_likes", l -> J.l(l, "comment_idx") == idx && J.l(l, "user_idx") == me) == null) {
                s.insert("comment_likes", J.o("comment_idx", idx, "user_idx", me, "created", now()));
                notify(J.l(c, "user_idx"), me, "LIKE_POST_COMMENT", J.o("comment_idx", idx, "post_idx", J.l(c, "key_idx"), "kind", J.s(c, "kind")));
            }
            return reply(c, me);
        });
        r.delete("/comments/{idx}/like", q -> {
            JsonObject u = me(q), c = need(q);
            s.remove("comment_likes", l -> J.l(l, "comment_idx") == J.l(c, "idx") && J.l(l, "user_idx") == J.l(u, "idx"));
            return reply(c, J.l(u, "idx"));
        });
    }

    private JsonObject need(Req q) {
        JsonObject c = s.byKey("comments", "idx", q.p("idx"));
        if (c == null || !J.s(c, "deleted").isEmpty()) throw new ApiError(404, "NOT_FOUND", "no comment");
        return c;
    }

    private Object videoComment(Req q, boolean re) {
        JsonObject u = actor(q), c = needContent(q.p("content_idx"));
        String msg = q.p("message", "");
        if (msg.isBlank()) return J.o("result", "-1", "message", "empty");
        long me = J.l(u, "idx");
        s.insert("video_comments", J.o("content_idx", J.l(c, "idx"), "user_idx", me, "receiver_idx", q.l("receiver_idx", 0),
                "message", msg, "created", now()));
        J.inc(c, "comments", 1);
        JsonObject extra = J.o("content_idx", J.l(c, "idx"), "comment", msg);
        notify(J.l(c, "user_idx"), me, "COMMENT_USER_CONTENT", extra);
        if (re) notify(q.l("receiver_idx", 0), me, "RECOMMENT_USER_CONTENT", extra);
        track(me, "COMMENT");
        return J.o("result", "1", "comments", J.l(c, "comments"));
    }

    /** One comment in the PostReplyInfo shape; `comment` is the rich-text JSON as a string. */
    JsonObject reply(JsonObject c, long viewer) {
        long idx = J.l(c, "idx");
        JsonObject u = user(J.l(c, "user_idx"));
        boolean liked = s.first("comment_likes", l -> J.l(l, "comment_idx") == idx && J.l(l, "user_idx") == viewer) != null;
        boolean gone = !J.s(c, "deleted").isEmpty();
        return J.o("idx", idx, "user_idx", J.l(c, "user_idx"), "parent_idx", J.s(c, "parent_idx"), "comment", gone ? "[]" : J.s(c, "comment"),
                "profile_img", J.s(u, "profile_img"), "username", J.s(u, "id"), "fullname", J.s(u, "nickname"), "country", J.s(u, "country"),
                "likes", count("comment_likes", "comment_idx", idx),
                "comments", s.where("comments", x -> J.l(x, "parent_idx") == idx && J.s(x, "deleted").isEmpty()).size(),
                "created", iso(J.l(c, "created")), "deleted", gone ? J.s(c, "deleted") : null, "updated", iso(J.l(c, "created")),
                "type", J.s(c, "kind"), "key_idx", J.s(c, "key_idx"), "like", liked);
    }

    private Object list(Req q, String kind) {
        String key = q.p("key"), parent = q.p("parent_idx", "");
        long offset = q.l("offset", 0);
        List<JsonObject> l = s.where("comments", c -> J.is(c, "kind", kind) && J.is(c, "key_idx", key)
                && (parent.isEmpty() ? J.s(c, "parent_idx").isEmpty() : J.is(c, "parent_idx", parent))
                && (offset <= 0 || J.l(c, "idx") < offset));
        l.sort(desc("idx"));
        JsonArray out = new JsonArray();
        for (JsonObject c : page(l, 0, q.i("limit", 20))) {
            JsonObject o = reply(c, q.me());
            JsonArray subs = new JsonArray();
            for (JsonObject sub : s.where("comments", x -> J.l(x, "parent_idx") == J.l(c, "idx"))) subs.add(reply(sub, q.me()));
            o.add("subs", subs);
            out.add(o);
        }
        return out;
    }

    private Object write(Req q, String kind) {
        JsonObject u = me(q), b = q.body();
        String key = q.p("key");
        JsonObject target = kind.equals("post") ? s.byKey("posts", "idx", key) : s.byKey("connects", "idx", key);
        if (target == null) throw new ApiError(404, "NOT_FOUND", "no " + kind);
        JsonElement comment = b.get("comment");
        if (comment == null || comment.isJsonNull() || comment.toString().length() < 3) throw new ApiError(422, "EMPTY_COMMENT", "empty comment");
        long me = J.l(u, "idx");
        JsonObject c = s.insert("comments", J.o("kind", kind, "key_idx", key, "parent_idx", J.s(b, "parent_idx"), "user_idx", me,
                "comment", comment.isJsonPrimitive() ? comment.getAsString() : comment.toString(), "created", now()));
        if (kind.equals("post")) {
            notify(J.l(target, "user_idx"), me, "COMMENT_POST", J.o("post_idx", J.l(target, "idx"), "artist_idx", J.l(target, "artist_idx"),
                    "comment_idx", J.l(c, "idx"), "comment", plain(comment)));
            JsonObject parent = s.byKey("comments", "idx", J.s(b, "parent_idx"));
            if (parent != null) notify(J.l(parent, "user_idx"), me, "TAG_POST_COMMENT", J.o("post_idx", J.l(target, "idx"),
                    "artist_idx", J.l(target, "artist_idx"), "comment_idx", J.l(c, "idx"), "comment", plain(comment)));
        }
        track(me, "COMMENT");
        return reply(c, me);
    }

    /** The comment's plain text, as the app shows it: the texts of its rich-text items in order. */
    private static String plain(JsonElement comment) {
        if (!comment.isJsonArray()) return comment.getAsString();
        StringBuilder t = new StringBuilder();
        for (JsonElement e : comment.getAsJsonArray()) t.append(J.s(e.getAsJsonObject().getAsJsonObject("content"), "text"));
        return t.toString();
    }
}
