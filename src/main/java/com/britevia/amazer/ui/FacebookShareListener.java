/*
 * Handles taps on the Facebook share button. Each tap records an analytics event. Once the
 * activity holds an uploaded landing link, the tap hands that link to the shared Facebook helper,
 * along with a callback that logs the share on success. The activity's callback manager is created
 * here on first use and stored on the activity, so its result handler can forward to it.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;

class FacebookShareListener implements View.OnClickListener {
    final ShareActivity activity;

    final BattleItemInfo battleInfo1;
    final BattleItemInfo battleInfo2;

    FacebookShareListener(ShareActivity activity, BattleItemInfo battleInfo1, BattleItemInfo battleInfo2) {
        this.activity = activity;

        this.battleInfo1 = battleInfo1;
        this.battleInfo2 = battleInfo2;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("share", "facebook");
        // The event is logged on every tap, even when no link is ready yet and the share is then
        // skipped.
        FirebaseAnalytics.getInstance(activity).logEvent("home", bundle);

        // shareUrl is only set after the screenshot upload returns a non-empty id, so taps before
        // that, or after a failed upload, do nothing.
        if(TextUtils.isEmpty(activity.shareUrl)) {
            return;
        }
        // Reusing an existing manager keeps one instance for the activity's result forwarding
        // across repeated taps.
        if (activity.callbackManager == null) {
            activity.callbackManager = CallbackManager.Factory.create();
        }
        CommonUtils.shareFacebookLink(activity, "", activity.shareUrl, activity.callbackManager, new FacebookShareCallback(this));

    }


}
