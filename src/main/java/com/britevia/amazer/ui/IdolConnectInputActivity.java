package com.britevia.amazer.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.PostReplyInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A transient reply input. It closes on an outside tap, on back, when the keyboard is dismissed,
 * or after a successful post. A successful post returns a PostReplyInfo under "reply_info" inside
 * the "bundle_data" bundle.
 */
public class IdolConnectInputActivity extends ApiBaseActivity implements View.OnClickListener {

	private TextInputEditText replyInput;
	private String connectIdx;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		setContentView(R.layout.activity_connect_input);

		connectIdx = getIntent().getStringExtra("connect_idx");

		CircleImageView profileImage = (CircleImageView) findViewById(R.id.iv_reply_profile_img);
		if (MainActivity.userInfo != null && !TextUtils.isEmpty(MainActivity.userInfo.getProfile_img())) {
			Glide.with(this).load(MainActivity.userInfo.getProfile_img()).into(profileImage);
		}

		replyInput = (TextInputEditText) findViewById(R.id.et_reply);
		// Both the line limit and the character limit come from the idol config values
		// "reply_limit_line" and "reply_len".
		replyInput.setMaxLines(AppGlobals.AppPrefs.getIdolConfig(this,"reply_limit_line"));
		replyInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(AppGlobals.AppPrefs.getIdolConfig(this,"reply_len")) });
		replyInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				return;
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				return;
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (TextUtils.isEmpty(editable.toString())) {
					return;
				}
			}
		});
		replyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Once set, this flag is never cleared, so later keyboard hides no longer
					// close the screen. That lets a failure toast stay visible.
					sentByKeyboard = true;
					sendReply();
				}
				return true;
			}
		});
		replyInput.requestFocus();

		findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
				// Zero resources disable the exit animation.
				overridePendingTransition(0, 0);
			}
		});

		findViewById(R.id.layout_input).setOnClickListener(this);

		// The keyboard counts as shown when the root-minus-content height difference exceeds this
		// value. For example, a navigation bar of 144 gives a threshold of 244.
		keyboardThreshold = CommonUtils.getNavigationBarHeight(this) + 100;
		registerKeyboardListener();
	}

	private void hideKeyboard() {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
	}

	private void sendReply() {
		String reply = replyInput.getText().toString();
		if (TextUtils.isEmpty(reply)) {
			return;
		}

		// Builds {"comment":[{"type":"text","content":{"text":reply}}]}. Linked maps keep this key
		// order when serialized.
		Map<String, Object> req = new LinkedHashMap<>();
		List<Map<String, Object>> commentList = new ArrayList<>();
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("type", "text");
		Map<String, Object> content = new LinkedHashMap<>();
		content.put("text", reply);
		item.put("content", content);
		commentList.add(item);
		req.put("comment", commentList);

		// Analytics errors are swallowed so they never stop the post.
		try {
			AnalyticsHelper.getInstance(this).trackEvent("amz_connect_write_try_" + connectIdx, null);
		}
		catch (Exception e) {}

		showProgressDialog();
		requestAPI(mRestrulApiService.getApi().postConnectComment(connectIdx, req), new ApiResponseListener() {
			@Override
			public void onResponseSuccess(JsonObject result) {
				dismissProgressDialog();
				JsonElement data = getJsonData(result);
				if (data == null || !data.isJsonObject()) return;
				PostReplyInfo replyInfo = new Gson().fromJson(data, PostReplyInfo.class);
				if (replyInfo != null) {
					// Author fields (when the local user is known) and the creation time are filled
					// from the local user and clock before the reply is handed back.
					if (MainActivity.userInfo != null) {
						replyInfo.setProfile_img(MainActivity.userInfo.getProfile_img());
						replyInfo.setFullname(MainActivity.userInfo.getNickname());
					}
					replyInfo.setCreated(CommonUtils.formatIsoDate(System.currentTimeMillis()));

					replyInput.setText("");
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
					// Reusing the launch intent means the result also carries connect_idx.
					Intent resultIntent = getIntent();

					Bundle b = new Bundle();
					b.putParcelable("reply_info", replyInfo);

					resultIntent.putExtra("bundle_data", b);

					setResult(RESULT_OK, resultIntent);
					finish();
					try {
						AnalyticsHelper.getInstance(IdolConnectInputActivity.this).trackEvent("amz_connect_write_done_" + connectIdx,null);
					}
					catch (Exception e) {}
				}
			}

			@Override
			public void onResponseFail(int errCode, String result, String msg) {
				dismissProgressDialog();
				Toast.makeText(IdolConnectInputActivity.this, "write reply fail! " + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	Handler delayHandler = new Handler();
	boolean keyboardShown = false;
	private int keyboardThreshold;

	public void registerKeyboardListener() {
		contentRoot = getWindow().getDecorView().findViewById(android.R.id.content);
		// Removed again in onDestroy.
		contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
	}

	private View contentRoot;
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// An open keyboard shrinks the content view, so the difference grows.
			int diff = (contentRoot.getRootView().getHeight() - contentRoot.getHeight());
			if (diff > keyboardThreshold) {
				boolean prev = keyboardShown;
				keyboardShown = true;
			}
			else {
				// Acts only on the shown-to-hidden transition. The screen closes unless the hide
				// came from leaving the activity or from a keyboard send.
				if (keyboardShown) {
					keyboardShown = false;
					if (!wasPaused && !sentByKeyboard) finish();
				}
			}
		}
	};

	private boolean wasPaused;
	private boolean sentByKeyboard;

	private boolean keepOnPause;

	@Override
	protected void onPause() {
		super.onPause();
		if (keepOnPause) return;
		// Cleared again in onResume.
		wasPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wasPaused) {
			wasPaused = false;
		}
	}

	@Override
	protected void onDestroy() {
		// 화면이 종료될때 글로벌 레이아웃리너를 삭제
		contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_reply_send:
				sendReply();
				break;
		}
	}
}
