/*
 * Lets a signed-in user edit their profile (id, nickname, bio, thank-you message, country and
 * picture), link or unlink Facebook and Instagram, switch push, chat, notification-pause and intro
 * settings, and log out. onCreate sends every clickable view to the single onClick switch, then
 * binds the screen from MainActivity.userInfo or fetches the user first. bindSettings sets the
 * toggles and then calls populateProfile and loadPointInfo. The static MainActivity.userInfo is
 * shared state: it is edited in place here, replaced by fetchUserInfo, and changes are announced
 * with the ACTION_PROFILE_UPDATE local broadcast. Users whose role is 1 also get a token copy row,
 * a form shortcut on the title and a reply-count sync tool.
 */
package com.britevia.amazer.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.Challenge;

import com.andreabaccega.widget.FormEditText;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.PointInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.CheckIdRequest;
import com.britevia.amazer.network.request.PointRequest2;
import com.britevia.amazer.network.request.UpdateProfileImageRequest;
import com.britevia.amazer.network.request.UpdatePushRequest;
import com.britevia.amazer.network.request.UpdateSnsLinkRequest;
import com.britevia.amazer.network.request.UserInfoRequest;
import com.britevia.amazer.network.request.UserUpdateRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sithagi.countrycodepicker.CountryFinder;
import com.sithagi.countrycodepicker.CountryPicker;
import com.sithagi.countrycodepicker.CountryPickerListener;

import dialogs.InfoDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every registered view is handled by onClick, so a new clickable view needs both a
 * setOnClickListener call in onCreate and a case in that switch.
 */
public class SettingActivity extends ApiBaseActivity implements View.OnClickListener {

    /**
     * Built on the first save and reused afterwards. It cannot be cancelled, so each path through
     * submitProfileChanges has to dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Set, in onCreate or after a binding fetch, to the same object held by MainActivity.userInfo,
     * and save edits it in place before sending it. reloadUser puts a new object into
     * MainActivity.userInfo but leaves this field pointing at the previous one.
     */
    private UserInfo user;
    /**
     * Created while the activity is being constructed on the main thread, so the delayed runnable
     * in populateProfile runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Built in onCreate with memory caching and ARGB_8888 bitmaps, and passed to ImageLoader when
     * the profile picture is shown.
     */
    private DisplayImageOptions imageOptions;

    //ui
    private ImageView facebookToggle;
    /**
     * Like facebookToggle above, each toggle view keeps its state as an Integer tag: 1 means on
     * and 0 means off. Click handlers compare tag.toString() with "1", and the Instagram, push and
     * chat handlers do nothing while the tag is still null.
     */
    private ImageView instagramToggle;
    private ImageView pushToggle;
    private ImageView chatToggle;
    private ImageView profileImageView;
    private ImageView notificationPauseToggle;
    private ImageView introVisibleToggle;

    /**
     * FormEditText provides testValidity, which the save handler runs after the empty-id check.
     */
    private FormEditText usernameInput;
    private EditText fullnameInput;
    private EditText bioInput;
    private EditText thanksInput;
    private TextView countryText;

    private CircularImageView countryFlag;
    private Button saveButton;


    private CallbackManager callbackManager;
    /**
     * Local file path returned by ProfileCameraActivity under request code 22. When it is
     * non-empty at save time, the picture is uploaded in its own request, apart from the profile
     * fields.
     */
    private String newImagePath;
    /**
     * Null until a country is picked in the CountryPicker. hasChanges treats null as no country
     * change, and save upper-cases the code before storing it on user.
     */
    private String countryCode;

    /**
     * Time of the last back press that was held back by unsaved changes. It starts at 0, so the
     * first press can never count as the second of a pair.
     */
    private long lastBackPressTime;

