/*
 * Base activity that runs Retrofit calls returning a JsonObject and sorts each reply into success
 * or failure for an ApiResponseListener, with optional error dialogs. onCreate stores the
 * ApiClient that subclasses reach through getRestfulApiService, and requestAPI enqueues a call and
 * routes its reply. A reply counts as success only when the HTTP code is 200 and the body's
 * "status" field equals 200. Anything else calls onResponseFail with the HTTP code plus a name and
 * message read from the body or error body, and a request that never completes reports code -1.
 * The toast, dialog and progress helpers return early once the activity is finishing.
 */
package com.britevia.amazer.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.network.ApiClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiBaseActivity extends TypeKitBaseActivity {
    protected ApiClient mRestrulApiService;
    protected LoadingDialog2 mRotateProgressDialog;

    /**
     * In onResponseFail, name and message can be null when the HTTP reply was 200 but the status
     * was not. They are empty strings when fields are absent from an error reply, or when the
     * request failed with code -1.
     */
    public interface ApiResponseListener{
        void onResponseSuccess(JsonObject response);
        void onResponseFail(int code, String error, String message);
    }

    public void showToast(String message) {
        if (isFinishing()) {
            return;
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showInfoDialog(String message){
        if(isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // The OK handler is empty; pressing the button only closes the dialog.
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    public void showProgressDialog() {
        if (isFinishing()) {
            return;
        }

        // The dialog is created on first use and reused, so repeated calls show the same instance.
        if (mRotateProgressDialog == null) {
            mRotateProgressDialog = new LoadingDialog2(this);
        }

        mRotateProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never shown.
        if (mRotateProgressDialog == null || isFinishing()) {
            return;
        }

        mRotateProgressDialog.dismiss();
    }

    /**
     * Returns the "data" member when present, and otherwise the response itself, including null;
     * for {"status":200,"data":{...}} it returns the inner object.
     */
    public JsonElement getJsonData(JsonObject response){
        JsonElement data = response;
        if(response != null && response.has("data")){
            data = response.get("data");
        }

        return data;
    }

    public ApiClient getRestfulApiService(){
        return  mRestrulApiService;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRestrulApiService = ApiClient.getInstance(this);
    }

    /**
     * Uses isErrorDialog false, so server errors reach only the listener, though a network failure
     * still shows a dialog.
     */
    public void requestAPI(Call<JsonObject> call, final ApiResponseListener responseListener){
        requestAPI(call, responseListener, false);
    }

    /**
     * @param isErrorDialog REST API 오류시 dialog 표시할지 여부
     */
    public void requestAPI(final Call<JsonObject> call, final ApiResponseListener responseListener, final boolean isErrorDialog){
        if(call == null){
            return;
        }

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> responseCall, Response<JsonObject> response) {
                String name = null;
                String message = null;

                // Success needs two checks: the HTTP reply must be 200 and the JSON status must be
                // 200; a 200 reply whose status is 404 takes the failure path with code 200.
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body() != null && response.body().has("status") && response.body().get("status").getAsInt() == 200) {
                        if (responseListener != null) {
                            responseListener.onResponseSuccess(response.body());
                        }
                    } else {
                        // The error text falls back to the system_error string and becomes "(code)
                        // message" when the body carries a message, e.g. "(200) Not found".
                        String errorText = getString(R.string.system_error);

                        if (response.body() != null && response.body().has("name")) {
                            name = response.body().get("name").getAsString();
                        }

                        if (response.body() != null && response.body().has("message")) {
                            message = response.body().get("message").getAsString();
                            errorText = "(" + response.code() + ") " + response.body().get("message").getAsString();
                        }

                        if (isErrorDialog) {
                            showInfoDialog(errorText);
                        }

                        if (responseListener != null) {
                            responseListener.onResponseFail(response.code(), name, message);
                        }
                    }
                } else {
                    String errorText = getString(R.string.system_error);

                    try {
                        // Error replies carry their JSON in errorBody; an absent or non-JSON body
                        // throws, and the catch keeps whatever name and message were read before
                        // the throw.
                        JsonObject jsonResponse = JsonParser.parseReader(response.errorBody().charStream()).getAsJsonObject();

                        if (jsonResponse.has("name")) {
                            name = jsonResponse.get("name").getAsString();
                        }

                        if (jsonResponse.has("message")) {
                            message = jsonResponse.get("message").getAsString();
                            errorText = "(" + response.code() + ") " + jsonResponse.get("message").getAsString();
                        }

                        // "error" supplies the name only when the body has no "name" field.
                        if (name == null && jsonResponse.has("error")) {
                            name = jsonResponse.get("error").getAsString();
                        }

                        // For a POST whose URL contains both "live" and "product", a "count"
                        // inside the error's data object replaces the message sent to the
                        // listener, while the dialog text still uses the "message" field.
                        String url = call.request().url().toString();
                        if ("POST".equals(call.request().method()) && url.contains("live") && url.contains("product")) {
                            if (jsonResponse.has("data")) {
                                JsonObject data = jsonResponse.get("data").getAsJsonObject();
                                if (data.has("count")) {
                                    message = data.get("count").getAsString();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // unreadable error body: keep the values read so far
                    }

                    if (isErrorDialog) {
                        showInfoDialog(errorText);
                    }

                    if (responseListener != null) {
                        // Absent values become empty strings in this branch, unlike the
                        // 200-with-bad-status branch above.
                        responseListener.onResponseFail(response.code(), name != null ? name : "", message != null ? message : "");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures show the system error dialog whatever
                // isErrorDialog says, and report code -1 with empty name and message.
                showInfoDialog(getString(R.string.system_error));

                if (responseListener != null) {
                    responseListener.onResponseFail(-1, "", "");
                }
            }
        });
    }
}
