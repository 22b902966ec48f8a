/*
 * Shows the user's chat block list in a swipe-to-refresh RecyclerView and lets them unblock
 * entries. onCreate builds the adapter around one shared ArrayList, and loadBlockList then fetches
 * the blocks asynchronously and appends them. Unblocking asks for confirmation, sends the block
 * flag "N", and on success clears the list and reloads it. The adapter reads the same blockUsers
 * list, so each change to it is followed by a notify call.
 */
package com.britevia.amazer.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.retrofit.BlockUserInfo;
import com.britevia.amazer.data.retrofit.BlockUserParentInfo;
import com.britevia.amazer.network.ApiClient;

import app.feed.BlockListAdapter;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatBlockListActivity extends TypeKitBaseActivity implements View.OnClickListener {

    private RecyclerView list;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to the adapter in onCreate; it is filled by loadBlockList and cleared
     * before each reload, so it must be changed in place rather than replaced.
     */
    private ArrayList<BlockUserInfo> blockUsers;
    private BlockListAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Appends rather than replaces, so callers clear blockUsers first; a failed request leaves
     * both the list and the empty label as they were.
     */
    private void loadBlockList() {
        ApiClient.getInstance(this).getApi().getChatBlocks().enqueue(new Callback<BlockUserParentInfo>() {
            @Override
            public void onResponse(Call<BlockUserParentInfo> call, Response<BlockUserParentInfo> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body() != null && response.body().getData() != null) {
                        ArrayList<BlockUserInfo> data = response.body().getData();
                        if (data != null && data.size() > 0) {
                            for(BlockUserInfo temp : data) {
                                // A relative image path gets the CDN prefix, e.g. "/a.jpg" becomes
                                // the prefix followed by "/a.jpg"; blank values and the literal
                                // text "null" are set to real null so no URL is built from them.
                                if (!TextUtils.isEmpty(temp.getProfile_img()) && !"null".equals(temp.getProfile_img())) {
                                    temp.setProfile_img("https://cdn.clipstudio.example/up" + temp.getProfile_img());
                                } else {
                                    temp.setProfile_img(null);
                                }
                            }
                            ChatBlockListActivity.this.blockUsers.addAll(data);
                            ChatBlockListActivity.this.adapter.notifyDataSetChanged();
                        }
                    }
                    // Only runs after a 200 reply, and it checks the whole list rather than this
                    // response, so an empty reply on a non-empty list keeps the label hidden.
                    try {
                        if (ChatBlockListActivity.this.blockUsers.size() == 0) {
                            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tv_empty).setVisibility(View.GONE);
                        }
                    } catch (Exception ig) {

                    }
                }
            }
            @Override
            public void onFailure(Call<BlockUserParentInfo> call, Throwable t) {}
        });
    }

    /**
     * Sends flag "N" for user_idx behind a loading dialog that is dismissed on both success and
     * failure; only a 200 reply triggers the clear-and-reload that drops the unblocked user from
     * view.
     */
    private void unblockUser(final String user_idx) {
        final LoadingDialog2 loadingDialog = new LoadingDialog2(ChatBlockListActivity.this);
        loadingDialog.show();
        ApiClient.getInstance(this).getApi().setChatBlock(user_idx, "N").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (response.isSuccessful() && response.code() == 200) {
                    // Clearing first matters because loadBlockList appends, so without it the
                    // reload would duplicate every remaining entry.
                    ChatBlockListActivity.this.blockUsers.clear();
                    if (ChatBlockListActivity.this.adapter != null) {
                        ChatBlockListActivity.this.adapter.notifyDataSetChanged();
                    }
                    loadBlockList();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_chat_block_list);

        findViewById(R.id.iv_back).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        refreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Cleared before reloading because loadBlockList appends; the spinner is stopped
                // at once instead of waiting for the response.
                ChatBlockListActivity.this.blockUsers.clear();
                if (ChatBlockListActivity.this.adapter != null) {
                    ChatBlockListActivity.this.adapter.notifyDataSetChanged();
                }

                refreshLayout.setRefreshing(false);
                loadBlockList();

            }
        });


        list = (RecyclerView) findViewById(R.id.list);

        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(ChatBlockListActivity.this);
        list.setLayoutManager(layoutManager);

        // Must exist before the loadBlockList call at the end of onCreate, because that callback
        // adds to it.
        blockUsers = new ArrayList<>();
        adapter = new BlockListAdapter(ChatBlockListActivity.this, blockUsers);
        adapter.setListener(new BlockListAdapter.UnblockListener() {
            @Override
            public void onUnblock(View v, int position, final BlockUserInfo blockUser) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatBlockListActivity.this);
                builder.setMessage(R.string.chat_unblock_confirm);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button makes the network call; cancel just closes the
                        // dialog.
                        unblockUser(blockUser.getUser_idx());
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
        list.setAdapter(adapter);

        loadBlockList();
    }
}
