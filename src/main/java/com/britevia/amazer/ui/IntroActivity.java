/*
 * Splash screen that prepares session data and reports the outcome through its activity result. In
 * guest mode it is ready at once. Otherwise checkSimpleLogin reads a live-event config from the
 * Firebase Realtime Database and either returns that event's details or falls through to
 * loadUserInfo. loadUserInfo fetches the user and sets up messaging topics, sign-in, a one-time
 * coin migration and a missing uid. Two flags set by these callbacks are polled by a handler,
 * which finishes the activity once both are true and never sooner than 1.8 seconds after start.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AmazerAuthManager;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.UpdateDeviceInfoRequest;
import com.britevia.amazer.network.request.UpdateUserInfoRequest;
import com.britevia.amazer.network.request.UserInfoRequest;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroActivity extends TypeKitBaseActivity {

    /**
     * Set once the outcome is known: guest mode, the live event chosen, or the user-info request
     * ended in success or error.
     */
    private boolean dataReady = false;
    /**
     * Set once the simple-login config read has ended, whatever its result.
     */
    private boolean configChecked = false;
    /**
     * After its first check, the handler polls both flags every 200 ms and finishes only when both
     * are set. If either flag never becomes true, the splash stays open.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dataReady && configChecked) {
                finish();
            } else {
                sendEmptyMessageDelayed(0, 200);
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_intro);

        // Guest mode skips all network work and returns RESULT_OK.
        if (AppPrefs.isGuestMode(this) == true) {
            dataReady = true;
            configChecked = true;
            setResult(RESULT_OK);
        } else {
            String loginIdx = AppPrefs.getLoginIdx(this);
            checkSimpleLogin(loginIdx);
        }

        // The first check comes after 1800 ms, which sets the minimum time the splash is shown.
        delayHandler.sendEmptyMessageDelayed(0, 1800);
    }

    /**
     * Back presses are ignored, so the user cannot leave the splash before the checks end.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Reads config/live/simple-login once. When its enable field equals 1, the result becomes
     * RESULT_FIRST_USER, carrying the event's image url, title, artist index as a string and live
     * index as a long, and user info is not loaded. Each of these falls back to loadUserInfo: a
     * missing node, any other enable value, a failed read, or an exception from a missing or
     * mistyped field.
     */
    private void checkSimpleLogin(final String loginIdx) {
        FirebaseDatabase.getInstance().getReference("config").child("live").child("simple-login").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.getValue() == null) {
                        loadUserInfo(loginIdx);
                        configChecked = true;
                        return;
                    }

                    Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue(true);

                    // Unboxing a missing entry into a long throws, and the catch below turns that
                    // into the user-info fallback.
                    long enable = (long) value.get("enable");
                    long artist_idx = (long) value.get("artist_idx");
                    long live_idx = (long) value.get("live_idx");
                    String img_url = (String) value.get("img_url");
                    String title = (String) value.get("title");

                    if (enable == 1) {
                        dataReady = true;

                        Intent intent = IntroActivity.this.getIntent();
                        intent.putExtra("img_url", img_url);
                        intent.putExtra("title", title);
                        intent.putExtra("artist_idx", artist_idx + "");
                        intent.putExtra("live_idx", live_idx);
                        IntroActivity.this.setResult(RESULT_FIRST_USER, intent);
                    } else {
                        loadUserInfo(loginIdx);
                    }
                } catch (Exception e) {
                    loadUserInfo(loginIdx);
                }

                // configChecked is set even while loadUserInfo is still pending. Until that
                // request ends, dataReady alone keeps the splash open.
                configChecked = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadUserInfo(loginIdx);
                configChecked = true;
            }
        });
    }

    /**
     * Starts the user-info request. Separately, and without waiting for it, sends the stored push
     * key with the login index when a key exists.
     */
    private void loadUserInfo(final String loginIdx) {
        new UserInfoRequest(this, loginIdx).setSuccessListener(new ApiResponse.SuccessListener<UserInfo>() {
            @Override
            public void onSuccess(ApiRequest<?> request, UserInfo result) {
                // The user is published through a static field on MainActivity for later screens.
                MainActivity.userInfo = result;

                ApiClient.getInstance(IntroActivity.this).init();

                // A subscription runs only while its stored flag is unset. The flag records the
                // task outcome, so a failed subscribe is tried again on the next launch.
                if (!AppPrefs.isSubscribeTopic(getApplicationContext(), "topic_aos")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("topic_aos").addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task != null && task.isSuccessful()) {
                                AppPrefs.setSubscribeTopic(getApplicationContext(), "topic_aos", true);
                            } else {
                                AppPrefs.setSubscribeTopic(getApplicationContext(), "topic_aos", false);
                            }
                        }
                    });
                }

                // Role 1 users also subscribe to the admin topic, with the same retry flag.
                if (result.getRole() == 1) {
                    if (!AppPrefs.isSubscribeTopic(getApplicationContext(), "topic_admin")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("topic_admin").addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task != null && task.isSuccessful()) {
                                    AppPrefs.setSubscribeTopic(getApplicationContext(), "topic_admin", true);
                                } else {
                                    AppPrefs.setSubscribeTopic(getApplicationContext(), "topic_admin", false);
                                }
                            }
                        });
                    }
                }

                if (!AmazerAuthManager.getInstance(IntroActivity.this).isSignedIn()) {
                    AmazerAuthManager.getInstance(IntroActivity.this).signInOrRegister(loginIdx);
                }

                // The migration POST is sent on each launch until one returns status 200. Any
                // other response or a failure leaves the flag unset.
                if (AppPrefs.isCoinMigration(IntroActivity.this) == false) {
                    Call<ResponseBody> call = ApiClient.getInstance(IntroActivity.this)
                            .getApi()
                            .postToUrl("https://service.example/coins/migrations");

                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                if (response.code() == 200) {
                                    AppPrefs.setCoinMigration(IntroActivity.this, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
                }

                // A uid that is empty or the literal text "null" is replaced with the device's
                // Android ID and saved back to the server.
                if (TextUtils.isEmpty(result.getUid()) || "null".equals(result.getUid())) {
                    String androidId = CommonUtils.getAndroidId(IntroActivity.this);
                    if (androidId != null) {
                        result.setUid(androidId);
                        new UpdateUserInfoRequest(IntroActivity.this, result).execute(IntroActivity.this);
                    }
                }

                dataReady = true;
                setResult(RESULT_OK);
            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {
                // On error the splash still closes, but no result is set, so the caller receives
                // the default RESULT_CANCELED.
                dataReady = true;
            }
        }).execute(this);


        String pushKey = AppPrefs.getPushKey(this);
        if (!TextUtils.isEmpty(pushKey)) {
            new UpdateDeviceInfoRequest(this, pushKey, AppPrefs.getLoginIdx(this)).execute(this);
        }
    }
}
