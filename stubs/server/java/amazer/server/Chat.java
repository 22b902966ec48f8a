// Part of the stand-in replacement for the app's backend: chat room lists, chat pushes, blocks and reports (messages live in the realtime database).
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

final class Chat extends Api {
    Chat(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.get("/chat/list", q -> {
            long me = J.l(me(q), "idx");
            List<JsonObject> rooms = s.where("chat_rooms", c -> (J.l(c, "a") == me || J.l(c, "b") == me) && J.l(c, "updated") > J.l(c, "hidden_" + me));
            rooms.sort(desc("updated"));
            JsonArray out = new JsonArray();
            int limit = q.i("limit", 20);
            for (JsonObject c : q.p("offset") != null ? after(rooms, "chat_id", q.p("offset"), limit) : page(rooms, 0, limit)) {
                long other = J.l(c, "a") == me ? J.l(c, "b") : J.l(c, "a");
                long from = J.l(c, "sender");
                out.add(J.o("chat_id", J.s(c, "chat_id"), "_id", J.s(c, "chat_id"), "msg", J.s(c, "msg"), "msg_type", J.s(c, "msg_type"),
                        "updated", iso(J.l(c, "updated")), "updated_long", J.l(c, "updated"),
                        "sender", who(user(from), me), "receiver", who(user(from == me ? other : me), me)));
            }
            return out;
        });
        r.delete("/chat/{room}", q -> {
            long me = J.l(me(q), "idx");
            JsonObject c = s.byKey("chat_rooms", "chat_id", q.p("room"));
            if (c == null || J.l(c, "a") != me && J.l(c, "b") != me) throw new ApiError(404, "NOT_FOUND", "no such room");
            c.addProperty("hidden_" + me, now());
            s.touch();
            return J.o("chat_id", J.s(c, "chat_id"));
        });
        r.post("/chat/send/user", q -> {
            JsonObject u = me(q), to = user(q.l("receiver_idx", 0));
            long me = J.l(u, "idx");
            if (to == null || J.l(to, "idx") == me) throw new ApiError(404, "NOT_FOUND", "no receiver");
            if (blocked(J.l(to, "idx"), me) || blocked(me, J.l(to, "idx"))) throw new ApiError(403, "BLOCKED_USER", "chat blocked");
            if (J.is(to, "chat_yn", "N") && J.l(u, "role") != 1) throw new ApiError(403, "CHAT_DISABLED", "this user does not take messages");
            long a = Math.min(me, J.l(to, "idx")), b = Math.max(me, J.l(to, "idx"));
            String id = a + "x" + b;
            JsonObject c = s.byKey("chat_rooms", "chat_id", id);
            if (c == null) c = s.insert("chat_rooms", J.o("chat_id", id, "a", a, "b", b));
            long at = q.l("updated", now());
            c.addProperty("msg", q.p("msg", ""));
            c.addProperty("msg_type", q.p("msg_type", "text"));
            c.addProperty("sender", me);
            c.addProperty("updated", at > 0 ? at : now());
            if (!"Y".equals(q.p("push_off")) && J.is(to, "push_yn", "Y"))
                s.insert("push_outbox", J.o("token", J.s(to, "fcm_token"), "user_idx", J.l(to, "idx"), "landing", "CHAT_ROOM", "chat_id", id,
                        "send_user_idx", me, "send_username", J.s(u, "nickname"), "body", q.p("msg", ""), "created", now()));
            return J.o("chat_id", id, "updated", iso(J.l(c, "updated")));
        });
        r.get("/v2/chat/blocks", q -> {
            long me = J.l(me(q), "idx");
            JsonArray out = new JsonArray();
            for (JsonObject bl : s.where("chat_blocks", bl -> J.l(bl, "user_idx") == me)) {
                JsonObject t = user(J.l(bl, "target_idx"));
                out.add(J.o("id", J.s(t, "id"), "nickname", J.s(t, "nickname"), "profile_img", J.s(t, "profile_img"),
                        "reg_time", ymd(J.l(bl, "created")), "user_idx", String.valueOf(J.l(bl, "target_idx"))));
            }
            return out;
        });
        r.get("/v2/chat/blocks/{target}", q -> {
            long me = J.l(me(q), "idx"), t = q.l("target", 0);
            return J.o("user_block_yn", yn(blocked(me, t)), "target_block_yn", yn(blocked(t, me)));
        });
        r.post("/v2/chat/blocks/{target}", q -> {
            long me = J.l(me(q), "idx"), t = q.l("target", 0);
            if (user(t) == null || t == me) throw new ApiError(404, "NOT_FOUND", "no such user");
            s.remove("chat_blocks", bl -> J.l(bl, "user_idx") == me && J.l(bl, "target_idx") == t);
            if (!"N".equals(q.p("block_yn", "Y"))) s.insert("chat_blocks", J.o("user_idx", me, "target_idx", t, "created", now()));
            return J.o("user_block_yn", yn(blocked(me, t)), "target_block_yn", yn(blocked(t, me)));
        });
        r.post("/v2/chat/{chat_id}/report", q -> {
            long me = J.l(me(q), "idx");
            s.insert("reports", J.o("kind", "chat", "user_idx", me, "target_idx", q.p("chat_id"), "created", now()));
            return J.o("chat_id", q.p("chat_id"));
        });
    }

    private boolean blocked(long by, long target) {
        return s.first("chat_blocks", bl -> J.l(bl, "user_idx") == by && J.l(bl, "target_idx") == target) != null;
    }
}
