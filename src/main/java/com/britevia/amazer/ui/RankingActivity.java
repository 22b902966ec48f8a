/*
 * Shows RankingFragment3 in the window's content area, passing the "project_idx" and
 * "project_name" extras on as fragment arguments.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.britevia.amazer.ui.fragment.RankingFragment3;

/**
 * Ranking of one project ("project_idx", titled "project_name"), shown by RankingFragment3.
 */
public class RankingActivity extends TypeKitBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // On recreation the fragment manager restores the fragment, so nothing is added again.
        if (savedInstanceState != null) return;

        Bundle args = new Bundle();
        // A missing extra becomes a null argument.
        args.putString("project_idx", getIntent().getStringExtra("project_idx"));
        args.putString("project_name", getIntent().getStringExtra("project_name"));

        RankingFragment3 fragment = new RankingFragment3();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
