// Part of the stand-in replacement for the app's backend: the entry point, HTTPS/HTTP listeners and the media file server.
package amazer.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: ReplacementServer --data FILE --keystore P12 --storepass PW [--seed seed.json] [--media DIR]
 * [--addr 127.0.0.1] [--live-addr 127.0.0.2] [--port 443] [--http-port 80] [--live-port 443].
 * Options may also be given as system properties named amazer.server.OPTION.
 */
public final class ReplacementServer {
    private final Store store;
    private final Router router = new Router();
    private final Path media;
    private final List<HttpServer> servers = new java.util.ArrayList<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private LiveShow live;

    ReplacementServer(Store store, Path media) {
        this.store = store;
        this.media = media;
        for (Api a : List.of(new Users(store, media), new Contents(store, media), new Comments(store, media),
                new Follows(store, media), new Battles(store, media), new Rankings(store, media), new Wallets(store, media),
                new Tags(store, media), new Notices(store, media), new Idols(store, media), new Camera(store, media),
                new Live(store, media), new Shop(store, media), new Chat(store, media), new Admin(store, media))) a.routes(router);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        java.util.function.BiFunction<String, String, String> opt = (k, d) -> o.getOrDefault(k, System.getProperty("amazer.server." + k, d));
        Path data = Path.of(opt.apply("data", "amazer-data.json")).toAbsolutePath();
        Path seed = Path.of(opt.apply("seed", "stubs/server/data/seed.json"));
        Path media = Path.of(opt.apply("media", data.getParent().resolve("media").toString())).toAbsolutePath().normalize();
        Files.createDirectories(media);
        Files.createDirectories(data.getParent());
        Store store = new Store(data, seed);
        if (store.seeded) unpackFiles(store, media);
        store.saveIfDirty();

        ReplacementServer srv = new ReplacementServer(store, media);
        SSLContext ssl = ssl(opt.apply("keystore", null), opt.apply("storepass", "changeit"));
        String addr = opt.apply("addr", "127.0.0.1");
        srv.listen(addr, Integer.parseInt(opt.apply("port", "443")), ssl);
        int httpPort = Integer.parseInt(opt.apply("http-port", "80"));
        if (httpPort > 0) srv.listen(addr, httpPort, null);
        String liveAddr = opt.apply("live-addr", "127.0.0.2");
        if (!liveAddr.equals("none")) {
            srv.live = new LiveShow(store, liveAddr, Integer.parseInt(opt.apply("live-port", "443")),
                    opt.apply("keystore", null), opt.apply("storepass", "changeit"));
            srv.live.start();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(srv::stop));
        System.out.println("ready");
        System.out.flush();
    }

    /** Seed files (base64 or text) go into the media root the first time. */
    private static void unpackFiles(Store store, Path media) throws Exception {
        JsonElement files = store.config().remove("files");
        if (files == null) return;
        for (Map.Entry<String, JsonElement> e : files.getAsJsonObject().entrySet()) {
            Path f = media.resolve(e.getKey().replaceFirst("^/+", "")).normalize();
            if (!f.startsWith(media)) continue;
            Files.createDirectories(f.getParent());
            String v = e.getValue().getAsString();
            if (v.startsWith("base64:")) Files.write(f, Base64.getDecoder().decode(v.substring(7)));
            else Files.writeString(f, v);
        }
    }

    private static SSLContext ssl(String keystore, String pass) throws Exception {
        if (keystore == null) throw new IllegalArgumentException("--keystore is required");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keystore))) { ks.load(in, pass.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void listen(String addr, int port, SSLContext ssl) throws Exception {
        HttpServer h;
        if (ssl != null) {
            HttpsServer hs = HttpsServer.create(new InetSocketAddress(addr, port), 64);
            hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
            h = hs;
        } else h = HttpServer.create(new InetSocketAddress(addr, port), 64);
        h.createContext("/", this::handle);
        h.setExecutor(pool);
        h.start();
        servers.add(h);
    }

    void stop() {
        for (HttpServer h : servers) h.stop(0);
        if (live != null) live.stop();
        pool.shutdownNow();
        synchronized (store) {
            try { store.saveIfDirty(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            Req r = new Req(ex);
            Res res;
            synchronized (store) {
                res = router.handle(r);
                if (res != null) store.saveIfDirty();
            }
            if (res == null && (r.method.equals("GET") || r.method.equals("HEAD"))) res = file(r);
            if (res == null) {
                System.err.println("[server] no route: " + r.method + " " + r.host + r.path);
                res = new ApiError(404, "NOT_FOUND", r.method + " " + r.path).res();
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            boolean head = r.method.equals("HEAD");
            if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(res.body.length));
            ex.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
            if (!head && res.body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "mp4", "video/mp4", "json", "application/json", "html", "text/html; charset=utf-8", "webp", "image/webp",
            "m3u8", "application/vnd.apple.mpegurl", "lrc", "text/plain; charset=utf-8", "zip", "application/zip");

    /** Serves a stored file at its URL path, with Content-Length, Last-Modified and byte ranges. */
    private Res file(Req r) throws Exception {
        Path f = media.resolve(java.net.URLDecoder.decode(r.path, "UTF-8").replaceFirst("^/+", "")).normalize();
        if (!f.startsWith(media) || !Files.isRegularFile(f)) return null;
        byte[] all = Files.readAllBytes(f);
        Res res = new Res();
        String name = f.getFileName().toString();
        res.type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), "application/octet-stream");
        res.headers.put("Last-Modified", lastModified(Files.getLastModifiedTime(f).toMillis()));
        res.headers.put("Accept-Ranges", "bytes");
        res.body = all;
        String range = r.headers.get("range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && all.length > 0) {
            String[] se = range.substring(6).split("-", -1);
            long start = se[0].isEmpty() ? Math.max(0, all.length - Long.parseLong(se[1])) : Long.parseLong(se[0]);
            long end = se[0].isEmpty() || se[1].isEmpty() ? all.length - 1 : Math.min(all.length - 1, Long.parseLong(se[1]));
            if (start > end || start >= all.length) {
                res.status = 416;
                res.body = new byte[0];
                res.headers.put("Content-Range", "bytes */" + all.length);
                return res;
            }
            res.status = 206;
            res.body = java.util.Arrays.copyOfRange(all, (int) start, (int) end + 1);
            res.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
        }
        return res;
    }

    static String lastModified(long ms) {
        return java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.Instant.ofEpochMilli(ms).atZone(java.time.ZoneOffset.UTC));
    }
}
