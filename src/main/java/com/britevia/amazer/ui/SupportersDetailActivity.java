/*
 * Lists, page by page, the users returned by one of three sender endpoints for the user given in
 * the user_hash extra. The type extra picks both the title and the endpoint path appended to the
 * API base. Each request asks for 12 users after the cursor lastKey. The scroll listener asks for
 * the next page when the last row comes into view, guarded by loading, lastPosition and lastKey.
 * Each non-empty page is appended to the adapter's list and stores the new cursor, and tapping a
 * supporter opens ProfilePopupActivity for that user.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.retrofit.RefererUserInfo;
import com.britevia.amazer.data.retrofit.SupportersListParentInfo;
import com.britevia.amazer.network.ApiClient;

import app.feed.SupporterAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * user_hash 사용자에게 선물을 보낸 사용자 목록
 * */

public class SupportersDetailActivity extends TypeKitBaseActivity implements View.OnClickListener {
    private int type = 0; // 0: 최근, 1: 최대치, 2: 누적합계
    private RecyclerView recyclerView;
    private SupporterAdapter adapter;
    private ArrayList<RefererUserInfo> users;

    private String userHash;

    /**
     * Paging cursor returned by the server. It stays null until the first non-empty page arrives,
     * and paging stops while it is empty or null.
     */
    private String lastKey;
    /**
     * True while a page request is in flight. The scroll listener sets it and both callbacks clear
     * it.
     */
    private boolean loading = false;
    /**
     * Last visible position that triggered a load, so the same bottom row cannot start a second
     * request.
     */
    private int lastPosition = -1;

    private void loadSupporters(String lastKey) {
        // A new dialog is created on every call but shown only for the first page, when the cursor
        // is null; later pages load without it.
        LoadingDialog2 loadingDialog = new LoadingDialog2(this);
        if (lastKey == null) {
            loadingDialog.show();
        }

        String url = "https://api.platform.example";

        if (type == 0) {
            // 최근
            url += "/users/coins/senders/recent";
        } else if (type == 1) {
            // 최대
            url += "/users/coins/senders/item/top";
        } else if (type == 2) {
            // 누적 최대
            url += "/users/coins/senders/sum/top";
        }

        ApiClient.getInstance(this).getApi().getSupportersList(url, userHash, 12, lastKey).enqueue(new Callback<SupportersListParentInfo>() {
            @Override
            public void onResponse(Call<SupportersListParentInfo> call, Response<SupportersListParentInfo> response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful() && response.code() == 200) {

                    SupportersListParentInfo root = response.body();
                    if (root.getData() != null) {
                        // 사용자 정보
                        root.getData().getUser();

                        // The cursor is updated only for a non-empty page. An empty reply keeps
                        // the old cursor, and lastPosition then stops the same row from asking
                        // again.
                        if (root.getData().getUsers() != null && root.getData().getUsers().size() > 0) {
                            SupportersDetailActivity.this.lastKey = root.getData().getLast_key();
                            SupportersDetailActivity.this.users.addAll(root.getData().getUsers());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                // Cleared for any response, including error codes, so a later scroll can try
                // again.
                SupportersDetailActivity.this.loading = false;
            }

            @Override
            public void onFailure(Call<SupportersListParentInfo> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                SupportersDetailActivity.this.loading = false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_supporters_detail);

        userHash = getIntent().getStringExtra("user_hash");
        type = getIntent().getIntExtra("type", 0);

        TextView titleTextView = findViewById(R.id.tv_title);
        if (type == 0) {
            titleTextView.setText("RECENT GIFTS");
        }
        else  if (type == 1) {
            titleTextView.setText("TOP GIFTS");
        }
        else  if (type == 2) {
            titleTextView.setText("TOTAL GIFTS");
        }

        findViewById(R.id.iv_back).setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // paging
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int position = layoutManager.findLastVisibleItemPosition();
                // Loads when the last visible row is the final item, no request is running, that
                // row is further down than the one that last triggered a load, and a cursor
                // exists. With 12 items, reaching row 11 triggers a load and records 11. The next
                // load then needs row 23 or later, once the new page has been appended.
                if (position >= recyclerView.getAdapter().getItemCount() - 1
                        && !loading
                        && position > lastPosition
                        && !TextUtils.isEmpty(lastKey)) {
                    lastPosition = position;
                    loading = true;
                    loadSupporters(lastKey);
                }
            }
        });

        users = new ArrayList<>();
        adapter = new SupporterAdapter(this, users);
        adapter.setOnSupporterClickListener(new SupporterAdapter.OnSupporterClickListener() {
            @Override
            public void onSupporterClick(int position, RefererUserInfo user) {
                Intent intent = new Intent(SupportersDetailActivity.this, ProfilePopupActivity.class);
                intent.putExtra("user_id", user.getUser_idx());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        // Requests the first page with a null cursor, which also shows the loading dialog.
        loadSupporters(null);
    }
}
