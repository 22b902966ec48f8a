/*
 * Signs the device into Firebase with an email-and-password account built from a user id, creating
 * that account first when it does not exist yet. Both the email and the password are built from
 * the same id: the id plus a fixed domain suffix, and a fixed prefix plus the id. A single shared
 * instance is kept behind getInstance. signInOrRegister chooses between register and signIn by
 * asking Firebase whether the email already has sign-in methods. isSignedIn also checks the
 * current user against the login index saved in app preferences.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppGlobals;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import com.google.firebase.auth.SignInMethodQueryResult;

public class AmazerAuthManager {

    private static volatile AmazerAuthManager instance;
    private FirebaseAuth auth;
    private Context context;

    public AmazerAuthManager(Context context){
        this.context = context;
        auth = FirebaseAuth.getInstance();
    }

    /**
     * Lazily builds the shared instance with double-checked locking on the volatile field. The
     * context passed on the first call is the one kept; later arguments are ignored.
     */
    public static AmazerAuthManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsHelper.class) {
                if (instance == null)
                    instance = new AmazerAuthManager(context);
            }
        }

        return instance;
    }

    /**
     * Creates the account from the derived email and password and returns the pending task without
     * waiting on it.
     */
    private Task<AuthResult> register(String userId){
        String email = userId+"@accounts.example";
        String password = "PASSWORD_PREFIX"+userId;
        return auth.createUserWithEmailAndPassword(email, password)
            .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    auth.getCurrentUser();
                }
            });
    }

    /**
     * Uses the same email and password rules as register, so an account created there can be
     * signed into here.
     */
    private Task<AuthResult> signIn(String userId){
        String email = userId+"@accounts.example";
        String password = "PASSWORD_PREFIX"+userId;
        return auth.signInWithEmailAndPassword(email, password)
            .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    auth.getCurrentUser();
                }
            });
    }


    /**
     * A Firebase user counts as signed in only when its email starts with the stored login index.
     * Any other user is signed out first, so an account left from a different login reads as not
     * signed in.
     */
    public boolean isSignedIn(){
        FirebaseUser user = auth.getCurrentUser();
        if(user != null && !TextUtils.isEmpty(user.getUid())){
            String loginIdx = AppGlobals.AppPrefs.getLoginIdx(context);
            if(!user.getEmail().startsWith(loginIdx)){
                auth.signOut();
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * The lookup runs asynchronously. An empty list of sign-in methods means no account exists for
     * the email yet, so it is registered; otherwise it is signed into.
     */
    public void signInOrRegister(final String userId){
        String email = userId+"@accounts.example";

        auth.fetchSignInMethodsForEmail(email)
        .addOnSuccessListener(new OnSuccessListener<SignInMethodQueryResult>() {
            @Override
            public void onSuccess(SignInMethodQueryResult providers) {
                if(providers.getSignInMethods().isEmpty()){
                    register(userId);
                }else{
                    signIn(userId);
                }
            }
        });
    }
}
