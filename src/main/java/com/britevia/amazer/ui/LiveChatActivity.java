/*
 * Shows the latest stored live chat lines and sends new ones on the live connection. Writing
 * happens in LiveChatInputActivity: the fake input row holds the draft, which goes there and comes
 * back in the "msg" extra. Each refresh reloads the list from the local database instead of
 * appending to it. The static instance is set in onCreate and cleared in onDestroy.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.data.LiveChatInfo;
import com.britevia.amazer.network.AmazerLiveClient;

import org.json.JSONObject;

import java.util.ArrayList;

import app.feed.LiveChatAdapter;

/**
 * The live show's chat over the live: the chat kept on this device (LiveUnityActivity refreshes it
 * through instance as lines arrive) and a line to write, sent on the live connection.
 */
public class LiveChatActivity extends TypeKitBaseActivity implements View.OnClickListener {
    /**
     * Cleared only when it still points to this object, so an older screen's onDestroy does not
     * clear a newer one.
     */
    public static LiveChatActivity instance;

    /**
     * At most this many lines are read for display.
     */
    private static final int CHAT_LIMIT = 50;
    private AmazerDbManager dbManager;
    private final ArrayList<LiveChatInfo> chats = new ArrayList<>();
    private LiveChatAdapter adapter;
    private RecyclerView chatList;
    private TextView textReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_live_chat_view);

        findViewById(R.id.layout_input_fake).setOnClickListener(this);
        findViewById(R.id.btn_reply_send_fake).setOnClickListener(this);
        findViewById(R.id.button_live_chat_close).setOnClickListener(this);
        textReply = findViewById(R.id.text_reply_fake);

        chatList = findViewById(R.id.chat_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end fills the list from the bottom, the way a chat does.
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        adapter = new LiveChatAdapter(this, chats);
        chatList.setAdapter(adapter);

        dbManager = AmazerDbManager.createInstnace(this);
        // instance is set before the first refresh, so later lines can reach this screen as soon
        // as it exists.
        instance = this;
        refreshChatList();
    }

    /**
     * Replaces the whole list with a fresh read from the database, then scrolls to the last line
     * if there is one.
     */
    public void refreshChatList() {
        chats.clear();
        chats.addAll(dbManager.getLiveChatInfos(-1, CHAT_LIMIT));
        adapter.notifyDataSetChanged();
        if (!chats.isEmpty()) chatList.scrollToPosition(chats.size() - 1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_input_fake) {
            Intent intent = new Intent(this, LiveChatInputActivity.class);
            intent.putExtra("msg", textReply.getText().toString());
            // onActivityResult checks the same request code.
            startActivityForResult(intent, 33);
            overridePendingTransition(0, 0);
        } else if (id == R.id.btn_reply_send_fake) {
            send(textReply.getText().toString());
        } else if (id == R.id.button_live_chat_close) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both results keep the returned text as the draft, but only RESULT_OK sends it; backing
        // out leaves the draft in the field.
        if (requestCode == 33 && data != null && data.getStringExtra("msg") != null) {
            textReply.setText(data.getStringExtra("msg"));
            if (resultCode == RESULT_OK) send(data.getStringExtra("msg"));
        }
    }

    private void send(String msg) {
        // Empty text is ignored.
        if (TextUtils.isEmpty(msg)) return;
        try {
            JSONObject object = new JSONObject();
            object.put("type", "TEXT");
            object.put("message", msg);
            AmazerLiveClient.getInstance(this).send("CHAT_SEND", object);
            // The draft is cleared only after send returns without an exception.
            textReply.setText("");
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exits with a slide to the bottom and no enter animation.
        overridePendingTransition(0, R.anim.slide_to_bottom);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
