/*
 * Exercises the legacy HttpClient request path against an in-process HTTP server bound to a free
 * loopback port. The server handler records the last request's headers and body and answers with
 * the status and reply fields, which each test sets before sending. Request subclasses override
 * getUrl to point at that server. send registers both listeners, then sleeps and idles the main
 * looper until one fires or ten seconds pass, and returns what was delivered.
 */
package com.britevia.amazer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.britevia.amazer.network.request.HttpApiRequest;
import com.britevia.amazer.network.request.HttpApiSendAuthCode;
import com.britevia.amazer.network.request.HttpApiSetFollow;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The legacy HttpClient path (HttpApiRequest) against a small HTTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String url;
    /**
     * The status and body the server answers with; tests change them before sending, and the
     * defaults are 200 and an empty JSON object.
     */
    private int status = 200;
    private String reply = "{}";
    /**
     * Written on the server's handler thread and read by the test only after a listener has fired.
     */
    private Headers headers;
    private String body;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL; a backlog of
        // 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            headers = exchange.getRequestHeaders();
            body = read(exchange.getRequestBody());
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // A positive length gives a fixed-length response; an empty reply would be sent
            // chunked instead, since 0 means chunked for this server.
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/user/sendAuthCode.json";
        // Clears the HttpClient singleton so it is rebuilt with this test's application and
        // preferences.
        Field instance = HttpClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void everyRequestCarriesTheDeviceAndSignedInUserHeaders() throws Exception {
        // Writes the login index and device uuid straight into the package-named preferences under
        // the keys the headers are read from. commit stores them before the send.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("KEY_LOGIN_IDX", "42").putString("KEY_USER_UUID", "u-1").commit();

        send(sendAuthCode("me@example.com"));

        assertEquals("android", headers.getFirst("os"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), headers.getFirst("os_ver"));
        assertEquals(Build.MODEL, headers.getFirst("model"));
        assertEquals("EN", headers.getFirst("lang"));
        assertEquals("42", headers.getFirst("myid"));
        assertEquals("u-1", headers.getFirst("uuid"));
        // The body is form-encoded, so the at sign arrives as %40.
        assertEquals("email=me%40example.com", body);
    }

    @Test
    public void aRequestsOwnHeaderIsAppliedAfterTheSharedOnes() throws Exception {
        // Built with 5 and 7: the server sees user_idx=5 in the body and myid 7 in the header, so
        // the request's own myid replaces the shared one.
        send(new HttpApiSetFollow(context, "5", "7") {
            @Override
            public String getUrl() {
                return url;
            }
        });

        assertEquals("7", headers.getFirst("myid"));
        assertEquals("user_idx=5", body);
    }

    @Test
    public void anOldStyleBodyIsUrlDecodedBeforeItIsRead() throws Exception {
        // URL-decoding turns %25 into a percent sign, + into a space and %21 into an exclamation
        // mark, so the listener must receive 50% off!.
        reply = "{\"result\":\"50%25+off%21\"}";

        assertEquals("50% off!", send(sendAuthCode("me@example.com")));
    }

    @Test
    public void resultMinusOneReachesTheScreenAsItsAnswer() throws Exception {
        reply = "{\"result\":\"-1\"}";

        assertEquals("-1", send(sendAuthCode("nobody@example.com")));
    }

    @Test
    public void aBodyThatIsNotJsonEndsInTheErrorListener() throws Exception {
        reply = "<html>maintenance</html>";

        assertTrue(send(sendAuthCode("me@example.com")) instanceof HttpError);
    }

    @Test
    public void anHttpErrorStatusEndsInTheErrorListener() throws Exception {
        // A 500 status with the default empty JSON body must still end in the error listener.
        status = 500;

        assertTrue(send(sendAuthCode("me@example.com")) instanceof HttpError);
    }

    private HttpApiRequest<String> sendAuthCode(String email) {
        return new HttpApiSendAuthCode(context, email) {
            @Override
            public String getUrl() {
                return url;
            }
        };
    }

    /** Sends the request and returns what reached a listener: the data, or the HttpError. */
    private Object send(HttpApiRequest<String> request) throws Exception {
        // One-element arrays let the listener lambdas store results that this method reads after
        // they run.
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        request.setOnHttpResponseListener((r, data) -> { result[0] = data; done[0] = true; })
                .setOnHttpResponseErrorListener((r, error) -> { result[0] = error; done[0] = true; })
                .send(context);
        // Sleeping gives the network thread time, and idle runs the main-looper posts that deliver
        // the listeners; the loop gives up after ten seconds of wall clock.
        for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no listener was called", done[0]);
        return result[0];
    }

    /**
     * Reads the whole stream in 4 KB chunks and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
