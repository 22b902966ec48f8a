package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.britevia.amazer.R;

/**
 * Writes one chat line for the live show. The text goes back as "msg": RESULT_OK to send it,
 * RESULT_CANCELED (back) to keep it as a draft.
 */
public class LiveChatInputActivity extends TypeKitBaseActivity {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_live_chat_input);

        input = findViewById(R.id.edit_reply);
        input.setText(getIntent().getStringExtra("msg"));
        findViewById(R.id.btn_reply_send).setOnClickListener(v -> close(RESULT_OK));
    }

    @Override
    public void onBackPressed() {
        close(RESULT_CANCELED);
    }

    private void close(int resultCode) {
        setResult(resultCode, new Intent().putExtra("msg", input.getText().toString()));
        finish();
    }
}
