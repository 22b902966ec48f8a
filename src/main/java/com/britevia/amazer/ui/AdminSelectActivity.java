/*
 * Shows a searchable list of entries read once from the "bot/botlist" node of the Firebase
 * database, and returns the tapped entry to the caller as the activity result. onCreate builds the
 * views, creates the two lists and the adapter, reads the "is_shuffle" extra and then calls
 * loadBotList. The load callback fills allUsers and copies the matching entries into
 * filteredUsers. allUsers keeps every loaded entry, while filteredUsers is the list the adapter
 * displays. Both the search box listener and the load callback rebuild filteredUsers from allUsers
 * by a case-sensitive nickname prefix match, then notify the adapter.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.AdminSelectInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.feed.AdminSelectAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class AdminSelectActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private AdminSelectAdapter adapter;

    /**
     * Every entry loaded from the database; only loadBotList adds to it, and filtering reads it
     * without changing it.
     */
    private ArrayList<AdminSelectInfo> allUsers;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<AdminSelectInfo> filteredUsers;

    /**
     * When true, the filtered list is shuffled once after loading; later filtering rebuilds it in
     * allUsers order, so the shuffle does not survive a search.
     */
    private boolean shuffleOnLoad = true;

    /**
     * Each child that deserializes to a non-null AdminSelectInfo is appended to allUsers, and then
     * the loaded entries matching the current search query are copied into the displayed list.
     */
    private void loadBotList() {
        // A single-value listener reads the node once, so later database changes do not reach this
        // screen.
        FirebaseDatabase.getInstance().getReference("bot").child("botlist")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Iterable<DataSnapshot> allUser = dataSnapshot.getChildren();

                        if (allUser == null) return;

                        Iterator<DataSnapshot> iterator = allUser.iterator();

                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                AdminSelectInfo adminSelectInfo = iterator.next().getValue(AdminSelectInfo.class);

                                if (adminSelectInfo != null) {
                                    allUsers.add(adminSelectInfo);
                                }
                            }

                            // Text typed into the search box before the data arrived is applied
                            // here with the same prefix rule as the text watcher; for example, the
                            // query "Al" keeps "Alex" but not "alex" or "Sal".
                            String query = ((EditText) findViewById(R.id.et_admin_search)).getText().toString();
                            if (query.length() == 0) {
                                filteredUsers.addAll(allUsers);
                            } else {
                                for (AdminSelectInfo info : allUsers) {
                                    if (info.getNickname().startsWith(query)) {
                                        filteredUsers.add(info);
                                    }
                                }
                            }

                            if (shuffleOnLoad) {
                                Collections.shuffle(filteredUsers);
                            }

                            // The adapter holds filteredUsers itself, so only a notify is needed
                            // to redraw.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_m_follow_list);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        final EditText et_title = (EditText) findViewById(R.id.et_admin_search);

        tv_title.setText("ADMIN SELECT USER");
        et_title.setVisibility(View.VISIBLE);

        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query shows every loaded entry; otherwise the list is rebuilt from
                // allUsers, so deleting characters widens the result again.
                if (s.length() == 0) {
                    filteredUsers.clear();
                    filteredUsers.addAll(allUsers);
                    adapter.notifyDataSetChanged();
                } else {
                    filteredUsers.clear();

                    for (AdminSelectInfo adminSelectInfo : allUsers) {
                        if (adminSelectInfo.getNickname().startsWith(s.toString())) {
                            filteredUsers.add(adminSelectInfo);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.list);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Both lists exist before the adapter is built and before loadBotList runs, since the
        // adapter holds filteredUsers and the load callback writes into both.
        allUsers = new ArrayList<>();
        filteredUsers = new ArrayList<>();

        adapter = new AdminSelectAdapter(this, filteredUsers);
        adapter.setOnItemClickListener(new AdminSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, AdminSelectInfo adminSelectInfo) {
                // Hides the keyboard from the search box, then sends the tapped entry back under
                // the "admininfo" extra with RESULT_OK, on the same intent that started this
                // activity.
                InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_title.getWindowToken(), 0);

                Intent data = getIntent();
                data.putExtra("admininfo", adminSelectInfo);
                setResult(RESULT_OK, data);

                finish();
            }
        });

        recyclerView.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Read before loadBotList so the callback sees the caller's choice; an absent extra means
        // the list is shuffled.
        shuffleOnLoad = getIntent().getBooleanExtra("is_shuffle", true);
        loadBotList();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception while releasing view resources is swallowed, so super.onDestroy still
            // runs.
            CommonUtils.releaseViewResources(getWindow().getDecorView());
            System.gc();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
