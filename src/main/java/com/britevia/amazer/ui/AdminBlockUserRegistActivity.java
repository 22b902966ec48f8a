/*
 * Admin form that writes a new block record for the user passed as user_idx. On create,
 * loadTemplates reads blockUser/config, collects the title and text options and the bottom
 * description, and prefills the fields. The admin picks a title, text and a duration of 1 to 30
 * days or the permanent option through list dialogs, and can preview the result in
 * AdminBlockUserDialog. Saving validates the input, obtains a time value from ServerClock, and
 * pushes a record whose expireTime is that value plus the duration under blockUser/<user_idx>. It
 * then finishes with RESULT_OK.
 */
package com.britevia.amazer.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AdminBlockUserDialog;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ServerClock;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdminBlockUserRegistActivity extends ApiBaseActivity implements View.OnClickListener {

    /**
     * Block length in milliseconds. It stays 0 until a duration is picked, and saving rejects
     * values of 0 or less.
     */
    private long blockDuration;

    private EditText titleInput;
    private EditText textInput;
    private Button durationButton;
    private EditText bottomDescInput;

    /**
     * Filled by loadTemplates. The selection dialogs copy these lists into arrays on each tap, so
     * an empty list gives an empty dialog.
     */
    private ArrayList<String> titleOptions = new ArrayList<>();
    private ArrayList<String> textOptions = new ArrayList<>();

    private String bottomDescText;

    private String userIdx;

    /**
     * Each config entry is expected to be a node with a "txt" string. Entries with a missing or
     * empty txt are skipped, and options keep the order in which the snapshot returns its
     * children.
     */
    private void loadTemplates() {
        showProgressDialog();
        FirebaseDatabase.getInstance().getReference("blockUser").child("config").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                dismissProgressDialog();
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                dismissProgressDialog();
                if (dataSnapshot != null) {
                    if (dataSnapshot.hasChild("bottomDesc")) {
                        // Only a non-empty txt replaces bottomDescText, which onCreate resets to
                        // "" before loading.
                        Map map = (Map) dataSnapshot.child("bottomDesc").getValue(true);
                        if (map != null) {
                            if (map.containsKey("txt")) {
                                String txt = (String) map.get("txt");
                                if (!TextUtils.isEmpty(txt)) {
                                    bottomDescText = txt;
                                }
                            }
                        }
                    }

                    if (dataSnapshot.hasChild("text")) {
                        DataSnapshot textSnap = dataSnapshot.child("text");
                        if (textSnap != null) {
                            Iterator<DataSnapshot> iterator = textSnap.getChildren().iterator();
                            if (iterator != null) {
                                while (iterator.hasNext()) {
                                    DataSnapshot txt = iterator.next();
                                    if (txt != null) {
                                        Map map = (Map) txt.getValue(true);
                                        if (map != null) {
                                            if (map.containsKey("txt")) {
                                                String temp = (String) map.get("txt");
                                                if (!TextUtils.isEmpty(temp)) {
                                                    textOptions.add(temp);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (dataSnapshot.hasChild("title")) {
                        DataSnapshot textSnap = dataSnapshot.child("title");
                        if (textSnap != null) {
                            Iterator<DataSnapshot> iterator = textSnap.getChildren().iterator();
                            if (iterator != null) {
                                while (iterator.hasNext()) {
                                    DataSnapshot txt = iterator.next();
                                    if (txt != null) {
                                        Map map = (Map) txt.getValue(true);
                                        if (map != null) {
                                            if (map.containsKey("txt")) {
                                                String temp = (String) map.get("txt");
                                                if (!TextUtils.isEmpty(temp)) {
                                                    titleOptions.add(temp);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Prefilling happens only after all three sections are parsed. Each field is
                    // set only when data exists, so otherwise it keeps whatever it already held.
                    if (!TextUtils.isEmpty(bottomDescText)) {
                        bottomDescInput.setText(bottomDescText);
                    }

                    // The first option becomes the default, so a save can go through without
                    // opening the pickers.
                    if (textOptions.size() > 0) {
                        textInput.setText(textOptions.get(0));
                    }

                    if (titleOptions.size() > 0) {
                        titleInput.setText(titleOptions.get(0));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title:
                // The array matches the list index for index, so the dialog's "which" selects the
                // same option.
                final String[] titleArray = new String[titleOptions.size()];
                for (int i = 0; i < titleOptions.size(); i++) {
                    titleArray[i] = titleOptions.get(i);
                }

                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setItems(titleArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        titleInput.setText(titleArray[which]);
                        dialog.dismiss();
                    }
                });
                b.show();

                break;

            case R.id.button_text:
                final String[] textArray = new String[textOptions.size()];
                for (int i = 0; i < textOptions.size(); i++) {
                    textArray[i] = textOptions.get(i);
                }

                AlertDialog.Builder t = new AlertDialog.Builder(this);
                t.setItems(textArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textInput.setText(textArray[which]);
                        dialog.dismiss();
                    }
                });
                t.show();

                break;

            case R.id.button_view:
                String title = titleInput.getText().toString();
                String text = textInput.getText().toString();
                // The preview computes the unblock time from the device clock plus the chosen
                // duration. The save path instead uses the value from ServerClock.
                String desc = "Unblock Time : " + CommonUtils.formatDateTime(System.currentTimeMillis() + blockDuration);
                String bottomDesc = bottomDescInput.getText().toString();

                // Preview only; nothing is written.
                new AdminBlockUserDialog(this, title, text, bottomDesc, desc, null, null).show();
                break;

            case R.id.button_save:
                // Checks run in order: title, then text, then duration. The bottom description is
                // optional and may be saved empty.
                final String title1 = titleInput.getText().toString();
                if (TextUtils.isEmpty(title1)) {
                    Toast.makeText(this, "타이틀을 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String text1 = textInput.getText().toString();
                if (TextUtils.isEmpty(text1)) {
                    Toast.makeText(this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (blockDuration <= 0) {
                    Toast.makeText(this, "블록 기간을 선택해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String bottomDesc1 = bottomDescInput.getText().toString();

                // The progress dialog stays up until the write completes or the time fetch fails.
                showProgressDialog();
                final DatabaseReference blockUserRef = FirebaseDatabase.getInstance().getReference("blockUser");

                ServerClock timeClock = new ServerClock(blockUserRef);
                timeClock.fetchTimeOffset(new ServerClock.TimeOffsetListener() {
                    @Override
                    public void onTimeOffset(boolean success, long timeOffset) {
                        if (success) {
                            // created and expireTime both derive from the value ServerClock
                            // delivers. block_register_user_idx records the signed-in admin from
                            // MainActivity.userInfo.
                            final HashMap updateMap = new HashMap();
                            updateMap.put("user_idx", userIdx);
                            updateMap.put("block_register_user_idx", MainActivity.userInfo.getIdx());
                            updateMap.put("title", title1);
                            updateMap.put("text", text1);
                            updateMap.put("bottomDesc", bottomDesc1);
                            updateMap.put("created", timeOffset);

                            // For example, choosing 3 days gives a blockDuration of 259200000, so
                            // expireTime is the base value plus 259200000.
                            final long expireTime = timeOffset + blockDuration;

                            updateMap.put("expireTime", expireTime);

                            // push() creates a new unique child, so each block is kept as a
                            // separate entry under the user's node; the list screen reads all of
                            // them.
                            blockUserRef.child(userIdx).push().setValue(updateMap, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                                    dismissProgressDialog();

                                    if (error == null) {
                                        // RESULT_OK is set only on a successful write, which is
                                        // what triggers the list screen to reload.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        // On a failed write the form stays open with its input
                                        // intact, and the toast includes the database error
                                        // message.
                                        Toast.makeText(AdminBlockUserRegistActivity.this, "파베 쓰기 실패!!" + error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            dismissProgressDialog();
                            Toast.makeText(AdminBlockUserRegistActivity.this, "서버시간 가져오기 실패!!", Toast.LENGTH_SHORT).show();

                        }
                    }
                });

                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.button_block_duration:
                final ArrayList<String> displayList = new ArrayList<>();
                final ArrayList<Long> timeList = new ArrayList<>();

                // Each option is i days at 86400000 ms per day; for example, i = 7 gives
                // 604800000.
                for (int i = 1; i <= 30; i++) {
                    long millis = i * 86400000L;
                    displayList.add(i + "일 정지");
                    timeList.add(millis);
                }

                // Permanent block
                displayList.add("영구 정지");
                // The permanent option is stored as a fixed duration like the others, so
                // expireTime is still computed by addition.
                timeList.add(628992000000L);

                // displayList and timeList were built in step, so the index of the tapped label
                // also indexes its duration in timeList.
                String[] items = new String[displayList.size()];
                for (int i = 0; i < displayList.size(); i++) {
                    items[i] = displayList.get(i);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        durationButton.setText(items[which]);
                        // The button label shows the chosen option, and blockDuration takes the
                        // matching millisecond value.
                        blockDuration = timeList.get(which);
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_admin_blockuser_regist);

        userIdx = getIntent().getStringExtra("user_idx");
        titleInput = (EditText) findViewById(R.id.et_title);
        textInput = (EditText) findViewById(R.id.et_text);
        bottomDescInput = (EditText) findViewById(R.id.et_bottom_desc);
        durationButton = (Button) findViewById(R.id.button_block_duration);

        // The options and description are reset before loading because loadTemplates appends to
        // the lists and only overwrites bottomDescText when it finds text.
        titleOptions.clear();
        textOptions.clear();
        bottomDescText = "";
        loadTemplates();
    }
}
