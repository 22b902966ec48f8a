/*
 * Shows a single-line comment or reply box over the calling screen and hands the typed text back
 * through the activity result. onCreate fills the box from the launching intent and wires the send
 * and dismiss taps, then registers a layout listener that watches the soft keyboard. When the
 * keyboard goes from shown to hidden, the screen closes itself, unless it was hidden because the
 * activity went into the background. onPause and onResume broadcast local pause and resume events
 * for the same content index, and the finishing and pauseSent flags keep those broadcasts and the
 * keyboard-close check from getting in each other's way.
 */
package com.britevia.amazer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;

/**
 * Comment input Dialog Activity
 */
public class CommentInputActivity extends TypeKitBaseActivity {
    /**
     * Read from the "type" extra; only the value 1 shows the profile image and the reply hint, and
     * any other value leaves the layout as inflated.
     */
    private int inputType = 0;
    private Handler handler = new Handler();
    private EditText replyInput;
    /**
     * Remembers the last state seen, so finish runs only on a shown-to-hidden change and not on
     * every layout pass while the keyboard stays closed.
     */
    boolean keyboardVisible = false;
    /**
     * Set in registerLayoutListener before the listener is added, so it is ready for the first
     * layout callback.
     */
    private int keyboardThreshold;
    private View contentView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // The root view keeps the full window height while the content view shrinks for the
            // keyboard; e.g. root 2000 and content 1100 give 900, which is above a threshold of
            // 226 and counts as open.
            int keypadHeight = contentView.getRootView().getHeight() - contentView.getHeight();
            if (keypadHeight > keyboardThreshold) {
                // keypad is opened
                if(!keyboardVisible){
                    keyboardVisible = true;
                }
            }
            else {
                // keypad is closed
                if(keyboardVisible){
                    keyboardVisible = false;

                    // When onPause has already broadcast a pause, the keyboard vanished because
                    // the app left the screen, so the comment box stays for when the user comes
                    // back.
                    if(!pauseSent){
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Set in onPause after the pause broadcast and cleared in onResume once the resume broadcast
     * is scheduled, so each pause is paired with one resume.
     */
    private boolean pauseSent = false;
    /**
     * Set by the finish override so the onPause that follows a deliberate close sends no pause
     * broadcast.
     */
    private boolean finishing = false;
    /**
     * Taken from "user_content_idx" and sent as "content_idx" in both broadcasts; it is null if
     * the extra is missing.
     */
    private String contentIdx;

    /**
     * Hide keyboard
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the input field's window token; each closing path calls this before finish.
        imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
    }

    @Override
    public void finish() {
        // Must be set before super.finish, because onPause runs afterwards and reads it.
        finishing = true;
        super.finish();
    }

    public void registerLayoutListener(){
        int navigationBarHeight = CommonUtils.getNavigationBarHeight(this);
        // The navigation bar also makes the root taller than the content, so it is added to the
        // margin; e.g. a 126 px bar gives a 226 px threshold.
        keyboardThreshold = navigationBarHeight + 100;

        contentView = getWindow().getDecorView().findViewById(android.R.id.content);

        // Added once at the end of onCreate and removed in onDestroy; calling this method twice
        // would register the listener twice.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_comment_input);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        contentIdx = getIntent().getStringExtra("user_content_idx");
        inputType = getIntent().getIntExtra("type", 0);
        replyInput = findViewById(R.id.et_reply);

        if(inputType == 1){
            CircleImageView profileImg = findViewById(R.id.iv_profile_img);
            profileImg.setVisibility(View.VISIBLE);

            // The stored profile image is used only when it is non-empty, doesn't end in "null"
            // and isn't the bare upload path; otherwise the default picture is loaded.
            if(MainActivity.userInfo != null &&
                    !TextUtils.isEmpty(MainActivity.userInfo.getProfile_img()) &&
                    !MainActivity.userInfo.getProfile_img().endsWith("null") &&
                    !MainActivity.userInfo.getProfile_img().equals("https://cdn.app.example/up")){
                Glide.with(this).load(MainActivity.userInfo.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(profileImg);
            }
            else{
                RequestOptions options = new RequestOptions()
                        .override(100, 100);
                Glide.with(this).load("https://cdn.app.example/up/default.png").apply(options).into(profileImg);
            }
            replyInput.setHint(R.string.idol_feed_reply_hint);
        }

        String existMsg = getIntent().getStringExtra("exist_msg");
        if(!TextUtils.isEmpty(existMsg)){
            replyInput.setText(existMsg);
            // Puts the cursor after the prefilled text so typing continues it.
            replyInput.setSelection(existMsg.length());
        }
        replyInput.requestFocus();

        // Tapping the area outside the box closes without setResult, so the caller gets the
        // default canceled result.
        findViewById(R.id.layout_main_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = replyInput.getText().toString();

                if(!TextUtils.isEmpty(msg)) {
                    hideKeyboard();
                    // Reuses the launching intent, so the caller gets its original extras back
                    // together with "reply".
                    Intent data = getIntent();
                    data.putExtra("reply", msg);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                else{
                    // An empty message keeps the screen open and returns nothing.
                    Toast.makeText(CommentInputActivity.this, "input reply message!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Keypad event
        registerLayoutListener();
    }

    @Override
    protected void onDestroy() {
        // contentView is set in onCreate, so it is non-null when this runs.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(finishing) return;
        Intent intent = new Intent("com.britevia.amazer.ACTION_COMMENT_PAUSE");
        intent.putExtra("content_idx", contentIdx);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        pauseSent = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pauseSent){
            // The resume broadcast is sent 100 ms after onResume instead of at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.britevia.amazer.ACTION_COMMENT_RESUME");
                    intent.putExtra("content_idx", contentIdx);
                    LocalBroadcastManager.getInstance(CommentInputActivity.this).sendBroadcast(intent);
                }
            }, 100);

            pauseSent = false;
        }
    }
}
