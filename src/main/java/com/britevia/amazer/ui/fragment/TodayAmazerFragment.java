/*
 * Lays out the "battle_list" argument as rows of two entries, each with a still image loaded by
 * Universal Image Loader and a nickname, below a next button. The next button logs a Firebase
 * "home" event with todayamazer=start and asks MainActivity to show the battle fragment. When the
 * list is missing, the app is restarted through restartAppForLogout and the view is returned
 * unfilled.
 */
package com.britevia.amazer.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class TodayAmazerFragment extends Fragment implements View.OnClickListener {
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

	private View rootView;
	private DisplayImageOptions imageOptions;

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tv_next:

				Bundle bundle = new Bundle();
				bundle.putString("todayamazer", "start");
				FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("home", bundle);

				if(getLifecycleActivity() instanceof MainActivity) {
					((MainActivity)getLifecycleActivity()).showBattleFragment();
				}
				break;
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_today_amazer, container, false);
		}

		// Images are cached on disk and decoded as ARGB_8888.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		getLifecycleActivity();


		// Reattached on each call because rootView may be the cached view.
		rootView.findViewById(R.id.tv_next).setOnClickListener(this);


		ArrayList<BattleItemInfo> list = getArguments().getParcelableArrayList("battle_list");
		if(list == null) {
			CommonUtils.restartAppForLogout(getLifecycleActivity());
			return  rootView;
		}
		LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.layout_list);
		// The cached view still holds the rows from an earlier call; without clearing them, rows
		// would be duplicated on recreation.
		layout.removeAllViews();
		// Each row shows two battle entries side by side
		for(int i = 0; i < list.size(); i += 2) {
			BattleItemInfo left = list.get(i);
			BattleItemInfo right = i + 1 < list.size() ? list.get(i + 1) : null;

			// Inflating with a null parent drops the layout_* attributes of the row's root, so
			// addView applies LinearLayout defaults.
			View layoutItem = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.row_today_amazer, null);
			ImageView leftImage = layoutItem.findViewById(R.id.iv_img_left);
			TextView leftNickname = layoutItem.findViewById(R.id.tv_name_left);
			ImageView rightImage = layoutItem.findViewById(R.id.iv_img_right);
			TextView rightNickname = layoutItem.findViewById(R.id.tv_name_right);
			ImageLoader.getInstance().displayImage(left.getStillcut(), leftImage, imageOptions);
			leftNickname.setText(left.getNickname());

			// With an odd count, the last row's right image and name are left as inflated.
			if(right != null) {
				ImageLoader.getInstance().displayImage(right.getStillcut(), rightImage, imageOptions);
				rightNickname.setText(right.getNickname());
			}

			layout.addView(layoutItem);
		}

		return rootView;
	}
}
