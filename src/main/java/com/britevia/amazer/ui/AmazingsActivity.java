/*
 * Hosts a GiftRankingFragment in the activity_ranking layout. It passes through the battle info
 * and the "is_mypage" and "is_profilepopup" flags from the starting intent, and always sets
 * "is_new_play" to true. exitWithAnimation shrinks and fades the content view toward the stored
 * pivot before finishing, while the back key finishes at once. Both exits pass 0, 0 to
 * overridePendingTransition, so no window transition plays after them.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.britevia.amazer.R;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.fragment.GiftRankingFragment;

public class AmazingsActivity extends TypeKitBaseActivity {

    /**
     * Pivot point of the exit scale animation, in pixels relative to the content view; both
     * default to 0, the view's top-left corner.
     */
    private float pivotX;
    private float pivotY;

    public void exitWithAnimation() {
        // The set shares its accelerating interpolator and 300 ms duration with both children, so
        // the view scales from full size to zero about the pivot while its alpha falls from 1 to
        // 0.
        AnimationSet animations = new AnimationSet(true);
        animations.setInterpolator(new AccelerateInterpolator());
        animations.setDuration(300);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, pivotX, pivotY);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        animations.addAnimation(scaleAnimation);
        animations.addAnimation(alphaAnimation);

        animations.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing only after the animation ends lets it be seen; the zero transition
                // stops a system animation from playing on top of it.
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Animates only the content view, so the window decor behind it stays in place while the
        // content shrinks.
        getWindow().getDecorView().findViewById(android.R.id.content)
                .startAnimation(animations);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_ranking);

        // The extras are copied into a fresh Bundle for the fragment; an absent battle_info gives
        // null, and the flags default to false.
        BattleItemInfo rankingInfo = getIntent().getParcelableExtra("battle_info");
        boolean isMypage = getIntent().getBooleanExtra("is_mypage", false);
        boolean isProfilepopup = getIntent().getBooleanExtra("is_profilepopup", false);
        String strTracking = getIntent().getStringExtra("tracking");

        Fragment rankingFragment = new GiftRankingFragment();
        Bundle args = new Bundle();
        args.putParcelable("battle_info", rankingInfo);
        args.putBoolean("is_mypage", isMypage);
        args.putBoolean("is_profilepopup", isProfilepopup);
        args.putBoolean("is_new_play", true);
        rankingFragment.setArguments(args);

        // replace puts the fragment into layout_frag in place of any fragment already there.
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.replace(R.id.layout_frag, rankingFragment);
        tran.commit();

    }
}
