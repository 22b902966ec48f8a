// Stands in for Google Play Billing (com.android.billingclient:billing 4.x)
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No Play Store here, so it answers unpaid. Product and purchase queries return none, and a purchase flow ends
 * USER_CANCELED, unless a test has set a purchase with setTestPurchase: then its products have store details (no
 * price), a flow for one of them completes with it, and it is owned until consumed. Results arrive on the main looper.
 */
public class BillingClient {
    private static volatile Purchase testPurchase, ownedPurchase;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Only a test sets this: the purchase a flow for one of its SKUs completes with, until it is consumed. */
    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
        ownedPurchase = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub builds with no listener or without enablePendingPurchases, while Play Billing
         * throws for either; launchBillingFlow then skips the update.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        final Purchase purchase = testPurchase;
        final List<SkuDetails> details = new ArrayList<>();
        if (purchase != null) for (String sku : purchase.getSkus()) {
            if (!params.skus.contains(sku)) continue;
            try {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type).toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /**
     * The type is ignored here, so an owned purchase comes back for inapp and subs queries alike,
     * unlike Play Billing, which answers for each type.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        final Purchase purchase = ownedPurchase;
        final List<Purchase> purchases = purchase == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(purchase));
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = testPurchase;
        final boolean bought = purchase != null && params.skuDetails != null && purchase.getSkus().contains(params.skuDetails.getSku());
        if (bought) ownedPurchase = purchase;
        main.post(() -> {
            if (listener == null) return;
            if (bought) listener.onPurchasesUpdated(result(BillingResponseCode.OK), new ArrayList<>(Collections.singletonList(purchase)));
            else listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        final boolean owned = owns(params.getPurchaseToken());
        // Consuming also clears the test purchase, so afterwards product queries return none and a
        // flow ends USER_CANCELED, whereas Play Billing lets a consumed product be bought again.
        if (owned) testPurchase = ownedPurchase = null;
        main.post(() -> responseListener.onConsumeResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        final boolean owned = owns(params.getPurchaseToken());
        // Nothing is recorded here: the owned Purchase keeps its JSON, so a later purchase query
        // still reports the acknowledged value it was built with, unlike Play Billing.
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }

    private static boolean owns(String purchaseToken) {
        Purchase purchase = ownedPurchase;
        return purchase != null && purchase.getPurchaseToken().equals(purchaseToken);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
