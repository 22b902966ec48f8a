// Part of the stand-in replacement for the app's backend: accounts, log-in, password reset, profile, device and push settings.
package amazer.server;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;
import java.util.Random;

final class Users extends Api {
    private final Random random = new Random();

    Users(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.legacy("/user/check.json", this::check);
        r.legacy("/user/get.json", this::get);
        r.legacy("/user/uid_exist.json", q -> J.o("result", "1", "exist", yn(s.byKey("users", "uid", q.p("uid", "-")) != null)));
        r.legacy("/user/sendAuthCode.json", this::sendAuthCode);
        r.legacy("/user/changePassword.json", this::changePassword);
        r.legacy("/user/update_device_info.json", this::deviceInfo);
        r.legacy("/user/version.json", q -> {
            JsonObject v = s.config().has("app_version") ? s.config().getAsJsonObject("app_version") : new JsonObject();
            return J.o("result", "1", "current_ver", J.l(v, "current_ver"), "min_ver", J.l(v, "min_ver"));
        });
        r.legacy("/mypage/update.json", this::update);
        r.legacy("/mypage/checkid.json", q -> {
            String id = q.p("id", "");
            JsonObject other = s.byKey("users", "id", id);
            boolean taken = id.isEmpty() || other != null && J.l(other, "idx") != uid(q);
            return taken ? J.o("result", "-1", "message", "duplicate") : J.o("result", "1", "message", "available");
        });
        r.legacy("/mypage/update_profile_img.json", q -> image(q, "profile_img", "profile"));
        r.legacy("/mypage/update_cover_img.json", q -> image(q, null, "cover"));
        r.legacy("/mypage/update_push_onoff.json", q -> {
            JsonObject u = actor(q);
            u.addProperty("push_yn", q.p("yn", "Y"));
            s.touch();
            return J.o("result", "1", "push_yn", J.s(u, "push_yn"));
        });
        r.legacy("/user/{sender}/invite/{invited}", q -> {
            s.insert("invites", J.o("sender_idx", q.l("sender", 0), "user_idx", q.l("invited", 0), "payload", q.p("payload", ""), "created", now()));
            return J.o("result", "1");
        });
        r.post("/mypage/last_access", q -> {
            JsonObject u = me(q);
            u.addProperty("last_access", now());
            s.touch();
            return J.o("last_access", iso(now()));
        });
        r.post("/v2/users", this::register);
        r.post("/v2/users/adIds", q -> {
            JsonObject u = me(q);
            u.addProperty("ad_id", q.p("ad_id", ""));
            s.touch();
            return J.o("ad_id", J.s(u, "ad_id"));
        });
        r.post("/users/logout", q -> {
            JsonObject u = me(q);
            u.addProperty("fcm_token", "");
            s.touch();
            return J.o("user_idx", J.l(u, "idx"));
        });
        r.get("/home/userinfo", q -> {
            JsonObject u = me(q);
            long idx = J.l(u, "idx");
            return J.o("contents", s.where("contents", c -> J.l(c, "user_idx") == idx && visible(c)).size(),
                    "followers", count("follows", "to", idx), "followings", count("follows", "from", idx),
                    "avatar", J.o("origin", J.s(u, "avatar")));
        });
        r.post("/coins/migrations", q -> {
            JsonObject u = me(q);
            u.addProperty("migrated", true);
            s.touch();
            return J.o("migrated", true, "wallet", wallet(u));
        });
    }

    private String pw(long idx, String pass) { return hash("pw", idx + ":" + pass); }

    private Object check(Req q) {
        String sns = q.p("sns_id", ""), email = q.p("email", ""), pass = q.p("passwd", "");
        JsonObject u = !sns.isEmpty() ? s.byKey("users", "sns_id", sns) : email.isEmpty() ? null
                : s.first("users", x -> J.s(x, "email").equalsIgnoreCase(email));
        if (u == null) return J.o("isUser", false, "result", "0");
        if (sns.isEmpty() && !J.s(u, "passwd_hash").equals(pw(J.l(u, "idx"), pass))) return J.o("isUser", false, "result", "-1");
        if (J.is(u, "status", "blocked")) return J.o("isUser", false, "result", "-2");
        return J.o("isUser", true, "result", "1", "user", J.o("idx", J.l(u, "idx")));
    }

    private Object get(Req q) {
        JsonObject u = user(q.l("user_id", q.me()));
        if (u == null) return Res.json(404, J.o("result", "-1", "message", "no such user"));
        return J.o("result", "1", "user", profile(u, q.me()));
    }

    private Object sendAuthCode(Req q) {
        String email = q.p("email", "");
        if (email.isEmpty()) return J.o("result", "-2");
        JsonObject u = s.first("users", x -> J.s(x, "email").equalsIgnoreCase(email));
        if (u == null) return J.o("result", "-1");
        String code = String.format("%06d", random.nextInt(1_000_000));
        s.remove("auth_codes", c -> J.is(c, "email", email.toLowerCase()));
        s.insert("auth_codes", J.o("email", email.toLowerCase(), "code", code, "expires", now() + 30 * 60_000L));
        s.insert("mail_outbox", J.o("to", email, "subject", "Password reset code", "text", "Your code is " + code, "created", now()));
        System.out.println("[server] mail to " + email + ": password reset code " + code);
        return J.o("result", "1");
    }

