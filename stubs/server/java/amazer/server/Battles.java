// Part of the stand-in replacement for the app's backend: battles, feed battle groups, votes, tournaments with ranks from the votes, polls, lucky boxes, badges.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

final class Battles extends Api {
    static final long BATTLE_MS = DAY;
    private final Random random = new Random();

    Battles(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.legacy("/contest/auto_battles.json", this::autoBattles);
        r.legacy("/contest/battle_draw.json", q -> {
            JsonObject u = actor(q), b = battle(q);
            s.insert("battle_draws", J.o("battle_idx", J.l(b, "idx"), "user_idx", J.l(u, "idx"), "created", now()));
            return J.o("result", "1");
        });
        r.legacy("/contest/get_pre_battle_score.json", q -> {
            JsonObject b = battle(q);
            JsonArray out = new JsonArray();
            boolean voted = s.first("amazes", a -> J.l(a, "battle_idx") == J.l(b, "idx") && J.l(a, "user_idx") == q.me()) != null;
            for (String k : List.of("content_a", "content_b"))
                out.add(J.o("content_idx", J.l(b, k), "score", battleScore(b, J.l(b, k)), "is_swipe", yn(voted)));
            return J.o("result", out);
        });
        r.legacy("/contest/amaze.json", this::amaze);
        r.legacy("/contest/next_auto_battle_time.json", q -> {
            long next = s.where("battles", b -> J.l(b, "end") > now()).stream().mapToLong(b -> J.l(b, "end")).min().orElse(dayStart(now()) + DAY);
            return J.o("result", "1", "now", fmt("yyyy-MM-dd HH:mm", now()), "next_battle_time", fmt("yyyy-MM-dd HH:mm", next));
        });
        r.legacy("/content/tournament/list.json", q -> J.o("result", tourney(s.all("tournaments").stream().findFirst()
                .orElseThrow(() -> new ApiError(404, "NOT_FOUND", "no tournament")), now(), q.me())));
        r.legacy("/content/tournaments/{id}", q -> {
            JsonObject t = s.byKey("tournaments", "idx", q.p("id"));
            if (t == null) throw new ApiError(404, "NOT_FOUND", "no tournament");
            return J.o("result", tourney(t, now(), q.me()));
        });
        r.legacy("/content/tournaments/schedule/rank/{schedule_idx}", q -> {
            long sid = q.l("schedule_idx", 0);
            JsonObject t = s.byKey("tournaments", "idx", sid / 100000);
            if (t == null) throw new ApiError(404, "NOT_FOUND", "no schedule");
            return J.o("result", ranked(t, sid % 100000, q.me(), 100));
        });
        r.legacy("/content/tournament/win.json", this::win);
        r.legacy("/user/badges.json", q -> {
            long u = q.l("user_idx", q.me());
            List<JsonObject> l = s.where("badges", b -> J.l(b, "user_idx") == u);
            l.sort(desc("created"));
            JsonArray out = new JsonArray();
            for (JsonObject b : l) out.add(J.o("user_idx", u, "badge_url", J.s(b, "badge_url"), "description", J.s(b, "description"),
                    "title", J.s(b, "title"), "reg_date", ymd(J.l(b, "created"))));
            return J.o("result", out);
        });
        r.legacy("/user/luckybox/history.json", q -> {
            long u = q.l("user_idx", q.me());
            JsonArray out = new JsonArray();
            for (JsonObject h : s.where("luckybox_history", h -> J.l(h, "user_idx") == u)) {
                JsonObject it = s.byKey("luckybox_items", "item_idx", J.l(h, "item_idx"));
                out.add(J.o("item_idx", J.l(h, "item_idx"), "image_url_1", J.s(it, "image_url_1"), "item_name", J.s(it, "item_name"),
                        "created_date_utc", ymd(J.l(h, "created")), "luckybox_history_idx", J.l(h, "idx")));
            }
            return J.o("result", out);
        });
        r.legacy("/content/luckybox/ticket/items.json", q -> {
            String p = q.p("project_idx", "");
            return J.o("result", J.a(s.where("luckybox_items", i -> p.isEmpty() || J.s(i, "project_idx").isEmpty() || J.is(i, "project_idx", p))));
        });
        r.legacy("/content/luckybox/ticket/open.json", this::openBox);
        r.legacy("/content/luckybox/contact.json", q -> {
            JsonObject u = actor(q), h = s.byKey("luckybox_history", "idx", q.p("luckybox_history_idx", "-"));
            if (h == null || J.l(h, "user_idx") != J.l(u, "idx")) return J.o("result", "-1", "message", "no such prize");
            h.addProperty("contact", q.p("content", ""));
            s.touch();
            return J.o("result", "1");
        });
        r.legacy("/user/luckybox/point.json", q -> {
            JsonObject u = actor(q);
            return J.o("result", J.o("coin", J.l(u, "cash"), "free_coin", 0, "paid_coin", J.l(u, "cash"), "dia", J.l(u, "diamond"),
                    "dia_coin", J.l(u, "diamond"), "luckybox_coin", J.l(u, "point"), "ticket", J.l(u, "ticket"), "require_ticket", 1));
        });
        r.post("/v2/curation/{curation_idx}/access/battle", q -> {
            s.insert("curation_access", J.o("curation_idx", q.p("curation_idx"), "user_idx", q.me(), "created", now()));
            return J.o("curation_idx", q.p("curation_idx"));
        });
        r.get("/v2/curation/battles", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : page(s.where("battle_curations", g -> J.l(g, "idx") > q.l("curation_idx", 0)), 0, q.i("limit", 3))) {
                JsonObject o = J.o("curation_idx", J.l(g, "idx"), "description", J.s(g, "description"));
                o.add("contents", pairs(J.s(g, "project_idx"), q.me(), 0, (int) J.l(g, "battles")));
                out.add(o);
            }
            return out;
        });
        r.get("/v2/curation/tournaments", q -> J.a(s.all("tournaments").stream().map(t -> tourney(t, now(), q.me())).collect(Collectors.toList())));
        r.get("/votes", this::poll);
        r.post("/votes", this::vote);
    }

    private JsonObject battle(Req q) {
        JsonObject b = s.byKey("battles", "idx", q.p("battle_idx", "-"));
        if (b == null) throw new ApiError(404, "NOT_FOUND", "no battle");
        return b;
    }

    private long battleScore(JsonObject b, long content) {
        long sum = 0;
        for (JsonObject a : s.where("amazes", a -> J.l(a, "battle_idx") == J.l(b, "idx") && J.l(a, "content_idx") == content)) sum += J.l(a, "score");
        return sum;
    }

    private Object autoBattles(Req q) {
        return J.o("result", "1", "battles", pairs(q.p("project_idx", ""), q.me(), q.i("offset", 0), q.i("limit", 10)));
    }

    /** Active battles of a contest, two entries each; pairs of contents from different users are drawn when there are too few. */
    private JsonArray pairs(String project, long me, int offset, int limit) {
        List<JsonObject> active = active(project, me);
        if (active.size() < limit) {
            List<JsonObject> pool = s.where("contents", c -> visible(c) && (project.isEmpty() || project.equals("0") || J.is(c, "contest_idx", project)));
            pool.sort(Comparator.comparingLong((JsonObject c) -> s.where("battles", b -> J.l(b, "content_a") == J.l(c, "idx")
                    || J.l(b, "content_b") == J.l(c, "idx")).size()).thenComparing(desc("idx")));
            for (int i = 0; i < pool.size() && active.size() < limit; i++)
                for (int j = i + 1; j < pool.size(); j++) {
                    JsonObject a = pool.get(i), b = pool.get(j);
                    if (J.l(a, "user_idx") == J.l(b, "user_idx") || paired(a, b)) continue;
                    s.insert("battles", J.o("project_idx", project, "content_a", J.l(a, "idx"), "content_b", J.l(b, "idx"),
                            "created", now(), "end", now() + BATTLE_MS));
                    active = active(project, me);
                    break;
                }
        }
        JsonArray out = new JsonArray();
        for (JsonObject b : page(active, offset, limit)) {
            int ord = 1;
            for (String k : List.of("content_a", "content_b")) {
                JsonObject c = content(J.l(b, k));
                if (c == null) continue;
                JsonObject o = item(c, me);
                o.addProperty("battle_idx", J.l(b, "idx"));
                o.addProperty("ord", ord++);
                o.addProperty("todays_battle_yn", yn(J.l(b, "created") >= dayStart(now())));
                o.addProperty("my_amazing_score", String.valueOf(myScore(b, J.l(c, "idx"), me)));
                out.add(o);
            }
        }
        return out;
    }

    private List<JsonObject> active(String project, long me) {
        List<JsonObject> l = s.where("battles", b -> J.l(b, "end") > now() && (project.isEmpty() || J.is(b, "project_idx", project))
                && s.first("battle_draws", d -> J.l(d, "battle_idx") == J.l(b, "idx") && J.l(d, "user_idx") == me) == null
                && content(J.l(b, "content_a")) != null && visible(content(J.l(b, "content_a")))
                && content(J.l(b, "content_b")) != null && visible(content(J.l(b, "content_b"))));
        l.sort(desc("idx"));
        return l;
    }

    private boolean paired(JsonObject a, JsonObject b) {
        long x = J.l(a, "idx"), y = J.l(b, "idx");
        return s.first("battles", t -> J.l(t, "end") > now() && (J.l(t, "content_a") == x || J.l(t, "content_b") == x
                || J.l(t, "content_a") == y || J.l(t, "content_b") == y)) != null;
    }

    private long myScore(JsonObject b, long content, long me) {
        long sum = 0;
        for (JsonObject a : s.where("amazes", a -> J.l(a, "battle_idx") == J.l(b, "idx") && J.l(a, "content_idx") == content && J.l(a, "user_idx") == me))
            sum += J.l(a, "score");
        return sum;
    }

    /** A vote: one free point per battle and user; more points cost one cash coin each. */
    private Object amaze(Req q) {
        JsonObject u = actor(q), t = s.byKey("tournaments", "idx", q.l("battle_idx", 0) / 100000);
        if (t != null && s.byKey("battles", "idx", q.p("battle_idx", "-")) == null) return tourneyVote(u, t, q);
        JsonObject b = battle(q);
        long me = J.l(u, "idx"), content = q.l("content_idx", 0), coin = Math.max(0, q.l("coin", 0));
        if (content != J.l(b, "content_a") && content != J.l(b, "content_b")) return J.o("result", "-1", "message", "not in this battle");
        if (J.l(b, "end") <= now()) return J.o("result", "-3", "message", "battle ended");
        JsonObject c = needContent(content);
        if (J.l(c, "user_idx") == me) return J.o("result", "-1", "message", "own content");
        boolean freeUsed = s.first("amazes", a -> J.l(a, "battle_idx") == J.l(b, "idx") && J.l(a, "user_idx") == me && J.l(a, "coin") == 0) != null;
        if (coin == 0 && freeUsed) return J.o("result", "-2", "message", "already voted");
        if (coin > 0) {
            try { move(u, "cash", -coin, "amaze", J.o("content_idx", content, "battle_idx", J.l(b, "idx"))); }
            catch (ApiError e) { return J.o("result", "-4", "name", e.name, "message", e.getMessage()); }
        }
        s.insert("amazes", J.o("battle_idx", J.l(b, "idx"), "content_idx", content, "user_idx", me, "score", coin > 0 ? Math.max(1, q.l("score", coin)) : 1,
                "coin", coin, "created", now()));
        track(me, "VOTE");
        return J.o("result", "1", "score", battleScore(b, content), "my_amazing_score", myScore(b, content, me), "wallet", wallet(u));
    }

    // ---- tournaments: one schedule per period; ranks are the vote totals inside the schedule's window

    /** A tourney match vote: battle_idx is the schedule number; each vote is one point for the schedule's window. */
    private Object tourneyVote(JsonObject u, JsonObject t, Req q) {
        long sid = q.l("battle_idx", 0), content = J.l(needContent(q.l("content_idx", 0)), "idx"), len = periodMs(t);
        if (sid % 100000 != now() / len) return J.o("result", "-3", "message", "schedule ended");
        s.insert("amazes", J.o("battle_idx", sid, "content_idx", content, "user_idx", J.l(u, "idx"), "score", 1, "coin", 0, "created", now()));
        track(J.l(u, "idx"), "VOTE");
        return J.o("result", "1", "score", amazeScore(content, (sid % 100000) * len, now() + 1));
    }

    static long periodMs(JsonObject t) { return J.s(t, "period").equals("DAY") ? DAY : J.s(t, "period").equals("MONTH") ? 30 * DAY : 7 * DAY; }

    private List<JsonObject> ranked(JsonObject t, long n, long viewer, int limit) {
        long len = periodMs(t), start = n * len, end = start + len;
        String contest = J.s(t, "contest_idx");
        List<JsonObject> l = s.where("contents", c -> visible(c) && J.l(c, "created") < end && (contest.isEmpty() || J.is(c, "contest_idx", contest)));
        l.sort(Comparator.comparingLong((JsonObject c) -> amazeScore(J.l(c, "idx"), start, end)).reversed().thenComparing(desc("idx")));
        List<JsonObject> out = new ArrayList<>();
        int rank = 1;
        for (JsonObject c : page(l, 0, limit)) {
            JsonObject o = item(c, viewer);
            o.addProperty("ranking", String.valueOf(rank));
            o.addProperty("ord", rank++);
            o.addProperty("score", amazeScore(J.l(c, "idx"), start, end));
            o.addProperty("battle_idx", J.l(t, "idx") * 100000 + n);
            out.add(o);
        }
        return out;
    }

    private JsonObject tourney(JsonObject t, long at, long viewer) {
        long len = periodMs(t), n = at / len;
        JsonObject o = J.o("schedule_idx", J.l(t, "idx") * 100000 + n, "tournament_idx", J.l(t, "idx"), "title", J.s(t, "title"), "description", J.s(t, "description"),
                "type", J.l(t, "type"), "limit_content", J.l(t, "limit_content"), "prev_date_utc", ymd((n - 1) * len),
                "current_date_utc", ymd(n * len), "next_date_utc", ymd((n + 1) * len), "server_date_utc", ymd(now()));
        o.add("contents", J.a(ranked(t, n, viewer, (int) Math.max(2, J.l(t, "limit_content")))));
        return o;
    }

    private Object win(Req q) {
        JsonObject u = actor(q);
        long sid = q.l("schedule_idx", 0), n = sid % 100000;
        JsonObject t = s.byKey("tournaments", "idx", sid / 100000);
        if (t == null) return J.o("result", "-1", "message", "no schedule");
        if ((n + 1) * periodMs(t) > now()) return J.o("result", "-1", "message", "schedule not finished");
        List<JsonObject> top = ranked(t, n, J.l(u, "idx"), 1);
        if (top.isEmpty() || J.l(top.get(0), "user_idx") != J.l(u, "idx") || J.l(top.get(0), "idx") != q.l("content_idx", 0))
            return J.o("result", "-1", "message", "not the winner");
        if (s.first("tournament_wins", w -> J.l(w, "schedule_idx") == sid) == null) {
            s.insert("tournament_wins", J.o("schedule_idx", sid, "content_idx", q.l("content_idx", 0), "user_idx", J.l(u, "idx"),
                    "emoji_url", q.p("emoji_url", ""), "message", q.p("message", ""), "created", now()));
            s.insert("badges", J.o("user_idx", J.l(u, "idx"), "badge_url", J.s(t, "badge_url"), "title", J.s(t, "title"),
                    "description", "Winner " + ymd(n * periodMs(t)).substring(0, 10), "created", now()));
            u.addProperty("latest_badge", J.s(t, "badge_url"));
        }
        JsonObject o = top.get(0);
        o.addProperty("message", q.p("message", ""));
        o.addProperty("emoji_url", q.p("emoji_url", ""));
        return J.o("result", o);
    }

    private Object openBox(Req q) {
        JsonObject u = actor(q);
        String p = q.p("project_idx", "");
        List<JsonObject> left = s.where("luckybox_items", i -> J.l(i, "remaining_quantity") > 0
                && (p.isEmpty() || J.s(i, "project_idx").isEmpty() || J.is(i, "project_idx", p)));
        if (left.isEmpty()) return J.o("result", J.o("item_idx", 0), "message", "sold out");
        try { move(u, "ticket", -1, "luckybox", null); } catch (ApiError e) { return J.o("result", "-1", "name", e.name, "message", e.getMessage()); }
        JsonObject it = left.get(random.nextInt(left.size()));
        J.inc(it, "remaining_quantity", -1);
        JsonObject h = s.insert("luckybox_history", J.o("user_idx", J.l(u, "idx"), "item_idx", J.l(it, "item_idx"), "created", now()));
        String kind = J.s(it, "item_kind");
        if (CURRENCIES.contains(kind)) move(u, kind, J.l(it, "item_value"), "luckybox prize", J.o("luckybox_history_idx", J.l(h, "idx")));
        JsonObject o = it.deepCopy();
        o.addProperty("luckybox_history_idx", J.l(h, "idx"));
        return J.o("result", o);
    }

    // ---- polls (VoteActivity)

    private JsonObject needPoll(String hash) {
        JsonObject p = s.byKey("polls", "vote_hash", hash);
        if (p == null) throw new ApiError(404, "NOT_FOUND", "no vote " + hash);
        return p;
    }

    private int votesToday(JsonObject p, long me) {
        return s.where("poll_votes", v -> J.is(v, "vote_hash", J.s(p, "vote_hash")) && J.l(v, "user_idx") == me && J.l(v, "created") >= dayStart(now())).size();
    }

    private Object poll(Req q) {
        JsonObject p = needPoll(q.p("vote_hash", ""));
        long me = q.me();
        JsonArray cands = new JsonArray();
        long total = 0;
        for (JsonElement e : strings(p.get("candidates"))) {
            JsonObject u = user(e.getAsLong());
            if (u == null) continue;
            int votes = s.where("poll_votes", v -> J.is(v, "vote_hash", J.s(p, "vote_hash")) && J.l(v, "target_idx") == J.l(u, "idx")).size();
            total += votes;
            boolean voted = s.first("poll_votes", v -> J.is(v, "vote_hash", J.s(p, "vote_hash")) && J.l(v, "target_idx") == J.l(u, "idx")
                    && J.l(v, "user_idx") == me && J.l(v, "created") >= dayStart(now())) != null;
            List<String> cs = s.where("contents", c -> J.l(c, "user_idx") == J.l(u, "idx") && visible(c)).stream()
                    .map(c -> J.s(c, "content_hash")).limit(3).collect(Collectors.toList());
            cands.add(J.o("contents", cs, "fullname", J.s(u, "nickname"), "username", J.s(u, "id"), "type", J.s(p, "type"),
                    "profile_img", J.s(u, "profile_img").isEmpty() ? "" : CDN + "/up" + J.s(u, "profile_img"),
                    "user_hash", J.s(u, "user_hash"), "user_idx", String.valueOf(J.l(u, "idx")), "voted", voted, "votes", votes));
        }
        long start = J.l(p, "start"), end = J.l(p, "end");
        boolean open = now() >= start && now() < end && votesToday(p, me) < Math.max(1, J.l(p, "vote_limit"));
        JsonObject o = J.o("available", open ? 1 : 0, "banner", J.s(p, "banner"), "current_date", iso(now()), "description", J.s(p, "description"),
                "end_date", fmt("yyyy-MM-dd'T'HH:mm:ssXXX", end), "start_date", fmt("yyyy-MM-dd'T'HH:mm:ssXXX", start),
                "guide_link", J.s(p, "guide_link"), "guide_link_text", J.s(p, "guide_link_text"), "subtitle", J.s(p, "subtitle"),
                "timezone", "UTC", "timezone_abbr", "UTC", "title", J.s(p, "title"), "total_votes", total, "type", J.s(p, "type"),
                "vote_hash", J.s(p, "vote_hash"), "vote_limit", Math.max(1, J.l(p, "vote_limit")));
        o.add("candidates", cands);
        return o;
    }

    private Object vote(Req q) {
        JsonObject u = me(q), p = needPoll(q.p("vote_hash", ""));
        long me = J.l(u, "idx");
        if (now() < J.l(p, "start")) throw new ApiError(400, "VOTE_WAIT", "voting has not started");
        if (now() >= J.l(p, "end")) throw new ApiError(400, "VOTE_END", "voting has ended");
        JsonObject target = userByHash(q.p("target_user_hash", ""));
        boolean candidate = false;
        for (JsonElement e : strings(p.get("candidates"))) candidate |= target != null && e.getAsLong() == J.l(target, "idx");
        if (!candidate) throw new ApiError(400, "VOTE_FAIL", "not a candidate");
        if (s.first("poll_votes", v -> J.is(v, "vote_hash", J.s(p, "vote_hash")) && J.l(v, "user_idx") == me
                && J.l(v, "target_idx") == J.l(target, "idx") && J.l(v, "created") >= dayStart(now())) != null)
            throw new ApiError(400, "DUPLICATED_VOTE_TARGET", "already voted for this candidate today");
        if (votesToday(p, me) >= Math.max(1, J.l(p, "vote_limit"))) throw new ApiError(400, "VOTE_FAIL", "no votes left today");
        s.insert("poll_votes", J.o("vote_hash", J.s(p, "vote_hash"), "user_idx", me, "target_idx", J.l(target, "idx"), "created", now()));
        return poll(q);
    }
}
