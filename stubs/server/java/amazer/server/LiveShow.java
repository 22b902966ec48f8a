// Part of the stand-in replacement for the app's backend: the live show's socket.io server (namespace /artists/live).
package amazer.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LiveShow {
    private interface On { void run(SocketIOClient c, JsonObject data) throws Exception; }

    private final Store s;
    private final Api api;
    private final SocketIOServer server;
    private final SocketIONamespace ns;

    LiveShow(Store s, String addr, int port, String keystore, String pass) throws Exception {
        this.s = s;
        this.api = new Api(s, null) { @Override void routes(Router r) { } };
        Configuration cfg = new Configuration();
        cfg.setHostname(addr);
        cfg.setPort(port);
        if (keystore != null) {
            cfg.setKeyStore(new FileInputStream(keystore));
            cfg.setKeyStorePassword(pass);
            cfg.setKeyStoreFormat("PKCS12");
            cfg.setSSLProtocol("TLS");
        }
        cfg.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(cfg);
        ns = server.addNamespace("/artists/live");
        on("AUTHENTICATE_USER_IDX", (c, d) -> auth(c, d, false));
        on("AUTHENTICATE_USER_IDX_WITH_TICKET", (c, d) -> auth(c, d, true));
        on("CHANNEL_ENTER", this::enter);
        on("CHAT_SEND", this::chat);
        on("LIKE_SEND", (c, d) -> {
            JsonObject l = live(c), u = user(c);
            J.inc(l, "likes", 1);
            s.insert("live_scores", J.o("live_idx", J.l(l, "idx"), "user_idx", J.l(u, "idx"), "score", 1, "kind", "like", "created", Api.now()));
            room(l, "LIKE_RECEIVE", J.o("live_idx", J.l(l, "idx"), "likes", J.l(l, "likes"), "count", J.l(l, "likes"), "user", api.who(u, 0)));
        });
        on("RANK", (c, d) -> emit(c, "RANK_RESULT", rank(live(c))));
        on("ITEM_SEND", this::item);
        on("GAME_SUBMIT_ANSWER", (c, d) -> {
            JsonObject l = live(c), u = user(c);
            s.remove("live_answers", a -> J.l(a, "live_idx") == J.l(l, "idx") && J.l(a, "user_idx") == J.l(u, "idx")
                    && J.is(a, "question", J.s(d, "question_idx")));
            s.insert("live_answers", J.o("live_idx", J.l(l, "idx"), "user_idx", J.l(u, "idx"), "question", J.s(d, "question_idx"),
                    "answer", J.s(d, "answer"), "created", Api.now()));
            emit(c, "GAME_INFO", game(l));
        });
        on("AVATAR_REFRESH", (c, d) -> {
            JsonObject u = user(c);
            room(live(c), "AVATAR_CHANGED", J.o("user_idx", J.l(u, "idx"), "avatar", wear(u)));
        });
    }

    void start() { server.start(); }

    void stop() { server.stop(); }

    private void on(String event, On h) {
        ns.addEventListener(event, Object.class, (client, data, ack) -> {
            synchronized (s) {
                try {
                    h.run(client, toJson(data));
                    s.saveIfDirty();
                } catch (ApiError e) {
                    emit(client, "ERROR", J.o("name", e.name, "message", e.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    emit(client, "ERROR", J.o("name", "SERVER_ERROR", "message", String.valueOf(e)));
                }
            }
        });
    }

    private static JsonObject toJson(Object data) {
        JsonElement e = data instanceof String str ? parse(str) : Store.GSON.toJsonTree(data);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonElement parse(String str) {
        try { return JsonParser.parseString(str); } catch (RuntimeException e) { return null; }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(JsonObject o) { return Store.GSON.fromJson(o, HashMap.class); }

    private void emit(SocketIOClient c, String event, JsonObject o) { c.sendEvent(event, map(o)); }

    private void room(JsonObject live, String event, JsonObject o) {
        ns.getRoomOperations("live_" + J.l(live, "idx")).sendEvent(event, map(o));
    }

    private JsonObject user(SocketIOClient c) {
        Object idx = c.get("user_idx");
        JsonObject u = idx == null ? null : api.user(idx);
        if (u == null) throw new ApiError(401, "AUTHENTICATED", "authenticate first");
        return u;
    }

    private JsonObject live(SocketIOClient c) {
        Object idx = c.get("live_idx");
        JsonObject l = idx == null ? null : s.byKey("lives", "idx", idx);
        if (l == null) throw new ApiError(400, "NOT_IN_CHANNEL", "enter a channel first");
        return l;
    }

    private boolean hasTicket(long user, long live) {
        return s.first("tickets", t -> J.l(t, "user_idx") == user && J.l(t, "live_idx") == live) != null;
    }

    private void auth(SocketIOClient c, JsonObject d, boolean ticket) {
        JsonObject u = api.user(J.s(d, "user_idx"));
        if (u == null || ticket && !hasTicket(J.l(u, "idx"), J.l(d, "live_idx"))) {
            emit(c, "ERROR", J.o("name", "UNAUTHORIZED", "message", u == null ? "unknown user" : "no ticket for this live"));
            return;
        }
        c.set("user_idx", String.valueOf(J.l(u, "idx")));
        c.set("connect_time", Api.iso(Api.now()));
        emit(c, "AUTHENTICATED", J.o("user", profile(c, u), "user_idx", J.l(u, "idx"), "wallet", api.wallet(u)));
    }

    private JsonArray wear(JsonObject u) {
        JsonObject w = s.byKey("avatar_wear", "user_idx", J.l(u, "idx"));
        return w == null ? new JsonArray() : Api.strings(w.get("avatar_idxs"));
    }

    private JsonObject profile(SocketIOClient c, JsonObject u) {
        Object since = c.get("connect_time");
        JsonObject o = J.o("idx", J.l(u, "idx"), "username", J.s(u, "id"), "fullname", J.s(u, "nickname"), "profile_img", J.s(u, "profile_img"),
                "gender", J.s(u, "gender"), "country", J.s(u, "country"), "lang", J.s(u, "lang"), "type", J.l(u, "role") == 1 ? "ADMIN" : "USER",
                "connect_time", String.valueOf(since));
        o.add("avatar", wear(u));
        return o;
    }

    private void enter(SocketIOClient c, JsonObject d) {
        JsonObject u = user(c), l = s.byKey("lives", "idx", J.s(d, "live_idx"));
        if (l == null) throw new ApiError(404, "NOT_FOUND", "no live");
        if (J.l(l, "ticket_required") > 0 && !hasTicket(J.l(u, "idx"), J.l(l, "idx"))) throw new ApiError(403, "UNAUTHORIZED", "no ticket");
        Object old = c.get("live_idx");
        if (old != null) c.leaveRoom("live_" + old);
        c.set("live_idx", String.valueOf(J.l(l, "idx")));
        c.joinRoom("live_" + J.l(l, "idx"));
        JsonObject o = J.o("live_idx", J.l(l, "idx"), "status", Live.status(l), "likes", J.l(l, "likes"),
                "users", ns.getRoomOperations("live_" + J.l(l, "idx")).getClients().size(), "video", J.o("hls", J.s(l, "hls")),
                "server_date", Api.iso(Api.now()));
        o.add("game", game(l));
        emit(c, "CHANNEL_ENTER_SUCCESS", o);
        emit(c, "LIVE_" + J.l(l, "idx") + "_INFO", J.o("video", J.o("hls", J.s(l, "hls"))));
        room(l, "CHANNEL_INFO_UPDATED", o);
    }

    private void chat(SocketIOClient c, JsonObject d) {
        JsonObject u = user(c), l = live(c);
        String msg = J.s(d, "message");
        if (msg.isBlank()) throw new ApiError(422, "EMPTY_MESSAGE", "empty message");
        s.insert("live_chats", J.o("live_idx", J.l(l, "idx"), "user_idx", J.l(u, "idx"), "type", J.s(d, "type"), "message", msg, "created", Api.now()));
        JsonObject o = J.o("type", J.s(d, "type").isEmpty() ? "TEXT" : J.s(d, "type"), "message", msg, "created", Api.iso(Api.now()));
        o.add("user", profile(c, u));
        room(l, "CHAT_RECEIVE", o);
    }

    private void item(SocketIOClient c, JsonObject d) {
        JsonObject u = user(c), l = live(c);
        long me = J.l(u, "idx"), item = J.l(d, "item_idx");
        JsonObject own = s.first("live_item_owned", o -> J.l(o, "user_idx") == me && J.l(o, "live_item_idx") == item);
        JsonObject it = s.byKey("live_items", "idx", item);
        if (it == null || own == null || J.l(own, "count") <= 0) throw new ApiError(400, "NOT_ENOUGH_ITEM", "buy this item first");
        J.inc(own, "count", -1);
        s.insert("live_scores", J.o("live_idx", J.l(l, "idx"), "user_idx", me, "score", Math.max(1, J.l(it, "score")), "kind", "item",
                "item_idx", item, "created", Api.now()));
        JsonObject o = J.o("type", J.s(it, "type"), "item_idx", item, "count_own", J.l(own, "count"), "item", it);
        o.add("user", profile(c, u));
        room(l, "ITEM_RECEIVE", o);
    }

    private JsonObject rank(JsonObject l) {
        Map<Long, Long> sum = new HashMap<>();
        for (JsonObject x : s.where("live_scores", x -> J.l(x, "live_idx") == J.l(l, "idx"))) sum.merge(J.l(x, "user_idx"), J.l(x, "score"), Long::sum);
        List<Map.Entry<Long, Long>> byScore = new ArrayList<>(sum.entrySet());
        byScore.sort(Map.Entry.<Long, Long>comparingByValue(Comparator.reverseOrder()));
        JsonArray ranks = new JsonArray();
        int i = 1;
        for (Map.Entry<Long, Long> e : byScore) {
            JsonObject r = api.who(api.user(e.getKey()), 0);
            r.addProperty("rank", i++);
            r.addProperty("score", e.getValue());
            ranks.add(r);
        }
        JsonObject o = J.o("live_idx", J.l(l, "idx"));
        o.add("ranks", ranks);
        return o;
    }

    private JsonObject game(JsonObject l) {
        JsonObject g = l.has("game") && l.get("game").isJsonObject() ? l.getAsJsonObject("game").deepCopy() : new JsonObject();
        JsonArray o = new JsonArray(), x = new JsonArray();
        for (JsonObject a : s.where("live_answers", a -> J.l(a, "live_idx") == J.l(l, "idx") && J.is(a, "question", J.s(g, "question_idx"))))
            (J.s(a, "answer").equalsIgnoreCase("O") ? o : x).add(J.l(a, "user_idx"));
        g.addProperty("live_idx", J.l(l, "idx"));
        g.addProperty("server_date", Api.iso(Api.now()));
        g.add("o_users", o);
        g.add("x_users", x);
        return g;
    }
}