    private Object changePassword(Req q) {
        String email = q.p("email", "").toLowerCase(), code = q.p("authCode", ""), pass = q.p("password", "");
        JsonObject u = s.first("users", x -> J.s(x, "email").equalsIgnoreCase(email));
        if (u == null) return J.o("result", "-1");
        JsonObject c = s.first("auth_codes", x -> J.is(x, "email", email) && J.is(x, "code", code) && J.l(x, "expires") > now());
        if (c == null || pass.isEmpty()) return J.o("result", "-2");
        s.remove("auth_codes", x -> J.is(x, "email", email));
        u.addProperty("passwd_hash", pw(J.l(u, "idx"), pass));
        u.addProperty("updated", now());
        return J.o("result", "1");
    }

    private Object deviceInfo(Req q) {
        JsonObject u = actor(q);
        u.addProperty("fcm_token", q.p("fcm_token", ""));
        u.addProperty("os", q.p("os", q.headers.getOrDefault("os", "android")));
        u.addProperty("app_ver", q.headers.getOrDefault("app_ver", ""));
        u.addProperty("lang", q.lang());
        s.touch();
        return J.o("result", "1");
    }

    private static final List<String> EDITABLE = List.of("email", "nickname", "gender", "age", "data", "type", "facebook", "instagram",
            "country", "amazer_grade", "id", "description", "thankmsg", "chat_yn", "id_input_yn", "nick_input_yn", "random_yn", "uid");

    private Object update(Req q) {
        JsonObject u = actor(q);
        long idx = J.l(u, "idx");
        for (String k : EDITABLE) {
            String v = q.p(k);
            if (v == null) continue;
            if ((k.equals("id") || k.equals("nickname")) && !v.isEmpty()
                    && s.first("users", x -> J.is(x, k, v) && J.l(x, "idx") != idx) != null) return J.o("result", "-1", "message", "duplicate " + k);
            u.addProperty(k, v);
        }
        if (q.p("country") != null) u.addProperty("country_input_yn", "Y");
        u.addProperty("updated", now());
        s.touch();
        return J.o("result", "1", "user", profile(u, idx));
    }

    private Object image(Req q, String part, String kind) throws Exception {
        JsonObject u = actor(q);
        Req.Part p = part != null ? q.file(part) : q.files.values().stream().flatMap(List::stream).findFirst().orElse(null);
        if (p == null || p.data.length == 0) return J.o("result", "-1", "message", "no file");
        String rel = save(p, "up", kind, J.l(u, "idx") + "_" + now());
        u.addProperty(kind + "_img", rel);
        if (kind.equals("profile")) u.addProperty("profile_input_yn", q.p("profile_input_yn", "Y"));
        u.addProperty("updated", now());
        s.touch();
        return J.o("result", "1", "wr_id", J.l(u, "idx"), kind + "_img", rel);
    }

    private Object register(Req q) {
        JsonObject b = q.body();
        String type = J.s(b, "type"), email = J.s(b, "email").trim(), id = J.s(b, "id").trim(), nick = J.s(b, "nickname").trim();
        if (type.isEmpty() || email.isEmpty() && J.s(b, "sns_id").isEmpty())
            throw new ApiError(422, "INVALID_PARAMETER", "type and an e-mail or sns_id are required");
        if (!email.isEmpty() && s.first("users", x -> J.s(x, "email").equalsIgnoreCase(email)) != null)
            throw new ApiError(409, "DUPLICATED_EMAIL", "e-mail already registered");
        if (!J.s(b, "sns_id").isEmpty() && s.byKey("users", "sns_id", J.s(b, "sns_id")) != null)
            throw new ApiError(409, "DUPLICATED_EMAIL", "account already registered");
        if (!id.isEmpty() && s.byKey("users", "id", id) != null) throw new ApiError(409, "DUPLICATED_ID", "id taken");
        if (!nick.isEmpty() && s.byKey("users", "nickname", nick) != null) throw new ApiError(409, "DUPLICATED_NICKNAME", "nickname taken");
        String uid = J.s(b, "uid");
        if (!uid.isEmpty() && s.where("users", x -> J.is(x, "uid", uid)).size() >= 5)
            throw new ApiError(409, "LIMITED_UID", "too many accounts on this device");
        long idx = s.nextId("users");
        String finalId = id.isEmpty() ? "user" + idx : id;
        JsonObject u = J.o("idx", idx, "type", type, "uid", uid, "id", finalId, "nickname", nick.isEmpty() ? finalId : nick,
                "email", email, "sns_id", J.s(b, "sns_id"), "facebook", J.s(b, "facebook"), "age", J.s(b, "age"),
                "gender", J.s(b, "gender"), "country", J.s(b, "country").toUpperCase(), "status", "1", "role", 0,
                "push_yn", "Y", "chat_yn", "Y", "id_input_yn", yn(!id.isEmpty()), "nick_input_yn", yn(!nick.isEmpty()),
                "country_input_yn", yn(!J.s(b, "country").isEmpty()), "profile_input_yn", "N", "profile_img", "", "cover_img", "",
                "user_hash", hash("user", idx), "lang", q.lang(), "created", now(), "updated", now(),
                "cash", 0, "diamond", 0, "point", 0, "ticket", 0);
        if (!J.s(b, "passwd").isEmpty()) u.addProperty("passwd_hash", pw(idx, J.s(b, "passwd")));
        s.insert("users", u);
        track(idx, "SIGNUP");
        JsonObject out = J.o("status", 200, "version", "1.0.0", "name", "", "error", "");
        out.add("data", profile(u, idx));
        return Res.json(200, out);
    }
}
