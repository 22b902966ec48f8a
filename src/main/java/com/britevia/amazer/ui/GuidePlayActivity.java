/*
 * Plays guide items in a vertical pager, one GuidePlayFragment per item, starting at a chosen
 * page. Items come either from the "battle_info"/"battle_info2" parcelable extras or from the
 * ObjectCache "battle_list", with nulls dropped and the start position moved back once for each
 * null. PlayPagerAdapter keeps a position-to-fragment map that instantiateItem fills and
 * destroyItem empties. Page selection, pause/resume and the sound toggle all act on fragments
 * through that map. Camera launches go through openCamera with request code 51, and a RESULT_OK
 * from the camera is passed on as this screen's own result.
 */
package com.britevia.amazer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.VerticalViewPager2;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.fragment.GuidePlayFragment;

import java.util.ArrayList;

public class GuidePlayActivity extends TypeKitBaseActivity implements View.OnClickListener {
    private VerticalViewPager2 viewPager;
    private PlayPagerAdapter pagerAdapter;

    private ArrayList<BattleItemInfo> battleItems;
    /**
     * currentPosition stays -1 until a page is known to be showing. autoPlayPosition is the page
     * that should start on its own, and it returns to -1 once a fragment has been given the
     * autoplay flag.
     */
    private int currentPosition = -1;
    private int autoPlayPosition = -1;
    /**
     * Only ever 1.0f or 0.0f. The toggle below flips it, and new fragments receive it through
     * their arguments.
     */
    private float volume = 1.0f;

