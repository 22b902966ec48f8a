/*
 * Displays a title and an image taken from the starting intent, and reports which of two buttons
 * was pressed. button_amazer finishes with RESULT_OK, while button_live finishes without setting a
 * result, which the caller receives as RESULT_CANCELED. The back key does nothing.
 */
package com.britevia.amazer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.RoundedImageView;

/**
 * 전달받은 제목과 이미지를 보여주고, 선택한 버튼에 따라 결과를 돌려준다.
 * */

public class SimpleLoginActivity extends ApiBaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_live:
                finish();
                break;

            case R.id.button_amazer:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_simple_login);

        TextView titleTextView = findViewById(R.id.text_title);

        RoundedImageView imageView = findViewById(R.id.iv_img);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)imageView.getLayoutParams();
        // The height keeps a 341:245 width-to-height ratio for the screen width less 19.2dp.
        // Multiplying before dividing keeps integer division from turning 245/341 into zero. If
        // the two helpers give 1080 and 58 px, 1022*245/341 gives 734.
        params.height = (CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, 19.2)) * 245 / 341;
        imageView.setLayoutParams(params);

        // Missing or empty extras leave the layout's default title and image in place.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        String url = getIntent().getStringExtra("img_url");
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).into(imageView);
        }
    }

    @Override
    public void onBackPressed() {
        // 백키를 작동시키지 말자
    }
}
