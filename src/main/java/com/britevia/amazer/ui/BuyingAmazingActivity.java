/*
 * Lets the user spend coins on one of nine boost tiers for a battle entry, then sends the boost
 * request. onCreate reads the entry and flags from the intent, tags the nine tiles with indexes 0
 * to 8 and calls refreshUserInfo to load the coin balance into pointInfo. A tile click takes price
 * and point from the parallel arrays and opens a DialogActivity: type 3 with request 16 when the
 * balance covers the price, otherwise type 2 with request 29. After request 16, onActivityResult
 * sends ContestScoreRequest and shows the boost overlay. boostHandler polls until the request
 * succeeds, then opens the type 4 dialog, and its request 51 closes this activity with RESULT_OK.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.AdminSelectInfo;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.PointInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse.ErrorListener;
import com.britevia.amazer.network.ApiResponse.SuccessListener;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.ContestScoreRequest;
import com.britevia.amazer.network.request.PointRequest2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BuyingAmazingActivity extends TypeKitBaseActivity implements View.OnClickListener {
	private PointInfo pointInfo;
	private BattleItemInfo battleItem;
	private Handler handler = new Handler();

	/**
	 * Parallel to prices: index i grants pointAmounts[i] and costs prices[i] coins, and the tile
	 * tag selects i, so index 8 costs 814 coins for 407.
	 */
	private final int[] pointAmounts = { 6, 11, 22, 33, 55, 99, 154, 253, 407 };
	private final int[] prices = { 11, 22, 44, 66, 110, 198, 308, 506, 814 };
	/**
	 * Holds the tier picked last in onClick; the score request and the type 4 dialog read it
	 * later, so it must stay unchanged between the tile click and the dialog results.
	 */
	private int point;
	private int price;
	/**
	 * The login id by default, replaced in onCreate by a non-empty admin_idx extra; both the
	 * balance request and the score request use it.
	 */
	private String userIdx;
	private boolean isToday;
	private boolean isProjectBattle;
	private BattleInfo projectInfo;
	private String tracking;
	private boolean isActivity;

	/**
	 * Set true by the success callback of the score request; boostHandler polls it. The error
	 * callback stops the polling instead.
	 */
	private boolean boostReady = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 29 returns from the type 2 dialog shown when coins fall short; only RESULT_OK
		// leads on to the point purchase screen.
		if (requestCode == 29) {
			if (resultCode == RESULT_OK)
				openPointPurchase();
		} else if (requestCode == 16) {
			// Request 16 returns from the type 3 dialog; only on RESULT_OK is the score request
			// sent with the chosen price and point.
			if (resultCode == RESULT_OK) {
				new ContestScoreRequest(this, userIdx, battleItem.getBattle_idx(), battleItem.getUser_content_idx(), price, point, userIdx)
				.setSuccessListener(new SuccessListener<String>() {
					@Override
					public void onSuccess(ApiRequest<?> request, String result) {
						boostReady = true;
						// Reloads the balance from the server once the score has been recorded, so
						// the next tile click checks against the new amount.
						refreshUserInfo();

						// Project battles log the project index, or "-1" when no project_info
						// extra was passed.
						if (isProjectBattle)
							AnalyticsHelper.getInstance(BuyingAmazingActivity.this).logEventWithValue("project_battle_amazing_complete", projectInfo!=null? "" + projectInfo.getProjectIdx() : "-1");
						else
							AnalyticsHelper.getInstance(BuyingAmazingActivity.this).logEvent("today_battle_amazing_complete");

						AnalyticsHelper.getInstance(BuyingAmazingActivity.this).logEvent("give_amazing");
						AnalyticsHelper.getInstance(BuyingAmazingActivity.this).logEventWithValue("amazing_complete", tracking);

					}
				}).setErrorListener(new ErrorListener() {
					@Override
					public void onError(ApiRequest<?> request, HttpError error) {
						// The pending poll must be removed here, because boostReady stays false
						// after an error and the handler would otherwise repost itself every 500
						// ms.
						boostHandler.removeMessages(0);
						findViewById(R.id.layout_boost).setVisibility(View.GONE);
					}
				})
				.execute(this);

				// Cleared once the request is queued. The success callback sets it back to true,
				// which is what ends the polling; the error callback stops the polling.
				boostReady = false;
				// The overlay stays up while polling; boostHandler hides it on success, and the
				// error listener hides it on failure.
				findViewById(R.id.layout_boost).setVisibility(View.VISIBLE);
				TextView tvBoosting = (TextView) findViewById(R.id.tv_boosting);
				tvBoosting.setText(String.format(getString(R.string.boostinging), battleItem.getNickname()));
				List<Link> terms = new ArrayList<>();
				Link term1 = new Link(battleItem.getNickname());
				term1.setBold(true);
				term1.setTextColor(Color.parseColor("#42ffd7"));
				terms.add(term1);
				LinkBuilder.on(tvBoosting).addLinks(terms).build();

				// First check after 2 s, then every 500 ms; for example, a reply at 2.3 s is
				// noticed at the 2.5 s check.
				boostHandler.sendEmptyMessageDelayed(0, 2000);
			}
		} else if (requestCode == 49) {
			// Request 49 returns from BuyingPointActivity; the balance is reloaded whatever the
			// result code, since coins may have been bought there.
			refreshUserInfo();
		} else if (requestCode == 51) {
			// Request 51 is the type 4 dialog; whatever its result code, this activity reports
			// RESULT_OK to its caller and closes.
			setResult(RESULT_OK);
			finish();
		}
	}
	// Polls until the boost request has finished, then shows the result dialog.
	private Handler boostHandler =new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// When boostReady is false the handler reposts itself after 500 ms; when true it hides
			// the overlay and opens the type 4 dialog with request 51.
			if (boostReady) {
				findViewById(R.id.layout_boost).setVisibility(View.GONE);
				Intent in = new Intent(BuyingAmazingActivity.this, DialogActivity.class);
				in.putExtra("type", 4);
				in.putExtra("name", battleItem.getNickname());
				in.putExtra("point", point);
				in.putExtra("img_url", battleItem.getProfile_img());
				in.putExtra("traking", "amazing");
				startActivityForResult(in, 51);
			} else
				sendEmptyMessageDelayed(0, 500);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.tv_charge:
				// Logs under the activity or home event depending on is_activity, then opens the
				// purchase screen without checking the balance.
				Bundle params = new Bundle();
				params.putString("amazing_charge", battleItem.getUser_content_idx());
				if(isActivity)
					FirebaseAnalytics.getInstance(BuyingAmazingActivity.this).logEvent("activity", params);
				else
					FirebaseAnalytics.getInstance(BuyingAmazingActivity.this).logEvent("home" , params);

			AnalyticsHelper.getInstance(this).logEvent("try_getcoins");
			openPointPurchase();
			break;
		case R.id.layout_amazing1:
		case R.id.layout_amazing2:
		case R.id.layout_amazing3:
		case R.id.layout_amazing4:
		case R.id.layout_amazing5:
		case R.id.layout_amazing6:
		case R.id.layout_amazing7:
		case R.id.layout_amazing8:
		case R.id.layout_amazing9:
			// The tag set in onCreate is the array index, e.g. layout_amazing3 has tag 2, so price
			// becomes 44 and point 22.
			int idx = Integer.parseInt(v.getTag().toString());

			price = prices[idx];
			point = pointAmounts[idx];

			Bundle boostLog = new Bundle();
			boostLog.putString("amazing_" + point, battleItem.getUser_idx());
			if(isActivity)
				FirebaseAnalytics.getInstance(this).logEvent("activity", boostLog);
			else
				FirebaseAnalytics.getInstance(this).logEvent("home" , boostLog);


			// Until refreshUserInfo has stored a balance, a tile click only records the tier and
			// logs the event; no dialog opens.
			if (pointInfo == null)
				break;
			// An equal balance is enough: with 44 coins the 44-coin tier goes to the type 3
			// dialog, while with 43 it goes to type 2.
			if (pointInfo.getCoin() >= price) {
				Intent in = new Intent(this, DialogActivity.class);
				in.putExtra("type", 3);
				in.putExtra("name", battleItem.getNickname());
				in.putExtra("point", point);
				in.putExtra("img_url", battleItem.getProfile_img());
				in.putExtra("battle_info", battleItem);

				in.putExtra("is_today", isToday);
				in.putExtra("is_activity", isActivity);
				startActivityForResult(in, 16);
			} else {
				Intent in = new Intent(this, DialogActivity.class);
				in.putExtra("type", 2);
				startActivityForResult(in, 29);
			}
			break;
		}
	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().hide();
		setContentView(R.layout.activity_buy_amazing);

		// Later steps read battleItem without a null check, so callers must pass battle_info.
		battleItem = getIntent().getParcelableExtra("battle_info");
		isToday = getIntent().getBooleanExtra("is_today", false);
		isActivity = getIntent().getBooleanExtra("is_activity", false);
		projectInfo = getIntent().getParcelableExtra("project_info");
		isProjectBattle = getIntent().getBooleanExtra("project_battle", false);
		tracking = getIntent().getStringExtra("traking");

		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.tv_charge).setOnClickListener(this);
		findViewById(R.id.layout_amazing1).setTag(0);
		findViewById(R.id.layout_amazing2).setTag(1);
		findViewById(R.id.layout_amazing3).setTag(2);
		findViewById(R.id.layout_amazing4).setTag(3);
		findViewById(R.id.layout_amazing5).setTag(4);
		findViewById(R.id.layout_amazing6).setTag(5);
		findViewById(R.id.layout_amazing7).setTag(6);
		findViewById(R.id.layout_amazing8).setTag(7);
		findViewById(R.id.layout_amazing9).setTag(8);
		findViewById(R.id.layout_amazing1).setOnClickListener(this);
		findViewById(R.id.layout_amazing2).setOnClickListener(this);
		findViewById(R.id.layout_amazing3).setOnClickListener(this);
		findViewById(R.id.layout_amazing4).setOnClickListener(this);
		findViewById(R.id.layout_amazing5).setOnClickListener(this);
		findViewById(R.id.layout_amazing6).setOnClickListener(this);
		findViewById(R.id.layout_amazing7).setOnClickListener(this);
		findViewById(R.id.layout_amazing8).setOnClickListener(this);
		findViewById(R.id.layout_amazing9).setOnClickListener(this);
		// layout_boost has no case in onClick, but giving it a listener makes the overlay
		// clickable, so taps on it are consumed instead of reaching the tiles beneath.
		findViewById(R.id.layout_boost).setOnClickListener(this);

		userIdx = AppGlobals.AppPrefs.getLoginIdx(this);
		String adminIdx = getIntent().getStringExtra("admin_idx");
		final AdminSelectInfo adminInfo = getIntent().getParcelableExtra("admin_info");
		// A non-empty admin_idx replaces userIdx for all requests; if admin_info is missing, the
		// exception is swallowed and the label text stays unset.
		if (!TextUtils.isEmpty(adminIdx)) {
			userIdx = adminIdx;
			TextView tvAdmin = (TextView) findViewById(R.id.tv_admin_user);
			tvAdmin.setVisibility(View.VISIBLE);
			try {
				tvAdmin.setText(adminInfo.getUserIdx() + " " + adminInfo.getNickname() + " " + adminInfo.getLoginId());
			} catch (Exception e) {}
		}

		// Loads the balance; tile clicks do nothing useful until it arrives.
		refreshUserInfo();

	}

	/**
	 * Request 49 brings control back to refreshUserInfo in onActivityResult.
	 */
	private void openPointPurchase() {
		Intent intent = new Intent(this, BuyingPointActivity.class);
		intent.putExtra("is_activity", isActivity);
		startActivityForResult(intent, 49);
	}

	/**
	 * Called from onCreate, on return from the purchase screen and after a successful score; each
	 * call redraws the name and image and shows a loading dialog until the balance request ends.
	 */
	private void refreshUserInfo() {
		ImageView ivImg = (ImageView) findViewById(R.id.iv_img);
		ImageLoader.getInstance().displayImage(battleItem.getProfile_img(), ivImg);

		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(battleItem.getNickname());

		final LoadingDialog2 loadingDialog = new LoadingDialog2(this);
		loadingDialog.show();

		final TextView pointView = (TextView) findViewById(R.id.tv_point);
		new PointRequest2(this, userIdx).setSuccessListener(new SuccessListener<PointInfo>() {
			@Override
			public void onSuccess(ApiRequest<?> request, PointInfo result) {
				try {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					// A null result leaves pointInfo null, so tile clicks stop at the null check
					// again.
					pointInfo = result;
					if (pointInfo != null)
						pointView.setText(CommonUtils.formatWithCommas("" + pointInfo.getCoin()));
				} catch (Exception e) {}
			}
		}).setErrorListener(new ErrorListener() {
			@Override
			public void onError(ApiRequest<?> request, HttpError error) {
				try {
					if (loadingDialog != null)
						loadingDialog.dismiss();
					// A failed balance request closes the activity, since no tier can be chosen
					// without a known balance.
					finish();
				} catch (Exception e) {}
			}
		}).execute(this);

	}
}
