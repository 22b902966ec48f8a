/*
 * Shows a spinning progress dialog with an optional message and an optional percentage line, sized
 * to the screen width less a fixed margin. The message is kept in a field and applied in onCreate.
 * Percentage calls only take effect once the views exist and are not stored beforehand. cancel and
 * back press go through only when cancelable is true, and that field defaults to false.
 */
package com.britevia.amazer.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britevia.amazer.R;

public class LoadingDialog extends Dialog {

    Context context;
    private String message;
    private TextView percentView;
    private boolean cancelable;
    private TextView descView;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    /**
     * Changing the message also hides the percentage line.
     */
    public void setMessage(String msg){
        message = msg;
        if(descView != null) descView.setText(msg);
        setPercent(-1);
    }

    /**
     * -1 hides the line and clears it. Any other value is shown followed by "%", for example 40 as
     * "40%". Before onCreate this does nothing and the value is lost.
     */
    public void setPercent(int percent){
        if(percentView == null) return;

        if(percent == -1){
            percentView.setVisibility(View.GONE);
            percentView.setText("");
        }else {
            percentView.setVisibility(View.VISIBLE);
            percentView.setText(percent+"%");
        }
    }

    /**
     * Same as setPercent but takes text; null or empty hides the line, otherwise "%" is appended.
     */
    public void setPercentText(String percent){
        if(percentView == null) return;

        if(TextUtils.isEmpty(percent)){
            percentView.setVisibility(View.GONE);
            percentView.setText("");
        }else {
            percentView.setVisibility(View.VISIBLE);
            percentView.setText(percent+"%");
        }
    }

    @Override
    public void cancel() {
        if(cancelable) super.cancel();
    }

    @Override
    public void onBackPressed() {
        if(cancelable) super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.custom_rotate_progress, null);
        LinearLayout layoutBg = layoutView.findViewById(R.id.layout_bg);
        layoutBg.setBackgroundResource(R.drawable.duks_progress_bg);
        percentView = layoutView.findViewById(R.id.tv_progress);
        descView = layoutView.findViewById(R.id.tv_desc);

        // With no message the description view is gone, so only the spinner and the percentage
        // line take space.
        if(!TextUtils.isEmpty(message)) {
            descView.setText(message);
            descView.setVisibility(View.VISIBLE);
        }else{
            descView.setVisibility(View.GONE);
        }

        ProgressBar progressBar = layoutView.findViewById(R.id.progress);
        // Tints the spinner's indeterminate drawable with a semi-transparent light grey.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#aadddddd"), PorterDuff.Mode.SRC_ATOP);

        WindowManager wm = this.getWindow().getWindowManager();
        Display d = wm.getDefaultDisplay();

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 70dp to pixels, rounding to nearest; at density 2.0 that is 140 px taken off
        // the display width.
        int width = (int) (70 * scale + 0.5f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d.getWidth() - width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addContentView(layoutView, params);
    }
}
