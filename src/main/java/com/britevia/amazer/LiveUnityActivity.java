/*
 * Hosts the Unity live-show screen and connects it to a bound live service, the REST API, Google
 * billing and Firebase subtitles. onCreate reads the user and live ids, clears cached chat when
 * the live changes, picks a UI language, then starts the subtitle lookup and the service. Once the
 * service is bound, the connection callback registers the response listener and connects. Events
 * from the live client become named messages pushed to Unity through sendUnityMessage, while
 * amazerAppMessage maps incoming method names to socket sends, API calls or child activities.
 * Shared fields such as mService, mLiveIdx, mMyWalletInfo and mExit tie these paths together, and
 * onDestroy detaches the listeners and stops the service.
 */
package com.britevia.amazer;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.britevia.amazer.billing.BillingDataSource;
import com.britevia.amazer.billing.BillingLiveActivity;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.LiveChatInfo;
import com.britevia.amazer.data.UserWalletInfo;
import com.britevia.amazer.data.retrofit.InAppItemInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.AmazerLiveClient;
import com.britevia.amazer.network.AmazerLiveService;
import com.britevia.amazer.ui.LiveChatActivity;
import com.britevia.amazer.ui.LiveChatInputActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.feed.LiveChatAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Besides the Unity bridge, the activity is the click listener for the overlay chat view that
 * initChatView builds; onClick dispatches on the view id.
 */
public class LiveUnityActivity extends OverrideUnityActivity implements View.OnClickListener {
    /**
     * Read from the intent with -1 as the default when the extra is absent. The -1 value is
     * checked before registering the live listener and when choosing between the ticket and plain
     * authentication requests.
     */
    private long mLiveIdx;
    /**
     * Sent as user_idx in both authentication requests.
     */
    private String mUserIdx;
    /**
     * Cached wallet. It is refreshed by getMyWallet, by purchaseAmazerCoin from wallet.after, and
     * by the billing result for request 26. BUY_SHOP_COIN reads its diamond count before buying.
     */
    private UserWalletInfo mMyWalletInfo;
    /**
     * Set in onDestroy; both Handler subclasses check it first, so no delayed message re-posts
     * itself after the activity is gone.
     */
    private boolean mExit;

    /**
     * Assigned in onServiceConnected. send, needConnect and most amazerAppMessage branches
     * dereference it, so they assume the service is already bound.
     */
    private AmazerLiveService mService;
    private boolean mBound;
    private AmazerDbManager mDBManager;
    /**
     * Upper-case language code chosen in onCreate, for example "KO" or "EN". It is the key used to
     * pick the localized text out of question and message objects in the event handler.
     */
    private String mLanguage;
    /**
     * Becomes true when AUTHENTICATE_USER_IDX arrives in amazerAppMessage. Until then event 3 is
     * not forwarded, and that branch replays the client's stored channel-enter info instead.
     */
    private boolean mReceiveAuthFromUnity;
    private boolean mShowKeypad;

