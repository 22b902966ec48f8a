/*
 * Holds one process-wide Retrofit client for the app's REST API. The first getInstance call
 * creates it with the given context. The constructor reads the app version, and init works out
 * language and country codes and then builds Retrofit with an OkHttp client whose interceptor adds
 * device, app and user headers to every request. getApi returns the AmazerApi proxy, whose enqueue
 * callbacks are posted to the main thread.
 */
package com.britevia.amazer.network;

import android.content.Context;
import android.os.Build;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.ui.MainActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built client to
     * other threads.
     */
    private static volatile ApiClient instance;

    /**
     * The context from the first getInstance call is kept for the life of the singleton and used
     * for preference reads on every request.
     */
    private Context context;
    private AmazerApi api;
    private String language;
    private String country = "";
    private String appVersion;
    private Retrofit retrofit;
    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Connecting may take up to one minute; reads and writes each time out after 30 seconds
        // without progress.
        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE makes the logging interceptor pass requests through without logging anything.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logging);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originRequest = chain.request();

                // Login index and UUID are read from preferences on each request, so later changes
                // apply without rebuilding the client.
                String myId = AppGlobals.AppPrefs.getLoginIdx(context);
                String uuid = AppGlobals.AppPrefs.getUserUuid(context);

                Request request;

                // The user-hash header is added only while MainActivity.userInfo is set. header()
                // replaces any value of the same name already on the request, and the app version
                // goes out under both app_ver and app-ver.
                if (MainActivity.userInfo != null) {
                    request = originRequest.newBuilder()
                            .header("os_ver", ""+ Build.VERSION.SDK_INT)
                            .header("app_ver", appVersion)
                            .header("app-ver", appVersion)
                            .header("model", Build.MODEL)
                            .header("os", "android")
                            .header("lang", language)
                            .header("myid", myId)
                            .header("uuid", uuid)
                            .header("user-hash", MainActivity.userInfo.getUser_hash())
                            .header("country", country)
                            .method(originRequest.method(), originRequest.body()).build();
                }
                else {
                    request = originRequest.newBuilder()
                            .header("os_ver", ""+ Build.VERSION.SDK_INT)
                            .header("app_ver", appVersion)
                            .header("app-ver", appVersion)
                            .header("model", Build.MODEL)
                            .header("os", "android")
                            .header("lang", language)
                            .header("myid", myId)
                            .header("uuid", uuid)
                            .header("country", country)
                            .method(originRequest.method(), originRequest.body()).build();
                }

                return chain.proceed(request);
            }
        });
        return builder.build();
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two clients; later calls ignore their context argument.
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Recomputes language and country and replaces both retrofit and api, so a repeat call picks
     * up a changed device locale.
     */
    public void init() {
        String lang = Locale.getDefault().getLanguage();
        language = null;
        // Keeps the device language only if it appears in AppGlobals.languageCodes and otherwise
        // uses en, then uppercases it: if ko is listed it becomes KO, and an unlisted xx becomes
        // EN.
        for (int i=0; i<AppGlobals.languageCodes.length; i++) {
            if (AppGlobals.languageCodes[i].equals(lang)) language = lang;
        }
        if (language == null) language = "en";
        language = language.toUpperCase();

        try {
            // A failure here leaves country unchanged, which is empty on the first init.
            country = CommonUtils.getLocaleCountryCode(context);
            if (country != null) {
                country = country.toUpperCase();
            }
        } catch (Exception e) {}

        final String serverUrl = "https://api.service.example/";

        // The callback executor posts each Retrofit callback to the main looper, so enqueue
        // callbacks run on the UI thread.
        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(createHttpClient())
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();

        api = retrofit.create(AmazerApi.class);
    }

    public ApiClient(Context context) {
        this.context = context;
        // Read once here; the interceptor sends this version name with every request.
        this.appVersion = CommonUtils.getVersionName(context);
        // the built value is not kept
        new StringBuilder().append(this.context.getPackageName()).append("/").append(CommonUtils.getVersionCode(this.context));
        init();
    }

    public AmazerApi getApi() {
        return api;
    }
}
