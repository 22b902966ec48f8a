/*
 * Handles the result of a Retrofit request that deletes a direct feed. However the call ends, the
 * loading dialog is dismissed first, then a short toast reports success or failure. The toast's
 * context is reached through deleteListener.parentListener.adapter.mContext, so that chain must be
 * non-null when either callback fires.
 */
package com.britevia.amazer.ui.adapter;

import android.widget.Toast;

import com.britevia.amazer.common.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeleteDirectFeedCallback implements Callback<okhttp3.ResponseBody> {

    final DeleteDirectFeedListener deleteListener;
    final LoadingDialog loadingDialog;

    DeleteDirectFeedCallback(DeleteDirectFeedListener deleteListener, LoadingDialog loadingDialog) {
        this.deleteListener = deleteListener;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onFailure(Call<okhttp3.ResponseBody> call, Throwable throwable) {
        loadingDialog.dismiss();

        Toast.makeText(deleteListener.parentListener.adapter.mContext,
                "delete direct feed fail!!!",
            Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
        loadingDialog.dismiss();
        // Success needs a 2xx status that is exactly 200; a 204 or any other code falls to the
        // failure toast.
        if (response.isSuccessful() && response.code() == 200) {
            Toast.makeText(deleteListener.parentListener.adapter.mContext,
                    "delete direct feed Success!!!!!",
                Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(deleteListener.parentListener.adapter.mContext,
                    "delete direct feed fail!!!",
                Toast.LENGTH_SHORT).show();
        }
    }
}
