/*
 * Shows a fan connect campaign screen: a header with banner, progress toward a score goal, ticket
 * and live-entry controls, and a paged list of comments below it. onCreate reads the channel and
 * connect records from the intent bundle, builds the header and list, then fetches fresh connect
 * data and the first comment page. A tap on the connect button goes to onConnectClicked, which
 * weighs campaign status, live link, live start time and a server reward check to call the connect
 * API, offer a ticket purchase, or open the live activity. The fields connectInfo and liveInfo are
 * shared state; updateHeader, updateProgress and updateCommentCount redraw from them after each
 * response that changes them, while CountdownHandler ticks toward the live start and flips
 * entryState to ENTER.
 */
package com.britevia.amazer.ui;

import paging.EndlessScrollListener;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.LiveUnityActivity;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.LiveInfo;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.data.retrofit.IdolConnectInfo;
import com.britevia.amazer.data.retrofit.PostReplyInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.feed.ReplyAdapter;

import dialogs.InfoDialog;
import dialogs.InfoDialog2;
import dialogs.TicketSuccessDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the header's comment input views can route taps into onClick;
 * most other buttons get anonymous listeners inside updateHeader.
 */
public class IdolConnectActivity extends ApiBaseActivity implements View.OnClickListener {

    private ImageView appbarShadow;
    private EndlessScrollListener endlessScroll;
    private RecyclerView listView;

    /**
     * Running total of vertical scroll deltas from the list, used only to toggle the app bar
     * shadow; it resets to zero only when the activity is recreated.
     */
    private long scrollOffset = 0;

    /**
     * Both records arrive from the launching intent's bundle; connectInfo is replaced wholesale by
     * loadConnectInfo, so nested callbacks read the field rather than holding a copy.
     */
    private IdolChannelInfo channelInfo;
    private IdolConnectInfo connectInfo;
    /**
     * Backing list owned by replyAdapter; loadReplies appends to it in place and onActivityResult
     * inserts at index 0, each followed by notifyDataSetChanged.
     */
    private ArrayList<PostReplyInfo> replies;
    private ReplyAdapter replyAdapter;

    /**
     * Stays null until loadLiveInfo succeeds; updateHeader and updateProgress skip the ticket and
     * live parts while it is null, and onConnectClicked requests it instead of acting.
     */
    private LiveInfo liveInfo;
    private TextView remainTimeView;
    private CountdownHandler countdownHandler;
    /**
     * Set in onDestroy so CountdownHandler stops rescheduling its one-second tick.
     */
    private boolean destroyed = false;
    /**
     * Milliseconds left until the live starts; -1 until CountdownHandler.start sets it, then
     * lowered by 1000 on every tick.
     */
    private long remainMillis = -1;
    /**
     * Inflated once in setupHeader and handed to the adapter; every header lookup goes through
     * findViewById on this view, so update methods must not run before setupHeader.
     */
    private View headerView;

    private enum EntryState {
        ENTER, DONE, BEFORE
    }
    /**
     * Chosen in updateHeader from ticket ownership and live timing, and switched to ENTER by
     * CountdownHandler; while still null the enter button falls through to its not-started dialog
     * branch.
     */
    private EntryState entryState;

