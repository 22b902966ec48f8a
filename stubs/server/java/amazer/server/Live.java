// Part of the stand-in replacement for the app's backend: live shows, live items, ticket products and the caller's tickets.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;

final class Live extends Api {
    Live(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.get("/live/item/{item_type}", q -> {
            long me = q.me();
            JsonArray out = new JsonArray();
            for (JsonObject it : s.where("live_items", i -> J.is(i, "type", q.p("item_type")))) {
                JsonObject o = it.deepCopy();
                o.addProperty("count_own", owned(me, J.l(it, "idx")));
                out.add(o);
            }
            return out;
        });
        r.post("/live/item/{item_type}/{live_item_idx}/buy", q -> {
            JsonObject u = me(q), it = s.first("live_items", i -> J.is(i, "idx", q.p("live_item_idx")) && J.is(i, "type", q.p("item_type")));
            if (it == null) throw new ApiError(404, "NOT_FOUND", "no live item");
            JsonObject w = pay(u, J.s(it, "price_type"), J.l(it, "price"), "live item", J.o("live_item_idx", J.l(it, "idx")));
            long me = J.l(u, "idx");
            JsonObject own = s.first("live_item_owned", o -> J.l(o, "user_idx") == me && J.l(o, "live_item_idx") == J.l(it, "idx"));
            if (own == null) own = s.insert("live_item_owned", J.o("user_idx", me, "live_item_idx", J.l(it, "idx"), "count", 0));
            J.inc(own, "count", Math.max(1, J.l(it, "count")));
            JsonObject o = it.deepCopy();
            o.addProperty("count_own", J.l(own, "count"));
            return J.o("item", o, "type", J.s(it, "type"), "count_own", J.l(own, "count"), "wallet", w);
        });
        r.get("/users/tickets/live", q -> {
            long me = J.l(me(q), "idx");
            JsonArray out = new JsonArray();
            for (JsonObject t : s.where("tickets", t -> J.l(t, "user_idx") == me)) out.add(ticket(t));
            return out;
        });
        r.get("/live/{live_idx}", q -> info(needLive(q.p("live_idx")), q.me()));
        r.get("/live/{live_idx}/product", q -> {
            needLive(q.p("live_idx"));
            JsonArray out = new JsonArray();
            for (JsonObject p : s.where("live_products", p -> J.is(p, "live_idx", q.p("live_idx")))) out.add(product(p, q.me()));
            return out;
        });
        r.post("/live/{live_idx}/product/{product_idx}", q -> {
            JsonObject u = me(q), p = needProduct(q.p("live_idx"), q.p("product_idx"));
            long n = Math.max(1, q.l("count", 1)), me = J.l(u, "idx");
            long left = J.l(p, "total_qty") <= 0 ? Long.MAX_VALUE : J.l(p, "total_qty") - sold(p, -1);
            long mine = J.l(p, "max_qty") <= 0 ? Long.MAX_VALUE : J.l(p, "max_qty") - sold(p, me);
            if (n > left) throw new ApiError(409, "SOLDOUT", "only " + left + " left", J.o("count", left));
            if (n > mine) throw new ApiError(409, "USER_OVER_PURCHASE", "you may buy " + Math.max(0, mine) + " more", J.o("count", Math.max(0, mine)));
            JsonObject w;
            try { w = pay(u, J.s(p, "price_type"), J.l(p, "price") * n, "live product", J.o("product_idx", J.l(p, "idx"))); }
            catch (ApiError e) { throw new ApiError(e.status, e.name, e.getMessage(), J.o("count", mine == Long.MAX_VALUE ? n : mine)); }
            JsonObject t = issue(me, p, n, J.s(p, "price_type"), q.p("memo", ""));
            return J.o("wallet", w, "product", product(p, me), "ticket", ticket(t));
        });
        r.post("/live/{live_idx}/tickets/{ticket_idx}", q -> {
            JsonObject u = me(q), p = needProduct(q.p("live_idx"), q.p("ticket_idx"));
            long me = J.l(u, "idx");
            if (s.first("tickets", t -> J.l(t, "user_idx") == me && J.l(t, "product_idx") == J.l(p, "idx")) != null)
                throw new ApiError(409, "ALREADY_PURCHASED", "you already have this ticket");
            JsonObject reward = s.first("connects", c -> J.is(c, "reward_key", J.s(p, "idx")) && J.is(c, "live_idx", J.s(p, "live_idx"))
                    && s.first("connect_joins", j -> J.l(j, "connect_idx") == J.l(c, "idx") && J.l(j, "user_idx") == me) != null
                    && s.where("connect_joins", j -> J.l(j, "connect_idx") == J.l(c, "idx")).size() >= J.l(c, "max_score"));
            JsonObject w = reward != null ? J.o("before", wallet(u), "after", wallet(u))
                    : pay(u, J.s(p, "price_type"), J.l(p, "price"), "live ticket", J.o("product_idx", J.l(p, "idx")));
            JsonObject t = issue(me, p, 1, reward != null ? "reward" : J.s(p, "price_type"), "");
            return J.o("wallet", w, "ticket", ticket(t));
        });
    }

