/*
 * Store screen serving two shops chosen by the "type" extra. Type 0 is the cash shop, paid with
 * diamonds through the server. Type 1 is the diamond shop, paid through Play Billing in
 * BillingActivity. onCreate sets the title and icon, wires InAppAdapter over the shared items
 * list, and starts refreshWallet and fetchItems. In diamond mode the fetched product ids are
 * registered with BillingDataSource, and DiaBillingCheckHandler polls before store prices are
 * applied. Purchases end in onActivityResult or purchaseWithCash. Both broadcast a cash refresh
 * and update coinText from the latest wallet.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.britevia.amazer.R;
import com.britevia.amazer.billing.BillingActivity;
import com.britevia.amazer.billing.BillingDataSource;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CoinTextFormatter;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.UserWalletInfo;
import com.britevia.amazer.data.retrofit.InAppItemInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.feed.InAppAdapter;

import dialogs.InfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.Unit;

public class BuyDiaCoinActivity extends ApiBaseActivity implements View.OnClickListener{

    private BillingDataSource billing;
    /**
     * 0 selects the cash shop and 1 the diamond shop. It decides the store query, the title, the
     * icon, which wallet field coinText shows and what a tap does.
     */
    private int shopType = 0;
    /**
     * Shared with the adapter, so adding items and then calling notifyDataSetChanged shows them.
     */
    private ArrayList<InAppItemInfo> items;
    private TextView coinText;

    private InAppAdapter adapter;
    /**
     * Null until refreshWallet or purchaseWithCash parses a wallet. The cash-mode tap handler
     * reads its diamond count.
     */
    private UserWalletInfo wallet;

    private RecyclerView listView;

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_close ) {
            finish();
        }
    }

    /**
     * Exceptions from the price request are printed and swallowed. The list is redrawn regardless.
     */
    private void refreshSkuPrices()
    {
        try {
            billing.getSkuPriceAllForJAVA(BuyDiaCoinActivity.this::applySkuPrices);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cash mode asks for "amazer" products and diamond mode for "google" ones. Each element of the
     * returned JSON array is parsed with Gson and appended to items.
     */
    private void fetchItems(String id)
    {
        showProgressDialog();
        requestAPI(
                mRestrulApiService.getApi().getStoreProducts((shopType == 0) ? "amazer" : "google"),
                new ApiResponseListener() {
                    @Override
                    public void onResponseFail(int code, String msg, String errorCode) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponseSuccess(JsonObject response) {
                        dismissProgressDialog();


                        // 1. 데이터 획득 - 리스트
                        JsonElement resData = getJsonData(response);
                        // 1.1. 데이터 성공 였부 확인
                        if (resData != null &&
                                resData.isJsonArray()) {

                            Iterator it = resData.getAsJsonArray().iterator();
                            Gson gson = new Gson();
                            while (it.hasNext()) {
                                JsonElement diaItemListJsonElement = (JsonElement)it.next();
                                InAppItemInfo iAppItem = gson.fromJson(diaItemListJsonElement, InAppItemInfo.class);
                                items.add(iAppItem);
                            }
                            // Only diamond items go through Play Billing. They need billing
                            // registration and store prices before display. Cash items are shown
                            // at once with their server prices.
                            if (shopType == 1) {
                                String[] consumables = new String[items.size()];
                                for(int i=0; i<items.size(); i++) {
                                    consumables[i] = items.get(i).getProduct_id();
                                }

                                // Product ids are collected in list order. For example, items p1
                                // and p2 give {p1, p2}. The same array is passed as the first and
                                // last argument. Polling starts 200 ms later.
                                billing = BillingDataSource.getInstance(BuyDiaCoinActivity.this.getApplication(), consumables,null, consumables);
                                DiaBillingCheckHandler handler = new DiaBillingCheckHandler();
                                handler.sendEmptyMessageDelayed(0, 200);
                            } else {
                                if (null != adapter) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });


    }
    /**
     * Loads the wallet and animates coinText to the cash balance in mode 0 or the diamond balance
     * in mode 1. Failures are ignored.
     */
    private void refreshWallet() {
        requestAPI(
                mRestrulApiService.getApi().getWallet(0, 1),
                new ApiResponseListener() {
                    @Override
                    public void onResponseFail(int code, String msg, String errorCode) {

                    }

                    @Override
                    public void onResponseSuccess(JsonObject response) {
                        JsonElement resData = getJsonData(response);
                        if (resData != null && resData.isJsonObject()) {
                            JsonObject resJson = resData.getAsJsonObject();
                            if (null != resJson &&
                                    resJson.has("wallet") &&
                                    resJson.get("wallet").isJsonObject()) {
                                Gson gson = new Gson();
                                // Replaces the cached wallet that the cash-mode balance check
                                // reads.
                                wallet = gson.fromJson(resJson.get("wallet"), UserWalletInfo.class);
                                if (null != wallet) {
                                    if (shopType == 0)
                                    {
                                        CoinTextFormatter.animatePrice(coinText, wallet.getCash());
                                    }
                                    else {
                                        CoinTextFormatter.animatePrice(coinText, wallet.getDiamond());
                                    }
                                }
                                // Sent whenever a "wallet" object is present, even if Gson yields
                                // null, so other screens refresh too.
                                LocalBroadcastManager.getInstance(BuyDiaCoinActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_CASH_REFRESH"));
                            }
                        }
                    }
                }
        );
    }

    /**
     * Returns Unit.INSTANCE because the getSkuPriceAllForJAVA callback is typed to return kotlin
     * Unit. Items without matching SkuDetails keep their server price.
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
     * Buys a cash item with diamonds on the server, sending only its product id. The reply's
     * wallet.after object is taken as the balance after the purchase.
     */
    private void purchaseWithCash(InAppItemInfo item) {
        showProgressDialog();
        Map<String,  Object> map = new HashMap<>();
        map.put("product_id", item.getProduct_id());
        requestAPI(
                mRestrulApiService.getApi().purchaseStoreProduct(map),
                new ApiResponseListener() {
                    @Override
                    public void onResponseFail(int code, String msg, String errorCode) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponseSuccess(JsonObject response) {
                        dismissProgressDialog();
                        // 1. 데이터 획득 - 조건
                        JsonElement resData = getJsonData(response);
                        // 1.1. 데이터 성공 여부 확인
                        if (resData != null &&
                                resData.isJsonObject()) {
                            // 2. 처리 로직
                            JsonObject userWalletJsonObject= resData.getAsJsonObject();
                            if (null != userWalletJsonObject &&
                                    userWalletJsonObject.has("wallet") &&
                                    userWalletJsonObject.get("wallet").isJsonObject()) {

                                // 2.1 데이터 파싱
                                JsonObject afterWalletJsonObject = userWalletJsonObject.get("wallet").getAsJsonObject();
                                // If "after" is missing, nothing is updated: no label change,
                                // broadcast or dialog. Only the progress dialog is closed.
                                if (afterWalletJsonObject.has("after") &&
                                        afterWalletJsonObject.get("after").isJsonObject()) {
                                    Gson gson = new Gson();
                                    wallet = gson.fromJson(afterWalletJsonObject.get("after"), UserWalletInfo.class);
                                    if (wallet != null) {
                                        // 2.2 코인 반영
                                        if (shopType == 0) {
                                            // Set directly without animation, unlike
                                            // refreshWallet.
                                            coinText.setText(CommonUtils.formatWithCommas("" + wallet.getCash()));
                                        } else {
                                            coinText.setText(CommonUtils.formatWithCommas("" + wallet.getDiamond()));
                                        }
                                        LocalBroadcastManager.getInstance(BuyDiaCoinActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_CASH_REFRESH"));

                                        // The completion text is filled with the item's coin
                                        // count.
                                        new InfoDialog().info(getString(R.string.coin_buy_complete), String.format(getString(R.string.coin_buy_desc), ""+item.getCoin()), getString(R.string.dialog_ok), true).show(getSupportFragmentManager(), "dialog_info");

                                        // analytics
                                        try {
                                            // Each analytics event sits in its own try, so a
                                            // failure in one does not block the other. For
                                            // example, a non-numeric price throws in
                                            // Double.parseDouble. A price of "150.0" is logged as
                                            // 150.
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("count", (int)Double.parseDouble(item.getPrice()));
                                            AnalyticsHelper.getInstance(BuyDiaCoinActivity.this).trackEvent("amz_cash_get_cashshop_" + item.getProduct_id(), bundle);
                                        } catch (Exception e)
                                        {

                                        }
                                        // analytics
                                        try {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("count", item.getCoin());
                                            AnalyticsHelper.getInstance(BuyDiaCoinActivity.this).trackEvent("amz_diamond_use_cashshop_" + item.getProduct_id(), bundle);
                                        } catch (Exception e)
                                        {

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 26 is the diamond purchase started from this screen in diamond mode. Only RESULT_OK
        // triggers any work.
        if (requestCode == 26) {
            if (resultCode == RESULT_OK) {
                // 1. BillingActivity에서 넘어온 인텐트 확인
                if (null != data) {
                    // 2. diamond 획득
                    int dia = data.getIntExtra("charge_diamond", -1);

                    // 3. diamond 있으면 띄워준다.
                    if (-1 != dia) {
                        // -1 is the default when BillingActivity sent no "charge_diamond" extra,
                        // and in that case no dialog is shown.
                        new InfoDialog().info(getString(R.string.coin_buy_complete), String.format(getString(R.string.diamond_buy_desc), ""+dia), getString(R.string.dialog_ok), true).show(getSupportFragmentManager(), "dialog_info");
                    }
                }
                // Passes success back to the caller. When a cash-mode instance opened this one
                // with code 27, that caller refreshes its own wallet once this screen closes.
                setResult(RESULT_OK);

                LocalBroadcastManager.getInstance(BuyDiaCoinActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_CASH_REFRESH"));
                refreshWallet();
            }
        } else if (requestCode == 27 && resultCode == RESULT_OK) {
            // Code 27 comes back from a diamond-mode instance started by the not-enough-diamonds
            // dialog. It refreshes this screen's balance the same way.
            setResult(RESULT_OK);

            LocalBroadcastManager.getInstance(BuyDiaCoinActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_CASH_REFRESH"));
            refreshWallet();
        }

    }
    /**
     * Set in onDestroy so the polling handler stops once the screen is gone.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_buy_diacoin);

        // A missing extra falls back to 0, the cash shop.
        shopType = getIntent().getIntExtra("type", 0);

        findViewById(R.id.iv_close).setOnClickListener(this);

        TextView title = (TextView)findViewById(R.id.tv_title);
        ImageView icon = (ImageView)findViewById(R.id.icon_main);

        if(shopType==0) {
            title.setText(R.string.coinshop_title);

            icon.setImageResource(R.drawable.icn_coin_big);
        }else {
            title.setText(R.string.my_diamond);

            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setImageResource(R.drawable.dia_big);
        }

        coinText = findViewById(R.id.tv_mycoin);

        listView = findViewById(R.id.list);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));

        items = new ArrayList<>();
        // The adapter also receives shopType, so rows can render per shop.
        adapter = new InAppAdapter(BuyDiaCoinActivity.this, shopType, items);
        adapter.setListener(new InAppAdapter.OnInAppClickListener() {
            @Override
            public void onItemClick(View v, int pos, InAppItemInfo item) {
                // Diamond mode hands the purchase to BillingActivity. The request code must stay
                // 26 to match onActivityResult. Analytics errors are swallowed.
                if(shopType==1) {
                    Intent intent = new Intent(BuyDiaCoinActivity.this, BillingActivity.class);
                    intent.putExtra("point", item.getCoin());
                    intent.putExtra("price", item.getPrice());
                    intent.putExtra("product_id", item.getProduct_id());

                    startActivityForResult(intent, 26);

                    try {

                        AnalyticsHelper.getInstance(BuyDiaCoinActivity.this).trackEvent("amz_diamondshop_diamond_" + item.getProduct_id(), null);

                    } catch (Exception e)
                    {

                    }
                } else {
                    try {
                        // The price is parsed as a double and truncated. For example, "300.0"
                        // becomes 300, and a balance of 250 triggers the not-enough dialog. If
                        // wallet is still null, or the price does not parse, the exception is
                        // swallowed and flow falls through to the normal confirmation.
                        if (wallet.getDiamond() < (int) Double.parseDouble(item.getPrice())){
                            // Not enough diamonds: offer to open the diamond shop
                            InfoDialog dialog = new InfoDialog().setConfirmMessage(getString(R.string.idol_connect_not_enough_dia_title),
                                    getString(R.string.need_diamond_desc),
                                    getString(R.string.dialog_ok),
                                    getString(R.string.dialog_cancel));
                            dialog.setConfirmCallback(new InfoDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // Opens this same activity in diamond mode with code 27, so a
                                    // successful diamond purchase there reloads this cash screen's
                                    // wallet.
                                    Intent intent = new Intent(BuyDiaCoinActivity.this, BuyDiaCoinActivity.class);
                                    intent.putExtra("type", 1);
                                    startActivityForResult(intent, 27);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show(getSupportFragmentManager(), "dialog_info");
                            return;
                        }
                    } catch (Exception e) {

                    }
                    // Fills the "cccccc" placeholder with the coin count and "dddddd" with the
                    // truncated price. For example, coin 1000 and price "50.0" give 1000 and 50.
                    String msg = getString(R.string.buy_cash_desc).replace("cccccc", ""+item.getCoin()).replace("dddddd", ""+ (int) Double.parseDouble(item.getPrice()));
                    InfoDialog dialog = new InfoDialog().setConfirmMessage(getString(R.string.app_name), msg, getString(R.string.dialog_ok), getString(R.string.dialog_cancel));
                    dialog.setConfirmCallback(new InfoDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // The purchase runs only after the user confirms, and the analytics
                            // event is logged afterwards.
                            purchaseWithCash(item);

                            try {
                                AnalyticsHelper.getInstance(BuyDiaCoinActivity.this).trackEvent("amz_cashshop_cash_" + item.getProduct_id(), null);
                            } catch (Exception e)
                            {

                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), "dialog_info");
                }
            }
        });
        listView.setAdapter(adapter);

        // Wallet and product loads run in parallel. A tap before the wallet arrives meets the
        // null-wallet case in the balance check.
        refreshWallet();

        fetchItems(null);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    // Polls every 200 ms until billing setup has finished, then loads the store prices.
    private class DiaBillingCheckHandler extends Handler {
        public DiaBillingCheckHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            // Prevents the delayed messages from touching billing or the adapter after the screen
            // is destroyed.
            if (destroyed) return;

            billing.isBillingSetupFinished();

            // Re-posts itself every 200 ms until setup reports finished. Only then are store
            // prices requested.
            if(!billing.isBillingSetupFinished()) {
                sendEmptyMessageDelayed(0, 200);
                return;
            }

            refreshSkuPrices();
        }
    }
}
