// Part of the stand-in replacement for the app's backend: videos, uploads, feeds, likes, views, guides and audio.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

final class Contents extends Api {
    Contents(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.legacy("/content/upload.json", this::upload);
        r.legacy("/content/upload_suggestions.json", this::upload);
        r.legacy("/landing/upload.json", q -> {
            Req.Part p = q.file("shot");
            if (p == null) return J.o("result", "-1");
            String rel = save(p, "up", "shot", hash("shot", now() + ":" + q.me()));
            s.insert("shots", J.o("location", rel, "lang", q.p("lang", "EN"), "user_idx", q.me(), "created", now()));
            return J.o("result", "1", "shot", J.o("location", rel));
        });
        r.get("/landing", q -> Res.text(200, "text/html; charset=utf-8", "<html><head><meta property=\"og:image\" content=\""
                + CDN + "/up" + q.p("shot", "/default.png").replaceAll("[\"<>]", "") + "\"></head><body></body></html>"));
        r.legacy("DELETE", "/content/{content_idx}", q -> setDeleted(q, q.p("content_idx"), true));
        r.legacy("/content/cancel_delete.json", q -> setDeleted(q, q.p("content_idx"), false));
        r.legacy("/content/addViewCount.json", q -> {
            for (String idx : q.p("content_idxs", "").split(",")) {
                JsonObject c = content(idx.trim());
                if (c != null) J.inc(c, "views", 1);
            }
            s.touch();
            return J.o("result", "1");
        });
        r.put("/content/{content_idx}/views", q -> {
            JsonObject c = needContent(q.p("content_idx"));
            J.inc(c, "views", Math.max(0, Math.min(100, q.l("count", 1))));
            s.touch();
            return J.o("views", J.l(c, "views"));
        });
        r.legacy("/content/like_action.json", this::like);
        r.legacy("/content/report.json", q -> {
            s.insert("reports", J.o("kind", "content", "user_idx", uid(q), "reason", q.p("reason", ""), "target_idx", q.p("target_idx", ""),
                    "battle_idx", q.p("battle_idx", ""), "content_idx", q.p("user_content_idx", ""), "created", now()));
            return J.o("result", "1");
        });
        r.legacy("/content/recent.json", q -> J.o("result", items(recent(q), q.me())));
        r.legacy("/content/popular.json", q -> {
            List<JsonObject> l = inContest(q);
            if (q.p("official", "").equals("Y") || q.p("official", "").equals("1")) l.removeIf(c -> J.l(user(J.l(c, "user_idx")), "role") != 1);
            return J.o("result", items(page(popular(l), 0, q.i("limit", 30)), q.me()));
        });
        r.legacy("/mypage/list.json", q -> {
            long u = q.l("user_id", q.me());
            return J.o("result", "1", "list", items(s.where("contents", c -> J.l(c, "user_idx") == u && visible(c)), q.me()));
        });
        r.get("/v2/contents/feeds/{stack_type}", this::feed);
        r.get("/v2/contents/{content_idx}/detail", q -> item(needContent(q.p("content_idx")), q.me()));
        r.get("/v2/contents/{content_idx}/meta", q -> meta(needContent(q.p("content_idx"))));
        r.get("/v2/contents/audios/{audio_idx}", q -> {
            String a = q.p("audio_idx");
            List<JsonObject> l = s.where("contents", c -> visible(c) && (J.is(c, "audio_idx", a) || J.is(c, "idx", a)));
            l.sort(desc("idx"));
            if ("score".equals(q.p("sort"))) l = popular(l);
            return items(page(l, q.i("offset", 0), q.i("limit", 20)), q.me());
        });
        r.get("/v2/guides", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.all("curations")) {
                JsonObject g = J.o("event", J.s(c, "event"), "curation_idx", J.l(c, "idx"), "title", J.s(c, "title"), "type", J.s(c, "type"));
                g.add("items", items(page(guides(c), 0, 10), q.me()));
                out.add(g);
            }
            return out;
        });
        r.get("/v2/guides/{curation_idx}/{type}", q -> {
            JsonObject c = s.byKey("curations", "idx", q.p("curation_idx"));
            if (c == null) throw new ApiError(404, "NOT_FOUND", "no curation");
            return items(page(guides(c), q.i("offset", 0), q.i("limit", 20)), q.me());
        });
        r.get("/v2/guides/artists/{artist_idx}", q -> items(page(s.where("contents", c -> isGuide(c)
                && J.is(c, "artist_idx", q.p("artist_idx"))), q.i("offset", 0), q.i("limit", 20)), q.me()));
        r.get("/v2/guides/search/tags", q -> {
            String tag = q.p("tag", "").replace("#", "").toLowerCase();
            return items(page(s.where("contents", c -> isGuide(c) && tags(c).contains(tag)), q.i("offset", 0), q.i("limit", 20)), q.me());
        });
        r.get("/v2/contents/tags/recent/contents", q -> {
            String tag = q.p("tag", "").replace("#", "").toLowerCase();
            List<JsonObject> l = contents().stream().filter(c -> tags(c).contains(tag)).collect(Collectors.toList());
            return items(paged(q, l), q.me());
        });
        r.get("/v2/contents/tags/popular/contents", q -> {
            String tag = q.p("tag", "").replace("#", "").toLowerCase();
            return items(page(popular(contents().stream().filter(c -> tags(c).contains(tag)).collect(Collectors.toList())), 0, q.i("limit", 102)), q.me());
        });
        r.get("/v2/mypage/contents", q -> mine(q, false));
        r.get("/v2/mypage/contents/like", q -> mine(q, true));
        r.post("/v2/contents/hashes", q -> {
            JsonArray out = new JsonArray();
            for (JsonElement h : strings(q.body().get("hashes")))
                for (JsonObject c : s.where("contents", c -> J.is(c, "content_hash", h.getAsString()) && visible(c))) out.add(item(c, q.me()));
            return out;
        });
        r.get("/v2/contents/categories", q -> J.a(s.all("categories")));
    }

    private Object upload(Req q) throws Exception {
        JsonObject u = actor(q);
        Req.Part video = q.file("video"), still = q.file("stillcut");
        if (video == null || video.data.length == 0) return J.o("result", "-1", "message", "no video");
        long idx = s.nextId("contents"), owner = J.l(u, "idx");
        JsonObject c = J.o("idx", idx, "user_idx", owner, "contest_idx", q.p("contest_id", ""), "thankmsg", q.p("thankmsg", ""),
                "location", q.p("location", ""), "style", q.p("style", ""), "job", q.p("job", ""), "suggestions", q.p("suggestions", ""),
                "encoding_success_yn", q.p("encoding_success_yn", "Y"), "user_tag_data", q.p("user_tag_data", ""),
                "width", q.p("width", ""), "height", q.p("height", ""), "created", now(), "status", "1", "deleted_yn", "N",
                "check_status", 0, "views", 0, "comments", 0, "content_hash", hash("content", idx));
        c.addProperty("video", save(video, "videos", "u" + owner, idx + "_" + hash("v", idx)));
        if (still != null) c.addProperty("stillcut", save(still, "videos", "u" + owner, idx + "_" + hash("s", idx)));
        JsonObject audio = content(q.p("audio_idx", "-"));
        c.addProperty("audio_idx", audio != null ? J.s(audio, "audio_idx").isEmpty() ? J.s(audio, "idx") : J.s(audio, "audio_idx") : String.valueOf(idx));
        if (audio != null) c.addProperty("artist_idx", J.s(audio, "artist_idx"));
        s.insert("contents", c);
        track(owner, "UPLOAD");
        return J.o("result", "1", "wr_id", idx, "content_idx", idx);
    }

    private Object setDeleted(Req q, String idx, boolean deleted) {
        JsonObject u = actor(q), c = needContent(idx);
        if (J.l(c, "user_idx") != J.l(u, "idx") && J.l(u, "role") != 1) throw new ApiError(403, "FORBIDDEN", "not yours");
        c.addProperty("deleted_yn", yn(deleted));
        c.addProperty("deleted", deleted ? now() : 0);
        s.touch();
        return J.o("result", "1");
    }

    private Object like(Req q) {
        JsonObject u = actor(q), c = needContent(q.p("content_idx"));
        long me = J.l(u, "idx"), idx = J.l(c, "idx");
        if (q.p("like_yn", null) == null)
            return J.o("result", "1", "like_yn", yn(s.first("likes", l -> J.l(l, "content_idx") == idx && J.l(l, "user_idx") == me) != null),
                    "like_count", count("likes", "content_idx", idx));
        boolean on = !"N".equalsIgnoreCase(q.p("like_yn", "Y"));
        boolean had = s.remove("likes", l -> J.l(l, "content_idx") == idx && J.l(l, "user_idx") == me) > 0;
        if (on) {
            s.insert("likes", J.o("content_idx", idx, "user_idx", me, "created", now()));
            if (!had && !"N".equals(q.p("push_yn", "Y"))) notify(J.l(c, "user_idx"), me, "LIKE_USER_CONTENT", J.o("content_idx", idx));
        }
        return J.o("result", "1", "like_yn", yn(on), "like_count", count("likes", "content_idx", idx));
    }

    private List<JsonObject> inContest(Req q) {
        String contest = q.p("contest_idx", q.p("project_idx", ""));
        return contents().stream().filter(c -> contest.isEmpty() || contest.equals("0") || J.is(c, "contest_idx", contest)).collect(Collectors.toList());
    }

    private List<JsonObject> recent(Req q) {
        List<JsonObject> l = inContest(q);
        long cursor = q.l("content_idx", 0);
        if (cursor > 0) l.removeIf(c -> J.l(c, "idx") >= cursor);
        return page(l, q.i("offset", 0), q.i("limit", 30));
    }

    List<JsonObject> popular(List<JsonObject> l) {
        l.sort(Comparator.comparingLong((JsonObject c) -> count("likes", "content_idx", J.l(c, "idx")) * 10
                + amazeScore(J.l(c, "idx"), 0, Long.MAX_VALUE) + J.l(c, "views")).reversed());
        return l;
    }

    private Object feed(Req q) {
        List<JsonObject> all = contents();
        int limit = q.i("limit", 10);
        if (q.p("content_idx") != null) {
            String start = q.p("content_idx");
            int from = 0;
            for (int i = 0; i < all.size(); i++) if (J.is(all.get(i), "idx", start)) from = i;
            return items(page(all, from, limit), q.me());
        }
        List<JsonObject> curated = all.stream().filter(c -> J.l(c, "feed5") > 0).sorted(desc("feed5")).collect(Collectors.toList());
        String key = curated.isEmpty() ? "idx" : "feed5";
        if (curated.isEmpty()) curated = all;
        long cursor = q.l("feed5_idx", 0);
        if (cursor > 0) curated.removeIf(c -> J.l(c, key) >= cursor);
        JsonArray out = new JsonArray();
        for (JsonObject c : page(curated, 0, limit)) {
            JsonObject o = item(c, q.me());
            o.addProperty("feed5_idx", J.l(c, key));
            out.add(o);
        }
        return out;
    }

    private JsonObject meta(JsonObject c) {
        JsonObject a = content(J.s(c, "audio_idx"));
        if (a == null) a = c;
        JsonObject owner = user(J.l(a, "user_idx"));
        return J.o("content_idx", J.l(c, "idx"), "audio_type", J.s(a, "audio_type").isEmpty() ? "content" : J.s(a, "audio_type"),
                "audio_idx", J.l(a, "idx"), "audio_path", J.s(a, "video"), "audio_cover_path", J.s(a, "stillcut"),
                "audio_origin_content_idx", J.l(a, "idx"), "subtitle", J.s(a, "subtitle"), "user_idx", J.l(a, "user_idx"),
                "id", J.s(owner, "id"), "nickname", J.s(owner, "nickname"), "video", J.s(a, "video"),
                "encoding_success_yn", J.s(a, "encoding_success_yn").isEmpty() ? "Y" : J.s(a, "encoding_success_yn"),
                "audio_title", J.s(a, "audio_title"));
    }

    private boolean isGuide(JsonObject c) { return visible(c) && J.is(c, "guide_yn", "Y"); }

    private List<JsonObject> guides(JsonObject curation) {
        String tag = J.s(curation, "tag").toLowerCase();
        List<JsonObject> l = s.where("contents", c -> isGuide(c) && (tag.isEmpty() || tags(c).contains(tag)));
        l.sort(desc("idx"));
        return l;
    }

    private Object mine(Req q, boolean liked) {
        long u = q.l("user_idx", q.me());
        List<JsonObject> l;
        if (liked) {
            List<JsonObject> likes = s.where("likes", x -> J.l(x, "user_idx") == u);
            likes.sort(desc("created"));
            l = likes.stream().map(x -> content(J.l(x, "content_idx"))).filter(c -> c != null && visible(c)).collect(Collectors.toList());
        } else l = contents().stream().filter(c -> J.l(c, "user_idx") == u).collect(Collectors.toList());
        JsonObject out = J.o("contents_count", l.size());
        out.add("contents", items(paged(q, l), q.me()));
        return out;
    }
}