    /**
     * Compares the id, nickname and bio inputs and the picked country against user. As a side
     * effect it shows the save button when anything differs and hides it otherwise. While user is
     * null it returns false and leaves the button alone. The getters for id, nickname and
     * description must return non-null strings, since equals is called on them. The thank-you
     * message and picture are not compared, so editing only those leaves the button hidden.
     */
    private boolean hasChanges() {
        if (user == null)
            return false;
        boolean idChanged = !user.getId().equals(usernameInput.getText().toString());
        boolean nicknameChanged = !user.getNickname().equals(fullnameInput.getText().toString());
        boolean descriptionChanged = !user.getDescription().equals(bioInput.getText().toString());
        boolean countryChange = false;
        // Only an explicit pick that differs from the stored country counts as a change. Picking
        // the current country again counts as unchanged.
        if (countryCode != null && !countryCode.equals(user.getCountry())) {
            countryChange = true;
        }

        if (idChanged || nicknameChanged || descriptionChanged || countryChange) {
            saveButton.setVisibility(View.VISIBLE);
            return true;
        } else {
            saveButton.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Attached to the id, nickname and bio inputs only after populateProfile has filled them, so
     * each later keystroke re-checks whether the save button should show.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hasChanges();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Guards against leaving with unsaved edits by requiring a second press. With changes pending,
     * a press at 10000 ms shakes the save button and records 10000. A press at 12000 ms comes 2000
     * ms later, under 3000, so the screen finishes. A press at 14000 ms instead comes 4000 ms
     * later, so it shakes again and records 14000. With no changes the screen finishes at once.
     */
    private void exitOrConfirm() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime < 3000) {
            finish();
        } else {
            if (hasChanges()) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                saveButton.startAnimation(shake);
                lastBackPressTime = currentTime;
            } else {
                finish();
            }
        }
    }

    /**
     * Refreshes the shared user without rebinding the screen, so the values the user just typed
     * stay on screen after a save.
     */
    private void reloadUser() {
        fetchUserInfo(false);
    }

    /**
     * Loads the user by the stored login idx. On success it replaces MainActivity.userInfo,
     * re-initialises ApiClient and broadcasts ACTION_PROFILE_UPDATE so other screens can refresh.
     * Only when bind is true does it also adopt the result as user and fill the screen. Errors are
     * ignored, so a failed fetch with bind true leaves the screen unbound.
     */
    private void fetchUserInfo(boolean bind) {
        new UserInfoRequest(this, AppGlobals.AppPrefs.getLoginIdx(this))
                .setSuccessListener(new ApiResponse.SuccessListener<UserInfo>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, UserInfo response) {
                        //update global user
                        MainActivity.userInfo = response;
                        ApiClient.getInstance(SettingActivity.this).init();
                        LocalBroadcastManager.getInstance(SettingActivity.this)
                                .sendBroadcast(new Intent("com.britevia.amazer.ACTION_PROFILE_UPDATE"));
                        if (bind) {
                            user = MainActivity.userInfo;
                            bindSettings();
                        }
                    }
                })
                .setErrorListener(new ApiResponse.ErrorListener() {
                    @Override
                    public void onError(ApiRequest<?> request, HttpError error) {
                    }
                }).execute(this);
    }

    private void loadPointInfo() {
        new PointRequest2(this, AppGlobals.AppPrefs.getLoginIdx(this))
                .setSuccessListener(new ApiResponse.SuccessListener<PointInfo>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, PointInfo response) {
                        // A null body leaves the counts already on screen.
                        if (response == null)
                            return;

                        // Coin goes to tv_dia1 and dia to tv_dia2, each turned into a string and
                        // then passed through CommonUtils.formatWithCommas.
                        TextView diaTextView1 = findViewById(R.id.tv_dia1);
                        TextView diaTextView2 = findViewById(R.id.tv_dia2);

                        //현재 보유중인 다이아수
                        diaTextView1.setText(CommonUtils.formatWithCommas("" + response.getCoin()));
                        diaTextView2.setText(CommonUtils.formatWithCommas("" + response.getDia()));
                    }
                })
                .execute(this);
    }

    /**
     * Sets the four server-backed toggles from MainActivity.userInfo, adds the role-1 extras, then
     * fills the profile fields and requests point counts. Facebook and Instagram count as off when
     * empty or equal to the literal text "null". Push and chat count as off when empty or "N", so
     * any other value, such as "Y", shows as on. It reads MainActivity.userInfo directly, so both
     * callers set or check it before calling.
     */
    private void bindSettings() {
        if (TextUtils.isEmpty(MainActivity.userInfo.getFacebook()) || MainActivity.userInfo.getFacebook().equals("null")) {
            facebookToggle.setImageResource(R.drawable.setting_off);
            facebookToggle.setTag(0);
        } else {
            facebookToggle.setImageResource(R.drawable.setting_on);
            facebookToggle.setTag(1);
        }
        if (TextUtils.isEmpty(MainActivity.userInfo.getInstagram()) || MainActivity.userInfo.getInstagram().equals("null")) {
            instagramToggle.setImageResource(R.drawable.setting_off);
            instagramToggle.setTag(0);
        } else {
            instagramToggle.setImageResource(R.drawable.setting_on);
            instagramToggle.setTag(1);
        }
        if (TextUtils.isEmpty(MainActivity.userInfo.getPush_yn()) || "N".equals(MainActivity.userInfo.getPush_yn())) {
            pushToggle.setImageResource(R.drawable.setting_off);
            pushToggle.setTag(0);
        } else {
            pushToggle.setImageResource(R.drawable.setting_on);
            pushToggle.setTag(1);
        }
        if (TextUtils.isEmpty(MainActivity.userInfo.getChat_yn()) || "N".equals(MainActivity.userInfo.getChat_yn())) {
            chatToggle.setImageResource(R.drawable.setting_off);
            chatToggle.setTag(0);
        } else {
            chatToggle.setImageResource(R.drawable.setting_on);
            chatToggle.setTag(1);
        }

        // Extras for role 1. A long press on the terms row opens the reply-count sync dialog, the
        // FCM token row becomes visible and copies the token on tap, and populateProfile makes the
        // title clickable.
        if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
            // Returning true consumes the long press, so no ordinary click follows it.
            findViewById(R.id.layout_privacy).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            findViewById(R.id.layout_term).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Lets the user edit serverAddress, the host and port used to build each
                    // count-update URL in loadRepliesFrom. GO stores any new value, resets
                    // replyCount and starts syncing from key "0" in pages of 5000.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    final EditText text = new EditText(SettingActivity.this);
                    text.setText(serverAddress);
                    text.setSelection(serverAddress.length());
                    builder.setView(text);
                    builder.setPositiveButton("GO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String newAddr = text.getText().toString();
                            if (!serverAddress.equals(newAddr)) {
                                serverAddress = newAddr;
                            }

                            replyCount = 0;
                            loadRepliesFrom("0", 5000);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.show();

                    return true;
                }
            });


            final TextView fcmTokenView = (TextView) findViewById(R.id.tv_fcm_token);
            fcmTokenView.setText(AppGlobals.AppPrefs.getPushKey(this));
            findViewById(R.id.layout_fcm_token).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_fcm_token).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Chooses the clipboard call by platform level: setText below Honeycomb, and a
                    // plain-text ClipData set as the primary clip from Honeycomb on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(fcmTokenView.getText().toString());
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Text", fcmTokenView.getText().toString());
                        clipboard.setPrimaryClip(clip);
                    }

                    Toast.makeText(SettingActivity.this, "fcmToken copy to clipboard!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        populateProfile();
        loadPointInfo();
    }

    /**
     * Signs the user out locally. It drops the FCM topic subscriptions, clears the shared user and
     * the preferences, and signs out of Firebase Auth. It then deletes the FCM instance id off the
     * main thread and returns to MainActivity with a "logout" extra.
     */
    private void logout() {
        try {
            // Unsubscribing comes first because the role check needs MainActivity.userInfo, which
            // is cleared below. Any exception here is swallowed, so logout continues.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("topic_aos");

            if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("topic_admin");
            }
        } catch (Exception e) {
        }

        // Read before resetPreferences and written back right after, so this one value survives
        // the reset.
        String spineDownloadData = AppGlobals.AppPrefs.getSpineDownloadData(this);

        //logout
        MainActivity.userInfo = null;
        AppGlobals.AppPrefs.resetPreferences(this);
        FirebaseAuth.getInstance().signOut();

        //복원
        AppGlobals.AppPrefs.setSpineDownloadData(this, spineDownloadData);

        // deleteInstanceId is a blocking call, so it runs in doInBackground. The switch to
        // MainActivity waits in onPostExecute until that call has finished or thrown; an
        // IOException is only printed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                //When logout -> MainActivity
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                // CLEAR_TOP finishes the activities stacked above an existing MainActivity, this
                // screen among them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("logout", true);
                startActivity(intent);
            }
        }.execute();
    }

    /**
     * Sends the whole user object and, on success, decides which branch dismisses the progress
     * dialog and reloads the user. With no id or description change, both happen at once. An id
     * change calls MissionManager.checkReward(4, ...): a true result means its callback will
     * finish the work later, and false means the work is done here. A description change checks
     * canReceive(3) and, when allowed, requests reward 3. It passes a callback only if the id
     * branch has not already taken over.
     */
    private void submitProfileChanges(final boolean descChanged, final boolean idChanged) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.post_uploading));
        }
        progressDialog.show();

        new UserUpdateRequest(this, user)
                .setSuccessListener(new ApiResponse.SuccessListener<String>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, String response) {
                        if (descChanged || idChanged) {

                            boolean idQuest = false;

                            //아이디
                            if (idChanged) {
                                // The returned flag is kept so the description branch below knows
                                // whether this callback will already dismiss the dialog and reload
                                // the user.
                                idQuest = MissionManager.getInstance(SettingActivity.this).checkReward(4, new MissionManager.MissionRewardCallback() {
                                    @Override
                                    public void onFail() {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        reloadUser();
                                    }

                                    @Override
                                    public void onSuccess(boolean reward, Challenge challenge) {
                                        //미션 보상이 있음
                                        if(reward) {
                                            CommonUtils.startMissionComplete(SettingActivity.this, challenge.getTitle(), challenge.getSuccess_message());
                                        }
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        reloadUser();
                                    }
                                });

                                //False의 경우 이미 진행된 퀘스트이므로 퀘스트 없는 것으로 간주
                                if (!idQuest) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    reloadUser();
                                }
                            }

                            //셀프소개
                            if (descChanged) {
                                //소개글을 신규 등록 or 수정한 경우 처리
                                //미션 확인
                                boolean canReceive = MissionManager.getInstance(SettingActivity.this).canReceive(3);

                                //신규 등록일 경우
                                if (canReceive) {
                                    //Case1. id필드 변경이 있어 화면 갱신된 상태
                                    if (idQuest) {
                                        // Passing null avoids a second dismiss and reload, because
                                        // the id callback above already does both.
                                        MissionManager.getInstance(SettingActivity.this).requestReward(3, null);
                                    } else {
                                        //Case2. id필드 변경이 없어 화면 갱신이 안된 상태
                                        MissionManager.getInstance(SettingActivity.this).requestReward(3, new MissionManager.MissionRewardCallback() {
                                            @Override
                                            public void onFail() {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                reloadUser();
                                            }

                                            @Override
                                            public void onSuccess(boolean reward, Challenge challenge) {
                                                //미션 보상이 있음
                                                if(reward) {
                                                    CommonUtils.startMissionComplete(SettingActivity.this, challenge.getTitle(), challenge.getSuccess_message());
                                                }
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                reloadUser();
                                            }
                                        });
                                    }
                                } else {
                                    // When reward 3 cannot be received, this branch closes the
                                    // flow itself.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    reloadUser();
                                }
                            }
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            reloadUser();
                        }
                    }
                }).setErrorListener(new ApiResponse.ErrorListener() {
            // A failed update closes the dialog and shows the generic system error toast.
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(SettingActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
            }
        }).execute(this);
    }

    /**
     * Asks the server to log out using the stored FCM token, then logs out locally whether the
     * call succeeds or fails.
     */
    private void requestLogout() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("fcm_token", AppGlobals.AppPrefs.getPushKey(this));

        requestAPI(mRestrulApiService.getApi().logout(params), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(com.google.gson.JsonObject response) {
                dismissProgressDialog();
                logout();
            }

            @Override
            public void onResponseFail(int failCode, String failMessage, String data) {
                dismissProgressDialog();
                logout();
            }
        });
    }

    /**
     * Shown in the sync dialog message and reset to 0 by the GO button.
     */
    private int replyCount;
    /**
     * Reply counts per content key, collected across all pages of a sync. The TreeMap keeps keys
     * in ascending numeric order, so the last key in its key set is the largest seen so far, and
     * that key becomes the next page start. It is never cleared, so keys from earlier syncs stay
     * in it.
     */
    TreeMap<Integer, Integer> replyCounts = new TreeMap<>();
    /**
     * Host and port for the count-update URLs, editable at runtime from the terms long-press
     * dialog.
     */
    private String serverAddress = "10.167.109.156:3000";

    /**
     * Reads children of the Firebase "reply" node in key order, starting at startAt and taking at
     * most limit of them, as one single-value read. Each child key is a content key whose value is
     * a map of replies. Its size is stored in replyCounts and sent to the server through
     * updateCount, and the server's response is ignored. A full page triggers the next page from
     * the largest key seen. Each page shows and dismisses its own LoadingDialog.
     */
    private void loadRepliesFrom(String startAt, final int limit) {
        final LoadingDialog dialog = new LoadingDialog(SettingActivity.this, "");
        dialog.show();
        Log.e("example.replyfb", "startAt = " + startAt);
        FirebaseDatabase.getInstance()
                .getReference("reply")
                .orderByKey()
                .startAt(startAt)
                .limitToFirst(limit)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.e("example.replyfb", "onDataChange");
                        int size = 0;
                        try {

                            // An empty range closes the dialog and ends paging.
                            if (dataSnapshot.getValue() == null) {
                                dialog.dismiss();
                                return;
                            }

                            // The value is cast to a map from child key to child value. A
                            // different shape throws inside the outer try, so size stays 0 and
                            // paging stops.
                            Map<String, Object> pairs = (Map<String, Object>) dataSnapshot.getValue(true);
                            size = pairs.size();
                            Log.e("example.replyfb", "size = " + size);
                            for (String key : pairs.keySet()) {
                                // Each key has its own try. A non-numeric key makes
                                // Integer.parseInt throw, and a child that is not a map fails the
                                // cast. In both cases only that key is skipped and the rest of the
                                // page is still processed.
                                try {
                                    Log.e("example.replyfb", key);
                                    Map<String, Object> replies = (Map<String, Object>) pairs.get(key);
                                    int replySize = replies.size();
                                    replyCounts.put(Integer.parseInt(key), replySize);
                                    Log.e("example.replyfb", key + " / " + replySize);

                                    dialog.setMessage(key + " / " + replySize + "\n" + replyCount);

                                    // Builds an absolute http URL from serverAddress and the key;
                                    // key "42", for example, gives the host followed by
                                    // /v2/contents/42/comments. replySize is sent as the count.
                                    // Each call is enqueued asynchronously, so the page loop
                                    // finishes before the updates complete.
                                    ApiClient.getInstance(getApplicationContext()).getApi()
                                            .updateCount("http://" + serverAddress + "/v2/contents/" + key + "/comments", replySize)
                                            .enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }

                        } catch (Exception e) {
                        }
                        dialog.dismiss();

                        // Walks the TreeMap to its last, numerically largest key. The value stays
                        // -1 only if replyCounts is empty.
                        int lastkey = -1;
                        for (Integer key : replyCounts.keySet()) {
                            lastkey = key;
                            Log.e("example.replyfb", "lastkey = " + lastkey);
                        }

                        // a full page means there may be more, so continue from the last key
                        if (size == limit) {
                            // startAt includes its own key, so the key a page restarts from is
                            // read and sent again. With limit 5000, a page of 5000 children whose
                            // largest key is 5123 leads to loadRepliesFrom("5123", 5000).
                            loadRepliesFrom("" + lastkey, limit);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read only closes the dialog, and no further pages are
                        // requested.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shows "V " followed by this package's versionName. If the lookup throws, the version text is
     * left as it was.
     */
    private void showAppVersion() {
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
        }
        if (pinfo != null) {
            TextView versionTextView = (TextView) findViewById(R.id.tv_version);
            versionTextView.setText("V " + pinfo.versionName);
        }
    }

    /**
     * Fills the picture, text inputs and country from user, then attaches the change watcher
     * later. Because the texts are set before any watcher exists, this initial fill never calls
     * hasChanges.
     */
    private void populateProfile() {
        if (user == null)
            return;

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        // Makes the title clickable only for role 1, and onClick checks the role again before
        // opening the form.
        if (user != null && user.getRole() == 1) {
            titleView.setOnClickListener(this);
        }

        //picture
        if (!TextUtils.isEmpty(user.getProfile_img())) {
            ImageLoader.getInstance().displayImage(user.getProfile_img(), profileImageView, imageOptions);
        }

        usernameInput.setText(user.getId());
        fullnameInput.setText(user.getNickname());
        bioInput.setText(user.getDescription());
        thanksInput.setText(user.getThankmsg());

        // CountryFinder turns the stored country code into a display name and a flag drawable.
        countryText.setText(CountryFinder.findCodeToName(this, user.getCountry()));
        countryFlag.setImageDrawable(CountryFinder.getFlagDrawable(this, user.getCountry()));

        // Registration is posted through handler with a 500 ms delay, after the setText calls
        // above. Only later edits reach the watcher.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                usernameInput.addTextChangedListener(textWatcher);
                fullnameInput.addTextChangedListener(textWatcher);
                bioInput.addTextChangedListener(textWatcher);
            }
        }, 500);
    }

    /**
     * Every result goes to the Facebook callbackManager first, so a login started from the
     * Facebook toggle reaches the LoginManager callback registered in onCreate. The request codes
     * are handled after that.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 21) {
            showAppVersion();
        } else if (requestCode == 22) {
            // Code 22 is the one the picture row starts. On RESULT_OK with a non-empty
            // result_path, the file is decoded for an immediate preview and its path is kept for
            // upload on the next save. Any other result changes nothing.
            if (resultCode == RESULT_OK) {
                String newPath = data.getStringExtra("result_path");
                if (!TextUtils.isEmpty(newPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile((newPath));
                    profileImageView.setImageBitmap(bitmap);
                    newImagePath = newPath;
                }
            }
        } else if (requestCode == 23) {
            if (resultCode == RESULT_OK) {
                // A successful result for code 23 only switches the Instagram toggle on locally.
                instagramToggle.setImageResource(R.drawable.setting_on);
                instagramToggle.setTag(1);
            }
        } else if (requestCode == 24) {
            // Code 24 reloads the coin and dia counts.
            loadPointInfo();
        }
    }

    /**
     * The system back button goes through the same unsaved-changes guard as the back icon.
     */
    @Override
    public void onBackPressed() {
        exitOrConfirm();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {
        // One handler for all clickable views, chosen by view id. Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                exitOrConfirm();
                break;
            case R.id.layout_faq:
                startActivity(new Intent(this, SettingFaqActivity.class));
                break;
            case R.id.layout_term: {
                Intent intentWeb = new Intent(this, TermsActivity.class);
                intentWeb.putExtra("type", 1);
                startActivity(intentWeb);
                break;
            }
            case R.id.layout_privacy: {
                Intent intentWeb = new Intent(this, TermsActivity.class);
                intentWeb.putExtra("type", 2);
                startActivity(intentWeb);
                break;
            }
            case R.id.layout_notification:
                startActivity(new Intent(this, SettingNotificationActivity.class));
                break;
            case R.id.layout_version: {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.britevia.amazer"));
                startActivity(intent);
                break;
            }

            case R.id.btn_save:
            case R.id.tv_save_profile: {
                try {
                    // Writing the trimmed id back into the input also fires the text watcher, so
                    // the save button state is re-checked before validation.
                    usernameInput.setText(usernameInput.getText().toString().trim());
                } catch (Exception e) {

                }

                // An empty id stops here with a toast. Next, the FormEditText check runs, and a
                // failure returns without a toast.
                String strId = usernameInput.getText().toString();
                if (TextUtils.isEmpty(strId)) {
                    Toast.makeText(this, R.string.setting_add_username, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!usernameInput.testValidity()) {
                    return;
                }
                // The nickname is trimmed only in this local copy, not in the input, and must not
                // be empty after trimming. Bio and thank-you message are taken as typed and may be
                // empty.
                String strName = fullnameInput.getText().toString();
                try {
                    strName = strName.trim();
                } catch (Exception e) {

                }
                if (TextUtils.isEmpty(strName)) {
                    Toast.makeText(this, R.string.setting_add_fullname, Toast.LENGTH_SHORT).show();
                    return;
                }
                String strDes = bioInput.getText().toString();

                String strThanks = thanksInput.getText().toString();

                //키보드 제거
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Each input's window token is passed in turn, so the keyboard closes whichever
                // input had focus.
                imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(fullnameInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(bioInput.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(thanksInput.getWindowToken(), 0);

                // The change flags are computed before any setter below runs. After that, user
                // already holds the new values and could no longer be compared.
                final boolean descChanged = !strDes.equals(user.getDescription());
                final boolean idChanged = !strId.equals(user.getId());
                boolean nickChanged = !strName.equals(user.getNickname());

                //send request
                final String oldId = user.getId();
                // oldId lets a duplicate or failed id check restore only the id. The other fields
                // set below stay on user.
                user.setId(strId);

                user.setNickname(strName);
                user.setDescription(strDes);
                user.setThankmsg(strThanks);

                // The input flags are set to "Y" only when the value changed, and this code never
                // sets them back to "N".
                if (idChanged) {
                    user.setId_input_yn("Y");
                }
                if (nickChanged) {
                    user.setNick_input_yn("Y");
                }

                // An empty or null countryCode keeps the stored country. A picked code is stored
                // upper-cased, so "us" becomes "US".
                if (!TextUtils.isEmpty(countryCode)) {
                    user.setCountry(countryCode.toUpperCase());
                }

                // The picture upload is a separate request, sent whatever the id check below
                // decides. When it succeeds, the user is reloaded.
                if (!TextUtils.isEmpty(newImagePath)) {
                    new UpdateProfileImageRequest(this, user.getIdx(),
                            newImagePath, "Y").setSuccessListener(new ApiResponse.SuccessListener<String>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, String response) {
                            reloadUser();
                        }
                    }).execute(this);
                }

                // A changed id is first checked for uniqueness while LoadingDialog2 is shown, and
                // only an answer that does not say "duplicate" goes on to submitProfileChanges. A
                // duplicate and a network error both restore oldId on user and run hasChanges
                // again, so the save button compares the input with the restored id.
                if (idChanged) {
                    final LoadingDialog2 loadingDialog2 = new LoadingDialog2(this);
                    loadingDialog2.show();

                    new CheckIdRequest(this, strId).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, String response) {
                            loadingDialog2.dismiss();

                            // Any non-empty response containing "duplicate" means the id is taken.
                            // An empty response counts as available.
                            if (!TextUtils.isEmpty(response) && response.contains("duplicate")) {
                                Toast.makeText(SettingActivity.this, R.string.signup_id_duplicate, Toast.LENGTH_SHORT).show();
                                user.setId(oldId);
                                hasChanges();
                            } else {
                                submitProfileChanges(descChanged, idChanged);
                            }
                        }
                    }).setErrorListener(new ApiResponse.ErrorListener() {
                        @Override
                        public void onError(ApiRequest<?> request, HttpError error) {
                            loadingDialog2.dismiss();
                            Toast.makeText(SettingActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                            user.setId(oldId);
                            hasChanges();
                        }
                    }).execute(this);
                } else {
                    // Without an id change, the profile is submitted directly.
                    submitProfileChanges(descChanged, idChanged);
                }

            }
            break;


            case R.id.tv_logout: {

                // Confirming runs requestLogout. Cancelling only closes the dialog.
                InfoDialog dialog = new InfoDialog().info(getString(R.string.app_name), getString(R.string.logout_confirm_desc), getString(R.string.setting_logout), false);
                dialog.setConfirmCallback(new InfoDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        requestLogout();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog_logout");
                break;
            }

            case R.id.layout_img:
            case R.id.iv_img:
                // Request code 22 links the camera result to the preview and upload path in
                // onActivityResult.
                startActivityForResult(new Intent(this, ProfileCameraActivity.class), 22);
                break;

            case R.id.iv_facebook: {

                // Tag 1 means unlink. The toggle turns off at once and "-1" is sent as the
                // Facebook value. After the server accepts, the local value becomes empty, which
                // bindSettings reads as off.
                if ("1".equals(v.getTag().toString())) {
                    facebookToggle.setImageResource(R.drawable.setting_off);
                    facebookToggle.setTag(0);
                    MainActivity.userInfo.setFacebook("-1");
                    new UpdateSnsLinkRequest(this, MainActivity.userInfo).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, String response) {
                            MainActivity.userInfo.setFacebook("");
                            LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_PROFILE_UPDATE"));
                        }
                    }).execute(this);
                } else {
                    // Linking has two routes. An account of type "fb" with a usable sns_id links
                    // that id directly and broadcasts without waiting for the response. Any other
                    // account logs out of the Facebook SDK and starts a fresh login asking for
                    // email and public_profile. The result comes through callbackManager to the
                    // callback in onCreate, which links the returned id.
                    if ("fb".equals(MainActivity.userInfo.getType()) && !TextUtils.isEmpty(MainActivity.userInfo.getSns_id()) && !MainActivity.userInfo.getSns_id().equals("null")) {

                        facebookToggle.setImageResource(R.drawable.setting_on);
                        facebookToggle.setTag(1);

                        MainActivity.userInfo.setFacebook(MainActivity.userInfo.getSns_id());
                        UserInfo user = MainActivity.userInfo;

                        user.setFacebook(MainActivity.userInfo.getSns_id());
                        new UpdateSnsLinkRequest(this, user).execute(this);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_PROFILE_UPDATE"));
                    } else {
                        LoginManager.getInstance().logOut();
                        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
                    }
                }
                break;
            }

            case R.id.iv_instragram: {
                // The tag is null until bindSettings runs, so taps before the user is loaded are
                // ignored.
                if (v.getTag() == null) {
                    break;
                }

                // Unlinking works like Facebook: the toggle turns off immediately, "-1" is sent,
                // and the local value is emptied after success.
                if ("1".equals(v.getTag().toString())) {
                    instagramToggle.setImageResource(R.drawable.setting_off);
                    instagramToggle.setTag(0);
                    MainActivity.userInfo.setInstagram("-1");
                    new UpdateSnsLinkRequest(this, MainActivity.userInfo).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, String response) {
                            MainActivity.userInfo.setInstagram("");
                            LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_PROFILE_UPDATE"));
                        }
                    }).execute(this);
                } else {
                    // Linking asks for the Instagram id in a dialog. The typed text, even if
                    // empty, is set on the shared user before sending, and the toggle turns on
                    // only after the server accepts. Mission 5 is then checked, a completion
                    // screen opens when a reward is granted, and failures are ignored.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Info");
                    // Set an EditText view to get user input
                    final EditText input = new EditText(this);
                    input.setHint(R.string.instagram_input_id);
                    alert.setView(input);

                    alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final String instagramId = input.getText().toString();
                            UserInfo user = MainActivity.userInfo;
                            user.setInstagram(instagramId);

                            new UpdateSnsLinkRequest(SettingActivity.this, user).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                                @Override
                                public void onSuccess(ApiRequest<?> request, String response) {
                                    MainActivity.userInfo.setInstagram(instagramId);
                                    instagramToggle.setImageResource(R.drawable.setting_on);
                                    instagramToggle.setTag(1);
                                    LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_PROFILE_UPDATE"));


                                    //미션
                                    MissionManager.getInstance(SettingActivity.this).checkReward(5, new MissionManager.MissionRewardCallback() {
                                        @Override
                                        public void onFail() {

                                        }

                                        @Override
                                        public void onSuccess(boolean reward, Challenge challenge) {
                                            //미션 보상이 있음
                                            if(reward) {
                                                CommonUtils.startMissionComplete(SettingActivity.this, challenge.getTitle(), challenge.getSuccess_message());
                                            }
                                        }
                                    });
                                }
                            }).execute(SettingActivity.this);
                        }
                    });

                    alert.setNegativeButton(R.string.dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                    alert.show();
                }
                break;
            }

            case R.id.iv_push: {
                if (v.getTag() == null) {
                    break;
                }
                // The toggle and the shared user change before the request is sent.
                // UpdatePushRequest carries only "Y" or "N" and has no listener, so the screen is
                // never updated from the response.
                if ("1".equals(v.getTag().toString())) {
                    pushToggle.setImageResource(R.drawable.setting_off);
                    pushToggle.setTag(0);
                    MainActivity.userInfo.setPush_yn("N");
                    new UpdatePushRequest(this, "N").execute(this);
                } else {
                    pushToggle.setImageResource(R.drawable.setting_on);
                    pushToggle.setTag(1);
                    MainActivity.userInfo.setPush_yn("Y");
                    new UpdatePushRequest(this, "Y").execute(this);
                }
            }
            break;
            case R.id.iv_chat_agree: {
                if (v.getTag() == null) {
                    break;
                }
                if ("1".equals(v.getTag().toString())) {
                    chatToggle.setImageResource(R.drawable.setting_off);
                    chatToggle.setTag(0);
                    MainActivity.userInfo.setChat_yn("N");

                    // A new UserInfo holding only idx and chat_yn is sent, rather than the shared
                    // user object.
                    UserInfo info = new UserInfo();
                    info.setIdx(MainActivity.userInfo.getIdx());
                    info.setChat_yn("N");
                    new UserUpdateRequest(this, info).execute(this);
                } else {
                    chatToggle.setImageResource(R.drawable.setting_on);
                    chatToggle.setTag(1);
                    MainActivity.userInfo.setChat_yn("Y");

                    UserInfo info = new UserInfo();
                    info.setIdx(MainActivity.userInfo.getIdx());
                    info.setChat_yn("Y");
                    new UserUpdateRequest(this, info).execute(this);
                }
            }
            break;
            case R.id.iv_notification_pause:
            case R.id.layout_notification_pause:
                // Turning the pause off stores -1, which is earlier than any current time, so
                // onCreate reads it as off. The check uses notificationPauseToggle's tag, which
                // onCreate always sets, so both the icon and its row work.
                if ("1".equals(notificationPauseToggle.getTag().toString())) {
                    notificationPauseToggle.setImageResource(R.drawable.setting_off);
                    notificationPauseToggle.setTag(0);
                    AppGlobals.AppPrefs.setNotificationPauseTime(this, -1);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    final String[] labels = new String[]{
                            getString(R.string.setting_notification_pause1),
                            getString(R.string.setting_notification_pause2),
                            getString(R.string.setting_notification_pause3),
                            getString(R.string.setting_notification_pause4),
                            getString(R.string.setting_notification_pause5),
                            getString(R.string.setting_notification_pause6),
                            getString(R.string.setting_notification_pause7)
                    };
                    // Durations in milliseconds, paired with labels by index: 15, 30, 60, 120,
                    // 240, 480 and 720 minutes. The largest, 720 * 60 * 1000 = 43,200,000, fits in
                    // an int before it is widened to long.
                    final long[] durations = new long[]{
                            15 * 60 * 1000,
                            30 * 60 * 1000,
                            60 * 60 * 1000,
                            120 * 60 * 1000,
                            240 * 60 * 1000,
                            480 * 60 * 1000,
                            720 * 60 * 1000
                    };

                    alert.setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Stores the end time, not the duration. Picking index 2 at now =
                            // 1,000,000 ms stores 1,000,000 + 3,600,000 = 4,600,000, and onCreate
                            // shows the pause as on while the clock is below that. Closing the
                            // dialog without a choice leaves the toggle off.
                            AppGlobals.AppPrefs.setNotificationPauseTime(SettingActivity.this, System.currentTimeMillis() + durations[which]);
                            notificationPauseToggle.setImageResource(R.drawable.setting_on);
                            notificationPauseToggle.setTag(1);
                        }
                    });
                    alert.show();
                }
                break;
            // A purely local preference; there is no server call.
            case R.id.iv_intro_visible:
                if ("1".equals(v.getTag().toString())) {
                    introVisibleToggle.setImageResource(R.drawable.setting_off);
                    introVisibleToggle.setTag(0);
                    AppGlobals.AppPrefs.setIntroVisible(this, false);

                } else {
                    introVisibleToggle.setImageResource(R.drawable.setting_on);
                    introVisibleToggle.setTag(1);
                    AppGlobals.AppPrefs.setIntroVisible(this, true);
                }
                break;
            case R.id.layout_country:
                // The picked code goes into countryCode and is shown at once, but it reaches user
                // and the server only on the next save. hasChanges shows the save button.
                final CountryPicker picker = CountryPicker.newInstance("SelectCountry");
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode) {
                        countryCode = code;

                        countryText.setText(name);
                        countryFlag.setImageDrawable(CountryFinder.getFlagDrawable(SettingActivity.this, code));
                        hasChanges();

                        picker.dismiss();
                    }
                });
                picker.show(getSupportFragmentManager(), "COUNTRY_CODE_PICKER");

                break;

            case R.id.layout_dia1:
            case R.id.layout_dia2: {
                Intent intent = new Intent(this, BuyDiaCoinActivity.class);
                // layout_dia1 opens the purchase screen with type 0, and layout_dia2 opens it with
                // type 1.
                if (v.getId() == R.id.layout_dia1) {
                    intent.putExtra("type", 0);
                } else {
                    intent.putExtra("type", 1);
                }
                startActivity(intent);
            }
            break;

            case R.id.layout_coupon: {
                startActivity(new Intent(this, CouponActivity.class));
            }
            break;

            case R.id.tv_title: {
                // Opens the form screen only for role 1, the same condition under which
                // populateProfile attaches the title listener.
                if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
                    Intent intent = new Intent(this, VoteKconFormActivity.class);
                    intent.putExtra("form_key", "kcon_2019th");
                    startActivity(intent);
                }
            }
            break;
        }
    }

    /**
     * Builds the screen in a fixed order: views and listeners, then toggle states from local
     * preferences, then the Facebook SDK and its login callback, and last the user. The user comes
     * from MainActivity.userInfo if present. Otherwise it is fetched by the stored login idx with
     * binding on, and with neither the activity closes.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must provide an action bar, since getSupportActionBar is used without a null
        // check.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_setting);

        saveButton = (Button) findViewById(R.id.btn_save);

        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
        imageOptions = imageOptionsBuilder.cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.layout_img).setOnClickListener(this);

        facebookToggle = (ImageView) findViewById(R.id.iv_facebook);
        // Gets tag 1 before binding, so its click handler always finds a tag. bindSettings later
        // replaces it with the real state.
        facebookToggle.setTag(1);
        facebookToggle.setOnClickListener(this);
        instagramToggle = (ImageView) findViewById(R.id.iv_instragram);
        instagramToggle.setOnClickListener(this);
        pushToggle = (ImageView) findViewById(R.id.iv_push);
        pushToggle.setOnClickListener(this);
        chatToggle = (ImageView) findViewById(R.id.iv_chat_agree);
        chatToggle.setOnClickListener(this);
        introVisibleToggle = (ImageView) findViewById(R.id.iv_intro_visible);

        // Intro visibility and the notification pause come from local preferences rather than from
        // the user, so they are set here and not in bindSettings.
        if (AppGlobals.AppPrefs.isIntroVisible(this) == false) {
            introVisibleToggle.setImageResource(R.drawable.setting_off);
            introVisibleToggle.setTag(0);
        } else {
            introVisibleToggle.setImageResource(R.drawable.setting_on);
            introVisibleToggle.setTag(1);
        }
        introVisibleToggle.setOnClickListener(this);

        findViewById(R.id.tv_save_profile).setOnClickListener(this);
        findViewById(R.id.layout_liked).setOnClickListener(this);
        findViewById(R.id.layout_version).setOnClickListener(this);

        findViewById(R.id.layout_faq).setOnClickListener(this);       //고객센터
        findViewById(R.id.layout_term).setOnClickListener(this);      //이용약관
        findViewById(R.id.layout_privacy).setOnClickListener(this);   //개인정보보호

        findViewById(R.id.layout_coupon).setOnClickListener(this);

        findViewById(R.id.layout_notification_pause).setOnClickListener(this);
        findViewById(R.id.layout_notification).setOnClickListener(this);
        profileImageView = (ImageView) findViewById(R.id.iv_img);
        profileImageView.setOnClickListener(this);
        usernameInput = (FormEditText) findViewById(R.id.et_username);
        // Adding the visible-password variation to plain text is a common way to stop keyboard
        // suggestions on the id input.
        usernameInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        fullnameInput = (EditText) findViewById(R.id.et_fullname);

        bioInput = (EditText) findViewById(R.id.et_bio);
        thanksInput = (EditText) findViewById(R.id.et_thanksmsg);
        countryText = findViewById(R.id.tv_country);
        countryFlag = findViewById(R.id.iv_profile_country);

        notificationPauseToggle = (ImageView) findViewById(R.id.iv_notification_pause);
        notificationPauseToggle.setOnClickListener(this);

        long notificationPauseTime = AppGlobals.AppPrefs.getNotificationPauseTime(this);
        // A stored end time in the future means a pause is active. -1, 0 or a time already passed
        // shows it as off.
        if (System.currentTimeMillis() < notificationPauseTime) {
            notificationPauseToggle.setImageResource(R.drawable.setting_on);
            notificationPauseToggle.setTag(1);
        } else {
            notificationPauseToggle.setImageResource(R.drawable.setting_off);
            notificationPauseToggle.setTag(0);
        }

        showAppVersion();

        // The SDK is initialised before CallbackManager and LoginManager are used below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Handles the login started by the Facebook toggle. A Graph "me" request fetches the
        // profile, and only its id is used: it is set on the shared user and sent with
        // UpdateSnsLinkRequest. After the server accepts, the toggle turns on and
        // ACTION_PROFILE_UPDATE is broadcast. A null Graph object stops silently, a cancel does
        // nothing, and an error shows its message in a toast.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(final JSONObject object, GraphResponse response) {
                                        if (object == null) {
                                            return;
                                        }
                                        final String id = object.optString("id");
                                        object.optString("name");
                                        object.optString("email");
                                        loginResult.getAccessToken().getToken(); // this is how to access access token string
                                        JSONObject picture = object.optJSONObject("picture");
                                        if (picture != null && picture.optJSONObject("data") != null) {
                                            picture.optJSONObject("data").optString("url");
                                        }

                                        final UserInfo user = MainActivity.userInfo;
                                        user.setFacebook(id);

                                        new UpdateSnsLinkRequest(SettingActivity.this, user).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                                            @Override
                                            public void onSuccess(ApiRequest<?> request, String response) {
                                                MainActivity.userInfo.setFacebook(id);
                                                facebookToggle.setImageResource(R.drawable.setting_on);
                                                facebookToggle.setTag(1);
                                                LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_PROFILE_UPDATE"));
                                            }
                                        }).execute(SettingActivity.this);
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Fields requested from the Graph API; the callback reads only id.
                        parameters.putString("fields", "id,name,email,picture.type(large)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }


                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(SettingActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
        );

        findViewById(R.id.layout_dia1).setOnClickListener(this);
        findViewById(R.id.layout_dia2).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.layout_country).setOnClickListener(this);

        if (MainActivity.userInfo != null) {
            user = MainActivity.userInfo;
            bindSettings();
        } else if (!TextUtils.isEmpty(AppGlobals.AppPrefs.getLoginIdx(this))) {
            // The fetch binds asynchronously, so until it returns the toggles keep the tags set
            // above.
            fetchUserInfo(true);
        } else {
            // With no user in memory and no stored login idx, there is nothing to show, so the
            // screen closes.
            finish();
        }
    }
}
