// Stands in for com.google.android.gms.ads.formats.UnifiedNativeAdView (play-services-ads): a frame that keeps its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headline, body, callToAction, icon, price, store, starRating, advertiser;
    private MediaView media;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the library binds the ad and tracks impressions and clicks on the asset
     * views.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
    }

    /**
     * Always null, and there is no setter for it here.
     */
    public View getAdChoicesView() {
        return null;
    }

    public View getHeadlineView() { return headline; }
    public void setHeadlineView(View view) { headline = view; }
    public View getBodyView() { return body; }
    public void setBodyView(View view) { body = view; }
    public View getCallToActionView() { return callToAction; }
    public void setCallToActionView(View view) { callToAction = view; }
    public View getIconView() { return icon; }
    public void setIconView(View view) { icon = view; }
    public View getPriceView() { return price; }
    public void setPriceView(View view) { price = view; }
    public View getStoreView() { return store; }
    public void setStoreView(View view) { store = view; }
    public View getStarRatingView() { return starRating; }
    public void setStarRatingView(View view) { starRating = view; }
    public View getAdvertiserView() { return advertiser; }
    public void setAdvertiserView(View view) { advertiser = view; }
    public MediaView getMediaView() { return media; }
    public void setMediaView(MediaView view) { media = view; }
}
