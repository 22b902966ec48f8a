/*
 * Sends Retrofit calls that return a JSON object and sorts each outcome into success or failure
 * for a ResponseCallback, optionally showing an alert with the error text first. Both onAttach
 * overloads fetch the ApiClient using the inherited mAvailableContext. Every dialog helper and
 * response handler returns early when that context is null. A single loading dialog is created
 * lazily and reused across show and dismiss calls. Success needs both HTTP 200 and a body "status"
 * of 200; every other outcome passes a code, name and message read from the body or error body.
 */
package com.britevia.amazer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.network.ApiClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base fragment that encloses a data request general flow by a successful case or a failure
 * case.
 */

public class BaseApiFragment extends BaseAvailableFragment {
    /**
     * Stays null until the first showProgressDialog, which is why dismiss and isShowProgressDialog
     * check for null before using it.
     */
    protected LoadingDialog2 mRotateProgressDialog;
    protected ApiClient mRestrulApiService;

    /**
     * Both attach overloads fetch the client only after super has run, so mAvailableContext is
     * read after the parent's attach logic.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRestrulApiService = ApiClient.getInstance(mAvailableContext);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mRestrulApiService = ApiClient.getInstance(mAvailableContext);
    }

    public void showProgressDialog() {
        if (mAvailableContext == null) return;

        if (mRotateProgressDialog == null)
            mRotateProgressDialog = new LoadingDialog2(mAvailableContext);

        mRotateProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mAvailableContext == null) return;

        if (mRotateProgressDialog != null)
            mRotateProgressDialog.dismiss();
    }

    /**
     * Returns false both when there is no context and when the dialog was never created.
     */
    public boolean isShowProgressDialog() {
        if (mAvailableContext == null) return false;

        if (mRotateProgressDialog != null)
            return mRotateProgressDialog.isShowing();
        return false;
    }

    public void showInfoDialog(String message) {
        if (mAvailableContext == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mAvailableContext);
        builder.setMessage(message);
        // The listener is empty, so the OK button only closes the dialog.
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Unwraps the "data" member when present, otherwise returns the object itself, including null:
     * {"data":[1,2]} gives [1,2], while {"x":1} is returned whole.
     */
    public JsonElement getJsonData(JsonObject jsonObject) {
        JsonElement resultObject = null;

        if (jsonObject != null && jsonObject.has("data")) {
            resultObject = jsonObject.get("data");
        } else {
            resultObject = jsonObject;
        }

        return resultObject;
    }

    /**
     * Call a data request with no dialog on fail case.
     * {@link #requestAPI(Call, ResponseCallback, boolean)}
     */
    public void requestAPI(final Call<JsonObject> call, final ResponseCallback apiCallback) {
        requestAPI(call, apiCallback, false);
    }

    /**
     * Call a data request.
     * @param isShowInfoDialog If it is {@code true}, an information dialog will be shown automatically for a failure case.
     */
    public void requestAPI(final Call<JsonObject> call, final ResponseCallback apiCallback, final boolean isShowInfoDialog) {
        // With a null call nothing is enqueued, so neither callback method nor any dialog is
        // triggered.
        if (call == null) return;

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (mAvailableContext == null) {
                    return;
                }
                
                // isSuccessful accepts any 2xx code, but only exactly 200 enters this branch; a
                // 201 or 204 goes to the error path and is reported as a failure with that code.
                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                    // The HTTP code alone is not enough: {"status":200} succeeds, while
                    // {"status":400,"name":"E","message":"bad"} fails with name "E" and message
                    // "bad".
                    boolean isApiSuccess = response.body() != null && response.body().has("status") &&
                            response.body().get("status").getAsInt() == HttpURLConnection.HTTP_OK;
                    
                    if (isApiSuccess) {
                        if (apiCallback != null)
                            apiCallback.onResponseSuccess(response.body());
                    } else {
                        String error_message = getString(R.string.system_error);
                        String name = null;
                        String message = null;

                        if(response.body() != null && response.body().has("name")) {
                            name = response.body().get("name").getAsString();
                        }

                        if (response.body() != null && response.body().has("message")) {
                            message = response.body().get("message").getAsString();
                            // The prefix uses the HTTP code, which is always 200 in this branch,
                            // so the example above shows "(200) bad" rather than the body's
                            // status.
                            error_message = "(" + response.code() + ") " + response.body().get("message").getAsString();
                        }

                        if (isShowInfoDialog)
                            showInfoDialog(error_message);

                        // The dialog, when requested, is shown before the callback runs.
                        if (apiCallback != null)
                            apiCallback.onResponseFail(response.code(), name, message);
                    }
                } else {
                    // error response: read name and message from the error body
                    String error_message = getString(R.string.system_error);
                    String name = null;
                    String message = null;

                    // A null error body, unparseable text or a non-object JSON value is swallowed
                    // here. In that case the generic system_error text is kept and name and
                    // message stay null.
                    try {
                        ResponseBody responseBody = response.errorBody();
                        JsonObject jsonObject = new JsonParser().parse(responseBody.charStream()).getAsJsonObject();

                        if(jsonObject.has("name")) {
                            name = jsonObject.get("name").getAsString();
                        }

                        if (jsonObject.has("message")) {
                            message = jsonObject.get("message").getAsString();
                            // For example, a 429 with {"message":"Too many"} yields "(429) Too
                            // many" for the dialog and "Too many" for the callback.
                            error_message = "(" + response.code() + ") " + jsonObject.get("message").getAsString();
                        }
                    } catch (Exception e) { }

                    if (isShowInfoDialog)
                        showInfoDialog(error_message);

                    if (apiCallback != null)
                        apiCallback.onResponseFail(response.code(), name, message);
                }
            }

            // Reached when no response arrived at all, such as a network error, so the code passed
            // on is -1 and there is no name or message.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                //response is not even fetched
                if (mAvailableContext == null) {
                    return;
                }

                if (isShowInfoDialog)
                    showInfoDialog(getString(R.string.system_error));

                if (apiCallback != null)
                    apiCallback.onResponseFail(-1, null, null);
            }
        });
    }

    /**
     * It has some callbacks for an api request - success and failure.
     */
    public interface ResponseCallback {
        /**
         * A valid response from server side. It means both the response code and the "status" field are 200.
         */
        void onResponseSuccess(JsonObject jsonObject);

        /**
         * Fail case for an api request. It contains a response code - 429, 500 ... or -1 when no response arrived.
         */
        void onResponseFail(int responseCode, String name, String message);
    }
}
