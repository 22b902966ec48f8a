/*
 * Shows a login and sign-up prompt to guest users and runs whichever route they pick. A tap on the
 * Facebook, Google or email button stores the route in loginType and opens SignupAgreeActivity;
 * only when that screen returns RESULT_OK does startLogin launch the chosen flow. Social logins
 * end in loginWithSocial, which asks the server whether the account exists, while email login and
 * sign-up return under request 115. Successful logins reach loadUserAndProceed, which resets
 * preferences but keeps a few values, fetches the user and subscribes push topics.
 * submitArtistsAndEnter then uploads the guest's favorite artists before leaving. progressDialog
 * is shared and created lazily by several methods.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AmazerAuthManager;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.LoginRequest;
import com.britevia.amazer.network.request.UpdateDeviceInfoRequest;
import com.britevia.amazer.network.request.UpdateUserInfoRequest;
import com.britevia.amazer.network.request.UserInfoRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

public class GuestPopupActivity extends ApiBaseActivity implements View.OnClickListener {

	/**
	 * Remembers the chosen route across the agreement screen: startLogin reads 0 as Facebook, 1 as
	 * Google and any other value as email.
	 */
	private int loginType;
	/**
	 * Created lazily by setupFacebookLogin; while it is null, onActivityResult does not forward
	 * results to the Facebook SDK.
	 */
	private CallbackManager callbackManager;
	/**
	 * Built once by setupGoogleClient and tied to this activity's lifecycle through
	 * enableAutoManage.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Loading dialog shared by every flow and created by whichever method needs it first; it is
	 * cancelable only if startLogin happened to create it, because later calls reuse the existing
	 * instance.
	 */
	private LoadingDialog2 progressDialog;
	private Handler handler = new Handler();
	/**
	 * Read from the is_post extra; when true, the final step only finishes this popup instead of
	 * also opening MainActivity.
	 */
	private boolean isPost = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_geust_popup);
		isPost = getIntent().getBooleanExtra("is_post", false);
		// Set here and cleared in onDestroy, so the global flag stays true while this popup
		// exists.
		AppGlobals.isRefreshing = true;

		// Tapping the backdrop closes the popup, the same as the later button.
		findViewById(R.id.layout_root).setOnClickListener(this);
		findViewById(R.id.iv_facebook).setOnClickListener(this);
		findViewById(R.id.iv_google).setOnClickListener(this);
		findViewById(R.id.iv_email).setOnClickListener(this);
		findViewById(R.id.tv_later).setOnClickListener(this);

		ImageView ivTopImg = (ImageView) findViewById(R.id.iv_top_img);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivTopImg.getLayoutParams();
		// Forces the top image to 200dp tall, whatever the layout says; the cast assumes the
		// image's parent is a LinearLayout.
		params.height =  CommonUtils.dpToPx(this, 200.0);
		ivTopImg.setLayoutParams(params);

		// A stored image URL takes priority; a null or empty value falls back to the bundled
		// drawable.
		String imgUrl = AppGlobals.AppPrefs.getLoginTopImageUrl(this);
		if(!TextUtils.isEmpty(imgUrl)) Glide.with(this).load(imgUrl).into(ivTopImg);
		else ivTopImg.setImageResource(R.drawable.picamazerpic);

		// Only the language code is compared, so Korean in any region gets the Korean button
		// artwork and every other language gets the default set.
		String locale = Locale.getDefault().getLanguage();
		ImageView button1 = (ImageView) findViewById(R.id.iv_facebook);
		ImageView button2 = (ImageView) findViewById(R.id.iv_google);
		ImageView button3 = (ImageView) findViewById(R.id.iv_email);
		if ("ko".equals(locale)) {
			button1.setImageResource(R.drawable.btn_facebook_login_sm_kr);
			button2.setImageResource(R.drawable.btn_google_login_sm_kr);
			button3.setImageResource(R.drawable.btn_email_signup_sm_kr);
		} else {
			button1.setImageResource(R.drawable.btn_facebook_login_sm);
			button2.setImageResource(R.drawable.btn_google_login_sm);
			button3.setImageResource(R.drawable.btn_email_signup_sm);
		}

		TextView tvLogin = (TextView) findViewById(R.id.tv_login);
		// The string resource contains HTML markup, which Html.fromHtml turns into styled text.
		tvLogin.setText(Html.fromHtml(getString(R.string.guest_popup_btn_login)));
		tvLogin.setOnClickListener(this);

		agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
		// Consent starts checked. The label is formatted from the terms and privacy titles, so the
		// links built next can match those exact substrings in the text.
		agreeCheckBox.setChecked(true);
		agreeCheckBox.setText(String.format(getString(R.string.login_agree_desc), getString(R.string.login_term), getString(R.string.login_privacy)));
		List<Link> items = buildAgreementItems(getString(R.string.login_term), getString(R.string.login_privacy));
		LinkBuilder.on(agreeCheckBox).addLinks(items).build();

		// The go_login extra skips the chooser and goes straight to email login in type 1 mode,
		// the same launch the login link performs; the result comes back under request 115.
		if(getIntent().getBooleanExtra("go_login", false)){
			Intent intent = new Intent(GuestPopupActivity.this, EmailLoginActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 115);
		}
	}

	@Override
	protected void onDestroy() {
		AppGlobals.isRefreshing = false;
		super.onDestroy();
	}

	/**
	 * Builds two underlined clickable spans; both open TermsActivity, with type 1 for terms and
	 * type 2 for privacy.
	 */
	private List<Link> buildAgreementItems(String termLabel, String privacyLabel) {
		List<Link> items = new ArrayList<>();
		Link termItem = new Link(termLabel);
		termItem.setUnderlined(true);
		termItem.setOnClickListener(new Link.OnClickListener() {
			@Override
			public void onClick(String clickedString) {
				Intent intent = new Intent(GuestPopupActivity.this, TermsActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		Link privacyItem = new Link(privacyLabel);
		privacyItem.setUnderlined(true);
		privacyItem.setOnClickListener(new Link.OnClickListener() {
			@Override
			public void onClick(String clickedString) {
				Intent intent = new Intent(GuestPopupActivity.this, TermsActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		items.add(termItem);
		items.add(privacyItem);
		return items;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is first passed to the Facebook SDK once its callback manager exists, so
		// the callbacks registered in setupFacebookLogin can fire; the request-code checks below
		// run either way.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// Request 14 comes from the agreement screen opened by openSignupAgreement. Only
		// acceptance continues into the route stored in loginType; declining leaves the popup
		// open.
		if (requestCode == 14) {
			if (resultCode == RESULT_OK) {
				startLogin(loginType);
			}
		} else if (requestCode == 39) {
			// On RESULT_OK, an is_guest extra can only switch guest mode on, never off. The user
			// is then sent to MainActivity with CLEAR_TOP and the popup closes.
			if (resultCode == RESULT_OK) {
				if(data != null) {
					boolean isGuestSigned = data.getBooleanExtra("is_guest", false);
					if(isGuestSigned) AppGlobals.AppPrefs.setGuestMode(this, isGuestSigned);
				}

				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("guest", true);
				startActivity(intent);
				finish();
			}
		} else if (requestCode == 111) { // 구글로그인
			// The Google flow's dialog is dismissed before the result is parsed; any exception
			// from dismissing is swallowed so parsing still runs.
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// Parsed even when the user cancelled; handleGoogleSignInResult acts only on a
			// successful result.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleGoogleSignInResult(result);
		} else if (requestCode == 114) { // 일반회원가입

			// Request 114 is SignupActivity, launched by loginWithSocial for an unknown social
			// account; on success the new user is loaded.
			if (resultCode == RESULT_OK) {
				proceedAfterLogin();
			}
		} else if (requestCode == 115) { // 게스트 팝업 이메일로그인, 회원가입
			if (resultCode == RESULT_OK) {
				// Both branches below end in proceedAfterLogin. A non-empty idx returned by the
				// email screen is stored first, so loadUserAndProceed reads it as the login index.
				String email = null;
				String password = null;
				String idx = null;
				if (data != null) {
					email = data.getStringExtra("email");
					password = data.getStringExtra("password");
					idx = data.getStringExtra("idx");
				}

				if (!TextUtils.isEmpty(idx)) {
					AppGlobals.AppPrefs.setLoginIdx(GuestPopupActivity.this, idx);
					proceedAfterLogin();
				} else {
					proceedAfterLogin();
				}

			} else if (resultCode == RESULT_FIRST_USER) {
				// RESULT_FIRST_USER also proceeds, using whatever login index is already stored.
				proceedAfterLogin();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The social and email buttons only store loginType and open the agreement screen; the
		// real login starts in onActivityResult once request 14 succeeds. The login link skips the
		// agreement.
		switch (view.getId()) {
			case R.id.layout_root:
				finish();
				break;
			case R.id.iv_facebook:
				loginType = 0;
				openSignupAgreement();
				break;
			case R.id.iv_google:
				loginType = 1;
				openSignupAgreement();
				break;
			case R.id.iv_email:
				loginType = 2;
				openSignupAgreement();
				break;
			case R.id.tv_later:
				finish();
				break;
			case R.id.tv_login:
				Intent intent = new Intent(GuestPopupActivity.this, EmailLoginActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, 115);
				AnalyticsHelper.getInstance(this).logEvent("login_popup_start_login");
				break;
		}
	}

	/**
	 * Used by the email and completed sign-up paths, so no migration request is sent;
	 * loadUserAndProceed marks coin migration done locally instead.
	 */
	private void proceedAfterLogin() {
		loadUserAndProceed(false);
	}

	/**
	 * Finishes a login: keeps selected preference values through a full reset, fetches the user
	 * for the stored index, then uploads guest favorites. migrateCoins is true only from the
	 * existing-user branch of loginWithSocial.
	 */
	private void loadUserAndProceed(boolean migrateCoins) {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog2(GuestPopupActivity.this);
		}
		progressDialog.show();

		// keep these values across the preference reset below
		final String token = AppGlobals.AppPrefs.getPushKey(GuestPopupActivity.this);
		final String useridx = AppGlobals.AppPrefs.getLoginIdx(GuestPopupActivity.this);
		final boolean isFirstUser = AppGlobals.AppPrefs.isFirstUserCheck(GuestPopupActivity.this);
		final long noticeTime = AppGlobals.AppPrefs.getLastViewNoticeTime(GuestPopupActivity.this);
		final String ranking = AppGlobals.AppPrefs.getRanking(GuestPopupActivity.this);
		// The favorites JSON and sd are read before the reset. The favorites are not written back;
		// their artist indices are extracted below and sent to the server instead.
		String guestFollowInfos = AppGlobals.AppPrefs.getGuestFavoriteArtistInfos(GuestPopupActivity.this);
		String sd = AppGlobals.AppPrefs.getSd(GuestPopupActivity.this);
		// resetPreferences wipes all stored state, so every value needed afterwards must be read
		// into the locals above before this call.
		AppGlobals.AppPrefs.resetPreferences(GuestPopupActivity.this);
		final ArrayList<Integer> guestArtistIdxs = new ArrayList<Integer>();
		AppGlobals.AppPrefs.setPushKey(GuestPopupActivity.this, token);
		AppGlobals.AppPrefs.setLoginIdx(GuestPopupActivity.this, useridx);
		AppGlobals.AppPrefs.setFirstUserCheck(GuestPopupActivity.this, isFirstUser);
		AppGlobals.AppPrefs.setLastViewNoticeTime(GuestPopupActivity.this, noticeTime);
		AppGlobals.AppPrefs.setSd(GuestPopupActivity.this, sd);
		AppGlobals.AppPrefs.setRanking(this, ranking);

		try {
			// Expects an array of objects with an artist_idx string; for example
			// [{"artist_idx":"12"}] yields [12]. An unparsable string drops into the outer catch
			// and leaves the list empty, while a single non-integer index is skipped on its own.
			JSONArray jaInfo = new JSONArray(guestFollowInfos);
			for (int i = 0; i < jaInfo.length(); i++) {
				JSONObject joIroInfo = (JSONObject) jaInfo.get(i);
				String iroIdx = joIroInfo.optString("artist_idx");
				String iroImgUrl = joIroInfo.optString("cover_img");
				String iroName = joIroInfo.optString("name");
				try {
					guestArtistIdxs.add(Integer.parseInt(iroIdx));
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
		}

		// The caller receives RESULT_OK as soon as the reload starts, before the user request
		// succeeds or fails.
		setResult(RESULT_OK);

		// Device registration uses the push token and index kept through the reset, and runs
		// without waiting for a reply.
		new UpdateDeviceInfoRequest(GuestPopupActivity.this, token, useridx).execute(this);
		new UserInfoRequest(GuestPopupActivity.this, useridx)
				.setSuccessListener(new ApiResponse.SuccessListener<UserInfo>() {
					@Override
					public void onSuccess(ApiRequest<?> request, UserInfo response) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// MainActivity.userInfo is a static field shared with the rest of the app,
						// so it is set before anything below reads it.
						MainActivity.userInfo = response;

						// A subscription is attempted only when none is recorded, and each outcome
						// is stored, so a failed attempt is tried again on a later login.
						final boolean isTopicAos = AppGlobals.AppPrefs.isSubscribeTopic(GuestPopupActivity.this.getApplicationContext(), "topic_aos");
						if (!isTopicAos) {
							com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("topic_aos").addOnCompleteListener(new OnCompleteListener<Void>() {

								@Override
								public void onComplete(@NonNull Task<Void> task) {
									if (task != null && task.isSuccessful()) {
										AppGlobals.AppPrefs.setSubscribeTopic(GuestPopupActivity.this.getApplicationContext(), "topic_aos", true);
									} else {
										AppGlobals.AppPrefs.setSubscribeTopic(GuestPopupActivity.this.getApplicationContext(), "topic_aos", false);
									}
								}
							});
						}

						// Users with role 1 also get the admin topic, with the same
						// record-and-retry handling.
						if (response.getRole() == 1) {
							final boolean isTopicAdmin = AppGlobals.AppPrefs.isSubscribeTopic(GuestPopupActivity.this.getApplicationContext(), "topic_admin");
							if (!isTopicAdmin) {
								com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("topic_admin").addOnCompleteListener(new OnCompleteListener<Void>() {

									@Override
									public void onComplete(@NonNull Task<Void> task) {
										if (task != null && task.isSuccessful()) {
											AppGlobals.AppPrefs.setSubscribeTopic(GuestPopupActivity.this.getApplicationContext(), "topic_admin", true);
										} else {
											AppGlobals.AppPrefs.setSubscribeTopic(GuestPopupActivity.this.getApplicationContext(), "topic_admin", false);
										}
									}
								});
							}
						}

						// The API client is re-initialised for the newly loaded user before the
						// migration call uses it.
						ApiClient.getInstance(GuestPopupActivity.this).init();
						// Existing social accounts post to the migration endpoint, and the flag is
						// set only on HTTP 200; a failure leaves it unset. Every other path sets
						// the flag directly.
						if (migrateCoins) {
							ApiClient.getInstance(GuestPopupActivity.this).getApi().postToUrl("https://api.service.example/coins/migrations").enqueue(new Callback<ResponseBody>() {
								@Override
								public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
									if (response.isSuccessful() && response.code() == 200) {
										AppGlobals.AppPrefs.setCoinMigration(GuestPopupActivity.this, true);
									}
								}

								@Override
								public void onFailure(Call<ResponseBody> call, Throwable t) {

								}
							});
						} else {
							AppGlobals.AppPrefs.setCoinMigration(GuestPopupActivity.this, true);
						}


						AmazerAuthManager.getInstance(getApplicationContext()).signInOrRegister(useridx);

						// A missing uid, including the literal string "null", is replaced with the
						// device's Android ID and pushed back with UpdateUserInfoRequest; if no ID
						// is available, the uid stays empty.
						if(TextUtils.isEmpty(MainActivity.userInfo.getUid()) || "null".equals(MainActivity.userInfo.getUid())){
							String androidId = CommonUtils.getAndroidId(GuestPopupActivity.this);
							if(androidId != null) {
								MainActivity.userInfo.setUid(androidId);
								new UpdateUserInfoRequest(GuestPopupActivity.this, MainActivity.userInfo).execute(GuestPopupActivity.this);
							}
						}

						// The app is entered only on success; onError just hides the dialog and
						// leaves the user on the popup.
						submitArtistsAndEnter(guestArtistIdxs);
					}
				})
				.setErrorListener(new ApiResponse.ErrorListener() {
					@Override
					public void onError(ApiRequest<?> request, HttpError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				})
				.execute(this);
	}

	/**
	 * Every social or email sign-up goes through this agreement screen, and its result returns as
	 * request 14.
	 */
	private void openSignupAgreement() {
		Intent intent = new Intent(this, SignupAgreeActivity.class);
		startActivityForResult(intent, 14);
	}

	/**
	 * Type 0 runs Facebook login and type 1 runs Google sign-in, whose result returns as 111. Any
	 * other value opens email login in type 2 mode, returning as 115. Each route logs its own
	 * analytics event.
	 */
	private void startLogin(int type) {
		if (type == 0) {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog2(this);
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
			setupFacebookLogin();
			// Logging out first clears any cached Facebook session, so the permission prompt runs
			// fresh.
			LoginManager.getInstance().logOut();
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));

			AnalyticsHelper.getInstance(this).logEvent("login_popup_start_facebook");

		} else if (type == 1) {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog2(this);
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
			setupGoogleClient();
			startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 111);

			AnalyticsHelper.getInstance(this).logEvent("login_popup_start_google");

		} else {
			Intent intent = new Intent(GuestPopupActivity.this, EmailLoginActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, 115);

			AnalyticsHelper.getInstance(this).logEvent("login_popup_start_email");

		}
	}

	private void setupFacebookLogin() {
		// The callback manager and its registration are created once; later calls reuse them, so
		// the callback is never registered twice.
		if (callbackManager != null) {
			return;
		}

		FacebookSdk.sdkInitialize(GuestPopupActivity.this.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The access token carries no profile data, so a Graph me-request fetches id,
				// name, email and a large picture; its callback passes them to loginWithSocial
				// with type fb.
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
						}
						// optString returns an empty string for a missing field, so an account
						// with no email reaches loginWithSocial with an empty email.
						String id = object.optString("id");
						String name = object.optString("name");
						String email = object.optString("email");
						String token = loginResult.getAccessToken().getToken();
						JSONObject picJo = object.optJSONObject("picture");
						JSONObject picData = picJo.optJSONObject("data");
						String photoUrl = picData.optString("url");

						loginWithSocial(email, null, id, name, photoUrl, token, "fb");
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,email,picture.type(large)");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {

				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onError(FacebookException error) {

				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
				// Only errors show a toast; a cancellation just hides the dialog.
				Toast.makeText(GuestPopupActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void setupGoogleClient() {
		// The client is built once; later calls reuse it.
		if (googleApiClient != null) {
			return;
		}
		final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();

		googleApiClient = new GoogleApiClient.Builder(GuestPopupActivity.this)
				.enableAutoManage(GuestPopupActivity.this, new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

					}
				})
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();

	}

	private void handleGoogleSignInResult(GoogleSignInResult result) {
		// A failed or cancelled sign-in does nothing further here, because the dialog was already
		// dismissed in onActivityResult.
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			String photoUrl = null;
			if (acct.getPhotoUrl() != null) {
				photoUrl = acct.getPhotoUrl().toString();
			}

			loginWithSocial(acct.getEmail(), null, acct.getId(), acct.getDisplayName(), photoUrl, acct.getIdToken(), "gg");
		}
	}

	/**
	 * Last step after login. With no guest favorites it exits straight away; otherwise it first
	 * adds them to the account. Success and failure exit the same way, so a failed upload never
	 * blocks entering the app.
	 */
	private void submitArtistsAndEnter(List<Integer> artistIdxs) {
		if (artistIdxs == null || artistIdxs.size() == 0) {
			// When launched with is_post, only this popup closes; otherwise MainActivity is opened
			// with CLEAR_TOP and the guest extra.
			if(!isPost) {
				Intent intent = new Intent(GuestPopupActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("guest", true);
				startActivity(intent);
			}
			finish();
			return;
		}

		showProgressDialog();
		Map<String, Object> param = new HashMap<>();
		param.put("add_artist_idxs", artistIdxs);
		// requestAPI and mRestrulApiService are inherited from ApiBaseActivity; the index list is
		// sent under add_artist_idxs.
		requestAPI(mRestrulApiService.getApi().updateFavoriteArtists(param), new ApiResponseListener() {
			@Override
			public void onResponseFail(int responseCode, String errorCode, String errorMsg) {
				dismissProgressDialog();
				if(!isPost) {
					Intent intent = new Intent(GuestPopupActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("guest", true);
					startActivity(intent);
				}
				finish();
			}

			@Override
			public void onResponseSuccess(com.google.gson.JsonObject result) {
				dismissProgressDialog();
				if(!isPost) {
					Intent intent = new Intent(GuestPopupActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("guest", true);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	private CheckBox agreeCheckBox;

	/**
	 * Asks the server whether the social id, email and password match an account. Both social
	 * callers in this class pass a null password, so the result-code toasts below apply only when
	 * a password is given.
	 */
	private void loginWithSocial(final String email, final String password, final String socialId, final String socialName, final String photoUrl, final String token, final String socialType) {

		// Skipped when the popup is already closing, because a provider callback can arrive after
		// the user has left.
		if (isFinishing()) {
			return;
		}

		if (progressDialog == null) {
			progressDialog = new LoadingDialog2(this);
		}
		progressDialog.show();

		new LoginRequest(this, email, password, socialId)
				.setSuccessListener(new ApiResponse.SuccessListener<String>() {
					@Override
					public void onSuccess(ApiRequest<?> request, String response) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						JSONObject jo = null;
						try {
							jo = new JSONObject(response);
						} catch (JSONException e) {

						}
						// A response that is not valid JSON counts as no account and falls through
						// to sign-up.
						boolean isDoctorUser = jo != null ? jo.optBoolean("isUser") : false;

						// Existing account: its idx is stored, then the user is loaded with coin
						// migration enabled.
						if (isDoctorUser) {
							JSONObject userJo = jo.optJSONObject("user");
							final String userIdx = userJo.optString("idx");
							AppGlobals.AppPrefs.setLoginIdx(GuestPopupActivity.this, userIdx);
							loadUserAndProceed(true);

						} else {
							// With a password, result codes 0, -1 and -2 each show their own email
							// error and stop here; any other code continues to sign-up.
							if (!TextUtils.isEmpty(password)) {
								final String result_code = jo != null ? jo.optString("result") : null;
								if ("0".equals(result_code)) {
									Toast.makeText(GuestPopupActivity.this, R.string.login_email_error1, Toast.LENGTH_SHORT).show();
									return;
								} else if ("-1".equals(result_code)) {
									Toast.makeText(GuestPopupActivity.this, R.string.login_email_error2, Toast.LENGTH_SHORT).show();
									return;
								} else if ("-2".equals(result_code)) {
									Toast.makeText(GuestPopupActivity.this, R.string.login_email_error3, Toast.LENGTH_SHORT).show();
									return;
								}
							}

							// Unknown account: everything collected from the provider goes to
							// SignupActivity, whose success returns as request 114.
							Intent ir = new Intent(GuestPopupActivity.this, SignupActivity.class);
							ir.putExtra("email", email);
							ir.putExtra("passwd", password);
							ir.putExtra("id", socialId);
							ir.putExtra("name", socialName);
							ir.putExtra("imgurl", photoUrl);
							ir.putExtra("token", token);
							ir.putExtra("type", socialType);
							ir.putExtra("from_guest", true);
							startActivityForResult(ir, 114);
						}

					}
				})
				.setErrorListener(new ApiResponse.ErrorListener() {
					@Override
					public void onError(ApiRequest<?> request, HttpError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				})
				.execute(GuestPopupActivity.this);
	}
}
