/*
 * Handles the result of a Retrofit request that deletes a post. Both outcomes dismiss the loading
 * dialog, and only an HTTP 200 response goes further. That response sends a same-process local
 * broadcast with action com.britevia.amazer.ACTION_DELETE_POST, carrying in "post_idx" the post
 * index of the item held by menuListener.parentListener.
 */
package com.britevia.amazer.ui.adapter;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.britevia.amazer.common.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeletePostCallback implements Callback<com.google.gson.JsonObject> {
    final FeedPostMenuListener menuListener;
    final LoadingDialog loadingDialog;

    DeletePostCallback(FeedPostMenuListener menuListener, LoadingDialog loadingDialog) {
        this.menuListener = menuListener;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
        loadingDialog.dismiss();
    }

    @Override
    public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
        loadingDialog.dismiss();

        if ( response.isSuccessful() && response.code() == 200 ) {
            Intent i = new Intent("com.britevia.amazer.ACTION_DELETE_POST");
            i.putExtra("post_idx", menuListener.parentListener.item.getPost_idx());
            LocalBroadcastManager.getInstance(menuListener.parentListener.adapter.mContext).sendBroadcast(i);
        }
    }
}
