/*
 * Coin store screen. onCreate wires a CoinAdapter over the shared items list, then starts two
 * independent loads: the user's coin balance and the in-app item list. When items arrive, their
 * product ids are registered with BillingDataSource. CoinBillingCheckHandler then polls until
 * billing setup finishes, after which refreshSkuPrices copies the store prices into the items and
 * redraws the list. A buy tap opens BillingActivity with request code 27. A successful result
 * broadcasts a coin refresh action and reloads the balance.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.britevia.amazer.R;
import com.britevia.amazer.billing.BillingActivity;
import com.britevia.amazer.billing.BillingDataSource;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.retrofit.GiftListParentInfo;
import com.britevia.amazer.data.retrofit.InAppItemInfo;
import com.britevia.amazer.data.retrofit.InAppItemParentInfo;
import com.britevia.amazer.network.ApiClient;

import app.feed.CoinAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuyCoinActivity extends TypeKitBaseActivity implements View.OnClickListener{

    /**
     * Null until fetchItems receives a non-empty item list. refreshSkuPrices and the handler
     * dereference it, so they may only run after that point.
     */
    private BillingDataSource billing;
    /**
     * The adapter holds this same list instance, so addAll followed by notifyDataSetChanged is
     * enough to show new rows.
     */
    private ArrayList<InAppItemInfo> items;
    private CoinAdapter adapter;

    private RecyclerView listView;

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_close ) {
            finish();
        }
    }

    /**
     * Exceptions from the price request are printed and swallowed. The list is redrawn either way,
     * so rows keep whatever price they already had.
     */
    private void refreshSkuPrices()
    {
        try {
            billing.getSkuPriceAllForJAVA(BuyCoinActivity.this::applySkuPrices);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void fetchItems(String id)
    {
        LoadingDialog2 loadingDialog = new LoadingDialog2(BuyCoinActivity.this);
        // The loading dialog is dismissed in both callbacks, including the case of a successful
        // response with no items.
        loadingDialog.show();

        ApiClient.getInstance(this).getApi().getInAppItems("https://api.coinshop.example/purchase/items/aos").enqueue(new Callback<InAppItemParentInfo>() {
            @Override
            public void onResponse(Call<InAppItemParentInfo> call, Response<InAppItemParentInfo> response) {
                // Billing is set up only for an HTTP 200 with a non-empty data list. Any other
                // response just closes the dialog and leaves the list empty.
                if(response.isSuccessful() && response.code()==200 && response.body().getData() != null && response.body().getData().size() > 0){
                    items.addAll(response.body().getData());

                    // Collects the product ids in list order. For example, items with ids a and b
                    // give {a, b}. The same array is passed as the first and last argument of
                    // getInstance.
                    String[] consumables = new String[items.size()];
                    for(int i=0; i<items.size(); i++) {
                        consumables[i] = items.get(i).getProduct_id();
                    }

                    billing = BillingDataSource.getInstance(BuyCoinActivity.this.getApplication(), consumables,null, consumables);


                    CoinBillingCheckHandler handler = new CoinBillingCheckHandler();
                    // The first setup check runs 200 ms after registration rather than
                    // immediately.
                    handler.sendEmptyMessageDelayed(0, 200);
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<InAppItemParentInfo> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });


    }


    /**
     * Requests the wallet endpoint and, on a 200 with a user object, writes the coin count into
     * tv_mycoin after CommonUtils.formatWithCommas. Failures are ignored, so the label keeps its
     * previous text.
     */
    private void loadCoinBalance() {
        ApiClient.getInstance(BuyCoinActivity.this).getApi()
                .getGiftList("https://api.coinshop.example/users/wallets", 1,null)
                .enqueue(new Callback<GiftListParentInfo>() {
                    @Override
                    public void onResponse(Call<GiftListParentInfo> call, Response<GiftListParentInfo> response) {
                        if (!response.isSuccessful() || response.code() != 200) return;
                        if (response.body().getData() != null
                                && response.body().getData().getUser() != null) {
                            TextView coinView = findViewById(R.id.tv_mycoin);
                            coinView.setText(CommonUtils.formatWithCommas("" + response.body().getData().getUser().getCoin()));
                        }
                    }

                    @Override
                    public void onFailure(Call<GiftListParentInfo> call, Throwable t) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 27 matches the one used by onBuyClick. The broadcast tells other screens that coins
        // changed; the local balance is then reloaded from the server instead of being computed
        // here.
        if (requestCode == 27 && resultCode == RESULT_OK) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_COIN_REFRESH"));
            loadCoinBalance();
        }
    }

    /**
     * Returns Unit.INSTANCE because the callback passed to getSkuPriceAllForJAVA is typed to
     * return kotlin Unit. Items whose product id has no SkuDetails in the map keep their server
     * price.
     */
    private Unit applySkuPrices(HashMap skus)
    {
        for(BaseData item : items)
        {
            InAppItemInfo ii = (InAppItemInfo)item;

            SkuDetails skuDetails = (SkuDetails) skus.get(ii.getProduct_id());
            if (skuDetails != null) {
                String price = skuDetails.getPrice();
                ii.setPriceForInApp(price);
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Set in onDestroy and checked by the polling handler, so no price refresh runs against a
     * finished screen.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_buy_coin);


        findViewById(R.id.iv_close).setOnClickListener(this);


        listView = findViewById(R.id.list);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));

        items = new ArrayList<>();
        adapter = new CoinAdapter(BuyCoinActivity.this, items);
        adapter.setListener(new CoinAdapter.OnCoinClickListener() {
            @Override
            public void onBuyClick(View v, int pos, InAppItemInfo item) {
                Intent intent = new Intent(BuyCoinActivity.this, BillingActivity.class);
                intent.putExtra("point", item.getCoin());
                intent.putExtra("price", item.getPrice());
                intent.putExtra("product_id", item.getProduct_id());

                // The request code must stay 27 to match the check in onActivityResult.
                startActivityForResult(intent, 27);
            }
        });
        listView.setAdapter(adapter);

        // The balance and item loads run in parallel; neither waits for the other.
        loadCoinBalance();

        fetchItems(null);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    // Polls every 200 ms until billing setup has finished, then loads the store prices.
    private class CoinBillingCheckHandler extends Handler {
        public CoinBillingCheckHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            // Stops the polling chain once the activity is gone. Without this check, delayed
            // messages would keep re-posting after the screen closed.
            if (destroyed) return;

            billing.isBillingSetupFinished();

            // Re-posts itself every 200 ms until setup reports finished. Only then are prices
            // requested.
            if(!billing.isBillingSetupFinished()) {
                sendEmptyMessageDelayed(0, 200);
                return;
            }

            refreshSkuPrices();
        }
    }
}
