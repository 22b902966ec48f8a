/*
 * Runs the final sign-up step. It combines account details from the launching intent with the
 * name, nickname, optional email, gender, age band and country from the form, and registers the
 * user with the server. onCreate reads the extras and settles on a profile image: either a given
 * URL or a random bundled default saved as a JPEG. It then calls submit, which normalizes the text
 * and, for an http image, downloads it to a local file before join runs. On success, join stores
 * the uid and user index, uploads the image, sends a stored invite and closes with RESULT_OK.
 * Server errors show a message and close the screen, while network failures leave it open.
 */
package com.britevia.amazer.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.andreabaccega.widget.FormEditText;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.retrofit.JoinParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.InviteRequest;
import com.britevia.amazer.network.request.UpdateProfileImageRequest;
import com.google.gson.Gson;
import com.sithagi.countrycodepicker.CountryFinder;
import com.sithagi.countrycodepicker.CountryPicker;
import com.sithagi.countrycodepicker.CountryPickerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SignupActivity extends TypeKitBaseActivity implements View.OnClickListener{
	
	/**
	 * Disk-cached ARGB_8888 options, used only when displaying an image URL passed in the intent.
	 */
	private DisplayImageOptions imageOptions;
	
	private TextView titleView;
	private ImageView profileImage;
	private FormEditText nameEdit;
	private EditText nicknameEdit;
	
	private EditText emailEdit;
	private TextView maleButton;
	private TextView femaleButton;
	
	private TextView age1Button;
	private TextView age2Button;
	private TextView age3Button;
	private TextView age4Button;
	private TextView countryText;
	private CheckBox agreeCheckBox;
	/**
	 * 0 selects male and 1 female; join sends "male" for 0 and "female" for any other value.
	 */
	private int gender = 0;
	/**
	 * Age band sent to the server as text; the four buttons carry 10, 20, 30 and 40 as tags, and
	 * 30 is sent if no button is pressed.
	 */
	private int age = 30;

	private String email;
	private String password;
	private String snsId;
	private String nickname;
	private String name;
	/**
	 * Holds a remote URL, a local file path or null; submit and onActivityResult rewrite it to a
	 * local path, and join uploads whatever it holds after a successful registration.
	 */
	private String imageUrl;
	private String signupType;
	/**
	 * Chooses which analytics event join logs on success.
	 */
	private boolean fromGuest;
	
	/**
	 * Device country from CommonUtils or the code picked in the country picker; join sends it
	 * upper-cased and omits it when null.
	 */
	private String countryCode;

	/**
	 * Created with the activity; join uses it to delay closing after a successful sign-up.
	 */
	private Handler handler = new Handler();

	/**
	 * Sent with the image to UpdateProfileImageRequest: Y when the intent supplied an image URL, N
	 * for the random default image.
	 */
	private String imageUploadFlag = "N";

	/**
	 * Builds two underlined links that LinkBuilder attaches to the matching text in the agreement
	 * check box; tapping the terms text opens TermsActivity with type 1, and the privacy text with
	 * type 2.
	 */
	private List<Link> buildTermsItems(String termsString, String privacyString) {
		List<Link> items = new ArrayList<>();

		Link termsTerm = new Link(termsString);
		termsTerm.setUnderlined(true);
		termsTerm.setOnClickListener(new Link.OnClickListener() {
			@Override
			public void onClick(String s) {
				Intent intent = new Intent(SignupActivity.this, TermsActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		Link privacyTerm = new Link(privacyString);
		privacyTerm.setUnderlined(true);
		privacyTerm.setOnClickListener(new Link.OnClickListener() {
			@Override
			public void onClick(String s) {
				Intent intent = new Intent(SignupActivity.this, TermsActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		items.add(termsTerm);
		items.add(privacyTerm);

		return items;
	}

	/**
	 * Checks agreement, copies the form into fields and leaves imageUrl as a local path or null
	 * before join runs. When agreeCheckBox is still null, as in a submission made from onCreate
	 * before the box is looked up, the agreement check is skipped.
	 */
	private void submit() {
		if(agreeCheckBox != null && !agreeCheckBox.isChecked()) {
			Toast.makeText(this, R.string.signup_agree_error, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Writes the trimmed name back into the field so the shown text matches what is sent;
			// if this throws, the untrimmed text is used.
			nameEdit.setText(nameEdit.getText().toString().trim());
		}catch(Exception e) {}
		name = nameEdit.getText().toString();
		nickname = nicknameEdit.getText().toString();
		try {
			nickname = nickname.trim();
		}catch(Exception e) {}

		// emailEdit is assigned only when the intent had no usable email; otherwise the email from
		// the intent is kept.
		if(emailEdit != null) {
			email = emailEdit.getText().toString();
		}

		// A remote profile image is downloaded and saved locally before joining
		if(!TextUtils.isEmpty(imageUrl) && imageUrl.contains("http")) {
			// The dialog covers the download; every listener outcome dismisses it and then calls
			// join, so registration goes ahead even if the image is lost.
			final LoadingDialog2 loading = new LoadingDialog2(this);
			loading.show();
			ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
				@Override
				public void onLoadingFailed(String s, View view, FailReason reason) {
					if(loading != null) {
						loading.dismiss();
					}
					// With the URL cleared, join skips the profile image upload.
					imageUrl = null;
					join(false);
				}

				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					if(loading != null) {
						loading.dismiss();
					}
					// A timestamped name in the app's external files directory keeps each saved
					// image separate; imageUrl then points at this local JPEG for the upload.
					File f = new File(getExternalFilesDir(null), "profile_"+System.currentTimeMillis()+".jpg");
					CommonUtils.saveJpeg(bitmap, f.getAbsolutePath());
					imageUrl = f.getAbsolutePath();
					join(false);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
					if(loading != null) {
						loading.dismiss();
					}
					imageUrl = null;
					join(false);
				}
			});
		}else {
			join(false);
		}
	}
	
	/**
	 * Registers the account with the device uid and the collected fields, then handles the
	 * server's reply. refresh is passed straight to CommonUtils.getDeviceUuid. The loading dialog
	 * stays up during the request and is dismissed on every outcome.
	 */
	private void join(boolean refresh) {
		final LoadingDialog2 loading = new LoadingDialog2(this);
		loading.show();
		
		String uid = CommonUtils.getDeviceUuid(this, refresh);
		// Without a device id the sign-up cannot proceed: the user is told, and the activity
		// closes on OK or on cancel.
		if(uid == null) {
			loading.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.signup_not_exist_adid);
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			builder.show();
			return;
		}

		// A final copy, so the async callback stores the same uid that was sent.
		final String fuid = uid;

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", signupType);
		params.put("uid", uid);
		// Empty values are left out rather than sent as empty strings; the name field goes out
		// under the id key.
		if(!TextUtils.isEmpty(name)) {
			params.put("id", name);
		}
		if(!TextUtils.isEmpty(nickname)) {
			params.put("nickname", nickname);
		}
		if(!TextUtils.isEmpty(email)) {
			params.put("email", email);
		}
		if(!TextUtils.isEmpty(password)) {
			params.put("passwd", password);
		}
		if(!TextUtils.isEmpty(snsId)) {
			params.put("sns_id", snsId);
			// For type fb the SNS id is also sent under the facebook key.
			if("fb".equals(signupType)){
				params.put("facebook", snsId);
			}
		}
		// For example, age 20 and gender 1 send age "20" and gender "female".
		params.put("age", ""+age);
		params.put("gender", gender == 0 ? "male" : "female");

		try{
			// A country code of us is sent as US; when countryCode is null the exception is
			// swallowed and no country parameter is sent.
			params.put("country", countryCode.toUpperCase());
		}catch(Exception e){
		}

		ApiClient.getInstance(this).getApi().registerUser(params).enqueue(new Callback<JoinParentInfo>() {
			@Override
			public void onResponse(Call<JoinParentInfo> call, Response<JoinParentInfo> response) {
				// Only HTTP 200 counts as success; any other 2xx code falls into the error branch
				// and gets the generic message.
				if(response.isSuccessful() && response.code() == 200){
					if(fromGuest) {
						AnalyticsHelper.getInstance(SignupActivity.this).logEventWithValue("signup_from_guest", signupType);
					}else {
						AnalyticsHelper.getInstance(SignupActivity.this).logEvent("join_complete_" + signupType);
					}

					Bundle params = new Bundle();
					// The user index from the response is used for analytics, preferences, the
					// image upload and the invite request below.
					params.putString("user_idx", response.body().getData().getIdx());
					AnalyticsHelper.getInstance(SignupActivity.this).trackEvent("amz_signup", params);

					AppGlobals.AppPrefs.setUserUuid(SignupActivity.this, fuid);
					AppGlobals.AppPrefs.setLoginIdx(SignupActivity.this, response.body().getData().getIdx());

					// The upload's result is ignored, so a failed upload does not stop the sign-up
					// from completing.
					if(!TextUtils.isEmpty(imageUrl)){
						new UpdateProfileImageRequest(SignupActivity.this, response.body().getData().getIdx(), imageUrl, imageUploadFlag).setSuccessListener(new ApiResponse.SuccessListener<String>() {
							@Override
							public void onSuccess(ApiRequest<?> req, String response) {

							}
						}).setErrorListener(new ApiResponse.ErrorListener() {
							@Override
							public void onError(ApiRequest<?> req, HttpError error) {

							}
						}).execute(SignupActivity.this);
					}

					// A pending invite kept in preferences is sent with the new user index; both
					// stored values are cleared only when that request succeeds, so a failure
					// leaves them stored.
					String uid = AppGlobals.AppPrefs.getInviteUid(SignupActivity.this);
					String jsonStr = AppGlobals.AppPrefs.getInviteJsonStr(SignupActivity.this);
					if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(jsonStr)){
						new InviteRequest(SignupActivity.this, uid, response.body().getData().getIdx(), jsonStr).setSuccessListener(new ApiResponse.SuccessListener<String>() {
							@Override
							public void onSuccess(ApiRequest<?> req, String response) {
								AppGlobals.AppPrefs.setInviteUid(SignupActivity.this, "");
								AppGlobals.AppPrefs.setInviteJsonStr(SignupActivity.this, "");
							}
						}).execute(SignupActivity.this);
					}

					// Closes with RESULT_OK one second after success, with the loading dialog kept
					// up until then; the upload and invite requests are not waited for.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loading.dismiss();
							setResult(RESULT_OK);
							finish();
						}
					}, 1000);
				}else{
					loading.dismiss();
					// For 422 the error body is parsed, but only the generic message is shown.
					if(response.code() == 422){
						JoinParentInfo info = null;
						ResponseBody responseBody = response.errorBody();
						if(responseBody != null) {
							info = new Gson().fromJson(responseBody.charStream(), JoinParentInfo.class);
						}
						Toast.makeText(SignupActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
					}else if(response.code() == 409) {
						// A 409 names the conflict in the error body's name field; a missing or
						// unparsed body leaves errorName empty, which leads to the generic
						// message.
						String errorName = "";
						ResponseBody responseBody = response.errorBody();
						JoinParentInfo info = null;
						if(responseBody!= null) {
							info = new Gson().fromJson(responseBody.charStream(), JoinParentInfo.class);
						}
						if(info != null) {
							errorName = info.getName();
						}
						if ("DUPLICATED_EMAIL".equals(errorName)) {
							// The duplicated-email message is formatted with the email that was
							// sent.
							Toast.makeText(SignupActivity.this, String.format(getString(R.string.signup_duplicated_email), email), Toast.LENGTH_SHORT).show();
						}else if("DUPLICATED_ID".equals(errorName)) {
							Toast.makeText(SignupActivity.this, R.string.signup_username_duplicate, Toast.LENGTH_SHORT).show();
						}else if("DUPLICATED_NICKNAME".equals(errorName)) {
							Toast.makeText(SignupActivity.this, R.string.signup_username_duplicate, Toast.LENGTH_SHORT).show();
						}else if("LIMITED_UID".equals(errorName)) {
							Toast.makeText(SignupActivity.this, R.string.signup_limit_id, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(SignupActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(SignupActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
					}
					// Every non-200 response closes the screen after its message, while onFailure
					// below keeps it open so sign-up can be tapped again.
					finish();
				}
			}

			@Override
			public void onFailure(Call<JoinParentInfo> call, Throwable t) {
				loading.dismiss();
				Toast.makeText(SignupActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Stores the band and highlights the matching button with the selected background and white
	 * text, with the others black on the normal background. Passing the current value returns at
	 * once, so the default of 30 is never highlighted here; values other than 10, 20, 30 or 40 are
	 * stored without changing the buttons.
	 */
	private void setAge(int age) {
		if(this.age == age) {
			return;
		}
		this.age = age;
		
		if(age == 10) {
			age1Button.setBackgroundResource(R.drawable.btn_signup_gender_select_bg);
			age2Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age3Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age4Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age1Button.setTextColor(0xffffffff);
			age2Button.setTextColor(0xff000000);
			age3Button.setTextColor(0xff000000);
			age4Button.setTextColor(0xff000000);
		}else if(age == 20) {
			age1Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age2Button.setBackgroundResource(R.drawable.btn_signup_gender_select_bg);
			age3Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age4Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age1Button.setTextColor(0xff000000);
			age2Button.setTextColor(0xffffffff);
			age3Button.setTextColor(0xff000000);
			age4Button.setTextColor(0xff000000);
		}else if(age == 30) {
			age1Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age2Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age3Button.setBackgroundResource(R.drawable.btn_signup_gender_select_bg);
			age4Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age1Button.setTextColor(0xff000000);
			age2Button.setTextColor(0xff000000);
			age3Button.setTextColor(0xffffffff);
			age4Button.setTextColor(0xff000000);
		}else if(age == 40) {
			age1Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age2Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age3Button.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			age4Button.setBackgroundResource(R.drawable.btn_signup_gender_select_bg);
			age1Button.setTextColor(0xff000000);
			age2Button.setTextColor(0xff000000);
			age3Button.setTextColor(0xff000000);
			age4Button.setTextColor(0xffffffff);
		}
	}
	
	/**
	 * Follows the same pattern as setAge for the two gender buttons: 0 highlights male, 1
	 * highlights female, and choosing the current gender again does nothing.
	 */
	private void setGender(int gender) {
		if(this.gender == gender) {
			return;
		}
		this.gender = gender;
		
		if(gender == 0) {
			maleButton.setBackgroundResource(R.drawable.btn_signup_gender_select_bg);
			femaleButton.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			maleButton.setTextColor(0xffffffff);
			femaleButton.setTextColor(0xff000000);
		}else if(gender == 1) {
			maleButton.setBackgroundResource(R.drawable.btn_signup_gender_bg);
			femaleButton.setBackgroundResource(R.drawable.btn_signup_gender_select_bg);
			maleButton.setTextColor(0xff000000);
			femaleButton.setTextColor(0xffffffff);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 69 is the code used to start ProfileCameraActivity from the image area; its result_path
		// file is shown and becomes the image to upload, while imageUploadFlag keeps its earlier
		// value.
		if(requestCode == 69) {
			if(resultCode == RESULT_OK) {
				String path = data.getStringExtra("result_path");

				if(!TextUtils.isEmpty(path)) {
					Bitmap bm = BitmapFactory.decodeFile(path);
					profileImage.setImageBitmap(bm);
					imageUrl = path;
				}
			}
		}else if(requestCode == 29){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.layout_img:
			startActivityForResult(new Intent(this, ProfileCameraActivity.class), 69);
			break;
		case R.id.layout_country: {
			// The listener stores the chosen code, shows the country name and dismisses the
			// picker; the next join sends that code.
			final CountryPicker picker = CountryPicker.newInstance("SelectCountry");
			picker.setListener(new CountryPickerListener() {
				@Override
				public void onSelectCountry(String name, String code, String dialCode) {
					countryCode = code;
					countryText.setText(name);
					picker.dismiss();
				}
			});
			picker.show(getSupportFragmentManager(), "COUNTRY_CODE_PICKER");
		}
		break;
		case R.id.tv_signup:
			submit();
			break;
		case R.id.tv_gender_male:
		case R.id.tv_gender_female:
			setGender(Integer.parseInt(v.getTag().toString()));
			break;
		case R.id.tv_age1:
		case R.id.tv_age2:
		case R.id.tv_age3:
		case R.id.tv_age4:
			setAge(Integer.parseInt(v.getTag().toString()));
			break;
		}
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().hide();
		setContentView(R.layout.activity_signup);

		TextView actionBarTitle = (TextView)findViewById(R.id.tv_actionbar_title);

		imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.layout_img).setOnClickListener(this);
		findViewById(R.id.layout_country).setOnClickListener(this);
		findViewById(R.id.tv_signup).setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.tv_title);
		// The two description strings are joined with an HTML line break and rendered through
		// Html.fromHtml.
		String html = getString(R.string.signup_desc1)+"<br>"+getString(R.string.signup_desc2);
		titleView.setText(Html.fromHtml(html));
		
		email = getIntent().getStringExtra("email");
		password = getIntent().getStringExtra("passwd");
		// The id extra is the SNS account id, and the name extra seeds the nickname.
		snsId = getIntent().getStringExtra("id");
		nickname = getIntent().getStringExtra("name");
		imageUrl = getIntent().getStringExtra("imgurl");
		getIntent().getStringExtra("token");
		signupType = getIntent().getStringExtra("type");
		fromGuest = getIntent().getBooleanExtra("from_guest", false);
		// Without a type extra, the sign-up is sent as type em.
		if(TextUtils.isEmpty(signupType)) {
			signupType = "em";
		}

		countryCode = CommonUtils.getDeviceCountry(this);
		
		// The literal string "null" is treated like a missing email; only then is the email row
		// shown and emailEdit assigned.
		if(TextUtils.isEmpty(email) || "null".equals(email)) {
			findViewById(R.id.layout_email).setVisibility(View.VISIBLE);
			emailEdit = (EditText)findViewById(R.id.et_email);
			emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		
		nameEdit = (FormEditText)findViewById(R.id.et_name);
		nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		nicknameEdit = (EditText)findViewById(R.id.et_nickname);
		// Only a nickname that is not an email address is prefilled; since submit reads the
		// nickname from this field, an email-like nickname from the intent is never sent.
		if(!TextUtils.isEmpty(nickname) && !CommonUtils.isValidEmail(nickname)) {
			nicknameEdit.setText(nickname);
		}
		
		profileImage = (ImageView)findViewById(R.id.iv_img);

		// Without a usable image URL a default image is generated, which needs storage permission;
		// a rationale request or a permanent denial leads to the screen closing.
		if(TextUtils.isEmpty(imageUrl) || "null".equals(imageUrl)) {
			checkAmazerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionListener() {
				@Override
				public void onPermissionRationale() {
					finish();
				}

				@Override
				public void onPermissionDeniedPermanently() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
					builder.setMessage(R.string.pick_image_need_permission_never);
					builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent();
							i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.setData(Uri.parse("package:" + getPackageName()));
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							// Opens this app's system settings page so the permission can be
							// granted there, then closes the sign-up.
							startActivityForResult(i, 32);
							finish();
						}
					});
					builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					builder.show();
				}

				@Override
				public void onPermissionGranted() {
					// Without a given image, a random default profile image is saved and used
					int[] drawableids = new int[]{R.drawable.default_profile_img1, R.drawable.default_profile_img2, R.drawable.default_profile_img3, R.drawable.default_profile_img4, R.drawable.default_profile_img5};
					// nextInt(5) yields 0 to 4, one index into the five drawables; for example, 2
					// picks default_profile_img3.
					int pos = new Random().nextInt(5);
					profileImage.setImageResource(drawableids[pos]);
					Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableids[pos]);
					File f = new File(getExternalFilesDir(null), "profile_"+System.currentTimeMillis()+".jpg");
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(f);
						// The JPEG is written at quality 100; any write failure is swallowed, and
						// imageUrl still points at the file path.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
					} catch (Exception e) { }

					imageUploadFlag = "N";
					imageUrl = f.getAbsolutePath();
					// Submission starts as soon as the image file exists, without waiting for the
					// sign-up button.
					submit();
				}
			});
		}else {
			// A given URL is shown and submit is called at once; submit downloads it to a local
			// file if it is an http address.
			ImageLoader.getInstance().displayImage(imageUrl, profileImage, imageOptions);
			this.imageUploadFlag = "Y";
			submit();
		}
		
		maleButton = (TextView)findViewById(R.id.tv_gender_male);
		// The tags hold the gender values that onClick parses.
		maleButton.setTag(0);
		femaleButton = (TextView)findViewById(R.id.tv_gender_female);
		femaleButton.setTag(1);
		maleButton.setOnClickListener(this);
		femaleButton.setOnClickListener(this);
		
		age1Button = (TextView)findViewById(R.id.tv_age1);
		age2Button = (TextView)findViewById(R.id.tv_age2);
		age3Button = (TextView)findViewById(R.id.tv_age3);
		age4Button = (TextView)findViewById(R.id.tv_age4);
		// The tags hold the age values that onClick parses and join sends.
		age1Button.setTag(10);
		age2Button.setTag(20);
		age3Button.setTag(30);
		age4Button.setTag(40);
		age1Button.setOnClickListener(this);
		age2Button.setOnClickListener(this);
		age3Button.setOnClickListener(this);
		age4Button.setOnClickListener(this);
		
		countryText = (TextView)findViewById(R.id.tv_country);
		// The country row shows the name for the device country code when one is found.
		if(!TextUtils.isEmpty(countryCode)) {
			String country = CountryFinder.findCodeToName(this, countryCode);
			if(!TextUtils.isEmpty(country)) {
				countryText.setText(country);
			}
		}
		agreeCheckBox = (CheckBox)findViewById(R.id.cb_agree);
		// The agreement starts checked; its text is formatted with the terms and privacy strings,
		// and LinkBuilder turns those same strings into links.
		agreeCheckBox.setChecked(true);
		agreeCheckBox.setText(String.format(getString(R.string.login_agree_desc), getString(R.string.login_term), getString(R.string.login_privacy)));
		LinkBuilder.on(agreeCheckBox)
				.addLinks(buildTermsItems(getString(R.string.login_term), getString(R.string.login_privacy)))
				.build();

	}
}
