// Part of the stand-in replacement for the app's backend: moderation by admins (role 1): delete, review status, the curated feed.
package amazer.server;

import com.google.gson.JsonObject;

import java.nio.file.Path;

final class Admin extends Api {
    Admin(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.legacy("/_admin/content/delete.json", q -> {
            admin(q);
            JsonObject c = needContent(q.p("content_idx"));
            c.addProperty("deleted_yn", "Y");
            c.addProperty("deleted", now());
            return J.o("result", "1");
        });
        r.legacy("/_admin/content/update_check_status.json", q -> {
            admin(q);
            JsonObject c = needContent(q.p("idx"));
            c.addProperty("check_status", q.l("check_status", 0));
            s.touch();
            return J.o("result", "1", "check_status", J.l(c, "check_status"));
        });
        r.post("/_admin/content/feed5/{content_idx}", q -> {
            JsonObject u = admin(q), c = needContent(q.p("content_idx"));
            if (J.l(c, "feed5") == 0) {
                c.addProperty("feed5", s.all("contents").stream().mapToLong(x -> J.l(x, "feed5")).max().orElse(0) + 1);
                notify(J.l(c, "user_idx"), J.l(u, "idx"), "FEATURED_USER_CONTENT", J.o("content_idx", J.l(c, "idx")));
            }
            return J.o("content_idx", J.l(c, "idx"), "feed5_idx", J.l(c, "feed5"));
        });
        r.delete("/_admin/content/feed5/{content_idx}", q -> {
            admin(q);
            JsonObject c = needContent(q.p("content_idx"));
            c.addProperty("feed5", 0);
            s.touch();
            return J.o("content_idx", J.l(c, "idx"), "feed5_idx", 0);
        });
    }

    private JsonObject admin(Req q) {
        JsonObject u = actor(q);
        if (J.l(u, "role") != 1) throw new ApiError(403, "FORBIDDEN", "admins only");
        return u;
    }
}
