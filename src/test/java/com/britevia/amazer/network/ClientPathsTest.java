/*
 * Drives each network path of the app against the shared test server, which is started once for
 * the class: the Retrofit client, the second API client, the legacy HTTP requests, the file
 * download task and the ExoPlayer data source. Before each test, the three client singletons are
 * cleared by reflection and the static signed-in user is reset, so no test inherits another's
 * context or login. Asynchronous paths write their outcome into the one-slot answer array. The
 * test then pumps the main looper until that slot is filled.
 */
package com.britevia.amazer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.TestServer;
import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.request.CheckIdRequest;
import com.britevia.amazer.network.request.HttpApiSendAuthCode;
import com.britevia.amazer.network.request.UserInfoRequest;
import com.britevia.amazer.ui.ApiBaseActivity;
import com.britevia.amazer.ui.MainActivity;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Response;

/** Each of the app's client paths reaches the replacement server at the hosts the code names, and the layer's error rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class ClientPathsTest {
    /**
     * Sent as the user-hash header for the signed-in user; the first test checks that it arrives
     * unchanged.
     */
    private static final String MINA_HASH = "0195616cec890a4dc990";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Success and error listeners both write here, so tests that await twice must set it back to
     * null in between, as the profile test does.
     */
    private final Object[] answer = new Object[1];

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void freshClients() throws Exception {
        // the singletons keep the first context they see; each test has a new application
        for (Class<?> c : new Class<?>[] {ApiClient.class, ApiClient2.class, HttpClient.class}) {
            // Each client class is expected to hold a static field named instance; nulling it
            // makes the next getInstance build a client bound to this test's application.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        MainActivity.userInfo = null;
    }

    /**
     * Stores login index 2 and a device uuid in the preferences and sets the static user, which
     * the first test then expects back in the myid, uuid and user-hash headers.
     */
    private void signInMina() {
        AppPrefs.setLoginIdx(app, "2");
        AppPrefs.setUserUuid(app, "device-2");
        MainActivity.userInfo = new UserInfo();
        MainActivity.userInfo.setIdx("2");
        MainActivity.userInfo.setUser_hash(MINA_HASH);
    }

    /**
     * Polls up to 300 times. Each pass advances the main looper by 50 ms of simulated time and
     * parks the thread for 20 ms so background threads can progress. That gives about 15 s of
     * looper time and 6 s of real time before the final assertion fails.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(20_000_000L);
        }
        assertTrue(done.getAsBoolean());
    }

    private Object await(ApiRequest<?> request) {
        // Because both outcomes land in the same slot, callers tell them apart by the type of the
        // returned object: data on success, an HttpError on failure.
        request.setSuccessListener((r, data) -> answer[0] = data).setErrorListener((r, e) -> answer[0] = e).execute(app);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void retrofitSendsTheSharedHeadersAndTheServerAnswersForTheSignedInUser() throws Exception {
        signInMina();
        Response<JsonObject> response = ApiClient.getInstance(app).getApi().getWallet(0, 1).execute();

        assertEquals(200, response.body().get("status").getAsInt());
        assertEquals(2, response.body().getAsJsonObject("data").getAsJsonObject("wallet").get("user_idx").getAsInt());
        // The request attached to the raw response carries the headers added on the way out, so
        // the checks below show what the shared header code put on it.
        okhttp3.Request sent = response.raw().request();
        assertEquals("api.mediaapp.example", sent.url().host());
        assertEquals(MINA_HASH, sent.header("user-hash"));
        assertEquals("2", sent.header("myid"));
        assertEquals("device-2", sent.header("uuid"));
        // Both the underscore and the hyphen spelling of the version header are expected, each
        // with the same value.
        assertEquals("1.0", sent.header("app_ver"));
        assertEquals("1.0", sent.header("app-ver"));
        assertEquals("android", sent.header("os"));
        assertEquals("EN", sent.header("lang"));
    }

    @Test
    public void retrofitStillSendsRequestsWhenTheCountryCannotBeRead() throws Exception {
        // Clearing the configuration's locale leaves no country to read; the request must still be
        // sent, with an empty country header.
        app.getResources().getConfiguration().locale = null;
        Response<JsonObject> response = ApiClient.getInstance(app).getApi().getWallet(0, 1).execute();
        assertEquals("", response.raw().request().header("country"));
    }

    @Test
    public void aV2ErrorReachesTheScreenWithItsStatusNameAndMessage() {
        // No user is signed in here; requestAPI hands the failure to onResponseFail as status
        // code, name and message, which are joined with spaces for the comparison.
        ApiBaseActivity screen = Robolectric.buildActivity(ApiBaseActivity.class).setup().get();
        screen.requestAPI(screen.getRestfulApiService().getApi().getWallet(0, 1), new ApiBaseActivity.ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject response) {
                answer[0] = "success";
            }

            @Override
            public void onResponseFail(int code, String name, String message) {
                answer[0] = code + " " + name + " " + message;
            }
        });
        waitFor(() -> answer[0] != null);
        assertEquals("401 UNAUTHORIZED log in first", answer[0]);
    }

    @Test
    public void apiClient2BringsAProfileAndAnErrorStatusEndsInTheErrorListener() {
        assertEquals("Mina", ((UserInfo) await(new UserInfoRequest(app, "2"))).getNickname());
        // Cleared so the second await waits for its own answer instead of returning the profile at
        // once.
        answer[0] = null;
        // An unknown user index must reach the error listener as an HttpError rather than the
        // success listener.
        assertTrue(await(new UserInfoRequest(app, "99999")) instanceof HttpError);
    }

    @Test
    public void resultMinusOneOfAnOldStyleEndpointReachesTheScreenAsItsAnswer() throws Exception {
        signInMina();
        // The old-style endpoint's result of -1 is delivered to the success listener as the raw
        // JSON string, not turned into an error.
        assertEquals("-1", new JSONObject((String) await(new CheckIdRequest(app, "joon"))).getString("result"));
    }

    @Test
    public void httpApiRequestReachesItsHardCodedHost() {
        // Unlike the HttpClient tests, no URL is overridden here, so the request goes to the host
        // built into the class; the expected answer is the string 1.
        new HttpApiSendAuthCode(app, "mina@amazer.example")
                .setOnHttpResponseListener((r, data) -> answer[0] = data)
                .setOnHttpResponseErrorListener((r, e) -> answer[0] = e)
                .send(app);
        waitFor(() -> answer[0] != null);
        assertEquals("1", answer[0]);
    }

    @Test
    public void theFileDownloadHelperFetchesAFilterAndItsLicence() {
        File pack = new File(app.getFilesDir(), "warm.videofx"), licence = new File(app.getFilesDir(), "warm.lic");
        // Arguments go in URL and destination pairs, filter pack first and licence second; after
        // the wait, both files must exist with content.
        new FileDownloadTask(app, new FileDownloadTask.DownloadCallback() {
            @Override
            public void onSuccess() {
                answer[0] = "success";
            }

            @Override
            public void onFail() {
                answer[0] = "fail";
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://assets.cdn.example/fx/filter/warm.videofx", pack.getPath(),
                "https://assets.cdn.example/fx/filter/warm.lic", licence.getPath());
        waitFor(() -> answer[0] != null);
        assertEquals("success", answer[0]);
        assertTrue(pack.length() > 0 && licence.length() > 0);
    }

    @Test
    public void exoPlayersDataSourceOpensAServedVideoPath() throws Exception {
        // The data source comes from the application's own factory. Reading it to the end of the
        // stream must give exactly the length that open reported.
        DataSource source = ((AmazerApplication) app).buildDataSourceFactory(new DefaultBandwidthMeter.Builder(app).build()).createDataSource();
        long length = source.open(new DataSpec(Uri.parse("https://video.service.example/videos/seed/1.png")));
        byte[] buf = new byte[4096];
        int total = 0;
        for (int n; (n = source.read(buf, 0, buf.length)) != -1; ) total += n;
        source.close();
        assertTrue(length > 0);
        assertEquals(length, total);
    }
}