    private Handler handler = new Handler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 51 is the code used by openCamera. RESULT_FIRST_USER (value 1) relaunches the saved
        // cameraIntent, so the camera opens again with the same extras.
        if(requestCode == 51)
        {
            if(resultCode == RESULT_OK)
            {
                setResult(RESULT_OK);
                finish();
            }
            else if(resultCode == RESULT_FIRST_USER)
            {
                if(cameraIntent != null)
                {
                    startActivityForResult(cameraIntent, 51);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.iv_sound:
                ImageView imageView = (ImageView) v;
                // Exact float comparison works here because volume is only ever assigned 1.0f or
                // 0.0f.
                if(volume == 1.0f)
                {
                    volume = 0.0f;
                    imageView.setImageResource(R.drawable.guide_music_off);
                }
                else
                {
                    volume = 1.0f;
                    imageView.setImageResource(R.drawable.guide_music_on);
                }

                if(pagerAdapter != null)
                {
                    pagerAdapter.setVolume(volume);
                }
                break;
           
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_guide_play);

        String contestIdx = getIntent().getStringExtra("contest_idx");
        String contestName = getIntent().getStringExtra("contest_name");
        String keyword= getIntent().getStringExtra("keyword");
        boolean isCamera= getIntent().getBooleanExtra("is_camera", false);
        int position = getIntent().getIntExtra("position", 0);

        battleItems = new ArrayList<BattleItemInfo>();
        // Direct mode plays one or two items; "battle_info2" is read only when "battle_info" is
        // present.
        BattleItemInfo battleInfo = getIntent().getParcelableExtra("battle_info");
        if(battleInfo != null)
        {
            battleItems.add(battleInfo);
            BattleItemInfo battleInfo2 = getIntent().getParcelableExtra("battle_info2");
            if(battleInfo2 != null)
            {
                battleItems.add(battleInfo2);
            }
        }
        else
        {
            ArrayList<BattleItemInfo> battleList = (ArrayList<BattleItemInfo>) ObjectCache.getInstance().get("battle_list");
            if (battleList != null) {
                // Each null is skipped and shifts the start position back by one. For example, a
                // cached [null, A, B, C] with position 2 yields [A, B, C] and position 1, which is
                // B.
                for (BattleItemInfo b : battleList) {
                    if(b != null) {
                        battleItems.add(b);
                    }
                    else
                    {
                        position--;
                    }
                }
                // The cache is cleared only when a list was found in it.
                ObjectCache.getInstance().clear();
            }
        }
        // battleItems cannot be null here, so this check really catches an empty list, meaning
        // there is nothing to play. The screen closes before any views are wired.
        if(battleItems == null || battleItems.size() == 0)
        {
            finish();
            return;
        }

        autoPlayPosition = position;

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_sound).setOnClickListener(this);

        viewPager = (VerticalViewPager2) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {

                // The previous page is stopped before the new one plays, so only the selected page
                // stays active.
                if(currentPosition != -1) {
                    pagerAdapter.stopFragment(currentPosition);
                }
                if(pagerAdapter != null) {
                    pagerAdapter.playFragment(i);
                }
                currentPosition = i;
            }
        });
        pagerAdapter = new PlayPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // When the start page is 0, currentPosition is set here directly. Later pause, resume and
        // stop calls can then reach page 0 even if no selection event arrives for it; for other
        // pages, onPageSelected sets it.
        if(autoPlayPosition == 0)
        {
            currentPosition = 0;
        }
        viewPager.setCurrentItem(autoPlayPosition);

        LocalBroadcastManager.getInstance(this).registerReceiver(cameraOpenReceiver, new IntentFilter("com.britevia.amazer.ACTION_CAMERA_OPEN"));
    }

    /**
     * Dismisses the loading dialog from openCamera once the camera broadcasts that it has opened.
     */
    private BroadcastReceiver cameraOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.britevia.amazer.ACTION_CAMERA_OPEN".equals(action))
            {
                if(cameraDialog != null) {
                    cameraDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cameraOpenReceiver);

        try
        {
            // Any exception from the cleanup is swallowed so that super.onDestroy still runs.
            CommonUtils.releaseViewResources(getWindow().getDecorView());
            System.gc();
        }
        catch (Exception e)
        {
        }
        super.onDestroy();
    }

    private AlertDialog cameraDialog;
    private Intent cameraIntent;

    /**
     * Opens the camera for this screen's contest. The dialog stays until the camera broadcasts
     * that it is open; result code 1 opens it again with the same intent.
     */
    public void openCamera(Intent intent) {
        // The caller's intent is changed in place and kept, so a RESULT_FIRST_USER reply can
        // relaunch it unchanged.
        cameraIntent = intent;
        cameraIntent.putExtra("contest_idx", getIntent().getStringExtra("contest_idx"));
        cameraIntent.putExtra("contest_name", getIntent().getStringExtra("contest_name"));
        cameraIntent.putExtra("keyword", getIntent().getStringExtra("keyword"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.progress_loading);
        cameraDialog = builder.show();
        startActivityForResult(cameraIntent, 51);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The pause runs 100 ms later and uses whatever currentPosition holds at that time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pagerAdapter != null) {
                    pagerAdapter.pauseFragment(currentPosition);
                }
            }
        }, 100);
        paused = true;
    }

    private boolean paused = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after creation skips this, because the start page's autoplay flag
        // handles initial playback. Only a resume that follows an onPause restarts the current
        // page.
        if(paused) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pagerAdapter != null) {
                        pagerAdapter.playFragment(currentPosition);
                    }
                }
            }, 100);
            paused = false;
        }
    }

    public class PlayPagerAdapter extends FragmentPagerAdapter {
        /**
         * The map holds only fragments that are currently instantiated. For any other position,
         * get returns null, the instanceof check fails, and pause, play, stop and setVolume do
         * nothing.
         */
        private final SparseArray<Fragment> fragments = new SparseArray<>();
        private int currentIndex = -1;

        public PlayPagerAdapter() {
            super(getSupportFragmentManager());
        }

        public void pauseFragment(int position)
        {
            Fragment f = fragments.get(position);
            if(f instanceof GuidePlayFragment)
            {
                ((GuidePlayFragment)f).pausePlayer();
            }
        }

        public void setVolume(float volume) {
            // Only live fragments are updated here; fragments created later take the volume from
            // their arguments.
            for(int i=0; i < fragments.size(); i++)
            {
                int position = fragments.keyAt(i);
                Fragment f = fragments.get(position);
                if(f instanceof GuidePlayFragment) {
                    ((GuidePlayFragment)f).setPlayerVolume(volume);
                }
            }
        }

        public void playFragment(int position)
        {
            Fragment f = fragments.get(position);
            if(f instanceof GuidePlayFragment)
            {
                ((GuidePlayFragment)f).onSelected();
            }
        }

        public void stopFragment(int position)
        {
            Fragment f = fragments.get(position);
            if(f instanceof GuidePlayFragment)
            {
                ((GuidePlayFragment)f).onUnselected();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.e("duks.viewpager", "destroyItem  position = "+position);
            // The entry is removed first so the map never points at a destroyed fragment.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return battleItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Resets the marker that instantiateItem set. The check at 556 therefore passes only
            // when no new fragment was built, meaning the fragment was reused.
            currentIndex = -1;
            Fragment f = new GuidePlayFragment();

            Bundle args = new Bundle();
            BattleItemInfo battleItemInfo = battleItems.get(position);
            args.putParcelable("battleitem_info", battleItemInfo);
            args.putInt("position", position);
            // The autoplay flag is handed out once, then cleared so that later pages do not
            // autoplay.
            if(autoPlayPosition != -1 && autoPlayPosition == position)
            {
                args.putBoolean("is_autoplay",true);
                autoPlayPosition = -1;
            }
            args.putFloat("volume",volume);
            f.setArguments(args);

            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("duks.viewpager", "instantiateItem  position = "+position);
            currentIndex = position;

            // super calls getItem only when it has no existing fragment for this position;
            // otherwise it returns the one it already has.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // A reused fragment's stored arguments are updated with the current autoplay state and
            // volume, because getItem did not run to set them.
            if(currentIndex == position) {
                Bundle args = f.getArguments();

                if(autoPlayPosition != -1 && autoPlayPosition == position)
                {
                    args.putBoolean("is_autoplay",true);
                    autoPlayPosition = -1;
                }
                else
                {
                    args.putBoolean("is_autoplay", false);
                }
                args.putFloat("volume",volume);
            }
            // The fragment is stored whether new or reused, so the control methods above can reach
            // it.
            fragments.put(position, f);
            return f;
        }
    }
}
