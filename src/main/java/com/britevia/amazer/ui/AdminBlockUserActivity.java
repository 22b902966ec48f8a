/*
 * Admin screen that lists the block records stored under blockUser/<user_idx> for the user passed
 * in the intent. The list is reloaded on create, on pull-to-refresh and when the registration
 * screen returns RESULT_OK for request code 33. Each load clears the shared list and refills it
 * from a one-time Firebase read.
 */
package com.britevia.amazer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.R;
import com.britevia.amazer.data.AdminBlockUserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.feed.AdminBlockAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class AdminBlockUserActivity extends ApiBaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private AdminBlockAdapter adapter;
    /**
     * The same list instance is owned by the adapter. It is cleared and refilled in place and
     * followed by notifyDataSetChanged, never replaced.
     */
    private ArrayList<AdminBlockUserInfo> blockedUsers;

    private String userIdx;
    private DatabaseReference blockUserRef;

    /**
     * Clearing first keeps repeated loads from duplicating entries. The progress dialog shown here
     * is dismissed in both callbacks.
     */
    private void loadBlockedUsers() {
        blockedUsers.clear();
        adapter.notifyDataSetChanged();

        showProgressDialog();
        blockUserRef.child(userIdx).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                dismissProgressDialog();
                // On a cancelled read the list stays empty, because it was already cleared.
                Toast.makeText(AdminBlockUserActivity.this, "fail!!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                    if (iterator != null) {
                        // Each child of the user's node is one block record; children that don't
                        // map to AdminBlockUserInfo come back null and are skipped.
                        while (iterator.hasNext()) {
                            AdminBlockUserInfo item = iterator.next().getValue(AdminBlockUserInfo.class);
                            if (item != null) {
                                blockedUsers.add(item);
                            }
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                // Dismissed whether or not a snapshot arrived, so the dialog can't stay up after a
                // successful read.
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The registration screen sets RESULT_OK only after its write succeeds, so the list is
        // reloaded only when a record was added.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            loadBlockedUsers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_post:
                // The user_idx is passed on so that the new record is written under this same
                // user's node.
                Intent intent = new Intent(this, AdminBlockUserRegistActivity.class);
                intent.putExtra("user_idx", userIdx);
                startActivityForResult(intent, 33);
                break;

            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_idol_admin);

        userIdx = getIntent().getStringExtra("user_idx");
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.button_post).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText("[Admin] Block User : " + userIdx);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#E84074"));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; loadBlockedUsers shows its own progress
                // dialog instead.
                swipeRefresh.setRefreshing(false);

                loadBlockedUsers();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        blockedUsers = new ArrayList<>();
        adapter = new AdminBlockAdapter(this, blockedUsers);
        adapter.setListener(new AdminBlockAdapter.OnBlockClickListener() {
            @Override
            public void onUnblockClicked(int position, AdminBlockUserInfo item) {

            }
        });
        recyclerView.setAdapter(adapter);

        // Must be assigned before the first loadBlockedUsers, which reads from this reference.
        blockUserRef = FirebaseDatabase.getInstance().getReference("blockUser");

        loadBlockedUsers();
    }
}
