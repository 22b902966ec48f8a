// Part of the stand-in replacement for the app's backend: the route table.
package amazer.server;

import com.google.gson.JsonObject;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The route table: "/v2/contents/{idx}/detail" style patterns, each with a response style. */
final class Router {
    interface H { Object run(Req r) throws Exception; }

    private record Route(String method, String[] parts, H h, boolean legacy) { }

    private final List<Route> routes = new ArrayList<>();

    void get(String p, H h) { add("GET", p, h, false); }
    void post(String p, H h) { add("POST", p, h, false); }
    void put(String p, H h) { add("PUT", p, h, false); }
    void delete(String p, H h) { add("DELETE", p, h, false); }
    /** Legacy *.json endpoints answer any method, in the legacy style. */
    void legacy(String p, H h) { add("*", p, h, true); }
    void legacy(String method, String p, H h) { add(method, p, h, true); }

    private void add(String m, String p, H h, boolean legacy) { routes.add(new Route(m, p.replaceAll("^/", "").split("/"), h, legacy)); }

    /** Null when no route matches; literal segments win over variables. */
    Res handle(Req r) {
        String[] segs = r.path.replaceAll("^/+", "").split("/");
        Route best = null;
        Map<String, String> bestVars = null;
        int bestScore = Integer.MAX_VALUE;
        for (Route rt : routes) {
            if (!rt.method.equals("*") && !rt.method.equals(r.method) || rt.parts.length != segs.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                String p = rt.parts[i];
                if (p.startsWith("{") && p.endsWith("}")) vars.put(p.substring(1, p.length() - 1), URLDecoder.decode(segs[i], StandardCharsets.UTF_8));
                else ok = p.equals(segs[i]);
            }
            if (ok && vars.size() < bestScore) {
                best = rt;
                bestVars = vars;
                bestScore = vars.size();
            }
        }
        if (best == null) return null;
        r.vars.putAll(bestVars);
        try {
            Object out = best.h.run(r);
            if (out instanceof Res res) return res;
            if (best.legacy) return Res.legacy(out instanceof JsonObject o ? o : J.o("result", J.tree(out)));
            return Res.ok(J.tree(out));
        } catch (ApiError e) {
            if (best.legacy) return Res.legacy(J.o("result", e.status == 404 ? "-2" : "-1", "name", e.name, "message", e.getMessage()));
            return e.res();
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiError(500, "SERVER_ERROR", String.valueOf(e)).res();
        }
    }
}
