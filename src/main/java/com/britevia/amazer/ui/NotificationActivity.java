/*
 * Shows the notification list by hiding the action bar, inflating the layout and placing a
 * NotificationFragment in its child container. onClick closes the screen for the back icon.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.britevia.amazer.R;
import com.britevia.amazer.ui.fragment.notification.NotificationFragment;

public class NotificationActivity extends ApiBaseActivity implements View.OnClickListener {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    actionBar.hide();
    setContentView(R.layout.activity_notification_list);

    NotificationFragment fragment = new NotificationFragment();

    // Replace rather than add, so the container holds only this fragment each time onCreate runs.
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.layout_notification_child, fragment);
    fragmentTransaction.commit();
  }

  @Override
  public void onClick(View v) {
    // Only the back icon's id is handled, and it finishes the activity; every other view id is
    // ignored.
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
    }
  }
}
