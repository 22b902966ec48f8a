// Part of the stand-in replacement for the app's backend: wallets, gifts, supporters, store products, purchases and coupons.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Wallets extends Api {
    Wallets(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.get("/users/wallets", this::wallets);
        r.get("/coins/items", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : s.all("gift_items")) out.add(giftItem(g));
            return out;
        });
        r.post("/users/coins", q -> gift(q, userByHash(q.p("target_user_hash", "")), null));
        r.post("/contents/coins", q -> {
            JsonObject c = s.byKey("contents", "content_hash", q.p("content_hash", "-"));
            if (c == null || !visible(c)) throw new ApiError(404, "NOT_FOUND", "no content");
            return gift(q, user(J.l(c, "user_idx")), c);
        });
        r.get("/users/coins/senders/{kind}", q -> senders(q, q.p("kind")));
        r.get("/users/coins/senders/{kind}/top", q -> senders(q, q.p("kind") + "/top"));
        r.get("/contents/coins/senders/sum/top", q -> contentTop(q, true));
        r.get("/contents/coins/senders/item/top", q -> contentTop(q, false));
        r.get("/users/coins/statistics", q -> {
            JsonObject u = q.p("user_hash") != null ? userByHash(q.p("user_hash")) : me(q);
            if (u == null) throw new ApiError(404, "NOT_FOUND", "no user");
            List<JsonObject> got = received(u, null);
            List<JsonObject> sums = sums(got);
            got.sort(Comparator.comparingLong((JsonObject g) -> -J.l(g, "coin")));
            JsonObject top = got.isEmpty() ? null : referer(got.get(0));
            got.sort(desc("created"));
            return J.o("recent", got.isEmpty() ? null : referer(got.get(0)), "sum", sums.isEmpty() ? null : sums.get(0), "top", top,
                    "user", giftUser(u));
        });
        // both Play lists, each of its own kind: the old coin shop's coin packs, the diamond shop's diamond packs
        r.get("/purchase/items/aos", q -> products("google", "cash"));
        r.get("/store/{store}/products", q -> products(q.p("store"), q.p("store").equals("google") ? "diamond" : null));
        r.legacy("/user/point.json", q -> {
            JsonObject u = actor(q);
            return J.o("result", "1", "coin", J.l(u, "cash"), "free_coin", 0, "paid_coin", J.l(u, "cash"), "dia", J.l(u, "diamond"),
                    "dia_coin", J.l(u, "diamond"), "point", J.l(u, "point"));
        });
        r.get("/users/wallet", q -> J.o("wallet", wallet(me(q))));
        r.post("/store/mediaapp/purchase", this::buyWithBalance);
        r.post("/store/amazer/purchase", this::buyWithBalance);
        r.post("/store/google/purchase", this::googlePurchase);
        r.post("/voucher", this::voucher);
    }

    private JsonObject giftItem(JsonObject g) {
        return J.o("hash", J.s(g, "hash"), "icon", J.s(g, "icon"), "coin", J.l(g, "coin"), "received_coins", J.l(g, "coin"));
    }

    private JsonObject giftUser(JsonObject u) {
        long idx = J.l(u, "idx");
        return J.o("hash", J.s(u, "user_hash"), "user_hash", J.s(u, "user_hash"), "icon", J.s(u, "profile_img"), "coin", J.l(u, "cash"),
                "coins", J.l(u, "cash"), "received_coins", J.l(u, "received_coins"),
                "supporters", sums(received(u, null)).size(), "user_idx", idx);
    }

    private Object gift(Req q, JsonObject to, JsonObject content) {
        JsonObject u = me(q), item = s.byKey("gift_items", "hash", q.p("item_hash", "-"));
        if (to == null) throw new ApiError(404, "NOT_FOUND", "no receiver");
        if (item == null) throw new ApiError(404, "NOT_FOUND_ITEM", "no gift item");
        if (J.l(to, "idx") == J.l(u, "idx")) throw new ApiError(422, "INVALID_TARGET", "cannot gift yourself");
        long coin = J.l(item, "coin");
        long gid = s.nextId("gifts");
        JsonObject w = move(u, "cash", -coin, "gift", J.o("gift_idx", gid));
        J.inc(to, "received_coins", coin);
        if (content != null) J.inc(content, "coins", coin);
        s.insert("gifts", J.o("idx", gid, "from", J.l(u, "idx"), "to", J.l(to, "idx"), "content_idx", content == null ? 0 : J.l(content, "idx"),
                "item_hash", J.s(item, "hash"), "coin", coin, "coin_hash", hash("gift", gid), "created", now()));
        track(J.l(u, "idx"), "GIFT");
        return J.o("wallet", w, "user", giftUser(u), "item", giftItem(item));
    }

    private List<JsonObject> received(JsonObject to, JsonObject content) {
        List<JsonObject> l = s.where("gifts", g -> J.l(g, "to") == J.l(to, "idx") && (content == null || J.l(g, "content_idx") == J.l(content, "idx")));
        l.sort(desc("idx"));
        return l;
    }

    private JsonObject referer(JsonObject g) {
        JsonObject from = user(J.l(g, "from"));
        JsonObject item = s.byKey("gift_items", "hash", J.s(g, "item_hash"));
        return J.o("user_hash", J.s(from, "user_hash"), "profile_img", J.s(from, "profile_img"), "username", J.s(from, "id"),
                "fullname", J.s(from, "nickname"), "user_idx", String.valueOf(J.l(g, "from")), "coins", J.l(g, "coin"),
                "created", iso(J.l(g, "created")), "referer_item", item == null ? null : giftItem(item), "key", String.valueOf(J.l(g, "idx")));
    }

    /** Supporters ordered by what they gave in total. */
    private List<JsonObject> sums(List<JsonObject> gifts) {
        Map<Long, JsonObject> by = new LinkedHashMap<>();
        for (JsonObject g : gifts) {
            JsonObject row = by.computeIfAbsent(J.l(g, "from"), k -> { JsonObject x = referer(g); x.addProperty("coins", 0); return x; });
            J.inc(row, "coins", J.l(g, "coin"));
        }
        List<JsonObject> l = new ArrayList<>(by.values());
        l.sort(Comparator.comparingLong((JsonObject x) -> -J.l(x, "coins")));
        for (int i = 0; i < l.size(); i++) l.get(i).addProperty("key", String.valueOf(i + 1));
        return l;
    }

    private JsonObject pageOf(List<JsonObject> rows, Req q, String listKey) {
        List<JsonObject> pg = after(rows, "key", q.p("last_key"), q.i("limit", 20));
        JsonObject o = J.o("last_key", pg.size() < q.i("limit", 20) || pg.isEmpty() ? null : J.s(pg.get(pg.size() - 1), "key"));
        o.add(listKey, J.a(pg));
        return o;
    }

    private Object senders(Req q, String kind) {
        JsonObject u = userByHash(q.p("user_hash", "-"));
        if (u == null) throw new ApiError(404, "NOT_FOUND", "no user");
        List<JsonObject> got = received(u, null), rows = new ArrayList<>();
        if (kind.equals("sum/top")) rows = sums(got);
        else {
            if (kind.equals("item/top")) got.sort(Comparator.comparingLong((JsonObject g) -> -J.l(g, "coin")).thenComparing(desc("idx")));
            for (JsonObject g : got) rows.add(referer(g));
        }
        JsonObject o = pageOf(rows, q, "users");
        o.add("user", giftUser(u));
        return o;
    }

    private Object contentTop(Req q, boolean sum) {
        JsonObject c = s.byKey("contents", "content_hash", q.p("content_hash", "-"));
        if (c == null) throw new ApiError(404, "NOT_FOUND", "no content");
        JsonObject owner = user(J.l(c, "user_idx"));
        List<JsonObject> got = received(owner, c);
        JsonObject content = J.o("coins", J.l(c, "coins"), "content_hash", J.s(c, "content_hash"), "supporters", sums(got).size());
        JsonObject o;
        if (sum) o = pageOf(sums(got), q, "users");
        else {
            got.sort(Comparator.comparingLong((JsonObject g) -> -J.l(g, "coin")).thenComparing(desc("idx")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : got) rows.add(transaction(g, "RECEIVE"));
            o = pageOf(rows, q, "transactions");
        }
        o.add("content", content);
        o.add("user", giftUser(owner));
        return o;
    }

    private JsonObject transaction(JsonObject g, String type) {
        JsonObject c = content(J.l(g, "content_idx"));
        JsonObject item = s.byKey("gift_items", "hash", J.s(g, "item_hash"));
        return J.o("created", iso(J.l(g, "created")), "coin", J.l(g, "coin"), "coin_hash", J.s(g, "coin_hash"), "type", type,
                "referer_item", item == null ? null : giftItem(item), "referer_user", referer(g),
                "referer_content", c == null ? null : J.o("content_hash", J.s(c, "content_hash"), "stillcut", J.s(c, "stillcut"),
                        "status", J.s(c, "status"), "content_idx", String.valueOf(J.l(c, "idx"))), "key", String.valueOf(J.l(g, "idx")));
    }

    /** The caller's coin history: gifts sent and received and every other cash movement. */
    private Object wallets(Req q) {
        JsonObject u = me(q);
        long me = J.l(u, "idx");
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> ledger = s.where("ledger", l -> J.l(l, "user_idx") == me && J.is(l, "currency", "cash"));
        ledger.sort(desc("idx"));
        for (JsonObject l : ledger) {
            JsonObject g = s.byKey("gifts", "idx", J.s(l, "gift_idx"));
            JsonObject t = g != null ? transaction(g, "SEND") : J.o("created", iso(J.l(l, "created")), "coin", J.l(l, "amount"),
                    "coin_hash", hash("ledger", J.l(l, "idx")), "type", J.l(l, "amount") > 0 ? "CHARGE" : "USE");
            t.addProperty("key", "L" + J.l(l, "idx"));
            t.addProperty("sort", J.l(l, "created"));
            rows.add(t);
        }
        for (JsonObject g : received(u, null)) {
            JsonObject t = transaction(g, "RECEIVE");
            t.addProperty("key", "G" + J.l(g, "idx"));
            t.addProperty("sort", J.l(g, "created"));
            rows.add(t);
        }
        rows.sort(desc("sort"));
        JsonObject o = pageOf(rows, q, "transactions");
        o.add("user", giftUser(u));
        return o;
    }

    private JsonArray products(String store, String currency) {
        JsonArray out = new JsonArray();
        for (JsonObject p : s.where("store_products", p -> J.is(p, "store", store.equals("amazer") ? "mediaapp" : store)
                && (currency == null || J.is(p, "currency", currency)))) out.add(p);
        return out;
    }

    private JsonObject product(String id, String store) {
        JsonObject p = s.first("store_products", x -> J.is(x, "product_id", id) && J.is(x, "store", store));
        if (p == null) throw new ApiError(404, "NOT_FOUND_PRODUCT", "no product " + id);
        return p;
    }

    /** A store product paid from the wallet (e.g. diamonds for coins). */
    private Object buyWithBalance(Req q) {
        JsonObject u = me(q), p = product(q.p("product_id", ""), "mediaapp");
        long pid = s.nextId("purchases");
        JsonObject extra = J.o("purchase_idx", pid, "product_id", J.s(p, "product_id"));
        JsonObject before = wallet(u);
        pay(u, J.s(p, "price_type"), J.l(p, "price"), "store purchase", extra);
        JsonObject w = move(u, J.s(p, "currency").isEmpty() ? "cash" : J.s(p, "currency"), J.l(p, "coin"), "store product", extra);
        s.insert("purchases", J.o("idx", pid, "user_idx", J.l(u, "idx"), "store", "mediaapp", "product_id", J.s(p, "product_id"), "created", now()));
        return J.o("wallet", J.o("before", before, "after", w.get("after")), "product", p);
    }

    /** A Play purchase: the receipt must name the product and may be redeemed once. */
    private Object googlePurchase(Req q) {
        JsonObject u = me(q), b = q.body();
        JsonObject p = product(J.s(b, "product_id"), "google");
        JsonElement data = b.has("receipt") && b.get("receipt").isJsonObject() ? b.getAsJsonObject("receipt").get("data") : null;
        if (data != null && data.isJsonPrimitive()) {
            try { data = JsonParser.parseString(data.getAsString()); } catch (RuntimeException e) { data = null; }
        }
        if (data == null || !data.isJsonObject()) throw new ApiError(422, "INVALID_RECEIPT", "receipt data missing");
        JsonObject rd = data.getAsJsonObject();
        String token = J.s(rd, "purchaseToken").isEmpty() ? J.s(rd, "orderId") : J.s(rd, "purchaseToken");
        if (token.isEmpty() || !J.s(rd, "productId").equals(J.s(p, "product_id")) || J.l(rd, "purchaseState") != 0)
            throw new ApiError(422, "INVALID_RECEIPT", "receipt does not match the product");
        if (s.byKey("purchases", "token", token) != null) throw new ApiError(409, "ALREADY_USED", "receipt already redeemed");
        long pid = s.nextId("purchases");
        JsonObject w = move(u, J.s(p, "currency").isEmpty() ? "cash" : J.s(p, "currency"), J.l(p, "coin"), "google purchase",
                J.o("purchase_idx", pid, "product_id", J.s(p, "product_id")));
        s.insert("purchases", J.o("idx", pid, "user_idx", J.l(u, "idx"), "store", "google", "product_id", J.s(p, "product_id"), "token", token,
                "created", now()));
        return J.o("wallet", w, "product", p);
    }

    private Object voucher(Req q) {
        JsonObject u = me(q);
        String code = q.p("code", "").trim().toUpperCase();
        JsonObject v = s.first("vouchers", x -> J.s(x, "code").equalsIgnoreCase(code));
        if (v == null || J.l(v, "expires") > 0 && J.l(v, "expires") < now()) throw new ApiError(404, "NOT_FOUND_VOUCHER", "unknown code");
        long me = J.l(u, "idx");
        if (s.first("voucher_uses", x -> J.is(x, "code", code) && J.l(x, "user_idx") == me) != null
                || J.l(v, "max_uses") > 0 && count("voucher_uses", "code", code) >= J.l(v, "max_uses"))
            throw new ApiError(409, "ALREADY_USED", "code already used");
        String type = J.s(v, "reward_type");
        JsonObject avatar = type.equals("avatar") ? s.byKey("avatars", "idx", J.l(v, "reward_amount")) : null;
        if (!CURRENCIES.contains(type) && avatar == null) throw new ApiError(404, "NOT_FOUND_REWARD", "the reward is gone");
        s.insert("voucher_uses", J.o("code", code, "user_idx", me, "created", now()));
        if (avatar != null) {
            s.insert("inventory", J.o("user_idx", me, "avatar_idx", J.l(avatar, "idx"), "created", now()));
            return J.o("reward_type", type, "avatar", avatar, "wallet", J.o("before", wallet(u), "after", wallet(u)));
        }
        return J.o("reward_type", type, "reward_amount", J.l(v, "reward_amount"), "wallet", move(u, type, J.l(v, "reward_amount"), "voucher " + code, null));
    }
}
