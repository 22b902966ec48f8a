/*
 * Hosts the main screen: a bottom bar whose taps map to tab numbers 1 to 5, a bottom container
 * that shows one fragment at a time, and a follower container that stacks fragments on the back
 * stack above it. Startup runs onCreate and then resetSession, which opens the intro screen for a
 * result. onActivityResult then calls initSession, which builds the main fragment, routes any
 * launch extras, and starts network, Firebase and advertising-ID work. Static fields hold the
 * fragment manager, the current tab and fragment references, so other classes can call
 * showBottomFragment, showFollowerFragment and the remove methods, which depend on resetSession
 * having run first. Back presses, tab changes and the auto-battle sequence all branch on
 * currentTab to choose between the home fragment's child stack and the follower back stack.
 */
package com.britevia.amazer.ui;

import com.nostra13.universalimageloader.core.ImageLoader;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppConfig;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsLogger;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.common.behavior.QuickHideBehavior;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ContestInfo;
import com.britevia.amazer.data.PointInfo;
import com.britevia.amazer.data.ShootVideoInfo;
import com.britevia.amazer.data.ShootVideoSectionInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.data.retrofit.ActivityInfo;
import com.britevia.amazer.data.retrofit.ActivityUnReadParentInfo;
import com.britevia.amazer.data.retrofit.ActivityUnreadInfo;
import com.britevia.amazer.data.retrofit.ContentDetailInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.Request;
import com.britevia.amazer.network.Response.OnHttpResponseListener;
import com.britevia.amazer.network.request.HttpApiAddLoginEvent;
import com.britevia.amazer.network.request.HttpApiGetAutoBattle;
import com.britevia.amazer.network.request.HttpApiGetVersion;
import com.britevia.amazer.network.request.HttpApiPushOpen;
import com.britevia.amazer.ui.fragment.ActivityFragment;
import com.britevia.amazer.ui.fragment.ContentFragment;
import com.britevia.amazer.ui.fragment.FeedFragment;
import com.britevia.amazer.ui.fragment.MainFragment;
import com.britevia.amazer.ui.fragment.MyPageFragment;
import com.britevia.amazer.ui.fragment.PostFragment;
import com.britevia.amazer.ui.fragment.StillcutFragment;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igaworks.IgawCommon;

import io.branch.referral.Branch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main activity that hosts the bottom navigation fragments and manages the global feed panel.
 */
