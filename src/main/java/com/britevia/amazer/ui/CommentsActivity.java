/*
 * Opens a comment list fragment full screen, with an optional zoom-and-fade entry that grows out
 * of a point given by the caller and a matching shrink-and-fade exit. onCreate reads the animation
 * settings and the content extras, runs the entry animation on the content root and passes the
 * extras to a CommentFragment placed in the layout_frag container. Back presses go through
 * closeWithAnimation, which finishes only after the exit animation ends, with the system
 * transition turned off in both cases.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.britevia.amazer.R;
import com.britevia.amazer.data.AdminSelectInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.fragment.CommentFragment;

public class CommentsActivity extends TypeKitBaseActivity {
    /**
     * From "use_animation", default true; when false, neither the entry nor the exit animation
     * runs.
     */
    private boolean useAnimation;
    /**
     * Read from "startX"/"startY" (default 0) only when animating, and used as the pivot of both
     * scale animations, so the exit shrinks back toward the point the entry grew from.
     */
    private float pivotX;
    private float pivotY;

    public void closeWithAnimation(){
        if(!useAnimation) {
            finish();
            // Turns off the default window exit transition, which would otherwise play over an
            // instant close.
            overridePendingTransition(0, 0);
            return;
        }

        // true makes the children share the set's interpolator; the set's 300 ms duration also
        // applies to both children.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(300);

        // Scales both axes from full size to zero around the stored pivot while the alpha
        // animation fades out.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, 0.f, 1.f, 0.f, pivotX, pivotY);
        animationSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // finish runs only after the 300 ms animation ends, so the content stays on screen
                // until it has shrunk away.
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        View mContentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Animates the window's content root, so the whole screen, fragment included, scales as
        // one.
        mContentView.startAnimation(animationSet);
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // Reuses the ranking layout; it must contain the layout_frag container that the fragment
        // is placed into below.
        setContentView(R.layout.activity_ranking);

        useAnimation = getIntent().getBooleanExtra("use_animation", true);
        if(useAnimation){
            pivotX = getIntent().getFloatExtra("startX", 0);
            pivotY = getIntent().getFloatExtra("startY", 0);

            AnimationSet animationSet = new AnimationSet(true);
            OvershootInterpolator mInterpolator = new OvershootInterpolator();
            animationSet.setInterpolator(mInterpolator);
            // The overshoot interpolator makes the 400 ms grow pass slightly beyond full size
            // before settling.
            animationSet.setDuration(400);

            ScaleAnimation scaleAnimation = new ScaleAnimation(0.f, 1.f, 0.f, 1.f, pivotX, pivotY);
            animationSet.addAnimation(scaleAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            animationSet.addAnimation(alphaAnimation);

            View mContentView = getWindow().getDecorView().findViewById(android.R.id.content);
            mContentView.startAnimation(animationSet);
        }

        // Each content extra is read here and copied unchanged into the fragment arguments below.
        BattleItemInfo itemInfo = getIntent().getParcelableExtra("battle_info");
        boolean isMypage = getIntent().getBooleanExtra("is_mypage", false);
        boolean isProfilepopup = getIntent().getBooleanExtra("is_profilepopup", false);
        String tracking = getIntent().getStringExtra("tracking");
        String reply_useridx = getIntent().getStringExtra("reply_useridx");
        String reply_username = getIntent().getStringExtra("reply_username");
        AdminSelectInfo adminInfo = getIntent().getParcelableExtra("admin_info");

        Fragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putParcelable("battle_info", itemInfo);
        args.putBoolean("is_mypage", isMypage);
        args.putBoolean("is_profilepopup", isProfilepopup);
        // Always true on this path; it is not taken from the intent.
        args.putBoolean("is_new_play", true);
        args.putString("tracking", tracking);
        args.putString("reply_useridx", reply_useridx);
        args.putString("reply_username", reply_username);
        // admin_info is only put when present, so the fragment sees the key missing instead of a
        // null value.
        if(adminInfo != null) {
            args.putParcelable("admin_info", adminInfo);
        }
        fragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace drops any fragment already in the container before adding the new one.
        transaction.replace(R.id.layout_frag, fragment);
        transaction.commit();
    }
}
