/*
 * Shows a dialog with a text message and a number progress bar, sized to the screen width less a
 * fixed margin. Values given before the dialog is created are kept in fields and applied when
 * onCreate builds the views. setMessage and setMaxProgress work both before and after creation.
 * The user cannot cancel or dismiss the dialog with back.
 */
package com.britevia.amazer.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.britevia.amazer.R;

public class DownloadProgressDialog extends Dialog {

    private NumberProgressBar progressBar;
    Context context;
    private TextView messageView;
    String message;
    /**
     * Defaults to 1000 and is applied to the bar in onCreate, so a maximum set before showing is
     * not lost.
     */
    private int maxProgress = 1000;

    public DownloadProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The text is kept in message so that onCreate shows it if this is called before the views
     * exist.
     */
    public void setMessage(String msg){
        message = msg;
        try {
            if (messageView != null) messageView.setText(msg);
        }catch (Exception e){

        }
    }

    /**
     * Must only be called after onCreate, because progressBar is assigned there.
     */
    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }

    public void setMaxProgress(int progress){
        maxProgress = progress;
        if (progressBar != null) progressBar.setMax(maxProgress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.custom_dialog, null);
        messageView = layoutView.findViewById(R.id.tv_desc);
        messageView.setText(message);
        progressBar = layoutView.findViewById(R.id.progressbar);
        progressBar.setMax(maxProgress);

        WindowManager wm = this.getWindow().getWindowManager();
        Display d = wm.getDefaultDisplay();

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 70dp to pixels, rounding to nearest; for example, at density 3.0 it gives
        // (int)(210.5) = 210 px, which is taken off the display width.
        int width = (int) (70 * scale + 0.5f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d.getWidth() - width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addContentView(layoutView, params);
    }

    /**
     * Cancelling is ignored, including touches outside the dialog, so it has to be closed with
     * dismiss().
     */
    @Override
    public void cancel() {
        //do nothing
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }
}
