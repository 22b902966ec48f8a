/*
 * Sends ApiRequest objects over HTTP inside a background task and hands the parsed result back to
 * the request. getInstance lazily builds one shared client that holds the transport, the request
 * factory, the app version and an upper-case language code, and execute wraps each request in a
 * RequestTask. In the background the task runs the request's pre-request hook, then builds the
 * HTTP request from the URL, query params, fixed device headers, per-request headers and any
 * stored session cookies. It then executes it, parses the reply and runs the success callback, and
 * every exception becomes an error response. The cookie list is shared across tasks: a reply from
 * a URL ending in gnu_login.php replaces it and one ending in gnu_logout.php clears it.
 */
package com.britevia.amazer.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.common.BackgroundTask;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.DeviceUtil;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;


public class ApiClient2 {
    private static final String TAG = "c";

    /**
     * Application context, so the singleton does not keep alive whatever Context the first caller
     * passed.
     */
    private final Context context;
    private final HttpTransport transport;
    private final HttpRequestFactory requestFactory;

    private final String appVersion;
    /**
     * Sent as the lang header on every request; fixed once in the constructor.
     */
    private String language;
    /**
     * Session cookies
     */
    private List<String> cookies;

    private ApiClient2(Context context) {
        // Only let the transport log severe messages
        Logger.getLogger(HttpTransport.class.getName()).setLevel(Level.SEVERE);

        this.context = context.getApplicationContext();

        appVersion = CommonUtils.getVersionName(this.context);
        new StringBuilder().append(this.context.getPackageName()).append("/").append(CommonUtils.getVersionCode(this.context));

        //Get Language
        String lang = Locale.getDefault().getLanguage();
        // Keeps the device language only if it appears in AppGlobals.languageCodes, else falls
        // back to "en"; e.g. if "fr" were listed, a French device would send "FR", while an
        // unlisted language sends "EN".
        language = null;
        for (int i = 0; i < AppGlobals.languageCodes.length; i++) {
            if (AppGlobals.languageCodes[i].equals(lang)) {
                language = lang;
            }
        }

        if (language == null) {
            language = "en";
        }
        language = language.toUpperCase();

        // The transport depends on the API level. Both check the server's certificate.
        if (DeviceUtil.isGingerbreadOrLater()) {
            NetHttpTransport.Builder httpTransportBuilder = new NetHttpTransport.Builder();

            transport = httpTransportBuilder.build();
        } else {
            ApacheHttpTransport.Builder fallbackTransportBuilder = new ApacheHttpTransport.Builder();
            transport = fallbackTransportBuilder.build();
        }

        // Throwing on execute errors makes a non-success status raise HttpResponseException, which
        // doInBackground turns into an error response before any parsing happens.
        requestFactory = transport.createRequestFactory(new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
                request.setThrowExceptionOnExecuteError(true);
            }
        });
    }

    /**
     * Volatile is required for the double-checked locking below, so another thread never sees a
     * partly constructed client.
     */
    private static volatile ApiClient2 instance;

    /**
     * Only the first caller's context is used to build the client; contexts passed later are
     * ignored.
     */
    public static ApiClient2 getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient2.class) {
                if (instance == null)
                    instance = new ApiClient2(context);
            }
        }

        return instance;
    }

    /**
     * Returns at once; the result reaches the request's listeners later through
     * RequestTask.onPostExecute.
     */
    public void execute(ApiRequest<?> request) {
        new RequestTask(request).execute();
    }

    private class RequestTask extends BackgroundTask<ApiResponse<?>> {
        private ApiRequest<?> request;

        public RequestTask(ApiRequest<?> request) {
            this.request = request;

            setPriority(0);
        }

        /**
         * Params become query parameters on the URL. Fixed headers are set first and per-request
         * headers after, so a request can replace any of them because set overwrites. Stored
         * cookies are set last and win over a Cookie header from the request.
         */
        private HttpRequest buildHttpRequest() throws Exception {
            GenericUrl url = new GenericUrl(request.getUrl());
            String method = request.getMethod();
            Map<String, String> params = request.getParams();
            HttpContent content = request.getContent();

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    url.set(entry.getKey(), entry.getValue());
                }
            }

            HttpRequest httpRequest = requestFactory.buildRequest(method, url, content);

            httpRequest.getHeaders().set("Host", url.getHost());
            httpRequest.getHeaders().set("os_ver", Build.VERSION.SDK_INT);
            httpRequest.getHeaders().set("app_ver", appVersion);
            httpRequest.getHeaders().set("model", Build.MODEL);
            httpRequest.getHeaders().set("os", "android");
            httpRequest.getHeaders().set("lang", language);
            // myid and uuid are only sent when a non-empty value is stored in the app preferences.
            String myId = AppGlobals.AppPrefs.getLoginIdx(context);
            if (!TextUtils.isEmpty(myId))
                httpRequest.getHeaders().set("myid", myId);
            String uuid = AppGlobals.AppPrefs.getUserUuid(context);
            if (!TextUtils.isEmpty(uuid))
                httpRequest.getHeaders().set("uuid", uuid);

            Map<String, String> headers = request.getHeaders();

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpRequest.getHeaders().set(entry.getKey(), entry.getValue());
                }
            }

            if (cookies != null)
                httpRequest.getHeaders().set("Cookie", cookies);

            return httpRequest;
        }

        private void notifyListeners(ApiResponse response) {
            request.deliverResponse(response);
        }

        /**
         * The success callback may throw HttpError, which turns an already parsed successful
         * response into an error response in doInBackground.
         */
        private void checkResponse(ApiResponse response) throws HttpError {
            request.invokeSuccessCallback(response);
        }

        private void runPreRequestHook() throws HttpError {
            request.runPreRequestHook();
        }

        /**
         * Order matters: the hook can abort before any network call, cookies are captured before
         * parsing so a login whose body fails to parse still stores them, and the success callback
         * runs last.
         */
        @Override
        protected ApiResponse<?> doInBackground() {
            ApiResponse<?> response;

            try {
                runPreRequestHook();

                HttpRequest httpRequest = buildHttpRequest();
                HttpResponse httpResponse = httpRequest.execute();

                try {
                    // Matching is by URL suffix; any failure reading Set-Cookie is swallowed,
                    // leaving the stored cookies unchanged and the request still going on to
                    // parsing.
                    if (request.getUrl().endsWith("gnu_login.php")) {
                        cookies = (List<String>) httpResponse.getHeaders().get("Set-Cookie");
                    } else if (request.getUrl().endsWith("gnu_logout.php")) {
                        cookies = null;
                    }
                } catch (Exception e) {
                }

                response = request.parseResponse(context, httpResponse);

                checkResponse(response);

            } catch (HttpError e) {
                e.getMessage();
                response = ApiResponse.error(e);

            } catch (HttpResponseException e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                response = ApiResponse.error(new HttpError(""));

            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                response = ApiResponse.error(new HttpError(""));
            }

            return response;
        }

        @Override
        protected void onPostExecute(ApiResponse<?> result) {
            super.onPostExecute(result);

            // If either the task or the request is cancelled, neither listener is called.
            if (!isCancelled() && !request.isCanceled())
                notifyListeners(result);
        }
    }

}