    /**
     * Receives every response and event from the live client once onServiceConnected registers it,
     * and translates them into Unity messages.
     */
    private AmazerLiveClient.LiveResponseListener mAmazerLiveClientResponseListener = new AmazerLiveClient.LiveResponseListener() {
        @Override
        public void onError(String key, String msg) {
            // Only the "UNAUTHORIZED" key ends the screen, returning RESULT_FIRST_USER to the
            // caller; every other error key is ignored.
            if(!TextUtils.isEmpty(key) && "UNAUTHORIZED".equals(key)) {
                setResult(RESULT_FIRST_USER);
                finish();
            }

        }
        // Each case casts data to JSONObject inside its own try, so a wrong type or a JSON failure
        // silently drops that one event. Codes with no case are ignored.
        @Override
        public void onEvent(int eventType, Object data) {
            JSONObject json;
            switch(eventType) {
                case 0:
                    // Case 0 points the client at this live before authenticating, but only when a
                    // service is bound and a live id was given.
                    if(mService != null && mLiveIdx != -1) {
                        mService.getAmazerLiveClient().setLiveListener(mLiveIdx);
                    }
                    try {
                        JSONObject authreq = new JSONObject();
                        authreq.put("user_idx", mUserIdx);
                        // With live id 42 this sends AUTHENTICATE_USER_IDX_WITH_TICKET carrying
                        // user_idx and live_idx 42. With -1 it sends AUTHENTICATE_USER_IDX with
                        // user_idx alone.
                        if(mLiveIdx != -1) {
                            authreq.put("live_idx", mLiveIdx);
                            send("AUTHENTICATE_USER_IDX_WITH_TICKET", authreq);
                        } else {
                            send("AUTHENTICATE_USER_IDX", authreq);
                        }
                    }catch (Exception e){

                    }
                    break;
                case 2:
                    try {
                        // The event payload is not used here; case 2 only answers by asking to
                        // enter the channel of mLiveIdx.
                        json = (JSONObject) data;
                        JSONObject channelenter = new JSONObject();
                        channelenter.put("live_idx", mLiveIdx);
                        send("CHANNEL_ENTER", channelenter);
                    }catch (Exception e){

                    }
                    break;
                case 3:
                    try {
                        json = (JSONObject) data;
                        // Before Unity has asked to authenticate, this data is not pushed.
                        // amazerAppMessage later replays it from getLastChannelEnterInfo.
                        if(mReceiveAuthFromUnity) {
                            updateChannelInfo(0, json);
                        }
                    }catch (Exception e){

                    }
                    break;
                case 4:
                    try {
                        json = (JSONObject) data;
                        updateChannelInfo(1, json);
                    }catch (Exception e){

                    }
                    break;
                case 5:
                    try {
                        // The static instance is non-null only while the full chat screen exists,
                        // so that screen is refreshed on every chat event. Unity only gets the
                        // message when data is a LiveChatInfo, serialized with Gson.
                        LiveChatActivity chatactivity = LiveChatActivity.instance;
                        if(chatactivity != null) {
                            chatactivity.refreshChatList();
                        }

                        if(data instanceof LiveChatInfo) {
                            LiveChatInfo chatinfo = (LiveChatInfo) data;
                            Gson gson = new Gson();
                            sendUnityMessage("CHAT_RECEIVE", gson.toJson(chatinfo));
                        }
                    }catch (Exception e){

                    }
                    break;
                case 6:
                    try {
                        json = (JSONObject) data;
                        sendUnityMessage("LIKE_RECEIVE", json.toString());
                    }catch (Exception e){

                    }
                    break;
                case 7:
                    try {
                        json = (JSONObject) data;
                        // The localized question is chosen by mLanguage with an "EN" fallback. For
                        // example, mLanguage "KO" and question {"EN":"Who?"} give question_string
                        // "Who?". A missing question object leaves the JSON unchanged.
                        JSONObject question = json.optJSONObject("question");
                        if(question != null) {
                            String temp = question.optString(mLanguage);
                            if(TextUtils.isEmpty(temp)) {
                                temp = question.optString("EN");
                            }
                            json.put("question_string", temp);
                        }
                        sendUnityMessage("GAME_STARTED", json.toString());
                        // After Unity is told, a local broadcast lets other components in the app
                        // react to the game start. This is the only difference from case 8.
                        Intent intent = new Intent("com.britevia.amazer.ACTION_LIVE_GAME_START");
                        LocalBroadcastManager.getInstance(LiveUnityActivity.this).sendBroadcast(intent);
                    }catch (Exception e){

                    }
                    break;
                case 8:
                    try {
                        json = (JSONObject) data;
                        // Same language lookup as case 7, forwarded as GAME_INFO and without the
                        // broadcast.
                        JSONObject question = json.optJSONObject("question");
                        if(question != null) {
                            String temp = question.optString(mLanguage);
                            if(TextUtils.isEmpty(temp)) {
                                temp = question.optString("EN");
                            }
                            json.put("question_string", temp);
                        }
                        sendUnityMessage("GAME_INFO", json.toString());
                    }catch (Exception e){

                    }
                    break;
                case 9:
                    try {
                        json = (JSONObject) data;
                        sendUnityMessage("RANK_RESULT", json.toString());
                    }catch (Exception e){

                    }
                    break;
                case 10:
                    try {
                        json = (JSONObject) data;
                        // a placard with count_own -1 is sent on with count_own 1
                        String type = json.optString("type");
                        // optInt gives 0 when count_own is missing, so only an explicit -1 on a
                        // placard is rewritten.
                        int count_own = json.optInt("count_own");
                        if("placard".equals(type) && count_own == -1){
                            json.put("count_own", 1);
                        }
                        sendUnityMessage("ITEM_RECEIVE", json.toString());
                    }catch (Exception e){

                    }
                    break;
                case 11:
                    try {
                        json = (JSONObject) data;
                        // Unity receives a new object holding only the localized text and a fixed
                        // count of 10; the other event fields are dropped. A missing message
                        // object ends in the catch, so no notice is sent.
                        JSONObject message = json.optJSONObject("message");
                        String temp = message.optString(mLanguage);
                        if(TextUtils.isEmpty(temp)) {
                            temp = message.optString("EN");
                        }
                        json = new JSONObject();
                        json.put("stringdata", temp);
                        json.put("count", 10);
                        sendUnityMessage("RECV_NOTICE_SCRIPT", json.toString());
                    }catch (Exception e){

                    }
                    break;
                case 12:
                    try {
                        json = (JSONObject) data;
                        // Only the hls entry of the video object is passed on, as live_url.
                        // optString yields an empty string when hls is missing, and no video
                        // object means nothing is sent.
                        JSONObject video = json.optJSONObject("video");
                        if(video!= null) {
                            String temp = video.optString("hls");
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("live_url", temp);
                            sendUnityMessage("GET_LIVE_INFO", jsonObject.toString());
                        }
                    }catch (Exception e){

                    }
                    break;
                case 13:
                    try {
                        json = (JSONObject) data;
                        sendUnityMessage("AVATAR_CHANGED", json.toString());
                    }catch (Exception e) {

                    }
                    break;
                case 14:
                    // Case 14 refetches the stream URL with reconnect true, so Unity gets
                    // GET_LIVE_INFO_REFRESH. It also reruns the subtitle setup, which first
                    // removes the previous child listener.
                    getLiveInfo(true);
                    getSubtitleConfig();
                    break;
            }
        }
    };
    /**
     * Paging bound for chat history. The scroll listener lowers it to the idx of the oldest loaded
     * row, and MAX_VALUE means start from the newest. hideLiveChat restores MAX_VALUE.
     */
    private int mLastChatIdx = Integer.MAX_VALUE;//방을 다시 들어 왔을때 초기화 해 줘야 한다.
    /**
     * Type 0 maps to CHANNEL_ENTER_SUCCESS and type 1 to CHANNEL_INFO_UPDATED; any other type
     * sends nothing.
     */
    private void updateChannelInfo(int type, JSONObject data) {
        if(type == 0) {
            sendUnityMessage("CHANNEL_ENTER_SUCCESS", data.toString());
        } else if(type == 1) {
            sendUnityMessage("CHANNEL_INFO_UPDATED", data.toString());
        }
    }
    //성공시 구매한 Amazer 코인의 인앱정보를 내려줘야 함.
    private void purchaseAmazerCoin(JSONObject data) {
        // The progress dialog stays up until either callback runs. The request posts the product's
        // id field as product_id. Success requires HTTP 200, a body status of 200 and a data
        // object; any other outcome just closes the dialog without telling Unity.
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", data.optString("id"));
        ApiClient.getInstance(this).getApi().purchaseStoreProduct(params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismissProgressDialog();
                if (response.isSuccessful() && response.code()  == 200) {
                    if (response.body() != null && response.body().has("status") && response.body().get("status").getAsInt() == 200) {
                        if (response.body() != null && response.body().has("data")) {
                            JsonElement dataElem = response.body().get("data");
                            if(dataElem != null && dataElem.isJsonObject()) {
                                JsonObject jsonObject = dataElem.getAsJsonObject();
                                Gson gson = new Gson();
                                try {
                                    // The wallet is optional in the reply. If wallet.after is
                                    // missing, the catch keeps the old mMyWalletInfo and the
                                    // purchase is still reported.
                                    JsonElement obj = jsonObject.get("wallet").getAsJsonObject().get("after");
                                    mMyWalletInfo = gson.fromJson(obj, UserWalletInfo.class);
                                }catch (Exception e) {}

                                // The org.json product is converted to a Gson tree by a string
                                // round trip, so Unity gets the server reply plus the product it
                                // asked to buy.
                                jsonObject.add("product", (JsonObject)gson.fromJson(data.toString(), JsonObject.class));
                                sendUnityMessage("BUY_SHOP_COIN", jsonObject.toString());
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }
    private View layout_live_chat;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    private boolean mLoading;
    /**
     * Rows loaded per history page by ChatHistoryLoadTask.
     */
    private final int PAGE_LIMIT = 20;
    private LiveChatAdapter mAdapter;
    /**
     * Shared with the adapter. History pages are prepended to it and hideLiveChat empties it, so
     * every change must be followed by an adapter notify.
     */
    private ArrayList<LiveChatInfo> mListData;
    private TextView text_reply_fake;
    private void initChatView() {

        // Inflated without a parent because it is added to the Unity frame at the end of this
        // method.
        layout_live_chat = LayoutInflater.from(this).inflate(R.layout.activity_live_chat_view, null);
        layout_live_chat.findViewById(R.id.layout_input_fake).setOnClickListener(this);
        layout_live_chat.findViewById(R.id.btn_reply_send_fake).setOnClickListener(this);
        layout_live_chat.findViewById(R.id.button_live_chat_close).setOnClickListener(this);
        text_reply_fake = layout_live_chat.findViewById(R.id.text_reply_fake);

        // The chat area takes the screen height minus the bars, a 48 dp strip and a 16:9 video.
        // For example, height 2400, status 80, navigation 120 and 48 dp equal to 144 px leave
        // 2056. Width 1080 gives a video height of 1080*9/16 = 607 after integer division, so chat
        // gets 1449 px. Multiplying before dividing keeps the fraction from being lost early.
        int chatheight = CommonUtils.getScreenHeight(this) - CommonUtils.getStatusBarHeight(this) - CommonUtils.getNavigationBarHeight(this) - CommonUtils.dpToPx(this, 48.0);
        int videheight = CommonUtils.getScreenWidth(this) * 9/16;
        chatheight -= videheight;

        ConstraintLayout root = layout_live_chat.findViewById(R.id.layout_live_chat_content);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) root.getLayoutParams();
        params.height = chatheight;
        root.setLayoutParams(params);

        mRecyclerView = (RecyclerView) layout_live_chat.findViewById(R.id.chat_list);
        mRecyclerView.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mListData = new ArrayList<>();
        mAdapter = new LiveChatAdapter(this, mListData);
        mAdapter.setListener(new LiveChatAdapter.LiveChatListener() {
        });
        mRecyclerView.setAdapter(mAdapter);
        // Stacking from the end keeps the newest rows at the bottom and the view opened at the
        // bottom, so scrolling up reaches older history.
        mLinearLayoutManager.setStackFromEnd(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstVisibleItemPosition returns 0 at the top and -1 when nothing is shown,
                // so both cases count as reaching the start.
                if(mLinearLayoutManager.findFirstVisibleItemPosition() <= 0) {
                    //맨처음까지 스크롤 됨.
                    if(!mLoading && mListData.size() > 0 && mListData.get(0).getIdx() < mLastChatIdx) {
                        // The strict less-than test stops repeat loads. After a page, the bound
                        // equals the oldest idx, so the same top row cannot trigger a load again
                        // until older rows have been prepended.
                        mLastChatIdx = mListData.get(0).getIdx();
                        mLoading = true;
                        new ChatHistoryLoadTask().execute(mLastChatIdx);
                    }

                }
            }
        });

        // The overlay fills the Unity frame and is raised above the Unity view so its touches and
        // drawing take precedence.
        getUnityFrameLayout().addView(layout_live_chat, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout_live_chat.bringToFront();
    }


    private boolean mIsIabHelperSetupFinish;
    private boolean mIsIabHelperSetupFail;
    /**
     * mInAppItemList holds the "amazer" store products priced in diamonds, and mInAppItemList_IAP
     * holds the "google" store products priced through billing. getInAppItemList chooses which
     * list to fill by the store name.
     */
    private ArrayList<InAppItemInfo> mInAppItemList = new ArrayList<>();
    private ArrayList<InAppItemInfo> mInAppItemList_IAP = new ArrayList<>();
    /**
     * Created in getInAppItemList for the google store and polled by BillingPollHandler before
     * prices are read.
     */
    private BillingDataSource billingDataSource;
    // polls until billing setup has finished, then loads the prices
    private class BillingPollHandler extends Handler {
        public BillingPollHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // There is no attempt limit: the handler re-posts itself every 200 ms until setup
            // reports finished, then calls converyPrice once. Only destruction of the activity
            // stops it earlier.
            if(mExit) {
                return;
            }
            billingDataSource.isBillingSetupFinished();
            if(billingDataSource.isBillingSetupFinished()) {
                converyPrice();
            } else {
                sendEmptyMessageDelayed(0, 200);
            }

        }
    }

    /**
     * The lambda gets a map from product id to SkuDetails and copies each formatted store price
     * onto the matching item. It then publishes the whole list as the "diamond" array in
     * GET_SHOP_DIA. It returns Unit.INSTANCE because the callback is a Kotlin function type.
     */
    private void converyPrice() {
        try {
            billingDataSource.getSkuPriceAllForJAVA( ( e) -> {
                //Price List
                for(BaseData baseData : mInAppItemList_IAP) {
                    InAppItemInfo itemInfo = (InAppItemInfo) baseData;
                    SkuDetails details = (SkuDetails) e.get(itemInfo.getProduct_id());
                    if(details != null) {
                        itemInfo.setPriceForInApp(details.getPrice());
                    }
                }
                try {
                    JSONObject data = new JSONObject();
                    JSONArray array = new JSONArray();
                    for(InAppItemInfo item : mInAppItemList_IAP) {
                        JSONObject o = new JSONObject();
                        o.put("price_type", item.getPrice_type());
                        o.put("amount", item.getCoin());
                        o.put("id", item.getProduct_id());
                        o.put("price", item.getPrice());
                        o.put("title", item.getTitle());
                        // price_local prefers the store's formatted price. An item with no
                        // SkuDetails keeps the server price string, so Unity always has something
                        // to show.
                        o.put("price_local", !TextUtils.isEmpty(item.getPriceForInApp()) ? item.getPriceForInApp() : item.getPrice() );
                        o.put("description", item.getDescription());
                        o.put("type", item.getType());
                        o.put("store", item.getStore());
                        array.put(o);
                    }
                    data.put("diamond", array);
                    sendUnityMessage("GET_SHOP_DIA", data.toString());
                }catch (Exception e1){

                }
                return Unit.INSTANCE;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();

    }
    /**
     * The target list is cleared before the request, so the lists always reflect the latest reply.
     * The google path needs billing before it can answer Unity, while the amazer path answers as
     * soon as the reply is parsed.
     */
    private void getInAppItemList(String store) {
        if("google".equals(store)) {
            mInAppItemList_IAP.clear();
        } else {
            mInAppItemList.clear();
        }

        ApiClient.getInstance(this).getApi().getStoreProducts(store).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.code()  == 200) {
                    if (response.body() != null && response.body().has("status") && response.body().get("status").getAsInt() == 200) {
                        if (response.body() != null && response.body().has("data")) {
                            JsonElement dataElem = response.body().get("data");
                            if(dataElem != null && dataElem.isJsonArray()) {
                                Iterator<JsonElement> it = dataElem.getAsJsonArray().iterator();
                                Gson gson = new Gson();
                                while (it.hasNext()) {
                                    JsonElement e = it.next();

                                    InAppItemInfo itemInfo = gson.fromJson(e, InAppItemInfo.class);
                                    if ("google".equals(store)) {
                                        mInAppItemList_IAP.add(itemInfo);
                                    } else {
                                        mInAppItemList.add(itemInfo);
                                    }
                                }
                                if ("google".equals(store)) {
                                    // The google product ids are collected in list order and
                                    // passed to BillingDataSource in both the first and third
                                    // positions. Polling then starts after 200 ms.
                                    String[] consumableList = new String[mInAppItemList_IAP.size()];
                                    for(int i = 0; i < mInAppItemList_IAP.size(); i++) {
                                        consumableList[i] = mInAppItemList_IAP.get(i).getProduct_id();
                                    }
                                    billingDataSource = BillingDataSource.getInstance( getApplication(), consumableList,null, consumableList);
                                    new BillingPollHandler().sendEmptyMessageDelayed(0, 200);

                                } else {
                                    // Amazer store items have no local price, so GET_SHOP_COIN
                                    // carries the "cash" array without a price_local field.
                                    try {
                                        JSONObject data = new JSONObject();
                                        JSONArray array = new JSONArray();
                                        for(InAppItemInfo item : mInAppItemList) {
                                            JSONObject o = new JSONObject();
                                            o.put("price_type", item.getPrice_type());
                                            o.put("amount", item.getCoin());
                                            o.put("id", item.getProduct_id());
                                            o.put("price", item.getPrice());
                                            o.put("title", item.getTitle());
                                            o.put("description", item.getDescription());
                                            o.put("type", item.getType());
                                            o.put("store", item.getStore());
                                            array.put(o);
                                        }
                                        data.put("cash", array);
                                        sendUnityMessage("GET_SHOP_COIN", data.toString());
                                    }catch (Exception e1){

                                    }
                                }

                            }

                        }
                    }
                }
            }



            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ;
            }
        });
    }
    //start if title has subtitle
    private FirebaseDatabase mFirebaseDatabase;
    private DatabaseReference mDatabaseReference;
    private ChildEventListener mChildEventListener;
    private String mLastTimeMetaData;
    private String mSubtitleLanguage; //subtitle 을 적용하는 언어.
    private boolean mUseIvsSubtitle;
    /**
     * This overload only begins the chain getSubtitleConfig, getSubtitleLastCreatedAt, then
     * addSubtitleListener with a timestamp.
     */
    private void addSubtitleListener(){
        getSubtitleConfig();
        //=>  then refer to getSubtitleLastCreatedAt()
    }
    /**
     * The database instance belongs to the named "amazerunity" FirebaseApp and is created once.
     * Removing the old child listener first keeps a rerun from event 14 from leaving two listeners
     * that would deliver every line twice.
     */
    private void getSubtitleConfig(){
        if(mFirebaseDatabase == null) {
            FirebaseApp firebaseApp = FirebaseApp.getInstance("amazerunity");
            this.mFirebaseDatabase = FirebaseDatabase.getInstance(firebaseApp);
        }

        if(mChildEventListener != null && mDatabaseReference != null) {
            this.mDatabaseReference.removeEventListener(mChildEventListener);
        }

        // The state is reset before the async read, so setSubTitleNew stops forwarding until the
        // new config has chosen a language.
        mLastTimeMetaData = null;
        mSubtitleLanguage = null;
        mUseIvsSubtitle = false;

        DatabaseReference configReference = mFirebaseDatabase.getReference("live").child("config").child(mLiveIdx+"");
        configReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Device language is kept if it appears in the comma-separated support_lang,
                // compared after lower-casing the config entry. Otherwise default_lang is used,
                // and otherwise "en". For example, device "ja" with support_lang "EN,KO" and
                // default_lang "ko" gives "ko".
                String language = Locale.getDefault().getLanguage();
                try {
                    // With no config at all the subtitles are English and always come from
                    // Firebase, since mUseIvsSubtitle stays false.
                    if (snapshot.getValue() == null) {
                        mSubtitleLanguage = "en";
                        getSubtitleLastCreatedAt();
                        return;
                    }

                    // A missing support_lang throws in split and lands in the outer catch, which
                    // falls back to "en" and leaves IVS subtitles off.
                    Map<String, Object> configInfo = (Map<String, Object>) snapshot.getValue(true);
                    String support_lang = (String) configInfo.get("support_lang");
                    String[] languages = support_lang.split(",");
                    boolean supportable = false;
                    if(languages != null) {
                        for(String s : languages) {
                            if(language.equals(s.toLowerCase())) {
                                supportable = true;
                                break;
                            }
                        }
                    }

                    if(supportable == false) {
                        language = null;
                    }
                    try {
                        String default_lang = (String) configInfo.get("default_lang");
                        if(language == null && !TextUtils.isEmpty(default_lang)) {
                            language = default_lang;
                        }

                        // Only a Long value of 1 enables IVS subtitles. A missing or differently
                        // typed value throws into the inner catch, which keeps the language
                        // already chosen.
                        mUseIvsSubtitle = (long) configInfo.get("use_ivs_subtitle") == 1 ? true : false;
                    } catch (Exception e) {
                    }

                } catch (Exception e) {
                    language = null;
                }
                if(language == null) {
                    language = "en";
                }
                mSubtitleLanguage = language;
                // When IVS subtitles are on, no Firebase listener is added; subtitles then arrive
                // only through TIME_METADATA and setSubTitleNew.
                if(!mUseIvsSubtitle) {
                    getSubtitleLastCreatedAt();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed config read also falls back to English subtitles from Firebase.
                mSubtitleLanguage = "en";
                if(!mUseIvsSubtitle) {
                    getSubtitleLastCreatedAt();
                }
            }
        });
    }
    /**
     * Stream metadata is treated as a JSON object keyed by language. Repeating the same string is
     * ignored because mLastTimeMetaData is compared first. It is stored before parsing, so a
     * malformed string that repeats is not parsed again.
     */
    private void setSubTitleNew(String metaTitleData){
        try {
            if(mSubtitleLanguage != null && !metaTitleData.equals(mLastTimeMetaData))  {
                mLastTimeMetaData = metaTitleData;
                JSONObject json = new JSONObject(metaTitleData);
                String targetTitle = null;
                // The key is tried in lower case, then upper case. With mSubtitleLanguage "ko" and
                // metadata {"KO":"Hello"}, the second test matches and "Hello" is sent. An empty
                // or missing entry sends nothing.
                if(json.has(mSubtitleLanguage.toLowerCase())) {
                    targetTitle = json.optString(mSubtitleLanguage.toLowerCase());
                } else if(json.has(mSubtitleLanguage.toUpperCase())) {
                    targetTitle = json.optString(mSubtitleLanguage.toUpperCase());
                }

                if(!TextUtils.isEmpty(targetTitle)) {
                    JSONObject subject = new JSONObject();
                    subject.put("stringdata", targetTitle);
                    sendUnityMessage("RECV_SUBTITLE_SCRIPT", subject.toString());
                }
            }
        }catch (Exception e) {
        }
    }

    /**
     * Finds the newest existing subtitle so the live listener can start just after it. Without
     * this, every earlier line would be replayed when the listener attaches.
     */
    private void getSubtitleLastCreatedAt(){
        if(mSubtitleLanguage == null) {
            return;
        }
        if(mFirebaseDatabase == null) {
            FirebaseApp firebaseApp = FirebaseApp.getInstance("amazerunity");
            this.mFirebaseDatabase = FirebaseDatabase.getInstance(firebaseApp);
        }

        // Path live/subtitle/<liveIdx>/<language>, ordered by created_at and limited to one row,
        // the newest.
        Query query = mFirebaseDatabase.getReference("live/subtitle").child(mLiveIdx+"").child(mSubtitleLanguage.toLowerCase()).orderByChild("created_at").limitToLast(1);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Stays 0 when there are no rows, so the listener then starts at 1. A newest row
                // with created_at 1700 makes it start at 1701.
                long createAt = 0;
                if (snapshot != null) {
                    Iterator<DataSnapshot> it = snapshot.getChildren().iterator();
                    if (it != null) {
                        while (it.hasNext()) {
                            DataSnapshot child = it.next();
                            Map object = (Map) child.getValue(true);
                            try {

                                createAt = (Long) object.get("created_at");
                                String message = (String) object.get("message");

                            }catch (Exception e) {

                            }
                        }
                    }
                }
                addSubtitleListener(createAt+1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled lookup starts from 0, which includes every stored subtitle.
                addSubtitleListener(0);
            }
        });
    }
    /**
     * Keeps the reference and listener in fields so getSubtitleConfig and onDestroy can detach
     * them. The query starts at gameCreatedAt on created_at, so Firebase reports the stored
     * children at or after that value first, then each new one.
     */
    private void addSubtitleListener(long gameCreatedAt){
        if(mSubtitleLanguage == null) {
            return;
        }
        if(mFirebaseDatabase == null) {
            FirebaseApp firebaseApp = FirebaseApp.getInstance("amazerunity");
            this.mFirebaseDatabase = FirebaseDatabase.getInstance(firebaseApp);
        }
        this.mDatabaseReference = mFirebaseDatabase.getReference("live/subtitle").child(mLiveIdx+"").child(mSubtitleLanguage.toLowerCase());
        Query query = this.mDatabaseReference.orderByChild("created_at").startAt(gameCreatedAt);
        this.mChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                try {

                    if (snapshot.getValue() == null) {
                        return;
                    }
                    // Each added child is forwarded as RECV_SUBTITLE_SCRIPT with its message. A
                    // row with a missing or non-Long created_at throws and is skipped by the
                    // catch.
                    Map<String, Object> object = (Map<String, Object>) snapshot.getValue(true);
                    long created_at = (Long) object.get("created_at");
                    String message = (String) object.get("message");
                    JSONObject subject = new JSONObject();
                    subject.put("stringdata", message);
                    LiveUnityActivity.this.sendUnityMessage("RECV_SUBTITLE_SCRIPT", subject.toString());
                }catch (Exception e) {
                }

            }

            // Edits, moves, removals and cancellation of subtitle rows are ignored; only additions
            // reach Unity.
            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        query.addChildEventListener(this.mChildEventListener);
    }
    //end if title has subtitle

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // The listener is registered before connect, so it is in place when the client starts
        // producing events. The service also receives this activity so it can refer back to it.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AmazerLiveService.AmazerLiveServiceBinder binder = (AmazerLiveService.AmazerLiveServiceBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.setLiveUnityActivity(LiveUnityActivity.this);
            mService.getAmazerLiveClient().addResponseListener(LiveUnityActivity.this, mAmazerLiveClientResponseListener);
            mService.getAmazerLiveClient().connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag changes; mService keeps its reference.
            mBound = false;
        }
    };

    /**
     * Dispatches each incoming method name to a socket send, an API call, a local query or a child
     * activity. Unknown names do nothing. Most branches dereference mService, so they assume the
     * service is bound.
     */
    @Override
    protected void amazerAppMessage(String method, String jsonData) {
        // Unity may ask after the client has already authenticated and entered the channel, so the
        // stored results are replayed. Setting the flag makes later event 3 payloads go straight
        // through.
        if("AUTHENTICATE_USER_IDX".equals(method)) {
            mReceiveAuthFromUnity = true;
            JSONObject jsonObject = mService.getAmazerLiveClient().getAuthenticatedInfo();
            if (jsonObject != null) {
                sendUnityMessage("AUTHENTICATED", jsonObject.toString());
            }
            jsonObject = mService.getAmazerLiveClient().getLastChannelEnterInfo();
            if (jsonObject != null) {
                sendUnityMessage("CHANNEL_ENTER_SUCCESS", jsonObject.toString());
            }

        } else if("LIKE_SEND".equals(method)) {
            send("LIKE_SEND", new JSONObject());
        } else if("RANK".equals(method)) {
            // RANK and RANK_CACHE both send RANK and differ only in the cache flag.
            JSONObject object = new JSONObject();
            try {
                object.put("cache", false);
            } catch (JSONException e) {
            }
            send("RANK", object);
        } else if("RANK_CACHE".equals(method)) {
            JSONObject object = new JSONObject();
            try {
                object.put("cache", true);
            } catch (JSONException e) {
            }
            send("RANK", object);
        } else if("GET_MY_WALLET".equals(method)) {
            getMyWallet(true);
        } else if("GET_LIVE_INFO".equals(method)) {
            getLiveInfo(false);
        } else if("ITEM_SEND".equals(method)) {
            // Avatar items are not sent from here. Other items send their live_item_idx as
            // item_idx, and a missing value becomes 0.
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                String type = jsonObject.optString("type");
                if("avatar_item".equals(type)) {
                    return;
                }
                int live_item_idx = jsonObject.optInt("live_item_idx");
                JSONObject sendObject = new JSONObject();
                sendObject.put("item_idx", live_item_idx);
                send("ITEM_SEND", sendObject);
            }catch (Exception e) {

            }
        } else if("GET_SHOP_ITEM_BALLOON".equals(method)) {
            getLiveItem("balloon", "GET_SHOP_ITEM_BALLOON");
        } else if("GET_SHOP_ITEM_PLACARD".equals(method)) {
            getLiveItem("placard", "GET_SHOP_ITEM_PLACARD");
        } else if("GET_SHOP_COIN".equals(method)) {
            // GET_SHOP_COIN loads the "amazer" store list and GET_SHOP_DIA loads the "google"
            // list; the reply messages are sent from getInAppItemList and converyPrice.
            getInAppItemList("amazer");
        } else if("GET_SHOP_DIA".equals(method)) {
            getInAppItemList("google");
        } else if("CHAT_SEND".equals(method)) {
            // setKeepGoing is called before each child activity launched here: the chat screen,
            // billing and chat input.
            setKeepGoing();
            Intent intent = new Intent(this, LiveChatActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
        } else if("GAME_CLOSE".equals(method)) {
            // The client is disconnected before finishing; onDestroy then destroys it and stops
            // the service.
            if(mService.getAmazerLiveClient() != null) {
                mService.getAmazerLiveClient().disconnect();
            }
            finish();
        } else if("GAME_INFO".equals(method)) {
            // Unity's answer payload is forwarded unchanged as GAME_SUBMIT_ANSWER.
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                send("GAME_SUBMIT_ANSWER", jsonObject);
            }catch (Exception e) {}

        } else if("BUY_SHOP_ITEM".equals(method)) {
            try {
                // type and live_item_idx are read with opt getters, so missing fields become ""
                // and 0 before buyLiveItem.
                JSONObject object = new JSONObject(jsonData);
                String type = object.optString("type");
                int shop_item_idx = object.optInt("live_item_idx");
                buyLiveItem(type, shop_item_idx);
            }catch (Exception e) {}
        } else if("BUY_SHOP_DIA".equals(method)) {
            // Unity wraps the product under PARMA. Amount, price and id are handed to the billing
            // screen, whose result comes back to onActivityResult with request code 26.
            try {
                JSONObject object = new JSONObject(jsonData);
                JSONObject PARMA = object.optJSONObject("PARMA");
                try {
                    setKeepGoing();
                    Intent intent = new Intent(this, BillingLiveActivity.class);
                    intent.putExtra("point", PARMA.optInt("amount"));
                    intent.putExtra("price", PARMA.optString("price"));
                    intent.putExtra("product_id", PARMA.optString("id"));
                    startActivityForResult(intent, 26);
                } catch (Exception e) {
                    // If building the intent fails, for example when PARMA is absent, the earlier
                    // setKeepGoing is undone.
                    setKeepGoing(false);
                }
            } catch (Exception e) {}

        } else if("BUY_SHOP_COIN".equals(method)) {
            try {
                JSONObject object = new JSONObject(jsonData);
                JSONObject PARMA = object.optJSONObject("PARMA");
                try {
                    // The price string is parsed as a double and truncated, so "12.9" is compared
                    // as 12 diamonds. When the wallet holds fewer, a dialog is shown and the
                    // return skips the purchase.
                    if(mMyWalletInfo.getDiamond() < (int) Double.parseDouble(PARMA.optString("price"))) {//not enough dia
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(R.string.not_enough_diamond_desc);
                        // Both OK and cancel send Unity to shop tab "dia" with index 1, so a user
                        // without enough diamonds always ends up on that tab.
                        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("name", "dia");
                                    object.put("index", 1);
                                    sendUnityMessage("MOVE_SHOP_TAB", object.toString());
                                }catch (Exception e) {

                                }
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("name", "dia");
                                    object.put("index", 1);
                                    sendUnityMessage("MOVE_SHOP_TAB", object.toString());
                                }catch (Exception e) {

                                }
                            }
                        });
                        builder.show();
                        return;
                    }
                }catch (Exception e) {

                }
                // Reached when the diamond check passes or the check itself throws.
                purchaseAmazerCoin(PARMA);
            } catch (Exception e) {}

        } else if("PLAYER_CURRENT_TIME_RESULT".equals(method)) {
            // ignored
        } else if("TIME_METADATA".equals(method)) {
            // Metadata is only used as subtitles when the live config enabled IVS subtitles and
            // the payload is not empty.
            if(mUseIvsSubtitle && !TextUtils.isEmpty(jsonData)) {
                setSubTitleNew(jsonData);
            }
        } else if("AVATAR_REFRESH".equals(method)) {
            send("AVATAR_REFRESH", new JSONObject());
        } else if("ANALYTICS_EVENT".equals(method)) {
            try {
                // Each subs value is turned into a string by optString. For example,
                // {"name":"tap","subs":{"n":3}} logs "tap" with n="3". With no subs the bundle is
                // null, and an empty name logs nothing.
                JSONObject object = new JSONObject(jsonData);
                String event_name = object.optString("name");
                JSONObject subs = object.optJSONObject("subs");
                Bundle bundle = null;
                if(subs != null) {
                    Iterator<String> keys = subs.keys();
                    if(keys != null) {
                        bundle = new Bundle();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = subs.optString(key);
                            bundle.putString(key, value);
                        }
                    }
                }
                if(!TextUtils.isEmpty(event_name)) {
                    AnalyticsHelper.getInstance(this).trackEvent(event_name, bundle);
                }

            }catch (Exception e){}
        } else if("GET_CHAT".equals(method)) {
            // The -1 and 20 defaults apply only when jsonData fails to parse. Once it parses,
            // missing keys become 0 through optInt, so {"lastidx":500} reads with count 0.
            int lastidx = -1, count = 20;
            try {
                JSONObject json = new JSONObject(jsonData);
                lastidx = json.optInt("lastidx");
                count = json.optInt("count");
            }catch (Exception e) {

            }
            new ChatReadTask().execute(lastidx, count);
        } else if("SEND_CHAT".equals(method)) {
            try {
                JSONObject json = new JSONObject(jsonData);
                // Unity's chat JSON is forwarded unchanged as CHAT_SEND.
                send("CHAT_SEND", json);
            }catch (Exception e) {

            }
        } else if("TRANSLATE".equals(method)) {
            String originText = null;
            JSONObject json = null;
            try {
                json = new JSONObject(jsonData);
                originText = json.optString("originText");
            }catch (Exception e) {

            }
            // A non-empty originText also means jsonData parsed, so json is non-null here. The
            // whole request and the text go to the service's app service for translation.
            if(!TextUtils.isEmpty(originText)) {
                try {
                    mService.getAppService().translate(json.toString(), originText);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private LoadingDialog2 mProgressDialog;

    /**
     * One dialog is created lazily and reused by every purchase request.
     */
    private void showProgressDialog() {
        if(mProgressDialog == null) {
            mProgressDialog = new LoadingDialog2(LiveUnityActivity.this);
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * The long live id is narrowed to int for the API. Unity gets a message only when an hls URL
     * is found, and reconnect picks GET_LIVE_INFO_REFRESH instead of GET_LIVE_INFO.
     */
    private void getLiveInfo(boolean reconnect) {
        ApiClient.getInstance(this).getApi().getLiveInfoById((int)mLiveIdx).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.code()  == 200) {
                    if (response.body() != null && response.body().has("status") && response.body().get("status").getAsInt() == 200) {
                        String url = null;
                        if (response.body() != null && response.body().has("data")) {
                            JsonElement dataElem = response.body().get("data");
                            if(dataElem != null && dataElem.isJsonObject()) {
                                JsonObject data = dataElem.getAsJsonObject();
                                Gson gson = new Gson();
                                if(data.has("video") && data.get("video").isJsonObject()) {
                                    JsonObject video = data.get("video").getAsJsonObject();
                                    if(video.has("hls")) {
                                        url = video.get("hls").getAsString();
                                    }
                                }

                            }
                        }
                        if(!TextUtils.isEmpty(url)) {
                            JsonObject object = new JsonObject();
                            object.addProperty("live_url", url);
                            String key = reconnect ? "GET_LIVE_INFO_REFRESH":"GET_LIVE_INFO";
                            sendUnityMessage(key, object.toString());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ;
            }
        });
    }
    /**
     * The reply array is wrapped under the item type, so "balloon" sends {"balloon":[...]} under
     * the given message name.
     */
    private void getLiveItem(String type, String messageType) {
        ApiClient.getInstance(this).getApi().getLiveItems(type).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.code()  == 200) {
                    if (response.body() != null && response.body().has("status") && response.body().get("status").getAsInt() == 200) {
                        if (response.body() != null && response.body().has("data")) {
                            JsonElement dataElem = response.body().get("data");
                            if(dataElem != null && dataElem.isJsonArray()) {
                                JsonArray list = dataElem.getAsJsonArray();
                                JsonObject object = new JsonObject();
                                object.add(type, list);
                                sendUnityMessage(messageType, object.toString());
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ;
            }
        });
    }
    /**
     * The parsed wallet replaces mMyWalletInfo whenever the reply has a wallet object. notify only
     * controls whether Unity also gets GET_MY_WALLET with the raw wallet JSON.
     */
    private void getMyWallet(boolean notify) {

        ApiClient.getInstance(this).getApi().getWallet(0, 1).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.code()  == 200) {
                    if (response.body() != null && response.body().has("status") && response.body().get("status").getAsInt() == 200) {
                        if (response.body() != null && response.body().has("data")) {
                            JsonElement dataElem = response.body().get("data");
                            if(dataElem != null && dataElem.isJsonObject()) {
                                JsonObject jsonObject = dataElem.getAsJsonObject();
                                Gson gson = new Gson();
                                if(jsonObject != null && jsonObject.has("wallet") && jsonObject.get("wallet").isJsonObject()) {
                                    JsonElement obj = jsonObject.get("wallet");
                                    mMyWalletInfo = gson.fromJson(obj, UserWalletInfo.class);
                                    if(notify) {
                                        sendUnityMessage("GET_MY_WALLET", obj.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ;
            }
        });
    }
    /**
     * Any reply with HTTP 200 and body status 200 is forwarded whole as BUY_SHOP_ITEM. Every other
     * reply shows a toast instead, and Unity is not told.
     */
    private void buyLiveItem(String type, int shop_item_idx) {
        showProgressDialog();
        ApiClient.getInstance(this).getApi().buyLiveItem(type, shop_item_idx).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                dismissProgressDialog();
                if (response.isSuccessful() && response.code()  == 200) {
                    if (response.body() != null && response.body().has("status") && response.body().get("status").getAsInt() == 200) {
                        if (response.body() != null) {
                            JsonObject jsonObject = response.body();
                            sendUnityMessage("BUY_SHOP_ITEM", jsonObject.toString());
                        }
                    } else {//system error
                        // The server's message replaces the generic system_error text when the
                        // body has one.
                        String msg = getString(R.string.system_error);
                        if(response.body() != null && response.body().has("name")) {
                            String error_name = response.body().get("name").getAsString();
                        }
                        if(response.body() != null && response.body().has("message")) {
                            String error_message = response.body().get("message").getAsString();
                            int code = response.code();
                            msg = response.body().get("message").getAsString();
                        }
                        Toast.makeText(LiveUnityActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    String msg = getString(R.string.system_error);
                    try {
                        // A non-2xx reply carries its details in the error body. If that body is
                        // missing or not JSON, the catch keeps the generic message.
                        JsonObject err = new JsonParser().parse(response.errorBody().charStream()).getAsJsonObject();
                        if (err.has("name")) {
                            String error_name = err.get("name").getAsString();
                        }
                        if (err.has("message")) {
                            String error_message = err.get("message").getAsString();
                            int code = response.code();
                            msg = err.get("message").getAsString();
                        }
                    }catch (Exception e){

                    }
                    Toast.makeText(LiveUnityActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }
    /**
     * Requires a bound service, because mService is dereferenced. A null client drops the send
     * without notice.
     */
    public void send(String method, JSONObject jsonObject) {
        if (mService.getAmazerLiveClient() == null) {
            return;
        }
        mService.getAmazerLiveClient().send(method, jsonObject);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first volume check runs one second after creation, then VolumeControlHandler repeats
        // it while needed.
        new VolumeControlHandler().sendEmptyMessageDelayed(0, 1000);
        mUserIdx = getIntent().getStringExtra("user_idx");
        mLiveIdx = getIntent().getLongExtra("live_idx", -1);
        mUseIvsSubtitle = false;
        mExit = false;
        mDBManager = AmazerDbManager.createInstnace(this);
        // Cached chat rows belong to one live, so they are wiped when a different live is opened.
        // Reopening the same live keeps its history.
        if(AppGlobals.AppPrefs.getLastViewLiveIdx(this) != mLiveIdx) {
            mDBManager.deleteLiveChatInfos();
            AppGlobals.AppPrefs.setLastViewLiveIdx(this, mLiveIdx);
        }

        // The device language is kept only if it is in AppGlobals.languageCodes, otherwise "en",
        // then upper-cased. For example, "ko" becomes "KO" if listed, and an unlisted code becomes
        // "EN".
        String lang = Locale.getDefault().getLanguage();
        mLanguage = null;
        for(int i = 0 ; i < AppGlobals.languageCodes.length ; i++) {
            if(AppGlobals.languageCodes[i].equals(lang)) {
                mLanguage = lang;
            }
        }

        if(mLanguage == null) {
            mLanguage = "en";
        }
        mLanguage = mLanguage.toUpperCase();
        // The subtitle lookup does not depend on the service, so it starts in parallel with it.
        addSubtitleListener();
        startAmazerLiveService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chat input screen returns its text even when cancelled, so the draft is restored
        // into the fake field either way. Only RESULT_OK with a non-empty message sends it, and
        // only while needConnect does not object.
        if( requestCode == 33 ) {// chat input
            String msg = null;
            if(data != null) {
                msg = data.getStringExtra("msg");
                if(msg != null) {
                    text_reply_fake.setText(msg);
                }
            }
            if( resultCode == RESULT_OK ) {
                //send to server
                if(needConnect()) return;
                if(TextUtils.isEmpty(msg)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("type", "TEXT");
                    object.put("message", msg);
                    send("CHAT_SEND", object);
                    text_reply_fake.setText("");
                }catch (Exception e){

                }

            }
        } else if(requestCode == 26) {// billing
            // A successful purchase updates the cached wallet when one is returned and forwards
            // result_str to Unity as BUY_SHOP_DIA.
            if( resultCode == RESULT_OK ) {
                if(data != null) {
                    UserWalletInfo walletInfo = data.getParcelableExtra("wallet_info");
                    if(walletInfo != null) {
                        mMyWalletInfo = walletInfo;
                    }
                    String result_str = data.getStringExtra("result_str");
                    if(!TextUtils.isEmpty(result_str)) {
                        sendUnityMessage("BUY_SHOP_DIA",result_str);
                    }


                }

            }
        }
    }
    /**
     * Back first closes a visible chat overlay; only a second press reaches the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if(layout_live_chat != null && layout_live_chat.getVisibility() == View.VISIBLE) {
            hideLiveChat();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the full input screen seeded with the current draft, with no transition
            // animation, and handles its result as request 33.
            case R.id.layout_input_fake: {
                setKeepGoing();
                Intent intent = new Intent(this, LiveChatInputActivity.class);
                intent.putExtra("msg", text_reply_fake.getText().toString());
                startActivityForResult(intent, 33);
                overridePendingTransition(0, 0);
            } break;
            // This button sends the draft directly, without the needConnect check used for the
            // input screen's result, and clears the field afterwards.
            case R.id.btn_reply_send_fake: {
                String msg = text_reply_fake.getText().toString();
                if(TextUtils.isEmpty(msg)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("type", "TEXT");
                    object.put("message", msg);
                    send("CHAT_SEND", object);
                    text_reply_fake.setText("");
                }catch (Exception e){

                }
            } break;
            case R.id.button_live_chat_close: {
                hideLiveChat();
            } break;
        }
    }

    /**
     * Emptying the list and resetting the bound means the next showLiveChat loads history from the
     * newest again.
     */
    private void hideLiveChat() {
        layout_live_chat.setVisibility(View.GONE);
        mListData.clear();
        mAdapter.notifyDataSetChanged();
        mLastChatIdx = Integer.MAX_VALUE;

    }

    /**
     * The overlay is built on first use, and each show starts a history load from mLastChatIdx.
     */
    private void showLiveChat() {
        if(layout_live_chat == null) {
            initChatView();
        }
        layout_live_chat.setVisibility(View.VISIBLE);
        new ChatHistoryLoadTask().execute(mLastChatIdx);
    }

    /**
     * Serves GET_CHAT: the database read runs off the main thread with Unity's lastidx and count.
     * A null or empty result sends nothing, so Unity gets no reply in that case.
     */
    private class ChatReadTask extends AsyncTask<Integer, Void, Void> {
        ArrayList<LiveChatInfo> chatInfos;
        @Override
        protected Void doInBackground(Integer... integers) {
            try {
                chatInfos = mDBManager.getLiveChatInfos(integers[0], integers[1]);
            }catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if(chatInfos != null && chatInfos.size() > 0) {
                Gson gson = new Gson();
                sendUnityMessage("CHAT_READ_SUCCESS", gson.toJson(chatInfos));
            }
        }
    }
    /**
     * Loads one PAGE_LIMIT page for the paging bound and prepends it, notifying only the inserted
     * range so the rows already on screen are not rebound.
     */
    private class ChatHistoryLoadTask extends AsyncTask<Integer, Void, Void> {
        ArrayList<LiveChatInfo> chatInfos;
        @Override
        protected Void doInBackground(Integer... integers) {
            try {
                chatInfos = mDBManager.getLiveChatInfos(integers[0], PAGE_LIMIT);
            }catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if(chatInfos != null && chatInfos.size() > 0) {
                mListData.addAll(0, chatInfos);
                mAdapter.notifyItemRangeInserted(0, chatInfos.size());
            }
            // Cleared even when the query failed, so a later scroll can try again.
            mLoading = false;
        }
    }

    private boolean needConnect() {
        return needConnect(false);
    }

    /**
     * DISCONNECT always blocks with a toast. CONNECT and AUTHENTICATED block too unless flag is
     * true. Callers return early when this gives true.
     */
    public boolean needConnect(boolean flag) {
        AmazerLiveClient.LiveStatus status = mService.getAmazerLiveClient().getNowLiveStatus();
        if(status == AmazerLiveClient.LiveStatus.DISCONNECT) {
            Toast.makeText(this, "connect버튼으로 먼저 접속해 주세요!", Toast.LENGTH_SHORT).show();
            return true;
        }

        if(!flag && (status == AmazerLiveClient.LiveStatus.CONNECT || status == AmazerLiveClient.LiveStatus.AUTHENTICATED)) {
            Toast.makeText(this, "channel버튼으로 채널에 입장해 주세요!", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        if(mService != null) {
            // The listener is removed before the client is destroyed, so no event arrives in a
            // closing activity.
            mService.getAmazerLiveClient().removeResponseListener(mAmazerLiveClientResponseListener);
            mService.getAmazerLiveClient().destroy();
        }
        stopAmazerLiveService();
        // Stops both handlers from re-posting.
        mExit = true;
        // The Firebase subtitle listener lives outside the activity, so it must be detached here
        // or it would keep sending subtitles.
        if(mChildEventListener != null && mDatabaseReference != null) {
            mDatabaseReference.removeEventListener(mChildEventListener);
        }
        super.onDestroy();
    }

    private void startAmazerLiveService() {
        Intent it = new Intent(this, AmazerLiveService.class);
        // From Android O a service started from the app must be launched with
        // startForegroundService. Binding afterwards delivers the service through
        // mServiceConnection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(it);
        } else {
            startService(it);
        }
        bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The service is stopped and unbound, so it can go away once this activity is destroyed.
     */
    private void stopAmazerLiveService() {
        Intent it = new Intent(this, AmazerLiveService.class);
        stopService(it);
        unbindService(mServiceConnection);
    }

    /**
     * Every outbound message passes through here, with "_UNITY_RECV_NATIVE_" as the object name
     * and the method as the message type.
     */
    public void sendUnityMessage(String method, String json) {
        UnitySendMessage("_UNITY_RECV_NATIVE_", method, json);
    }

    // keeps the volume keys on the music stream
    private class VolumeControlHandler extends Handler {
        public VolumeControlHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if(mExit) {
                return;
            }
            // The check repeats every second only while the stream is not music. For example, the
            // check at 1 s switches the stream and queues another for 2 s; that check finds music
            // and stops.
            if(getVolumeControlStream() != AudioManager.STREAM_MUSIC) {
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                sendEmptyMessageDelayed(0, 1000);
                return;
            }
        }
    }
}
