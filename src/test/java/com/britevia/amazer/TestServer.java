package com.britevia.amazer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the replacement server (stubs/server) once per JVM, in its own process, and stops it at exit. */
public final class TestServer {
    private static Process process;

    private TestServer() {}

    /** Starts the server on a fresh data file. */
    public static void start() throws Exception {
        start(File.createTempFile("server-data", ".json"), true);
    }

    public static synchronized void start(File data, boolean fresh) throws Exception {
        // once per JVM: Robolectric loads this class anew in each sandbox, so the flag is a system property
        if (process != null || System.getProperty("amazer.server.started") != null) return;
        if (fresh) data.delete();
        String target = System.getProperty("build.dir", "target");
        String classpath = target + "/test-classes" + File.pathSeparator
                + new String(Files.readAllBytes(Paths.get(target, "server-classpath.txt")), StandardCharsets.UTF_8).trim();
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, "amazer.server.ReplacementServer", "--data", data.getPath(), "--media", data.getPath() + ".media",
                "--keystore", target + "/net/server.p12", "--storepass", "changeit",
                "--addr", System.getProperty("server.addr", "127.0.0.1"),
                "--live-addr", System.getProperty("live.addr", "127.0.0.2"))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.equals("ready")) {
                System.setProperty("amazer.server.started", "true");
                System.setProperty("amazer.server.pid", String.valueOf(process.pid()));
                System.setProperty("amazer.server.data", data.getPath());
                Thread drain = new Thread(() -> out.lines().forEach(l -> System.out.println("[server] " + l)));
                drain.setDaemon(true);
                drain.start();
                return;
            }
            System.out.println("[server] " + line);
        }
        throw new IllegalStateException("the replacement server did not start");
    }

    /** Kills the running server (no chance to save, as in a crash) and starts it again on its data file. */
    public static synchronized void restart() throws Exception {
        ProcessHandle.of(Long.getLong("amazer.server.pid")).ifPresent(p -> { p.destroyForcibly(); p.onExit().join(); });
        System.clearProperty("amazer.server.started");
        process = null;
        start(new File(System.getProperty("amazer.server.data")), false);
    }
}
