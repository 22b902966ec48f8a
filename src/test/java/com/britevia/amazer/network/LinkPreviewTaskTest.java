/*
 * Serves two HTML pages from a loopback HTTP server and runs LinkPreviewTask on each to check when
 * a preview is produced. The page at /full carries Open Graph title, description and site name;
 * any other path carries only the title. The helper reduces the callback to a pipe-joined string
 * or to fail, and polls the main looper until one is set.
 */
package com.britevia.amazer.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTaskTest {

    @Test
    public void aPreviewNeedsTheOgTitleAndDescription() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Any path other than /full gets the title-only page, which the second assertion
            // expects to end in onFail.
            String page = exchange.getRequestURI().getPath().equals("/full")
                    ? "<html><head><meta property=\"og:title\" content=\"Tour\"><meta property=\"og:description\" content=\"Dates\">"
                      + "<meta property=\"og:site_name\" content=\"Band\"></head></html>"
                    : "<html><head><meta property=\"og:title\" content=\"Tour\"></head></html>";
            byte[] out = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // No og:image is served, so the image URL arrives as null and is joined as the text
            // null.
            assertEquals("Band|Tour|Dates|null", preview(base + "/full"));
            assertEquals("fail", preview(base + "/title-only"));
        } finally {
            server.stop(0);
        }
    }

    private String preview(String url) throws Exception {
        final String[] result = new String[1];
        new LinkPreviewTask(url, new LinkPreviewTask.PreviewCallback() {
            @Override
            public void onPreviewLoaded(String u, String siteName, String title, String description, String imageUrl) {
                result[0] = siteName + "|" + title + "|" + description + "|" + imageUrl;
            }

            @Override
            public void onFail() {
                result[0] = "fail";
            }
        }).execute();
        // Polls for up to ten seconds, idling the main looper so the task's result callback can
        // run; a timeout returns null and fails the assertion.
        for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
