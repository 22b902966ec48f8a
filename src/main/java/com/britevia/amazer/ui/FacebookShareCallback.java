/*
 * Acts on the result of a Facebook share started from the share screen: a successful share sends a
 * share log for both battle items through the listener's activity, while cancel and error are
 * ignored.
 */
package com.britevia.amazer.ui;

import com.britevia.amazer.network.request.ShareLogRequest;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import com.facebook.share.Sharer;

class FacebookShareCallback implements FacebookCallback<Sharer.Result> {
    final FacebookShareListener listener;

    FacebookShareCallback(FacebookShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        // The log carries the platform tag and each battle item's JSON, all read from the listener
        // that created this callback.
        new ShareLogRequest(listener.activity, "facebook", listener.battleInfo1.getJsonString(), listener.battleInfo2.getJsonString()).execute(listener.activity);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException e) {

    }
}
