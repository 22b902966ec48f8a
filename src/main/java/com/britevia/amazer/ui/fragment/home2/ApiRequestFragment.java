/*
 * A base fragment for a libGDX Android fragment application that sends Retrofit calls returning
 * JSON objects and turns each reply into a success or failure callback, optionally showing an
 * error dialog. onAttach stores the context, gets the ApiClient and runs any listener that
 * getAvailableActivity deferred because no activity was attached yet. mAvailableContext is shared
 * state: onDetach clears it, and the response handlers and dialog helpers return early while it is
 * null, so replies arriving after detach are dropped. The progress dialog is created on first use
 * and reused.
 */
package com.britevia.amazer.ui.fragment.home2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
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

public class ApiRequestFragment extends AndroidFragmentApplication {
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    public interface ApiCallback {
        void onResponseSuccess(JsonObject data);
        void onResponseFail(int code, String name, String msg);
    }

    public interface ContextListener{
        void onContextAvailable(Context context);
    }

    protected Context mAvailableContext;
    protected ContextListener pendingListener;

    protected ApiClient mRestrulApiService;
    protected LoadingDialog2 mRotateProgressDialog;

    /**
     * Runs the listener at once if an activity is attached; otherwise stores it to run on the next
     * attach. Only one pending listener is kept, so a second call before attach replaces the
     * first.
     */
    protected void getAvailableActivity(ContextListener contextListener){
        if(getLifecycleActivity()==null){
            pendingListener = contextListener;
        }else{
            contextListener.onContextAvailable(getLifecycleActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAvailableContext = context;
        mRestrulApiService = ApiClient.getInstance(context);
        // The listener is cleared after running so it fires only once.
        if(pendingListener!=null){
            pendingListener.onContextAvailable(context);
            pendingListener = null;
        }
    }

    /**
     * Repeats the Context overload's steps, so the pending listener is handled whichever onAttach
     * the framework calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAvailableContext = activity;
        mRestrulApiService = ApiClient.getInstance(activity);
        if(pendingListener!=null){
            pendingListener.onContextAvailable(activity);
            pendingListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAvailableContext = null;
    }

    /**
     * Unwraps a "data" member when present, e.g. {"status":200,"data":[1]} gives [1]; otherwise
     * the whole object is returned, and null stays null.
     */
    public JsonElement getJsonData(JsonObject obj){
        if(obj!=null && obj.has("data")){
            return obj.get("data");
        }
        return obj;
    }

    public void requestAPI(Call<JsonObject> req, ApiCallback callbackListener){
        requestAPI(req, callbackListener, false);
    }

    /**
     * Success needs two checks: the HTTP code must be exactly 200 and the body's "status" field
     * must also be 200.
     */
    public void requestAPI(Call<JsonObject> req, ApiCallback callbackListener, boolean isUseErrorDialog){
        if(req==null)
            return;
        req.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Once detached, the reply is ignored and no callback runs.
                if(mAvailableContext==null)
                    return;
                if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                    // A 200 reply whose body lacks "status" or holds another value, e.g.
                    // {"status":401,"message":"x"}, is reported as a failure with code 200.
                    if(response.body()!=null && response.body().has("status") && response.body().get("status").getAsInt()==HttpURLConnection.HTTP_OK){
                        if(callbackListener!=null)
                            callbackListener.onResponseSuccess(response.body());
                    }else{
                        String msg_user = getString(R.string.system_error);
                        String name = null;
                        String msg = null;
                        if(response.body()!=null && response.body().has("name"))
                            name = response.body().get("name").getAsString();
                        if(response.body()!=null && response.body().has("message")){
                            msg = response.body().get("message").getAsString();
                            // The user-facing text prefixes the HTTP code, e.g. "(200) x"; without
                            // a message the generic system_error string is shown.
                            msg_user = "("+response.code()+") "+response.body().get("message").getAsString();
                        }
                        if(isUseErrorDialog)
                            showInfoDialog(msg_user);
                        if(callbackListener!=null)
                            callbackListener.onResponseFail(response.code(), name, msg);
                    }
                }else{
                    // Covers any other HTTP code, where the JSON is read from the error body
                    // instead, e.g. 404 with {"message":"gone"} gives "(404) gone".
                    String msg_user = getString(R.string.system_error);
                    String name = null;
                    String msg = null;
                    try {
                        ResponseBody errorBody = response.errorBody();
                        // If the error body is absent or not a JSON object, the exception is
                        // caught and the generic text with null name and message is used.
                        JsonObject obj = new JsonParser().parse(errorBody.charStream()).getAsJsonObject();
                        if (obj.has("name")) {
                            name = obj.get("name").getAsString();
                        }
                        if (obj.has("message")) {
                            msg = obj.get("message").getAsString();
                            msg_user = "("+response.code()+") "+obj.get("message").getAsString();
                        }
                    }catch (Exception e){// error body missing or not parseable; keep what was read so far

                    }
                    if(isUseErrorDialog)
                        showInfoDialog(msg_user);
                    if(callbackListener!=null)
                        callbackListener.onResponseFail(response.code(), name, msg);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if(mAvailableContext==null)
                    return;
                // Network or conversion failures have no HTTP code, so they are reported as -1
                // with null name and message.
                if(isUseErrorDialog)
                    showInfoDialog(getString(R.string.system_error));
                if(callbackListener!=null)
                    callbackListener.onResponseFail(-1, null, null);
            }
        });
    }

    public void showInfoDialog(String msg){
        if(mAvailableContext==null)
            return;
        // Built on the stored context; the OK button only closes the dialog.
        AlertDialog.Builder dlg = new AlertDialog.Builder(mAvailableContext);;
        dlg.setMessage(msg);
        dlg.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { }
        });
        dlg.show();
    }

    public void showProgressDialog(){
        if(mAvailableContext==null)
            return;
        // Created once and reused, so show and dismiss act on the same dialog.
        if(mRotateProgressDialog==null){
            mRotateProgressDialog = new LoadingDialog2(mAvailableContext);
        }
        mRotateProgressDialog.show();
    }
    public void dismissProgressDialog(){
        if(mAvailableContext==null)
            return;
        if(mRotateProgressDialog!=null){
            mRotateProgressDialog.dismiss();
        }
    }

    /**
     * Returns false when detached or when the dialog was never created.
     */
    public boolean isShowProgressDialog(){
        if(mAvailableContext==null)
            return false;
        if(mRotateProgressDialog!=null){
            return mRotateProgressDialog.isShowing();
        }
        return false;
    }





}
