// Stands in for com.facebook.share.widget.ShareDialog (facebook-share)
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * A share answers, on the main looper, as posted when a Facebook account is set (LoginManager.setAccount), and as
 * cancelled when none is set.
 */
public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        final FacebookCallback<Sharer.Result> target = callback;
        final boolean signedIn = LoginManager.getInstance().profile() != null;
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (signedIn) target.onSuccess(new Sharer.Result());
            else target.onCancel();
        });
    }
}
