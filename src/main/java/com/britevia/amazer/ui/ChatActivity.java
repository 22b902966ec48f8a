/*
 * Shows one chat room stored in Firebase Realtime Database, under the "chat" node for type 0 or
 * "idol-chat" otherwise. onCreate reads the room from the launching intent, builds the list and
 * calls loadMessages(-1). That call fetches the newest 20 messages and only then starts
 * listenForMessages from the newest loaded time. Scrolling to the top pages back 20 older messages
 * at a time. Sending pushes a map stamped with server time: type 0 arms pendingSend so the
 * listener reports the echoed own message to the API, while idol sends first pass per-room
 * similarity, penalty and rate checks kept in AppPrefs. The leaving flag separates this user's own
 * exit or block (both delete the room node) from a removal by the other side, which onChildRemoved
 * answers with a closing dialog.
 */
package com.britevia.amazer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.ChatInfo;
import com.britevia.amazer.network.ApiClient;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import app.feed.ChatAdapter;
import app.model.Challenge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends ApiBaseActivity implements View.OnClickListener {
    /**
     * Passed to the send API inverted: true is sent as "N", false as "Y".
     */
    private boolean pushEnabled = true;

    /**
     * True between onResume and onPause, so it tells whether a chat screen is currently resumed;
     * being static, every instance writes the same flag.
     */
    public static boolean isForeground = false;

    /**
     * From the "type" extra, default 0. Any value other than 0 selects the "idol-chat" node and
     * the throttled send path, while read-time bookkeeping, the 512-character limit and the cover
     * layout check for exactly 1.
     */
    private int chatType;
    private EditText messageInput;
    /**
     * Same list instance the adapter renders, oldest first: older pages are inserted at index 0
     * and live messages appended, and each change must be followed by an adapter notify call.
     */
    private ArrayList<ChatInfo> chatList;
    private RecyclerView recyclerView;

    private ChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * The other participant's id from the "user_idx" extra, used for blocking, the send API and
     * the profile popup.
     */
    private String userIdx;
    /**
     * Child key of the room under the chosen node; onCreate finishes at once when it is empty.
     */
    private String roomId;


    /**
     * Deletes the whole room for both sides after confirmation; the screen closes only when the
     * delete request answers 200, otherwise it stays open with leaving already set.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.chat_exit_confirm);
        builder.setPositiveButton(R.string.dialog_ok,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Must be set before removeValue: deleting the node removes the loaded messages
                // still inside the listener's query, and without the flag onChildRemoved would
                // show the "other side left" dialog to the user who left.
                leaving = true;
                database.getReference(chatType == 0 ? "chat" : "idol-chat").child(roomId).removeValue();
                ApiClient.getInstance(ChatActivity.this).getApi().deleteUrl("https://app.example/chat/" + roomId).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // isSuccessful accepts any 2xx, so the extra check narrows closing to
                        // exactly 200; a 204, for example, leaves the screen open.
                        if (response.isSuccessful() && response.code() == 200) {
                            // Lets any receiver registered for this action reload the room list
                            // before this screen finishes.
                            LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST"));
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Same teardown as showExitDialog plus a block request for userIdx; finishing depends only on
     * the delete request's 200.
     */
    private void showBlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.chat_block_confirm);
        builder.setPositiveButton(R.string.dialog_ok,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                leaving = true;
                database.getReference(chatType == 0 ? "chat" : "idol-chat").child(roomId).removeValue();
                ApiClient.getInstance(ChatActivity.this).getApi().deleteUrl("https://app.example/chat/" + roomId).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.code() == 200) {
                            LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST"));
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });

                // Sent right after the delete request without waiting for it, and its result is
                // ignored either way.
                ApiClient.getInstance(ChatActivity.this).getApi().setChatBlock(userIdx, "Y").enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Counts older-page requests started from the scroll listener.
     */
    private int pageCount = 0;
    /**
     * Time of the message paging last started from; beginning at Long.MAX_VALUE makes the first
     * top-of-list scroll qualify. Once it equals the first message's time, the scroll listener's
     * strict < test stops paging.
     */
    private long oldestTime = Long.MAX_VALUE;

    /**
     * Kept so onDestroy can detach it; stays null until the first page has loaded and listening
     * has begun.
     */
    private ChildEventListener messageListener = null;

    // Loads the last 20 messages, or the 20 messages up to beforeTime when paging back
    private void loadMessages(long beforeTime) {

        // beforeTime -1 means the initial load; any other value is an inclusive endAt bound, which
        // is why the scroll listener passes oldestTime - 1: with the top message at 5000 the query
        // ends at 4999 and does not fetch it again.
        Query messageRoom;

        if (beforeTime != -1) {
            messageRoom = database.getReference(chatType == 0 ? "chat" : "idol-chat").child(roomId).orderByChild("time").endAt(beforeTime).limitToLast(20);
        } else {
            messageRoom = database.getReference(chatType == 0 ? "chat" : "idol-chat").child(roomId).orderByChild("time").limitToLast(20);
        }

        // A one-time read, not a live subscription; children come back in ascending "time" order.
        messageRoom.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot != null) {

                    // Built in query order, so inserting the whole block at index 0 keeps the list
                    // chronological.
                    ArrayList<ChatInfo> tmpList = new ArrayList<>();

                    Iterator<DataSnapshot> pIt = dataSnapshot.getChildren().iterator();
                    if (pIt != null) {
                            while (pIt.hasNext()) {
                                DataSnapshot child = pIt.next();
                                ChatInfo chatInfo = child.getValue(ChatInfo.class);

                                tmpList.add(chatInfo);
                            }
                    }

                    if (tmpList.size() > 0) {
                        // Flags are recomputed over the whole list because the new block changes
                        // who precedes the old first message and therefore its date and
                        // continuation flags.
                        chatList.addAll(0, tmpList);

                        updateDateHeaders();
                        // Fewer than 20 results means the start of history was reached. The new
                        // first message gets the date header updateDateHeaders never gives index
                        // 0, and oldestTime is pinned to its time so paging stops; a page of 7
                        // marks the oldest of those 7.
                        if (tmpList.size() < 20 || (beforeTime != -1 && tmpList.size() == 0)) {
                            chatList.get(0).isDate = true;

                            oldestTime = chatList.get(0).getTime();
                        }
                        chatAdapter.notifyItemRangeInserted(0, tmpList.size());
                    } else {
                        // An empty page while paging back means the current first message is the
                        // oldest, so it receives the header; oldestTime already equals its time
                        // from the scroll listener, so no further page is asked for.
                        if (beforeTime != -1 && chatList.get(0).isDate == false) {

                            chatList.get(0).isDate = true;
                            chatAdapter.notifyDataSetChanged();
                        }
                    }

                    // Only the initial load records the newest loaded time as this room's
                    // last-read time. On an empty room chatList.get(-1) throws and the catch skips
                    // the write.
                    if (beforeTime == -1) {

                        try {
                            if (chatType == 1) {
                                AppGlobals.AppPrefs.setIdolChatLastReadTime(ChatActivity.this, roomId, chatList.get(chatList.size()-1).getTime());
                            } else {
                                AppGlobals.AppPrefs.setLastChatReadTime(ChatActivity.this, roomId, chatList.get(chatList.size()-1).getTime());
                            }
                        } catch (Exception ignoreEx) {

                        }

                        // Listening starts from the newest loaded time, so live messages follow
                        // the initial page without overlap. A screen closed before the page came
                        // back doesn't listen, since its onDestroy has already run.
                        if (!isDestroyed()) {
                            listenForMessages(chatList.size() > 0 ? chatList.get(chatList.size()-1).getTime() : 0);
                        }
                    }
                }

                // Cleared whatever the outcome, including a cancelled read, so a later scroll to
                // the top can request again.
                loadingMore = false;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadingMore = false;
            }
        });


    }

    /**
     * Prevents overlapping page requests: set by the scroll listener, cleared by both callbacks of
     * loadMessages.
     */
    private boolean loadingMore = false;

    /**
     * Set by this user's exit or block and by the first removal seen, so onChildRemoved reacts at
     * most once per screen.
     */
    private boolean leaving = false;

    // Listens for messages newer than the given time
    private void listenForMessages(long time)
    {
        // The inclusive start bound keeps the newest already-loaded message in the query, so the
        // room's removal reaches onChildRemoved even when no message has arrived since. That
        // message is not added a second time: only messages after time are. An empty room passes
        // 0, so every message from time 1 on is delivered.
        messageListener = database.getReference(chatType == 0 ? "chat" : "idol-chat").child(roomId).orderByChild("time").startAt(time).addChildEventListener(new ChildEventListener() {
            // Besides new messages, the query replays those at exactly the start time; the time
            // test below drops them.
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {

                if (snapshot != null) {
                    ChatInfo chatInfo = snapshot.getValue(ChatInfo.class);

                    if (chatInfo != null && chatInfo.getTime() > time) {
                        // Measured before the add, so the view follows the new message only when
                        // the user was already at the last item: with 30 items and position 29
                        // visible, it scrolls to the new index 30.
                        boolean isBottom = layoutManager.findLastVisibleItemPosition() == chatList.size() - 1;
                        chatList.add(chatInfo);
                        updateDateHeaders();

                        // When the room was empty, the first live message becomes oldestTime, so
                        // the strict < test in the scroll listener never pages before it.
                        if (chatList.size() == 1) {
                            oldestTime = chatList.get(0).getTime();
                        }
                        chatAdapter.notifyItemInserted(chatList.size() - 1);
                        chatAdapter.notifyItemChanged(chatList.size() - 1);

                        // Each displayed arrival, own or other, moves this room's last-read time
                        // forward.
                        if (chatType == 1) {
                            AppGlobals.AppPrefs.setIdolChatLastReadTime(ChatActivity.this, roomId, chatInfo.getTime());
                        } else {
                            AppGlobals.AppPrefs.setLastChatReadTime(ChatActivity.this, roomId, chatInfo.getTime());
                        }

                        if (isBottom) {
                            layoutManager.scrollToPosition(chatList.size() - 1);
                        }

                        // Only type 0 sends arm pendingSend. The first own message that arrives
                        // afterwards, matched by login id against user_idx, is reported with its
                        // text and server-assigned time, then the flag clears.
                        if (pendingSend && AppPrefs.getLoginIdx(ChatActivity.this).equals(chatInfo.getUser_idx())) {
                            pendingSend = false;
                            ApiClient.getInstance(ChatActivity.this).getApi().sendChatMessage("https://app.example/chat/send/user", userIdx, "text", chatInfo.getMsg(), chatInfo.getTime(), pushEnabled ? "N" : "Y").enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                    if (response.isSuccessful()) {
                                        response.code();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });
                        }

                        // Reuses the launching intent as the result, carrying room id, text and
                        // time of the newest message; each arrival overwrites the previous result.
                        Intent intent = getIntent();
                        intent.putExtra("room_id", roomId);
                        intent.putExtra("msg", chatInfo.getMsg());
                        intent.putExtra("time", chatInfo.getTime());
                        setResult(RESULT_OK, intent);
                    }

                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String s) {
            }

            // Deleting the room removes every child inside the query range and fires once per
            // child; leaving, set on the first call, lets only one dialog appear.
            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                if (leaving)
                    return;

                if (snapshot != null) {
                    ChatInfo chatInfo = snapshot.getValue(ChatInfo.class);
                    leaving = true;

                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    builder.setMessage(R.string.chat_exit_other);
                    builder.setPositiveButton(R.string.dialog_ok,  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST"));
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                            finish();
                        }
                    });
                    // Dismissing the dialog does the same as pressing OK, so once shown, the
                    // screen always closes.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST"));
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                            finish();
                        }
                    });
                    builder.show();

                    Log.e("sample.chat", "d.show");
                }
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // Marks date separators and consecutive messages from the same user
    private void updateDateHeaders() {

        // Nothing to mark on an empty or missing list.
        if (chatList == null || chatList.size() == 0)
            return;

        // Seeding with the first message's own day means index 0 is never marked here;
        // loadMessages marks it once the start of history is known. Days Mar 01, Mar 01, Mar 02
        // yield false, false, true.
        String lastDate = DateFormat.format("MMM dd, yyyy", chatList.get(0).getTime()).toString();
        String lastId = "";
        for (ChatInfo chatInfo : chatList) {
            String tmpDate = DateFormat.format("MMM dd, yyyy", chatInfo.getTime()).toString();

            if (!lastDate.equals(tmpDate)) {
                chatInfo.isDate = true;
                lastDate = tmpDate;
            } else {
                chatInfo.isDate = false;
            }

            // Runs are by sender only and are not broken by a new day: senders A, A, B, A yield
            // false, true, false, false.
            if (lastId.equals(chatInfo.getUser_idx())) {
                chatInfo.isContinue = true;
            } else {
                lastId = chatInfo.getUser_idx();
                chatInfo.isContinue = false;
            }
        }
    }

    /**
     * Assigned in onCreate before any read or write; every reference in this class is built from
     * it.
     */
    private FirebaseDatabase database;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                finish();
                break;

            case R.id.btn_exit:

                // Row 0 blocks, row 1 reports, and any other row exits.
                String[] items = {getString(R.string.chat_more_block), getString(R.string.chat_more_singo), getString(R.string.chat_more_exit) };
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0 :
                                AnalyticsHelper.getInstance(ChatActivity.this).logEvent("chat_block_click");
                                showBlockDialog();
                                break;
                            case 1:
                                AnalyticsHelper.getInstance(ChatActivity.this).logEvent("chat_report_click");
                                showReportDialog();
                                break;
                            default:
                                AnalyticsHelper.getInstance(ChatActivity.this).logEvent("chat_exit_click");
                                showExitDialog();
                                break;
                        }

                        dialog.dismiss();
                    }
                });
                builder.show();

                break;

            case R.id.iv_ok:

                // Blocks a second push until the previous write's completion callback clears the
                // flag, whether that write failed or not.
                if (sending)
                    return;

                final String message = messageInput.getText().toString();
                // Only a truly empty field is refused; whitespace-only text is sent.
                if(TextUtils.isEmpty(message))
                {
                    Toast.makeText(this, "input message!", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, Object> data = new HashMap<>();
                // A failure reading the profile, such as a null userInfo, only leaves name and
                // image out; the message is still sent.
                try {
                    data.put("profileImgUrl", MainActivity.userInfo.getProfile_img());
                    data.put("userName", MainActivity.userInfo.getNickname());
                } catch (Exception ignoreEx) {

                }
                data.put("user_idx", AppPrefs.getLoginIdx(this));
                data.put("type", "TEXT");
                data.put("msg", message);
                // Replaced by the server's clock on write, so ordering by "time" uses server time,
                // and this is the value the listener later reads back and reports.
                data.put("time", ServerValue.TIMESTAMP);

                boolean isCopyNPaste = false;
                // Type 0 only arms pendingSend; every other type runs the checks below, any of
                // which can return before anything is written.
                if (chatType == 0) {
                    pendingSend = true;
                    AnalyticsHelper.getInstance(this).logEvent("chat_send_click");
                } else {

                    // 복붙 판별
                    String lastMsg = AppPrefs.getIdolChatLastSendMsg(this, roomId);
                    // The ratio becomes a truncated integer percent: 0.876 gives 87, then compared
                    // with the configured matching percent.
                    int simliary = (int)(CommonUtils.similarityRatio(lastMsg, message) * 100.0);

                    if (simliary >= AppPrefs.getIdolChatConfig(this, AppGlobals.ChatLimitType.copynpaste_matching_percent)) {

                        int count = AppPrefs.getIdolChatSameMsgCount(this, roomId);
                        // Near-duplicate sends are counted per room; at or past the limit the send
                        // is refused, so with a limit of 3 a stored count of 3 blocks it. Below
                        // the limit the send is marked so the completion callback increments
                        // instead of resetting.
                        if (count >= AppPrefs.getIdolChatConfig(this, AppGlobals.ChatLimitType.copynpaste_count_limit)) {
                            showInfoDialog(getString(R.string.idol_chat_panalty_by_copynpaste));
                            return;
                        } else {
                            isCopyNPaste = true;
                        }
                    }

                    //패널티 기록 체크
                    long panaltyTime = AppPrefs.getIdolChatPanaltyTime(this, roomId);

                    // The penalty end time is stored per room in AppPrefs, so it survives leaving
                    // and reopening the screen.
                    if (System.currentTimeMillis() < panaltyTime) {
                        showInfoDialog(getString(R.string.idol_chat_panalty_by_time));
                        return;
                    }

                    //전송횟수 갱신시점 체크
                    if (System.currentTimeMillis() - windowStart > AppPrefs.getIdolChatConfig(this, AppGlobals.ChatLimitType.time_limit)) {
                        windowStart = System.currentTimeMillis();
                        sendCount = 0;
                    } else if (sendCount > AppPrefs.getIdolChatConfig(this, AppGlobals.ChatLimitType.count_limit)) {
                        panaltyTime = System.currentTimeMillis() + AppPrefs.getIdolChatConfig(this, AppGlobals.ChatLimitType.panalty_time);
                        AppPrefs.setIdolChatPanaltyTime(this, roomId, panaltyTime);
                        // Only a non-positive panalty_time fails this test; the else branch then
                        // clears the stored penalty and restarts the window, letting the send go
                        // through.
                        if (System.currentTimeMillis() < panaltyTime) {
                            showInfoDialog(getString(R.string.idol_chat_panalty_by_time));
                            return;
                        } else {
                            // 혹시나 이상동작 대응
                            AppPrefs.setIdolChatPanaltyTime(this, roomId, -1L);
                            windowStart = System.currentTimeMillis();
                            sendCount = 0;
                        }
                    }

                    // Counted once the checks pass, before the write, so a failed write still uses
                    // up a slot.
                    sendCount++;

                    AnalyticsHelper.getInstance(this).logEvent("idol_chat_send_click");

                    Bundle bundle = new Bundle();
                    bundle.putString("user_idx", AppPrefs.getLoginIdx(this));
                    bundle.putString("artist_idx", roomId);
                    AnalyticsHelper.getInstance(this).trackEvent("amz_idol_room_reply", bundle);

                    // Asks MissionManager whether this send completes a mission and opens the
                    // completion screen when it does.
                    MissionManager.getInstance(this).checkReward(17, new MissionManager.MissionRewardCallback() {
                        @Override
                        public void onSuccess(boolean hasReward, Challenge mission) {

                            if (hasReward) {
                                CommonUtils.startMissionComplete(ChatActivity.this, mission.getTitle(), mission.getSuccess_message());
                            }
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                }
                // The field is cleared before the write so typing can continue; the text stays in
                // the final local used by the callback.
                sending = true;
                messageInput.setText("");

                // Copied into an effectively final local so the anonymous listener can read it.
                boolean finalIsCopyNPaste = isCopyNPaste;
                // push() creates a new child key under the room, which the live listener then
                // receives as an added child.
                database.getReference(chatType == 0 ? "chat" : "idol-chat").child(roomId).push().setValue(data, new DatabaseReference.CompletionListener() {

                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference dataRef) {

                        // Only successful idol writes update duplicate tracking: a near-duplicate
                        // increments the count, while a distinct message becomes the new
                        // comparison baseline and resets it to 0.
                        if (error == null && chatType == 1) {
                            if (finalIsCopyNPaste) {
                                AppGlobals.AppPrefs.setIdolChatSameMsgCount(ChatActivity.this, roomId, AppGlobals.AppPrefs.getIdolChatSameMsgCount(ChatActivity.this, roomId) + 1);
                            } else {
                                AppGlobals.AppPrefs.setIdolChatLastSendMsg(ChatActivity.this, roomId, message);
                                AppGlobals.AppPrefs.setIdolChatSameMsgCount(ChatActivity.this, roomId, 0);
                            }
                        }
                        sending = false;
                    }
                });


                break;

            case R.id.iv_profile_img:

                // Opens the other participant's profile and tells it the request comes from a
                // chat.
                Intent intent = new Intent(this, ProfilePopupActivity.class);
                intent.putExtra("user_id", userIdx);
                intent.putExtra("is_chatting", true);
                startActivity(intent);

                break;

            default:
                break;
        }
    }


    private boolean sending = false;

    /**
     * The order matters: views and the database must exist before loadMessages(-1), and an empty
     * room id finishes before any query is made.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_chat);

        chatType = getIntent().getIntExtra("type", 0);

        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_ok).setOnClickListener(this);

        // The push toggle stays hidden for both chat types.
        View ivPush = findViewById(R.id.iv_push);
        ivPush.setVisibility(View.GONE);

        database = FirebaseDatabase.getInstance();

        messageInput = (EditText) findViewById(R.id.et_input_msg);

        if (chatType == 1) {
            // Idol rooms cap typed messages at 512 characters.
            messageInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(512)});
        }

        ImageView ivProfileImage = (CircleImageView) findViewById(R.id.iv_profile_img);
        ivProfileImage.setOnClickListener(this);
        TextView tvProfileName = (TextView) findViewById(R.id.tv_profile_name);

        String imgUrl = getIntent().getStringExtra("profile_image");
        tvProfileName.setText(getIntent().getStringExtra("profile_name"));
        userIdx = getIntent().getStringExtra("user_idx");

        roomId = getIntent().getStringExtra("room_id");

        if (TextUtils.isEmpty(roomId)) {
            finish();
            return;
        }

        if (chatType == 1) {
            ivProfileImage.setVisibility(View.GONE);
            findViewById(R.id.btn_exit).setVisibility(View.GONE);

            FrameLayout coverLayout = (FrameLayout) findViewById(R.id.layout_cover_img);
            ImageView ivCoverImage = (ImageView) findViewById(R.id.cover_img);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverLayout.getLayoutParams();
            int baseHeight = 120;
            // Keeps a 360:120 width-to-height ratio: a 1080 px wide screen gives 1080 * 120 / 360
            // = 360 px, multiplied first so integer division loses less.
            params.height = CommonUtils.getScreenWidth(ChatActivity.this) * baseHeight / 360;
            coverLayout.setLayoutParams(params);

            String coverUrl = getIntent().getStringExtra("cover_url");

            if (!TextUtils.isEmpty(coverUrl)) {
                Glide.with(ChatActivity.this).load(coverUrl).into(ivCoverImage);
                coverLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // The same "profile_image" URL is also handed to the adapter below.
            Glide.with(ChatActivity.this).load(imgUrl).into(ivProfileImage);
        }

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        chatList = new ArrayList<>();
        // The adapter keeps this list reference, so later changes to chatList are what it
        // displays.
        chatAdapter = new ChatAdapter(ChatActivity.this, chatList, imgUrl);
        chatAdapter.setListener(new ChatAdapter.ChatListener() {
        });
        recyclerView.setAdapter(chatAdapter);

        // Starts the view at the newest message and keeps a short list against the bottom.
        layoutManager.setStackFromEnd(true);

        // Loads older messages once the top of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (layoutManager.findFirstVisibleItemPosition() <= 0) {

                    // Example: first message at 5000 and oldestTime at MAX_VALUE, so oldestTime
                    // becomes 5000 and the page ends at 4999. A full page leaves oldestTime above
                    // the new first time and paging continues; a short or empty page pins it and
                    // paging stops.
                    if (!loadingMore && chatList.size() > 0 && chatList.get(0).getTime() < oldestTime) {
                        oldestTime = chatList.get(0).getTime();
                        loadingMore = true;
                        pageCount++;
                        loadMessages(oldestTime - 1);
                    }

                }
            }
        });
        // Registered after the scroll listener; live listening begins only when this first page
        // returns.
        loadMessages(-1);

        if (chatType == 0) {
            AnalyticsHelper.getInstance(this).logEvent("chat_start");
        } else {
            AnalyticsHelper.getInstance(this).logEvent("idol_chat_start");
        }
    }

    /**
     * Armed by each type 0 send and cleared by the listener when it sees the user's own echoed
     * message.
     */
    private boolean pendingSend = false;

    // Send count and start of the current counting window for idol chat flood checks
    private int sendCount = 0;
    /**
     * Start of the current counting window in epoch milliseconds; 0 until the first idol send.
     */
    private long windowStart;

    /**
     * Sends a report for this room after confirmation; the response is ignored and the screen
     * stays open.
     */
    private void showReportDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
        builder.setMessage(R.string.chat_singo_confirm);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiClient.getInstance(ChatActivity.this).getApi().reportChat(roomId).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Detaches the live listener by instance; an exception, such as when listening never started
     * or roomId is missing, is ignored so teardown still runs.
     */
    @Override
    protected void onDestroy() {

        try {
            database.getReference(chatType == 0 ? "chat" : "idol-chat").child(roomId).removeEventListener(messageListener);
        } catch (Exception ignoreEx) {

        }

        try {
            // Then asks CommonUtils to release the window's view resources and suggests a garbage
            // collection, ignoring any failure.
            CommonUtils.releaseViewResources(getWindow().getDecorView());
            System.gc();
        } catch (Exception ignoreEx) {

        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared whenever any chat screen pauses.
        ChatActivity.isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set whenever any chat screen resumes.
        ChatActivity.isForeground = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