public class MainActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned this activity on every resetSession call; being static, any class can read it.
     */
    public static Context currentActivity;

    /**
     * Cleared to null on each resetSession call.
     */
    public static UserInfo userInfo = null;

    /**
     * Looked up on the first showOptionsMenu call and reused after that.
     */
    LinearLayout optionsLayout;
    private LinearLayout bannerLayout;
    private FrameLayout bottomMenuLayout;
    /**
     * Behavior attached to the banner's CoordinatorLayout params; it stays null when the cast in
     * resetSession fails, so the banner methods check it before use.
     */
    private QuickHideBehavior quickHide;
    /**
     * Read from the guest launch extras and consumed once by initSession, where true skips the
     * unfinished-recording prompt.
     */
    private boolean postFinish = false;
    /**
     * Time in milliseconds of the last back press that showed the exit toast, or of the last
     * scroll-to-top on back; confirmExit compares the next press against it.
     */
    private long lastBackPressTime;

    /**
     * Selected tab number: 1 home, 2 discover, 3 post, 4 activity, 5 my page, matching the mapping
     * in onClick and handleLaunchIntent. selectTabWithOptions updates it before swapping
     * fragments, and back handling and battle code branch on it.
     */
    public static int currentTab = 1;
    int pendingTab;
    /**
     * When true, the next selection of tab 1 calls mainFragment.refresh() once and clears the
     * flag.
     */
    private boolean needsRefresh;
    /**
     * True until initSession first runs, so the intent that started the activity is routed only
     * once; later intents come through onNewIntent.
     */
    private boolean firstLaunch;

    /**
     * The ContentFragment currently tracked in the follower container, or null when that container
     * holds another kind; tab changes pause or resume it.
     */
    public static ContentFragment followerFragment;
    /**
     * Container for stacked follower fragments; showBottomFragment hides it and
     * showFollowerFragment shows it. It must be set by resetSession before either static method is
     * called.
     */
    private static View followerView;
    /**
     * Contest being played in auto-battle mode; startAutoBattle sets it, and loadNextBattlePair
     * reads its info URL, index and title.
     */
    private ContestInfo contest;
    ArrayList<BattleInfo> battleList = null;
    BattleInfo currentBattleInfo;
    /**
     * Starting offset into the contest's item list for the current page, read from saved storage;
     * -1 means no saved offset.
     */
    private int autoBattleIndex = 0;//cursor
    /**
     * Number of items requested per page; a reply shorter than this tells loadNextBattlePair that
     * the list has ended.
     */
    private int battlePageSize = 30;//page size
    /**
     * Index of the current pair, covering items battleCursor*2 and battleCursor*2+1.
     * loadNextBattlePair increments it before reading, so -1 leads to pair 0, which is items 0 and
     * 1.
     */
    private int battleCursor = -1;//start as -1

    /**
     * When true on tab 1, the next back press pops the shown fragment and advances to the next
     * battle pair instead of the normal back handling. showFollowerFragment and loadNextBattlePair
     * clear it on tab 1.
     */
    public static boolean battleAdvancePending;

    /**
     * Home tab fragment created by initMainFragment and reused on each return to tab 1;
     * resetSession clears it. popFragmentOrBack on tab 1 and tab-1 selection require it to be set.
     */
    private static MainFragment mainFragment;
    /**
     * Captured from getSupportFragmentManager in resetSession so the static methods can start
     * transactions.
     */
    private static FragmentManager fragmentManager;
    /**
     * Class name of the fragment in the bottom container; showBottomFragment ignores a new
     * fragment of the same class. resetSession sets it to the empty string so that the next
     * fragment is committed.
     */
    private static String currentFragmentName;
    /**
     * Last fragment placed in the bottom container, removed by removeBottomFragment on logout.
     */
    private static Fragment bottomFragment;

    /**
     * Removed and marked hidden by removeOverlayFragment; tab 2 back handling checks overlayShown
     * first.
     */
    private static Fragment overlayFragment;
    private static boolean overlayShown;


    private EditText inputEdit;
    /**
     * Feed fragment for tab 2, created on first selection and afterwards only shown and notified;
     * resetSession drops it so that a new one is built.
     */
    private FeedFragment feedFragment;

    /**
     * A single receiver object registered under six action filters in onCreate; the one unregister
     * call in onDestroy removes all six.
     */
    private BroadcastReceiver eventReceiver = new EventReceiver(this);
    /**
     * Created on the main thread along with the activity, so posted runnables run on the UI
     * thread; used for the delayed post after the intro result.
     */
    private Handler mHandler = new Handler();

    /**
     * Resets session-wide AppConfig state, registers the local event receiver, then calls
     * resetSession(false), which starts the intro screen for a result. The rest of setup,
     * including the main fragment and launch routing, waits for that result in onActivityResult.
     * The asset database copy also runs here on the main thread, and a failed copy throws and ends
     * startup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_m_follow_list);

        // Clearing these at creation gives each new main activity an empty pending-notice list and
        // a last notice id of -1, so notices from an earlier instance are not carried over.
        AppConfig.sessionExpired = false;
        AppConfig.pendingNotices = new ArrayList<>();
        AppConfig.lastNoticeId = -1;

        bannerLayout = (LinearLayout) findViewById(R.id.layout_banner);

        firstLaunch = true;

        // Each call adds another filter for the same receiver object, so that one receiver gets
        // all six actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_ACTIVITY_READ"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_FEED_LOADING_FINISH"));

        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_CAMERA_OPEN"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_BEHAVIOR_UP"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.britevia.amazer.ACTION_BEHAVIOR_DOWN"));

        // Must run before anything that touches fragments, because it captures the fragment
        // manager and the follower container that the static methods use.
        resetSession(false);

        //IGAWorks init
        IgawCommon.startApplication(this);
        IgawCommon.setDeferredLinkListener(this, new DeferredLinkListener(this));

        // Runs before the database is read; it returns at once when the copied flag is already
        // stored.
        copyInitialDatabase();

        // The fetch completes asynchronously and stores titles and button text. The call below
        // applies whatever button text was stored by an earlier run.
        loadRemoteConfig();
        updateAddFavoriteText();
    }

    /**
     * Unregisters the receiver before calling super, then deletes this app's external files
     * directory. Any failure from the delete is ignored so that teardown still completes.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);

        super.onDestroy();

        try {
            CommonUtils.deleteFolder(this.getExternalFilesDir(null));
        } catch (Exception e) {
        }
    }

    /**
     * setIntent makes later getIntent calls, such as the Branch session in onStart, see the new
     * intent; its extras are then routed the same way as at first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunchIntent(intent, true);
    }

    /**
     * Sends a heartbeat on every resume while a user index is stored; the reply and any failure
     * are ignored. Nothing is sent when no user index is stored.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(AppConfig.MarkStore.getUserIdx(this))) {
            ApiClient.getInstance(this).getApi().sendHeartbeat().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Starts a Branch session on every start with the data URI of the current intent, which
     * onNewIntent keeps up to date.
     */
    @Override
    public void onStart() {
        super.onStart();

        Branch.getInstance().initSession(new BranchDeepLinkListener(this), this.getIntent().getData(), this);
    }

    /**
     * Reads the advertising ID off the main thread and registers it with the server only when it
     * has changed. Any of the four caught exceptions makes doInBackground return null, and
     * onPostExecute then does nothing.
     */
    private class GoogleAppIdTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                AdvertisingIdClient.Info adInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                return adInfo.getId();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    final String adInfo = result;
                    final String idx = AppConfig.MarkStore.getUserIdx(getApplicationContext());
                    final String savedAdId = AppConfig.MarkStore.getSavedAdId(getApplicationContext());
                    // Skips the call when no user is signed in or the ID equals the one last
                    // saved. The ID is saved only after an HTTP 200, so a failed registration is
                    // tried again on a later session.
                    if (!TextUtils.isEmpty(idx)
                            && !adInfo.equals(savedAdId)) {
                        ApiClient.getInstance(getApplicationContext()).getApi().registerAdId(adInfo).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.code() == 200) {
                                    AppConfig.MarkStore.saveAdId(getApplicationContext(), adInfo);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Builds a new home fragment, puts it in the bottom container and keeps it in the static
     * field. showBottomFragment skips the commit when a fragment of the same class is already
     * named current; resetSession prevents that by clearing the name first.
     */
    private void initMainFragment() {
        MainFragment mainFragment = new MainFragment();
        showBottomFragment(mainFragment);

        this.mainFragment = mainFragment;
    }

    /**
     * Uses the device language when it appears in AppConfig.supportedLanguages and otherwise "en",
     * then sets the camera button label from the text stored for that language. Example: a device
     * language missing from the list reads the stored "en" text. An empty stored text leaves the
     * layout's label, and exceptions such as a missing button view are swallowed.
     */
    private void updateAddFavoriteText() {
        try {
            String currentLang = Locale.getDefault().getLanguage();
            String supportedLang = null;

            for (int i = 0; i < AppConfig.supportedLanguages.length; i++) {
                if (AppConfig.supportedLanguages[i].equals(currentLang)) {
                    supportedLang = currentLang;
                }
            }
            if (supportedLang == null) {
                supportedLang = "en";
            }

            String favoriteText = AppConfig.MarkStore.getCameraButtonText(this, supportedLang);
            if (!TextUtils.isEmpty(favoriteText)) {
                ((Button) findViewById(R.id.button_add_favorite)).setText(favoriteText);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Routes the extras of a launch or new intent. "logout" removes the bottom fragment and
     * restarts the session with the intro screen. "guest" records the post-finish and private-save
     * flags, shows the saved still image if one exists, and resets the session without the intro.
     * Otherwise a push message ID is first reported as opened, and "landing" picks a tab or opens
     * a content, chat or vote screen. An intent without extras is ignored.
     */
    private void handleLaunchIntent(final Intent intent, boolean startApp) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        if (extras.getBoolean("logout", false)) {
            removeBottomFragment();
            restartApp();
        } else if (extras.getBoolean("guest", false)) {
            postFinish = extras.getBoolean("post_finish", false);
            privateSave = extras.getBoolean("private_save", false);
            if (privateSave) {
                String stillcutPath = extras.getString("stillcut_path");
                if (!TextUtils.isEmpty(stillcutPath)) {
                    final RoundedImageView view = (RoundedImageView) findViewById(R.id.iv_next);
                    Glide.with(this).load(new File(stillcutPath)).into(view);
                }
            }
            // fromTiny true skips the intro screen, and resetSession calls initSession itself at
            // the end.
            resetSession(true);
        } else {
            final String landing = extras.getString("landing", null);
            String messageId = extras.getString("google.message_id", null);
            // Reported before any landing routing, so the open is sent even when the landing value
            // matches no branch.
            if (messageId != null) {
                new HttpApiPushOpen(this, messageId).send(this);
            }

            if ("home".equals(landing)) {
                switchTab(1);
            } else if ("ranking".equals(landing)) {
                switchTab(2);
            } else if ("post".equals(landing)) {
                switchTab(3);
            } else if ("activity".equals(landing) || "ACTIVITY".equals(landing)) {
                // Selects the activity tab with forceRefresh true, which openTabPage passes to the
                // new ActivityFragment as its list-popup flag. If tab 4 is already current, the
                // early return in selectTabWithOptions skips this.
                selectTabWithOptions(4, false, true);
            } else if ("mypage".equals(landing)) {
                switchTab(5);
            } else if ("CONTENT".equals(landing)) {
                // Shows the activity tab first, then fetches the content by its index and opens
                // the video player over it. A missing content_idx stops right after the tab
                // switch.
                selectTabWithOptions(4, false, true);
                String idx = extras.getString("content_idx", null);
                if (TextUtils.isEmpty(idx)) {
                    return;
                }

                Call<ContentDetailInfo> call = ApiClient.getInstance(this).getApi().getContentDetail(idx);
                call.enqueue(new Callback<ContentDetailInfo>() {
                    @Override
                    public void onResponse(Call<ContentDetailInfo> call, Response<ContentDetailInfo> response) {
                        if (response.isSuccessful() && response.code() == 200) {
                            try {
                                BattleItemInfo item = response.body().getData();
                                // The server reply carries paths. Each media field is joined to
                                // the video host base, and the profile image to the image host
                                // base, by plain concatenation with no separator added. Any
                                // exception, such as a null body, is swallowed and no player
                                // opens.
                                item.setVideo("https://video.clipshare.example/videos" + item.getVideo());
                                item.setStillcut("https://video.clipshare.example/videos" + item.getStillcut());
                                item.setThumbnail("https://video.clipshare.example/videos" + item.getThumbnail());
                                item.setHls("https://video.clipshare.example/videos" + item.getHls());
                                item.setMp3("https://video.clipshare.example/videos" + item.getMp3());
                                item.setWebp("https://video.clipshare.example/videos" + item.getWebp());
                                item.setProfile_img("https://cdn.clipshare.example/up" + item.getProfile_img());

                                AnalyticsLogger.getInstance(MainActivity2.this).logEvent("videopop", "push");
                                Intent intent = new Intent(MainActivity2.this, VideoPlayActivity2.class);
                                intent.putExtra("battle_info", item);
                                intent.putExtra("traking", "videopop_push");
                                intent.putExtra("from_screen", "push");
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ContentDetailInfo> call, Throwable t) {

                    }
                });

            } else if ("CHAT_ROOM".equals(landing)) {
                // Opens the chat screen with whatever chat extras are present; missing ones are
                // passed on as null.
                String roomId = extras.getString("chat_id", null);

                String profile_img = extras.getString("chat_profile_img", null);
                String profile_name = extras.getString("chat_profile_name", null);
                String user_idx = extras.getString("chat_profile_idx", null);

                Intent chatIntent = new Intent(this, ChatActivity.class);
                chatIntent.putExtra("profile_image", profile_img);
                chatIntent.putExtra("profile_name", profile_name);
                chatIntent.putExtra("user_idx", user_idx);
                chatIntent.putExtra("room_id", roomId);

                startActivity(chatIntent);


            } else if ("vote".equals(landing)) {
                // The vote hash comes from the generic sub_data extra; nothing opens when it is
                // absent.
                String voteHash = extras.getString("sub_data", null);
                if (voteHash != null) {
                    Intent voteIntent = new Intent(this, VoteActivity.class);
                    voteIntent.putExtra("vote_hash", voteHash);
                    startActivity(voteIntent);
                }
            }
        }
    }

    /**
     * Hides the follower container, then replaces the bottom container's fragment. A fragment
     * whose class name matches currentFragmentName is ignored; for example, two new MyPageFragment
     * instances in a row commit only the first, though the hide happens both times.
     * commitAllowingStateLoss lets the call run after state is saved, at the cost of that
     * transaction being lost if state is restored.
     */
    public static void showBottomFragment(Fragment fragment) {
        followerView.setVisibility(View.GONE);
        String newFragmentName = fragment.getClass().getName();
        if (!TextUtils.isEmpty(newFragmentName)
                && newFragmentName.equals(MainActivity2.currentFragmentName)) {
            return;
        } else {
            MainActivity2.currentFragmentName = newFragmentName;
        }
        bottomFragment = fragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_bottom_menu, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * On tab 1 with a home fragment present, the fragment goes into the home fragment's own child
     * stack, and any pending battle advance is cleared. Otherwise it replaces the follower
     * container's content and is added to the back stack so that popFragmentOrBack can undo it,
     * and the container is made visible. followerFragment tracks it only when the caller marks it
     * as a ContentFragment; a failed cast keeps the earlier value.
     */
    public static void showFollowerFragment(Fragment fragment, boolean isContentFragment) {
        if (currentTab == 1) {
            battleAdvancePending = false;
            if (mainFragment != null) {
                mainFragment.showChildFragment(fragment);
                return;
            }
        }
        String newFragmentName = fragment.getClass().getName();


        if (isContentFragment) {
            try {
                followerFragment = (ContentFragment) fragment;
            } catch (Exception e) {

            }
        } else {
            followerFragment = null;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_follower, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        followerView.setVisibility(View.VISIBLE);
    }

    /**
     * Only tab 4 builds a page here: a new ActivityFragment whose list-popup flag is set before it
     * is shown. Other tab numbers are handled entirely in selectTabWithOptions.
     */
    private void openTabPage(int tab, boolean showListPopup) {
        if (tab == 1) {
        } else if (tab == 2) {
        } else if (tab == 3) {

        } else if (tab == 4) {
            ActivityFragment fragment = new ActivityFragment();
            fragment.setShowListPopup(showListPopup);
            showBottomFragment(fragment);
        }
    }

    /**
     * Returns the screen to a fresh state. It clears static fragment and user references,
     * recaptures the fragment manager, pops the whole back stack, drops the feed fragment, resets
     * tab state to tab 1 and rewires the bottom bar. With fromTiny false it starts the intro
     * screen for a result, and onActivityResult continues setup; with fromTiny true it calls
     * initSession itself at the end. The FCM token is fetched and stored on every call.
     */
    private void resetSession(boolean fromTiny) {
        MainActivity2.mainFragment = null;
        userInfo = null;
        fragmentManager = getSupportFragmentManager();
        MainActivity2.currentFragmentName = "";
        popBackStackSafely();
        feedFragment = null;

        if (!fromTiny) {
            if (TextUtils.isEmpty(AppConfig.MarkStore.getUserIdx(this))) {
                AppConfig.MarkStore.setIntroShown(this, true);
            }
            Intent intent = new Intent(this, IntroActivity.class);
            startActivityForResult(intent, loginRequestCode);
        }

        // startActivityForResult above returns at once, so this reset and the rest of the method
        // still run before any intro result arrives.
        menuIndex = 0;
        pendingTab = 0;
        currentTab = 1;

        ImageView iv_artist5 = (ImageView) findViewById(R.id.iv_artist5);
        ImageView iv_artist6 = (ImageView) findViewById(R.id.iv_artist6);
        ImageView iv_artist7 = (ImageView) findViewById(R.id.iv_artist7);
        ImageView iv_artist8 = (ImageView) findViewById(R.id.iv_artist8);

        // These are the same icons that selectTabWithOptions sets for tab 1.
        iv_artist5.setImageResource(R.drawable.icon_main_battle_on);
        iv_artist6.setImageResource(R.drawable.icon_discovery_off);
        iv_artist7.setImageResource(R.drawable.icon_main_activity_off);
        iv_artist8.setImageResource(R.drawable.icon_main_mypage_off);

        currentActivity = this;

        bottomMenuLayout = (FrameLayout) findViewById(R.id.layout_bottom_menu);

        // If the banner's params are not CoordinatorLayout params or hold another behavior type,
        // the cast throws and quickHide keeps its previous value.
        try {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bannerLayout
                    .getLayoutParams();
            quickHide = (QuickHideBehavior) params.getBehavior();
        } catch (Exception e) {
        }

        ((ImageView) findViewById(R.id.iv_artist5)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_artist5)).setOnLongClickListener(new HomeLongClickListener(this));
        ((ImageView) findViewById(R.id.iv_artist6)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_artist7)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_artist8)).setOnClickListener(this);

        // The follower container also gets this activity as its click listener; onClick has no
        // case for it, so its taps fall to the default branch.
        findViewById(R.id.layout_follower).setOnClickListener(this);
        findViewById(R.id.layout_newposts).setOnClickListener(this);

        // Must be assigned before initSession runs below, because initMainFragment calls
        // showBottomFragment, which hides this view.
        followerView = findViewById(R.id.layout_follower);


        // Runs asynchronously; on success a non-null token is stored, and a failure leaves the
        // stored token as it was.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        String token = task.getResult().getToken();
                        if (token != null) {
                            AppConfig.MarkStore.saveFcmToken(getApplicationContext(), token);
                        }
                    }
                });

        // Only the guest path reaches initSession from here; the normal path waits for the intro
        // result.
        if (fromTiny) {
            initSession();
        }
    }

    /**
     * Asks the server for unread counts of fourteen activity types and shows the badge view when
     * any count is above zero, hiding it otherwise. Example: counts 0, 2 and 0 show the badge, and
     * all zeros hide it. A non-200 reply, a null list or a network failure leaves the badge as it
     * was. The full URL is passed to the API method with the type names.
     */
    final void updateUnreadBadge(boolean isFirst) {
        final View view_menu4_new = findViewById(R.id.videoPlay);

        final String[] activityTypes;
        activityTypes = new String[]{
                ActivityInfo.activity_type.ContentAmazing.name(),
                ActivityInfo.activity_type.ContentComment.name(),
                ActivityInfo.activity_type.ContentLike.name(),
                ActivityInfo.activity_type.TournamentPick.name(),
                ActivityInfo.activity_type.ContentFeatured.name(),
                ActivityInfo.activity_type.TournamentJoin.name(),
                ActivityInfo.activity_type.TournamentResultRanker.name(),
                ActivityInfo.activity_type.TournamentResultOther.name(),
                ActivityInfo.activity_type.LastWeekRank.name(),
                ActivityInfo.activity_type.LastMonthRank.name(),
                ActivityInfo.activity_type.YesterdayProjectRank.name(),
                ActivityInfo.activity_type.FollowUser.name(),
                ActivityInfo.activity_type.ContentReComment.name(),
                ActivityInfo.activity_type.ReAction.name()
        };
        String baseUrl = "https://app.clipshare.example/activities/unreads";

        ApiClient.getInstance(this).getApi().getUnreadActivities(baseUrl, activityTypes).enqueue(new Callback<ActivityUnReadParentInfo>() {
            @Override
            public void onResponse(Call<ActivityUnReadParentInfo> call, Response<ActivityUnReadParentInfo> response) {
                if (!response.isSuccessful() || response.code() != 200) {
                    return;
                }
                final ArrayList<ActivityUnreadInfo> list = response.body().getData();
                if (list == null) {
                    return;
                }
                boolean hasUnread = false;
                for (ActivityUnreadInfo info : list) {
                    if (info.getCount() > 0) {
                        hasUnread = true;
                    }
                }
                final boolean unread = hasUnread;
                try {
                    if (unread) {
                        view_menu4_new.setVisibility(View.VISIBLE);
                    } else {
                        view_menu4_new.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ActivityUnReadParentInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Maps bottom-bar views to tab numbers after logging analytics: iv_artist5 to 1, iv_artist6 to
     * 2, iv_artist7 to 4 and iv_artist8 to 5. selectTab stays 0 for other views, and for guests
     * tapping activity or my page, who get the guest popup instead; 0 causes no tab change.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // 0 means no tab change
        int selectTab = 0;

        switch (v.getId()) {
            case R.id.iv_artist5:
                selectTab = 1;
                {
                    Bundle params = new Bundle();
                    params.putString("gnb", "home");
                    FirebaseAnalytics.getInstance(this).logEvent("gnb", params);
                }
                AnalyticsLogger.getInstance(this).logEvent("home");
                break;

            // The local discover broadcast is sent before the tab switch, even when tab 2 is
            // already current.
            case R.id.iv_artist6:
                AnalyticsLogger.getInstance(this).logEvent("discover");

                {
                    Bundle params = new Bundle();
                    params.putString("gnb", "ranking");
                    FirebaseAnalytics.getInstance(this).logEvent("gnb", params);
                }

                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_CLICK_DISCOVER"));
                selectTab = 2;
                break;

            case R.id.iv_artist7:
                if (AppConfig.MarkStore.isGuest(this)) {
                    intent = new Intent(this, GuestPopupActivity.class);
                    startActivity(intent);
                } else {
                    {
                        Bundle params = new Bundle();
                        params.putString("gnb", "activity");
                        FirebaseAnalytics.getInstance(this).logEvent("gnb", params);
                    }

                    AnalyticsLogger.getInstance(this).logEvent("activity");
                    selectTab = 4;
                }
                break;

            case R.id.iv_artist8:
                if (AppConfig.MarkStore.isGuest(this)) {
                    intent = new Intent(this, GuestPopupActivity.class);
                    startActivity(intent);
                } else {
                    {
                        Bundle params = new Bundle();
                        params.putString("gnb", "mypage");
                        FirebaseAnalytics.getInstance(this).logEvent("gnb", params);
                    }

                    AnalyticsLogger.getInstance(this).logEvent("mypage");
                    selectTab = 5;
                }
                break;

            // An unfinished recording shows its own prompt and stops here, so the camera never
            // opens over that dialog. The analytics events below are logged even when a permission
            // check stops startCameraWithPermissions early.
            case R.id.button_add_favorite:
                if (hasUnfinishedRecording()) {
                    break;
                }

                startCameraWithPermissions();

                AnalyticsLogger.getInstance(this).logEvent("main_upload_shootfirst_click");
                {
                    Bundle params = new Bundle();
                    params.putString("gnb", "post");
                    FirebaseAnalytics.getInstance(this).logEvent("gnb", params);
                }
                AnalyticsLogger.getInstance(this).logEvent("post");
                break;


            // Tapping the new-posts notice only hides it.
            case R.id.layout_newposts:
                findViewById(R.id.layout_newposts).setVisibility(View.GONE);
                break;

            default:
                break;
        }

        if (selectTab != 0) {
            switchTab(selectTab);
        }
    }


    /**
     * Two-press exit. A press 2000 ms or more after the recorded time shows the toast and records
     * the new time, and a press within 2000 ms finishes the activity. Example: presses at t=0 and
     * t=1500 exit, while presses at t=0 and t=2500 show the toast twice.
     */
    private void confirmExit() {
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime < 2000) {
            finish();
        } else {
            lastBackPressTime = now;
            Toast.makeText(this, R.string.main_app_finish_confirm, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles back in priority order: close the input panel, then do a tab-specific step, and only
     * then the two-press exit. On tab 2 an overlay is removed and one entry popped, or one
     * follower entry is popped. On tab 1 a pending battle advance pops and loads the next pair;
     * failing that the home child stack is popped, and failing that the home list is scrolled to
     * the top. Tabs 3 to 5 go straight to confirmExit.
     */
    @Override
    public void onBackPressed() {
        //input mode?
        if (hideInputPanel()) {
            return;
        }

        onFragmentCleared(true);

        //pop follower
        if (currentTab == 2) {
            if (overlayShown) {
                removeOverlayFragment();
                popFragmentOrBack();
                return;
            } else if (popFragmentOrBack()) {
                return;
            }
        } else if (currentTab == 1) {
            if (battleAdvancePending) {
                battleAdvancePending = false;
                popFragmentOrBack();
                loadNextBattlePair();
                return;
            }

            if (popFragmentOrBack()) {
                return;
            } else if (mainFragment != null
                    && !mainFragment.isAtTop()) {
                mainFragment.scrollToTop();
                resetQuickHide();
                // Recording the time here means that a second back press within 2000 ms exits at
                // once without the toast, provided nothing remains to pop and the list is already
                // at the top.
                lastBackPressTime = System.currentTimeMillis();
                return;
            }
        }

        confirmExit();
    }


    private void refreshUnreadBadge() {
        updateUnreadBadge(true);
    }

    /**
     * Same reset as a normal startup, so the intro screen is shown again.
     */
    private void restartApp() {
        resetSession(false);
    }

    /**
     * Set from the guest launch extras; when true, a saved still image is loaded into the
     * next-image view.
     */
    boolean privateSave;

    /**
     * Runs after the intro result, or directly on the guest path. The main fragment is created
     * first so that routing the launch intent, which may switch tabs, finds it, and firstLaunch
     * limits that routing to the first call. Signed-in users get their index as the analytics user
     * ID, the unread badge and a login event; guests get the Android ID when one is available. The
     * last step checks for an unfinished recording unless the post-finish flag was set, and it
     * clears that flag.
     */
    private void initSession() {
        initMainFragment();

        if (firstLaunch) {
            firstLaunch = false;
            handleLaunchIntent(getIntent(), false);
        }
        checkAppVersion();


        final String userIdx = AppConfig.MarkStore.getUserIdx(this);
        if (!AppConfig.MarkStore.isGuest(this)) {
            FirebaseAnalytics.getInstance(this).setUserId(userIdx);
            FirebaseAnalytics.getInstance(this).setUserProperty("user_idx", userIdx);

            refreshUnreadBadge();
            sendLoginEvent();
        } else {
            String deviceId = CommonUtils.getAndroidId(this);
            if (deviceId != null) {
                FirebaseAnalytics.getInstance(this).setUserId(deviceId);
                FirebaseAnalytics.getInstance(this).setUserProperty("user_idx", deviceId);
            }
        }

        loadRemoteNotices();
        loadProfileImage();

        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // queue behind other AsyncTasks. The empty string argument is not read by doInBackground.
        new GoogleAppIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        if (postFinish) {
            postFinish = false;
        } else {
            hasUnfinishedRecording();
        }
    }

    /**
     * Reports a login for the stored user index. When the reply's coin_added is above 0, a dialog
     * activity of type 6 opens with the coin_added and coin values; a null reply or zero coins
     * shows nothing.
     */
    private void sendLoginEvent() {
        new HttpApiAddLoginEvent(this, AppConfig.MarkStore.getUserIdx(this))
                .setOnHttpResponseListener(new OnHttpResponseListener<PointInfo>() {
                    @Override
                    public void onHttpResponse(Request<?> request, PointInfo response) {
                        if (response != null) {
                            if (response.getCoin_added() > 0) {
                                Intent intent = new Intent(MainActivity2.this, DialogActivity.class);
                                intent.putExtra("type", 6);
                                intent.putExtra("coin_added", response.getCoin_added());
                                intent.putExtra("coin", response.getCoin());

                                startActivity(intent);
                            }
                        }
                    }
                })
                .setOnHttpResponseErrorListener(new LoginErrorListener(this))
                .send(this);
    }

    /**
     * Pops every back-stack entry in one call by passing a null name with the inclusive flag.
     * popBackStackImmediate throws when the fragment manager is already executing transactions or
     * state has been saved, and such exceptions are swallowed so that the reset continues.
     */
    private void popBackStackSafely() {
        try {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {

        }
    }

    /**
     * Puts the banner back at zero translation and, when the behavior was found, calls its
     * no-argument down-trigger reset.
     */
    public void resetQuickHide() {
        bannerLayout.setTranslationY(0);
        if (quickHide != null) {
            quickHide.setScrollTriggerDown();
        }
    }

    /**
     * Passes 0 as the offset, while showBottomBanner passes the banner's height. Both do nothing
     * until resetSession has found the behavior.
     */
    final void hideBottomBanner() {
        if (quickHide != null
                && bannerLayout != null) {
            quickHide.setScrollTriggerDown(bannerLayout, 0.0f);
        }
    }

    /**
     * getHeight is 0 before the banner is laid out, so a call that early passes the same 0 that
     * hideBottomBanner does.
     */
    final void showBottomBanner() {
        if (quickHide != null
                && bannerLayout != null) {
            quickHide.setScrollTriggerUp(bannerLayout, bannerLayout.getHeight());
        }
    }

    int menuState;
    int optionIndex;
    AnimatorSet hideAnimatorSet;
    int menuIndex;

    /**
     * Checks camera, audio and storage permission in that order and stops at the first check that
     * returns false; each check is handed its own callback object. Only when all three pass does
     * it show a loading dialog and open the camera with request code 51, and onActivityResult
     * dismisses that dialog.
     */
    final void startCameraWithPermissions() {
        if (!checkAmazerPermission(Manifest.permission.CAMERA, false, new CameraPermissionCallback(this))) {
            return;
        }

        if (!checkAmazerPermission(Manifest.permission.RECORD_AUDIO, false, new AudioPermissionCallback(this))) {
            return;
        }

        if (!checkAmazerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, false, new StoragePermissionCallback(this))) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.progress_loading);
        loadingDialog = builder.show();

        startActivityForResult(new Intent(this, CameraDemoActivity_new.class), 51);
    }

    /**
     * Shown just before the camera opens and dismissed in onActivityResult for request 51; null
     * when no dialog is pending.
     */
    AlertDialog loadingDialog;

    /**
     * Slides the options bar from 100 dp above its place down to it while fading from 0.5 to 1
     * alpha over 800 ms. The hide animation starts at the same moment, and its 3800 ms delay keeps
     * the bar in place for 3 seconds after it arrives. Example timeline: the bar arrives at 0.8 s,
     * the hide begins at 3.8 s and ends at 4.6 s.
     */
    final void showOptionsMenu() {
        if (optionsLayout == null) {
            optionsLayout = (LinearLayout) findViewById(R.id.layout_options);
            optionsLayout.setOnClickListener(new OptionsClickListener(this));
        }

        ObjectAnimator position = ObjectAnimator.ofFloat(optionsLayout, "translationY", new float[]{-CommonUtils.dpToPx(this, 100.0), 0});
        position.setDuration(800);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(optionsLayout, "alpha", new float[]{0.5f, 1.f});
        alpha.setDuration(800);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new OptionsShowListener(this));
        set.play(position).with(alpha);

        set.start();

        scheduleOptionsHide();
    }

    /**
     * Mirrors the show animation: 100 dp up and alpha 1 to 0.5 over 800 ms after a 3800 ms delay.
     * Each call builds a new set and overwrites hideAnimatorSet.
     */
    private void scheduleOptionsHide() {
        ObjectAnimator position = ObjectAnimator.ofFloat(optionsLayout, "translationY", new float[]{0, -CommonUtils.dpToPx(this, 100.0)});
        position.setStartDelay(3800);
        position.setDuration(800);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(optionsLayout, "alpha", new float[]{1.f, 0.5f});
        alpha.setStartDelay(3800);
        alpha.setDuration(800);
        hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.addListener(new OptionsHideListener(this));
        hideAnimatorSet.play(position).with(alpha);
        hideAnimatorSet.start();
    }

    /**
     * Looks at the last recording record and, if it is not complete, checks its section files.
     * exist starts true and stays true for a null or empty section list, but turns false if any
     * section has an empty path or a missing file. When exist holds, a dialog offers to continue
     * or delete, and the method returns true; otherwise it returns false and shows nothing.
     * Example: three sections with one file deleted return false.
     */
    private boolean hasUnfinishedRecording() {
        ShootVideoInfo info = AmazerDbManager.createInstnace(this).getLastVideoInfo(0);
        if (info != null && !info.isComplete()) {//check status
            boolean exist = true;
            ArrayList<ShootVideoSectionInfo> sectionInfos = AmazerDbManager.createInstnace(this).getSectionInfos(info.getIdx());
            if (sectionInfos != null) {
                if (sectionInfos.size() > 0) {
                    exist = true;
                    for (ShootVideoSectionInfo sectionInfo : sectionInfos) {
                        if (TextUtils.isEmpty(sectionInfo.getPath())
                                || !new File(sectionInfo.getPath()).exists()) {
                            exist = false;
                        }
                    }
                }
            }

            if (exist) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.camera_already_taking_video_title);
                builder.setMessage(R.string.camera_already_taking_video);
                builder.setPositiveButton(R.string.camera_already_taking_video_continue, new ContinueRecordingListener(this, info));
                builder.setNegativeButton(R.string.mypage_post_delete, new DiscardRecordingListener(this));
                builder.show();

                return true;
            }
        }

        return false;
    }

    /**
     * Fetches version JSON and compares this package's versionCode with min_ver and current_ver,
     * where optInt reads a missing key as 0. Example: version 40 with min 42 forces the update
     * dialog, and min 38 with current 45 shows the optional one; version 45 or above shows
     * nothing. If the package info cannot be read, version is -1 and no dialog appears, and bad
     * JSON is swallowed.
     */
    private void checkAppVersion() {
        new HttpApiGetVersion(this)
                .setOnHttpResponseListener(new OnHttpResponseListener<String>() {
                    @Override
                    public void onHttpResponse(Request<?> request, String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                int currentVer = object.optInt("current_ver");
                                int minVer = object.optInt("min_ver");
                                PackageInfo pInfo = null;
                                try {
                                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                } catch (Exception e) {

                                }
                                int version = pInfo != null ? pInfo.versionCode : -1;

                                if (version != -1) {
                                    if (version < minVer) {
                                        showVersionUpdateDialog(true);
                                    } else if (version < currentVer) {
                                        showVersionUpdateDialog(false);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                })
                .setOnHttpResponseErrorListener(new VersionErrorListener(this))
                .send(this);
    }

    /**
     * The force flag goes to both the update button listener and the cancel listener, so those
     * listeners decide what happens on update and on dismissal.
     */
    private void showVersionUpdateDialog(boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.version_update_desc);

        builder.setPositiveButton(R.string.version_update_btn, new VersionUpdateListener(this, forceUpdate));
        builder.setOnCancelListener(new VersionCancelListener(this, forceUpdate));
        builder.show();
    }

    /**
     * Removes the last fragment shown in the bottom container and does nothing if none was shown.
     * currentFragmentName is left as it is; on logout, restartApp follows, and its resetSession
     * clears the name.
     */
    public static void removeBottomFragment() {
        if (bottomFragment == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(bottomFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing when no overlay reference is held; otherwise it removes the overlay and clears
     * overlayShown, which onBackPressed checks on tab 2.
     */
    public static void removeOverlayFragment() {
        if (overlayFragment == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(overlayFragment);
        transaction.commitAllowingStateLoss();
        overlayShown = false;
    }

    /**
     * For the intro result (101), a runnable is posted 2 s later whatever the result. RESULT_OK
     * builds the session, result code 1 keeps the activity without building it, and any other
     * code, such as RESULT_CANCELED, finishes the activity. For the camera (51), the loading
     * dialog from startCameraWithPermissions is dismissed, and result code 1 opens the camera
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result of the intro/login screen; when it is cancelled the main view is not initialized
        if (requestCode == loginRequestCode) {
            mHandler.postDelayed(new PostLoginRunnable(this), 2000);

            if (resultCode == RESULT_OK) {
                initSession();
            } else if (resultCode != 1) {
                finish();
            }
        } else if (requestCode == 51) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (resultCode == RESULT_OK) {
            } else {
                if (resultCode == 1) {
                    startActivityForResult(new Intent(this, CameraDemoActivity_new.class), 51);

                }
            }
        }
    }


    /**
     * Issues four one-time Realtime Database reads. The notice node and the sticker-button and
     * form config nodes are each ordered by their date child and limited to the last entry, which
     * is the latest by date; the Android config node is read whole. Each result goes to its own
     * listener, and the reads complete independently in no fixed order.
     */
    private void loadRemoteNotices() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("notice").orderByChild("date")
                .limitToLast(1)
                .addListenerForSingleValueEvent(new NoticeConfigListener(this));

        database.getReference("config").child("android")
                .addListenerForSingleValueEvent(new AndroidConfigListener(this));

        database.getReference("config").child("sticker-button").orderByChild("date")
                .limitToLast(1)
                .addListenerForSingleValueEvent(new StickerConfigListener(this));

        database.getReference("config").child("form")
                .orderByChild("date")
                .limitToLast(1)
                .addListenerForSingleValueEvent(new FormConfigListener(this));
    }

    /**
     * Stops when there is no user, no profile image path, or the stored setting disallows loading;
     * otherwise it starts an asynchronous load whose result goes to ProfileImageListener.
     */
    private void loadProfileImage() {
        // Reads the user from MainActivity.userInfo, not this class's userInfo field.
        UserInfo userInfo = MainActivity.userInfo;
        if (userInfo == null) {
            return;
        }
        String profileImg = userInfo.getProfile_img();
        if (TextUtils.isEmpty(profileImg)) {
            return;
        }
        if (!AppConfig.MarkStore.canLoadProfileImage(getApplicationContext())) {
            return;
        }

        ImageLoader.getInstance().loadImage(MainActivity.userInfo.getProfile_img(), new ProfileImageListener(this));
    }

    /**
     * Fetches and activates Remote Config with a minimum interval of 20 × 60 = 1200 seconds, so
     * fetches within 20 minutes of the last one use cached values. The listener is bound to this
     * activity and is removed if the activity stops before completion. It then reads every active
     * key and saves numeric idol settings, per-language tab titles and camera button text to
     * storage.
     */
    private void loadRemoteConfig() {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(20 * 60)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                try {
                    boolean updated = task.isSuccessful() ? task.getResult() : task.getResult();
                } catch (Exception e) {

                }
                // Read after the fetch attempt whatever its outcome, so previously activated
                // values are still applied after a failed fetch.
                Map<String, FirebaseRemoteConfigValue> configs = mFirebaseRemoteConfig.getAll();
                if (configs != null) {
                    Set<String> keySet = configs.keySet();
                    if (keySet != null) {
                        for (String key : keySet) {
                            FirebaseRemoteConfigValue param = configs.get(key);

                            // Expects a JSON object. Each key listed in AppConfig.idolConfigKeys
                            // that is present and not null is saved as an int. A non-numeric value
                            // throws in getAsInt, and the catch drops the remaining keys of this
                            // config.
                            if ("idol_config".equals(key)) {//check idol config
                                try {
                                    String data = param.asString();
                                    JsonParser parser = new JsonParser();
                                    JsonElement tree = parser.parse(data);

                                    if (tree != null
                                            && tree.isJsonObject()) {
                                        JsonObject element = tree.getAsJsonObject();
                                        for (String idolConfigKey : AppConfig.idolConfigKeys) {
                                            if (element.has(idolConfigKey)
                                                    && !element.get(idolConfigKey).isJsonNull()) {
                                                int value = element.get(idolConfigKey).getAsInt();
                                                AppConfig.MarkStore.saveIdolConfig(MainActivity2.this, idolConfigKey, value);
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            } else if ("main_top_tab_title".equals(key)) {
                                try {
                                    String data = param.asString();
                                    JsonParser parser = new JsonParser();
                                    JsonElement tree = parser.parse(data);

                                    if (tree != null
                                            && tree.isJsonObject()) {
                                        JsonObject element = tree.getAsJsonObject();
                                        // Top tab titles live under the keys "0", "1" and "2",
                                        // each an object mapping language code to title. Only
                                        // languages in AppConfig.supportedLanguages are saved, by
                                        // tab index and language.
                                        for (int i = 0; i < 3; i++) {
                                            if (element.has("" + i)
                                                    && !element.get("" + i).isJsonNull()
                                                    && element.isJsonObject()) {
                                                JsonObject topTabElement = element.get("" + i).getAsJsonObject();
                                                for (String lang : AppConfig.supportedLanguages) {
                                                    if (topTabElement.has(lang)
                                                            && !topTabElement.get(lang).isJsonNull()) {
                                                        String title = topTabElement.get(lang).getAsString();
                                                        if (!TextUtils.isEmpty(title)) {
                                                            // Titles containing '%' are URL-decoded as UTF-8
                                                            // before saving; for example, "Top%20Picks" becomes
                                                            // "Top Picks". A malformed escape throws, and the
                                                            // outer catch ends processing of this key, skipping
                                                            // later tabs and the camera text.
                                                            if (title.contains("%")) {
                                                                title = URLDecoder.decode(title, "utf-8");
                                                            }
                                                            AppConfig.MarkStore.saveTopTabTitle(MainActivity2.this, i, lang, title);
                                                        }
                                                    }
                                                }
                                            }
                                        }


                                        // The camera button text sits in the same object under
                                        // bottom_camera_btn_text and is keyed by language the same
                                        // way. Once it is saved, updateAddFavoriteText applies it
                                        // to the button at once.
                                        if (element.has("bottom_camera_btn_text")
                                                && !element.get("bottom_camera_btn_text").isJsonNull()
                                                && element.isJsonObject()) {
                                            JsonObject bottomElement = element.get("bottom_camera_btn_text").getAsJsonObject();
                                            for (String lang : AppConfig.supportedLanguages) {
                                                if (bottomElement.has(lang)
                                                        && !bottomElement.get(lang).isJsonNull()) {
                                                    String title = bottomElement.get(lang).getAsString();
                                                    if (!TextUtils.isEmpty(title)) {
                                                        if (title.contains("%")) {
                                                            title = URLDecoder.decode(title, "utf-8");
                                                        }
                                                        AppConfig.MarkStore.saveCameraButtonText(MainActivity2.this, lang, title);
                                                    }
                                                }
                                            }

                                            updateAddFavoriteText();
                                        }


                                        // Saved titles are pushed to the home fragment only when
                                        // it exists.
                                        if (mainFragment != null) {
                                            mainFragment.updateTabTitles();
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the bundled SQLite asset to the app's database path once, tracked by a stored flag
     * that is set only after a full copy. It creates the parent directory if needed and copies in
     * reads of up to 8192 bytes; for example, a 20000-byte asset may take reads of 8192, 8192 and
     * 3616 bytes, then -1. Any failure throws IllegalStateException, which ends onCreate.
     */
    private void copyInitialDatabase() {
        if (AppConfig.MarkStore.isDatabaseCopied(this)) {
            return;
        }

        String path = getDatabasePath("amazer.db").getAbsolutePath();
        File f = new File(path);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdir();
        }

        try {
            InputStream in = this.getAssets().open("amazer.sqlite");
            FileOutputStream out = new FileOutputStream(f);

            int ch;
            byte[] buffer = new byte[8192];

            while ((ch = in.read(buffer)) != -1) {
                out.write(buffer, 0, ch);
            }

            out.flush();
            out.close();
            in.close();

            AppConfig.MarkStore.setDatabaseCopied(this, true);
        } catch (Exception e) {
            e.printStackTrace();

            throw new IllegalStateException("failed to copy db file");
        }
    }

    /**
     * Same as selectTabWithOptions without forced refresh; showListPopup true lets an
     * already-current tab be selected again.
     */
    public void selectTab(int tabIndex, boolean showListPopup) {
        selectTabWithOptions(tabIndex, showListPopup, false);
    }

    /**
     * Reselecting tab 2 pops one follower entry, and reselecting tab 1 scrolls home to the top;
     * any other reselect returns unless showListPopup is true. Otherwise it records the new tab,
     * removes any overlay, sets the four bottom icons, shows the tab's fragment and notifies the
     * fragments that lost focus. Finally openTabPage builds tab 4, receiving forceRefresh as that
     * page's list-popup flag.
     */
    public void selectTabWithOptions(int tabIndex, boolean showListPopup,
                                     boolean forceRefresh) {
        if (tabIndex == 2 && currentTab == 2) {
            popFragmentOrBack();
            return;
        } else if (tabIndex == 1 && currentTab == 1 && mainFragment != null) {
            mainFragment.scrollToTop();
            return;
        }

        if (!showListPopup && currentTab == tabIndex) {
            return;
        }
        MainActivity2.currentTab = tabIndex;
        removeOverlayFragment();

        ImageView iv_artist5 = (ImageView) findViewById(R.id.iv_artist5);
        ImageView iv_artist6 = (ImageView) findViewById(R.id.iv_artist6);
        ImageView iv_artist7 = (ImageView) findViewById(R.id.iv_artist7);
        ImageView iv_artist8 = (ImageView) findViewById(R.id.iv_artist8);

        if (tabIndex == 1) {
            //메인 이미지 변경
            iv_artist5.setImageResource(R.drawable.icon_main_battle_on);
            iv_artist6.setImageResource(R.drawable.icon_discovery_off);
            iv_artist7.setImageResource(R.drawable.icon_main_activity_off);
            iv_artist8.setImageResource(R.drawable.icon_main_mypage_off);

            // Requires mainFragment to be set, so tab 1 can be selected only after initSession.
            // When home is already the bottom fragment, only the follower container is hidden and
            // home is told it was reselected; otherwise it is put back in the bottom container.
            String newFragmentName = MainActivity2.mainFragment.getClass().getName();
            if (needsRefresh) {
                needsRefresh = false;
                mainFragment.refresh();
            }
            if (!TextUtils.isEmpty(newFragmentName)
                    && newFragmentName.equals(MainActivity2.currentFragmentName)) {
                followerView.setVisibility(View.GONE);
                mainFragment.onTabReselected();
            } else {
                showBottomFragment(mainFragment);
            }
        } else if (tabIndex == 2) {
            iv_artist5.setImageResource(R.drawable.icon_main_battle_off);
            iv_artist6.setImageResource(R.drawable.icon_discovery_on);
            iv_artist7.setImageResource(R.drawable.icon_main_activity_off);
            iv_artist8.setImageResource(R.drawable.icon_main_mypage_off);

            // The feed fragment is built once and pushed on the follower stack; later selections
            // only show the container, notify the feed and resume the tracked content fragment.
            // popFragmentOrBack never pops the last remaining entry, which keeps the feed in place
            // when it is the first one.
            if (feedFragment == null) {
                feedFragment = new FeedFragment();
                showFollowerFragment(feedFragment, false);
            } else {
                followerView.setVisibility(View.VISIBLE);
                if (feedFragment != null) {
                    feedFragment.onTabSelected();
                }
                if (followerFragment != null) {
                    followerFragment.onResume();
                }
            }
        } else if (tabIndex == 3) {
            iv_artist5.setImageResource(R.drawable.icon_main_battle_off);
            iv_artist6.setImageResource(R.drawable.icon_discovery_off);
            iv_artist7.setImageResource(R.drawable.icon_main_activity_off);
            iv_artist8.setImageResource(R.drawable.icon_main_mypage_off);
            // A new PostFragment is built on every selection, and all four icons are set to their
            // off state.
            PostFragment postFragment = new PostFragment();
            showBottomFragment(postFragment);
        } else if (tabIndex == 4) {
            iv_artist5.setImageResource(R.drawable.icon_main_battle_off);
            iv_artist6.setImageResource(R.drawable.icon_discovery_off);
            iv_artist7.setImageResource(R.drawable.icon_main_activity_on);
            iv_artist8.setImageResource(R.drawable.icon_main_mypage_off);
        } else if (tabIndex == 5) {
            iv_artist5.setImageResource(R.drawable.icon_main_battle_off);
            iv_artist6.setImageResource(R.drawable.icon_discovery_off);
            iv_artist7.setImageResource(R.drawable.icon_main_activity_off);
            iv_artist8.setImageResource(R.drawable.icon_main_mypage_on);
            // A new my-page fragment is built on every selection, with is_mypage set to true in
            // its arguments.
            MyPageFragment myPageFragment = new MyPageFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_mypage", true);
            myPageFragment.setArguments(bundle);
            showBottomFragment(myPageFragment);
        }

        // currentTab already equals tabIndex here, so these checks notify only the fragments whose
        // tabs are no longer selected.
        if (tabIndex != 2 && feedFragment != null) {
            feedFragment.onTabUnselected();
        }
        if (currentTab != 2 && followerFragment != null) {
            followerFragment.onPause();
        }
        if (currentTab != 1 && mainFragment != null) {
            mainFragment.onTabUnselected();
        }

        openTabPage(tabIndex, forceRefresh);
    }

    public void onFragmentCleared(boolean fromBackPress) {
    }


    /**
     * Request code for the intro screen; onActivityResult matches it to decide whether to build
     * the session or finish.
     */
    private final int loginRequestCode = 101;

    /**
     * Starts or restarts the auto-battle sequence for a contest. It resets the pair cursor, reads
     * the saved start index and requests a page of battlePageSize items from there. A non-empty
     * reply shows the first pair through loadNextBattlePair, and an empty reply shows a toast only
     * when no index was saved. The loading dialog is dismissed after a reply, and the error
     * listener receives it as well.
     */
    public void startAutoBattle(ContestInfo contest) {
        final LoadingDialog d = new LoadingDialog(this);
        d.show();

        battleCursor = -1;

        this.contest = contest;

        autoBattleIndex = AppConfig.MarkStore.getSavedBattleIndex(this, this.contest.getIdx());


        // With a saved index the cursor becomes 0 here, so the first pair shown is pair 1 (items 2
        // and 3). Example: saved index 10 makes that pair's auto_battle_index 10 + 2 = 12. With no
        // saved index the cursor stays -1, and pair 0 is shown.
        if (autoBattleIndex != -1) {
            battleCursor++;
        }

        new HttpApiGetAutoBattle(this, AppConfig.MarkStore.getUserIdx(
                this), this.contest.getIdx(), autoBattleIndex, battlePageSize)
                .setOnHttpResponseListener(new OnHttpResponseListener<ArrayList<BattleItemInfo>>() {
                    @Override
                    public void onHttpResponse(Request<?> request, ArrayList<BattleItemInfo> datas) {
                        battleItems = datas;
                        if (battleItems == null
                                || battleItems.size() <= 0) {
                            if (MainActivity2.this.autoBattleIndex == -1) {
                                Toast.makeText(MainActivity2.this, "no battle found!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadNextBattlePair();
                        }

                        if (d != null) {
                            d.dismiss();
                        }
                    }
                })
                .setOnHttpResponseErrorListener(new AutoBattleErrorListener(this, d))
                .send(this);
    }

    /**
     * Current page of contest items from startAutoBattle, read two at a time by
     * loadNextBattlePair.
     */
    ArrayList<BattleItemInfo> battleItems = null;
    private ContentFragment battleFragment;
    private Bundle battleArgs;

    /**
     * On tab 1 the home fragment runs battles itself, and this only forwards the call. On other
     * tabs it advances the cursor and reads items cursor*2 and cursor*2+1, and a missing item
     * drops to the else branch. A full pair becomes a ContentFragment pushed on the follower
     * stack. Without a pair, a page shorter than battlePageSize means the list is finished and the
     * stillcut screen is shown, while a full page triggers another fetch through startAutoBattle.
     */
    public void loadNextBattlePair() {
        if (currentTab == 1) {
            battleAdvancePending = false;
            if (mainFragment != null) {
                mainFragment.loadNextBattle();
            }
            return;
        }

        battleCursor++;

        BattleItemInfo item1 = null;
        BattleItemInfo item2 = null;
        try {
            item1 = battleItems.get(battleCursor * 2);
            item2 = battleItems.get(battleCursor * 2 + 1);
        } catch (Exception e) {

        }
        if (item1 != null && item2 != null) {
            BattleInfo battle = new BattleInfo();
            battle.setId(item1.getContest_idx());
            battle.setProjectIdx(item1.getIdx());
            battle.setProjectName(item1.getProject_name());
            battle.setTitle(item1.getContest_name());
            battle.setInfo_url(contest.getInfo_url());

            battleArgs = new Bundle();
            battleArgs.putParcelable("battleinfo", battle);
            // random top/bottom order
            Random random = new Random();
            // nextInt(100)+1 ranges from 1 to 100, half of which are even, so either item lands on
            // top with equal chance. Example: a draw of 41 gives 42, which is even, so item1 goes
            // on top.
            if (((random.nextInt(100) + 1) % 2 == 0)) {
                battleArgs.putParcelable("topInfo", item1);
                battleArgs.putParcelable("bottomInfo", item2);
            } else {
                battleArgs.putParcelable("topInfo", item2);
                battleArgs.putParcelable("bottomInfo", item1);
            }

            battleArgs.putBoolean("is_today", false);
            battleArgs.putBoolean("is_start", true);
            battleArgs.putBoolean("project_battle", true);
            // Absolute position of the pair's first item in the contest list: the start index (0
            // when none is saved) plus cursor*2. Example: saved index 10 and cursor 1 give 12.
            battleArgs.putInt("auto_battle_index", (autoBattleIndex != -1 ? autoBattleIndex : 0) + battleCursor * 2);

            // is_start was set true above and is turned off here when the stored auto-start
            // setting is off.
            if (!AppConfig.MarkStore.isBattleAutoStart(this)) {
                battleArgs.putBoolean("is_start", false);
            }

            battleFragment = new ContentFragment();
            battleFragment.setArguments(battleArgs);
            showFollowerFragment(battleFragment, true);
        } else {//go stillcut
            // A reply shorter than the page size means no items remain, so the contest's stillcut
            // is shown with its name and index; otherwise startAutoBattle fetches again from the
            // saved index.
            if (battleItems.size() < battlePageSize) {
                Fragment stillcutFragment = new StillcutFragment();
                Bundle args = new Bundle();
                args.putString("stillcut_url", AppConfig.MarkStore.getStillcutUrl(this, contest.getIdx()));
                args.putString("project_name", contest.getTitle());
                args.putString("project_idx", contest.getIdx());
                args.putBoolean("project_battle", true);

                stillcutFragment.setArguments(args);
                showFollowerFragment(stillcutFragment, false);
            } else {
                startAutoBattle(contest);
            }
        }
    }

    /**
     * Returns true only when it has closed a visible input panel and hidden the keyboard, which
     * lets onBackPressed stop at that step.
     */
    public boolean hideInputPanel() {
        if (findViewById(R.id.layout_input_mode).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_input_mode).setVisibility(View.GONE);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.layout_input_mode)
                    .getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * On tab 1 it delegates to the home fragment's child stack, so mainFragment must be set. On
     * other tabs it pops only when the back stack holds two or more entries, leaving the first
     * follower entry in place. Example: feed plus one battle pops the battle and returns true,
     * while the feed alone returns false. popBackStack is queued rather than run at once, and
     * followerFragment is cleared because the popped entry may have been the tracked
     * ContentFragment.
     */
    public boolean popFragmentOrBack() {
        if (currentTab == 1) {
            return mainFragment.popChildFragment();
        }

        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount <= 1) {
            return false;
        }

        fragmentManager.popBackStack();
        followerFragment = null;

        return true;
    }

    /**
     * Plain tab change with no list popup and no forced refresh, so reselecting the current tab
     * follows the early returns in selectTabWithOptions.
     */
    public void switchTab(int tabIndex) {
        selectTabWithOptions(tabIndex, false, false);
    }
}
