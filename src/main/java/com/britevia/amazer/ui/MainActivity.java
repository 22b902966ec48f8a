/*
 * Hosts the app's bottom-tab shell. Tab fragments are swapped into a content container, and detail
 * fragments are pushed onto a back-stacked home layer; static fields (fragment manager, current
 * tab, current fragment name, home layer view) let other classes drive that navigation through the
 * static show, replace and remove methods. Startup runs onCreate, then startMain and setupMain,
 * then either the intro activity (request 101) or, for guests, onMainLoaded directly; onMainLoaded
 * builds the tab fragments, replays the launch landing intent and starts the version, config,
 * block, profile, ad-id and favorite-idol loads. One broadcast receiver handles local app events
 * and the system download-complete event for the spine bundle zip, which it unzips and records in
 * prefs. onActivityResult chains the intro, login, live and idol-choice screens by request code,
 * and the battle methods feed contest items two at a time into BattleFragment instances.
 */
package com.britevia.amazer.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.bumptech.glide.Glide;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.LiveUnityActivity;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AdminBlockUserDialog;
import com.britevia.amazer.common.AmazerAuthManager;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ConfirmDialog;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.common.ServerClock;
import com.britevia.amazer.common.behavior.QuickHideBehavior;
import com.britevia.amazer.data.AdminBlockUserInfo;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ContestInfo;
import com.britevia.amazer.data.NoticeInfo;
import com.britevia.amazer.data.ShootVideoInfo;
import com.britevia.amazer.data.ShootVideoSectionInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.retrofit.ContentDetailInfo;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.data.retrofit.IdolPostInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.AppVersionRequest;
import com.britevia.amazer.network.request.AutoBattlesRequest;
import com.britevia.amazer.network.request.PushOpenLogRequest;
import com.britevia.amazer.network.request.UpdateDeviceInfoRequest;
import com.britevia.amazer.network.request.UpdateProfileImageRequest;
import com.britevia.amazer.network.request.UpdateUserInfoRequest;
import com.britevia.amazer.network.request.UserInfoRequest;
import com.britevia.amazer.ui.fragment.BattleEndingFragment;
import com.britevia.amazer.ui.fragment.BattleFragment;
import com.britevia.amazer.ui.fragment.DiscoverFragment;
import com.britevia.amazer.ui.fragment.MyPageFragment;
import com.britevia.amazer.ui.fragment.TodayAmazerFragment;
import com.britevia.amazer.ui.fragment.BattleEndingFragment2;
import com.britevia.amazer.ui.fragment.home2.AmazerUtils;
import com.britevia.amazer.ui.fragment.home2.HomeFragment;
import com.britevia.amazer.ui.fragment.home2.data.SpineDownloadData;
import com.britevia.amazer.ui.fragment.home2.data.SpineDownloadStatus;
import com.britevia.amazer.ui.fragment.shop.ShopHomeFragment;
import com.britevia.amazer.ui.fragment.shop.ShopHomeFragment2;
import com.britevia.amazer.ui.fragment.shop.data.AvatarMasterDataGetTask;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.feed.IdolAdapter;
import android.animation.AnimatorListenerAdapter;
import dialogs.InfoDialog;
import app.idol.ArtistTabController;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.model.Artwork;
import app.model.Challenge;
import com.google.android.gms.tasks.OnCompleteListener;
import app.feed2.FeedHomeFragment2;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also a libGDX AndroidFragmentApplication.Callbacks host, which is why the empty exit() below
 * exists; most navigation state is static so fragments can call showFragment or
 * replaceContentFragment without a reference to the activity.
 */
public class MainActivity extends ApiBaseActivity implements View.OnClickListener, AndroidFragmentApplication.Callbacks {

    /**
     * Profile of the logged-in user, shared statically with other screens; onCreate clears it and
     * loadUserInfo or checkProfileImageSize refill it from the user-info request. Guests reach
     * onMainLoaded without loadUserInfo, so it can stay null, which the artists-tab click checks
     * before using it.
     */
    public static UserInfo userInfo;
    /**
     * Peak scale of the plus button: preparePlusAnimation grows it from 1 to this value, and the
     * second phase started in its end listener shrinks it back to 1.
     */
    private final static float FLOATING_SCALE = 1.5f;
    /**
     * Set by showFragment when hideBottomView is true by casting the fragment to BattleFragment; a
     * failed cast is swallowed and leaves the previous value. Cleared when hideBottomView is false
     * or popFragment pops the back stack; switchTab resumes it on Discover and pauses it on other
     * tabs.
     */
    public static BattleFragment currentBattleFragment;
    /**
     * Set by showFragmentFlagged; while true on the videos tab, a back press pops the top fragment
     * and moves on to nextAutoBattle instead of the normal back handling. showFragment and
     * nextAutoBattle reset it when on the videos tab.
     */
    public static boolean returnToBattle;
    /**
     * Drives back handling, popFragment routing and where showFragment puts a fragment; setupMain
     * resets it to HOME and switchTab assigns it after its re-tap checks.
     */
    public static HomeTab currentTab = HomeTab.ARTISTS;
    // fragments
    private static HomeFragment artistsFragment;
    /**
     * Videos tab fragment, which runs its own child stack, so showFragment and popFragment route
     * to it while the videos tab is current. setupMain nulls it and initTabFragments creates a
     * fresh one.
     */
    private static FeedHomeFragment2 videoTabController;
    /**
     * Taken from getSupportFragmentManager in setupMain; every static navigation method uses it,
     * so they depend on setupMain having run first.
     */
    private static FragmentManager fragmentManager;
    /**
     * Class name of the fragment shown in layout_container. replaceContentFragment skips a replace
     * when the new fragment has the same class, and switchTab compares against it to decide
     * between restarting the shown fragment and replacing it; setupMain sets it to an empty string
     * and the HOME/shop-to-Discover switch sets it to null so the next replace goes through.
     */
    private static String currentFragmentName;
    /**
     * The layout_home overlay that holds back-stacked detail fragments above the tab content;
     * showFragment makes it visible and replaceContentFragment hides it on each tab content
     * switch.
     */
    private static View homeLayoutView;
    /**
     * currentFragment is the last fragment handed to replaceContentFragment;
     * removeCurrentFragment, the shop back handling and switchTab's buy-layout check act on it.
     * overlayFragment is removed by removeOverlayFragment when set.
     */
    private static Fragment overlayFragment, currentFragment;
    /**
     * While true on the Discover tab, back removes the overlay and pops once;
     * removeOverlayFragment clears it.
     */
    private static boolean overlayShown;
    /**
     * Artists tab fragment; drawer clicks and loadFavoriteIdols push the selected artist idx into
     * it.
     */
    private ArtistTabController artistController;
    /**
     * When true, the next switch to the videos tab calls resumeChildren once and clears the flag.
     */
    private boolean videosNeedRefresh;
    /**
     * Discover fragment, created on the first switch to Discover and pushed with showFragment;
     * later switches only reshow layout_home and call onVisible. setupMain nulls it.
     */
    private DiscoverFragment homeFragment;
    /**
     * confirmExit finishes only when the previous back press stamped here was less than 2000 ms
     * ago; the videos-tab back branch also stamps it.
     */
    private long lastBackPressTime;
    /**
     * Loading dialog shown just before the camera activity is launched (request 51); the
     * camera-open broadcast dismisses it.
     */
    private AlertDialog loadingDialog;
    /**
     * List of today battles read by showTodayBattle, which returns early while it is null.
     */
    private ArrayList<BattleInfo> battleInfoList = null;
    /**
     * Index into battleInfoList of the today battle that showTodayBattle shows.
     */
    private int currentBattleIndex;
    /**
     * The today battle last picked by showTodayBattle; the follow-changed broadcast updates its
     * item lists and showTodayAmazerResult reads its vote ids.
     */
    private BattleInfo currentBattle;
    /**
     * Zero-based pair number within the current today battle: pair n is items 2n and 2n+1.
     * setupMain resets it to 0.
     */
    private int battleRound;
    /**
     * Arguments for the next BattleFragment, built by showTodayBattle or nextAutoBattle and reused
     * by showBattleFragment.
     */
    private Bundle battleBundle;
    private BattleFragment battleFragment;
    /**
     * Current page of auto-battle items from AutoBattlesRequest, consumed two at a time by
     * nextAutoBattle.
     */
    private ArrayList<BattleItemInfo> battleItemList = null;
    /**
     * Saved auto-battle position for the contest, read from prefs in startAutoBattle; -1 means
     * none. It is the request's start offset and the base of the auto_battle_index argument.
     */
    private int autoBattleIndex = 0;
    /**
     * Items requested per auto-battle page; a page shorter than this means the contest has no more
     * items and the ending screen is shown, otherwise the next page is fetched.
     */
    private int battlePageSize = 30;
    /**
     * Pair index within battleItemList; nextAutoBattle increments before reading, so -1 makes the
     * first call read pair 0.
     */
    private int battleItemIndex = -1;
    private ContestInfo contestInfo;
    /**
     * Backs the drawer's menuAdapter; loadFavoriteIdols clears and refills it, and each entry's
     * isCheck marks the selected artist.
     */
    private ArrayList<Artwork> favoriteIdolList = new ArrayList<Artwork>();
    private IdolAdapter menuAdapter;
    /**
     * QuickHideBehavior of the bottom menu, read from its CoordinatorLayout params in setupMain;
     * if the cast fails it stays null and the show/hide helpers do nothing.
     */
    private QuickHideBehavior bottomBehavior;
    private LinearLayout bottomMenuLayout;
    private FrameLayout containerLayout;
    /**
     * Set when login is declined on the live path (request 106 not OK) and the live screen is
     * opened; when the live screen returns with any other result than RESULT_FIRST_USER, it sends
     * the user back to login.
     */
    private boolean liveStarted;
    /**
     * Live details from the intro's RESULT_FIRST_USER extras, forwarded to the login and live
     * screens and used to open the artist home when the live screen reports no ticket.
     */
    private String liveArtistIdx, liveImageUrl, liveTitle;
    /**
     * Live id from the same extras; -1 when the extra is missing.
     */
    private long liveIdx;
    /**
     * Set from the guest landing's private_save extra; the feed-loading-finish broadcast consumes
     * it once to show the private-save notice.
     */
    private boolean pendingFeedLoad;
    private LinearLayout privateSaveLayout;
    /**
     * The delayed hide animation built by hidePrivateSaveNotice; a click on the notice cancels it,
     * and its cancel listener hides the layout.
     */
    private AnimatorSet privateSaveAnimator;
    private EditText replyInput;
    /**
     * True while the guest idol-choice screen (request 103) is open; blocks landing handling from
     * the install-conversion broadcast meanwhile.
     */
    private boolean guestIntroPending = false;
    private DrawerLayout drawerLayout;
    /**
     * sub_data from the install-conversion broadcast; checkGuestIdolChoice uses it as the
     * preselected artist unless a deep link overrides it, and the 103 result clears it.
     */
    private String subData = null;
    /**
     * From the guest landing; onMainLoaded consumes it once to skip the unfinished-video prompt.
     */
    private boolean postFinish;
    /**
     * True from onCreate until onMainLoaded replays the launch intent's landing; while true,
     * install-conversion broadcasts do not trigger landing. The 103 result clears it when an
     * artist was preselected.
     */
    private boolean initialLaunch;
    /**
     * Created with the activity, on its thread; used to post the delayed intro-finish analytics
     * event.
     */
    private Handler handler = new Handler();
    /**
     * One receiver registered for six local actions plus the system download-complete action;
     * onReceive dispatches on the intent's action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Follow state change for a user: the new flag is written into each cached item of
            // that user in the auto-battle page and in both item lists of the current today
            // battle, so reopened battles show it.
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String followYn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");

                // Both extras are required; if either is missing the broadcast is ignored.
                if (TextUtils.isEmpty(followYn) || TextUtils.isEmpty(userIdx)) {
                    return;
                }

                if (battleItemList != null) {
                    for (BattleItemInfo item : battleItemList) {
                        if (userIdx.equals(item.getUser_idx())) {
                            item.setFollowed_yn(followYn);
                        }
                    }
                }

                if (currentBattle != null) {
                    for (BattleItemInfo item : currentBattle.getTodayBattleItemInfoList()) {
                        if (userIdx.equals(item.getUser_idx())) {
                            item.setFollowed_yn(followYn);
                        }
                    }
                    for (BattleItemInfo item : currentBattle.getBattleItemInfoList()) {
                        if (userIdx.equals(item.getUser_idx())) {
                            item.setFollowed_yn(followYn);
                        }
                    }
                }
            } else if ("com.britevia.amazer.ACTION_FEED_LOADING_FINISH".equals(intent.getAction())) {
                // One-shot: the notice is shown only for the feed load that a guest private save
                // was waiting on.
                if (pendingFeedLoad) {
                    pendingFeedLoad = false;
                    showPrivateSaveNotice();
                }
            } else if ("com.britevia.amazer.ACTION_CAMERA_OPEN".equals(intent.getAction())) {
                // The camera screen has opened, so the loading dialog shown before launching it
                // can go.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } else if ("com.britevia.amazer.ACTION_BEHAVIOR_UP".equals(intent.getAction())) {
                hideBottomMenu();
            } else if ("com.britevia.amazer.ACTION_BEHAVIOR_DOWN".equals(intent.getAction())) {
                showBottomMenu();
            } else if ("com.britevia.amazer.ACTION_INSTALL_CONVERSION_DATA".equals(intent.getAction())) {
                // Stored even when landing is not handled now, so checkGuestIdolChoice can still
                // use it as the preselected artist.
                subData = intent.getStringExtra("sub_data");
                // During the launch the launch intent's landing is replayed by onMainLoaded, and
                // while the guest choice screen is open landing must wait, so only later
                // conversions are handled here.
                if (!initialLaunch && !guestIntroPending) {
                    handleLanding(intent, true);
                }
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // -1 is the default when the extra is missing, so such a broadcast is ignored.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == -1) {
                    return;
                }

                // Only the download recorded in prefs is tracked; with no record there is nothing
                // to match.
                String json = AppPrefs.getSpineDownloadData(MainActivity.this);
                if (json == null) {
                    return;
                }

                Gson gson = new Gson();
                SpineDownloadData downloadData = gson.fromJson(json, SpineDownloadData.class);
                // Download ids from other requests are ignored; only the recorded spine download
                // is processed.
                if (downloadData != null && downloadId == downloadData.getDownloadId()) {
                    // get download status
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    Cursor c = downloadManager.query(q);
                    // No row for the id means the download record is gone, so the saved state is
                    // cleared in the else branch.
                    if (c.moveToFirst()) {

                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        // On success the record is first marked download_complete and saved, so
                        // the stored state shows the zip arrived even if unzipping fails later.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {

                            downloadData.setStatus(SpineDownloadStatus.download_complete);
                            json = gson.toJson(downloadData);
                            AppPrefs.setSpineDownloadData(MainActivity.this, json);

                            // unzip
                            File bundleFolder = new File(getExternalFilesDir(null), "bundle");
                            // The bundle folder under the external files dir receives the
                            // extracted files.
                            if (!bundleFolder.exists()) {
                                bundleFolder.mkdirs();
                            }

                            ArrayList<String> resultList = null;

                            try {
                                // unzip returns the extracted paths; an exception clears the saved
                                // record and leaves resultList null, which skips classification
                                // and the completion broadcast.
                                resultList = AmazerUtils.unzip(downloadData.getFilePath(), bundleFolder.getAbsolutePath());
                            } catch (Exception e) {
                                AppPrefs.setSpineDownloadData(MainActivity.this, null);
                            }

                            if (resultList != null) {
                                // Each extracted path is classified by extension,
                                // case-insensitively: "Hero.ATLAS" becomes the atlas path,
                                // "hero.png" the png path. A later file of the same type
                                // overwrites an earlier one, and null entries are skipped.
                                for (String result : resultList) {
                                    if (result == null) {
                                        continue;
                                    }

                                    if (result.toLowerCase().endsWith(".atlas")) {
                                        downloadData.setAtlasFilePath(result);
                                        downloadData.setAtlasFileLength(new File(result).length());
                                    } else if (result.toLowerCase().endsWith(".png")) {
                                        downloadData.setPngFilePath(result);
                                        downloadData.setPngFileLength(new File(result).length());
                                    } else if (result.toLowerCase().endsWith(".json")) {
                                        downloadData.setJsonFilePath(result);
                                        downloadData.setJsonFileLength(new File(result).length());
                                    }
                                }

                                // Marked complete after classification whether or not all three
                                // file types were found.
                                downloadData.setStatus(SpineDownloadStatus.complete);
                                AppPrefs.setSpineDownloadData(MainActivity.this, gson.toJson(downloadData));

                                // remove unused zip file
                                File zipFile = new File(downloadData.getFilePath());
                                if (zipFile.exists()) {
                                    zipFile.delete();
                                }


                                // Tells listeners the extracted atlas, png and json files are now
                                // recorded in prefs.
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.britevia.amazer.ACTION_SPINE_DOWNLOAD_COMPLETE"));

                            }


                        } else if (status == DownloadManager.STATUS_FAILED) {
                            // 다운로드 실패
                            AppPrefs.setSpineDownloadData(MainActivity.this, null);
                        }
                    } else {
                        // Same reset as a failed download: the cursor had no row for the id.
                        AppPrefs.setSpineDownloadData(MainActivity.this, null);
                    }
                    // The cursor is closed on every path that opened it.
                    c.close();
                }
            }
        }
    };


    /**
     * On the videos tab with a controller present, the fragment goes onto the controller's own
     * stack and nothing else changes. Otherwise it replaces the content of layout_home, is added
     * to the back stack so popFragment can undo it, and layout_home is shown; hideBottomView true
     * marks it as the current battle fragment.
     */
    public static void showFragment(Fragment fragment, boolean hideBottomView) {

        // video tab has own fragment controller
        if (currentTab == HomeTab.VIDEOS) {
            // Cleared even when the controller is null and the call falls through to the normal
            // path.
            returnToBattle = false;

            if (videoTabController != null) {
                videoTabController.replaceFragment(fragment);
                return;
            }
        }

        // A fragment passed with hideBottomView true that is not a BattleFragment throws a
        // ClassCastException here; it is swallowed and the previous battle fragment reference
        // stays.
        try {
            if (hideBottomView) {
                currentBattleFragment = (BattleFragment) fragment;
            } else {
                currentBattleFragment = null;
            }
        } catch (Exception e) {
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_home, fragment);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets this run after onSaveInstanceState, at the cost of the
        // transaction being lost if the activity state is later restored.
        transaction.commitAllowingStateLoss();
        homeLayoutView.setVisibility(View.VISIBLE);
    }

