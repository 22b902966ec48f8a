// Part of the stand-in replacement for the app's backend: hashtags counted from captions, tag pages, discover rows and banners.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Tags extends Api {
    Tags(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.get("/v2/contents/tags", q -> {
            String k = q.p("keyword", "").replace("#", "").toLowerCase();
            JsonArray out = new JsonArray();
            counts().entrySet().stream().filter(e -> e.getKey().contains(k))
                    .sorted((a, b) -> a.getKey().startsWith(k) != b.getKey().startsWith(k) ? (a.getKey().startsWith(k) ? -1 : 1)
                            : Long.compare(b.getValue(), a.getValue())).limit(30)
                    .forEach(e -> out.add(J.o("tag", e.getKey(), "count", e.getValue())));
            return out;
        });
        r.get("/v2/contents/tags/info", q -> {
            String tag = q.p("keyword", "").replace("#", "").toLowerCase();
            JsonObject meta = s.first("tag_meta", t -> J.s(t, "tag").equalsIgnoreCase(tag));
            return detail(tag, meta, q.me());
        });
        r.get("/v2/categories/{idx}/meta", q -> {
            JsonObject cat = s.byKey("categories", "idx", q.p("idx"));
            if (cat == null) throw new ApiError(404, "NOT_FOUND", "no category");
            JsonObject o = detail(J.s(cat, "tag"), cat, q.me());
            JsonArray contents = items(page(s.where("contents", c -> visible(c) && J.is(c, "contest_idx", q.p("idx"))), 0, 20), q.me());
            o.getAsJsonObject("event").add("contents", contents);
            return o;
        });
        r.get("/v2/discover/tags", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : s.all("discover")) {
                String tag = J.s(d, "tag").toLowerCase();
                List<JsonObject> l = contents().stream().filter(c -> tag.isEmpty() || tags(c).contains(tag)).collect(Collectors.toList());
                if (l.isEmpty()) continue;
                JsonObject o = J.o("viewType", J.l(d, "viewType"), "tag", J.s(d, "tag"), "curation_idx", J.s(d, "curation_idx"), "event", J.s(d, "event"));
                o.add("contents", items(page(l, 0, 10), q.me()));
                out.add(o);
            }
            return out;
        });
        r.get("/v2/curation/contents/tags", q -> {
            JsonArray fixed = strings(s.config().get("curation_tags"));
            if (fixed.size() > 0) return fixed;
            return J.a(counts().entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                    .limit(10).map(Map.Entry::getKey).collect(Collectors.toList()));
        });
        r.get("/v2/home/banners", q -> {
            boolean all = q.p("status_all") != null && J.l(user(q.me()), "role") == 1;
            JsonArray banners = new JsonArray();
            for (JsonObject b : s.all("banners")) {
                boolean live = (J.l(b, "start") == 0 || J.l(b, "start") <= now()) && (J.l(b, "end") == 0 || J.l(b, "end") > now());
                if (live || all) banners.add(b);
            }
            JsonObject o = J.o("tags", strings(s.config().get("official_tags")));
            o.add("banners", banners);
            return o;
        });
    }

    private Map<String, Long> counts() {
        Map<String, Long> m = new LinkedHashMap<>();
        for (JsonObject c : contents()) for (String t : tags(c)) m.merge(t, 1L, Long::sum);
        return m;
    }

    private JsonObject detail(String tag, JsonObject meta, long viewer) {
        List<String> subs = new ArrayList<>();
        for (JsonElement e : strings(meta == null ? null : meta.get("sub_tags"))) subs.add(e.getAsString());
        List<JsonObject> l = contents().stream().filter(c -> tags(c).contains(tag)).collect(Collectors.toList());
        JsonObject event = new JsonObject();
        event.add("contents", items(page(l, 0, 10), viewer));
        JsonObject o = J.o("tag", tag, "title", meta == null ? "#" + tag : J.s(meta, "title"), "description", J.s(meta, "description"),
                "sub_tags", subs, "count", l.size());
        o.add("event", event);
        return o;
    }
}
