/*
 * Resets a password in two steps on one screen. The first button sends an auth code to the typed
 * email; a "1" reply hides that button and shows the code field and the change-password button.
 * The second button sends the email, the code and the new password, and finishes the screen on a
 * "1" reply. Both requests share one lazily created loading dialog, which is shown before each
 * request and dismissed in both its success and error listeners.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.ChangePasswordRequest;
import com.britevia.amazer.network.request.SendAuthCodeRequest;

public class EmailLoginForgetActivity extends TypeKitBaseActivity {

	/**
	 * Created on first use by either button and then reused, so both requests show the same
	 * dialog.
	 */
	private LoadingDialog2 progressDialog;
	private EditText emailField;
	private EditText authCodeField;
	private EditText passwordField;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

		setContentView(R.layout.activity_email_forget);

		emailField = (EditText)findViewById(R.id.et_email);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		authCodeField = (EditText)findViewById(R.id.et_authcode);
		passwordField = (EditText)findViewById(R.id.et_password);

		findViewById(R.id.tv_send_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; the email format is not validated.
                String email = emailField.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(EmailLoginForgetActivity.this, R.string.login_not_registered, Toast.LENGTH_SHORT).show();
                    return;
                }
	            if (progressDialog == null) {
		            progressDialog = new LoadingDialog2(EmailLoginForgetActivity.this);
	            }
	            progressDialog.show();
                new SendAuthCodeRequest(EmailLoginForgetActivity.this, email).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                    @Override
                    public void onSuccess(ApiRequest<?> request, String response) {
	                    progressDialog.dismiss();
                        // The reply is compared as a raw string. "-1" and "-2" show the same
                        // message, "-3" shows a system error, and any other value only closes the
                        // dialog.
                        if ("1".equals(response)) {
                            Toast.makeText(EmailLoginForgetActivity.this, R.string.login_email_forget_api_success, Toast.LENGTH_SHORT).show();
	                        // Swaps the send button for the second step, so the code cannot be
	                        // requested again from this screen.
	                        findViewById(R.id.tv_send_email).setVisibility(View.GONE);
	                        findViewById(R.id.layout_authcode).setVisibility(View.VISIBLE);
	                        findViewById(R.id.tv_change_pwd).setVisibility(View.VISIBLE);
                        } else if ("-1".equals(response)) {
	                        Toast.makeText(EmailLoginForgetActivity.this, R.string.login_email_error1, Toast.LENGTH_SHORT).show();
                        } else if ("-2".equals(response)) {
	                        Toast.makeText(EmailLoginForgetActivity.this, R.string.login_email_error1, Toast.LENGTH_SHORT).show();
                        } else if ("-3".equals(response)) {
	                        Toast.makeText(EmailLoginForgetActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setErrorListener(new ApiResponse.ErrorListener() {
                    @Override
                    public void onError(ApiRequest<?> request, HttpError error) {
	                    progressDialog.dismiss();
	                    Toast.makeText(EmailLoginForgetActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                    }
                }).execute(EmailLoginForgetActivity.this);
            }
        });

		findViewById(R.id.tv_change_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// All three fields must be non-empty, checked in order; the first empty one stops
				// the click with its own message.
				String email = emailField.getText().toString();
				if (TextUtils.isEmpty(email)) {
					Toast.makeText(EmailLoginForgetActivity.this, R.string.login_not_registered, Toast.LENGTH_SHORT).show();
					return;
				}

				String authCode = authCodeField.getText().toString();
				if (TextUtils.isEmpty(authCode)) {
					Toast.makeText(EmailLoginForgetActivity.this, R.string.login_email_forget_authcode_invalid, Toast.LENGTH_SHORT).show();
					return;
				}

                String password = passwordField.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(EmailLoginForgetActivity.this, R.string.login_incorrect_password, Toast.LENGTH_SHORT).show();
                    return;
                }

				// Hides the keyboard for every field before the dialog appears.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(authCodeField.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

				if (progressDialog == null) {
					progressDialog = new LoadingDialog2(EmailLoginForgetActivity.this);
				}
				progressDialog.show();

                new ChangePasswordRequest(EmailLoginForgetActivity.this, email, authCode, password).setSuccessListener(new ApiResponse.SuccessListener<String>() {
					@Override
					public void onSuccess(ApiRequest<?> request, String response) {
						progressDialog.dismiss();

						// A "1" reply shows a success message and closes the screen. "-1" and "-2"
						// show distinct messages and keep the screen open so the user can correct
						// the code or password. Other values only close the dialog.
						if ("1".equals(response)) {
							Toast.makeText(EmailLoginForgetActivity.this, R.string.login_email_change_pwd_api_success, Toast.LENGTH_SHORT).show();
							finish();
						} else if ("-1".equals(response)) {
							Toast.makeText(EmailLoginForgetActivity.this, R.string.login_email_change_pwd_api_error1, Toast.LENGTH_SHORT).show();
						} else if ("-2".equals(response)) {
							Toast.makeText(EmailLoginForgetActivity.this, R.string.login_email_change_pwd_api_error2, Toast.LENGTH_SHORT).show();
						}
					}
				}).setErrorListener(new ApiResponse.ErrorListener() {
					@Override
					public void onError(ApiRequest<?> request, HttpError error) {
						// Network failures close the dialog and show a generic system error, the
						// same as in the send-code step.
						progressDialog.dismiss();
						Toast.makeText(EmailLoginForgetActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
					}
				}).execute(EmailLoginForgetActivity.this);
			}
		});

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the reset screen without sending anything.
				finish();
			}
		});

	}



}
