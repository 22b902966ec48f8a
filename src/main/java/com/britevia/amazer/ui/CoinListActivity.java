/*
 * Shows a paged coin history: onCreate picks the mode from the "type" extra, wires the list,
 * registers a refresh receiver and loads the first page, and the scroll listener then asks
 * loadCoins for further pages while lastKey is non-empty. loadCoins and its callbacks share
 * loading, lastRequestedPosition, lastKey and loadGeneration with the scroll listener and the
 * receiver. loading blocks overlapping page requests, lastRequestedPosition keeps one bottom
 * position from being requested twice, and loadGeneration lets a refresh broadcast drop replies
 * from requests started before it. Both modes append to the one transactions list the adapter
 * holds, and each successful reply with user data updates the coin total in tv_mycoin.
 */
package com.britevia.amazer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.retrofit.GiftListParentInfo;
import com.britevia.amazer.data.retrofit.GiftTransactionInfo;
import com.britevia.amazer.data.retrofit.RefererUserInfo;
import com.britevia.amazer.data.retrofit.SupportersListParentInfo;
import com.britevia.amazer.network.ApiClient;

import app.feed.CoinHistoryAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Coin history in two modes chosen by the "type" extra. 0 shows own wallet transactions with a
 * recharge button; any other value lists recent senders of received coins as transaction rows.
 */
public class CoinListActivity extends TypeKitBaseActivity implements View.OnClickListener {

    private RecyclerView list;
    private LinearLayoutManager layoutManager;
    /**
     * The adapter is built on this same list instance, so rows change only by mutating it and then
     * calling a notify method; reassigning the field would leave the adapter showing the old list.
     */
    private ArrayList<GiftTransactionInfo> transactions;
    private CoinHistoryAdapter adapter;

    /**
     * Server paging cursor. Null or empty means no further page, and the scroll listener stops
     * requesting.
     */
    private String lastKey;
    /**
     * True while a page request is in flight. The first load from onCreate leaves it false, but
     * the scroll listener stays idle then because lastKey is still null.
     */
    private boolean loading = false;
    /**
     * Bottom item position that last started a page request; -1 means none yet. A new request
     * needs a later position.
     */
    private int lastRequestedPosition = -1;
    /**
     * Incremented on each refresh. Every request captures the value when it starts, and a reply
     * whose captured value no longer matches is dropped without touching the list or loading.
     */
    private int loadGeneration = 0;

