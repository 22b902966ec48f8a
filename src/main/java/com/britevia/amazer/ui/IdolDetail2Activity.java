package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.ChatInfo;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;

import app.idol.IdolDetailFragment2;

/**
 * Shows one idol channel through IdolDetailFragment2, with a group chat entry and a dot for chat
 * newer than the last read time.
 */
public class IdolDetail2Activity extends ApiBaseActivity implements View.OnClickListener {

	private View groupChatDot;
	private IdolChannelInfo channelInfo;
	private IdolDetailFragment2 liveFragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		setContentView(R.layout.activity_idol_detail2);

		// Requires the "idol_channel_info" extra, because it is used on the next lines without a
		// null check.
		channelInfo = getIntent().getParcelableExtra("idol_channel_info");
		groupChatDot = findViewById(R.id.view_group_chat_dot);

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(channelInfo.getName());
		title.setOnClickListener(this);

		Bundle firebaseBundle = new Bundle();
		firebaseBundle.putString("artist_idx", channelInfo.getArtist_idx());
		AnalyticsHelper.getInstance(this).trackEvent("amz_idol_room", firebaseBundle);

		liveFragment = new IdolDetailFragment2();
		liveFragment.setChannelInfo(channelInfo);
		liveFragment.setLiveIdx(getIntent().getStringExtra("live_idx"));
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.layout_frag, liveFragment);
		transaction.commit();

		updateChatDot();
	}

	/**
	 * Hides the dot first, then shows it if any returned ChatInfo has a time later than the stored
	 * last read time for this artist.
	 */
	public void updateChatDot() {
		if (groupChatDot != null) groupChatDot.setVisibility(View.GONE);
		if (channelInfo == null) return;
		FirebaseDatabase.getInstance().getReference("idol-chat").child(channelInfo.getArtist_idx()).orderByChild("time").limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if (dataSnapshot == null) return;
				Iterator<DataSnapshot> itr = dataSnapshot.getChildren().iterator();
				if( itr != null ) {
					while (itr.hasNext()) {
						ChatInfo info = itr.next().getValue(ChatInfo.class);
						// An entry that fails to read or compare, such as a null ChatInfo, is
						// skipped and leaves the dot unchanged.
						try {
							if (AppGlobals.AppPrefs.getIdolChatLastReadTime(IdolDetail2Activity.this, channelInfo.getArtist_idx()) < info.getTime()) {
								groupChatDot.setVisibility(View.VISIBLE);
							}
						}
						catch (Exception e) {}
					}
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-checks after coming back from group chat, whatever the result code.
		if (requestCode == 31) {
			updateChatDot();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_collection:
				// go to my collection list
				startActivity(new Intent(this, MyCollectionActivity.class));
				break;
			case R.id.btn_group_chat:
				if (channelInfo == null) return;
				// Chat is not opened when showGuestPopup returns true.
				if (CommonUtils.showGuestPopup(this)) return;

				Intent intent = new Intent(this, ChatActivity.class);
				// Type 1 with the artist id as room id. It returns through request 31 to refresh
				// the dot.
				intent.putExtra("type", 1);
				intent.putExtra("room_id", channelInfo.getArtist_idx());
				intent.putExtra("profile_name", channelInfo.getName());
				intent.putExtra("cover_url", channelInfo.getWall_cover_img());
				startActivityForResult(intent, 31);
				break;
			case R.id.tv_title:
				// Tapping the title scrolls the fragment to the top.
				if (liveFragment != null) liveFragment.scrollToTop();
				break;
		}
	}
}
