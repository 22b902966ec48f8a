package com.britevia.amazer.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.britevia.amazer.ui.fragment.MyPageFragment;

/**
 * Profile of the user given by the "user_id" extra, shown by MyPageFragment as another user's
 * page, or as one's own with "is_mypage". "is_chatting" marks an opening from that user's chat room.
 */
public class ProfilePopupActivity extends TypeKitBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        if (savedInstanceState != null) return;

        Bundle args = new Bundle();
        args.putString("user_idx", String.valueOf(getIntent().getExtras().get("user_id")));
        args.putBoolean("is_chatting", getIntent().getBooleanExtra("is_chatting", false));
        args.putBoolean("is_mypage", getIntent().getBooleanExtra("is_mypage", false));

        MyPageFragment fragment = new MyPageFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
