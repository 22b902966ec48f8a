/*
 * Shows NewChallengersFragment in the window's content area of a bare activity.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.britevia.amazer.ui.fragment.NewChallengersFragment;

/**
 * Hosts NewChallengersFragment on its own, outside MainActivity; the fragment's close button
 * finishes it.
 */
public class NewChallengersActivity extends TypeKitBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new NewChallengersFragment();
            // Intent extras are passed on as the fragment's arguments, with an empty bundle when
            // there are none.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
