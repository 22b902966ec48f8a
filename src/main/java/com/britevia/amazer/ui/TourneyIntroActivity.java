/*
 * Shows the intro screen for a tournament round from the extras list, title and desc, and closes
 * when the start button is tapped. bindIntent fills the views and runs both from onCreate and
 * again from onNewIntent, so it first resets which layouts are visible. The final round, detected
 * by the title resource tourney_2, shows two entrants side by side; other rounds fill up to eight
 * slots. Tapping any entrant's name or image logs an analytics event and opens
 * ProfilePopupActivity for that user.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.ArrayList;

public class TourneyIntroActivity extends TypeKitBaseActivity implements View.OnClickListener{
    /**
     * Replaced on each bindIntent. The final-round click listeners read this field at click time,
     * so they use whichever list was bound last.
     */
    private ArrayList<BattleItemInfo> battleItems;
    /**
     * Grid slot i uses nameViewIds[i] and imageViewIds[i]; with eight entries, a non-final round
     * can hold at most eight items before indexing goes out of range.
     */
    private final int[] nameViewIds = new int[]{R.id.tv_name1, R.id.tv_name2, R.id.tv_name3, R.id.tv_name4, R.id.tv_name5,
                                            R.id.tv_name6, R.id.tv_name7, R.id.tv_name8};
    private final int[] imageViewIds = new int[]{R.id.iv_img1, R.id.iv_img2, R.id.iv_img3, R.id.iv_img4, R.id.iv_img5,
                                            R.id.iv_img6, R.id.iv_img7, R.id.iv_img8};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_tourney_intro);
        bindIntent(getIntent());
        // Logged once per creation, whereas tourney_intro in bindIntent is logged on every bind,
        // including binds from new intents.
        AnalyticsHelper.getInstance(this).logEvent("stourney_round_intro");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent is ignored here, rather than closing the screen as bindIntent would.
        if (intent != null) {
            bindIntent(intent);
        }
    }

    private void bindIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        // Extras are read without checks, so the caller must supply list and an int title resource
        // along with desc.
        Bundle bundle = intent.getExtras();
        battleItems = bundle.getParcelableArrayList("list");
        int titleRes = bundle.getInt("title");
        String desc = bundle.getString("desc");

        ((TextView)findViewById(R.id.tv_round_name)).setText(titleRes);
        ((TextView)findViewById(R.id.tv_desc)).setText(desc);

        // The default grid state is restored first, so rebinding from a final round to a normal
        // round, or the reverse, doesn't leave the old layout showing.
        findViewById(R.id.layout_imgs1).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_imgs2).setVisibility(View.GONE);
        findViewById(R.id.layout_final).setVisibility(View.GONE);

        // Chosen by comparing the title resource id, so the final layout appears only when title
        // is exactly R.string.tourney_2. The list then needs at least two items: index 0 goes on
        // the left and index 1 on the right.
        if (R.string.tourney_2 == titleRes) {// 결승
            findViewById(R.id.layout_imgs1).setVisibility(View.GONE);
            findViewById(R.id.layout_imgs2).setVisibility(View.GONE);
            findViewById(R.id.layout_final).setVisibility(View.VISIBLE);

            TextView tvNameLeft = findViewById(R.id.tv_final_name1);
            TextView tvNameRight = findViewById(R.id.tv_final_name2);
            RoundedImageView ivImgLeft = findViewById(R.id.iv_final_img1);
            RoundedImageView ivImgRight = findViewById(R.id.iv_final_img2);

            // The name and image on each side open the same profile: the left side uses item 0 and
            // the right side item 1.
            tvNameLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper.getInstance(getApplicationContext()).logEvent("stourney_intro_profile");
                    Intent intent = new Intent(getApplicationContext(), ProfilePopupActivity.class);
                    intent.putExtra("user_id", battleItems.get(0).getUser_idx());
                    startActivity(intent);
                }
            });

            ivImgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper.getInstance(getApplicationContext()).logEvent("stourney_intro_profile");
                    Intent intent = new Intent(getApplicationContext(), ProfilePopupActivity.class);
                    intent.putExtra("user_id", battleItems.get(0).getUser_idx());
                    startActivity(intent);
                }
            });

            tvNameRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper.getInstance(getApplicationContext()).logEvent("stourney_intro_profile");
                    Intent intent = new Intent(getApplicationContext(), ProfilePopupActivity.class);
                    intent.putExtra("user_id", battleItems.get(1).getUser_idx());
                    startActivity(intent);
                }
            });

            ivImgRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHelper.getInstance(getApplicationContext()).logEvent("stourney_intro_profile");
                    Intent intent = new Intent(getApplicationContext(), ProfilePopupActivity.class);
                    intent.putExtra("user_id", battleItems.get(1).getUser_idx());
                    startActivity(intent);
                }
            });

            tvNameLeft.setText(battleItems.get(0).getNickname());
            tvNameRight.setText(battleItems.get(1).getNickname());

            Glide.with(this).load(battleItems.get(0).getStillcut()).into(ivImgLeft);
            Glide.with(this).load(battleItems.get(1).getStillcut()).into(ivImgRight);
        } else {// 결승 아닌 경우
            // layout_imgs2 holds slots five to eight. With 4 items only the first row shows; with
            // 5 the second row appears as well.
            if (battleItems.size() > 4) {
                findViewById(R.id.layout_imgs2).setVisibility(View.VISIBLE);
            }

            for(int i = 0; i < battleItems.size(); ++i) {
                // A final local in each iteration gives every listener its own item, so tapping
                // slot 3 opens the profile of battleItems.get(2).
                final BattleItemInfo item = battleItems.get(i);
                TextView tvName = findViewById(nameViewIds[i]);
                RoundedImageView ivImg = findViewById(imageViewIds[i]);

                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsHelper.getInstance(getApplicationContext()).logEvent("stourney_intro_profile");
                        Intent intent = new Intent(getApplicationContext(), ProfilePopupActivity.class);
                        intent.putExtra("user_id", item.getUser_idx());
                        startActivity(intent);
                    }
                });

                ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsHelper.getInstance(getApplicationContext()).logEvent("stourney_intro_profile");
                        Intent intent = new Intent(getApplicationContext(), ProfilePopupActivity.class);
                        intent.putExtra("user_id", item.getUser_idx());
                        startActivity(intent);
                    }
                });

                tvName.setText(item.getNickname());
                Glide.with(this).load(item.getStillcut()).into(ivImg);
            }
        }

        // The tap is handled by this activity's onClick.
        findViewById(R.id.tv_start).setOnClickListener(this);

        AnalyticsHelper.getInstance(this).logEvent("tourney_intro");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the closing transition plays with no animation; onClick does
        // the same after finish.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_start) {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
