// Stands in for com.facebook.login.LoginManager (facebook-login)
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * A login answers, on the main looper, with the account set by setAccount (a test or a run sets it), and as cancelled
 * when none is set.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private JSONObject account;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The Facebook account the stand-in signs in with; null makes every login cancelled. */
    public static synchronized void setAccount(String id, String name, String email, String pictureUrl) {
        try {
            INSTANCE.account = id == null ? null : new JSONObject().put("id", id).put("name", name).put("email", email)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized JSONObject profile() {
        try {
            return account == null ? null : new JSONObject(account.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
    }

    public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String id = account == null ? null : account.optString("id");
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == null) target.onCancel();
            else target.onSuccess(new LoginResult(new AccessToken("EAAB" + id)));
        });
    }
}
