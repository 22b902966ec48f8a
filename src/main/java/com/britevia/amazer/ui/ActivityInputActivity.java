/*
 * Lets the user pick one emoji from a grid and optionally type a message as a reaction, then
 * either sends it or hands it back to the caller. Emojis are read once from Firebase into a list
 * that the adapter shares, and the emoji passed in through the intent is pre-checked. On confirm
 * an emoji is required. In tourney-end mode the choice is returned as result extras without a
 * network call. Otherwise a ReactionMessageRequest is sent, and on success the screen finishes
 * with RESULT_OK and the activity_idx.
 */
package com.britevia.amazer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.SpaceItemDecoration;
import com.britevia.amazer.data.EmojiInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.ReactionMessageRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.feed.EmojiAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class ActivityInputActivity extends TypeKitBaseActivity {
    private LoadingDialog2 progressDialog;
    private ArrayList<EmojiInfo> emojiList;
    private EmojiAdapter adapter;
    private RecyclerView recyclerView;

    private String receiverIdx;
    private String selectedEmoji;

    private EditText messageInput;
    private String activityIdx;

    private boolean isTourneyEnd = false;
    private boolean isNew = false;

    /**
     * Reads the "emoji" child of the "emoji" reference once and appends every non-null EmojiInfo
     * to emojiList, which is the list the adapter displays. It must run after the adapter exists,
     * because the callback notifies it; onCreate calls it last for that reason.
     */
    private void loadEmojis() {
        DatabaseReference emojiRef = FirebaseDatabase.getInstance().getReference("emoji");
        emojiRef.child("emoji").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                if (children != null) {
                    Iterator<DataSnapshot> iter = children.iterator();
                    if (iter != null) {
                        while (iter.hasNext()) {
                            EmojiInfo emojiInfo = iter.next().getValue(EmojiInfo.class);
                            if (emojiInfo != null) {
                                // Restores the preselection passed in the intent: if
                                // selected_emoji is "a.png", the entry whose filepath is "a.png"
                                // starts checked.
                                if (!TextUtils.isEmpty(selectedEmoji) && selectedEmoji.equals(emojiInfo.getFilepath())) {
                                    emojiInfo.isCheck = true;
                                }

                                emojiList.add(emojiInfo);
                            }
                        }

                        // A single refresh is made after all entries are added, not one per item.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Lazily creates the loading dialog and keeps it across calls, then posts the reaction with
     * the receiver, emoji, message, activity and isNew flag. An error only dismisses the dialog,
     * so the screen stays open and the user can press confirm again.
     */
    private void sendReaction(String msg) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2((this));
        }

        progressDialog.show();

        // The logged value is "0" for an empty message and "1" otherwise, so the event records
        // whether text was attached.
        AnalyticsHelper.getInstance(this).logEventWithValue("amazing_reaction_complete", TextUtils.isEmpty(msg) ? "0" : "1");

        new ReactionMessageRequest(this, receiverIdx, selectedEmoji, msg, activityIdx, isNew).setSuccessListener(new ApiResponse.SuccessListener<String>() {
            @Override
            public void onSuccess(ApiRequest<?> request, String msg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(getApplicationContext(), R.string.reaction_send_complete, Toast.LENGTH_SHORT).show();

                // The launching intent is reused as the result, so the caller gets back its own
                // extras plus activity_idx.
                Intent data = getIntent();
                data.putExtra("activity_idx", activityIdx);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }).execute(ActivityInputActivity.this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_activity_input);

        // These extras are read once here. isTourneyEnd decides the hint, which confirm path is
        // taken and which analytics event is logged.
        isTourneyEnd = getIntent().getBooleanExtra("is_tourney_end", false);
        isNew = getIntent().getBooleanExtra("is_new", false);

        receiverIdx = getIntent().getStringExtra("receiver_idx");
        activityIdx = getIntent().getStringExtra("activity_idx");
        selectedEmoji = getIntent().getStringExtra("selected_emoji");
        String msg = getIntent().getStringExtra("selected_msg");

        messageInput = findViewById(R.id.et_input_msg);

        if (!TextUtils.isEmpty(msg)) {
            messageInput.setText(msg);
        }

        if (isTourneyEnd) {
            messageInput.setHint(R.string.tourney_end_input_hint);
        }

        // Tapping the empty area outside the content closes the screen with no result set.
        findViewById(R.id.view_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Swallows clicks so that tapping the content does not close the screen
        findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = messageInput.getText().toString();

                // An emoji is mandatory; an empty message is allowed and passes through as "".
                if (TextUtils.isEmpty(selectedEmoji)) {
                    Toast.makeText(ActivityInputActivity.this, R.string.reaction_choose_emoji, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The keyboard is hidden before the screen finishes or the loading dialog appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                // The tourney-end path does no network work; it returns result_emoji and
                // result_msg for the caller to handle.
                if (isTourneyEnd) {
                    Intent data = getIntent();
                    data.putExtra("result_emoji", selectedEmoji);
                    data.putExtra("result_msg", msg);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    sendReaction(msg);
                }
            }
        });

        emojiList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        // Six emojis per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        recyclerView.setLayoutManager(layoutManager);

        // 5.5 dp is converted to pixels for the gap between grid cells.
        int linePx = CommonUtils.dpToPx(this, 5.5);
        SpaceItemDecoration horizontalSpaceItemDecoration = new SpaceItemDecoration(linePx);
        recyclerView.addItemDecoration(horizontalSpaceItemDecoration);

        adapter = new EmojiAdapter(this, emojiList);
        adapter.setOnEmojiClickListener(new EmojiAdapter.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(View view, int position, EmojiInfo curInfo) {
                // Single selection: tapping an unchecked cell checks it and unchecks all others.
                // For example, if 0 is checked and 3 is tapped, 0 becomes false, 3 becomes true
                // and selectedEmoji takes cell 3's filepath. Tapping the already checked cell
                // changes nothing, so a selection can't be cleared.
                if (!emojiList.get(position).isCheck) {
                    for (int i = 0; i < emojiList.size(); i++) {
                        if (i == position) {
                            emojiList.get(i).isCheck = true;
                            selectedEmoji = emojiList.get(i).getFilepath();
                        } else {
                            emojiList.get(i).isCheck = false;
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);

        loadEmojis();

        if (isTourneyEnd) {
            AnalyticsHelper.getInstance(this).logEvent("stourney_result_reaction");
        } else {
            AnalyticsHelper.getInstance(this).logEvent("amazing_reaction");
        }
    }
}