    /**
     * Same path as showFragment, but returnToBattle is set first, so a back press on the videos
     * tab goes on to the next auto battle.
     */
    public static void showFragmentFlagged(Fragment fragment, boolean hideBottomView, boolean flag) {
        returnToBattle = flag;
        // video tab has own fragment controller
        if (currentTab == HomeTab.VIDEOS) {
            if (videoTabController != null) {
                videoTabController.replaceFragment(fragment);
                return;
            }
        }

        try {
            if (hideBottomView) {
                currentBattleFragment = (BattleFragment) fragment;
            } else {
                currentBattleFragment = null;
            }
        } catch (Exception e) {
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_home, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        homeLayoutView.setVisibility(View.VISIBLE);
    }

    /**
     * Pops the controller's top child and then restarts the fragment now on top.
     */
    public static void popVideoFragment() {
        if (videoTabController != null) {
            videoTabController.popFragment();
            videoTabController.startAlreadyFragment();

        }
    }

    /**
     * With checkVideo false it reports whether layout_home is visible; with checkVideo true it
     * reports whether the videos tab is current. The two checks never combine.
     */
    public static boolean isHomeLayoutVisible(boolean checkVideo) {

        if (!checkVideo) {
            if (homeLayoutView != null && homeLayoutView.getVisibility() == View.VISIBLE) {
                return true;
            }
        }

        if (checkVideo) {
            if (currentTab == HomeTab.VIDEOS) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the content fragment but keeps currentFragment and currentFragmentName; callers that
     * want the next replace to go through reset the name, as switchTab does.
     */
    public static void removeCurrentFragment() {
        if (currentFragment == null) {
            return;
        }

        // HomeFragment is told it was removed when it is the fragment currently shown.
        if (artistsFragment != null) {
            if (artistsFragment.getClass().getName().equals(currentFragmentName)) {
                artistsFragment.setRemoved(true);
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(currentFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the overlay without the back stack and clears overlayShown; no-op when none is set.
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
     * Hides layout_home first so the new content is visible, then skips the replace when a
     * fragment of the same class is already shown: switching to the shop twice with two new
     * ShopHomeFragment2 instances keeps the first.
     */
    public static void replaceContentFragment(Fragment fragment) {
        homeLayoutView.setVisibility(View.GONE);

        String fragmentName = fragment.getClass().getName();

        if (!TextUtils.isEmpty(fragmentName)) {
            if (fragmentName.equals(currentFragmentName)) {
                return;
            }
        }

        // HomeFragment is flagged as removed when it is the content being replaced.
        if (artistsFragment != null) {
            if (artistsFragment.getClass().getName().equals(currentFragmentName)) {
                artistsFragment.setRemoved(true);
            }
        }

        currentFragmentName = fragmentName;
        currentFragment = fragment;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Not added to the back stack, so back presses do not undo tab content switches.
        transaction.replace(R.id.layout_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Starts six one-shot reads of the realtime database: active notices, android config values,
     * the latest sticker button, the latest form banner, chat limits and avatar shop backgrounds.
     * Results arrive asynchronously in any order; all but the notices are stored in prefs, and
     * read or cast failures are swallowed.
     */
    private void loadFirebaseConfig() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Only notices whose onoff child equals 1 are requested; equalTo with 1.0 compares
        // numerically.
        database.getReference("notice_new").orderByChild("onoff").equalTo(1.0).addListenerForSingleValueEvent((new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot == null) {
                    return;
                }

                // The notice popup activity is started even when the filtered list is empty.
                ArrayList<NoticeInfo> list = new ArrayList<NoticeInfo>();
                Iterator<DataSnapshot> noticeItemIterator = dataSnapshot.getChildren().iterator();
                String countryCode = CommonUtils.getDeviceCountry(MainActivity.this);

                if (noticeItemIterator != null) {
                    while (noticeItemIterator.hasNext()) {

                        NoticeInfo noticeInfo = (noticeItemIterator.next()).getValue(NoticeInfo.class);

                        // except_country is treated as one string and checked with contains, so a
                        // notice with "KR,JP" is skipped on a device reporting "JP".
                        if (countryCode != null && !TextUtils.isEmpty(noticeInfo.getExceptCountry())) {
                            if (noticeInfo.getExceptCountry().contains(countryCode)) {
                                // skip target country
                                continue;
                            }
                        }

                        list.add(noticeInfo);
                    }
                }

                // The list travels in a nested bundle under notice_data, with the list itself
                // under notice_list.
                Intent intent = new Intent(MainActivity.this, NoticePopupActivity2.class);
                Bundle extras = new Bundle();
                extras.putParcelableArrayList("notice_list", list);
                intent.putExtra("notice_data", extras);
                startActivity(intent);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }));

        database.getReference("config").child("android").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.getValue() == null) {
                        return;
                    }

                    // getValue(true) returns plain maps and values; whole numbers come back as
                    // Long and fractional ones as Double, which is what the casts below expect.
                    Map<String, Object> configMap = (Map<String, Object>) dataSnapshot.getValue(true);
                    Set<String> keys = configMap.keySet();

                    // Each pass reads the named entries from configMap rather than the loop key,
                    // so the stored values are the same on every pass.
                    for (String key : keys) {

                        try {
                            // A missing entry makes the unboxing cast throw, and a value of
                            // another type fails the cast; each group has its own try, so one bad
                            // entry only skips its own group. Both animation durations must be
                            // present for either to be saved.
                            long amazing_ani1 = (long) configMap.get("amazing_ani1");
                            long amazing_ani2 = (long) configMap.get("amazing_ani2");
                            AppPrefs.setAmazingAniDuration(getApplicationContext(), amazing_ani1);
                            AppPrefs.setAmazingAniDuration2(getApplicationContext(), amazing_ani2);
                        } catch (Exception e) {
                        }

                        // The three win-percent durations are saved together or not at all.
                        try {
                            long win_ani1 = (long) configMap.get("win_ani1");
                            long win_ani2 = (long) configMap.get("win_ani2");
                            long win_ani3 = (long) configMap.get("win_ani3");
                            AppPrefs.setWinPercentAniDuration(getApplicationContext(), win_ani1);
                            AppPrefs.setWinPercentAniDuration2(getApplicationContext(), win_ani2);
                            AppPrefs.setWinPercentAniDuration3(getApplicationContext(), win_ani3);
                        } catch (Exception e) {
                        }

                        try {
                            long profile_top_menu = (long) configMap.get("top_menu");
                            AppPrefs.setTopMenuSize(getApplicationContext(), profile_top_menu);
                        } catch (Exception e) {
                        }

                        try {
                            // 1 turns sound control on; any other number turns it off.
                            boolean useSoundControl = ((long) configMap.get("use_sound_control")) ==
                                    1 ? true : false;
                            AppPrefs.setUseSoundControl(getApplicationContext(), useSoundControl);
                        } catch (Exception e) {
                        }

                        try {
                            long newCoinVersion = (long) configMap.get("new_coin_version");
                            AppPrefs.setNewCoinVersion(getApplicationContext(), (int) newCoinVersion);
                        } catch (Exception e) {
                        }
                        try {
                            long logUpload = (long) configMap.get("use_log_upload_idol_post");
                            // 1 enables log upload for idol posts; any other number disables it.
                            AppPrefs.setUseLogUploadIdolPost(getApplicationContext(), ((int) logUpload) == 1 ? true : false);
                        } catch (Exception e) {
                        }


                        try {
                            String loginImage = (String) configMap.get("login_img");
                            AppPrefs.setLoginTopImageUrl(getApplicationContext(), loginImage);
                        } catch (Exception e) {
                        }

                        try {
                            long idolroom_type = (long) configMap.get("idolroom_type");
                            AppPrefs.setIdolRoomType(getApplicationContext(), (int) idolroom_type);
                        } catch (Exception e) {
                        }

                        try {
                            // A whole-number ratio arrives as Long, so the double cast throws and
                            // the stored ratio is left as it was.
                            double avatar_ratio = (double) configMap.get("avatar_ratio");
                            AppPrefs.setAvatarRatio(getApplicationContext(), (float) avatar_ratio);
                        } catch (Exception e) {
                        }

                        try {
                            double avatar_ratio = (double) configMap.get("avatar_home_ratio");
                            AppPrefs.setAvatarHomeRatio(getApplicationContext(), (float) avatar_ratio);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // sticker button
        database.getReference("config").child("sticker-button").orderByChild("date").limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {

                    if (dataSnapshot.getValue() == null) {
                        return;
                    }

                    String imageUrl = null;
                    long date = -1;

                    Map<String, Object> configMap = (Map<String, Object>) dataSnapshot.getValue(true);
                    Set<String> keys = configMap.keySet();

                    for (String key : keys) {

                        Map<String, Object> map = (Map<String, Object>) configMap.get(key);

                        try {
                            imageUrl = (String) map.get("url");
                        } catch (Exception e) {
                        }
                        try {
                            date = (long) map.get("date");
                        } catch (Exception e) {
                        }
                    }


                    // Saved only when the date is newer than the stored one and the url is
                    // non-empty: stored 100, read 120 with a url saves both; read 100 saves
                    // nothing.
                    if (date > AppPrefs.getLastStickerButtonDate(MainActivity.this)) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // save prefs
                            AppPrefs.setLastStickerButtonDate(MainActivity.this, date);
                            AppPrefs.setStickerButtonUrl(MainActivity.this, imageUrl);
                        }
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // kcon application form
        database.getReference("config").child("form").orderByChild("date").limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {
                    if (dataSnapshot.getValue() == null) {
                        return;
                    }

                    String tags = null;
                    String formKey = null;
                    long date = -1;

                    Map<String, Object> configMap = (Map<String, Object>) dataSnapshot.getValue(true);
                    Set<String> keys = configMap.keySet();

                    for (String key : keys) {

                        Map<String, Object> map = (Map<String, Object>) configMap.get(key);

                        try {
                            tags = (String) map.get("tags");
                        } catch (Exception e) {
                        }
                        try {
                            formKey = (String) map.get("form_key");
                        } catch (Exception e) {
                        }
                        try {
                            date = (long) map.get("date");
                        } catch (Exception e) {
                        }
                    }

                    // A newer date saves the key and tags even when either is null.
                    if (date > AppPrefs.getLastKconApplicationFormBanner(MainActivity.this)) {
                        // save prefs
                        AppPrefs.setLastKconApplicationFormBanner(MainActivity.this, date);
                        AppPrefs.setUploadFormKey(MainActivity.this, formKey);
                        AppPrefs.setKconApplicationFormTags(MainActivity.this, tags);
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // chat limits
        database.getReference("config").child("idol-chat").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.getValue() == null) {
                        return;
                    }

                    Map<String, Object> configMap = (Map<String, Object>) dataSnapshot.getValue(true);
                    Set<String> keys = configMap.keySet();

                    for (String key : keys) {

                        try {
                            long penaltyTime = (long) configMap.get("panalty_time");
                            AppPrefs.setIdolChatConfig(getApplicationContext(), AppGlobals.ChatLimitType.panalty_time, penaltyTime);
                        } catch (Exception e) {
                        }

                        try {
                            long timeLimit = (long) configMap.get("time_limit");
                            AppPrefs.setIdolChatConfig(getApplicationContext(), AppGlobals.ChatLimitType.time_limit, timeLimit);
                        } catch (Exception e) {
                        }

                        try {
                            long countLimit = (long) configMap.get("count_limit");
                            AppPrefs.setIdolChatConfig(getApplicationContext(), AppGlobals.ChatLimitType.count_limit, countLimit);
                        } catch (Exception e) {
                        }

                        try {
                            long copynpasteCount = (long) configMap.get("copynpaste_count_limit");
                            AppPrefs.setIdolChatConfig(getApplicationContext(), AppGlobals.ChatLimitType.copynpaste_count_limit, copynpasteCount);
                        } catch (Exception e) {
                        }

                        try {
                            long matchingPercent = (long) configMap.get("copynpaste_matching_percent");
                            AppPrefs.setIdolChatConfig(getApplicationContext(), AppGlobals.ChatLimitType.copynpaste_matching_percent, matchingPercent);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // avatar shop bg
        database.getReference("config").child("avatar").child("shop").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {

                    if (dataSnapshot.getValue() == null) {
                        return;
                    }

                    Map<String, Object> configMap = (Map<String, Object>) dataSnapshot.getValue(true);

                    // The closet background has its own try; the shop background below does not,
                    // so its failure falls to the outer catch, after the closet value is already
                    // saved.
                    try {
                        String closet_bg = (String) configMap.get("closet_bg");
                        AppPrefs.setAvatarShopBgUrl(getApplicationContext(), ShopHomeFragment.Mode.INVENTORY.name(), closet_bg);
                    } catch (Exception e) {
                    }

                    String shop_bg = (String) configMap.get("shop_bg");
                    AppPrefs.setAvatarShopBgUrl(getApplicationContext(), ShopHomeFragment.Mode.SHOP.name(), shop_bg);

                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Runs only when a profile image exists and the modify flag is set in prefs. The image is
     * loaded; if both sides are at most 500 px the flag is cleared, otherwise a scaled, cropped
     * JPEG is uploaded and, on success, the flag is cleared and the user info refetched and
     * broadcast. A failed upload leaves the flag set, so the check runs again on a later launch.
     */
    private void checkProfileImageSize() {
        if (userInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(userInfo.getProfile_img())) {
            return;
        }

        // check modification status
        if (!AppPrefs.isProfileImageModify(getApplicationContext())) {
            return;
        }

        ImageLoader.getInstance().loadImage(userInfo.getProfile_img(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // check size
                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();

                // 500 x 400 passes and only clears the flag; 600 x 400 triggers the re-upload.
                if (width <= 500 && height <= 500) {
                    AppPrefs.setProfileImageModify(getApplicationContext(), false);
                } else {
                    // The temporary file name carries the current time so uploads do not collide;
                    // onDestroy clears the external files dir it lives in.
                    File tmpPhotoFile = new File(getExternalFilesDir(null), "profile_" + System.currentTimeMillis() + ".jpg");
                    Bitmap scaleBitmap = CommonUtils.scaleAndCropForShare(loadedImage, false, true);
                    CommonUtils.saveJpeg(scaleBitmap, tmpPhotoFile.getAbsolutePath());
                    String tmpPhotoPath = tmpPhotoFile.getAbsolutePath();
                    new UpdateProfileImageRequest(getApplicationContext(), AppPrefs.getLoginIdx(getApplicationContext()), tmpPhotoPath, "N").setSuccessListener(new ApiResponse.SuccessListener<String>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, String result) {
                            AppPrefs.setProfileImageModify(getApplicationContext(), false);
                            new UserInfoRequest(getApplicationContext(), AppPrefs.getLoginIdx(getApplicationContext()))
                                    .setSuccessListener(new ApiResponse.SuccessListener<UserInfo>() {
                                        @Override
                                        public void onSuccess(ApiRequest<?> request, UserInfo result) {
                                            userInfo = result;
                                            // ApiClient is re-initialized after the new user info
                                            // is stored, as loadUserInfo also does.
                                            ApiClient.getInstance(MainActivity.this).init();

                                            // broadcast data refreshing
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.britevia.amazer.ACTION_PROFILE_UPDATE"));
                                        }
                                    })
                                    .execute(getApplicationContext());
                        }
                    }).execute(getApplicationContext());

                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

        });

    }

    /**
     * Shows the bottom menu through its behavior; nothing happens until setupMain has found the
     * behavior.
     */
    private void showBottomMenu() {
        if (bottomBehavior != null && bottomMenuLayout != null) {
            bottomBehavior.show(bottomMenuLayout, 0);
        }
    }

    /**
     * Checks whether the logged-in user is under an admin block. The server time offset is fetched
     * first so the expiry is compared with server time, not the device clock; then the block entry
     * with the latest expireTime is read, and an unexpired one shows a dialog whose button
     * finishes the activity.
     */
    private void checkBlockedUser() {

        String userIdx = AppPrefs.getLoginIdx(this);

        if (TextUtils.isEmpty(userIdx)) {
            return;
        }

        DatabaseReference blockUserRef = FirebaseDatabase.getInstance().getReference("blockUser");


        // get server time offset to client time
        final ServerClock clock = new ServerClock(blockUserRef);
        clock.fetchTimeOffset(new ServerClock.TimeOffsetListener() {
            @Override
            public void onTimeOffset(boolean success, final long timeStamp) {
                if (success) {
                    // Ordered by expireTime and limited to the last child, so only the block that
                    // ends latest is checked.
                    blockUserRef.child(userIdx).orderByChild("expireTime").limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            if (dataSnapshot == null) {
                                return;
                            }

                            Iterator<DataSnapshot> chatItemIterator = dataSnapshot.getChildren().iterator();


                            if (chatItemIterator != null) {
                                while (chatItemIterator.hasNext()) {
                                    DataSnapshot item = chatItemIterator.next();
                                    AdminBlockUserInfo abuse = item.getValue(AdminBlockUserInfo.class);

                                    if (abuse != null) {
                                        // Blocks whose expiry is at or before the server timestamp
                                        // are ignored.
                                        if (abuse.getExpireTime() > timeStamp) {
                                            String title = abuse.getTitle();
                                            String desc = abuse.getText();
                                            String subDesc = "Unblock Time : " + CommonUtils.formatDateTime(abuse.getExpireTime());
                                            String bottomDesc = abuse.getBottomDesc();
                                            // The click listener finishes the activity, so a
                                            // blocked user cannot stay on the main screen by
                                            // confirming.
                                            AdminBlockUserDialog dialog = new AdminBlockUserDialog(MainActivity.this, title, desc, bottomDesc, subDesc, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }, null);

                                            dialog.show();

                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Binds the notice layout and its click on first use, then slides it down 100 dp from above
     * while fading from 0.5 to 1 over 800 ms. hidePrivateSaveNotice is started right away but with
     * a 3800 ms delay, so the notice is fully shown from 800 ms to 3800 ms and gone at 4600 ms.
     */
    private void showPrivateSaveNotice() {

        if (privateSaveLayout == null) {
            privateSaveLayout = (LinearLayout) findViewById(R.id.layout_private_save);
            privateSaveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Cancelling the pending hide runs its cancel listener, which also hides the
                    // layout.
                    if (privateSaveAnimator != null) {
                        privateSaveAnimator.cancel();
                    }

                    privateSaveLayout.setVisibility(View.GONE);

                    // Guests get the guest popup; members are logged and taken to the my-page tab.
                    if (AppPrefs.isGuestMode(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, GuestPopupActivity.class);
                        startActivity(intent);
                    } else {
                        Bundle params = new Bundle();
                        params.putString("gnb", "mypage");
                        FirebaseAnalytics.getInstance(MainActivity.this).logEvent("gnb", params);
                        AnalyticsHelper.getInstance(MainActivity.this).logEvent("mypage");
                        goToTab(HomeTab.ME_notuse);
                    }
                }
            });
        }

        // Starts 100 dp above its resting place, converted to pixels.
        float fromY = CommonUtils.dpToPx(this, 100) * -1;
        float toY = 0;

        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(privateSaveLayout, "translationY", fromY, toY);
        downAnimator.setDuration(800);

        ObjectAnimator downAlphaAnimator = ObjectAnimator.ofFloat(privateSaveLayout, "alpha", 0.5f, 1);
        downAlphaAnimator.setDuration(800);

        AnimatorSet downAnimatorSet = new AnimatorSet();
        downAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // Made visible only when the animation starts, so it is not seen at its resting
                // place first.
                privateSaveLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
            }
        });
        downAnimatorSet.play(downAnimator).with(downAlphaAnimator);
        downAnimatorSet.start();

        // Queued immediately; the start delay inside hidePrivateSaveNotice is what makes the hide
        // follow the show.
        hidePrivateSaveNotice();
    }

    /**
     * Looks at the latest video record; when it is incomplete and every section file still exists
     * on disk, a dialog offers to continue in the camera or delete the drafts. An incomplete
     * record with no sections also counts as resumable. Returns true only when the dialog was
     * shown.
     */
    private boolean checkUnfinishedVideo() {
        AmazerDbManager dbManager = AmazerDbManager.createInstnace(this);
        ShootVideoInfo recordInfo = dbManager.getLastVideoInfo(0);
        boolean hasSavedRecord = false;

        if (recordInfo != null && !recordInfo.isComplete()) {

            ArrayList<ShootVideoSectionInfo> sectionList = AmazerDbManager.createInstnace(this).getSectionInfos(recordInfo.getIdx());

            hasSavedRecord = true;

            // A single missing or empty section path marks the whole record as not resumable.
            if (sectionList != null && sectionList.size() > 0) {
                for (ShootVideoSectionInfo info : sectionList) {
                    if (TextUtils.isEmpty(info.getPath()) || !new File(info.getPath()).exists()) {
                        hasSavedRecord = false;
                    }
                }
            }

            if (hasSavedRecord) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.camera_already_taking_video_title);
                builder.setMessage(R.string.camera_already_taking_video);
                // Continue shows a loading dialog, which the camera-open broadcast dismisses, and
                // starts the camera screen with request 51.
                builder.setPositiveButton(R.string.camera_already_taking_video_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(R.string.progress_loading);
                        loadingDialog = builder.show();
                        startActivityForResult(new Intent(MainActivity.this, CameraDemoActivity_new.class), 51);
                    }
                });

                // Delete removes all saved video records from the local database.
                builder.setNegativeButton(R.string.mypage_post_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AmazerDbManager.createInstnace(MainActivity.this).deleteVideoAll();
                    }
                });

                builder.show();

                return true;
            }
        }

        return false;
    }

    /**
     * Compares the installed versionCode with the server's min_ver and current_ver: installed 40
     * with min 42 forces an update, installed 43 with current 45 offers one. optInt gives 0 for a
     * missing field, so a missing version never prompts.
     */
    private void checkAppVersion() {
        new AppVersionRequest(this)
                .setSuccessListener(new ApiResponse.SuccessListener<String>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, String result) {

                        if (TextUtils.isEmpty(result)) {

                            return;
                        }

                        try {
                            JSONObject versionInfo = new JSONObject(result);
                            int current_ver = versionInfo.optInt("current_ver");
                            int min_ver = versionInfo.optInt("min_ver");
                            PackageInfo pkgInfo = null;

                            try {
                                pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            } catch (Exception e) {
                            }

                            // -1 when package info cannot be read, and no dialog is shown then.
                            int currentVersion = (pkgInfo != null) ? pkgInfo.versionCode : -1;


                            if (currentVersion != -1) {
                                if (currentVersion < min_ver) {
                                    // 강제 업데이트
                                    showUpdateDialog(true);
                                } else if (currentVersion < current_ver) {
                                    // 선택 업데이트
                                    showUpdateDialog(false);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                })
                .setErrorListener(new ApiResponse.ErrorListener() {
                    @Override
                    public void onError(ApiRequest<?> request, HttpError error) {

                    }
                })
                .execute(this);
    }

    /**
     * The positive button opens the store page and, for a forced update, finishes the activity.
     * Cancelling the dialog also opens the store and finishes when forced, so a forced update
     * cannot be dismissed into the app; there is no negative button.
     */
    private void showUpdateDialog(final boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.version_update_desc);
        builder.setPositiveButton(R.string.version_update_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AnalyticsHelper.getInstance(MainActivity.this).logEvent("update_yes");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.britevia.amazer"));
                startActivity(intent);

                if (forceUpdate) {
                    finish();
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsHelper.getInstance(MainActivity.this).logEvent("update_no");

                if (forceUpdate) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.britevia.amazer"));
                    startActivity(intent);
                    finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Copies the bundled SQLite asset into the app's database path on first run. The done flag is
     * set only after the whole copy, so an interrupted copy is retried on the next launch; a
     * failure throws IllegalStateException out of onCreate.
     */
    private void copyDatabaseIfNeeded() {

        // copy if need
        if (AppPrefs.isDbCopyComplete(this)) {
            return;
        } else {

            String target = getDatabasePath("amazer.db").getAbsolutePath();
            File targetfile = new File(target);

            // mkdir creates only the single missing parent level.
            if (!targetfile.getParentFile().exists()) {
                targetfile.getParentFile().mkdir();
            }

            try {
                InputStream is = getAssets().open("amazer.sqlite");
                OutputStream output = new FileOutputStream(targetfile);
                // Transfer bytes from the inputfile to the outputfile
                byte[] mBuffer = new byte[1024 * 8];
                int mLength;
                while ((mLength = is.read(mBuffer)) != -1) {
                    output.write(mBuffer, 0, mLength);
                }
                output.flush();
                output.close();
                is.close();

                AppPrefs.setDbCopyComplete(this, true);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("failed to copy db file");
            }
        }
    }

    /**
     * Turns a deep link with host "seemore" into landing and sub_data extras, then dispatches on
     * the landing type: tabs, activities, or API lookups that open detail screens. For
     * ?type=vote&value=abc the landing becomes "vote", uppercased to VOTE, and sub_data "abc" is
     * the vote hash.
     */
    private void handleLanding(Intent intent, boolean reCall) {
        Bundle data = intent.getExtras();

        try {

            // A null uri or host throws here; the catch skips deep-link parsing and the extras are
            // used as they are.
            Uri uri = intent.getData();

            if (uri.getHost().equals("seemore")) {
                if (data == null) {
                    data = new Bundle();
                }
                // landing falls back to type, and the value falls back from sub_data to value to
                // landing_data.
                String landing = uri.getQueryParameter("landing");

                if (TextUtils.isEmpty(landing)) {
                    landing = uri.getQueryParameter("type");
                }

                String value = uri.getQueryParameter("sub_data");

                if (TextUtils.isEmpty(value)) {
                    value = uri.getQueryParameter("value");
                }

                if (TextUtils.isEmpty(value)) {
                    value = uri.getQueryParameter("landing_data");
                }

                data.putString("landing", landing);
                data.putString("sub_data", value);
            }
        } catch (Exception e) {
        }

        if (data != null) {

            // A logout extra removes the content fragment and reruns setup, which opens the intro
            // again.
            boolean needLogout = data.getBoolean("logout", false);

            if (needLogout) {
                removeCurrentFragment();
                startMain();
            } else {

                // exception first!
                if (data.getBoolean("guest", false)) {
                    // The guest branch returns before push logging and type dispatch, so a guest
                    // landing never opens a detail screen.
                    postFinish = data.getBoolean("post_finish", false);
                    pendingFeedLoad = data.getBoolean(("private_save"), false);

                    if (pendingFeedLoad) {
                        String imagePath = data.getString("stillcut_path");
                        if (!TextUtils.isEmpty(imagePath)) {
                            // The saved still-cut is loaded into the notice's image view ahead of
                            // the notice being shown.
                            RoundedImageView imageView = (RoundedImageView) findViewById(R.id.iv_private_img);
                            Glide.with(this).load(new File(imagePath)).into(imageView);
                        }
                    }

                    setupMain(true);
                    // the notice waits for the feed's loading, which only the videos tab does
                    if (pendingFeedLoad) goToTab(HomeTab.VIDEOS);
                    return;
                }

                String type = null;

                if (data.getString("landing", null) != null) {
                    // Uppercased so the landing type matches case-insensitively.
                    type = data.getString("landing", null).toUpperCase();
                }

                // firebase push key
                String pushOpenKey = data.getString("google.message_id", null);
                // The message id appears in the extras of an opened push notification and is
                // logged as a push open.
                if (pushOpenKey != null) {
                    // send push log
                    new PushOpenLogRequest(this, pushOpenKey).execute(this);
                }

                // RANKING and POST both land on Discover; MYPAGE and USER_MYPAGE land on the
                // my-page tab.
                if ("HOME".equals(type)) {
                    goToTab(HomeTab.ARTISTS);
                } else if ("RANKING".equals(type)) {
                    goToTab(HomeTab.DISCOVER);
                } else if ("POST".equals(type)) {
                    goToTab(HomeTab.DISCOVER);
                } else if ("ACTIVITY".equals(type) || "NOTIFICATION".equals(type)) {
                    startActivity(new Intent(this, NotificationActivity.class));
                } else if ("MYPAGE".equals(type) || "USER_MYPAGE".equals(type)) {
                    goToTab(HomeTab.ME_notuse);
                } else if ("CONTENT".equals(type) || "CONTENT_ONLY".equals(type) || "CONTENT_VIEW".equals(type) || "COMMENT_VIEW_CONTENT".equals(type)) {
                    // The content id comes from content_idx, else from sub_data; without either
                    // nothing opens.
                    String contentidx = data.getString("content_idx", null);
                    if (TextUtils.isEmpty(contentidx)) {
                        contentidx = data.getString("sub_data", null);
                    }

                    if (TextUtils.isEmpty(contentidx)) {
                        return;
                    }

                    ApiClient.getInstance(this).getApi().getContentDetail(contentidx).enqueue(new Callback<ContentDetailInfo>() {
                        @Override
                        public void onResponse(Call<ContentDetailInfo> call, Response<ContentDetailInfo> response) {
                            if (response.isSuccessful() && response.code() == 200) {
                                try {
                                    BattleItemInfo item = response.body().getData();

                                    // The detail returns relative paths; each media field gets its
                                    // fixed host prefix before the item is handed to the player.
                                    item.setVideo("https://video.media-host.example/videos" + item.getVideo());
                                    item.setStillcut("https://video.media-host.example/videos" + item.getStillcut());
                                    item.setThumbnail("https://video.media-host.example/videos" + item.getThumbnail());
                                    item.setHls("https://video.media-host.example/videos" + item.getHls());
                                    item.setMp3("https://video.media-host.example/videos" + item.getMp3());
                                    item.setWebp("https://video.media-host.example/videos" + item.getWebp());
                                    item.setProfile_img("https://cdn.media-host.example/up" + item.getProfile_img());

                                    // Tracked as a push-opened video play, and the same origin
                                    // goes into the player's extras.
                                    AnalyticsHelper.getInstance(MainActivity.this).logEventWithValue("videopop", "push");

                                    Intent intent = new Intent(MainActivity.this, VideoPlayActivity2.class);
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

                } else if ("CHAT_ROOM".equals(type) || "CHAT".equals(type)) {
                    // Chat extras are passed through as they arrived; missing ones arrive as null.
                    String chat_id = data.getString("chat_id", null);
                    String profile_img = data.getString("chat_profile_img", null);
                    String name = data.getString("chat_profile_name", null);
                    String userIdx = data.getString("chat_profile_idx", null);

                    Intent targetIntent = new Intent(this, ChatActivity.class);
                    targetIntent.putExtra("profile_image", profile_img);
                    targetIntent.putExtra("profile_name", name);
                    targetIntent.putExtra("user_idx", userIdx);
                    targetIntent.putExtra("room_id", chat_id);
                    startActivity(targetIntent);

                } else if ("VOTE".equals(type)) {
                    String voteHash = data.getString("sub_data", null);
                    if (voteHash != null) {
                        Intent targetIntent = new Intent(this, VoteActivity.class);
                        targetIntent.putExtra("vote_hash", voteHash);
                        startActivity(targetIntent);
                    }
                } else if ("EVENT_WEB".equals(type)) {
                    String eventUrl = data.getString("sub_data", null);
                    if (eventUrl != null) {
                        Intent targetIntent = new Intent(this, NoticePopupActivity.class);
                        targetIntent.putExtra("is_post_banner", true);
                        targetIntent.putExtra("url", eventUrl);
                        startActivity(targetIntent);
                    }
                } else if ("EVENT_NEW".equals(type)) {
                    String eventKey = data.getString("sub_data", null);
                    if (eventKey != null) {
                        Intent targetIntent = new Intent(this, EventActivity.class);
                        targetIntent.putExtra("event_key", eventKey);
                        startActivity(targetIntent);
                    }
                } else if ("ARTIST_HOME".equals(type)) {
                    String artistIdx = data.getString("sub_data", null);
                    if (artistIdx != null) {
                        openArtistHome(artistIdx);
                    }
                } else if ("TAG_HOME".equals(type)) {
                    String tag = data.getString("sub_data", null);
                    if (tag != null) {
                        Intent targetIntent = new Intent(this, SearchTagActivity.class);
                        targetIntent.putExtra("keyword", tag);
                        targetIntent.putExtra("title", tag);
                        startActivity(targetIntent);
                    }
                } else if ("GO_CAMERA".equals(type)) {
                    openCamera();
                } else if ("GO_FORM".equals(type)) {
                    String formKey = data.getString("sub_data", null);
                    if (formKey != null) {
                        Intent targetIntent = new Intent(this, VoteKconFormActivity.class);
                        targetIntent.putExtra("form_key", formKey);
                        startActivity(targetIntent);
                    }
                } else if ("PRODUCT_LIVE".equals(type)) {
                    String liveInfo = data.getString("sub_data", null);
                    if (liveInfo != null) {
                        // sub_data holds "artistIdx||liveIdx" split on the literal double bar:
                        // "12||345" opens artist 12 with live 345, and a value with fewer than two
                        // parts is ignored.
                        String[] liveInfoList = liveInfo.split("\\|\\|");
                        if (liveInfoList != null && liveInfoList.length >= 2) {
                            String artistIdx = liveInfoList[0];
                            String liveIdx = liveInfoList[1];

                            openArtistLive(artistIdx, liveIdx);
                        }
                    }
                } else if ("POST_VIEW".equals(type) || "COMMENT_VIEW_POST".equals(type)) {
                    // The post is fetched first, and the reply screen opens only after a
                    // successful parse.
                    final String postIdx = data.getString("sub_data", null);
                    final String landingType = type;
                    if (postIdx != null) {
                        requestAPI(mRestrulApiService.getApi().getArtistPost(postIdx), new ApiBaseActivity.ApiResponseListener() {
                            @Override
                            public void onResponseSuccess(JsonObject data) {
                                JsonElement jsonElement = getJsonData(data);

                                if (jsonElement != null && jsonElement.isJsonObject()) {
                                    Gson gson = new Gson();
                                    IdolPostInfo postInfo = gson.fromJson(jsonElement, IdolPostInfo.class);

                                    if (postInfo != null) {
                                        // The profile image gets the host prefix only when it is
                                        // non-empty.
                                        if (!TextUtils.isEmpty(postInfo.getProfile_img())) {
                                            postInfo.setProfile_img("https://cdn.media-host.example/up" + postInfo.getProfile_img());
                                        }

                                        if (postInfo.getFileList() != null) {
                                            for (IdolFileInfo fileInfo : postInfo.getFileList()) {
                                                // Width and height are copied from each file's meta
                                                // up to the file info the reply screen reads.
                                                if (fileInfo.getMeta() != null) {
                                                    fileInfo.setWidth(fileInfo.getMeta().getWidth());
                                                    fileInfo.setHeight(fileInfo.getMeta().getHeight());
                                                }
                                            }
                                        }

                                        try {
                                            Intent intent = new Intent(MainActivity.this, IdolPostReplyActivity.class);
                                            Bundle params = new Bundle();
                                            IdolChannelInfo channelInfo = new IdolChannelInfo();
                                            channelInfo.setArtist_idx(postInfo.getArtist_idx());
                                            channelInfo.setName(postInfo.getArtist_name());
                                            params.putParcelable("idol_channel_info", channelInfo);
                                            params.putParcelable("idol_post_info", postInfo);
                                            params.putParcelableArrayList("file_list", postInfo.getFileList());
                                            intent.putExtra("bundle_data", params);

                                            // COMMENT_VIEW_POST opens the post with the reply
                                            // input focused.
                                            if ("COMMENT_VIEW_POST".equals(landingType)) {
                                                intent.putExtra("go_reply", true);
                                            }

                                            startActivity(intent);
                                        } catch (Exception e) {

                                        }

                                    }

                                }
                            }

                            @Override
                            public void onResponseFail(int code, String message, String detail) {

                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Two back presses within 2000 ms exit: press at 0 ms shows the toast, press at 1500 ms
     * finishes; a press at 2500 ms shows the toast again and restarts the window.
     */
    private void confirmExit() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - lastBackPressTime;
        if (intervalTime < 2000) {
            finish();
        } else {
            lastBackPressTime = tempTime;
            Toast.makeText(this, R.string.main_app_finish_confirm, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates fresh tab fragments on each call and shows HomeFragment first; setupMain has already
     * emptied currentFragmentName, so the replace goes through.
     */
    private void initTabFragments() {
        videoTabController = new FeedHomeFragment2();
        artistController = new ArtistTabController();
        artistsFragment = new HomeFragment();
        replaceContentFragment(artistsFragment);
    }

    /**
     * Fetches the user, then on success stores it, re-initializes ApiClient, subscribes push
     * topics, signs in to the auth manager, runs the one-time coin migration, fills a missing uid
     * and calls onMainLoaded. An error finishes the activity. The device info update below is sent
     * independently of this request's outcome.
     */
    private void loadUserInfo(String userIdx) {

        showProgressDialog();

        new UserInfoRequest(this, userIdx).setSuccessListener(new ApiResponse.SuccessListener<UserInfo>() {
            @Override
            public void onSuccess(ApiRequest<?> request, UserInfo result) {

                userInfo = result;

                ApiClient.getInstance(MainActivity.this).init();

                // subscribe fcm topic!
                if (!AppPrefs.isSubscribeTopic(getApplicationContext(), "topic_aos")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("topic_aos")
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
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

                // Users with role 1 are also subscribed to the admin topic.
                if (userInfo.getRole() == 1) {
                    if (!AppPrefs.isSubscribeTopic(getApplicationContext(), "topic_admin")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("topic_admin")
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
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

                if (!AmazerAuthManager.getInstance(MainActivity.this).isSignedIn()) {
                    AmazerAuthManager.getInstance(MainActivity.this).signInOrRegister(userIdx);
                }

                // coin migration
                if (!AppPrefs.isCoinMigration(MainActivity.this)) {
                    ApiClient.getInstance(MainActivity.this).getApi().postToUrl("https://api.app-host.example/coins/migrations").enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful() && response.code() == 200) {
                                AppPrefs.setCoinMigration(MainActivity.this, true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
                }

                // Set uuid if null
                if (TextUtils.isEmpty(userInfo.getUid()) || "null".equals(userInfo.getUid())) {
                    String deviceUUid = CommonUtils.getDeviceUuid(MainActivity.this);

                    if (deviceUUid != null) {
                        // set uuid
                        userInfo.setUid(deviceUUid);
                        // update to server
                        new UpdateUserInfoRequest(MainActivity.this, userInfo).execute(MainActivity.this);
                    }
                }

                dismissProgressDialog();

                onMainLoaded();
            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {

                dismissProgressDialog();
                // finish
                finish();
            }
        }).execute(this);

        // Sent right after enqueuing the user request, when a push token was saved by setupMain.
        String pushKey = AppPrefs.getPushKey(this);

        if (!TextUtils.isEmpty(pushKey)) {
            // refresh uuid & pushkey every time
            new UpdateDeviceInfoRequest(this, pushKey, AppPrefs.getLoginIdx(this)).execute(this);
        }
    }

    /**
     * Fetches remote config no more often than every 1200 s (20 minutes); within that window
     * fetchAndActivate serves the cached values. Afterwards all active values are scanned and
     * idol_config and main_top_tab_title are copied into prefs.
     */
    private void fetchRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1200L)
                .build());

        remoteConfig.fetchAndActivate().addOnCompleteListener((this), new OnCompleteListener<Boolean>() {

            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                try {
                    if (task.isSuccessful()) {
                        boolean changes = task.getResult();
                    } else {
                        boolean changes = task.getResult();
                    }
                } catch (Exception e) {
                }
                // getAll returns the active values, so even a failed fetch reprocesses the
                // previously activated ones.
                Map<String, FirebaseRemoteConfigValue> configs = remoteConfig.getAll();

                if (configs == null) {
                    return;
                }

                Set<String> keys = configs.keySet();

                if (keys == null) {
                    return;
                }

                for (String key : keys) {

                    FirebaseRemoteConfigValue pair = configs.get(key);

                    if ("idol_config".equals(key)) {
                        try {
                            JsonParser parser = new JsonParser();
                            JsonElement item = parser.parse(pair.asString());

                            if (item != null && item.isJsonObject()) {
                                JsonObject jsonObject = item.getAsJsonObject();

                                // Only keys listed in AppGlobals.configKeys are copied, as ints; a
                                // non-numeric value throws and ends the whole idol_config block.
                                for (String configKey : AppGlobals.configKeys) {
                                    if (jsonObject.has(configKey) && !jsonObject.get(configKey).isJsonNull()) {
                                        AppPrefs.setIdolConfig(MainActivity.this, configKey, jsonObject.get(configKey).getAsInt());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else if ("main_top_tab_title".equals(key)) {

                        try {
                            JsonParser parser = new JsonParser();
                            JsonElement item = parser.parse(pair.asString());

                            if (item != null && item.isJsonObject()) {

                                JsonObject jsonObject = item.getAsJsonObject();

                                // Tab titles sit under keys "0" to "2", each an object mapping
                                // language code to title: {"0":{"en":"Home"}} stores "Home" for
                                // tab 0 in English.
                                for (int i = 0; i < 3; i++) {
                                    if (jsonObject.has("" + i) && !jsonObject.get("" + i).isJsonNull() &&
                                            jsonObject.isJsonObject()) {

                                        JsonObject titleObject = jsonObject.get("" + i).getAsJsonObject();


                                        for (String languageCode : AppGlobals.languageCodes) {
                                            if (titleObject.has(languageCode) && !titleObject.get(languageCode).isJsonNull()) {

                                                String title = titleObject.get(languageCode).getAsString();
                                                if (TextUtils.isEmpty(title)) {
                                                    continue;
                                                }

                                                // decode check
                                                if (title.contains("%")) {
                                                    title = URLDecoder.decode(title, "utf-8");
                                                }

                                                AppPrefs.setMainTabTitle(MainActivity.this, i, languageCode, title);
                                            }
                                        }
                                    }
                                }

                                // bottom button
                                if (jsonObject.has("bottom_camera_btn_text") && !jsonObject.get("bottom_camera_btn_text").isJsonNull() &&
                                        jsonObject.isJsonObject()) {

                                    // The camera button text uses the same language-code map and
                                    // decoding as the tab titles.
                                    JsonObject titleObject = jsonObject.get("bottom_camera_btn_text").getAsJsonObject();

                                    for (String languageCode : AppGlobals.languageCodes) {
                                        if (titleObject.has(languageCode) && !titleObject.get(languageCode).isJsonNull()) {

                                            String title = titleObject.get(languageCode).getAsString();
                                            if (TextUtils.isEmpty(title)) {
                                                continue;
                                            }

                                            // decode check
                                            if (title.contains("%")) {
                                                title = URLDecoder.decode(title, "utf-8");
                                            }

                                            AppPrefs.setMainBottomCameraBtnTitle(MainActivity.this, languageCode, title);
                                        }
                                    }
                                }

                                // refresh tab titles
                                if (videoTabController != null) {
                                    videoTabController.refreshBattle();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

    }

    /**
     * Hides the bottom menu by its full height through the behavior.
     */
    private void hideBottomMenu() {
        if (bottomBehavior != null && bottomMenuLayout != null) {
            bottomBehavior.hide(bottomMenuLayout, bottomMenuLayout.getHeight());
        }
    }

    /**
     * Slides the notice back up 100 dp and fades it to 0.5 over 800 ms after a 3800 ms delay; both
     * the end and the cancel listeners set it GONE.
     */
    private void hidePrivateSaveNotice() {
        float fromY = 0f;
        float toY = CommonUtils.dpToPx(this, 100) * -1;

        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(privateSaveLayout, "translationY", fromY, toY);
        downAnimator.setStartDelay(3800);
        downAnimator.setDuration(800);

        ObjectAnimator downAlphaAnimator = ObjectAnimator.ofFloat(privateSaveLayout, "alpha", 1, 0.5f);
        downAlphaAnimator.setStartDelay(3800);
        downAlphaAnimator.setDuration(800);

        privateSaveAnimator = new AnimatorSet();
        privateSaveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                privateSaveLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                privateSaveLayout.setVisibility(View.GONE);
            }
        });
        privateSaveAnimator.play(downAnimator).with(downAlphaAnimator);
        privateSaveAnimator.start();
    }

    /**
     * Full setup for a non-guest path, which opens the intro screen.
     */
    private void startMain() {
        setupMain(false);
    }

    /**
     * Resets navigation: drops the tab controllers, takes the fragment manager, empties the
     * current fragment name and clears the back stack. The non-guest path marks guest mode when no
     * login idx is stored and opens the intro (101), whose result calls onMainLoaded; the guest
     * path calls onMainLoaded directly at the end. It also wires the bottom tabs, highlights home,
     * restores the artist tab avatar and saves the push token.
     */
    private void setupMain(boolean isGuest) {
        videoTabController = null;
        artistController = null;
        fragmentManager = getSupportFragmentManager();
        currentFragmentName = "";
        clearBackStack();
        homeFragment = null;

        if (!isGuest) {
            // With no login idx the session starts as a guest before the intro decides otherwise.
            if (TextUtils.isEmpty(AppPrefs.getLoginIdx(this))) {
                AppPrefs.setGuestMode(this, true);
            }

            Intent introIntent = new Intent(this, IntroActivity.class);
            startActivityForResult(introIntent, 101);
        }

        battleRound = 0;
        currentTab = HomeTab.ARTISTS;
        currentTab = HomeTab.HOME;

        // keep locked
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // layout_bottom4 is hidden but keeps its click listener.
        findViewById(R.id.layout_bottom0).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_bottom0).setOnClickListener(this);
        findViewById(R.id.layout_bottom4).setVisibility(View.GONE);
        findViewById(R.id.layout_bottom1).setOnClickListener(this);
        findViewById(R.id.layout_bottom2).setOnClickListener(this);
        findViewById(R.id.layout_bottom3).setOnClickListener(this);
        findViewById(R.id.layout_bottom4).setOnClickListener(this);
        findViewById(R.id.layout_bottom_shop).setOnClickListener(this);

        try {
            ImageView btn0 = (ImageView) findViewById(R.id.icon_bottom0);
            ImageView btn2 = (ImageView) findViewById(R.id.icon_bottom2);
            ImageView btn3 = (ImageView) findViewById(R.id.icon_bottom3);
            ImageView btn4 = (ImageView) findViewById(R.id.icon_bottom4);

            TextView text0 = (TextView) findViewById(R.id.text_bottom0);
            TextView text1 = (TextView) findViewById(R.id.text_bottom1);
            TextView text2 = (TextView) findViewById(R.id.text_bottom2);
            TextView text3 = (TextView) findViewById(R.id.text_bottom3);
            TextView text4 = (TextView) findViewById(R.id.text_bottom4);

            View icon1Fg = findViewById(R.id.icon_bottom1_fg);

            btn0.setImageResource(R.drawable.home_on);

            text0.setTextColor(Color.BLACK);
            text1.setTextColor(Color.parseColor("#a7a7b4"));

            String biasArtistIdx = AppPrefs.getIdolBiasArtistIdx(this);
            String profileImgUrl = AppPrefs.getLastSelectArtistImgUrl(this);
            String profileName = AppPrefs.getLastSelectArtistName(this);

            // The artist tab shows the saved artist image and name only when a bias artist and
            // both saved values exist.
            if (!TextUtils.isEmpty(biasArtistIdx)) {
                if (profileImgUrl != null && profileName != null) {
                    setArtistTabProfile(profileImgUrl, profileName);
                }
            }

            icon1Fg.setVisibility(View.VISIBLE);
            btn2.setImageResource(R.drawable.videos_off);
            btn3.setImageResource(R.drawable.discover_off);
            btn4.setImageResource(R.drawable.me_off);

            text2.setTextColor(Color.parseColor("#a7a7b4"));
            text3.setTextColor(Color.parseColor("#a7a7b4"));
            text4.setTextColor(Color.parseColor("#a7a7b4"));
        } catch (Exception e) {
        }

        containerLayout = (FrameLayout) findViewById(R.id.layout_container);

        try {
            // bottomMenuLayout is assigned in onCreate before startMain, so the behavior can be
            // read here.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomMenuLayout.getLayoutParams();
            bottomBehavior = (QuickHideBehavior) params.getBehavior();
        } catch (Exception e) {
        }

        findViewById(R.id.layout_home).setOnClickListener(this);
        findViewById(R.id.layout_plus_main).setOnClickListener(this);
        homeLayoutView = findViewById(R.id.layout_home);

        // The token is stored for the device info update that loadUserInfo sends.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        if (token != null) {
                            AppPrefs.setPushKey(getApplicationContext(), token);
                        }

                    }
                });


        if (isGuest) {
            onMainLoaded();
        }
    }

    /**
     * Sets up the favorite-artist drawer list: a click selects the artist for the artists tab, a
     * long click asks to remove the favorite, and the two buttons open the idol choice (102) and
     * idol rooms (104) screens, whose OK results reload the list.
     */
    private void initMenuDrawer() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_menu);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        menuAdapter = new IdolAdapter(this, favoriteIdolList);
        menuAdapter.setListener(new IdolAdapter.IdolClickListener() {
            @Override
            public void onIdolClick(int position) {
                final Artwork artwork = favoriteIdolList.get(position);
                if (artwork == null) {
                    return;
                }

                // The selection is saved to prefs only when the artists controller exists.
                if (artistController != null) {
                    artistController.setArtistIdx(artwork.getArtist_idx());
                    artistController.reload();
                    AppPrefs.setIdolBiasArtistIdx(MainActivity.this, artwork.getArtist_idx());
                }
                drawerLayout.closeDrawer(Gravity.LEFT);

                resetBottomMenu();

                // Marks the clicked artist as checked and clears the mark on all the others.
                for (Artwork a : favoriteIdolList) {
                    if (a.getArtist_idx().equals(artwork.getArtist_idx())) {
                        a.isCheck = true;
                    } else {
                        a.isCheck = false;
                    }
                }

                menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onIdolLongClick(final int position) {

                // Guests cannot remove favorites, and the last remaining favorite cannot be
                // removed.
                if (AppPrefs.isGuestMode(MainActivity.this)) {
                    return;
                }

                final Artwork artwork = favoriteIdolList.get(position);
                if (artwork == null) {
                    return;
                }

                if (favoriteIdolList.size() == 1) {
                    // cannot delete last item
                    return;
                }

                ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, getString(R.string.idol_detail_favorite_delete_confirm), getString(R.string.mypage_post_delete), getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showProgressDialog();

                        // Set before the request so the later Realm write stores the favorite as
                        // off.
                        artwork.setFavorite(false);

                        Map<String, Object> params = new HashMap<String, Object>();
                        ArrayList<Integer> idxList = new ArrayList<Integer>();

                        try {
                            // A non-numeric artist idx leaves the id list empty, and the request
                            // is still sent.
                            idxList.add(Integer.parseInt(artwork.getArtist_idx()));
                        } catch (Exception e) {
                        }

                        params.put("artist_idxs", idxList);

                        requestAPI(mRestrulApiService.getApi().removeFavoriteArtists(params), new ApiBaseActivity.ApiResponseListener() {
                            @Override
                            public void onResponseFail(int code, String message, String detail) {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onResponseSuccess(JsonObject data) {
                                dismissProgressDialog();

                                // The Realm write runs asynchronously; the item leaves the list
                                // and the selection moves only after it succeeds.
                                final Realm asyncRealm = Realm.getDefaultInstance();
                                asyncRealm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.copyToRealmOrUpdate(artwork);
                                    }
                                }, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        asyncRealm.close();
                                        // remove item from favoriteIdolList
                                        favoriteIdolList.remove(artwork);
                                        if (menuAdapter != null) {
                                            menuAdapter.notifyDataSetChanged();
                                        }

                                        // go front!
                                        try {
                                            if (artistController != null) {
                                                // Moves the selection to the item before the removed
                                                // one in the already shortened list: removing
                                                // position 3 selects the former position 2, and
                                                // removing position 0 selects the new first item.
                                                artistController.setArtistIdx(favoriteIdolList.get((position - 1) >= 0 ? position - 1 : 0).getArtist_idx());
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }, new Realm.Transaction.OnError() {
                                    @Override
                                    public void onError(Throwable error) {
                                        asyncRealm.close();
                                    }
                                });

                                Bundle bundle = new Bundle();
                                bundle.putString("user_idx", AppPrefs.getLoginIdx(MainActivity.this));
                                AnalyticsHelper.getInstance(MainActivity.this).trackEvent("amz_idolroom_unfavorite_" + artwork.getArtist_idx(), bundle);
                            }
                        });
                    }
                }, null);

                dialog.show();
            }
        });

        recyclerView.setAdapter(menuAdapter);

        findViewById(R.id.button_menu_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, IdolChoiceActivity.class);
                startActivityForResult(intent, 102);
            }
        });

        findViewById(R.id.button_view_other_idol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, IdolRoomsActivity.class);
                startActivityForResult(intent, 104);
            }
        });
    }

    /**
     * For a guest with no saved favorites, opens the idol choice screen in guest-first mode (103)
     * and returns true so the caller stops. The preselected artist is the install-conversion
     * subData, replaced by the deep link's value when its landing is ARTIST_HOME.
     */
    private boolean checkGuestIdolChoice() {

        // guest mode and no selection!
        if (AppPrefs.isGuestMode(this)) {
            if (TextUtils.isEmpty(AppPrefs.getGuestFavoriteArtistInfos(this))) {

                String initialLaunchIdol = subData;

                try {
                    Uri uri = getIntent().getData();
                    if (uri.getHost().equals("seemore")) {

                        String landing = uri.getQueryParameter("landing");

                        if (TextUtils.isEmpty(landing)) {
                            landing = uri.getQueryParameter("type");
                        }

                        String value = uri.getQueryParameter("sub_data");

                        if (TextUtils.isEmpty(value)) {
                            value = uri.getQueryParameter("value");
                        }

                        if (TextUtils.isEmpty(value)) {
                            value = uri.getQueryParameter("landing_data");
                        }

                        // A link without a landing or type throws here, and the catch keeps
                        // subData as the preselection.
                        if ("ARTIST_HOME".equals(landing.toUpperCase())) {
                            if (!TextUtils.isEmpty(value)) {
                                initialLaunchIdol = value;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Blocks install-conversion landing until the 103 result arrives.
                guestIntroPending = true;

                Intent intent = new Intent(this, IdolChoiceActivity.class);
                intent.putExtra("guest_first", true);
                intent.putExtra("pre_select_artist_idx", initialLaunchIdol);
                startActivityForResult(intent, 103);

                return true;
            }
        }

        return false;
    }

    /**
     * Passed to ShopHomeFragment as the action to run once its buy layout closes, replaying the
     * interrupted tab switch.
     */
    private void onShopClosed(HomeTab tab, boolean allowDuplication, boolean showFragment) {
        switchTab(tab, allowDuplication, showFragment);
    }

    /**
     * Same replay for ShopHomeFragment2.
     */
    private void onShop2Closed(HomeTab tab, boolean allowDuplication, boolean showFragment) {
        switchTab(tab, allowDuplication, showFragment);
    }

    /**
     * Reached from the intro's OK result, from loadUserInfo, or directly from setupMain for
     * guests. The tab fragments are built first because the launch landing may switch tabs; then
     * the version, analytics, favorites, config, block, profile, missions and ad-id work starts.
     */
    private void onMainLoaded() {

        initTabFragments();

        // The launch intent's landing is replayed once; later intents arrive through onNewIntent.
        if (initialLaunch) {
            handleLanding(getIntent(), false);
            initialLaunch = false;
        }


        checkAppVersion();

        // google analytics for amazer user
        String loginIdx = AppPrefs.getLoginIdx(this);
        // Members are tracked by login idx; guests by the device uuid when it is available.
        if (!AppPrefs.isGuestMode(this)) {
            FirebaseAnalytics.getInstance(this).setUserId(loginIdx);
            FirebaseAnalytics.getInstance(this).setUserProperty("user_idx", loginIdx);
            Bundle bundle = new Bundle();
            bundle.putString("user_idx", loginIdx);
            AnalyticsHelper.getInstance(this).trackEvent("amz_app_open", bundle);
        } else {
            // guest
            Bundle bundle = new Bundle();
            bundle.putString("user_idx", "guest");
            AnalyticsHelper.getInstance(this).trackEvent("amz_app_open", bundle);

            String uuid = CommonUtils.getDeviceUuid(this);
            if (uuid != null) {
                FirebaseAnalytics.getInstance(this).setUserId(uuid);
                FirebaseAnalytics.getInstance(this).setUserProperty("user_idx", uuid);
            }
        }

        // isFirst selects the bias artist saved in prefs.
        refreshFavoriteIdols(true);

        loadFirebaseConfig();

        checkBlockedUser();

        checkProfileImageSize();

        MissionManager.getInstance(getApplicationContext()).loadMissions();

        // Runs on the thread pool, since fetching the advertising id blocks.
        new AdvertisingIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        // check to draft first
        if (postFinish) {
            postFinish = false;
        } else {
            checkUnfinishedVideo();
        }
    }

    /**
     * Opens the artist home through the live path with no live id.
     */
    private void openArtistHome(String artistIdx) {
        openArtistLive(artistIdx, null);
    }

    /**
     * Fetches the artist's channel, then opens the detail screen with the channel info and live
     * idx; a failed request opens nothing.
     */
    private void openArtistLive(final String artistIdx, final String liveIdx) {
        requestAPI(mRestrulApiService.getApi().getArtistChannel(artistIdx), new ApiBaseActivity.ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject jsonObject) {
                JsonElement data = getJsonData(jsonObject);

                if (data != null && data.isJsonObject()) {
                    Gson gson = new Gson();
                    IdolChannelInfo info = gson.fromJson(data, IdolChannelInfo.class);
                    if (info != null) {
                        try {
                            Intent intent = new Intent(MainActivity.this, IdolDetail2Activity.class);
                            intent.putExtra("idol_channel_info", info);
                            intent.putExtra("live_idx", liveIdx);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onResponseFail(int code, String message, String detail) {

            }
        });
    }

    /**
     * Pops every back stack entry at once; exceptions, such as after state was saved, are ignored.
     */
    private void clearBackStack() {
        try {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
        }
    }

    /**
     * Request codes: 101 intro, 106 login, 107 live, 102 and 104 drawer idol screens, 103 guest
     * idol choice, 105 first idol choice for members.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {

            // The intro-finish event is logged 2 s later, if the activity is not finishing by
            // then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        AnalyticsHelper.getInstance(MainActivity.this).logEvent("finish_intro");
                    }
                }
            }, 2000);

            // OK continues into the main screen; RESULT_FIRST_USER means the intro asked for
            // login, possibly with live details; any other result finishes the activity.
            if (resultCode == Activity.RESULT_OK) {
                onMainLoaded();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                // need login
                Intent loginIntent = new Intent(this, SimpleLoginActivity.class);

                if (data != null) {
                    liveImageUrl = data.getStringExtra("img_url");
                    liveTitle = data.getStringExtra("title");
                    liveArtistIdx = data.getStringExtra("artist_idx");
                    liveIdx = data.getLongExtra("live_idx", -1);

                    loginIntent.putExtra("img_url", liveImageUrl);
                    loginIntent.putExtra("title", liveTitle);
                    loginIntent.putExtra("artist_idx", liveArtistIdx);
                    loginIntent.putExtra("live_idx", liveIdx);
                }

                startActivityForResult(loginIntent, 106);
            } else {
                finish();
            }
        } else if (requestCode == 106) {
            // login result
            if (resultCode == Activity.RESULT_OK) {
                // 로그인 완료
                loadUserInfo(AppPrefs.getLoginIdx(this));
            } else {
                // Login was not completed: the live screen opens for the stored login idx, which
                // may be empty, with foreground notification data saved first.
                String userIdx = AppPrefs.getLoginIdx(this);

                liveStarted = true;

                // set foreground noti data
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", "amazer LIVE");
                    jsonObject.put("text", liveTitle);
                    jsonObject.put("imgUrl", liveImageUrl);
                    AppPrefs.setLiveForegroundNotiData(this, jsonObject.toString());
                } catch (Exception e) {
                }

                Intent intent = new Intent(this, LiveUnityActivity.class);
                intent.putExtra("user_idx", userIdx);
                intent.putExtra("live_idx", liveIdx);

                startActivityForResult(intent, 107);
            }
        } else if (requestCode == 107) {

            // RESULT_FIRST_USER from the live screen means no ticket: an info dialog opens the
            // artist home on dismiss while the user info loads, which leads to onMainLoaded.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                InfoDialog dialog = new InfoDialog().setContent(getString(R.string.app_name), getString(R.string.connect_live_ticket_not_have_go_artisthome), true);
                dialog.setConfirmCallback(new InfoDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setDismissListener(new InfoDialog.OnDialogDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!TextUtils.isEmpty(liveArtistIdx)) {
                            openArtistHome(liveArtistIdx);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog_info");

                loadUserInfo(AppPrefs.getLoginIdx(this));
            } else if (liveStarted) {

                Intent loginIntent = new Intent(this, SimpleLoginActivity.class);
                loginIntent.putExtra("img_url", liveImageUrl);
                loginIntent.putExtra("title", liveTitle);
                loginIntent.putExtra("artist_idx", liveArtistIdx);
                loginIntent.putExtra("live_idx", liveIdx);

                startActivityForResult(loginIntent, 106);
            }
        } else if (requestCode == 102 || requestCode == 104) {
            // An OK result from the choice or rooms screen reloads favorites with a progress
            // dialog.
            if (resultCode == Activity.RESULT_OK) {
                // refresh menu
                loadFavoriteIdols(false, true);
            }
        } else if (requestCode == 103) {
            // The 103 result clears the pending flag and subData whatever its result code.
            guestIntroPending = false;
            subData = null;

            if (resultCode == Activity.RESULT_OK) {

                try {
                    // A preselected artist means the choice screen already covered the launch
                    // link, so onMainLoaded will not replay the landing; a null data intent is
                    // caught.
                    if (!TextUtils.isEmpty(data.getStringExtra("pre_selected_artist_idx"))) {
                        initialLaunch = false;
                    }
                } catch (Exception e) {
                }

                goToTab(HomeTab.ARTISTS);
                loadFavoriteIdols(true, true);
            }
        } else if (requestCode == 105) {

            // The member's first idol choice is required: cancelling it finishes the activity.
            if (resultCode == Activity.RESULT_OK) {
                goToTab(HomeTab.ARTISTS);
                loadFavoriteIdols(true, true);
            } else {
                finish();
            }
        }
    }

    /**
     * An open reply input is closed first; otherwise back is handled per tab, and confirmExit runs
     * when nothing else takes it.
     */
    @Override
    public void onBackPressed() {
        if (hideReplyInput()) {
            return;
        }

        prepareBack(true);

        // On the artists tab the controller's stack is popped first, then the controller's own
        // back handling runs.
        if (currentTab == HomeTab.ARTISTS) {
            if (popFragment()) {
                return;
            }

            if (artistController != null && artistController.handleBackPressed()) {
                return;
            }

            confirmExit();
        } else if (currentTab == HomeTab.VIDEOS) {

            // After a flagged battle, back pops it and moves on to the next auto battle.
            if (returnToBattle) {
                returnToBattle = false;
                popFragment();
                nextAutoBattle();
                return;
            }

            if (popFragment()) {
                return;
            }

            // When the videos controller does not consume back, the battle scroll and bottom menu
            // reset, and lastBackPressTime is stamped so a back that reaches confirmExit within
            // 2000 ms exits without a toast.
            if (videoTabController != null && !videoTabController.handleBack()) {
                videoTabController.resetBattleScroll();
                resetBottomMenu();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                confirmExit();
            }
        } else if (currentTab == HomeTab.DISCOVER) {
            // On Discover an overlay is removed together with one pop.
            if (overlayShown) {
                removeOverlayFragment();
                popFragment();
            } else if (popFragment()) {
                return;
            } else {
                confirmExit();
            }
        } else if (currentTab == HomeTab.AVATAR_SHOP) {

            // Either shop fragment may consume back, for example to close its own layers, before
            // the exit check.
            if (currentFragment != null && currentFragment instanceof ShopHomeFragment) {
                if (((ShopHomeFragment) currentFragment).onBackPressed()) {
                    return;
                }
            } else if (currentFragment != null && currentFragment instanceof ShopHomeFragment2) {
                if (((ShopHomeFragment2) currentFragment).onBackPressed()) {
                    return;
                }
            }
            confirmExit();
        } else {
            confirmExit();
        }
    }

    /**
     * Returns true when it closed the reply input, which stops the back press there; replyInput is
     * set by showReplyInput, which also opens the layout.
     */
    public boolean hideReplyInput() {

        if (findViewById(R.id.layout_main_input).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_main_input).setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Required by AndroidFragmentApplication.Callbacks; does nothing here.
     */
    @Override
    public void exit() {

    }

    /**
     * Bottom menu and plus layout clicks; guests get the guest popup for the shop and my-page
     * tabs.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_bottom_shop:
                if (AppPrefs.isGuestMode(this)) {
                    startActivity(new Intent(this, GuestPopupActivity.class));
                } else {
                    goToTab(HomeTab.AVATAR_SHOP);
                }
                break;
            case R.id.layout_bottom0:
                goToTab(HomeTab.HOME);
                break;
            case R.id.layout_bottom1:

                // The artists tab first makes guests without favorites choose one, then sends
                // members without favorites to the choice screen (105).
                if (checkGuestIdolChoice()) {
                    return;
                }

                // goto tut if has no idol selection
                if (userInfo != null && favoriteIdolList != null && favoriteIdolList.size() == 0) {
                    Intent intent = new Intent(MainActivity.this, IdolChoiceActivity.class);
                    intent.putExtra("no_favorite_idol", true);
                    startActivityForResult(intent, 105);
                    return;
                }

                goToTab(HomeTab.ARTISTS);
                break;
            case R.id.layout_bottom2:
                goToTab(HomeTab.VIDEOS);
                break;
            case R.id.layout_bottom3:
                // Broadcast before switching, so listeners hear a Discover tap even when Discover
                // is already current and switchTab only pops.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_CLICK_DISCOVER"));
                goToTab(HomeTab.DISCOVER);
                break;
            case R.id.layout_bottom4:
                if (AppPrefs.isGuestMode(this)) {
                    startActivity(new Intent(this, GuestPopupActivity.class));
                } else {
                    goToTab(HomeTab.ME_notuse);
                }

                break;
            case R.id.layout_plus_main:
                // close tool bar
                findViewById(R.id.layout_plus_main).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resets the shared statics, loads avatar master data, builds the drawer, registers the
     * receiver, then runs startMain before the database copy and the remote config fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main2);

        // Statics outlive the activity within the process, so the previous user and the live
        // notification data are cleared here.
        userInfo = null;
        AppPrefs.setLiveForegroundNotiData(this, null);
        AppGlobals.isRefreshing = false;
        AppGlobals.giftList = new ArrayList<>();
        AppGlobals.lastUpdateTime = -1;

        loadAvatarMasterData();

        initMenuDrawer();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // bottomMenuLayout must be set before startMain reads its layout params.
        bottomMenuLayout = (LinearLayout) findViewById(R.id.layout_bottom_menu);

        initialLaunch = true;

        // Each local action is registered separately with the same receiver; onReceive tells them
        // apart by action.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.britevia.amazer.ACTION_FEED_LOADING_FINISH"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.britevia.amazer.ACTION_CAMERA_OPEN"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.britevia.amazer.ACTION_BEHAVIOR_UP"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.britevia.amazer.ACTION_BEHAVIOR_DOWN"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.britevia.amazer.ACTION_INSTALL_CONVERSION_DATA"));
        // Download completion is a system broadcast, so it needs the regular registerReceiver
        // instead of the local manager.
        registerReceiver(broadcastReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        startMain();
        copyDatabaseIfNeeded();
        fetchRemoteConfig();
    }

    /**
     * Unregisters from both managers; the system unregister is wrapped in a try, so its failure
     * does not stop onDestroy. Afterwards the external files dir, which holds the bundle folder
     * and the temporary profile JPEGs, is handed to deleteFolder.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();

        // remove temp folder to clear cache
        try {
            CommonUtils.deleteFolder(getExternalFilesDir(null));
        } catch (Exception e) {
        }
    }

    /**
     * setIntent makes later getIntent calls, such as the Branch session in onStart and
     * checkGuestIdolChoice, see the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLanding(intent, true);
    }

    /**
     * Logged-in users report last access on every resume; the response is ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(AppPrefs.getLoginIdx(this))) {
            ApiClient.getInstance(this).getApi().updateLastAccess().enqueue(new Callback<ResponseBody>() {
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
     * Starts a Branch session with the current intent's data on every start; on success the
     * referring uid and the full parameter JSON are saved to prefs.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Branch init
        Branch.getInstance().initSession(
                new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        if (error == null) {
                            Log.e("duks.branch", referringParams.toString());

                            try {
                                String json = referringParams.toString();
                                String uid = referringParams.optString("uid");

                                AppPrefs.setInviteUid(getApplicationContext(), uid);

                                // save invite object
                                AppPrefs.setInviteJsonStr(getApplicationContext(), json);
                            } catch (Exception e) {
                            }

                        } else {
                            Log.e("duks.branch", error.getMessage());
                        }

                    }
                }, getIntent().getData(), this
        );
    }

    public void updateLiveState(boolean isUp, String artistIdx, String liveidx) {

    }

    /**
     * Opens the left drawer; a no-op before onCreate has found the drawer layout.
     */
    public void openDrawer() {
        if (drawerLayout == null) {
            return;
        }

        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Starts the animation built by preparePlusAnimation; after cancelPlusAnimation it does
     * nothing until prepared again.
     */
    public void startPlusAnimation() {

        if (plusMenuAnimator != null) {
            plusMenuAnimator.start();
        }
    }

    /**
     * The videos and artists tabs pop their own controller stacks. Elsewhere the activity back
     * stack is popped only when it holds more than one entry, so the first fragment added by
     * showFragment, such as the Discover fragment, stays.
     */
    public boolean popFragment() {

        if (currentTab == HomeTab.VIDEOS) {
            return videoTabController.popFragment();
        }

        if (currentTab == HomeTab.ARTISTS) {
            return artistController.popFragment();
        }

        if (fragmentManager.getBackStackEntryCount() <= 1) {
            return false;
        } else {
            fragmentManager.popBackStack();
            currentBattleFragment = null;
            return true;
        }
    }

    /**
     * Restarts the videos controller's current child when the controller exists.
     */
    public void resumeVideoTab() {
        if (videoTabController != null) {
            videoTabController.startAlreadyFragment();
        }
    }

    /**
     * The listener calls do nothing while bottomBehavior is null.
     */
    public void removeBottomBehaviorListener(QuickHideBehavior.RestartAnimationListener listener) {
        if (bottomBehavior != null) {
            bottomBehavior.removeListener(listener);
        }
    }

    public void setBottomBehaviorListener(QuickHideBehavior.RestartAnimationListener listener) {
        if (bottomBehavior != null) {
            bottomBehavior.setListener(listener);
        }
    }

    /**
     * Built by preparePlusAnimation, started by startPlusAnimation, cleared by
     * cancelPlusAnimation.
     */
    private AnimatorSet plusMenuAnimator;

    /**
     * Cancels a running animation and drops it, so startPlusAnimation does nothing until the next
     * prepare.
     */
    public void cancelPlusAnimation() {

        try {
            if (plusMenuAnimator != null) {
                plusMenuAnimator.cancel();
            }
        } catch (Exception e) {
        }

        plusMenuAnimator = null;
    }

    /**
     * Builds, without starting, the plus-button flight from the touch point to its resting place
     * while growing to FLOATING_SCALE. The offset is half the screen size minus the touch point,
     * so with width 1080 and x 200, fromX is 340; effect 4 uses the touch point minus half the
     * screen, giving -340.
     */
    public void preparePlusAnimation(float x, float y, boolean isTouchTop, int effectNumber) {
        final View plusButton = findViewById(R.id.layout_plus_main);


        float fromX = x - (CommonUtils.getScreenWidth(this) / 2);
        float toX = 0;
        float fromY = y - (CommonUtils.getScreenHeight(this) / 2);
        float toY = 0;

        if (effectNumber == 4) {
            // remain position
        } else {
            if (isTouchTop) {
                fromX = (CommonUtils.getScreenWidth(this) / 2) - x;
                fromY = (CommonUtils.getScreenHeight(this) / 2) - y;
            } else {
                fromX = (CommonUtils.getScreenWidth(this) / 2) - x;
                fromY = (CommonUtils.getScreenHeight(this) / 2) - y;
            }
        }

        // anim
        long duration = AppPrefs.getAmazingAniDuration(this);

        ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(plusButton, "translationX", fromX, toX);
        transXAnimator.setDuration(duration);

        ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(plusButton, "translationY", fromY, toY);
        transYAnimator.setDuration(duration);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(plusButton, "scaleX", 1, FLOATING_SCALE);
        scaleXAnimator.setDuration(duration);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(plusButton, "scaleY", 1, FLOATING_SCALE);
        scaleYAnimator.setDuration(duration);

        plusMenuAnimator = new AnimatorSet();
        plusMenuAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                plusButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The second phase fades and shrinks the button over the amazing_ani2 duration,
                // then hides it and restores alpha 1 for the next run.
                long duration = AppPrefs.getAmazingAniDuration2(MainActivity.this);

                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(plusButton, "alpha", 1, 0);
                alphaAnimator.setDuration(duration);

                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(plusButton, "scaleX", FLOATING_SCALE, 1);
                scaleXAnimator.setDuration(duration);

                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(plusButton, "scaleY", FLOATING_SCALE, 1);
                scaleYAnimator.setDuration(duration);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        plusButton.setVisibility(View.GONE);
                        plusButton.setAlpha(1);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        plusButton.setVisibility(View.GONE);
                        plusButton.setAlpha(1);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animatorSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
                animatorSet.start();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        plusMenuAnimator.play(transXAnimator).with(transYAnimator).with(scaleXAnimator).with(scaleYAnimator);
    }

    /**
     * Reloads favorites without a progress dialog.
     */
    public void refreshFavoriteIdols(boolean isFirst) {
        loadFavoriteIdols(isFirst, false);
    }

    /**
     * Fetches avatar master data and skips parsing when the Last-Modified header equals the stored
     * timestamp; otherwise AvatarMasterDataGetTask processes the body with that timestamp.
     */
    public void loadAvatarMasterData() {

        mRestrulApiService.getApi().getAvatarMasterData().enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (response.isSuccessful() && response.code() == 200) {

                    long lastModified = response.headers().getDate("last-modified").getTime();

                    if (lastModified == AppPrefs.getLastModifiedAvatarMasterdata(MainActivity.this)) {
                        return;
                    }

                    JsonElement jsonData = response.body();
                    if (jsonData != null) {
                        new AvatarMasterDataGetTask(MainActivity.this, jsonData, lastModified, null).execute();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

            }
        });
    }

    /**
     * Guests read their favorites from the JSON saved in prefs; members fetch up to 500 from the
     * API and save them to Realm. isFirst selects the bias artist from prefs, later calls keep the
     * artists controller's current artist, and when neither matches the first favorite is selected
     * and saved as the bias.
     */
    public void loadFavoriteIdols(boolean isFirst, final boolean isShowDialog) {

        if (AppPrefs.isGuestMode(this)) {
            String json = AppPrefs.getGuestFavoriteArtistInfos(this);
            String biasArtistIdx = AppPrefs.getIdolBiasArtistIdx(this);

            if (!TextUtils.isEmpty(json)) {
                favoriteIdolList.clear();

                try {
                    JSONArray jsonArray = new JSONArray(json);
                    boolean find = false;


                    for (int i = 0; i < jsonArray.length(); i++) {
                        Artwork artwork = new Artwork();

                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String artistIdx = jsonObject.optString("artist_idx");
                        String imgUrl = jsonObject.optString("cover_img");
                        String name = jsonObject.optString("name");

                        artwork.setArtist_idx(artistIdx);
                        artwork.setCover_img(imgUrl);
                        artwork.setName(name);

                        if (isFirst) {
                            // first time case
                            if (biasArtistIdx.equals(artistIdx)) {
                                find = true;
                                artwork.isCheck = true;
                            }
                        } else {
                            if (artistController != null && artistController.getArtistIdx().equals(artistIdx)) {
                                find = true;
                                artwork.isCheck = true;
                            }
                        }

                        favoriteIdolList.add(artwork);
                    }

                    // When the bias artist is not in the guest list, the first favorite becomes
                    // the selection and the saved bias.
                    if (isFirst && favoriteIdolList.size() > 0) {
                        if (!find) {
                            favoriteIdolList.get(0).isCheck = true;
                            artistController.setArtistIdx(favoriteIdolList.get(0).getArtist_idx());
                            AppPrefs.setIdolBiasArtistIdx(this, favoriteIdolList.get(0).getArtist_idx());
                        } else {
                            artistController.setArtistIdx(biasArtistIdx);
                        }
                    } else {
                        if (!find && favoriteIdolList.size() > 0) {
                            favoriteIdolList.get(0).isCheck = true;
                            artistController.setArtistIdx(favoriteIdolList.get(0).getArtist_idx());
                            AppPrefs.setIdolBiasArtistIdx(this, favoriteIdolList.get(0).getArtist_idx());
                        }
                    }

                    menuAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                }
            }
        } else {
            // The Realm instance is opened before the request and closed in both callbacks.
            final Realm realm = Realm.getDefaultInstance();
            if (isShowDialog) {
                showProgressDialog();
            }

            final String biasArtistIdx = AppPrefs.getIdolBiasArtistIdx(this);

            // Page 0 with up to 500 favorites.
            requestAPI(mRestrulApiService.getApi().getFavoriteArtists(0, 500), new ApiBaseActivity.ApiResponseListener() {

                @Override
                public void onResponseSuccess(JsonObject data) {

                    if (isShowDialog) {
                        dismissProgressDialog();
                    }

                    JsonElement jsonElement = getJsonData(data);

                    if (jsonElement != null && jsonElement.isJsonArray()) {
                        Gson gson = new Gson();
                        JsonArray jsonArray = jsonElement.getAsJsonArray();

                        boolean find = false;

                        favoriteIdolList.clear();
                        Iterator<JsonElement> iterator = jsonArray.iterator();

                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                Artwork artwork = gson.fromJson(iterator.next(), Artwork.class);

                                if (artwork != null) {

                                    if (!TextUtils.isEmpty(artwork.getCover_img())) {
                                        // Relative cover paths get the media host prefix; absolute
                                        // URLs are kept.
                                        if (!artwork.getCover_img().startsWith("http")) {
                                            artwork.setCover_img("http://video.media-host.example/" + artwork.getCover_img());
                                        }
                                    }

                                    if (isFirst) {
                                        if (TextUtils.equals(biasArtistIdx, artwork.getArtist_idx())) {
                                            artwork.isCheck = true;
                                        }
                                    } else {
                                        if (artistController != null && artistController.getArtistIdx().equals(artwork.getArtist_idx())) {
                                            find = true;
                                            artwork.isCheck = true;
                                        }
                                    }

                                    favoriteIdolList.add(artwork);
                                }
                            }
                        }

                        // save to db

                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.copyToRealmOrUpdate(favoriteIdolList);
                            }
                        });

                        if (isFirst) {
                            if (favoriteIdolList.size() != 0) {
                                // On the first member load an empty bias selects the first
                                // favorite; a non-empty bias is passed to the controller even if
                                // it is not in the list.
                                if (TextUtils.isEmpty(biasArtistIdx)) {
                                    favoriteIdolList.get(0).isCheck = true;
                                    AppPrefs.setIdolBiasArtistIdx(MainActivity.this, favoriteIdolList.get(0).getArtist_idx());
                                    artistController.setArtistIdx(favoriteIdolList.get(0).getArtist_idx());
                                } else {
                                    artistController.setArtistIdx(biasArtistIdx);
                                }
                                artistController.startAlreadyFragment();
                            }
                        } else {
                            // On later loads the first favorite is selected only when the
                            // controller's artist is no longer a favorite.
                            if (!find && favoriteIdolList.size() > 0) {
                                favoriteIdolList.get(0).isCheck = true;
                                artistController.setArtistIdx(favoriteIdolList.get(0).getArtist_idx());
                                AppPrefs.setIdolBiasArtistIdx(MainActivity.this, favoriteIdolList.get(0).getArtist_idx());
                            }
                        }

                        menuAdapter.notifyDataSetChanged();
                    }
                    realm.close();
                }

                @Override
                public void onResponseFail(int code, String message, String detail) {
                    if (isShowDialog) {
                        dismissProgressDialog();
                    }
                    realm.close();
                }

            });
        }

    }

    /**
     * Uploads an avatar snapshot as a multipart part and stores the returned origin URL on
     * userInfo, broadcasting a profile update. The local file is deleted after either callback.
     */
    public void uploadAvatarImage(String filePath, final boolean isShowDialog) {
        if (getApplicationContext() == null) {
            return;
        }

        if (mRestrulApiService == null) {
            return;
        }

        HashMap<String, RequestBody> params = new HashMap<>();
        File file = new File(filePath);
        RequestBody body = RequestBody.create(file, MediaType.parse("image/*"));
        // The quotes in the key inject a filename into the part's Content-Disposition: for "a.png"
        // the header becomes name="origin"; filename="a.png".
        params.put("origin\"; filename=\"" + file.getName(), body);

        if (isShowDialog) {
            showProgressDialog();
        }

        mRestrulApiService.getApi().uploadAvatarSnapshot(params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                file.delete();
                if (isShowDialog) {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                file.delete();
                if (response.isSuccessful() && response.code() == 200) {
                    JsonElement jsonData = getJsonData(response.body());
                    if (jsonData != null && jsonData.isJsonObject()) {
                        JsonObject jsonObject = jsonData.getAsJsonObject();
                        if (jsonObject.has("avatar")) {
                            JsonObject avatarObject = jsonObject.get("avatar").getAsJsonObject();
                            if (avatarObject.has("origin") && !avatarObject.get("origin").isJsonNull()) {
                                String avatarUrl = avatarObject.get("origin").getAsString();
                                if (!TextUtils.isEmpty(avatarUrl)) {
                                    if (userInfo != null) {
                                        userInfo.setAvatar(avatarUrl);
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.britevia.amazer.ACTION_PROFILE_UPDATE"));
                                    }
                                }
                            }
                        }
                    }
                }

                if (isShowDialog) {
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Switches without allowing a re-switch to the current tab.
     */
    public void goToTab(HomeTab tab) {
        switchTab(tab, false, false);
    }

    /**
     * allowDuplication true reruns the switch even when the tab is already current.
     */
    public void goToTabForced(HomeTab tab, boolean allowDuplication) {
        switchTab(tab, allowDuplication, false);
    }

    /**
     * Handles re-taps first (artists opens the drawer, Discover pops, videos resets scroll), then
     * lets an open shop buy layout intercept, then updates the current tab, drawer lock, highlight
     * and content, and finally pauses what the new tab hides.
     */
    public void switchTab(HomeTab tab, boolean allowDuplication, boolean showFragment) {

        // artists tab clicked again: just open drawer
        if (tab == HomeTab.ARTISTS && currentTab == HomeTab.ARTISTS) {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }

            return;
        }

        // discover tab double click case
        if (tab == HomeTab.DISCOVER && currentTab == HomeTab.DISCOVER) {
            popFragment();
            return;
        }

        // With no videos controller, a videos re-tap falls through to the duplicate check below.
        if (tab == HomeTab.VIDEOS && currentTab == HomeTab.VIDEOS) {
            if (videoTabController != null) {
                videoTabController.resetBattleScroll();
                return;
            }
        }

        if (!allowDuplication) {
            if (currentTab == tab) {
                return;
            }
        }

        if (currentTab == HomeTab.AVATAR_SHOP) {
            if (currentFragment != null && currentFragment instanceof ShopHomeFragment) {
                // An open buy layout is closed by the shop fragment, which then runs the callback
                // that replays this switch; this call stops here.
                if (((ShopHomeFragment) currentFragment).isShowBuyLayout(() -> onShopClosed(tab, allowDuplication, showFragment))) {
                    return;
                }
            } else if (currentFragment != null && currentFragment instanceof ShopHomeFragment2) {
                if (((ShopHomeFragment2) currentFragment).isShowBuyLayout(() -> onShop2Closed(tab, allowDuplication, showFragment))) {
                    return;
                }
            }
        }

        // Leaving home or the shop for Discover removes the content fragment and nulls its name,
        // so returning replaces it again.
        if ((currentTab == HomeTab.HOME || currentTab == HomeTab.AVATAR_SHOP) && tab == HomeTab.DISCOVER) {
            removeCurrentFragment();
            currentFragmentName = null;
        }

        currentTab = tab;

        // lock drawer layout
        if (tab == HomeTab.ARTISTS) {
            // The drawer can be opened only on the artists tab.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        removeOverlayFragment();

        RoundedImageView btn1 = (RoundedImageView) findViewById(R.id.icon_bottom1);
        ImageView btn0 = (ImageView) findViewById(R.id.icon_bottom0);
        ImageView btn2 = (ImageView) findViewById(R.id.icon_bottom2);
        ImageView btn3 = (ImageView) findViewById(R.id.icon_bottom3);
        ImageView btn4 = (ImageView) findViewById(R.id.icon_bottom4);
        ImageView shopBtn = (ImageView) findViewById(R.id.icon_bottom_shop);

        TextView text0 = (TextView) findViewById(R.id.text_bottom0);
        TextView text1 = (TextView) findViewById(R.id.text_bottom1);
        TextView text2 = (TextView) findViewById(R.id.text_bottom2);
        TextView text3 = (TextView) findViewById(R.id.text_bottom3);
        TextView text4 = (TextView) findViewById(R.id.text_bottom4);
        TextView textShop = (TextView) findViewById(R.id.text_bottom_shop);

        View icon1Fg = findViewById(R.id.icon_bottom1_fg);

        if (tab == HomeTab.HOME) {
            btn0.setImageResource(R.drawable.home_on);
            icon1Fg.setVisibility(View.VISIBLE);
            btn2.setImageResource(R.drawable.videos_off);
            btn3.setImageResource(R.drawable.discover_off);
            btn4.setImageResource(R.drawable.me_off);
            shopBtn.setImageResource(R.drawable.shop_off);

            text0.setTextColor(Color.BLACK);
            text1.setTextColor(Color.parseColor("#a7a7b4"));
            text2.setTextColor(Color.parseColor("#a7a7b4"));
            text3.setTextColor(Color.parseColor("#a7a7b4"));
            text4.setTextColor(Color.parseColor("#a7a7b4"));
            textShop.setTextColor(Color.parseColor("#a7a7b4"));

            // When HomeFragment is already the content, layout_home is hidden and the fragment
            // restarted instead of being replaced.
            String currentFragmentNameTmp = artistsFragment.getClass().getName();

            if (!TextUtils.isEmpty(currentFragmentNameTmp)) {
                if (currentFragmentNameTmp.equals(currentFragmentName)) {
                    homeLayoutView.setVisibility(View.GONE);
                    artistsFragment.startAlreadyFragment();
                } else {
                    replaceContentFragment(artistsFragment);
                }

            } else {
                replaceContentFragment(artistsFragment);
            }

        } else if (tab == HomeTab.ARTISTS) {

            btn0.setImageResource(R.drawable.home_off);
            icon1Fg.setVisibility(View.GONE);
            btn2.setImageResource(R.drawable.videos_off);
            btn3.setImageResource(R.drawable.discover_off);
            btn4.setImageResource(R.drawable.me_off);
            shopBtn.setImageResource(R.drawable.shop_off);
            text0.setTextColor(Color.parseColor("#a7a7b4"));
            text1.setTextColor(Color.BLACK);
            text2.setTextColor(Color.parseColor("#a7a7b4"));
            text3.setTextColor(Color.parseColor("#a7a7b4"));
            text4.setTextColor(Color.parseColor("#a7a7b4"));
            textShop.setTextColor(Color.parseColor("#a7a7b4"));

            String currentFragmentNameTmp = artistController.getClass().getName();

            if (!TextUtils.isEmpty(currentFragmentNameTmp)) {
                if (currentFragmentNameTmp.equals(currentFragmentName)) {
                    homeLayoutView.setVisibility(View.GONE);
                    artistController.startAlreadyFragment();
                } else {
                    replaceContentFragment(artistController);
                }
            } else {
                replaceContentFragment(artistController);
            }
        } else if (tab == HomeTab.VIDEOS) {
            btn0.setImageResource(R.drawable.home_off);
            icon1Fg.setVisibility(View.VISIBLE);
            btn2.setImageResource(R.drawable.videos_on);
            btn3.setImageResource(R.drawable.discover_off);
            btn4.setImageResource(R.drawable.me_off);
            shopBtn.setImageResource(R.drawable.shop_off);
            text0.setTextColor(Color.parseColor("#a7a7b4"));
            text1.setTextColor(Color.parseColor("#a7a7b4"));
            text2.setTextColor(Color.BLACK);
            text3.setTextColor(Color.parseColor("#a7a7b4"));
            text4.setTextColor(Color.parseColor("#a7a7b4"));
            textShop.setTextColor(Color.parseColor("#a7a7b4"));

            String currentFragmentNameTmp = videoTabController.getClass().getName();

            // A pending refresh resumes the videos controller's children once.
            if (videosNeedRefresh) {

                videosNeedRefresh = false;

                videoTabController.resumeChildren();
            }

            if (!TextUtils.isEmpty(currentFragmentNameTmp)) {
                if (currentFragmentNameTmp.equals(currentFragmentName)) {
                    homeLayoutView.setVisibility(View.GONE);
                    videoTabController.startAlreadyFragment();
                } else {
                    replaceContentFragment(videoTabController);
                }
            } else {
                replaceContentFragment(videoTabController);
            }
        } else if (tab == HomeTab.DISCOVER) {

            btn0.setImageResource(R.drawable.home_off);
            icon1Fg.setVisibility(View.VISIBLE);
            btn2.setImageResource(R.drawable.videos_off);
            btn3.setImageResource(R.drawable.discover_on);
            btn4.setImageResource(R.drawable.me_off);
            shopBtn.setImageResource(R.drawable.shop_off);
            text0.setTextColor(Color.parseColor("#a7a7b4"));
            text1.setTextColor(Color.parseColor("#a7a7b4"));
            text2.setTextColor(Color.parseColor("#a7a7b4"));
            text3.setTextColor(Color.BLACK);
            text4.setTextColor(Color.parseColor("#a7a7b4"));
            textShop.setTextColor(Color.parseColor("#a7a7b4"));

            // The Discover fragment is created on the first visit; later visits reshow layout_home
            // and resume the battle fragment shown there.
            if (homeFragment == null) {
                homeFragment = new DiscoverFragment();
                showFragment(homeFragment, false);
            } else {
                homeLayoutView.setVisibility(View.VISIBLE);
                if (homeFragment != null) {
                    homeFragment.onVisible();
                }

                if (currentBattleFragment != null) {
                    currentBattleFragment.onResume();
                }
            }

            // Each switch to Discover asks MissionManager to check reward 15 and shows the
            // completion screen on success.
            MissionManager.getInstance(this).checkReward(15, new MissionManager.MissionRewardCallback() {
                @Override
                public void onSuccess(boolean success, Challenge challenge) {
                    if (success) {
                        CommonUtils.startMissionComplete(MainActivity.this, challenge.getTitle(), challenge.getSuccess_message());
                    }
                }

                @Override
                public void onFail() {

                }
            });

        } else if (tab == HomeTab.AVATAR_SHOP) {

            btn0.setImageResource(R.drawable.home_off);
            icon1Fg.setVisibility(View.VISIBLE);
            btn2.setImageResource(R.drawable.videos_off);
            btn3.setImageResource(R.drawable.discover_off);
            btn4.setImageResource(R.drawable.me_off);
            shopBtn.setImageResource(R.drawable.shop_on);
            text0.setTextColor(Color.parseColor("#a7a7b4"));
            text1.setTextColor(Color.parseColor("#a7a7b4"));
            text2.setTextColor(Color.parseColor("#a7a7b4"));
            text3.setTextColor(Color.parseColor("#a7a7b4"));
            text4.setTextColor(Color.parseColor("#a7a7b4"));
            textShop.setTextColor(Color.BLACK);

            // A new shop fragment is made on every switch, but replaceContentFragment keeps an
            // existing ShopHomeFragment2.
            replaceContentFragment(new ShopHomeFragment2());
        } else if (tab == HomeTab.ME_notuse) {

            btn0.setImageResource(R.drawable.home_off);
            icon1Fg.setVisibility(View.VISIBLE);
            btn2.setImageResource(R.drawable.videos_off);
            btn3.setImageResource(R.drawable.discover_off);
            btn4.setImageResource(R.drawable.me_on);
            shopBtn.setImageResource(R.drawable.shop_off);
            text0.setTextColor(Color.parseColor("#a7a7b4"));
            text1.setTextColor(Color.parseColor("#a7a7b4"));
            text2.setTextColor(Color.parseColor("#a7a7b4"));
            text3.setTextColor(Color.parseColor("#a7a7b4"));
            text4.setTextColor(Color.BLACK);
            textShop.setTextColor(Color.parseColor("#a7a7b4"));

            Fragment fragment = new MyPageFragment();
            Bundle params = new Bundle();
            params.putBoolean("is_mypage", true);
            fragment.setArguments(params);

            replaceContentFragment(fragment);
        }

        // Hidden tabs are paused after the switch: Discover's fragment and battle, and the videos
        // children.
        if (tab != HomeTab.DISCOVER) {
            if (homeFragment != null) {
                homeFragment.onTabHidden();
            }
        }

        if (currentTab != HomeTab.DISCOVER) {
            if (currentBattleFragment != null) {
                currentBattleFragment.onPause();
            }
        }

        if (currentTab != HomeTab.VIDEOS) {
            if (videoTabController != null) {
                videoTabController.pauseChildren();
            }
        }
    }

    /**
     * Shows the artist image and name on the artists tab and saves both so setupMain can restore
     * them; view lookup or load failures are ignored.
     */
    public void setArtistTabProfile(String url, String profileName) {

        try {
            RoundedImageView btn1 = (RoundedImageView) findViewById(R.id.icon_bottom1);
            View icon1Fg = findViewById(R.id.icon_bottom1_fg);
            TextView text1 = (TextView) findViewById(R.id.text_bottom1);

            Glide.with(this).load(url).into(btn1);

            // hide fg
            icon1Fg.setVisibility(View.GONE);
            text1.setText(profileName);

            // save data
            AppPrefs.setLastSelectArtistImgUrl(this, url);
            AppPrefs.setLastSelectArtistName(this, profileName);
        } catch (Exception e) {
        }
    }

    public void addBottomBehaviorListener(QuickHideBehavior.RestartAnimationListener listener) {
        if (bottomBehavior != null) {
            bottomBehavior.addListener(listener);
        }
    }

    /**
     * Today battles are keyed "today" and project battles by contest idx; nextAutoBattle's ending
     * reads the contest key.
     */
    public void saveLastWinStillcut(String stillcutPath, boolean isProjectBattle, String contestIdx) {
        AppPrefs.setLastWinStillcutUrl(this, (!isProjectBattle) ? "today" : contestIdx, stillcutPath);
    }

    public void addVideoItem(BattleItemInfo vi) {
        if (videoTabController != null) {
            videoTabController.addWinner(vi);
        }
    }

    /**
     * Puts the bottom menu back in place and resets the videos scroll when on that tab.
     */
    public void resetBottomMenu() {
        bottomMenuLayout.setTranslationY(0);
        if (bottomBehavior != null) {
            bottomBehavior.show();
        }

        if (currentTab == HomeTab.VIDEOS) {
            if (videoTabController != null) {
                videoTabController.resetBattleScroll();
            }
        }
    }

    /**
     * Opens the reply input with the keyboard; the click listeners are reassigned on each call.
     * Tapping the backdrop closes it, and send broadcasts a non-empty message as a thanks reply
     * before clearing the field.
     */
    public void showReplyInput() {

        findViewById(R.id.layout_main_input).setVisibility(View.VISIBLE);

        if (replyInput == null) {
            replyInput = (EditText) findViewById(R.id.et_main_reply);
        }

        replyInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(replyInput, InputMethodManager.SHOW_IMPLICIT);

        findViewById(R.id.layout_main_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReplyInput();
            }
        });

        findViewById(R.id.tv_main_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String replyMessage = replyInput.getText().toString();

                if (TextUtils.isEmpty(replyMessage)) {
                    Toast.makeText(MainActivity.this, "input reply message!", Toast.LENGTH_SHORT).show();
                } else {

                    // broadcast to send reply
                    Intent intent = new Intent("com.britevia.amazer.ACTION_BATTLE_THANKS_REPLY");
                    intent.putExtra("reply_msg", replyMessage);
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

                    // hide view
                    hideReplyInput();

                    replyInput.setText("");
                }
            }
        });
    }

    /**
     * battle
     */
    public void startAutoBattle(ContestInfo contest) {

        final LoadingDialog2 dialog = new LoadingDialog2(this);
        dialog.show();

        battleItemIndex = -1;
        contestInfo = contest;

        autoBattleIndex = AppPrefs.getLastAutoBattle(this, contest.getIdx());

        if (autoBattleIndex != -1) {
            battleItemIndex++;
        }

        new AutoBattlesRequest(this, AppPrefs.getLoginIdx(this), contestInfo.getIdx(), autoBattleIndex, battlePageSize)
                .setSuccessListener(new ApiResponse.SuccessListener<ArrayList<BattleItemInfo>>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, ArrayList<BattleItemInfo> result) {

                        // An empty page shows nothing; the toast appears only when there was no
                        // saved position.
                        battleItemList = result;
                        if (battleItemList != null && battleItemList.size() > 0) {
                            nextAutoBattle();
                        } else {
                            if (autoBattleIndex == -1) {
                                Toast.makeText(MainActivity.this, "no battle found!", Toast.LENGTH_SHORT).show();
                            }
                        }

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).execute(this);
    }

    /**
     * Pops the current fragment, then shows a new BattleFragment with the last built battleBundle.
     */
    public void showBattleFragment() {

        popFragment();

        battleFragment = new BattleFragment();

        battleFragment.setArguments(battleBundle);

        showFragment(battleFragment, true);
    }

    /**
     * Checks camera, microphone and storage permissions in that order; each missing one returns,
     * and its granted callback reenters openCamera to check the next. Rationale shows a toast,
     * permanent denial offers the app settings (request 32), and once all are granted the loading
     * dialog shows and the camera screen starts (51).
     */
    public void openCamera() {

        if (!checkAmazerPermission(Manifest.permission.CAMERA, false, new TypeKitBaseActivity.PermissionListener() {
            @Override
            public void onPermissionRationale() {
                Toast.makeText(MainActivity.this, R.string.pick_video_need_permission_camera, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.pick_video_need_permission_never_camera);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Go to settings!
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivityForResult(intent, 32);
                    }
                });

                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

                builder.show();

            }

            @Override
            public void onPermissionGranted() {
                openCamera();
            }
        })) {
            return;
        }

        if (!checkAmazerPermission(Manifest.permission.RECORD_AUDIO, false, new TypeKitBaseActivity.PermissionListener() {
            @Override
            public void onPermissionRationale() {
                Toast.makeText(MainActivity.this, R.string.pick_video_need_permission_mic, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.pick_video_need_permission_never_mic);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Go to settings!
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivityForResult(intent, 32);
                    }
                });

                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

                builder.show();

            }

            @Override
            public void onPermissionGranted() {
                openCamera();
            }
        })) {
            return;
        }

        if (!checkAmazerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, false, new TypeKitBaseActivity.PermissionListener() {
            @Override
            public void onPermissionRationale() {
                Toast.makeText(MainActivity.this, R.string.pick_video_need_permission, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.pick_video_need_permission_never);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Go to settings!
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivityForResult(intent, 32);
                    }
                });

                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });

                builder.show();

            }

            @Override
            public void onPermissionGranted() {
                openCamera();
            }
        })) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.progress_loading);
        loadingDialog = builder.show();
        startActivityForResult(new Intent(this, CameraDemoActivity_new.class), 51);
    }

    /**
     * Reads the "|"-separated content ids voted in this battle and maps each to its item in order;
     * "5|9" yields the items with content ids 5 and 9, and unknown ids are dropped.
     */
    public void showTodayAmazerResult() {
        String endingVoteResult = AppPrefs.getAmazingContentIds(this, currentBattle.getId());
        ArrayList<BattleItemInfo> endingVoteInfo = new ArrayList<BattleItemInfo>();
        String[] voteIds = endingVoteResult.split("\\|");

        if (voteIds != null) {
            for (String id : voteIds) {
                if (!TextUtils.isEmpty(id)) {
                    for (BattleItemInfo info : currentBattle.getTodayBattleItemInfoList()) {
                        if (id.equals(info.getUser_content_idx())) {
                            endingVoteInfo.add(info);
                            break;
                        }
                    }
                }
            }
        }

        AnalyticsHelper.getInstance(this).logEvent("todayamazer_amazing_complete");

        Fragment fragment = new BattleEndingFragment2();
        Bundle params = new Bundle();
        params.putParcelableArrayList("battle_list", endingVoteInfo);
        params.putString("project_idx", currentBattle.getProjectIdx());
        fragment.setArguments(params);

        showFragment(fragment, false);
    }

    /**
     * Advances to the next today pair, showing the result when none is left.
     */
    public void nextTodayBattle(boolean isToday) {
        showTodayBattle(isToday, false);
    }

    /**
     * Shows the pair for battleRound of the current today battle, after incrementing the round
     * when isToday is false. Round 0 shows the today list fragment instead of a battle; past the
     * last pair the result screen appears unless noResult is set.
     */
    public void showTodayBattle(boolean isToday, boolean noResult) {

        if (battleInfoList == null) {
            return;
        }

        if (!isToday) {
            battleRound++;
        }

        currentBattle = battleInfoList.get(currentBattleIndex);

        if (contestInfo != null) {
            currentBattle.setInfo_url(currentBattle.getInfo_url());
        }

        ArrayList<BattleItemInfo> infoList = currentBattle.getTodayBattleItemInfoList();
        BattleItemInfo topInfo = null;
        BattleItemInfo bottomInfo = null;
        int totalRound = 0;
        boolean isLastBattle = false;

        try {
            // With 6 items, round 1 takes items 2 and 3 with 3 rounds in total, and probing item 4
            // succeeds, so it is not last; round 2 takes items 4 and 5, probing item 6 throws, so
            // it stays last. A missing item leaves top or bottom null.
            topInfo = infoList.get((battleRound * 2));
            bottomInfo = infoList.get((battleRound * 2) + 1);
            totalRound = infoList.size() / 2;
            isLastBattle = true;

            // a next pair exists: not the last battle
            infoList.get((battleRound + 1) * 2);
            isLastBattle = false;
        } catch (Exception e) {
        }

        if (topInfo != null && bottomInfo != null) {
            battleBundle = new Bundle();
            battleBundle.putBoolean("is_today", true);
            battleBundle.putBoolean("is_last_today", isLastBattle);
            battleBundle.putParcelable("battleinfo", currentBattle);
            battleBundle.putParcelable("topInfo", topInfo);
            battleBundle.putParcelable("bottomInfo", bottomInfo);
            battleBundle.putInt("total_battle", totalRound);
            battleBundle.putInt("now_battle", battleRound + 1);

            // The first round opens the list fragment with the whole item list.
            if (battleRound == 0) {

                Bundle params = new Bundle();
                params.putParcelableArrayList("battle_list", currentBattle.getTodayBattleItemInfoList());
                Fragment fragment = new TodayAmazerFragment();
                fragment.setArguments(params);
                showFragment(fragment, false);
            } else {
                battleFragment = new BattleFragment();
                battleFragment.setArguments(battleBundle);
                showFragment(battleFragment, true);
            }
        } else if (!noResult) {
            showTodayAmazerResult();
        }
    }

    /**
     * On the videos tab the controller moves to its next battle. Otherwise the next pair of the
     * page becomes a project battle in random order; when the page is used up, a short page shows
     * the contest ending and a full page fetches the next one.
     */
    public void nextAutoBattle() {

        if (currentTab == HomeTab.VIDEOS) {
            returnToBattle = false;
            if (videoTabController != null) {
                videoTabController.moveToNext();
            }

            return;
        }

        ++battleItemIndex;

        BattleItemInfo leftInfo = null;
        BattleItemInfo rightInfo = null;

        try {
            leftInfo = battleItemList.get((battleItemIndex * 2));
            rightInfo = battleItemList.get((battleItemIndex * 2) + 1);
        } catch (Exception e) {
        }


        if (leftInfo != null && rightInfo != null) {

            BattleInfo battleInfo = new BattleInfo();
            battleInfo.setId(leftInfo.getContest_idx());
            battleInfo.setProjectIdx(leftInfo.getIdx());
            battleInfo.setProjectName(leftInfo.getProject_name());
            battleInfo.setTitle(leftInfo.getContest_name());
            battleInfo.setInfo_url(contestInfo.getInfo_url());

            battleBundle = new Bundle();
            battleBundle.putParcelable("battleinfo", battleInfo);

            // shuffle position
            int rand = new Random().nextInt(100);
            if (((rand + 1) % 2) == 0) {
                battleBundle.putParcelable("topInfo", leftInfo);
                battleBundle.putParcelable("bottomInfo", rightInfo);
            } else {
                battleBundle.putParcelable("topInfo", rightInfo);
                battleBundle.putParcelable("bottomInfo", leftInfo);
            }

            battleBundle.putBoolean("is_today", false);
            battleBundle.putBoolean("is_start", true);
            battleBundle.putBoolean("project_battle", true);
            // The absolute position of the pair: saved position 30 and pair 2 give 34; with no
            // saved position the base is 0.
            battleBundle.putInt("auto_battle_index", ((autoBattleIndex != -1) ? autoBattleIndex : 0) + (battleItemIndex * 2));

            // When the intro is not visible the battle starts without its start flag.
            if (!AppPrefs.isIntroVisible(this)) {
                battleBundle.putBoolean("is_start", false);
            }

            battleFragment = new BattleFragment();
            battleFragment.setArguments(battleBundle);

            showFragment(battleFragment, true);

        } else {
            // A page shorter than battlePageSize means the contest is exhausted; a full page
            // fetches the next one from the position saved in prefs.
            if (battleItemList.size() < battlePageSize) {
                Fragment fragment = new BattleEndingFragment();
                Bundle params = new Bundle();
                params.putString("stillcut_url", AppPrefs.getLastWinStillcutUrl(this, contestInfo.getIdx()));
                params.putString("project_name", contestInfo.getTitle());
                params.putString("project_idx", contestInfo.getIdx());
                params.putBoolean("project_battle", true);
                fragment.setArguments(params);
                showFragment(fragment, false);
            } else {
                startAutoBattle(contestInfo);
            }
        }
    }

    public void prepareBack(boolean needCheck) {
    }

    /**
     * Forwards the tourney winner to the videos controller.
     */
    public void onTourneyWinner(BattleItemInfo info) {
        if (videoTabController != null) {
            videoTabController.addWinner(info);
        }
    }

    // Hooks of a battle shown by MainActivity itself; the video tab's FeedHomeFragment2 draws the
    // battle's title bar and keeps its rounds.
    public void setBattleSwiped(boolean swiped) {
    }

    public void showBattleTitle(boolean isBattleHome, String projectName, String title) {
    }

    public void onBattleVoted() {
    }

    /**
     * Reads the advertising id off the main thread and registers it for a logged-in user only when
     * it differs from the last registered id, which is saved after a 200 response.
     */
    private class AdvertisingIdTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            AdvertisingIdClient.Info adInfo;
            String adId = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                adId = adInfo.getId();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }

            return adId;
        }

        @Override
        protected void onPostExecute(final String adId) {
            if (adId != null) {

                try {
                    final String userIdx = AppPrefs.getLoginIdx(getApplicationContext());
                    final String lastAdId = AppPrefs.getLastAdId(getApplicationContext());

                    // update server only when the ad id changed
                    if (!TextUtils.isEmpty(userIdx)) {
                        if (!adId.equals(lastAdId)) {
                            ApiClient.getInstance(getApplicationContext()).getApi().registerAdId(adId).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    if (response.code() == 200) {
                                        AppPrefs.setLastAdId(getApplicationContext(), adId);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Tabs of the bottom menu; switchTab and onBackPressed branch on them by name.
     */
    public enum HomeTab {
        HOME, ARTISTS, VIDEOS, DISCOVER, AVATAR_SHOP, ME_notuse
    }


}
