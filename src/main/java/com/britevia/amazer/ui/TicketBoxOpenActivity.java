/*
 * Shows the prize from an opened ticket box, passed in as ticket_info. A coin prize allows back,
 * sets RESULT_OK and closes itself after three seconds. Any other prize blocks back and outside
 * taps until the user enters an email, confirms it, and the LuckyBoxContactRequest succeeds.
 * onClick switches between the input and confirm panels and sends the request, while the finished
 * flag set in finish keeps the delayed close from finishing a second time.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.TicketInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.LuckyBoxContactRequest;

public class TicketBoxOpenActivity extends TypeKitBaseActivity implements View.OnClickListener {
    private Handler handler = new Handler();
    private TicketInfo ticketInfo;
    private EditText emailField;
    private LinearLayout inputLayout, confirmLayout;
    /**
     * finished becomes true on any finish call. backAllowed is true only for coin prizes and gates
     * both the back key and taps on the root layout.
     */
    private boolean finished, backAllowed;

    @Override
    public void finish() {
        finished = true;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Without backAllowed, the back key is swallowed, so on a non-coin prize the screen closes
        // only after a successful contact request.
        if (backAllowed)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_open_ticketbox);
        // This extra must be present, because ticketInfo is dereferenced below without a null
        // check.
        ticketInfo = getIntent().getParcelableExtra("ticket_info");
        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backAllowed)
                    finish();
            }
        });
        ImageView ivImg = findViewById(R.id.iv_img);
        TextView tvName = findViewById(R.id.tv_name);
        inputLayout = findViewById(R.id.layout_input);
        confirmLayout = findViewById(R.id.layout_confirm);
        // The screen starts in input mode; the coin branch hides both panels again.
        inputLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        emailField = findViewById(R.id.et_email);
        emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_no).setOnClickListener(this);
        findViewById(R.id.tv_yes).setOnClickListener(this);
        TextView tvDesc = findViewById(R.id.tv_desc);

        // A substring test, so any kind string that contains COIN takes the coin path.
        if (ticketInfo.getItem_kind().contains("COIN")) {
            backAllowed = true;
            // The result is set up front, so the caller sees RESULT_OK whether the user taps out,
            // presses back or waits.
            setResult(RESULT_OK);
            inputLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            // For example, an item_value of 100 shows as 100 COINS.
            tvName.setText(ticketInfo.getItem_value() + " COINS");
            ivImg.setImageResource(R.drawable.coinbox);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the close if the user already left through back or a root tap within
                    // the three seconds.
                    if (finished)
                        return;
                    finish();
                }
            }, 3000);
        } else {
            tvName.setText(ticketInfo.getItem_name());
            Glide.with(TicketBoxOpenActivity.this).load(ticketInfo.getImage_url_1()).into(ivImg);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_ok) {
            String email = emailField.getText().toString();
            // The second test rejects whitespace-only input such as three spaces, which is not
            // empty before trimming.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email.trim())) {
                Toast.makeText(this, "input email!", Toast.LENGTH_SHORT).show();
                return;
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard because the input panel it served is about to be hidden.
            imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

            TextView tvDesc = findViewById(R.id.tv_confirm);
            // The email fills the first format slot of the confirm string, and the result is
            // rendered as HTML, so any markup in the resource shows as styled text.
            tvDesc.setText(Html.fromHtml(String.format(getString(R.string.ticketbox_open_confirm_desc), email)));
            inputLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_no) {
            // Returns to editing with the previous text still in the field.
            inputLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_yes) {
            LoadingDialog2 loadingDialog = new LoadingDialog2(this);
            loadingDialog.show();
            // Read again from the field, untrimmed; it is the same text shown in the confirm
            // panel, since the field is hidden while that panel is up.
            String email = emailField.getText().toString();
            new LuckyBoxContactRequest(this, ticketInfo.getLuckybox_history_idx(), email).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                @Override
                public void onSuccess(ApiRequest<?> request, String response) {
                    loadingDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            }).setErrorListener(new ApiResponse.ErrorListener() {
                @Override
                public void onError(ApiRequest<?> request, HttpError error) {
                    // On failure the confirm panel stays visible, so tapping yes again resends the
                    // request.
                    loadingDialog.dismiss();
                    Toast.makeText(TicketBoxOpenActivity.this, "network fail!", Toast.LENGTH_SHORT).show();
                }
            }).execute(TicketBoxOpenActivity.this);
        }
    }
}
