package com.britevia.amazer.ui;

import com.britevia.amazer.network.request.ShareLogRequest;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import e1.a_2;

/**
 * Logs a Facebook share only on success; cancel and error are ignored.
 */
class FacebookShareCallback implements FacebookCallback<a_2> {
    final FacebookShareListener listener;

    FacebookShareCallback(FacebookShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(a_2 result) {
        new ShareLogRequest(listener.activity, "facebook", listener.battleInfo1.getJsonString(), listener.battleInfo2.getJsonString()).execute(listener.activity);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException e) {

    }
}
