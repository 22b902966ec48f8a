/*
 * Shows a non-cancelable dialog telling a user they were blocked, with a title, reason text, block
 * time and footer text. Its OK button dismisses the dialog and then calls the OK listener with
 * index 0. A translate button switches the reason between its original text and a translation
 * fetched asynchronously through LanguageTranslator, with a loading dialog shown while waiting.
 * The translated flag is shared by the icon chosen at creation and the toggle handler, so both
 * agree on which text is showing.
 */
package com.britevia.amazer.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

import com.britevia.amazer.R;

public class AdminBlockUserDialog extends Dialog {
	Context context;
	private String title, text, bottomDesc, blockTime;
	private OnClickListener okListener;
	private OnCancelListener cancelListener;
	/**
	 * True while tv_text shows a translation; it picks the translate icon and decides whether the
	 * next tap restores or translates.
	 */
	private boolean translated;

	/**
	 * Only stores the values; views are built in onCreate, so everything shown must be passed here
	 * before show().
	 */
	public AdminBlockUserDialog(Context context, String title, String text, String bottomDesc, String blockTime, OnClickListener okListener, OnCancelListener cancelListener) {
		super(context);
		this.context = context;
		this.title = title;
		this.text = text;
		this.bottomDesc = bottomDesc;
		this.blockTime = blockTime;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}

	/*
	 * Notifies the cancelListener when the dialog is cancelled
	 */
	@Override
	public void cancel() {
		super.cancel();
		if (cancelListener != null) {
			cancelListener.onCancel(this);
		}
	}

	/*
	 * This will enable the cancelListener for back button
	 */
	@Override
	public void onBackPressed() {
		// Because onCreate calls setCancelable(false), the superclass does not cancel on back, so
		// the dialog stays open and only the listener is notified.
		super.onBackPressed();
		if (cancelListener != null) {
			cancelListener.onCancel(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 다이얼로그 외곽 투명 hide
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// set view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the view's size comes from the LayoutParams given to
		// addContentView below.
		View view = inflater.inflate(R.layout.dialog_admin_blockuser, null);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final TextView tv_text = (TextView)view.findViewById(R.id.tv_text);
		TextView tv_block_time = (TextView)view.findViewById(R.id.tv_block_time);
		TextView tv_bottom_desc = (TextView)view.findViewById(R.id.tv_bottom_desc);

		tv_title.setText(title);
		tv_text.setText(text);
		tv_block_time.setText(blockTime);
		tv_bottom_desc.setText(bottomDesc);

		TextView tv_ok = (TextView)view.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (okListener != null) {
					okListener.onClick(AdminBlockUserDialog.this, 0);
				}
			}
		});

		// 상세한 차단 사유는 translation 처리
		final AppCompatImageButton translateButton = (AppCompatImageButton) view.findViewById(R.id.btn_translate);

		// If the layout has no translate button, the reason stays untranslated and there is no
		// toggle.
		if (translateButton != null) {
			if (translated) {
				translateButton.setImageResource(R.drawable.icn_translator_default_on);
			} else {
				translateButton.setImageResource(R.drawable.icn_translator_default);
			}
			// Captures the original reason so that turning translation off restores it after
			// tv_text was overwritten.
			final String text = this.text;

			// 리스너 등록
			translateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (translated) {
						translated = false;
						translateButton.setImageResource(R.drawable.icn_translator_default);
						tv_text.setText(text);
					} else {
						// Translating path: logs the tap, then shows a loading dialog that stays
						// up until either callback arrives.
						AnalyticsHelper.getInstance(context).logEventWithValue("translate_click", "admin_block_user");

						final LoadingDialog2 loading = new LoadingDialog2(context);
						loading.show();

						final LanguageTranslator languageTranslator = LanguageTranslator.getInstance(context);
						languageTranslator.detectAndTranslate(text, new LanguageTranslator.TranslationCallback() {
							@Override
							public void onError(int errorCode, String errorMsg) {
								// On error the flag stays false, so the next tap tries again; the
								// icon switches to its not-working state.
								loading.dismiss();
								translateButton.setImageResource(R.drawable.icn_translator_default_not_working);
								// Each listed error code picks its own message resource, and any
								// other code falls back to a generic one.
								if (errorCode == 0) {
									Toast.makeText(context, R.string.translate_error1, Toast.LENGTH_SHORT).show();
								} else if (errorCode == 3) {
									Toast.makeText(context, R.string.translate_error2, Toast.LENGTH_SHORT).show();
								} else if (errorCode == 4) {
									Toast.makeText(context, R.string.translate_error5, Toast.LENGTH_SHORT).show();
								} else if (errorCode == 5) {
									Toast.makeText(context, R.string.translate_error6, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, R.string.translate_error4, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(String translatedText) {
								// Setting the flag here means the next tap takes the restore
								// branch and shows the captured original text.
								translated = true;
								translateButton.setImageResource(R.drawable.icn_translator_default_on);
								tv_text.setText(translatedText);
								loading.dismiss();
							}
						});
					}
				}
			});
		}

		// dialog
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		this.setCancelable(false);//백버튼 동작하지 않도록 설정
		// Width is the screen width minus 75dp converted to pixels and rounded; at density 2.0
		// that is 150.5, cast to 150, so a 1080 px screen gives a 930 px dialog.
		this.addContentView(view, new LinearLayout.LayoutParams(display.getWidth() - (int) (dm.density * 75 + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
