/*
 * Shows a message dialog with an OK button and, in two-button mode, a No button as well. Each
 * button dismisses the dialog before calling its listener with index 0. The four-argument
 * constructor sets singleButton, so only OK is wired; the other constructors leave it false, which
 * reveals tv_no and applies any non-empty custom labels. Cancelling goes through the overridden
 * cancel(), which notifies the cancel listener after the superclass has cancelled.
 */
package com.britevia.amazer.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevia.amazer.R;

public class ConfirmDialog extends Dialog {
	Context context;
	private String message, okText, noText;
	private OnClickListener okListener, noListener;
	private OnCancelListener cancelListener;
	/**
	 * True only after the first constructor; then the No button is left as the layout defines it
	 * and custom labels are never set.
	 */
	private boolean singleButton;

	public ConfirmDialog(Context context, String message, OnClickListener okListener, OnCancelListener cancelListener) {
		super(context);
		this.context = context;
		this.message = message;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
		singleButton = true;
	}

	/**
	 * Leaves noListener null, so tapping No here only dismisses the dialog.
	 */
	public ConfirmDialog(Context context, String message, String okText, String noText, OnClickListener okListener, OnCancelListener cancelListener) {
		super(context);
		this.context = context;
		this.message = message;
		this.okText = okText;
		this.noText = noText;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}

	public ConfirmDialog(Context context, String message, String okText, String noText, OnClickListener okListener, OnClickListener noListener, OnCancelListener cancelListener) {
		super(context);
		this.context = context;
		this.message = message;
		this.okText = okText;
		this.noText = noText;
		this.okListener = okListener;
		this.noListener = noListener;
		this.cancelListener = cancelListener;
	}

	/*
	 *  This will enable the cancelListener for back button and outside touch
	 *  */
	@Override
	public void cancel() {
		super.cancel();
		if (cancelListener != null) {
			cancelListener.onCancel(this);
		}
	}

	/* Back cancels through cancel() above, which calls the cancelListener once */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 다이얼로그 외곽 투명 hide
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// set view

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_normal, null);

		TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		tv_desc.setText(message);
		TextView tv_ok = (TextView)view.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal happens even when okListener is null, so OK always closes the dialog.
				dismiss();
				if (okListener != null) {
					okListener.onClick(ConfirmDialog.this, 0);
				}
			}
		});

		// In two-button mode a label is replaced only when its text is non-empty; null or empty
		// keeps the layout's own wording.
		if (!singleButton) {
			tv_ok = (TextView)view.findViewById(R.id.tv_ok);
			if (!TextUtils.isEmpty(okText)) {
				tv_ok.setText(okText);
			}
			TextView tv_no = (TextView)view.findViewById(R.id.tv_no);
			// No is made visible only here; in single-button mode it keeps whatever visibility the
			// layout gives it.
			tv_no.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(noText)) {
				tv_no.setText(noText);
			}
			tv_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (noListener != null) {
						noListener.onClick(ConfirmDialog.this, 0);
					}
				}
			});
		}

		// dialog
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		// Screen width minus 75dp in pixels; at density 1.5 that is 112.5 + 0.5 = 113, so a 720 px
		// screen gives 607 px. Unlike the block dialog, setCancelable is not called, so back still
		// cancels.
		this.addContentView(view, new LinearLayout.LayoutParams(display.getWidth() - (int) (dm.density * 75 + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
