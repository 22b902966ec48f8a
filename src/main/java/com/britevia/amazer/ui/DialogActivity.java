/*
 * Shows one of several small dialog screens picked by the "type" extra, fills it from further
 * extras and closes on a tap. onCreate maps the type to a layout, attaches the same click handler
 * to the root area and the OK button in every layout, and sets type-specific text and images.
 * Tapping the root or pressing back means no, and tapping OK means yes and returns RESULT_OK. For
 * the coin-send confirmation (type 3), each of those paths logs a Firebase Analytics event whose
 * name and keys depend on whether the dialog came from the activity screen.
 */
package com.britevia.amazer.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

/**
 * Activity to show custom dialogs
 */
public class DialogActivity extends TypeKitBaseActivity implements View.OnClickListener {
    /**
     * Default 1 until onCreate reads the "type" extra; it picks both the layout and the analytics
     * logged on close.
     */
    private int dialogType = 1;
    /**
     * battleInfo, isToday and isActivity are only read for type 3; for other types they keep their
     * defaults.
     */
    private BattleItemInfo battleInfo;
    private boolean isToday;
    private boolean isActivity;

    private List<Link> buildNameTags(String username) {
        List<Link> links = new ArrayList<>();

        Link name = new Link(username);
        name.setUnderlined(false);
        name.setTextColor(Color.parseColor("#7d7d7d"));
        links.add(name);

        return links;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the dialog; the analytics below are logged afterwards and
        // match a tap outside the box.
        super.onBackPressed();

        if(dialogType == 3){
            if(battleInfo != null) {
                Bundle params = new Bundle();

                if(!isActivity){
                    // isToday chooses the key name "todaysbattle" or "newbattle"; both hold the
                    // battle index.
                    params.putString(isToday ? "todaysbattle" : "newbattle", battleInfo.getBattle_idx());
                    params.putString("thanks_amazing_send_no", battleInfo.getUser_content_idx());
                    FirebaseAnalytics.getInstance(this).logEvent("home", params);
                }
                else{
                    params.putString("amazing_send_no", battleInfo.getUser_content_idx());
                    FirebaseAnalytics.getInstance(this).logEvent("activity_myamazing", params);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Tapping the background counts as no: type 3 logs the "_no" keys, then the dialog
            // closes without setting a result.
            case R.id.layout_root:
                if(dialogType == 3){
                    if(battleInfo != null) {
                        Bundle params = new Bundle();

                        if(!isActivity){
                            params.putString(isToday ? "todaysbattle" : "newbattle", battleInfo.getBattle_idx());
                            params.putString("thanks_amazing_send_no", battleInfo.getUser_content_idx());
                            FirebaseAnalytics.getInstance(this).logEvent("home", params);
                        }
                        else{
                            params.putString("amazing_send_no", battleInfo.getUser_content_idx());
                            FirebaseAnalytics.getInstance(this).logEvent("activity_myamazing", params);
                        }
                    }
                }
                finish();
                break;

            // OK logs the "_yes" keys for type 3 or a "post" event for type 1; every type then
            // returns RESULT_OK.
            case R.id.tv_ok:
                if(dialogType == 3){
                    if(battleInfo != null) {
                        Bundle params = new Bundle();

                        if(!isActivity){
                            params.putString(isToday ? "todaysbattle" : "newbattle", battleInfo.getBattle_idx());
                            params.putString("thanks_amazing_send_yes", battleInfo.getUser_content_idx());
                            FirebaseAnalytics.getInstance(this).logEvent("home", params);
                        }
                        else{
                            params.putString("amazing_send_yes", battleInfo.getUser_content_idx());
                            FirebaseAnalytics.getInstance(this).logEvent("activity_myamazing", params);
                        }
                    }
                }
                else if(dialogType == 1){
                    Bundle params = new Bundle();
                    params.putString("done", "yes");
                    FirebaseAnalytics.getInstance(this).logEvent("post", params);
                }
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // Any value other than 2 to 8, including the default 1, keeps the upload success layout.
        dialogType = getIntent().getIntExtra("type", 1);

        // Layout
        int layout = R.layout.dialog_upload_success;
        if(dialogType == 2){
            layout = R.layout.dialog_no_coin;
        }
        else if(dialogType == 3){
            layout = R.layout.dialog_send_coin_confirm;
        }
        else if(dialogType == 4){
            layout = R.layout.dialog_amazing_send_success;
        }
        else if(dialogType == 5){
            layout = R.layout.dialog_dia_info;
        }
        else if(dialogType == 6){
            layout = R.layout.dialog_coin_daily;
        }
        else if(dialogType == 7){
            layout = R.layout.dialog_intro_invisible;
        }
        else if(dialogType == 8){
            layout = R.layout.dialog_mypage_nobattle;
        }

        setContentView(layout);

        // Every layout picked above must contain layout_root and tv_ok, since both are looked up
        // without a null check.
        findViewById(R.id.layout_root).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        // Content by dialog type
        if(dialogType == 1){
            String desc = getIntent().getStringExtra("desc");
            // When no description is passed, the text from the layout stays.
            if(!TextUtils.isEmpty(desc)){
                ((TextView)findViewById(R.id.tv_desc)).setText(desc);
            }
        }
        else if(dialogType == 3){
            String name = getIntent().getStringExtra("name");
            int point = getIntent().getIntExtra("point", 0);
            battleInfo = getIntent().getParcelableExtra("battle_info");
            // Defaults are today's battle and not the activity screen, which sends events to
            // "home".
            isToday = getIntent().getBooleanExtra("is_today", true);
            isActivity = getIntent().getBooleanExtra("is_activity", false);

            TextView tvName = findViewById(R.id.tv_name);
            tvName.setText("@" + name);
            // The "@name" text is colored in place using the single link from buildNameTags.
            LinkBuilder.on(tvName).addLinks(buildNameTags("@" + name)).build();

            TextView tvAmazing = findViewById(R.id.tv_amazing);
            tvAmazing.setText(point + "");

            TextView tvDesc = findViewById(R.id.tv_desc);
            // The point count fills the format argument and the name replaces the [USERNAME]
            // marker; e.g. point 50 and name "kim" give the confirm text with "50" and "kim" put
            // in.
            tvDesc.setText(String.format(getString(R.string.coin_present_confirm), point + "")
                    .replace("[USERNAME]", name));
        }
        else if(dialogType == 4){
            String imgUrl = getIntent().getStringExtra("coin_img");
            String name = getIntent().getStringExtra("name");

            ImageView ivCoin = findViewById(R.id.iv_coin);
            // Loads the coin image URL given by the caller into the coin view.
            Glide.with(this).load(imgUrl).into(ivCoin);

            TextView tvName = findViewById(R.id.tv_name);
            tvName.setText("@" + name);
        }
        else if(dialogType == 5){
            TextView tvDia = findViewById(R.id.tv_desc);
            String returnDia = getIntent().getStringExtra("dia");
            TextView textDia = findViewById(R.id.tv_dia);
            // The "dia" extra is passed as a string to be formatted with thousands separators.
            textDia.setText(CommonUtils.formatWithCommas(returnDia));
        }
        else if(dialogType == 6){
            int coin_added = getIntent().getIntExtra("coin_added", 0);
            int coin = getIntent().getIntExtra("coin", 0);
            TextView tvPoint = findViewById(R.id.tv_point);
            // Shows the coins gained today; the current total goes into tv_my_coin below.
            tvPoint.setText(CommonUtils.formatWithCommas(coin_added + ""));

            TextView tvTip = findViewById(R.id.tv_tip);
            Link tag = new Link("TIP:");
            tag.setUnderlined(false);
            tag.setTextColor(Color.parseColor("#fa1f31"));
            // Colors the "TIP:" prefix red wherever it appears in the tip text.
            LinkBuilder.on(tvTip).addLink(tag).build();

            TextView tvMyCoin = findViewById(R.id.tv_my_coin);
            tvMyCoin.setText(getString(R.string.dialog_coin_daily_desc3) + ": " + CommonUtils.formatWithCommas(coin + ""));
        }
    }
}