    JsonObject needLive(String idx) {
        JsonObject l = s.byKey("lives", "idx", idx);
        if (l == null) throw new ApiError(404, "NOT_FOUND", "no live " + idx);
        return l;
    }

    static String status(JsonObject l) {
        if (!J.s(l, "status").isEmpty()) return J.s(l, "status");
        return now() < J.l(l, "end") ? "open" : "close";
    }

    JsonObject info(JsonObject l, long viewer) {
        JsonObject o = J.o("idx", J.l(l, "idx"), "title", J.s(l, "title"), "subtitle", J.s(l, "subtitle"), "content", J.s(l, "content"),
                "image", J.s(l, "image"), "status", status(l), "start_date", iso(J.l(l, "start")), "end_date", iso(J.l(l, "end")),
                "server_date", iso(now()), "video", J.o("hls", J.s(l, "hls")), "artist_idx", J.l(l, "artist_idx"),
                "sale_status", J.s(l, "sale_status").isEmpty() ? "open" : J.s(l, "sale_status"),
                "sale_start_date", iso(J.l(l, "sale_start")), "sale_end_date", iso(J.l(l, "sale_end")),
                "detail_link", J.s(l, "detail_link"), "faq_link", J.s(l, "faq_link"), "likes", J.l(l, "likes"),
                "ticket", s.first("tickets", t -> J.l(t, "user_idx") == viewer && J.l(t, "live_idx") == J.l(l, "idx")) != null);
        o.add("detail_image", l.has("detail_image") ? l.get("detail_image") : new JsonArray());
        return o;
    }

    private long owned(long user, long item) {
        JsonObject o = s.first("live_item_owned", x -> J.l(x, "user_idx") == user && J.l(x, "live_item_idx") == item);
        return o == null ? 0 : J.l(o, "count");
    }

    private JsonObject needProduct(String live, String idx) {
        needLive(live);
        JsonObject p = s.first("live_products", x -> J.is(x, "idx", idx) && J.is(x, "live_idx", live));
        if (p == null) throw new ApiError(404, "NOT_FOUND", "no product " + idx);
        return p;
    }

    private long sold(JsonObject p, long user) {
        long n = 0;
        for (JsonObject t : s.where("tickets", t -> J.l(t, "product_idx") == J.l(p, "idx") && (user < 0 || J.l(t, "user_idx") == user))) n += J.l(t, "count");
        return n;
    }

    /** The app reads total_qty as sold, max_qty as the stock (over_sale: no limit) and user_qty as what the viewer may still buy (0: no limit). */
    private JsonObject product(JsonObject p, long viewer) {
        JsonObject o = p.deepCopy();
        long left = J.l(p, "total_qty") <= 0 ? 1 : J.l(p, "total_qty") - sold(p, -1);
        long mine = J.l(p, "max_qty") <= 0 ? 1 : J.l(p, "max_qty") - sold(p, viewer);
        o.addProperty("total_qty", sold(p, -1));
        o.addProperty("max_qty", J.l(p, "total_qty"));
        o.addProperty("user_qty", J.l(p, "max_qty") <= 0 ? 0 : Math.max(0, mine));
        o.addProperty("over_sale", J.l(p, "total_qty") <= 0);
        o.addProperty("available", left > 0 && mine > 0);
        return o;
    }

    private JsonObject issue(long user, JsonObject p, long n, String method, String memo) {
        JsonObject t = s.first("tickets", x -> J.l(x, "user_idx") == user && J.l(x, "product_idx") == J.l(p, "idx"));
        if (t == null) t = s.insert("tickets", J.o("user_idx", user, "product_idx", J.l(p, "idx"), "live_idx", J.l(p, "live_idx"), "count", 0,
                "purchased_method", method, "created", now()));
        J.inc(t, "count", n);
        if (!memo.isEmpty()) t.addProperty("memo", memo);
        return t;
    }

    private JsonObject ticket(JsonObject t) {
        JsonObject l = s.byKey("lives", "idx", J.l(t, "live_idx")), p = s.byKey("live_products", "idx", J.l(t, "product_idx"));
        return J.o("idx", J.l(t, "idx"), "title", J.s(p, "title").isEmpty() ? J.s(l, "title") : J.s(p, "title"), "subtitle", J.s(l, "subtitle"),
                "start_date", iso(J.l(l, "start")), "image_bg", J.s(l, "image"), "image_1", J.s(p, "image"), "live_idx", J.l(t, "live_idx"),
                "purchased_method", J.s(t, "purchased_method"), "count", J.l(t, "count"), "ts", J.l(t, "created"));
    }
}
