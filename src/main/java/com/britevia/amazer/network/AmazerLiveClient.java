/*
 * Keeps one process-wide Socket.IO connection to a live-interaction server and turns its named
 * events into integer event codes for registered listeners. An activity first registers through
 * addResponseListener, which also stores it as the context. connect then builds a TLS OkHttp
 * client, attaches handlers and opens the socket. The handlers update mNowLiveStatus, cache the
 * authentication and channel-enter payloads, add a localized question to game data, store chat
 * messages in the database and post every callback to the UI thread. send and setLiveListener do
 * nothing until connect has created the socket, and setLiveListener adds per-broadcast event names
 * on top of the fixed set.
 */
package com.britevia.amazer.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.data.LiveChatInfo;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Listeners, the context, the socket and the cached payloads all live on the single instance
 * returned by getInstance, so every screen that registers shares them.
 */
public class AmazerLiveClient {
    public static final int CHANNEL_TYPE_LOGIN_USER = 0;
    public static final int CHANNEL_TYPE_ALL = 1;

    /**
     * Each value is the eventType passed to LiveResponseListener.onEvent, one per server event
     * name; EVENT_CONNECT and EVENT_DISCONNECT carry null data, and the others carry the payload
     * or an object built from it.
     */
    public static final int EVENT_CONNECT = 0;
    public static final int EVENT_DISCONNECT = 1;
    public static final int EVENT_AUTHENTICATED = 2;
    public static final int EVENT_CHANNEL_ENTER_SUCCESS = 3;
    public static final int EVENT_CHANNEL_INFO_UPDATED = 4;
    public static final int EVENT_CHAT_RECEIVE = 5;
    public static final int EVENT_LIKE_RECEIVE = 6;
    public static final int EVENT_GAME_STARTED = 7;
    public static final int EVENT_GAME_INFO = 8;
    public static final int EVENT_RANK_RESULT = 9;
    public static final int EVENT_ITEM_RECEIVE = 10;
    public static final int EVENT_NOTICE_RECEIVE = 11;
    public static final int EVENT_LIVE_INFO = 12;
    public static final int EVENT_AVATAR_CHANGED = 13;
    public static final int EVENT_LIVE_REFRESH = 14;

    /**
     * Starts at DISCONNECT and moves forward only in the connect, disconnect, AUTHENTICATED and
     * CHANNEL_ENTER_SUCCESS handlers; other events leave it unchanged.
     */
    public enum LiveStatus {
        DISCONNECT, CONNECT, AUTHENTICATED, ENTER_CHANNEL
    }

    /**
     * volatile makes the double-checked locking in getInstance work, because a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile AmazerLiveClient sInstance;

    private io.socket.client.Socket socket;
    /**
     * Holds the activity from the most recent addResponseListener call; the handlers use it to
     * reach the UI thread, read the app version and open the database, so it must be set before
     * connect delivers events.
     */
    private Activity mContext;
    /**
     * Created on the first registration; null means no listener was ever added, and every dispatch
     * loop checks for that.
     */
    private List<LiveResponseListener> mResponseListeners;

    private LiveStatus mNowLiveStatus = LiveStatus.DISCONNECT;
    private JSONObject mAuthenticatedInfo;
    private JSONObject mLastChannelEnterInfo;
    /**
     * Upper-case language code used as the key into a game's question object, for example "KO",
     * with "EN" as the fallback key.
     */
    private String mLanguage;

    /**
     * Uses the device language only if it appears in AppGlobals.languageCodes; for example, a
     * listed "ko" becomes "KO", and an unlisted code falls back to "en" and becomes "EN".
     */
    public AmazerLiveClient() {
        String findLanguage = Locale.getDefault().getLanguage();
        mLanguage = null;
        // The scan has no break, but a later match could only assign the same value, so the result
        // is the same.
        for (int i = 0; i < AppGlobals.languageCodes.length; i++) {
            if (AppGlobals.languageCodes[i].equals(findLanguage)) mLanguage = findLanguage;
        }
        if (mLanguage == null) mLanguage = "en"; //존재하지 않는다면 영문
        mLanguage = mLanguage.toUpperCase();
    }

