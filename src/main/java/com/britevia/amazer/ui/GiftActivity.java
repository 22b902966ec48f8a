/*
 * Shows a full-screen gift panel: the user's coin balance above a paged grid of gifts, eight per
 * page, with indicator dots, and sends the chosen gift to another user or to a battle content
 * item. onCreate reads the target from the launching intent, registers a local receiver and calls
 * setupViews, which loads the balance, wires the buttons and loads gifts from a shared cache or
 * the network. Tapping a slot in GiftPagerAdapter sets selectedGift; the send button checks its
 * price against myCoin and posts it, and success opens a dialog whose result closes this screen.
 * loadingGifts and sendingGift block duplicate requests.
 */
package com.britevia.amazer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.retrofit.GiftInfo;
import com.britevia.amazer.data.retrofit.GiftListParentInfo;
import com.britevia.amazer.data.retrofit.GiftParentInfo;
import com.britevia.amazer.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiftActivity extends TypeKitBaseActivity {

    /**
     * Local broadcast action; this activity both sends it after a successful gift and listens for
     * it, so its own send also reloads the balance shown here.
     */
    private static final String ACTION_COIN_REFRESH = "com.britevia.amazer.ACTION_COIN_REFRESH";

    private ViewPager bannerPager;
    private LinearLayout dotsLayout;
    private GiftPagerAdapter pagerAdapter;
    /**
     * One indicator per gift page, in page order; selectDot indexes it by the pager position.
     */
    private ArrayList<ImageView> dotViews = new ArrayList<>();
    /**
     * Gifts in server order; a gift's index here is the slot index used by the pager, page p
     * holding indexes 8p to 8p+7. Stays null until the cache or the network fills it.
     */
    private ArrayList<GiftInfo> gifts;
    /**
     * True while the gift list request is in flight, so loadGifts does not start a second one.
     */
    private boolean loadingGifts;
    /**
     * Set only by a tap on a gift slot; the send button does nothing while it is null.
     */
    private GiftInfo selectedGift;
    /**
     * From the send_user extra: true sends to the user given by userHash, false sends to the
     * content in battleInfo.
     */
    private boolean sendUser;
    private String userIdx;
    private String userHash;
    private String userId;
    private BattleItemInfo battleInfo;
    /**
     * Last balance read from the wallet call; it is 0 until that call answers, so until then any
     * gift that costs coins is refused with the not-enough-coins toast.
     */
    private int myCoin;
    /**
     * Set when a send starts; only giftNotSent clears it, so after a success further taps are
     * ignored until the screen closes.
     */
    private boolean sendingGift;
    /**
     * Registered in onCreate and unregistered in onDestroy; reloads the balance whenever a coin
     * refresh broadcast arrives, whatever its user_idx extra.
     */
    private BroadcastReceiver coinRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(ACTION_COIN_REFRESH.equals(intent.getAction()))
                loadMyCoin();
        }
    };

    /**
     * Asks the wallet endpoint through getGiftList (page 1, null third argument) and copies
     * data.user.coin into myCoin and the balance label. A failed call, a non-200 reply or a reply
     * without data or user leaves both unchanged.
     */
    private void loadMyCoin() {
        ApiClient.getInstance(this).getApi().getGiftList("https://api.service.example/users/wallets", 1, null).enqueue(new Callback<GiftListParentInfo>() {
            @Override
            public void onResponse(@NonNull Call<GiftListParentInfo> call, @NonNull Response<GiftListParentInfo> response) {
                if(!response.isSuccessful() || response.code() != 200)
                    return;

                if(response.body().getData() == null ||
                        response.body().getData().getUser() == null)
                    return;

                TextView tv_my_coin = findViewById(R.id.tv_my_coin);
                // myCoin is updated together with the label because the send button compares the
                // gift price with this field, not with the text.
                myCoin = response.body().getData().getUser().getCoin();
                tv_my_coin.setText(CommonUtils.formatWithCommas(""+response.body().getData().getUser().getCoin()));
            }

            @Override
            public void onFailure(@NonNull Call<GiftListParentInfo> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Called once from onCreate after the extras are read: balance request first, then click
     * handlers, then the gift list.
     */
    private void setupViews() {
        loadMyCoin();
        // A tap on the area outside the panel closes the screen with no transition animation.
        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0,0);
            }
        });
        // An empty listener makes the panel clickable, so taps inside it are consumed here instead
        // of reaching layout_root and closing the screen.
        findViewById(R.id.layout_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.layout_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GiftActivity.this, BuyCoinActivity.class);
                startActivity(intent);
            }
        });
        // Send flow needs a selection, no send in flight and a balance at least the gift's price;
        // e.g. with myCoin 50, a 60-coin gift only shows the toast while a 50-coin gift is sent.
        findViewById(R.id.tv_gift_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedGift == null || sendingGift)
                    return;

                if(myCoin < selectedGift.getCoin()){
                    Toast.makeText(GiftActivity.this, "Do not have enough coins.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before the request is queued so a second tap while it runs returns early
                // above.
                sendingGift = true;

                // Both branches post item_hash to a coins endpoint and differ only in the target
                // key and in which identifiers go into the broadcast and the dialog.
                if(sendUser){
                    Map<String, String> items = new HashMap<>();
                    items.put("item_hash", selectedGift.getHash());
                    items.put("target_user_hash", userHash);

                    ApiClient.getInstance(GiftActivity.this).getApi().postStringMapToUrl("https://api.service.example/users/coins", items)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                    // On success the local broadcast carries the receiving user's
                                    // index, and the type 4 dialog shows the recipient name and
                                    // gift icon; its request code 51 is what onActivityResult
                                    // closes this screen on.
                                    if (response.isSuccessful() && response.code() == 200) {
                                        Intent intent = new Intent(ACTION_COIN_REFRESH);
                                        intent.putExtra("user_idx", userIdx);
                                        LocalBroadcastManager.getInstance(GiftActivity.this).sendBroadcast(intent);
                                        Intent intent1 = new Intent(GiftActivity.this, DialogActivity.class);
                                        intent1.putExtra("type", 4);
                                        intent1.putExtra("name", userId);
                                        intent1.putExtra("coin_img", selectedGift.getIcon());
                                        intent1.putExtra("traking", "gift");
                                        startActivityForResult(intent1, 51);
                                    } else {
                                        giftNotSent();
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                                    // Network errors take the same path as a non-200 reply: the
                                    // button is released and the user is told.
                                    giftNotSent();
                                }
                            });
                }else{
                    Map<String, String> items = new HashMap<>();
                    items.put("item_hash", selectedGift.getHash());
                    // battleInfo comes from the battle_info extra and is read only on this branch,
                    // when send_user is false.
                    items.put("content_hash", battleInfo.getContent_hash());

                    ApiClient.getInstance(GiftActivity.this).getApi().postStringMapToUrl("https://api.service.example/contents/coins", items)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                    if (response.isSuccessful() && response.code() == 200) {
                                        Intent intent = new Intent(ACTION_COIN_REFRESH);
                                        // Here the receiving user's index and name come from
                                        // battleInfo rather than from the user_* extras.
                                        intent.putExtra("user_idx", battleInfo.getUser_idx());
                                        LocalBroadcastManager.getInstance(GiftActivity.this).sendBroadcast(intent);
                                        Intent intent1 = new Intent(GiftActivity.this, DialogActivity.class);
                                        intent1.putExtra("type", 4);
                                        intent1.putExtra("name", battleInfo.getId());
                                        intent1.putExtra("coin_img", selectedGift.getIcon());
                                        intent1.putExtra("traking", "gift");
                                        startActivityForResult(intent1, 51);
                                    } else {
                                        giftNotSent();
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                                    giftNotSent();
                                }
                            });
                }
            }
        });

        // Runs last; it also looks up the pager and dots views that setupGiftPages needs.
        loadGifts();
    }

    /** A send that failed: the button takes taps again and the user is told. */
    private void giftNotSent() {
        sendingGift = false;
        Toast.makeText(this, "Failed to send the gift.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a fresh adapter and one dot per page from the current gifts; does nothing while the
     * list is null or empty, so no adapter is set in that case.
     */
    private void setupGiftPages(){
        if(gifts == null || gifts.size() == 0)
            return;

        pagerAdapter = new GiftPagerAdapter(this);
        bannerPager.setAdapter(pagerAdapter);
        // Old dots are removed from both the layout and dotViews so the indexes used by selectDot
        // keep matching pages.
        dotsLayout.removeAllViews();
        dotViews.clear();

        // Dot size and spacing are given in dp and converted to pixels for this screen's density.
        int dotSize = CommonUtils.dpToPx(this, 5.8), layoutMargin = CommonUtils.dpToPx(this, 3.4);
        int pageCount;

        // one page (and one dot) per eight gifts
        if(gifts.size()%8==0)
            pageCount = gifts.size()/8;
        else
            pageCount = gifts.size()/8 + 1;

        // E.g. 17 gifts give 17/8 = 2 full pages plus 1 for the remainder, so 3 pages and 3 dots;
        // 16 gifts give exactly 2.
        for(int i = 0;i < pageCount;i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Spacing only goes between dots: with 3 pages, dots 0 and 1 get the right margin and
            // dot 2 does not.
            if (i != pageCount-1){
                lp.rightMargin = layoutMargin;
            }

            iv.setLayoutParams(lp);
            // The first dot starts selected because the new adapter opens on page 0.
            if(i == 0)
                iv.setImageResource(R.drawable.post_banner_dot_sel);
            else
                iv.setImageResource(R.drawable.post_banner_dot_nor);

            dotsLayout.addView(iv);
            dotViews.add(iv);
        }
    }

    /**
     * Marks the dot at index as selected and all others as normal; an index past the last dot
     * leaves every dot normal.
     */
    private void selectDot(int index){
        for(int i = 0;i < dotViews.size();i++){
            ImageView iv = dotViews.get(i);
            if(i == index)
                iv.setImageResource(R.drawable.post_banner_dot_sel);
            else
                iv.setImageResource(R.drawable.post_banner_dot_nor);
        }
    }

    /**
     * The page listener is attached before any adapter exists, so dots follow swipes once
     * setupGiftPages sets one.
     */
    private void loadGifts() {
        bannerPager = findViewById(R.id.viewpager_banner);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot row in step with the page shown after a swipe.
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        dotsLayout = findViewById(R.id.layout_dots);

        // cached gift list is used for one hour
        if(AppGlobals.giftList != null && AppGlobals.giftList.size() > 0){
            // A lastUpdateTime of -1 or less counts as never loaded; e.g. a list stored at time T
            // is reused up to T + 3,599,999 ms and refetched after that.
            if(AppGlobals.lastUpdateTime > -1 && AppGlobals.lastUpdateTime + 3600000L > System.currentTimeMillis()){
                if(gifts == null)
                    gifts = new ArrayList<>();
                // Gifts are copied into this screen's own list, so later changes to
                // AppGlobals.giftList do not alter it.
                gifts.addAll(AppGlobals.giftList);
            }
        }
        
        // A non-null gifts here means the cache was used, so the pages are built right away in the
        // else branch; otherwise the list is fetched unless a fetch is already running.
        if (gifts == null && !loadingGifts) {
            loadingGifts = true;

            ApiClient.getInstance(this).getApi().getGift("https://api.service.example/coins/items")
                    .enqueue(new Callback<GiftParentInfo>() {
                        @Override
                        public void onResponse(@NonNull Call<GiftParentInfo> call, @NonNull Response<GiftParentInfo> response) {
                            if (response.isSuccessful() && response.code() == 200) {
                                if (gifts == null) {
                                    gifts = new ArrayList<>();
                                }
                                // The reply fills this screen's list and replaces the shared
                                // cache, restarting the cache age from now.
                                gifts.addAll(response.body().getData());
                                AppGlobals.lastUpdateTime = System.currentTimeMillis();
                                // Clearing first makes the shared cache hold only this reply, not
                                // the old list plus the new one.
                                AppGlobals.giftList.clear();
                                AppGlobals.giftList.addAll(response.body().getData());
                                // Pages are built only after gifts is filled, since the adapter's
                                // page count and slots read it.
                                setupGiftPages();

                                loadingGifts = false;
                            }else{
                                // loadingGifts is reset on every outcome so a later call can try
                                // again; a failed reply leaves gifts null and no pages are shown.
                                loadingGifts = false;
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<GiftParentInfo> call, @NonNull Throwable t) {
                            loadingGifts = false;
                        }
                    });
        } else
            setupGiftPages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 51 is only used for the dialog opened after a successful send, so returning
        // from it closes the gift screen whatever the result code.
        if(requestCode == 51)
            finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing transition is replaced with none, matching the
        // outside-tap close.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_gift);

        // The target extras are read before setupViews, whose send handler uses them; user_idx,
        // user_hash and user_id serve the send_user branch, battle_info the other.
        sendUser = getIntent().getBooleanExtra("send_user", false);
        userIdx = getIntent().getStringExtra("user_idx");
        userHash = getIntent().getStringExtra("user_hash");
        userId = getIntent().getStringExtra("user_id");
        battleInfo = getIntent().getParcelableExtra("battle_info");

        // While registered, any coin refresh broadcast in the app reloads the balance here.
        LocalBroadcastManager.getInstance(this).registerReceiver(coinRefreshReceiver, new IntentFilter(ACTION_COIN_REFRESH));

        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Matches the register in onCreate; without it the receiver would stay registered with
        // LocalBroadcastManager after this activity ends.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(coinRefreshReceiver);
        super.onDestroy();
    }

    /**
     * Page p shows gift slots 8p to 8p+7 of the activity's gifts list and records each slot's
     * selection mark, so one tap marks a single gift across all pages.
     */
    public class GiftPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Maps a global gift index to the selection mark on its slot, for every slot instantiated
         * so far; selectPage walks this map.
         */
        private HashMap<Integer, View> selectViews = new HashMap<>();

        public GiftPagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching, then added to the container at the end, as PagerAdapter
            // expects when the view itself is returned as the page key.
            View view = inflater.inflate(R.layout.row_gift_pager, container, false);
            View gift_row1 = view.findViewById(R.id.layout_row1);
            View gift_row2 = view.findViewById(R.id.layout_row2);
            View gift_row3 = view.findViewById(R.id.layout_row3);
            View gift_row4 = view.findViewById(R.id.layout_row4);
            View gift_row5 = view.findViewById(R.id.layout_row5);
            View gift_row6 = view.findViewById(R.id.layout_row6);
            View gift_row7 = view.findViewById(R.id.layout_row7);
            View gift_row8 = view.findViewById(R.id.layout_row8);
            ImageView iv_coin_img1 = view.findViewById(R.id.iv_coin_img1);
            ImageView iv_coin_img2 = view.findViewById(R.id.iv_coin_img2);
            ImageView iv_coin_img3 = view.findViewById(R.id.iv_coin_img3);
            ImageView iv_coin_img4 = view.findViewById(R.id.iv_coin_img4);
            ImageView iv_coin_img5 = view.findViewById(R.id.iv_coin_img5);
            ImageView iv_coin_img6 = view.findViewById(R.id.iv_coin_img6);
            ImageView iv_coin_img7 = view.findViewById(R.id.iv_coin_img7);
            ImageView iv_coin_img8 = view.findViewById(R.id.iv_coin_img8);
            TextView tv_coin1 = view.findViewById(R.id.tv_coin1);
            TextView tv_coin2 = view.findViewById(R.id.tv_coin2);
            TextView tv_coin3 = view.findViewById(R.id.tv_coin3);
            TextView tv_coin4 = view.findViewById(R.id.tv_coin4);
            TextView tv_coin5 = view.findViewById(R.id.tv_coin5);
            TextView tv_coin6 = view.findViewById(R.id.tv_coin6);
            TextView tv_coin7 = view.findViewById(R.id.tv_coin7);
            TextView tv_coin8 = view.findViewById(R.id.tv_coin8);

            // rows without a gift (index out of range) are hidden
            try {
                // Each of the eight blocks repeats one pattern for slot k: read gift 8p+k,
                // register its mark, show the row, bind tap, icon and price. On page 2 with 17
                // gifts only index 16 exists, so block 1 fills and blocks 2 to 8 throw on get and
                // fall to their catch.
                GiftInfo giftInfo = gifts.get(position * 8);
                // The mark is registered under the same global index the row's tap passes to
                // selectPage.
                selectViews.put(position * 8, view.findViewById(R.id.iv_select1));
                gift_row1.setVisibility(View.VISIBLE);
                gift_row1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured per page, so each row selects its own global index;
                        // e.g. row 1 on page 1 selects gift 8.
                        selectPage(position * 8);
                    }
                });
                // Glide loads the icon URL asynchronously into the slot's image view.
                Glide.with(context).load(giftInfo.getIcon()).into(iv_coin_img1);
                tv_coin1.setText(""+giftInfo.getCoin());
            } catch (Exception e) {
                // INVISIBLE rather than GONE keeps the empty row's space on a partly filled last
                // page.
                gift_row1.setVisibility(View.INVISIBLE);
            }

            try {
                GiftInfo giftInfo = gifts.get(position * 8+1);
                selectViews.put(position * 8+1, view.findViewById(R.id.iv_select2));
                gift_row2.setVisibility(View.VISIBLE);
                gift_row2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPage(position * 8+1);
                    }
                });
                Glide.with(context).load(giftInfo.getIcon()).into(iv_coin_img2);
                tv_coin2.setText(""+giftInfo.getCoin());
            } catch (Exception e) {
                gift_row2.setVisibility(View.INVISIBLE);
            }

            try {
                GiftInfo giftInfo = gifts.get(position * 8+2);
                selectViews.put(position * 8+2, view.findViewById(R.id.iv_select3));
                gift_row3.setVisibility(View.VISIBLE);
                gift_row3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPage(position * 8+2);
                    }
                });
                Glide.with(context).load(giftInfo.getIcon()).into(iv_coin_img3);
                tv_coin3.setText(""+giftInfo.getCoin());
            } catch (Exception e) {
                gift_row3.setVisibility(View.INVISIBLE);
            }

            try {
                GiftInfo giftInfo = gifts.get(position * 8+3);
                selectViews.put(position * 8+3, view.findViewById(R.id.iv_select4));
                gift_row4.setVisibility(View.VISIBLE);
                gift_row4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPage(position * 8+3);
                    }
                });
                Glide.with(context).load(giftInfo.getIcon()).into(iv_coin_img4);
                tv_coin4.setText(""+giftInfo.getCoin());
            } catch (Exception e) {
                gift_row4.setVisibility(View.INVISIBLE);
            }

            try {
                GiftInfo giftInfo = gifts.get(position * 8+4);
                selectViews.put(position * 8+4, view.findViewById(R.id.iv_select5));
                gift_row5.setVisibility(View.VISIBLE);
                gift_row5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPage(position * 8+4);
                    }
                });
                Glide.with(context).load(giftInfo.getIcon()).into(iv_coin_img5);
                tv_coin5.setText(""+giftInfo.getCoin());
            } catch (Exception e) {
                gift_row5.setVisibility(View.INVISIBLE);
            }

            try {
                GiftInfo giftInfo = gifts.get(position * 8+5);
                selectViews.put(position * 8+5, view.findViewById(R.id.iv_select6));
                gift_row6.setVisibility(View.VISIBLE);
                gift_row6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPage(position * 8+5);
                    }
                });
                Glide.with(context).load(giftInfo.getIcon()).into(iv_coin_img6);
                tv_coin6.setText(""+giftInfo.getCoin());
            } catch (Exception e) {
                gift_row6.setVisibility(View.INVISIBLE);
            }

            try {
                GiftInfo giftInfo = gifts.get(position * 8+6);
                selectViews.put(position * 8+6, view.findViewById(R.id.iv_select7));
                gift_row7.setVisibility(View.VISIBLE);
                gift_row7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPage(position * 8+6);
                    }
                });
                Glide.with(context).load(giftInfo.getIcon()).into(iv_coin_img7);
                tv_coin7.setText(""+giftInfo.getCoin());
            } catch (Exception e) {
                gift_row7.setVisibility(View.INVISIBLE);
            }

            try {
                GiftInfo giftInfo = gifts.get(position * 8+7);
                selectViews.put(position * 8+7, view.findViewById(R.id.iv_select8));
                gift_row8.setVisibility(View.VISIBLE);
                gift_row8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPage(position * 8+7);
                    }
                });
                Glide.with(context).load(giftInfo.getIcon()).into(iv_coin_img8);
                tv_coin8.setText(""+giftInfo.getCoin());
            } catch (Exception e) {
                gift_row8.setVisibility(View.INVISIBLE);
            }

            container.addView(view);
            return view;
        }

        /**
         * Shows the mark of the slot with this global index and hides (GONE) all others on every
         * instantiated page; a negative index clears all marks and keeps the previous
         * selectedGift.
         */
        private void selectPage(int index){
            for(int key : selectViews.keySet()){
                View v = selectViews.get(key);
                if(key == index)
                    v.setVisibility(View.VISIBLE);
                else
                    v.setVisibility(View.GONE);
            }
            
            if(index < 0)
                return;
            
            // index comes from a slot whose gift was read successfully, so it lies inside the
            // gifts list.
            selectedGift = gifts.get(index);
        }

        /**
         * Same ceiling of size over eight as in setupGiftPages; the two must stay equal so each
         * page has one dot, e.g. 9 gifts give 2 pages and 2 dots.
         */
        @Override
        public int getCount() {
            if(gifts.size() == 0)
                return 0;

            if(gifts.size()%8==0)
                return gifts.size()/8;
            else
                return gifts.size()/8 + 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }
}
