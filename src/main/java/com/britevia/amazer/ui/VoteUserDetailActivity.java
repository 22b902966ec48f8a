/*
 * Shows one vote candidate taken from the starting intent: the bundle extra "infos" holds a
 * VoteUserInfo under "vote_user_info", and the string extra "keyword" fills the title. onCreate
 * fills the text views from that object and loads the profile picture with Glide. Tapping the
 * picture starts ProfilePopupActivity with the candidate's user_idx as "user_id", and the back
 * icon finishes the activity.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.data.retrofit.VoteUserInfo;

/**
 * One candidate of a vote ("infos" bundle, "vote_user_info"), under the vote's subtitle
 * ("keyword"): picture, names and votes; the picture opens the candidate's profile.
 */
public class VoteUserDetailActivity extends TypeKitBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_vote_user_detail);

        // The caller must put the candidate inside a bundle extra named "infos"; both the bundle
        // and the parcelable are read with no fallback.
        VoteUserInfo info = getIntent().getBundleExtra("infos").getParcelable("vote_user_info");

        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("keyword"));
        ((TextView) findViewById(R.id.tv_profile_name)).setText(info.getFullname());
        ((TextView) findViewById(R.id.tv_user_name)).setText(info.getUsername());
        ((TextView) findViewById(R.id.tv_votes)).setText(getString(R.string.vote_user_votes, info.getVotes()));

        ImageView profileImage = findViewById(R.id.iv_profile_img);
        Glide.with(this).load(info.getProfile_img()).into(profileImage);
        profileImage.setOnClickListener(v -> {
            Intent intent = new Intent(this, ProfilePopupActivity.class);
            intent.putExtra("user_id", info.getUser_idx());
            startActivity(intent);
        });

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
