/*
 * Shows the push-notification settings fetched from the server as one row per item, lets the user
 * pick one of three choices per row, and sends every choice back when the screen pauses. The
 * request starts in onCreate behind a loading dialog, and a failed or non-200 reply closes the
 * screen. On success, buildOptionRows fills pushInfos and seeds optionValues, and row clicks then
 * overwrite optionValues. saveOptions reads both fields, and after the server accepts the save it
 * stores in app prefs whether every item is set to 1.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.retrofit.PushInfo;
import com.britevia.amazer.data.retrofit.PushOptionInfo;
import com.britevia.amazer.data.retrofit.PushParentInfo;
import com.britevia.amazer.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotiSettingActivity extends TypeKitBaseActivity
					implements View.OnClickListener{

	/**
	 * Null until the fetch succeeds; saveOptions treats null as nothing loaded and sends nothing.
	 */
	private ArrayList<PushInfo> pushInfos;
	/**
	 * Current value per item type, keyed by getType(); items sharing a type share one entry, and
	 * the later put wins.
	 */
	private HashMap<String, Integer> optionValues = new HashMap<>();

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_back){
			finish();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		setContentView(R.layout.activity_noti_setting);

		findViewById(R.id.iv_back).setOnClickListener(this);

		final LoadingDialog2 loadingDialog = new LoadingDialog2(NotiSettingActivity.this);
		loadingDialog.show();

		ApiClient.getInstance(NotiSettingActivity.this).getApi().getPushInfo("https://app.service.example/push/options")
				.enqueue(new Callback<PushParentInfo>() {
					@Override
					public void onResponse(Call<PushParentInfo> call, Response<PushParentInfo> response) {
						loadingDialog.dismiss();

						// On any error the rows are never built, so pushInfos stays null and the
						// onPause triggered by finish() posts nothing.
						if(!response.isSuccessful() || response.code() != 200){
							finish();
							return;
						}

						pushInfos = response.body().getData();

						buildOptionRows();
					}

					@Override
					public void onFailure(Call<PushParentInfo> call, Throwable t) {
						loadingDialog.dismiss();
						finish();
					}
				});
	}

	private void buildOptionRows(){
		LinearLayout layoutRoot = findViewById(R.id.layout_root);

		// Starts true and is cleared by any item whose server value is 3 or 2; an empty list
		// leaves it true. For example, values [1, 2] give false.
		boolean disableAll = true;
		for(int i=0; i<pushInfos.size();i++){
			final PushInfo pushInfo = pushInfos.get(i);
			View rowView = getLayoutInflater().inflate(R.layout.activity_noti_setting_row, layoutRoot, false);

			TextView tvTitle = rowView.findViewById(R.id.tv_title);
			TextView tvDesc = rowView.findViewById(R.id.tv_desc);

			tvTitle.setText(pushInfo.getTitle());
			tvDesc.setText(pushInfo.getDescription());

			// Seeds the map with the raw server value, so saveOptions sends it back unchanged
			// unless the user taps a choice.
			optionValues.put(pushInfo.getType(), pushInfo.getValue());

			final ImageView ivEveryone = rowView.findViewById(R.id.iv_everyone);
			final ImageView ivFollow = rowView.findViewById(R.id.iv_follow);
			final ImageView ivOff = rowView.findViewById(R.id.iv_off);

			// 3 checks the first choice and 2 the second; any other value, including 0, checks the
			// third.
			if(pushInfo.getValue() == 3){
				ivEveryone.setImageResource(R.drawable.img_chk_noti);
				ivFollow.setImageResource(R.drawable.img_unchk_noti);
				ivOff.setImageResource(R.drawable.img_unchk_noti);
				disableAll = false;
			}else if(pushInfo.getValue() == 2){
				ivEveryone.setImageResource(R.drawable.img_unchk_noti);
				ivFollow.setImageResource(R.drawable.img_chk_noti);
				ivOff.setImageResource(R.drawable.img_unchk_noti);
				disableAll = false;
			}else{
				ivEveryone.setImageResource(R.drawable.img_unchk_noti);
				ivFollow.setImageResource(R.drawable.img_unchk_noti);
				ivOff.setImageResource(R.drawable.img_chk_noti);
			}

			final TextView tvEveryone = rowView.findViewById(R.id.tv_everyone);
			final TextView tvFollow = rowView.findViewById(R.id.tv_follow);
			final TextView tvOff = rowView.findViewById(R.id.tv_off);

			// Labels follow the same mapping as the images: option value 3 names the first choice,
			// 2 the second, anything else the third. If two options map to the same choice, the
			// last one's name stays.
			if(pushInfo.getOptions() != null){
				for(PushOptionInfo optionInfo : pushInfo.getOptions()){
					if(optionInfo.getValue() == 3){
						tvEveryone.setText(optionInfo.getName());
					}else if(optionInfo.getValue() == 2){
						tvFollow.setText(optionInfo.getName());
					}else{
						tvOff.setText(optionInfo.getName());
					}
				}
			}

			// Each listener captures this row's pushInfo and image views, so a tap changes only
			// this row's images and its map entry.
			rowView.findViewById(R.id.layout_everyone).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionValues.put(pushInfo.getType(), 3);

					ivEveryone.setImageResource(R.drawable.img_chk_noti);
					ivFollow.setImageResource(R.drawable.img_unchk_noti);
					ivOff.setImageResource(R.drawable.img_unchk_noti);
				}
			});

			if(pushInfo.getOptions() != null && pushInfo.getOptions().size() == 2){
				// 옵션이 두 개뿐이면 follow 항목은 숨긴다.
				rowView.findViewById(R.id.layout_follow_root).setVisibility(View.GONE);
			}else{
				// Only this branch attaches a listener to the second choice, so a row with exactly
				// two options can only hold 2 if the server sent it.
				rowView.findViewById(R.id.layout_follow_root).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.layout_follow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionValues.put(pushInfo.getType(), 2);

						ivEveryone.setImageResource(R.drawable.img_unchk_noti);
						ivFollow.setImageResource(R.drawable.img_chk_noti);
						ivOff.setImageResource(R.drawable.img_unchk_noti);
					}
				});
			}

			rowView.findViewById(R.id.layout_off).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionValues.put(pushInfo.getType(), 1);
					ivEveryone.setImageResource(R.drawable.img_unchk_noti);
					ivFollow.setImageResource(R.drawable.img_unchk_noti);
					ivOff.setImageResource(R.drawable.img_chk_noti);
				}
			});

			layoutRoot.addView(rowView);
		}

		// Reflects the values as loaded from the server; saveOptions later replaces it with the
		// values being saved.
		AppGlobals.AppPrefs.setNotiDisableAll(this, disableAll);
	}

	@Override
	protected void onPause() {
		// Runs before super.onPause, so choices are sent on every pause, including when the screen
		// is finishing.
		saveOptions();
		super.onPause();
	}

	private void saveOptions(){
		if(pushInfos == null){
			return;
		}
		// Request body shape: {"options": [{"type": ..., "value": ...}, ...]}, with one entry per
		// loaded item.
		Map<String, Object> params = new HashMap<>();

		List<Map<String, Object>> mapOptions = new ArrayList<>();

		boolean disableAll = true;
		for(PushInfo pushInfo : pushInfos){
			// Never null here, because buildOptionRows put an entry for every item in pushInfos
			// right after the field was set.
			int value = optionValues.get(pushInfo.getType());

			Map<String, Object> map = new HashMap<>();
			map.put("type", pushInfo.getType());
			map.put("value", value);

			// Unlike the load-time check, any value other than 1, even 0, counts as not disabled.
			if(value != 1){
				// 모두 꺼짐 설정이 아니면 false
				disableAll = false;
			}

			mapOptions.add(map);
		}

		params.put("options", mapOptions);

		// Final copy so the anonymous callback can read it.
		final boolean savedDisableAll = disableAll;

		ApiClient.getInstance(NotiSettingActivity.this).getApi().savePushOptions("https://app.service.example/push/options/save", params)
				.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						// The pref changes only when the server accepts the save; a failure leaves
						// the earlier pref value in place.
						if(response.isSuccessful()){
							AppGlobals.AppPrefs.setNotiDisableAll(NotiSettingActivity.this, savedDisableAll);
						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {

					}
				});
	}
}