    /**
     * Buys a live ticket with the connect's live index and reward key. A progress dialog shows
     * until the response returns, and on success the ticket flag is set locally so updateHeader
     * can swap the connect button for the enter button without a reload.
     */
    private void purchaseTicket() {
        showProgressDialog();

        requestAPI(mRestrulApiService.getApi().purchaseWelraRa(connectInfo.getLive_idx(), connectInfo
                .getReward_key()), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                dismissProgressDialog();
                connectInfo.setTicket(true);
                updateHeader();
                InfoDialog infoDialog = new InfoDialog();
                infoDialog.setContent(null, getString(R.string.connect_live_ticket_success), true);
                infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");
            }

            @Override
            public void onResponseFail(int code, String errorCode, String errorMsg) {
                dismissProgressDialog();

                // Only an insufficient balance gets its own dialog here; any other failure just
                // closes the progress dialog.
                if ("INSUFFICIENT_BALANCE".equals(errorCode)) {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setTitleAndDescription(getString(R.string.idol_connect_not_enough_coin_title), getString(R.string.idol_connect_not_enough_coin_desc));
                    infoDialog.setConfirmCallback(new InfoDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Type 0 opens the purchase screen in the coin mode, matching the coin
                            // wording of this dialog; requestConnect passes 1 for diamond prices.
                            Intent intent = new Intent(IdolConnectActivity.this, BuyDiaCoinActivity.class);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                    // Analytics is wrapped so any exception while building or sending the event,
                    // for example a null channelInfo when the bundle lacked it, never interrupts
                    // the dialog flow.
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("artist_idx", channelInfo.getArtist_idx());
                        AnalyticsHelper.getInstance(IdolConnectActivity.this).trackEvent("amz_connect_fail_cash_" + connectInfo.getIdx(), bundle);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Decides what a connect tap does. For a live-linked campaign (live index not -1) the choice
     * depends on whether the connect period is over, whether the live has reached its start time,
     * and whether the live status is open; other campaigns go straight to requestConnect. For
     * example, a period that ended with a live already started but not open yields the live-ended
     * dialog.
     */
    private void onConnectClicked() {
        // A true return means a guest sign-in popup was shown, so nothing else happens for guests.
        if (CommonUtils.showGuestPopup(this)) return;
        if (connectInfo == null) return;

        // Status strings wait and close block the action with a dialog before any network call.
        if ("wait".equals(connectInfo.getStatus())) {
            InfoDialog infoDialog = new InfoDialog();
            infoDialog.setContent(null, getString(R.string.idol_connect_waiting_desc), true);
            infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

        } else if ("close".equals(connectInfo.getStatus())) {
            InfoDialog infoDialog = new InfoDialog();
            infoDialog.setContent(null, getString(R.string.idol_connect_close_desc), true);
            infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

        } else {
            if (connectInfo.getLive_idx() != -1) {
                // The live details have not loaded yet, so they are requested again first.
                if (liveInfo == null) {
                    loadLiveInfo(true);
                    return;
                }
                // Server time past the connect end date means tickets can no longer be earned by
                // connecting, so the flow turns to ticket checks and purchase.
                if (connectInfo.getServer_date_long() > connectInfo.getEnd_date_long()) {
                    if (liveInfo.getServer_date_long() >= liveInfo.getStart_date_long()) {
                        if (!"open".equals(liveInfo.getStatus())) {
                            InfoDialog infoDialog = new InfoDialog();
                            infoDialog.setContent(null, getString(R.string.connect_live_end_desc), true);
                            infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");
                        } else {
                            // Period over and live open: checkReward launches the live when the
                            // reward exists, otherwise offers a purchase with the not-have
                            // message.
                            checkReward(R.string.connect_live_ticket_not_have_desc, true);
                        }
                    } else {
                        // Live not started yet: with isLive false, checkReward either offers a
                        // purchase or shows the start-not-yet dialog.
                        showLiveMessage(R.string.connect_live_ticket_not_have_desc);

                    }

                } else {
                    // Period still running: the already-have message lets checkReward connect
                    // right away when no reward exists; isLive is true only when the live has
                    // started and is open, which sends ticket holders straight into the live.
                    checkReward(R.string.connect_live_ticket_already_have_desc, (liveInfo.getServer_date_long() >= liveInfo.getStart_date_long() && "open".equals(liveInfo.getStatus())));
                }

            } else {
                requestConnect();
            }
        }
    }

    /**
     * Same as checkReward with isLive false, used for the live-not-started case.
     */
    private void showLiveMessage(int msgId) {
        checkReward(msgId, false);

    }

    /**
     * Asks the server whether the user already holds the reward for this connect and acts on the
     * boolean field reward. msgId doubles as a mode switch: the already-have string means
     * connecting is still possible, while any other string means a ticket must be bought. If the
     * payload is not an object or has no reward field, only the progress dialog is closed.
     */
    private void checkReward(int msgId, boolean isLive) {
        showProgressDialog();

        requestAPI(mRestrulApiService.getApi().checkConnectReward(connectInfo.getArtist_idx(), connectInfo.getIdx()), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                JsonElement jsonElement = getJsonData(result);

                if (jsonElement != null && jsonElement.isJsonObject()) {
                    JsonObject obj = jsonElement.getAsJsonObject();

                    if (obj != null && obj.has("reward")) {
                        JsonElement rewardElement = obj.get("reward");
                        boolean success = rewardElement.getAsBoolean();

                        // No reward yet: in already-have mode the connect request is sent at once;
                        // otherwise the message is shown with a confirm that starts
                        // purchaseTicket.
                        if (!success) {
                            if (msgId == R.string.connect_live_ticket_already_have_desc) {
                                requestConnect();

                            } else {
                                InfoDialog infoDialog = new InfoDialog();
                                infoDialog.setTitleAndDescription(null, getString(msgId));
                                infoDialog.setConfirmCallback(new InfoDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        purchaseTicket();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");
                                dismissProgressDialog();
                            }
                            // The early return skips the dismiss at the end of the success
                            // handler, which is why the purchase branch dismisses the dialog
                            // itself.
                            return;
                        }

                        // Reward held and live running: store the notification title, text and
                        // banner in preferences, then start the live activity.
                        if (isLive) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("title", "Showtime LIVE");
                                jsonObject.put("text", connectInfo.getTitle());
                                jsonObject.put("imgUrl", connectInfo.getBanner());
                                // The JSON is built in a try block because JSONObject.put declares
                                // a checked exception; a failure only leaves the preference
                                // unchanged.
                                AppGlobals.AppPrefs.setLiveForegroundNotiData(IdolConnectActivity.this, jsonObject.toString());

                            } catch (Exception e) {

                            }

                            Intent intent = new Intent(IdolConnectActivity.this, LiveUnityActivity.class);
                            intent.putExtra("user_idx", AppGlobals.AppPrefs.getLoginIdx(IdolConnectActivity.this));
                            intent.putExtra("live_idx", (long) liveInfo.getIdx());

                            // Request code 66 is matched in onActivityResult, which broadcasts the
                            // avatar refresh action when the live activity returns.
                            startActivityForResult(intent, 66);

                        } else if (msgId == R.string.connect_live_ticket_already_have_desc) {
                            InfoDialog infoDialog = new InfoDialog();
                            infoDialog.setTitleAndDescription(null, getString(msgId));
                            infoDialog.setConfirmCallback(new InfoDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    requestConnect();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                        } else {
                            // Reward held, live not started: an informational dialog whose
                            // callbacks do nothing.
                            InfoDialog infoDialog = new InfoDialog();
                            infoDialog.setContent(null, getString(R.string.connect_live_start_not_yet), true);
                            infoDialog.setConfirmCallback(new InfoDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");
                        }
                    }
                }

                dismissProgressDialog();
            }

            @Override
            public void onResponseFail(int code, String errorCode, String errorMsg) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Refetches this connect from the server and replaces connectInfo with the parsed copy. For
     * live-linked connects it chains into loadLiveInfo(true), which redraws header, progress and
     * comment count; otherwise only progress and count are redrawn, so header text is not
     * refreshed on this path. Failures are ignored and the old record stays.
     */
    private void loadConnectInfo() {
        requestAPI(mRestrulApiService.getApi().getArtistConnect(connectInfo.getArtist_idx(), connectInfo.getIdx()), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                JsonElement jsonElement = getJsonData(result);

                if (jsonElement != null && jsonElement.isJsonObject()) {
                    IdolConnectInfo updateInfo = new Gson().fromJson(jsonElement, IdolConnectInfo.class);

                    if (updateInfo != null) {
                        connectInfo = updateInfo;

                        if (connectInfo.getLive_idx() != -1) {
                            loadLiveInfo(true);

                        } else {
                            updateProgress(connectInfo);
                            updateCommentCount();
                        }
                    }
                }
            }

            @Override
            public void onResponseFail(int code, String errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Loads one page of 20 comments. A null lastIdx means first page: the list is cleared and a
     * progress dialog shown; otherwise lastIdx is the index of the last loaded comment, used as
     * the paging cursor for the next page.
     */
    private void loadReplies(final String lastIdx) {
        if (lastIdx == null) {
            replies.clear();
            replyAdapter.notifyDataSetChanged();

            showProgressDialog();
        }

        requestAPI(mRestrulApiService.getApi().getConnectComments(connectInfo.getIdx(), null, lastIdx, 20), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                // The progress dialog was only shown for the first page, so it is closed only in
                // that case.
                if (lastIdx == null) dismissProgressDialog();

                JsonElement jsonElement = getJsonData(result);

                if (jsonElement != null && jsonElement.isJsonArray()) {
                    JsonArray repliesElement = jsonElement.getAsJsonArray();

                    Iterator<JsonElement> iterator = repliesElement.iterator();
                    Gson gson = new Gson();

                    while (iterator.hasNext()) {
                        JsonElement element = iterator.next();

                        PostReplyInfo replyInfo = gson.fromJson(element, PostReplyInfo.class);

                        if (replyInfo != null) {
                            // The server returns a relative profile image path, so the media host
                            // base is prefixed on each top-level reply and on each of its child
                            // replies before they reach the adapter.
                            replyInfo.setProfile_img("https://cdn.media.example/up" + replyInfo.getProfile_img());

                            if (replyInfo.getChildList() != null) {
                                for (PostReplyInfo childInfo : replyInfo.getChildList()) {
                                    childInfo.setProfile_img("https://cdn.media.example/up" + childInfo.getProfile_img());
                                }
                            }

                            replies.add(replyInfo);
                        }
                    }

                    // A page shorter than 20 is taken as the end: the current total goes to
                    // setMaxCount. For example, pages of 20, 20 and 7 leave 47 replies and a max
                    // count of 47.
                    if (repliesElement.size() < 20) {
                        endlessScroll.setMaxCount(replies.size());
                    }

                    replyAdapter.notifyDataSetChanged();
                }

                // setLoaded is called on success and on failure so the scroll listener can request
                // a later page.
                endlessScroll.setLoaded();
            }

            @Override
            public void onResponseFail(int code, String errorCode, String errorMsg) {
                endlessScroll.setLoaded();


                if (lastIdx == null) dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches the live record for connectInfo's live index into liveInfo, copying the HLS stream
     * address from the nested video object when present. updateInfo true also redraws the header,
     * progress and comment count; on failure only progress and count are redrawn, so the header
     * keeps its previous live state.
     */
    private void loadLiveInfo(final boolean updateInfo) {
        requestAPI(mRestrulApiService.getApi().getLiveInfoById(connectInfo.getLive_idx()), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                JsonElement jsonElement = getJsonData(result);

                if (jsonElement != null && jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    Gson gson = new Gson();
                    liveInfo = gson.fromJson(jsonElement, LiveInfo.class);

                    if (jsonObject.has("video") && jsonObject.get("video").isJsonObject()) {
                        JsonObject videoObject = jsonObject.get("video").getAsJsonObject();

                        if (videoObject.has("hls")) {
                            liveInfo.setVideoUrl(videoObject.get("hls").getAsString());
                        }
                    }
                }

                // Runs even when the payload was not an object, in which case liveInfo keeps its
                // earlier value, possibly null.
                if (updateInfo) {
                    updateHeader();
                    updateProgress(connectInfo);
                    updateCommentCount();
                }
            }

            @Override
            public void onResponseFail(int code, String errorCode, String errorMsg) {
                if (updateInfo) {
                    updateProgress(connectInfo);
                    updateCommentCount();
                }
            }
        });
    }

    /**
     * Writes the count from connectInfo into the header; string concatenation turns the number
     * into text.
     */
    private void updateCommentCount() {
        if (connectInfo == null) return;

        TextView textComments = (TextView) headerView.findViewById(R.id.text_comment_count);
        textComments.setText("" + connectInfo.getComments());
    }

    /**
     * Sends one connect action for the current campaign. On success a live-linked connect grants a
     * ticket and shows the ticket dialog, while a plain connect shows a success dialog; in both
     * cases the local total score grows by one action's score so the progress bar moves without a
     * reload. Each known error code maps to its own dialog, and unknown codes get a generic
     * not-available dialog.
     */
    private void requestConnect() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("artist_idx", channelInfo.getArtist_idx());
            AnalyticsHelper.getInstance(this).trackEvent("amz_connect_try_" + connectInfo.getIdx(), bundle);
        } catch (Exception e) {

        }

        showProgressDialog();

        requestAPI(mRestrulApiService.getApi().createArtistConnect(connectInfo.getArtist_idx(), connectInfo.getIdx()), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                dismissProgressDialog();

                // Marking the ticket locally and calling updateHeader swaps the connect button for
                // the enter button right away.
                if (connectInfo.getLive_idx() != -1) {
                    connectInfo.setTicket(true);
                    updateHeader();

                    TicketSuccessDialog dialog = new TicketSuccessDialog();
                    dialog.create(getString(R.string.idol_connect_ticket_dialog_title), getString(R.string.idol_connect_ticket_dialog_desc));
                    dialog.show(getSupportFragmentManager(), "dialog_ticket");

                } else {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setContent(getString(R.string.idol_connect_not_available_title), getString(R.string.idol_connect_success_desc), true);
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");
                }

                // For example a total of 900 plus a score of 50 gives 950, and with a max score of
                // 1000 updateProgress then shows 95.0%.
                connectInfo.setTotal_score(connectInfo.getTotal_score() + connectInfo.getScore());
                updateProgress(connectInfo);

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("artist_idx", channelInfo.getArtist_idx());
                    AnalyticsHelper.getInstance(IdolConnectActivity.this).trackEvent("amz_connect_done_" + connectInfo.getIdx(), bundle);
                } catch (Exception e) {

                }

                // Only cash-priced connects log spending; the price string is parsed as a double
                // and truncated, so 3.0 is reported as a count of 3, and a parse failure only
                // skips the event.
                if ("cash".equals(connectInfo.getPrice_type())) try {
                    Bundle bundle = new Bundle();
                    bundle.putString("artist_idx", channelInfo.getArtist_idx());
                    bundle.putInt("count", (int) Double.parseDouble(connectInfo.getPrice()));
                    AnalyticsHelper.getInstance(IdolConnectActivity.this).trackEvent("amz_cash_use_connect_" + connectInfo.getIdx(), bundle);
                } catch (Exception e) {

                }
            }

            @Override
            public void onResponseFail(int code, String errorCode, String errorMsg) {
                dismissProgressDialog();

                if ("CONNECT_ERROR_NOT_FOUND".equals(errorCode)) {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setContent(null, getString(R.string.idol_connect_not_found_desc), true);
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                } else if ("CONNECT_ERROR_NOT_FOUND_USER".equals(errorCode)) {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setContent(null, getString(R.string.idol_connect_not_login_desc), true);
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                } else if ("CONNECT_ERROR_WAIT".equals(errorCode)) {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setContent(null, getString(R.string.idol_connect_waiting_desc), true);
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                } else if ("CONNECT_ERROR_CLOSE".equals(errorCode)) {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setContent(null, getString(R.string.idol_connect_close_desc), true);
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                } else if ("CONNECT_ERROR_TERMINATED_FAIL".equals(errorCode)) {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setContent(null, getString(R.string.idol_connect_terminate_desc), true);
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                } else if ("CONNECT_ERROR_TERMINATED_SUCCESS".equals(errorCode)) {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setContent(null, getString(R.string.idol_connect_terminate_success_desc), true);
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                } else if ("CONNECT_ERROR_LIMIT_COUNT".equals(errorCode)) {
                    InfoDialog infoDialog;

                    // A live-linked connect that hits the count limit already has its ticket, so a
                    // ticket-specific message is shown instead of the general limit text.
                    if (connectInfo != null && connectInfo.getLive_idx() != -1) {
                        infoDialog = new InfoDialog();
                        infoDialog.setContent(null, getString(R.string.connect_live_ticket_enough), true);

                    } else {
                        infoDialog = new InfoDialog();
                        infoDialog.setContent(null, getString(R.string.idol_connect_limit_count_desc), true);
                    }
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("artist_idx", channelInfo.getArtist_idx());
                        AnalyticsHelper.getInstance(IdolConnectActivity.this).trackEvent("amz_connect_fail_limit_" + connectInfo.getIdx(), bundle);
                    } catch (Exception e) {

                    }

                } else if ("CONNECT_ERROR_LIMIT_SCORE".equals(errorCode)) {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setContent(null, getString(R.string.idol_connect_limit_score_desc), true);
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                } else if ("INSUFFICIENT_BALANCE".equals(errorCode)) {
                    // Price types are matched case-insensitively on the substring dia, so a value
                    // such as DIA or dia_price selects the diamond texts; a null or empty type
                    // counts as coin.
                    boolean isDia = connectInfo != null && !TextUtils.isEmpty(connectInfo.getPrice_type()) && connectInfo.getPrice_type().toLowerCase().contains("dia");

                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setTitleAndDescription(getString(isDia ? R.string.idol_connect_not_enough_dia_title : R.string.idol_connect_not_enough_coin_title), getString(isDia ? R.string.idol_connect_not_enough_dia_desc : R.string.idol_connect_not_enough_coin_desc));
                    infoDialog.setConfirmCallback(new InfoDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(IdolConnectActivity.this, BuyDiaCoinActivity.class);
                            // The same flag picks the purchase screen mode, 1 for diamonds and 0
                            // for coins.
                            intent.putExtra("type", isDia ? 1 : 0);
                            startActivity(intent);

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("artist_idx", channelInfo.getArtist_idx());
                        AnalyticsHelper.getInstance(IdolConnectActivity.this).trackEvent("amz_connect_fail_cash_" + connectInfo.getIdx(), bundle);
                    } catch (Exception e) {

                    }

                } else {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setContent(getString(R.string.idol_connect_not_available_title), getString(R.string.idol_connect_not_available_desc), true);
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");
                }
            }
        });
    }

    // Ticks once a second until the live starts, then switches the enter button to ENTER.
    class CountdownHandler extends Handler {
        public CountdownHandler() {

        }

        /**
         * Restarts the countdown from time milliseconds. Removing pending messages first keeps
         * repeated updateHeader calls from stacking several one-second ticks; the display is drawn
         * at once and the first tick is queued a second later.
         */
        public void start(long time) {
            removeMessages(0);

            remainMillis = time;
            updateCountdown();

            sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each tick assumes exactly one second passed; no clock is read, so delivery delays
            // are not corrected.
            remainMillis -= 1000;

            // Once the countdown goes below zero the enter button becomes active. Server times on
            // both records are set to the live start and the live status to open, so later checks
            // in onConnectClicked and updateHeader treat the live as started without refetching.
            // Any exception here, for example a null liveInfo, is swallowed and no further tick is
            // queued.
            if (remainMillis < 0) {
                try {
                    remainTimeView.setText("");
                    Button buttonEnter = headerView.findViewById(R.id.button_enter);
                    buttonEnter.setBackgroundResource(R.drawable.idol_connect_detail_button);
                    buttonEnter.setPadding(0, 0, 0, 0);
                    entryState = EntryState.ENTER;
                    headerView.findViewById(R.id.layout_open_left).setVisibility(View.GONE);

                    connectInfo.setServer_date_long(liveInfo.getStart_date_long());
                    liveInfo.setServer_date_long(liveInfo.getStart_date_long());
                    liveInfo.setStatus("open");

                } catch (Exception e) {

                }

            } else {
                updateCountdown();

                // After onDestroy no new tick is queued; a message already in the queue can still
                // run once.
                if (!destroyed) {
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }

    /**
     * Splits remainMillis into days, hours, minutes and seconds by subtracting each larger unit
     * first. For example 90061000 ms gives 1 day, leaving 3661000, then 1 hour, leaving 61000,
     * then 1 minute and 1 second, shown as 1 Days 01:01:01. The days prefix is left out when zero,
     * so 3600000 ms shows 01:00:00.
     */
    private void updateCountdown() {
        long remainDays = remainMillis / (24 * 60 * 60 * 1000);
        long remainHours = (remainMillis - (24 * 60 * 60 * 1000) * remainDays) / (60 * 60 * 1000);
        long remainMinutes = (remainMillis - (24 * 60 * 60 * 1000) * remainDays - (60 * 60 * 1000) * remainHours) / (60 * 1000);
        long remainSeconds = (remainMillis - (24 * 60 * 60 * 1000) * remainDays - (60 * 60 * 1000) * remainHours - (60 * 1000) * remainMinutes) / 1000;

        String hrs = String.format("%02d", remainHours);
        String min = String.format("%02d", remainMinutes);
        String sec = String.format("%02d", remainSeconds);
        String day = remainDays > 0 ? (remainDays + " Days ") : "";

        if (remainTimeView != null) {
            remainTimeView.setText(day + hrs + ":" + min + ":" + sec);
        }
    }

    /**
     * Must run after replyAdapter exists and with connectInfo set, because it draws the header
     * from connectInfo and registers the header with the adapter. The profile picture comes from
     * the static MainActivity.userInfo, and taps on the input area and send button go to this
     * activity's onClick.
     */
    private void setupHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.row_idol_connect_header, null);

        updateHeader();
        updateProgress(connectInfo);
        updateCommentCount();

        ConstraintLayout headerLayout = headerView.findViewById(R.id.layout_input);
        CircleImageView profileImage = (CircleImageView) headerView.findViewById(R.id.iv_reply_profile_img);

        if (MainActivity.userInfo != null && !TextUtils.isEmpty(MainActivity.userInfo.getProfile_img())) {
            com.bumptech.glide.Glide.with(this).load(MainActivity.userInfo.getProfile_img()).into(profileImage);
        }

        headerView.findViewById(R.id.btn_reply_send).setOnClickListener(this);
        headerLayout.setOnClickListener(this);

        // The footer is turned off and the inflated header is attached as the list's first row
        // through the adapter.
        replyAdapter.setFooterEnabled(false);
        replyAdapter.setHeaderView(headerView, listView);
    }

    /**
     * Draws progress as total score over max score in percent. For example 750 of 1000 gives a bar
     * at 75 and the text 75.0%; 1234 of 1000 gives a bar capped at 100 and text 123.4% when
     * over_score is set, otherwise 100%. At 100 or more the success layout replaces the
     * remaining-score layout.
     */
    private void updateProgress(IdolConnectInfo connectInfo) {
        // Returns early because loadConnectInfo can redraw progress before setupHeader has created
        // the header.
        if (headerView == null) return;

        SeekBar seekbar = headerView.findViewById(R.id.seekbar_connect);
        // The seek bar only displays progress; disabling it stops the user from dragging it.
        seekbar.setEnabled(false);
        ConstraintLayout layoutSuccess = headerView.findViewById(R.id.layout_connect_success);
        TextView textPercent = headerView.findViewById(R.id.text_percent);

        double score = ((double) connectInfo.getTotal_score()) / ((double) connectInfo.getMax_score()) * 100d;

        seekbar.setProgress(score > 100 ? 100 : (int) score);

        if (connectInfo.isOver_score()) {
            // Rounding score times 100 and dividing back keeps two decimals, so 66.6666 becomes
            // 66.67.
            textPercent.setText((double) (Math.round(score * 100d)) / 100d + "%");

        } else {
            textPercent.setText((score > 100 ? "100%" : ((double) (Math.round(score * 100d)) / 100d + "%")));
        }

        if (score >= 100) {
            layoutSuccess.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.layout_connect_togo).setVisibility(View.GONE);

        } else {
            layoutSuccess.setVisibility(View.GONE);
            headerView.findViewById(R.id.layout_connect_togo).setVisibility(View.VISIBLE);

            TextView text_connect_togo = headerView.findViewById(R.id.text_connect_togo);
            TextView text_connect_togo_sub = headerView.findViewById(R.id.text_connect_togo_desc);
            // The remaining text is max minus total, for example 1000 minus 750 gives 250; once
            // liveInfo is loaded for a live-linked connect, the ticket wording and its subtitle
            // are used instead.
            String connect_to_go = String.format(getString(R.string.idol_connect_togo), (connectInfo.getMax_score() - connectInfo.getTotal_score()));

            if (connectInfo.getLive_idx() != -1 && liveInfo != null) {
                connect_to_go = String.format(getString(R.string.idol_connect_ticket),
                        (connectInfo.getMax_score() - connectInfo.getTotal_score()));
                text_connect_togo_sub.setText(R.string.idol_connect_ticket_desc);
            }

            text_connect_togo.setText(connect_to_go);
        }
    }

    /**
     * Redraws every header part that depends on connectInfo and liveInfo and reattaches the click
     * listeners, replacing earlier ones. It is called again after loads, purchases and connects,
     * so each call first resets visibility to a baseline and then applies the current state. It
     * reads headerView and info without null checks, so setupHeader and a non-null connectInfo are
     * required.
     */
    private void updateHeader() {
        // Captured in a final local so the share listener keeps the record that was drawn, even
        // after loadConnectInfo replaces the field.
        final IdolConnectInfo info = connectInfo;

        TextView textConnection = headerView.findViewById(R.id.text_connection);
        TextView textTitle = headerView.findViewById(R.id.text_connect_title);
        TextView textSubtitle = headerView.findViewById(R.id.text_connect_desc);

        ImageView imageView = headerView.findViewById(R.id.iv_banner_img);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // The banner keeps a 338:126 aspect over the screen width minus a 23 dp margin; for
        // example a usable width of 1014 px gives a height of 1014 times 126 over 338, which is
        // 378 px.
        layoutParams.height = (CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, 23)) * 126 / 338;
        imageView.setLayoutParams(layoutParams);

        com.bumptech.glide.Glide.with(this).load(info.getBanner()).into(imageView);

        // Sharing exists only for live-linked connects; the shared text is a link carrying the
        // live index.
        if (info.getLive_idx() != -1) {
            headerView.findViewById(R.id.button_share).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.live.example/live?idx=" + info.getLive_idx());
                    sendIntent.setType("text/plain");

                    Intent shareIntent = Intent.createChooser(sendIntent, null);
                    startActivity(shareIntent);

                    AnalyticsHelper.getInstance(IdolConnectActivity.this).trackEvent("amz_connect_share_detail_" + info.getIdx(), null);
                }
            });

        } else {
            headerView.findViewById(R.id.button_share).setVisibility(View.GONE);
        }

        Button buttonConnect = headerView.findViewById(R.id.button_lets_connect);
        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectClicked();
            }
        });

        Button buttonEnter = headerView.findViewById(R.id.button_enter);
        buttonEnter.setBackgroundResource(R.drawable.idol_connect_detail_button);
        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter button acts on entryState: ENTER starts the live activity, DONE shows
                // the ended dialog, and anything else, including a null state, shows when the live
                // will start.
                if (CommonUtils.showGuestPopup(IdolConnectActivity.this)) {
                    return;
                }

                if (connectInfo == null) return;

                if (entryState == EntryState.ENTER) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("title", "Showtime LIVE");
                        jsonObject.put("text", connectInfo.getTitle());
                        jsonObject.put("imgUrl", connectInfo.getBanner());
                        AppGlobals.AppPrefs.setLiveForegroundNotiData(IdolConnectActivity.this, jsonObject.toString());

                    } catch (Exception e) {

                    }

                    Intent intent = new Intent(IdolConnectActivity.this, LiveUnityActivity.class);
                    intent.putExtra("user_idx",
                            AppGlobals.AppPrefs.getLoginIdx(IdolConnectActivity.this));
                    // The live index is passed as a long, and the live activity is started with
                    // request code 66 as in checkReward.
                    intent.putExtra("live_idx",
                            (long) liveInfo.getIdx());

                    startActivityForResult(intent, 66);

                } else if (entryState == EntryState.DONE) {
                    InfoDialog infoDialog = new InfoDialog();
                    infoDialog.setContent(null, getString(R.string.connect_live_end_desc), true);
                    infoDialog.show(getSupportFragmentManager(), "dialog_infodialog");

                } else {
                    String desc = "";
                    try {
                        // The start date is parsed as UTC in ISO form with milliseconds and a
                        // literal Z, then formatted in the device's time zone as year-month-day
                        // with the time in brackets; a missing or malformed date leaves the
                        // description empty while the dialog still appears.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd (HH:mm)");
                        sdf2.setTimeZone(TimeZone.getDefault());

                        Date date = sdf.parse(liveInfo.getStart_date());

                        desc = "SHOWTIME LIVE : " + sdf2.format(date);

                    } catch (Exception e) {

                    }

                    new InfoDialog2().create(getString(R.string.idol_connect_live_not_started), desc)
                            .show(getSupportFragmentManager(), "dialog_liveinfo");
                }
            }
        });

        Button buttonCoupon = headerView.findViewById(R.id.button_coupon);
        buttonCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.showGuestPopup(IdolConnectActivity.this)) {
                    return;
                }

                Intent intent = new Intent(IdolConnectActivity.this, CouponActivity.class);
                startActivity(intent);
            }
        });

        // Baseline state: no status badge, days-left text hidden but still taking space, paid info
        // and connect button shown.
        TextView textCurrent = headerView.findViewById(R.id.text_connect_current);
        textCurrent.setVisibility(View.GONE);
        TextView textLeft = headerView.findViewById(R.id.text_connect_time_left);
        textLeft.setVisibility(View.INVISIBLE);

        ConstraintLayout layoutPaid = headerView.findViewById(R.id.layout_connect_paid);
        layoutPaid.setVisibility(View.VISIBLE);
        ConstraintLayout layoutButton = headerView.findViewById(R.id.layout_connect_button);
        layoutButton.setVisibility(View.VISIBLE);

        // A running campaign shows the current badge and days left. The int division truncates, so
        // two and a half days before the end shows 2.
        if ("progress".equals(info.getStatus()) && info.getServer_date_long() >= info.getStart_date_long() && info.getServer_date_long() < info.getEnd_date_long()) {
            textCurrent.setVisibility(View.VISIBLE);
            textCurrent.setText(R.string.idol_connect_current);
            textCurrent.setBackgroundResource(R.drawable.idol_connect_current_bg);

            int days = (int) ((info.getEnd_date_long() - info.getServer_date_long()) / (1000 * 60 * 60 * 24));
            textLeft.setText(String.format(getString(R.string.idol_connect_days_left), days));
            textLeft.setVisibility(View.VISIBLE);

        } else if (info.getServer_date_long() > info.getEnd_date_long()) {
            textCurrent.setVisibility(View.VISIBLE);
            textCurrent.setText(R.string.idol_connect_ended);
            textCurrent.setBackgroundResource(R.drawable.idol_connect_ended_bg);
            layoutPaid.setVisibility(View.GONE);
            layoutButton.setVisibility(View.GONE);
        }

        // The remaining-time view and the open-left layout start cleared and hidden, and appear
        // again only when a countdown is started below.
        remainTimeView = headerView.findViewById(R.id.text_live_remain_time);
        remainTimeView.setText("");
        ConstraintLayout layoutOpenLeft = headerView.findViewById(R.id.layout_open_left);
        layoutOpenLeft.setVisibility(View.GONE);

        ConstraintLayout layoutTicket = headerView.findViewById(R.id.layout_ticket);
        layoutTicket.setVisibility(View.GONE);

        // The ticket block appears only after liveInfo has loaded. A held ticket hides the connect
        // button and shows the enter button in one of three states; without a ticket the connect
        // button comes back only while the connect period is still running.
        if (info.getLive_idx() != -1 && liveInfo != null) {
            buttonConnect.setText(R.string.idol_detail_connect_buy_ticket);
            layoutTicket.setVisibility(View.VISIBLE);

            AppCompatImageView imageTicket = headerView.findViewById(R.id.img_ticket);
            TextView textCount = headerView.findViewById(R.id.text_ticket_count);

            if (info.isTicket()) {
                imageTicket.setImageResource(R.drawable.ic_ticket);
                textCount.setText("1");
                textCount.setTextColor(Color.parseColor("#651df7"));

                layoutButton.setVisibility(View.GONE);
                buttonEnter.setVisibility(View.VISIBLE);

                // Started and open means ENTER; started but not open means DONE with a gray
                // button; not yet started means BEFORE with a gray button and a countdown.
                if (liveInfo.getServer_date_long() >= liveInfo.getStart_date_long()) {
                    if ("open".equals(liveInfo.getStatus())) {
                        entryState = EntryState.ENTER;
                        buttonEnter.setText(R.string.idol_detail_connect_enter_live);

                    } else {
                        entryState = EntryState.DONE;
                        buttonEnter.setBackgroundResource(R.drawable.idol_connect_detail_button_gray);
                        buttonEnter.setText("DONE");
                    }

                } else {
                    entryState = EntryState.BEFORE;
                    buttonEnter.setBackgroundResource(R.drawable.idol_connect_detail_button_gray);
                    buttonEnter.setText(R.string.idol_detail_connect_enter_live);

                    // For example a start 90 seconds after server time gives 90000 ms, handed to
                    // the countdown; zero or negative leaves the countdown hidden.
                    long remainTime = liveInfo.getStart_date_long() - liveInfo.getServer_date_long();

                    if (remainTime > 0) {
                        // Bottom padding is added while the countdown layout is visible;
                        // CountdownHandler resets it to zero when the countdown ends.
                        buttonEnter.setPadding(0, 0, 0, CommonUtils.dpToPx(this, 18));

                        layoutOpenLeft.setVisibility(View.VISIBLE);

                        if (countdownHandler == null) {
                            countdownHandler = new CountdownHandler();
                        }

                        countdownHandler.start(remainTime);
                    }
                }

            } else {
                imageTicket.setImageResource(R.drawable.ic_ticket_gray);
                textCount.setText("0");
                textCount.setTextColor(Color.parseColor("#9ba8c5"));

                if (info.getServer_date_long() < info.getEnd_date_long()) {
                    layoutButton.setVisibility(View.VISIBLE);
                }

                buttonEnter.setVisibility(View.GONE);
            }
        }

        textTitle.setText(info.getTitle());
        textSubtitle.setText(info.getSubtitle());

        TextView textCoin = headerView.findViewById(R.id.text_coin);
        ImageView imageFree = headerView.findViewById(R.id.icon_free);
        ImageView imageCoin = headerView.findViewById(R.id.icon_coin);
        View viewLine = headerView.findViewById(R.id.view_free_line);

        // A free price shows the free icon and its line; other types choose the diamond or coin
        // icon with the same case-insensitive dia test as requestConnect.
        if ("free".equals(info.getPrice_type())) {
            imageFree.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);

        } else {
            imageFree.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(info.getPrice_type()) && info.getPrice_type().toLowerCase().contains("dia")) {
                imageCoin.setImageResource(R.drawable.icon_dia_copy);

            } else {
                imageCoin.setImageResource(R.drawable.coindrop);
            }
        }

        // The price string is parsed as a double and truncated for display, so 100.0 shows as 100;
        // a null or non-numeric price throws here.
        textCoin.setText("" + ((int) Double.parseDouble(info.getPrice())));

        TextView textDesc = headerView.findViewById(R.id.text_connect_description);
        textDesc.setText(info.getDescription());
    }

                @Override
                protected void onActivityResult(int requestCode, int resultCode,
                                                @Nullable Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    // Request 35 is the comment input screen; a returned reply is put at the top
                    // of the list and the local comment count rises by one, so no reload is
                    // needed.
                    if (requestCode == 35) {
                        if (resultCode == RESULT_OK) {
                            Bundle bundle = data.getBundleExtra("bundle_data");
                            PostReplyInfo replyInfo = bundle.getParcelable("reply_info");

                            if (replyInfo != null) {
                                replies.add(0, replyInfo);
                                replyAdapter.notifyDataSetChanged();

                                connectInfo.setComments(connectInfo.getComments() + 1);
                                updateCommentCount();
                            }
                        }
                    } else if (requestCode == 66) {
                        // Request 66 is the live activity; on its return a local broadcast asks
                        // listeners in the app to refresh the avatar.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_REFRESH_AVATAR"));
                    }
                }

                @Override
                public void onClick(View view) {
                    // The send button and the input area fall through to the same code, both
                    // opening the comment input screen with request code 35.
                    switch (view.getId()) {
                        case R.id.btn_reply_send:
                        case R.id.layout_input:
                        if (CommonUtils.showGuestPopup(this)) return;

                        Intent intent = new Intent(this, IdolConnectInputActivity.class);
                        intent.putExtra("connect_idx", connectInfo.getIdx());

                        // From Lollipop on, the input area is shared in a scene transition using
                        // its transition name; older versions start the screen without it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivityForResult(intent, 35,
                                    ActivityOptions.makeSceneTransitionAnimation(this,
                                            Pair.create(headerView.findViewById(R.id.layout_input),
                                                    headerView.findViewById(R.id.layout_input).getTransitionName())
                                    ).toBundle());

                        } else {
                            startActivityForResult(intent, 35);
                        }

                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;

                        case R.id.btn_back:
                            finish();
                            break;
                    }
                }

                @Override
                protected void onCreate(@Nullable Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    // Assumes the theme provides an action bar; it is hidden in favor of the
                    // layout's own title bar.
                    getSupportActionBar().hide();

                    setContentView(R.layout.activity_idol_connect);

                    // Both records come from a bundle stored under bundle_data; without it
                    // channelInfo and connectInfo stay null, and setupHeader then fails on
                    // connectInfo.
                    Bundle bundle = getIntent().getBundleExtra("bundle_data");

                    if (bundle != null) {
                        channelInfo = bundle.getParcelable("idol_channel_info");
                        connectInfo = bundle.getParcelable("idol_connect_info");
                    }

                    TextView textView = (TextView) findViewById(R.id.tv_title);
                    if (channelInfo != null) {
                        textView.setText(channelInfo.getName() + " CONNECT");
                    }

                    final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
                    swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The spinner is stopped at once; the reload shows its own progress
                            // dialog for the first comment page.
                            swipeRefreshLayout.setRefreshing(false);

                            // Resetting the scroll listener before reloading lets paging start
                            // over after the list is cleared.
                            endlessScroll.reset();
                            loadConnectInfo();
                            loadReplies(null);
                        }
                    });

                    appbarShadow = findViewById(R.id.iv_appbar_shadow);

                    listView = findViewById(R.id.list);
                    listView.setHasFixedSize(true);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                    listView.setLayoutManager(linearLayoutManager);

                    // The list and adapter are created before setupHeader, which attaches the
                    // header through the adapter.
                    replies = new ArrayList<>();
                    replyAdapter = new ReplyAdapter(this, replies);
                    replyAdapter.setOnReplyClickListener(new ReplyAdapter.ReplyListener() {
                        @Override
                        public void onReplyClick(View view, int pos, PostReplyInfo info) {
                            // Tapping a reply opens that user's profile popup with the user index;
                            // the shared-element transition is tried first and any exception falls
                            // back to a plain start.
                            Intent intent = new Intent(IdolConnectActivity.this, ProfilePopupActivity.class);
                            intent.putExtra("user_id", info.getUser_idx());

                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(IdolConnectActivity.this,
                                            Pair.create(view, view.getTransitionName()));
                                    startActivity(intent, options.toBundle());

                                } else {
                                    startActivity(intent);
                                }

                            } catch (Exception e) {
                                startActivity(intent);
                            }

                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }

                        @Override
                        public void onReplyLongClick(View view, int pos, PostReplyInfo info) {

                        }
                    });

                    setupHeader();

                    listView.setAdapter(replyAdapter);

                    // Created after setupHeader and before the first loadReplies, because reply
                    // callbacks call setLoaded and setMaxCount on it. Each load-more request pages
                    // from the index of the last reply currently in the list.
                    endlessScroll = new EndlessScrollListener(listView,
                            new EndlessScrollListener.LoadMoreCallback() {
                                @Override
                                public void onLoadMore() {
                                    loadReplies(replies.get(replies.size() - 1).getIdx());
                                }
                            });
                    listView.addOnScrollListener(endlessScroll);
                    listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            scrollOffset += dy;

                            // The shadow appears once the list has scrolled down from the top and
                            // disappears when the running offset is back at zero or below.
                            if (scrollOffset <= 0) {
                                appbarShadow.setAlpha(0f);
                            } else {
                                appbarShadow.setAlpha(0.8f);
                            }
                        }
                    });

                    // The first loads run after the header, adapter and scroll listener all exist,
                    // since their callbacks redraw the header and update paging.
                    loadConnectInfo();
                    loadReplies(null);

                    try {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("artist_idx", channelInfo.getArtist_idx());
                        AnalyticsHelper.getInstance(this).trackEvent("amz_connect_view_" + connectInfo.getIdx(), bundle2);
                    } catch (Exception e) {

                    }
                }

                @Override
                protected void onDestroy() {
                    super.onDestroy();

                    destroyed = true;
                }
            }
