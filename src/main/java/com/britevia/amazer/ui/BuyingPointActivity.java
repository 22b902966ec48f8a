/*
 * Lists coin packages and hands the chosen one to BillingActivity for payment. onCreate reads the
 * is_activity and is_setting flags, tags the tiles with indexes and loads the current balance with
 * refreshPointInfo. A tile click maps its tag through three parallel arrays to a coin amount, a
 * price string and a product id. It then logs the choice and starts BillingActivity with request
 * 27, and a RESULT_OK for that request logs completion and reloads the shown balance.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.billing.BillingActivity;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.PointInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse.SuccessListener;
import com.britevia.amazer.network.request.PointRequest2;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BuyingPointActivity extends TypeKitBaseActivity implements View.OnClickListener {
	private Handler handler = new Handler();
	private PointInfo pointInfo;

	/**
	 * pointAmounts, prices and billingProductIds are read at the same index, e.g. index 2 gives 44
	 * coins, "4.39" and amazer_bill44; prices are passed on as strings.
	 */
	private final int[] pointAmounts = { 11, 22, 44, 66, 110, 198, 308, 506 };
	private final String[] prices = { "1.09", "2.19", "4.39", "6.59", "10.99", "19.79", "30.79", "50.59" };

	private boolean isActivity;

	/**
	 * The suffix of each id matches the coin amount at the same index in pointAmounts.
	 */
	public static final String[] billingProductIds = { "amazer_bill11","amazer_bill22" ,"amazer_bill44" ,"amazer_bill66",
			"amazer_bill110","amazer_bill198","amazer_bill308", "amazer_bill506" };
	private boolean isSetting;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful BillingActivity result logs complete_getcoins and refreshes the
		// balance; any other result changes nothing here.
		if (requestCode == 27) {
			if (resultCode == RESULT_OK) {
				AnalyticsHelper.getInstance(this).logEvent("complete_getcoins");
				refreshPointInfo();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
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
			// The tag set in onCreate is the index shared by all three arrays.
			int idx = Integer.parseInt(v.getTag().toString());

			int pointAmount = pointAmounts[idx];
			String price = prices[idx];
			String productId = billingProductIds[idx];

			Bundle buyCoin = new Bundle();
			buyCoin.putString("coin_" + pointAmount, AppGlobals.AppPrefs.getLoginIdx(this));
			// The event name follows the caller: is_activity wins over is_setting, and when
			// neither flag is set the event is home.
			if(isActivity)
				FirebaseAnalytics.getInstance(BuyingPointActivity.this).logEvent("activity_myamazing", buyCoin);
			else if(isSetting)
				FirebaseAnalytics.getInstance(BuyingPointActivity.this).logEvent("mypage", buyCoin);
			else
				FirebaseAnalytics.getInstance(BuyingPointActivity.this).logEvent("home" , buyCoin);

				Intent intent = new Intent(this, BillingActivity.class);
				intent.putExtra("point", pointAmount);
				intent.putExtra("price", price);
				intent.putExtra("product_id", productId);
				startActivityForResult(intent, 27);
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().hide();

		setContentView(R.layout.activity_buy_point);

		isActivity = getIntent().getBooleanExtra("is_activity", false);
		isSetting = getIntent().getBooleanExtra("is_setting", false);

		findViewById(R.id.iv_close).setOnClickListener(this);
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

		refreshPointInfo();
	}

	/**
	 * Always queries the login id, and no error listener is set, so on failure nothing in this
	 * activity changes the shown balance.
	 */
	private void refreshPointInfo() {
		final TextView pointView = (TextView) findViewById(R.id.tv_point);
		new PointRequest2(this, AppGlobals.AppPrefs.getLoginIdx(this)).setSuccessListener(new SuccessListener<PointInfo>() {
			@Override
			public void onSuccess(ApiRequest<?> request, PointInfo result) {
				// pointInfo is stored even when null, but the text is only updated for a non-null
				// result.
				pointInfo = result;
				if (pointInfo != null)
					pointView.setText(CommonUtils.formatWithCommas("" + pointInfo.getCoin()));
			}
		}).execute(this);
	}
}
