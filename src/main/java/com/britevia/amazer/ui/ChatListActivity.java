/*
 * Shows the user's chat rooms as a paged, swipe-to-refresh list and opens a chat when a room is
 * tapped. loadChatRooms fetches a page keyed by last_key, which is null for the first page and
 * otherwise the current item count as a string, and appends it. A scroll listener asks for the
 * next page once the last item is visible, guarded by loading and lastRequestedPosition. Swipe
 * refresh and a local broadcast both reset the list, bump refreshGeneration and reload from the
 * start, so late responses to older requests are dropped. Returning from a chat with request code
 * 22 patches that room's last message and time.
 */
package com.britevia.amazer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.retrofit.ChatListInfo;
import com.britevia.amazer.data.retrofit.ChatListParentInfo;
import com.britevia.amazer.network.ApiClient;

import app.feed.ChatListAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatListActivity extends TypeKitBaseActivity implements View.OnClickListener {

    private RecyclerView list;
    private LinearLayoutManager layoutManager;
    private ArrayList<ChatListInfo> chatRooms;
    private ChatListAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    /**
     * True while a page request is in flight; the scroll listener starts no request while it is
     * set, and only callbacks of the current generation clear it.
     */
    private boolean loading = false;
    /**
     * Last visible position that already triggered a page request, or -1 after a reset; a new page
     * is requested only when the last visible position is past it.
     */
    private int lastRequestedPosition = -1;
    /** Bumped on every list reset; responses from requests started before it are dropped. */
    private int refreshGeneration = 0;


    /**
     * Registered in onCreate and unregistered in onDestroy; it performs the same reset as a swipe
     * refresh.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST".equals(action)) {

                // Pagination state is reset and loading is set before clearing, so the scroll
                // listener cannot request a page during the reset, and the generation bump makes
                // any in-flight page response be ignored.
                lastRequestedPosition = -1;
                loading = true;
                refreshGeneration++;
                ChatListActivity.this.chatRooms.clear();
                if (ChatListActivity.this.adapter != null) {
                    ChatListActivity.this.adapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
                loadChatRooms(null);
            }
        }
    };


    private void loadChatRooms(final String last_key) {
        // Captured at request time and compared in both callbacks; if a reset happened in between,
        // the result is discarded and loading keeps the value the reset gave it.
        final int generation = refreshGeneration;
        final LoadingDialog2 loadingDialog2 = new LoadingDialog2(this);
        loadingDialog2.show();

        String requestUrl = "https://app.clipstudio.example/chat/list";
        ApiClient.getInstance(ChatListActivity.this).getApi().getChatListPage(requestUrl, last_key).enqueue(new Callback<ChatListParentInfo>() {
            @Override
            public void onResponse(Call<ChatListParentInfo> call, Response<ChatListParentInfo> response) {

                try {
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss();
                    }
                    // The dialog is dismissed before this check so a stale request still closes
                    // its own dialog.
                    if (generation != refreshGeneration) {
                        return;
                    }
                    if (response.isSuccessful() && response.code() == 200) {
                        if (response.body() != null && response.body().getData() != null) {
                            ArrayList<ChatListInfo> rooms = response.body().getData();
                            if (rooms != null && rooms.size() > 0) {
                                ChatListActivity.this.chatRooms.addAll(rooms);


                                // First page: the first room's updated time is saved to
                                // preferences, an ACTION_REFRESH_MYPROFILE_CHAT broadcast is sent,
                                // and the whole list is redrawn.
                                if (last_key == null) {
                                    AppGlobals.AppPrefs.setChatRoomLastTime(ChatListActivity.this, rooms.get(0).getUpdatedLong());

                                    LocalBroadcastManager.getInstance(ChatListActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_REFRESH_MYPROFILE_CHAT"));
                                    ChatListActivity.this.adapter.notifyDataSetChanged();

                                } else {

                                    // New items sit at the end, e.g. 16 rooms plus a page of 10
                                    // gives size 26, so the range starts at 16 with count 10.
                                    ChatListActivity.this.adapter.notifyItemRangeInserted(ChatListActivity.this.chatRooms.size() - rooms.size(), rooms.size());
                                    ChatListActivity.this.adapter.notifyItemRangeChanged(ChatListActivity.this.chatRooms.size() - rooms.size(), rooms.size());


                                    // A page smaller than 16 is treated as the last; setting
                                    // lastRequestedPosition to the final index, e.g. 25 for 26
                                    // rooms, stops the scroll check passing until a reset.
                                    if (rooms.size() < 16) {
                                        lastRequestedPosition = chatRooms.size() - 1;
                                    }
                                }
                            }


                        }
                        // The empty label appears only after a first-page load that left the list
                        // empty; any later page hides it.
                        if (last_key == null && ChatListActivity.this.chatRooms.size() == 0) {
                            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tv_empty).setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ig) {

                }


                // Reached for every current-generation response, successful or not, so a failed
                // page can be retried by scrolling; the early return above skips it for stale
                // responses.
                loading = false;
            }
            @Override
            public void onFailure(Call<ChatListParentInfo> call, Throwable t) {
                try {
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss();
                    }
                } catch (Exception ignored) {}

                if (generation != refreshGeneration) {
                    return;
                }
                loading = false;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22 is the request code used when a room is opened in the click listener; the adapter is
        // redrawn for any result code.
        if(requestCode == 22) {
            if(resultCode == RESULT_OK) {

                // 채팅화면 종료 에 대한 결과 처리
                String roomId = data.getStringExtra("room_id");
                String newLastMsg = data.getStringExtra("msg");
                long time = data.getLongExtra("time", -1);
                // Both extras must be non-empty; only the first room whose chat_id matches is
                // updated, and time falls back to -1 if the extra is missing.
                if(!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(newLastMsg)) {
                    for(ChatListInfo temp : chatRooms) {
                        if(roomId.equals(temp.getChat_id())) {
                            temp.setMsg(newLastMsg);
                            temp.setUpdated_long(time);
                            break;
                        }
                    }
                }
            }

            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_back) {
            finish();
        } else if(id == R.id.iv_more) {

            final String[] menuStr;
            // Role 1 adds a second menu entry; position 0 always opens the block list and any
            // other position opens AdminSendDMActivity.
            if(MainActivity.userInfo!= null && MainActivity.userInfo.getRole()==1) {
                menuStr = new String[]{getString(R.string.chatlist_more_blocklist), "admin send dm!!"};
            } else {
                menuStr = new String[]{getString(R.string.chatlist_more_blocklist)};
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(ChatListActivity.this);
            dialog.setItems(menuStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    if(position == 0) {
                        AnalyticsHelper.getInstance(ChatListActivity.this).logEvent("chatlist_blocklist_click");
                        Intent intent = new Intent(ChatListActivity.this, ChatBlockListActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ChatListActivity.this, AdminSendDMActivity.class);
                        startActivity(intent);
                    }
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_chat_list);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        refreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                lastRequestedPosition = -1;
                loading = true;
                refreshGeneration++;
                chatRooms.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
                loadChatRooms(null);

            }
        });


        list = (RecyclerView) findViewById(R.id.list);

        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(ChatListActivity.this);
        list.setLayoutManager(layoutManager);


        chatRooms = new ArrayList<>();
        adapter = new ChatListAdapter(ChatListActivity.this, chatRooms);
        adapter.setClickListener(new ChatListAdapter.ChatClickListener() {
            @Override
            public void onChatClick(View v, int position, ChatListInfo o) {
                Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
                String name;
                String img;
                String idx;

                // Picks the other participant: if the logged-in idx differs from the sender's idx
                // the sender is shown, otherwise the receiver.
                if (!AppGlobals.AppPrefs.getLoginIdx(ChatListActivity.this).equals(o.getSender().getIdx())) {
                    name = o.getSender().getFullname();
                    img = o.getSender().getProfile_img();
                    idx = o.getSender().getIdx();
                } else {
                    name = o.getReceiver().getFullname();
                    img = o.getReceiver().getProfile_img();
                    idx = o.getReceiver().getIdx();
                }

                intent.putExtra("profile_image", img);
                intent.putExtra("profile_name", name);
                intent.putExtra("user_idx", idx);
                intent.putExtra("room_id", o.getChat_id());
                // Request code 22 routes the chat's result back to onActivityResult.
                startActivityForResult(intent, 22);

            }
        });
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fires only when the last visible item is the final adapter item and its position
                // is above 0, which excludes empty and single-item lists.
                if(layoutManager.findLastVisibleItemPosition() > 0 &&
                        layoutManager.findLastVisibleItemPosition() >= list.getAdapter().getItemCount() - 1) {
                    if(!loading) {
                        if (layoutManager.findLastVisibleItemPosition() > lastRequestedPosition) {

                            lastRequestedPosition = layoutManager.findLastVisibleItemPosition();
                            loading = true;

                            // The key is the current room count as text, e.g. 16 rooms gives "16";
                            // with no rooms it stays null, so the first page is requested.
                            String last_key = null;
                            int size = 0;
                            if (chatRooms != null) {
                                size = chatRooms.size();
                            }
                            if (size > 0) {
                                last_key = ""+size;
                            }

                            loadChatRooms(last_key);
                        }
                    }
                }
            }
        });


        // Paired with the unregister in onDestroy so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST"));


        // Initial load; chatRooms and adapter are set up above, since the callback appends to the
        // list and notifies the adapter.
        loadChatRooms(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
}
