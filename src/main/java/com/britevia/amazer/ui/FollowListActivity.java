/*
 * Shows a paged list of a user's followers or followed users, fetched through FollowListRequest 50
 * rows at a time. The user defaults to the logged-in account and can be overridden by the
 * "UserIdx" extra, while "isFollower" picks followers (the default) or following and sets the
 * title. Reaching the last row requests the next page, with loading and lastLoadedPosition keeping
 * it to one request per end position and the current list size sent as the offset. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, updates the follow flag of
 * matching rows.
 */
package com.britevia.amazer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.FollowListRequest;

import app.feed.FollowListAdapter;

import java.util.ArrayList;

public class FollowListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FollowListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<FollowInfo> followList;

    private String userIdx = "";
    private boolean isFollower = true;
    private boolean loading = false;
    /**
     * Highest end position that already triggered a request; starting at -1 lets the first time
     * the end is reached load a page.
     */
    private int lastLoadedPosition = -1;
    private int page = 0;

    /**
     * lastIdx is the offset sent to the server as text; rows from a successful response are
     * appended to followList, which the adapter shares, and loading is cleared afterwards.
     */
    private void loadFollowList(String lastIdx) {
        FollowListRequest request = new FollowListRequest(this, userIdx, isFollower, lastIdx, 50);
        request.setSuccessListener(new ApiResponse.SuccessListener<ArrayList<FollowInfo>>() {
            @Override
            public void onSuccess(ApiRequest<?> request, ArrayList<FollowInfo> response) {
                // An empty or null page adds nothing. Example: with 50 rows the end position is
                // 49, so "50" is requested; if nothing returns, lastLoadedPosition stays 49 and
                // later scrolls at 49 do not ask again.
                if (response != null && response.size() > 0) {
                    followList.addAll(response);
                }

                // The empty view shows only when the list is still empty after a response, with
                // text chosen by isFollower.
                if (followList.size() == 0) {
                    // show empty
                    findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                    TextView tv = (TextView) findViewById(R.id.tv_empty);
                    if (isFollower) {
                        tv.setText(R.string.follow_empty);
                    } else {
                        tv.setText(R.string.follow_doing_desc);
                    }
                }

                adapter.notifyDataSetChanged();
                loading = false;

            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {
                // Clearing loading and lastLoadedPosition on error lets the same end position
                // request the page again.
                lastLoadedPosition = -1;
                loading = false;
            }
        }).execute(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_m_follow_list);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // True once the last visible position reaches the final adapter index, that is,
                // item count minus one.
                if (lastVisibleItem >= recyclerView.getAdapter().getItemCount() - 1) {
                    // 아직 데이터 업데이트 중이 아니고, 지난 페이지 여부를 판단해서 다음페이지 읽기.
                    if (!loading && lastVisibleItem > lastLoadedPosition) {
                        lastLoadedPosition = lastVisibleItem;
                        loading = true;

                        page++;

                        // The current row count is the next offset: after a first page of 50 rows,
                        // "50" is sent.
                        int last = followList.size();
                        loadFollowList("" + last);
                    }
                }
            }
        });

        followList = new ArrayList<>();

        adapter = new FollowListAdapter(this, followList, null, layoutManager, recyclerView);
        adapter.setActionListener(new FollowListAdapter.FollowActionListener() {
            @Override
            public void onItemClicked(int position, FollowInfo item) {

                // 해당 유저 프로파일 화면 호출.
                // intent
                Intent intent = new Intent(FollowListActivity.this, ProfilePopupActivity.class);

                // The profile screen gets the user index as a string under "user_id".
                intent.putExtra("user_id", "" + item.getUser_idx());
                startActivity(intent);
            }

            @Override
            public void onFollowClicked(int position, FollowInfo item) {

            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // The logged-in user is the default, replaced only by a non-empty "UserIdx" extra.
        userIdx = AppGlobals.AppPrefs.getLoginIdx(FollowListActivity.this);

        Intent intent = getIntent();
        if (intent != null) {
            String idx = intent.getStringExtra("UserIdx");
            if (!TextUtils.isEmpty(idx)) {
                userIdx = idx;
            }
            isFollower = intent.getBooleanExtra("isFollower", true);
        }

        if (!isFollower) {
            // follow title.
            TextView tv = (TextView) findViewById(R.id.tv_title);
            tv.setText(R.string.following);
        }

        // follow change receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(followChangeReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));

        // The first page starts at offset "0"; later pages come only from the scroll listener.
        loadFollowList("0");
    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(followChangeReceiver);
        super.onDestroy();
    }

    /**
     * Applies follow changes made elsewhere to rows already shown, without reloading the list.
     */
    private BroadcastReceiver followChangeReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {

                // 팔로우 변경 브로드 캐스트 받아서, 팔로우 변경 처리.
                if (followList == null) return;
                String followyn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");

                // Both extras are required; a broadcast missing either one changes nothing.
                if (TextUtils.isEmpty(followyn) || TextUtils.isEmpty(userIdx)) return;

                for (FollowInfo item : followList) {
                    if (item == null) continue;
                    if (userIdx.equals("" + item.getUser_idx())) {
                        // Every row with a matching user index is updated: "Y" sets 1, any other
                        // value sets 0.
                        item.setIsFallow("Y".equals(followyn) ? 1 : 0);
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    };
}