    /**
     * Fixed in onCreate. It selects the endpoint in loadCoins and which buttons are shown.
     */
    private int coinType = 0; //default user's coin
    //1 : recv coin

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.britevia.amazer.ACTION_COIN_REFRESH".equals(action)) {
                // Any exception during the reset is swallowed, so a broadcast cannot surface an
                // error here.
                try {
                    lastKey = null;
                    // Bumped before the list is cleared, so a reply still in flight from before
                    // the refresh cannot append old rows to the emptied list.
                    loadGeneration++;
                    // Set to true here because loadCoins does not set it. The new first page's
                    // callback clears it, since its generation matches.
                    loading = true;
                    lastRequestedPosition = -1;
                    CoinListActivity.this.transactions.clear();
                    CoinListActivity.this.adapter.notifyDataSetChanged();
                    loadCoins(null);
                } catch (Exception ign) {}
            }
        }
    };

    /**
     * The loading dialog shows only for the first page; later pages load without it. Both
     * endpoints use a page size of 12.
     */
    private void loadCoins(final String last_key) {
        final LoadingDialog2 loadingDialog = new LoadingDialog2(this);
        // Captured now and compared in every callback against the field's value at reply time.
        final int generation = loadGeneration;
        if(last_key == null) {
            loadingDialog.show();
        }

        if(coinType == 0) {
            ApiClient.getInstance(this).getApi().getGiftList("https://api.clipservice.example/users/wallets", 12, last_key).enqueue(new Callback<GiftListParentInfo>() {
                @Override
                public void onResponse(Call<GiftListParentInfo> call, Response<GiftListParentInfo> response) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // A stale reply still dismisses its own dialog but leaves loading alone,
                    // because the refresh that bumped the generation now owns that flag.
                    if (generation != loadGeneration) {
                        return;
                    }

                    if (response.isSuccessful() && response.code() == 200) {
                        if (response.body().getData() != null) {
                            if (response.body().getData().getUser() != null) {
                                ((TextView) findViewById(R.id.tv_mycoin)).setText(CommonUtils.formatWithCommas("" + response.body().getData().getUser().getCoin()));
                            }

                            // The key changes only when a page has items. An empty page keeps the
                            // old key, and the lastRequestedPosition check keeps it from being
                            // requested again at the same position.
                            if (response.body().getData().getTransactions() != null && response.body().getData().getTransactions().size() > 0) {
                                lastKey = response.body().getData().getLast_key();
                                CoinListActivity.this.transactions.addAll(response.body().getData().getTransactions());
                                CoinListActivity.this.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Cleared after any current-generation reply, including a non-200 one. Because
                    // lastRequestedPosition has already advanced, the same bottom position is not
                    // requested again.
                    loading = false;
                }

                @Override
                public void onFailure(Call<GiftListParentInfo> call, Throwable t) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (generation != loadGeneration) {
                        return;
                    }
                    // A network failure ends the request the same way as an unsuccessful reply,
                    // keeping lastKey and the rows unchanged.
                    loading = false;
                }
            });
        } else { //recv coin
            // MainActivity.userInfo must be set in this mode, since its hash is read without a
            // check.
            ApiClient.getInstance(this).getApi().getSupportersList("https://api.clipservice.example/users/coins/senders/recent", MainActivity.userInfo.getUser_hash(), 12, last_key).enqueue(new Callback<SupportersListParentInfo>() {
                @Override
                public void onResponse(Call<SupportersListParentInfo> call, Response<SupportersListParentInfo> response) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (generation != loadGeneration) {
                        return;
                    }

                    if (response.isSuccessful() && response.code() == 200) {
                        if (response.body().getData() != null) {
                            // In this mode the header shows the user's received-coins total
                            // instead of the wallet balance.
                            if (response.body().getData().getUser() != null) {
                                ((TextView) findViewById(R.id.tv_mycoin)).setText(CommonUtils.formatWithCommas("" + response.body().getData().getUser().getReceived_coins()));
                            }

                            if (response.body().getData().getUsers() != null && response.body().getData().getUsers().size() > 0) {
                                // The cursor follows the same rule as in wallet mode: it is
                                // replaced only when the page has senders.
                                lastKey = response.body().getData().getLast_key();
                                // Each sender becomes a synthetic transaction of type
                                // "received_content", so one adapter renders both modes.
                                for(RefererUserInfo t : response.body().getData().getUsers()) {
                                    // Each row copies the sender's coin count, created time and
                                    // referer item, and keeps the sender object itself as
                                    // referer_user.
                                    GiftTransactionInfo tempTemp = new GiftTransactionInfo();
                                    tempTemp.setCoin(t.getCoins());
                                    tempTemp.setCreated(t.getCreated());
                                    tempTemp.setType("received_content");
                                    tempTemp.setReferer_item(t.getReferer_item());
                                    tempTemp.setReferer_user(t);

                                    CoinListActivity.this.transactions.add(tempTemp);
                                }


                                // A single full notify covers all rows added by the loop.
                                CoinListActivity.this.adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    loading = false;
                }

                @Override
                public void onFailure(Call<SupportersListParentInfo> call, Throwable t) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (generation != loadGeneration) {
                        return;
                    }
                    loading = false;
                }
            });
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_close) {
            finish();
        } else if(id == R.id.tv_recharge) {

            //recharge
            Intent intent = new Intent(CoinListActivity.this, BuyCoinActivity.class);
            // No result is awaited from the purchase screen. This list is reset only when the
            // ACTION_COIN_REFRESH broadcast arrives.
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_coin_list);

        // A missing extra falls back to 0, the own-wallet mode.
        coinType = getIntent().getIntExtra("type", 0);

        findViewById(R.id.iv_close).setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        String title = getIntent().getStringExtra("title");

        // Without a title extra the layout's own text stays.
        if(!TextUtils.isEmpty(title)) {
            tv_title.setText(title.toUpperCase());
        }

        if (coinType == 0) {
            // Wallet mode only: the recharge label is shown and is the one clickable action
            // besides close.
            TextView recharge = (TextView) findViewById(R.id.tv_recharge);
            // If upper-casing the recharge label throws, the label is shown as it is.
            try {
                String rechargeStr = getString(R.string.coin_recharge).toUpperCase();
                recharge.setText(rechargeStr);
            } catch (Exception e) {
                recharge.setText(getString(R.string.coin_recharge));
            }
            findViewById(R.id.tv_recharge).setOnClickListener(this);
        } else {
            findViewById(R.id.tv_recharge).setVisibility(View.GONE);
            // INVISIBLE keeps the cashout view's layout space, unlike GONE used for recharge just
            // above.
            findViewById(R.id.tv_cashout).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_cashout).setOnClickListener(this);
        }

        list = (RecyclerView) findViewById(R.id.list);

        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(CoinListActivity.this);
        list.setLayoutManager(layoutManager);

        // Attached before the adapter is set, but scroll events only arrive after setAdapter has
        // run, so list.getAdapter() is non-null inside.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // On an empty list this is -1 >= -1, but the position check then fails because
                // lastRequestedPosition is also -1.
                if (lastVisibleItemPosition >= list.getAdapter().getItemCount() - 1) { //end of list
                    if (!loading) {
                        if (lastVisibleItemPosition > lastRequestedPosition) {
                            // The first page is loaded directly from onCreate, so paging here only
                            // follows a non-empty cursor.
                            if (!TextUtils.isEmpty(lastKey)) { //hasmore
                                // Position and loading are recorded before the call so further
                                // scroll events while waiting send nothing. Example: 12 rows with
                                // item 11 visible requests the next page and stores 11. After 12
                                // more rows arrive, reaching item 23 passes 23 > 11 and triggers
                                // again.
                                lastRequestedPosition = lastVisibleItemPosition;
                                loading = true;
                                loadCoins(lastKey);
                            }
                        }
                    }
                }
            }
        });

        transactions = new ArrayList<>();
        adapter = new CoinHistoryAdapter(CoinListActivity.this, transactions);
        adapter.setHistoryClickListener(new CoinHistoryAdapter.HistoryClickListener() {
            @Override
            public void onHistoryClick(View v, int position, GiftTransactionInfo o) {

            }
        });
        list.setAdapter(adapter);


        // Registered in onCreate and removed in onDestroy, so a refresh broadcast also resets the
        // list while this screen is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("com.britevia.amazer.ACTION_COIN_REFRESH"));


        // First page: lastKey is null until this reply arrives, so no scroll event can start a
        // second request meanwhile.
        loadCoins(null);
    }



    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
}
