/*
 * Reads a count from a raw Retrofit response. On an HTTP 200 success, it parses the body as JSON
 * and passes data.amazings, as a string, to myVideoView.setMyVideoCount with a null first
 * argument. A failure changes nothing.
 */
package com.britevia.amazer.ui.fragment;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MainMyFragment2$20 implements Callback<ResponseBody> {
    final MainMyFragment2 this$0;

    MainMyFragment2$20(MainMyFragment2 mainMyFragment2) {
        this.this$0 = mainMyFragment2;
    }

    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful() && response.code() == 200) {
            ResponseBody m = response.body();
            try {
                // The body can be read only once. A missing "amazings" key gives "", while a
                // missing "data" object throws, which is caught and leaves the view unchanged.
                String optString = new JSONObject(m.string()).optJSONObject("data").optString("amazings");
                if (this.this$0.myVideoView != null) {
                    this.this$0.myVideoView.setMyVideoCount(null, optString);
                }
            } catch (Exception e) {
            }
        }
    }

    public void onFailure(Call<ResponseBody> call, Throwable th) {
    }
}
