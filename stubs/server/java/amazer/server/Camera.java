// Part of the stand-in replacement for the app's backend: camera effect, filter and sticker lists made from the package files it holds.
package amazer.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Packages live under media/fx/KIND/ (stickers under media/fx/sticker/GROUP/); NAME.lic is a package's licence, NAME.png its thumbnail. */
final class Camera extends Api {
    Camera(Store s, Path media) { super(s, media); }

    @Override
    void routes(Router r) {
        r.get("/v2/camera/items/sticker/groups", q -> {
            JsonArray out = new JsonArray();
            int i = 0;
            for (Path g : list(media.resolve("fx/sticker"))) {
                if (!Files.isDirectory(g)) continue;
                String name = g.getFileName().toString();
                out.add(J.o("group_idx", name, "name", name, "title", name, "sort_order", i++, "thumb_path", "/fx/sticker/" + name + "/group.png"));
            }
            return out;
        });
        r.get("/v2/camera/items/sticker/groups/{group_idx}", q -> {
            String g = q.p("group_idx").replaceAll("[^A-Za-z0-9_-]", "");
            JsonObject o = J.o("group_idx", g);
            o.add("items", items("sticker/" + g, g));
            return o;
        });
        r.get("/v2/camera/items/{kind}", q -> {
            String kind = q.p("kind").replaceAll("[^A-Za-z0-9_-]", "");
            JsonObject o = J.o("group_idx", kind);
            o.add("items", items(kind, kind));
            JsonArray out = new JsonArray();
            out.add(o);
            return out;
        });
    }

    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> st = Files.list(dir)) { return st.sorted().collect(Collectors.toList()); }
    }

    private JsonArray items(String dir, String group) throws IOException {
        JsonArray out = new JsonArray();
        int i = 0;
        for (Path f : list(media.resolve("fx/" + dir))) {
            String file = f.getFileName().toString();
            if (!Files.isRegularFile(f) || file.matches("(?i).*\\.(lic|png|jpg|json)$")) continue;
            String base = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
            String prefix = "/fx/" + dir + "/";
            boolean lic = Files.exists(f.resolveSibling(base + ".lic")), thumb = Files.exists(f.resolveSibling(base + ".png"));
            i++;
            out.add(J.o("idx", i, "kind", dir.startsWith("sticker") ? "sticker" : dir, "uid", base, "path", prefix + file, "name", "",
                    "thumb_path", thumb ? prefix + base + ".png" : "", "title", base.replace('_', ' '), "min_ver_aos", 0,
                    "sort_order", i, "status", 1, "group_idx", group, "asset_key", lic ? prefix + base + ".lic" : "", "size", Files.size(f)));
        }
        return out;
    }
}
