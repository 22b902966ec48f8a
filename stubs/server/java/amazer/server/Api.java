// Part of the stand-in replacement for the app's backend: what the handler groups share (users, contents, wallets, notifications, files).
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class Api {
    static final String CDN = "https://cdn.media.example";
    static final long DAY = 86_400_000L;

    final Store s;
    final Path media;

    Api(Store s, Path media) { this.s = s; this.media = media; }

    abstract void routes(Router r);

    static long now() { return System.currentTimeMillis(); }

    static String fmt(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static String iso(long ms) { return fmt("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", ms); }
    static String ymd(long ms) { return fmt("yyyy-MM-dd HH:mm:ss", ms); }

    static long dayStart(long ms) { return ms - Math.floorMod(ms, DAY); }

    static String hash(String kind, Object id) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((kind + ":" + id).getBytes());
            return HexFormat.of().formatHex(d, 0, 10);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String yn(boolean b) { return b ? "Y" : "N"; }

    static <T> List<T> page(List<T> l, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, l.size()));
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + (limit <= 0 ? 20 : limit))));
    }

    /** Items after the one whose key equals the cursor (cursor pages sorted newest first). */
    static List<JsonObject> after(List<JsonObject> l, String key, String cursor, int limit) {
        return page(l, cursor != null && !cursor.isEmpty() ? indexOf(l, key, cursor) + 1 : 0, limit);
    }

    // The app sends the first page's first paging_key unchanged with every later page and counts the offset in the
    // list as it was then; a first page (offset 0) is always the list as it is now.
    static List<JsonObject> paged(Req q, List<JsonObject> l) {
        int offset = q.i("offset", 0);
        int from = offset > 0 && q.p("paging_key") != null ? Math.max(0, indexOf(l, "idx", q.p("paging_key"))) : 0;
        return page(l.subList(from, l.size()), offset, q.i("limit", 40));
    }

    /** The position of the last row whose key holds that value, or -1. */
    static int indexOf(List<JsonObject> l, String key, String value) {
        int at = -1;
        for (int i = 0; i < l.size(); i++) if (J.s(l.get(i), key).equals(value)) at = i;
        return at;
    }

    static Comparator<JsonObject> desc(String k) { return Comparator.comparingLong((JsonObject o) -> J.l(o, k)).reversed(); }

    // ---- users

    JsonObject user(Object idx) { return idx == null ? null : s.byKey("users", "idx", idx); }

    JsonObject me(Req r) {
        JsonObject u = user(r.me());
        if (u == null) throw new ApiError(401, "UNAUTHORIZED", "log in first");
        return u;
    }

    /** The caller: the myid header, else a user_id / user_idx parameter (legacy requests). */
    long uid(Req q) { return q.me() > 0 ? q.me() : q.l("user_id", q.l("user_idx", 0)); }

    JsonObject actor(Req q) {
        JsonObject u = user(uid(q));
        if (u == null) throw new ApiError(401, "UNAUTHORIZED", "unknown user");
        return u;
    }

    JsonObject userByHash(String h) { return s.byKey("users", "user_hash", h); }

    boolean follows(long from, long to) {
        return s.first("follows", f -> J.l(f, "from") == from && J.l(f, "to") == to) != null;
    }

    int count(String coll, String key, Object v) { return s.where(coll, o -> J.is(o, key, v)).size(); }

    /** The short user object the newer endpoints embed. */
    JsonObject who(JsonObject u, long viewer) {
        if (u == null) return new JsonObject();
        long idx = J.l(u, "idx");
        boolean f = follows(viewer, idx);
        return J.o("idx", idx, "user_idx", idx, "id", J.s(u, "id"), "username", J.s(u, "id"), "nickname", J.s(u, "nickname"),
                "fullname", J.s(u, "nickname"), "profile_img", J.s(u, "profile_img"), "country", J.s(u, "country"),
                "lang", J.s(u, "lang"), "user_hash", J.s(u, "user_hash"), "followed", f, "follow_yn", yn(f), "followed_yn", yn(f),
                "gender", J.s(u, "gender"), "type", J.s(u, "type"), "avatar", J.s(u, "avatar"),
                "latest_badge", J.s(u, "latest_badge"), "lastest_badge", J.s(u, "latest_badge"));
    }

    /** The whole profile in the legacy user/get.json shape. */
    JsonObject profile(JsonObject u, long viewer) {
        long idx = J.l(u, "idx");
        boolean f = follows(viewer, idx);
        return J.o("idx", idx, "status", J.s(u, "status").isEmpty() ? "1" : J.s(u, "status"), "id", J.s(u, "id"),
                "nickname", J.s(u, "nickname"), "email", viewer == idx ? J.s(u, "email") : "", "gender", J.s(u, "gender"),
                "profile_img", J.s(u, "profile_img"), "cover_img", J.s(u, "cover_img"), "description", J.s(u, "description"),
                "thankmsg", J.s(u, "thankmsg"), "age", J.s(u, "age"), "country", J.s(u, "country"), "created", ymd(J.l(u, "created")),
                "updated", ymd(J.l(u, "updated")), "passwd", "", "type", J.s(u, "type"), "sns_id", viewer == idx ? J.s(u, "sns_id") : "",
                "data", J.s(u, "data"), "instagram", J.s(u, "instagram"), "facebook", J.s(u, "facebook"), "result", "1",
                "push_yn", J.s(u, "push_yn"), "following", count("follows", "from", idx), "follower", count("follows", "to", idx),
                "uid", viewer == idx ? J.s(u, "uid") : "", "role", J.l(u, "role"), "amazer_yn", J.s(u, "amazer_yn").isEmpty() ? "N" : J.s(u, "amazer_yn"),
                "followed_yn", yn(f), "chat_yn", J.s(u, "chat_yn"), "id_input_yn", J.s(u, "id_input_yn"), "nick_input_yn", J.s(u, "nick_input_yn"),
                "country_input_yn", J.s(u, "country_input_yn"), "profile_input_yn", J.s(u, "profile_input_yn"), "user_hash", J.s(u, "user_hash"),
                "watermark_yn", J.s(u, "watermark_yn").isEmpty() ? "Y" : J.s(u, "watermark_yn"), "amazer_grade", J.s(u, "amazer_grade"),
                "avatar", J.s(u, "avatar"), "user_idx", idx, "username", J.s(u, "id"), "fullname", J.s(u, "nickname"));
    }

    // ---- contents

    boolean visible(JsonObject c) { return !J.is(c, "deleted_yn", "Y"); }

    List<JsonObject> contents() {
        List<JsonObject> l = s.where("contents", this::visible);
        l.sort(desc("idx"));
        return l;
    }

    JsonObject content(Object idx) { return s.byKey("contents", "idx", idx); }

    JsonObject needContent(Object idx) {
        JsonObject c = content(idx);
        if (c == null) throw new ApiError(404, "NOT_FOUND", "no content " + idx);
        return c;
    }

    long amazeScore(long contentIdx, long since, long until) {
        long sum = 0;
        for (JsonObject v : s.where("amazes", a -> J.l(a, "content_idx") == contentIdx)) {
            long t = J.l(v, "created");
            if (t >= since && t < until) sum += J.l(v, "score");
        }
        return sum;
    }

    /** A content item with every key the app reads, media paths relative. */
    JsonObject item(JsonObject c, long viewer) {
        long idx = J.l(c, "idx"), owner = J.l(c, "user_idx");
        JsonObject u = user(owner);
        JsonObject cat = s.byKey("categories", "idx", J.s(c, "contest_idx"));
        JsonObject artist = s.byKey("artists", "artist_idx", J.s(c, "artist_idx"));
        JsonObject audio = content(J.s(c, "audio_idx"));
        boolean liked = s.first("likes", l -> J.l(l, "content_idx") == idx && J.l(l, "user_idx") == viewer) != null;
        boolean f = follows(viewer, owner);
        long likes = count("likes", "content_idx", idx);
        long myScore = 0;
        for (JsonObject a : s.where("amazes", a -> J.l(a, "content_idx") == idx && J.l(a, "user_idx") == viewer)) myScore += J.l(a, "score");
        return J.o("idx", idx, "content_idx", idx, "user_content_idx", idx, "contest_idx", J.s(c, "contest_idx"),
                "origin_contest_idx", J.s(c, "contest_idx"), "project_idx", J.s(c, "contest_idx"), "origin_project_idx", J.s(c, "contest_idx"),
                "project_name", J.s(cat, "title"), "contest_title", J.s(cat, "title"), "contest_name", J.s(cat, "title"),
                "battle_idx", J.s(c, "battle_idx"), "user_idx", owner, "id", J.s(u, "id"), "nickname", J.s(u, "nickname"),
                "profile_img", J.s(u, "profile_img"), "description", J.s(u, "description"), "category", J.s(cat, "title"),
                "user", J.s(u, "id"), "hash", J.s(c, "content_hash"), "content_hash", J.s(c, "content_hash"),
                "comments", J.l(c, "comments"), "total_comments", J.l(c, "comments"), "likes", likes, "like_count", likes,
                "total_likes", likes, "total_views", J.l(c, "views"), "like_yn", yn(liked),
                "video", J.s(c, "video"), "thumbnail", J.s(c, "stillcut"), "stillcut", J.s(c, "stillcut"), "body", J.s(c, "thankmsg"),
                "hls", J.s(c, "video"), "mp3", J.s(c, "video"), "webp", J.s(c, "stillcut"), "width", J.s(c, "width"), "height", J.s(c, "height"),
                "created", fmt("yyyy-MM-dd'T'HH:mm:ss", J.l(c, "created")), "timestamp", J.l(c, "created"), "date", ymd(J.l(c, "created")),
                "thankmsg", J.s(c, "thankmsg"), "location", J.s(c, "location"), "style", J.s(c, "style"), "occupation", J.s(c, "job"),
                "country", J.s(u, "country"), "followed_yn", yn(f), "follow_yn", yn(f), "todays_battle_yn", "N",
                "best_yn", yn(J.is(c, "best_yn", "Y")), "amazing_score", amazeScore(idx, 0, Long.MAX_VALUE),
                "my_amazing_score", String.valueOf(myScore), "score", amazeScore(idx, 0, Long.MAX_VALUE), "ranking", J.s(c, "ranking"),
                "ord", J.l(c, "ord"), "latest_badge", J.s(u, "latest_badge"), "user_tag_data", J.s(c, "user_tag_data"),
                "official_yn", yn(J.l(u, "role") == 1), "suggest_tags", J.s(c, "suggestions"), "suggest_yn", yn(!J.s(c, "suggestions").isEmpty()),
                "tomorrow_yn", "N", "curated_yn", yn(J.l(c, "feed5") > 0), "deleted_yn", yn(J.is(c, "deleted_yn", "Y")),
                "check_status", J.l(c, "check_status"), "paging_key", String.valueOf(idx), "tags", String.join(",", tags(c)),
                "subtitle_yn", yn(!J.s(c, "subtitle").isEmpty()), "content_text_icons", "", "status", J.s(c, "status").isEmpty() ? "1" : J.s(c, "status"),
                "feed5_idx", J.l(c, "feed5"), "artist_idx", J.s(c, "artist_idx"), "artist_name", J.s(artist, "name"),
                "artist_cover_img", J.s(artist, "cover_img"), "audio_idx", J.s(c, "audio_idx"),
                "audio_cover_img", J.s(audio == null ? c : audio, "stillcut"), "audio_title", J.s(audio == null ? c : audio, "audio_title"),
                "views", J.l(c, "views"), "crown", 0);
    }

    JsonArray items(List<JsonObject> cs, long viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject c : cs) a.add(item(c, viewer));
        return a;
    }

    static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    static List<String> tags(JsonObject c) {
        List<String> out = new ArrayList<>();
        Matcher m = TAG.matcher(J.s(c, "thankmsg") + " " + J.s(c, "suggestions"));
        while (m.find()) if (!out.contains(m.group(1).toLowerCase())) out.add(m.group(1).toLowerCase());
        return out;
    }

    // ---- wallets: every change is a ledger row; spending fails when the balance is short

    static final List<String> CURRENCIES = List.of("cash", "diamond", "point", "ticket");

    JsonObject wallet(JsonObject u) {
        return J.o("user_idx", J.l(u, "idx"), "cash", J.l(u, "cash"), "diamond", J.l(u, "diamond"), "point", J.l(u, "point"));
    }

    JsonObject move(JsonObject u, String currency, long amount, String reason, JsonObject extra) {
        if (!CURRENCIES.contains(currency)) throw new ApiError(422, "INVALID_PRICE_TYPE", currency);
        long before = J.l(u, currency);
        if (before + amount < 0) throw new ApiError(400, "INSUFFICIENT_BALANCE", "not enough " + currency,
                J.o("count", 0, "wallet", wallet(u)));
        JsonObject w0 = wallet(u);
        u.addProperty(currency, before + amount);
        JsonObject row = extra == null ? new JsonObject() : extra.deepCopy();
        row.addProperty("user_idx", J.l(u, "idx"));
        row.addProperty("currency", currency);
        row.addProperty("amount", amount);
        row.addProperty("after", before + amount);
        row.addProperty("reason", reason);
        row.addProperty("created", now());
        s.insert("ledger", row);
        return J.o("before", w0, "after", wallet(u));
    }

    /** Pays a price ("free", or an amount of cash/diamond/point); returns {before, after}. */
    JsonObject pay(JsonObject u, String priceType, long price, String reason, JsonObject extra) {
        if (priceType.isEmpty() || priceType.equals("free") || price <= 0) return J.o("before", wallet(u), "after", wallet(u));
        return move(u, priceType, -price, reason, extra);
    }

    // ---- notifications and missions

    void notify(long to, long from, String type, JsonObject extra) {
        if (to == from || user(to) == null) return;
        JsonObject n = extra == null ? new JsonObject() : extra.deepCopy();
        n.addProperty("user_idx", to);
        n.addProperty("sender_idx", from);
        n.addProperty("type", type);
        n.addProperty("created", now());
        s.insert("notifications", n);
        track(from, type);
    }

    /** Moves the caller's missions of this type one step on. */
    void track(long userIdx, String type) {
        for (JsonObject m : s.where("missions", m -> J.is(m, "type", type))) {
            long mi = J.l(m, "idx");
            JsonObject p = s.first("mission_progress", x -> J.l(x, "user_idx") == userIdx && J.l(x, "mission_idx") == mi);
            if (p == null) p = s.insert("mission_progress", J.o("user_idx", userIdx, "mission_idx", mi, "current_count", 0, "rewarded", false));
            if (J.l(p, "current_count") < J.l(m, "count")) J.inc(p, "current_count", 1);
        }
    }

    // ---- files

    /** Stores an uploaded part under the media root and returns its path below `base` (e.g. "/profile/3_1.jpg"). */
    String save(Req.Part p, String base, String dir, String name) throws IOException {
        String ext = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String rel = "/" + dir + "/" + name + ext;
        Path f = media.resolve(base + rel).normalize();
        if (!f.startsWith(media)) throw new ApiError(422, "BAD_PATH", rel);
        Files.createDirectories(f.getParent());
        Files.write(f, p.data);
        return rel;
    }

    static JsonArray strings(JsonElement e) { return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); }
}
