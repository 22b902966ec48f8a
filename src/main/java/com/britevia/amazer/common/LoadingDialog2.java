/*
 * A borderless progress dialog whose spinner is the launcher icon drawn by a RotatingIconDrawable.
 * cancel() and the back key take effect only when the two-argument constructor was given true; the
 * one-argument constructor leaves cancelable false. onCreate builds the content each time the
 * dialog is created and sizes it to the screen width less a density-scaled margin.
 */
package com.britevia.amazer.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.britevia.amazer.R;
import drawable.RotatingIconDrawable;

public class LoadingDialog2 extends Dialog {

    Context context;
    private boolean cancelable;


    @Override
    public void cancel() {
        if(cancelable) {
            super.cancel();
        }
    }
    @Override
    public void onBackPressed() {
        if(cancelable) {
            super.onBackPressed();
        }
    }

    public LoadingDialog2(Context context) {
        super(context);
        this.context = context;
    }
    public LoadingDialog2(Context context, boolean cancelable) {
        super(context);
        this.context = context;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before addContentView below, because a window
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mProgressBarLayout = mInflater.inflate(R.layout.custom_rotate_progress, null);
        ProgressBar progressBar = (ProgressBar) mProgressBarLayout.findViewById(R.id.progress);

        int logoWidth = 100;
        int logoHeight = 100;
        RotatingIconDrawable rotatingIconDrawable = new RotatingIconDrawable();
        // The bounds are raw pixels, 100 by 100, whatever the screen density.
        rotatingIconDrawable.setBounds(0, 0, logoWidth, logoHeight);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        rotatingIconDrawable.setBitmap(bitmap);
        progressBar.setIndeterminateDrawable(rotatingIconDrawable);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        float scale = getContext().getResources().getDisplayMetrics().density;
        // 70 dp converted to pixels and rounded: at density 2.0 this is (int)(140.5) = 140, so a
        // display 1080 px wide gives a dialog body 940 px wide.
        int margin = (int)(70 * scale + 0.5f);

        addContentView(mProgressBarLayout, new LinearLayout.LayoutParams(display.getWidth() - margin, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

}
