/*
 * Signs a user in by email and password, by Google Sign-In or by a Facebook login, and hands the
 * outcome back to the activity that started it. All three paths end in requestLogin, which sends a
 * LoginRequest carrying the email, the password and an optional social id, then reads the JSON
 * reply. A known user ends the screen with RESULT_OK and the user's details. Otherwise the screen
 * opens SignupActivity, prefilled with whatever the chosen path supplied. onActivityResult routes
 * Google sign-in results (request code 11) and finished signups (request code 12), and forwards
 * every result to the Facebook callback manager. The "type" extra read in onCreate decides whether
 * the layout shows login or email-signup wording.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.LoginRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.auth.api.Auth;

import java.util.Arrays;
import java.util.Locale;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginActivity extends TypeKitBaseActivity {

    /**
     * Stays null until the first Facebook tap creates it, which is why onActivityResult checks it
     * before forwarding.
     */
    private com.facebook.CallbackManager facebookCallbackManager;
    /**
     * Built once by setupGoogleClient and reused on later Google taps.
     */
    private GoogleApiClient googleApiClient;

    /**
     * A failed or cancelled Google sign-in does nothing. On success the password is the empty
     * string, so a server reply without a user falls into requestLogin's social branch, because
     * TextUtils.isEmpty("") is true.
     */
    private void handleGoogleResult(GoogleSignInResult result){
        if(result.isSuccess()) {
            GoogleSignInAccount acc = result.getSignInAccount();

            requestLogin(acc.getEmail(), "", acc, null, null);
        }
    }


    /**
     * Runs on every Facebook tap, so each tap makes a new callback manager and registers a fresh
     * callback on the shared LoginManager.
     */
    private void startFacebookLogin(){
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        facebookCallbackManager = com.facebook.CallbackManager.Factory.create();
        com.facebook.login.LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
                    @Override
                    public void onSuccess(final com.facebook.login.LoginResult loginResult) {

                        // After login, fetches the profile fields set in the parameters below; the
                        // reply arrives in onCompleted once executeAsync finishes.
                        com.facebook.GraphRequest request = com.facebook.GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new com.facebook.GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
                                        String id = object.optString("id");
                                        String name = object.optString("name");
                                        String email = object.optString("email");
                                        String auth = loginResult.getAccessToken().getToken();
                                        String imgurl = object.optJSONObject("picture").optJSONObject("data").optString("url");

                                        try {
                                            // The access token is stored in the profile JSON under
                                            // "token", so requestLogin can pass it on to signup
                                            // from the param string.
                                            object.put("token", auth);
                                        }catch(Exception e){
                                        }

                                        // The password is null and the Facebook id goes in as
                                        // socialId; the whole profile JSON, token included,
                                        // travels as param.
                                        requestLogin(email, null, null, id, object.toString());
                                    }
                                });

                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,picture.type(large)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(com.facebook.FacebookException error) {
                        Toast.makeText(EmailLoginActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Returns early when a client already exists, so repeated Google taps reuse one client.
     * enableAutoManage ties the connection to this activity's lifecycle under client id 1.
     * requestEmail makes the account's email available to handleGoogleResult.
     */
    private void setupGoogleClient() {
        if (googleApiClient != null)
            return;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this,
                1, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    private EditText emailField;
    private EditText passwordField;

    /**
     * Overwritten in onCreate from the "type" extra; it chooses which analytics event each tap
     * logs.
     */
    private int loginType = 1;

    private void login(String email, String password) {
        // Plain email login: no Google account, no social id and no profile JSON.
        requestLogin(email, password, null, null, null);
    }

    /**
     * The social id is chosen in order: a Google account's id first, then the socialId passed in
     * (the Facebook id), else null. The reply is parsed as JSON; if parsing fails, json stays null
     * and control falls to the non-user branch.
     */
    private void requestLogin(final String email, final String password, final GoogleSignInAccount accountData, String socialId, final String param){
        if(accountData != null){ //Google
            socialId = accountData.getId();
        }else if(socialId != null){   //Facebook
            socialId = socialId;
        }else{
            socialId = null;
        }

        new LoginRequest(this, email, password, socialId).setSuccessListener(new ApiResponse.SuccessListener<String>() {
            @Override
            public void onSuccess(ApiRequest<?> request, String response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                }

                // A null json counts as "not a user", the same as isUser being false or missing.
                if (json != null ? json.optBoolean("isUser") : false) {
                    String userIdx = json.optJSONObject("user").optString("idx");
                    //로그인 성공
                    Intent intent = getIntent();
                    intent.putExtra("email", email);
                    intent.putExtra("password", password);

                    intent.putExtra("idx", userIdx);

                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    // A non-empty password marks an email login. Google passes "" and Facebook
                    // passes null, and both count as empty here.
                    if (!TextUtils.isEmpty(password)) {
                        String result = json != null ? json.optString("result") : null;

	                    // Result "0" opens signup with the typed email and password, as request
	                    // code 12. "-1" and "-2" each show their own message. Any other value,
	                    // including null after a parse failure, shows nothing.
	                    if ("0".equals(result)) {
                            //가입유도
                            Intent intent = new Intent(EmailLoginActivity.this, SignupActivity.class);
                            intent.putExtra("email", email);
                            intent.putExtra("passwd", password);
                            intent.putExtra("from_guest", true);
	                        startActivityForResult(intent, 12);
                        }else if ("-1".equals(result)) {
                            Toast.makeText(EmailLoginActivity.this, R.string.login_email_error2, Toast.LENGTH_SHORT).show();
                        }else if ("-2".equals(result)) {
                            Toast.makeText(EmailLoginActivity.this, R.string.login_email_error3, Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        // A Google account takes precedence over Facebook data. Signup receives
                        // the account id, display name, photo URL (or null), ID token and type
                        // "gg".
                        if(accountData != null){
                            // The full photo URL is passed.
                            String imgurl = accountData.getPhotoUrl() != null ? accountData.getPhotoUrl().toString() : null;

                            Intent intent = new Intent(EmailLoginActivity.this, SignupActivity.class);
                            intent.putExtra("email", email);
                            intent.putExtra("passwd", password);
                            intent.putExtra("from_guest", true);

                            intent.putExtra("id", accountData.getId());
                            intent.putExtra("name", accountData.getDisplayName());
                            intent.putExtra("imgurl", imgurl);

                            intent.putExtra("token", accountData.getIdToken());

                            intent.putExtra("type", "gg");

                            startActivityForResult(intent, 12);
                        }else if(param != null){
                            //페이스북으로 로그인
                            Intent intent = new Intent(EmailLoginActivity.this, SignupActivity.class);
                            intent.putExtra("email", email);
                            intent.putExtra("passwd", password);
                            intent.putExtra("from_guest", true);

                            intent.putExtra("type", "fb");

                            try{
                                JSONObject obj = new JSONObject(param);

                                try{
                                    intent.putExtra("id", obj.optString("id"));
                                }catch(Exception e){}

                                try{
                                    intent.putExtra("name", obj.optString("name"));
                                }catch(Exception e){}

                                try{
                                    intent.putExtra("token", obj.optString("token"));
                                }catch(Exception e){}

                                String imgurl = obj.optJSONObject("picture").optJSONObject("data").optString("url");


                                intent.putExtra("imgurl", imgurl);
                            }catch(Exception e){}


                            // Uses request code 12, like the other signup launches, so a completed
                            // signup closes this screen in onActivityResult.
                            startActivityForResult(intent, 12);

                        }
                    }
                }
            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {
            }
        }).execute(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, so the Facebook SDK's own
        // request codes reach the registered callback.
        super.onActivityResult(requestCode, resultCode, data);

        if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Code 11 is the Google sign-in intent started from the Google button. Code 12 is any
        // SignupActivity launch, and only its RESULT_OK closes this screen.
        if(requestCode == 11){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleResult(result);
        }else if(requestCode == 12 && resultCode == RESULT_OK){
	        // Unlike a direct login, this result carries no intent data, so the caller gets no
	        // email or idx extras.
	        setResult(RESULT_OK);
	        finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    getSupportActionBar().hide();

        setContentView(R.layout.activity_email_signin);

        // A missing "type" extra falls back to 1.
        loginType = getIntent().getIntExtra("type", 1); // 가입인지 로그인인지 (1: 로그인, 2: 이메일가입)

	    TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        // When the language code is "ko", the Korean button images are chosen.
        String lang = Locale.getDefault().getLanguage();
	    ImageView ivFacebook = (ImageView)findViewById(R.id.iv_facebook);
	    ImageView ivGoogle = (ImageView)findViewById(R.id.iv_google);

        // Signup mode relabels the title and the submit button, and hides the social buttons, the
        // separator and the signup and forgot-password links. The Google image is still set, even
        // though the button is then hidden.
        if (loginType == 2) {
	        // 가입이 들어왔으면 안내문구 변경
            tvTitle.setText(R.string.signup_btn);
            ((TextView)findViewById(R.id.tv_signin)).setText(R.string.signup_btn);
	        if ("ko".equals(lang)) {
		        ivGoogle.setImageResource(R.drawable.btn_google_signup_big_kr);
	        }else {
		        ivGoogle.setImageResource(R.drawable.btn_google_signup_big);
	        }
            findViewById(R.id.tv_signup).setVisibility(View.GONE);
            findViewById(R.id.tv_forget_pwd).setVisibility(View.GONE);
	        findViewById(R.id.tv_or).setVisibility(View.GONE);
	        findViewById(R.id.iv_facebook).setVisibility(View.GONE);
	        findViewById(R.id.iv_google).setVisibility(View.GONE);
        } else {
	        findViewById(R.id.tv_or).setVisibility(View.VISIBLE);
	        findViewById(R.id.iv_facebook).setVisibility(View.VISIBLE);
	        findViewById(R.id.iv_google).setVisibility(View.VISIBLE);
	        // The signup link is hidden. Its click would finish with RESULT_FIRST_USER rather than
	        // RESULT_OK, which lets the caller tell it apart from a login.
	        findViewById(R.id.tv_signup).setVisibility(View.GONE);
	        findViewById(R.id.tv_signup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
	                setResult(RESULT_FIRST_USER);
                    finish();
                }
            });

	        // Opens password reset without a request code, so its outcome never comes back here.
	        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(EmailLoginActivity.this, EmailLoginForgetActivity.class);
                    startActivity(intent);
                }
            });

	        if ("ko".equals(lang)) {
		        ivFacebook.setImageResource(R.drawable.btn_facebook_login_big_kr);
	        }else {
		        ivFacebook.setImageResource(R.drawable.btn_facebook_login_big);
	        }
	        if ("ko".equals(lang)) {
		        ivGoogle.setImageResource(R.drawable.btn_google_login_big_kr);
	        }else {
		        ivGoogle.setImageResource(R.drawable.btn_google_login_big);
	        }
        }

        emailField = (EditText)findViewById(R.id.et_email);

        // Makes the keyboard offer an email layout.
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField = (EditText)findViewById(R.id.et_password);

        findViewById(R.id.tv_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: an empty email, then a malformed one (both show the same
                // message), then an empty password. The first failure stops the click before any
                // request is sent.
                String email = emailField.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(EmailLoginActivity.this, R.string.login_not_registered, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CommonUtils.isValidEmail(email)) {
                    Toast.makeText(EmailLoginActivity.this, R.string.login_not_registered, Toast.LENGTH_SHORT).show();
                    return;
                }

                String password = passwordField.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(EmailLoginActivity.this, R.string.login_incorrect_password, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Hides the keyboard for both fields before the request goes out.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

                login(email, password);

                // The event is logged as soon as the request is dispatched, whatever the server
                // later replies.
                if(loginType == 1)
                    AnalyticsHelper.getInstance(EmailLoginActivity.this).logEvent("login_start_login_click");
                else
                    AnalyticsHelper.getInstance(EmailLoginActivity.this).logEvent("login_start_email_signup_click");

            }
        });

        findViewById(R.id.iv_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // The callback is registered before logging out and starting a new login
                        // with the email and public_profile permissions. The result comes back
                        // through onActivityResult to the callback manager.
                        startFacebookLogin();
                        com.facebook.login.LoginManager.getInstance().logOut();
                        com.facebook.login.LoginManager.getInstance()
                                .logInWithReadPermissions(EmailLoginActivity.this,
                                        Arrays.asList("email","public_profile"));

                        AnalyticsHelper.getInstance(EmailLoginActivity.this).logEvent("login_start_login_facebook");
            }
        });

        findViewById(R.id.iv_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        // The client must exist before getSignInIntent; the result returns with
                        // request code 11.
                        setupGoogleClient();

                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        startActivityForResult(signInIntent, 11);

                        if(loginType == 1)
                            AnalyticsHelper.getInstance(EmailLoginActivity.this).logEvent("login_start_login_google");
                        else
                            AnalyticsHelper.getInstance(EmailLoginActivity.this).logEvent("login_start_email_google_click");
            }
        });

	    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Finishes without setting a result, so the caller sees RESULT_CANCELED.
			    finish();
		    }
	    });

    }
}
