// Part of the stand-in replacement for the app's backend: user rankings by the votes their videos got in a day, week or month.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Rankings extends Api {
    Rankings(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.legacy("/ranking/today_score_ranking.json", q -> legacy(q, window("DAY", now())));
        r.legacy("/ranking/yesterday_score_ranking.json", q -> legacy(q, window("DAY", now() - DAY)));
        r.legacy("/ranking/this_week_score_ranking.json", q -> legacy(q, window("WEEK", now())));
        r.legacy("/ranking/this_month_score_ranking.json", q -> legacy(q, window("MONTH", now())));
        r.legacy("/ranking/score_ranking_by_schedule_idx.json", q -> legacy(q, bySchedule(q.l("schedule_idx", 0))));
        r.legacy("/ranking/week_score_schedule_list.json", q -> schedules("WEEK"));
        r.legacy("/ranking/month_score_schedule_list.json", q -> schedules("MONTH"));
        r.get("/ranking/countries", q -> J.a(s.all("countries")));
        r.get("/ranking/{type}/top/{n}", q -> ranking(q, q.p("type"), q.i("n", 5)));
        r.get("/ranking/{type}", q -> ranking(q, q.p("type"), q.i("limit", 50)));
    }

    /** [start, end) of the day, ISO week or month holding `at` (UTC). */
    static long[] window(String type, long at) {
        LocalDate d = Instant.ofEpochMilli(at).atZone(ZoneOffset.UTC).toLocalDate();
        LocalDate start = switch (type) {
            case "WEEK" -> d.minusDays(d.getDayOfWeek().getValue() - 1);
            case "MONTH" -> d.withDayOfMonth(1);
            default -> d;
        };
        LocalDate end = switch (type) {
            case "WEEK" -> start.plusWeeks(1);
            case "MONTH" -> start.plusMonths(1);
            default -> start.plusDays(1);
        };
        return new long[]{start.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), end.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()};
    }

    /** Schedule ids: 1,000,000 + ISO week start day for weeks, 2,000,000 + the month's first day for months. */
    private static long[] bySchedule(long id) {
        long day = id % 1_000_000;
        return window(id >= 2_000_000 ? "MONTH" : "WEEK", day * DAY);
    }

    private static long scheduleId(String type, long start) { return (type.equals("MONTH") ? 2_000_000 : 1_000_000) + start / DAY; }

    /** Users ordered by the vote points their videos got inside the window. */
    List<long[]> scores(long[] w, String country) {
        Map<Long, Long> sum = new HashMap<>();
        for (JsonObject a : s.where("amazes", a -> J.l(a, "created") >= w[0] && J.l(a, "created") < w[1])) {
            JsonObject c = content(J.l(a, "content_idx"));
            if (c != null) sum.merge(J.l(c, "user_idx"), J.l(a, "score"), Long::sum);
        }
        List<long[]> l = new ArrayList<>();
        sum.forEach((u, sc) -> {
            JsonObject usr = user(u);
            if (usr != null && (country == null || country.isEmpty() || J.s(usr, "country").equalsIgnoreCase(country))) l.add(new long[]{u, sc});
        });
        l.sort(Comparator.comparingLong((long[] x) -> -x[1]).thenComparingLong(x -> x[0]));
        return l;
    }

    private Object legacy(Req q, long[] w) {
        List<long[]> l = scores(w, null);
        JsonArray out = new JsonArray();
        JsonObject mine = J.o("rank", 0, "score", 0);
        for (int i = 0; i < l.size(); i++) {
            long[] x = l.get(i);
            if (x[0] == q.me()) mine = J.o("rank", i + 1, "score", x[1]);
            if (i >= q.i("limit", 1000)) continue;
            JsonObject u = user(x[0]);
            out.add(J.o("rank", i + 1, "score", x[1], "nickname", J.s(u, "nickname"), "country", J.s(u, "country"), "profile_img", J.s(u, "profile_img"),
                    "user_video_count", s.where("contents", c -> J.l(c, "user_idx") == x[0] && visible(c)).size(),
                    "follower_count", count("follows", "to", x[0]), "user_idx", x[0]));
        }
        return J.o("my_info", mine, "schedule", J.o("start_date_utc", ymd(w[0]), "next_date_utc", ymd(w[1]), "server_time", ymd(now())), "result", out);
    }

    private Object schedules(String type) {
        JsonArray out = new JsonArray();
        long at = now();
        for (int i = 0; i < 8; i++) {
            long[] w = window(type, at);
            LocalDate d = Instant.ofEpochMilli(w[0]).atZone(ZoneOffset.UTC).toLocalDate();
            out.add(J.o("schedule_idx", scheduleId(type, w[0]), "start_date_utc", ymd(w[0]), "end_date_utc", ymd(w[1]), "status", i == 0 ? 1 : 2,
                    "week_of_year", String.valueOf(d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)), "month", String.valueOf(d.getMonthValue()),
                    "year", String.valueOf(d.getYear())));
            at = w[0] - 1;
        }
        return J.o("result", out);
    }

    private Object ranking(Req q, String type, int limit) {
        type = type.toUpperCase();
        if (!List.of("DAY", "WEEK", "MONTH").contains(type)) throw new ApiError(404, "NOT_FOUND", "no ranking " + type);
        long at = now();
        String date = q.p("date", "");
        if (!date.isEmpty()) {
            try { at = LocalDate.parse(date.substring(0, 10)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(); }
            catch (RuntimeException ignored) { }
        }
        long[] w = window(type, at), prev = window(type, w[0] - 1);
        List<long[]> l = scores(w, q.p("country", ""));
        JsonArray users = new JsonArray();
        JsonObject mine = null;
        int offset = q.i("offset", 0);
        for (int i = 0; i < l.size(); i++) {
            long[] x = l.get(i);
            JsonObject row = row(x[0], i + 1, x[1], q.me());
            if (x[0] == q.me()) mine = row;
            if (i >= offset && i < offset + limit) users.add(row);
        }
        LocalDate d = Instant.ofEpochMilli(w[0]).atZone(ZoneOffset.UTC).toLocalDate();
        boolean current = w[1] > now();
        JsonObject schedule = J.o("idx", scheduleId(type, w[0]), "start", ymd(w[0]), "end", ymd(w[1]), "server_time", ymd(now()),
                "next_date", current ? "" : ymd(w[1]).substring(0, 10), "previous_date", ymd(prev[0]).substring(0, 10),
                "week", String.valueOf(d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)), "month", String.valueOf(d.getMonthValue()),
                "year", String.valueOf(d.getYear()), "type", type, "current", current, "status", current ? 1 : 2);
        JsonObject o = J.o("cache", false, "schedule", schedule, "my_ranking", mine != null ? mine : q.me() > 0 ? row(q.me(), 0, 0, q.me()) : null);
        o.add("users", users);
        return o;
    }

    private JsonObject row(long userIdx, int rank, long score, long viewer) {
        JsonObject u = user(userIdx);
        return J.o("rank", rank, "score", String.valueOf(score), "rank_point", score, "profile_img", J.s(u, "profile_img"), "username", J.s(u, "id"),
                "fullname", J.s(u, "nickname"), "country", J.s(u, "country"), "user_idx", String.valueOf(userIdx), "user_hash", J.s(u, "user_hash"),
                "followed", follows(viewer, userIdx), "follow_count", count("follows", "to", userIdx),
                "video_count", s.where("contents", c -> J.l(c, "user_idx") == userIdx && visible(c)).size());
    }
}