    public interface LiveResponseListener {
        void onEvent(int eventType, Object eventData);
        void onError(String eventName, String errorMessage);
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both passed the first check from each creating an instance.
     */
    public static AmazerLiveClient getInstance(Context c) {
        if (sInstance == null) {
            synchronized (AmazerLiveClient.class) {
                if (sInstance == null) {
                    sInstance = new AmazerLiveClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each call replaces the stored activity. The list accepts the same listener more than once,
     * and then it is called once per entry.
     */
    public void addResponseListener(Activity context, LiveResponseListener liveResponseListener) {
        this.mContext = context;
        if (mResponseListeners == null) mResponseListeners = new ArrayList<>();
        mResponseListeners.add(liveResponseListener);
    }

    /**
     * Each call creates a new socket, assigns it to the field and registers a fresh set of
     * handlers on it.
     */
    public void connect() {
        // The only trust manager is the platform default one, so server certificates are checked
        // against the system CA store.
        final TrustManager[] trustManagers = new TrustManager[] { mX509TrustManager };

        SSLContext sslContext = null;
        try {
            // Null key managers and a null random source make the TLS context use the provider
            // defaults for client keys and randomness.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }


        // Hostname checking is delegated to the platform's default HTTPS verifier.
        HostnameVerifier hostnameVerifier = (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        // One OkHttp client serves both the WebSocket and the plain HTTP calls, so both share the
        // same TLS settings.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .hostnameVerifier(hostnameVerifier)
                .sslSocketFactory(sslContext.getSocketFactory(), mX509TrustManager)
                .build();

        // These set library-wide defaults in IO, so sockets created later in the process use this
        // client as well.
        IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
        IO.setDefaultOkHttpCallFactory(okHttpClient);

        IO.Options opts = new IO.Options();
        // Only the WebSocket transport is listed, so the client does not start with or fall back
        // to HTTP long-polling.
        opts.transports = new String[] {io.socket.engineio.client.transports.WebSocket.NAME};
        opts.reconnection = true;
        // After a drop the library retries automatically, waiting between 3000 and 5000
        // milliseconds before each attempt.
        opts.reconnectionDelay = 3000;
        opts.reconnectionDelayMax = 5000;
        opts.callFactory = okHttpClient;
        opts.webSocketFactory = okHttpClient;

        try {
            // IO.socket only builds the socket; all handlers are attached before socket.connect
            // further down, so the first events are not missed.
            socket = IO.socket("https://interaction.live-service.example/artists/live", opts);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Socket.IO calls handlers on its own thread, so the status is updated there and the
        // listener callbacks are posted to the UI thread.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mNowLiveStatus = LiveStatus.CONNECT;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            // Iterating from the end lets a listener remove itself during its
                            // callback without making the loop skip a listener it has not yet
                            // called.
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                mResponseListeners.get(i).onEvent(EVENT_CONNECT, null);
                            }
                        }
                    }
                });
            }
        }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {

            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mNowLiveStatus = LiveStatus.DISCONNECT;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                mResponseListeners.get(i).onEvent(EVENT_DISCONNECT, null);
                            }
                        }
                    }
                });
            }
        }).on("AUTHENTICATED", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The payload is assumed to be a JSONObject; the app version is added to it, and
                // if that fails the payload is still cached and delivered without it.
                mNowLiveStatus = LiveStatus.AUTHENTICATED;
                JSONObject data = (JSONObject) args[0];
                try {
                    data.put("app_ver", CommonUtils.getVersionName(mContext));
                } catch (Exception e) {};
                // Cached before dispatch, so getAuthenticatedInfo returns this object even to
                // screens that register later.
                mAuthenticatedInfo = data;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                mResponseListeners.get(i).onEvent(EVENT_AUTHENTICATED, data);
                            }
                        }
                    }
                });
            }
        }).on("CHANNEL_ENTER_SUCCESS", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The status becomes ENTER_CHANNEL before the game data is rewritten, so
                // getNowLiveStatus already reports it while the handler runs.
                mNowLiveStatus = LiveStatus.ENTER_CHANNEL;
                JSONObject data = (JSONObject) args[0];
                JSONObject game = data.optJSONObject("game");
                if (game != null) {
                    JSONObject question = game.optJSONObject("question");
                    if (question != null) {
                        // optString returns "" when the key is missing; with mLanguage "KO" and a
                        // question holding only {"EN":"Hi"}, question_string becomes "Hi".
                        String tempQ = question.optString(mLanguage);
                        if (TextUtils.isEmpty(tempQ)) {
                            tempQ = question.optString("EN");
                        }
                        try {
                            game.put("question_string", tempQ);
                        } catch(Exception e) {}
                    }
                    try {
                        // The device clock is compared with end_date. If end_date is 5000 and the
                        // clock reads 4000, the game stays and gets server_date 4000; at 6000 the
                        // game is treated as over.
                        long nowServerTime = System.currentTimeMillis();
                        long endTime = game.optLong("end_date");
                        if (nowServerTime < endTime) {
                            game.put("server_date", nowServerTime);
                            data.put("game", game);
                        } else {
                            // In org.json, put with a null value removes the key, so listeners and
                            // the cached copy see no "game" entry at all.
                            data.put("game", null);
                        }
                    } catch (Exception e) {}
                }
                // Cached after the rewrite, so getLastChannelEnterInfo returns the localized game
                // or a payload with the expired game removed.
                mLastChannelEnterInfo = data;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                mResponseListeners.get(i).onEvent(EVENT_CHANNEL_ENTER_SUCCESS, data);
                            }
                        }
                    }
                });
            }
        }).on("CHANNEL_INFO_UPDATED", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Same question localization as channel enter, but with no expiry check and no
                // status change, and the result is not cached.
                JSONObject data = (JSONObject) args[0];
                JSONObject game = data.optJSONObject("game");
                if (game != null) {
                    JSONObject question = game.optJSONObject("question");
                    if (question != null) {
                        String tempQ = question.optString(mLanguage);
                        if (TextUtils.isEmpty(tempQ)) {
                            tempQ = question.optString("EN");
                        }
                        try {
                            game.put("question_string", tempQ);
                        } catch(Exception e) {}
                    }
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                mResponseListeners.get(i).onEvent(EVENT_CHANNEL_INFO_UPDATED, data);
                            }
                        }
                    }
                });
            }
        }).on("CHAT_RECEIVE", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The chat is flattened into a LiveChatInfo from the nested "user" object; missing
                // string fields become "" and a missing connect_time becomes 0.
                JSONObject jo = (JSONObject) args[0];
                JSONObject user = jo.optJSONObject("user");
                LiveChatInfo liveChatInfo = new LiveChatInfo();
                liveChatInfo.setUser_idx(user.optString("idx"));
                liveChatInfo.setUserName(user.optString("username"));
                liveChatInfo.setFullName(user.optString("fullname"));
                liveChatInfo.setProfileImgUrl(user.optString("profile_img"));
                liveChatInfo.setGender(user.optString("gender"));
                liveChatInfo.setCountry(user.optString("country"));
                try {
                    // If "avatar" is missing, optJSONArray returns null and toString throws; the
                    // catch leaves the avatar unset and the rest of the record goes on.
                    liveChatInfo.setAvatar(user.optJSONArray("avatar").toString());
                } catch (Exception e) {};
                liveChatInfo.setLang(user.optString("lang"));
                liveChatInfo.setUsertype(user.optString("type"));
                liveChatInfo.setConnectTime(user.optLong("connect_time"));
                liveChatInfo.setChatType(jo.optString("type"));
                liveChatInfo.setChatMessage(jo.optString("message"));
                // The timestamp comes from the device clock at receipt, not from the payload.
                liveChatInfo.setTimeStamp(System.currentTimeMillis());
                // The message is saved on the socket thread before listeners are notified, so it
                // is stored even if no screen is registered.
                AmazerDbManager.createInstnace(mContext).addLiveChatInfo(liveChatInfo);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                mResponseListeners.get(i).onEvent(EVENT_CHAT_RECEIVE, liveChatInfo);
                            }
                        }
                    }
                });
            }
        }).on("LIKE_RECEIVE", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                // Passed through unchanged; listeners get the raw server payload.
                                mResponseListeners.get(i).onEvent(EVENT_LIKE_RECEIVE, args[0]);
                            }
                        }
                    }
                });
            }
        }).on("GAME_INFO", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject origin = (JSONObject) args[0];
                // Only the listed fields are copied into a new object. Missing numbers become 0
                // and missing strings ""; missing objects or arrays are put as null and so leave
                // no key. Unlike the channel events, no question_string is added here.
                JSONObject gameInfo = new JSONObject();
                try {
                    gameInfo.put("live_idx", origin.optInt("live_idx"));
                    gameInfo.put("type", origin.optString("type"));
                    gameInfo.put("point", origin.optInt("point"));
                    gameInfo.put("question", origin.optJSONObject("question"));
                    gameInfo.put("example", origin.optJSONArray("example"));
                    gameInfo.put("answer", origin.optString("answer"));
                    gameInfo.put("start_date", origin.optLong("start_date"));
                    gameInfo.put("end_date", origin.optLong("end_date"));
                    gameInfo.put("server_date", origin.optLong("server_date"));
                    gameInfo.put("o_users", origin.optJSONArray("o_users"));
                    gameInfo.put("x_users", origin.optJSONArray("x_users"));
                } catch (Exception e) {}
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                mResponseListeners.get(i).onEvent(EVENT_GAME_INFO, gameInfo);
                            }
                        }
                    }
                });
            }
        }).on("RANK_RESULT", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                // Rank results are forwarded unchanged.
                                mResponseListeners.get(i).onEvent(EVENT_RANK_RESULT, args[0]);
                            }
                        }
                    }
                });
            }
        }).on("ITEM_RECEIVE", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                // Item payloads are forwarded unchanged.
                                mResponseListeners.get(i).onEvent(EVENT_ITEM_RECEIVE, args[0]);
                            }
                        }
                    }
                });
            }
        }).on("AVATAR_CHANGED", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                // Avatar changes are forwarded unchanged.
                                mResponseListeners.get(i).onEvent(EVENT_AVATAR_CHANGED, args[0]);
                            }
                        }
                    }
                });
            }
        }).on("ERROR", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on the UI thread inside a catch-all; a payload that is not
                        // a JSONObject throws ClassCastException, and then no listener receives
                        // onError.
                        try {
                            JSONObject data = (JSONObject) args[0];
                            String errorName = data.optString("name");
                            String errorMsg = data.optString("message");
                            // An error named AUTHENTICATED causes a disconnect and an immediate
                            // reconnect, so the server can authenticate the new connection;
                            // listeners are still told about the error afterwards.
                            if ("AUTHENTICATED".equals(errorName)) {
                                socket.disconnect();
                                socket.connect(); //Re connect
                            }
                            if (mResponseListeners != null) {
                                for (int i = mResponseListeners.size()-1; i >= 0; i--) {
                                    mResponseListeners.get(i).onError(errorName, errorMsg);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

        // Opens the connection only after every handler above is registered.
        socket.connect();


        // The manager emits EVENT_TRANSPORT for each transport it creates, including after
        // reconnects, so the error hook is attached to every transport.
        socket.io().on(Manager.EVENT_TRANSPORT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Transport transport = (Transport)args[0];

                transport.on(Transport.EVENT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Exception e = (Exception)args[0];
                        String what = Log.getStackTraceString(e);
                        String why = Log.getStackTraceString(e.getCause());
                    }
                });
            }
        });

    }

    /**
     * ArrayList.remove drops only the first equal entry; a listener added twice needs two calls,
     * and an unknown listener is ignored.
     */
    public void removeResponseListener(LiveResponseListener liveResponseListener){
        if (mResponseListeners != null) {
            mResponseListeners.remove(liveResponseListener);
        }
    }

    /**
     * Does nothing before connect has created the socket; otherwise the command name is the event
     * name and params is its single argument.
     */
    public void send(String command, JSONObject params) {
        if (socket == null) return;
        socket.emit(command, params);
    }

    /**
     * Disconnects only an open socket; the socket object and its handlers are kept.
     */
    public void disconnect() {
        if (socket != null) {
            if (socket.connected()) socket.disconnect();
        }
    }

    /**
     * off() with no arguments removes every handler, including the per-broadcast ones from
     * setLiveListener, before the socket is closed.
     */
    public void destroy() {
        if (socket != null) {
            socket.disconnect();
            socket.off();
            socket.close();
        }
    }

    public LiveStatus getNowLiveStatus() {
        return mNowLiveStatus;
    }

    /**
     * Null until the first AUTHENTICATED event; the stored object itself is returned, so a change
     * by a caller also changes the cache.
     */
    public JSONObject getAuthenticatedInfo() {
        return mAuthenticatedInfo;
    }

    /**
     * Null until the first channel enter; the result already holds the localized question or has
     * the expired game removed.
     */
    public JSONObject getLastChannelEnterInfo() {
        return mLastChannelEnterInfo;
    }

    /**
     * Event names embed the broadcast index, for example 42 gives "LIVE_42_INFO". Handlers for
     * earlier indexes stay registered, and calling twice with the same index delivers each event
     * twice.
     */
    public void setLiveListener(long nowLiveIDX) {
        if (socket == null) return;
        socket.on("LIVE_" +nowLiveIDX+ "_INFO", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size() - 1; i >= 0; i--) {
                                mResponseListeners.get(i).onEvent(EVENT_LIVE_INFO, args[0]);
                            }
                        }
                    }
                });
            }
        });
        socket.on("LIVE_" +nowLiveIDX+ "_NOTICE_RECEIVE", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size() - 1; i >= 0; i--) {
                                mResponseListeners.get(i).onEvent(EVENT_NOTICE_RECEIVE, args[0]);
                            }
                        }
                    }
                });
            }
        });
        socket.on("LIVE_" +nowLiveIDX+ "_GAME_STARTED", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size() - 1; i >= 0; i--) {
                                mResponseListeners.get(i).onEvent(EVENT_GAME_STARTED, args[0]);
                            }
                        }
                    }
                });
            }
        });
        socket.on("LIVE_" +nowLiveIDX+ "_REFRESH", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mResponseListeners != null) {
                            for (int i = mResponseListeners.size() - 1; i >= 0; i--) {
                                // Unlike the other handlers, this one checks for an empty argument
                                // list and passes null instead of reading args[0].
                                mResponseListeners.get(i).onEvent(EVENT_LIVE_REFRESH, args != null && args.length > 0? args[0] : null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs when the instance is created, so if the platform offers no X509 trust manager the
     * IllegalStateException makes construction fail.
     */
    private final X509TrustManager mX509TrustManager = createDefaultTrustManager();

    // Platform trust manager backed by the system CA store
    private static X509TrustManager createDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager the default factory returns is used.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // Reached when no X509 manager is found or when the factory threw and the exception was
        // only printed.
        throw new IllegalStateException("No X509TrustManager available");
    }
}
