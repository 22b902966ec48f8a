/*
 * Shows the live comments for one content item from the Firebase Realtime Database path
 * reply/<user_content_idx>, newest first, and posts new comments or @-replies to it. onCreateView
 * reads the arguments, builds the adapter and attaches a child listener that prepends each added
 * child. onDestroyView detaches that listener and the follow receiver, so the two must stay
 * paired. After each write or delete the fragment sends the new count to the REST API and
 * broadcasts ACTION_REPLY_CHANGE locally. Users with role 1 can post as a selected account and
 * export the loaded comments to an .xls file.
 */
package com.britevia.amazer.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.AdminSelectInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ReplyInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.request.AddCommentRequest;
import com.britevia.amazer.network.request.AddReCommentRequest;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.AdminSelectActivity;
import com.britevia.amazer.ui.CommentsActivity;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.VideoPlayActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;

import app.feed.VideoReplyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.write.WriteException;

import okhttp3.ResponseBody;

public class CommentFragment extends Fragment implements View.OnClickListener {
    /**
     * Wraps getActivity(), so it returns null whenever the fragment is not attached; every
     * callback below reaches the activity through it.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }
    /**
     * Kept across view recreations: onCreateView inflates only while this is still null, then
     * reruns the rest of its setup on the same views.
     */
    private View rootView;

    /**
     * The content item whose comments are shown; its user_content_idx keys the database path and
     * its user_idx identifies the owner, for notifications and profile taps.
     */
    private BattleItemInfo battleInfo;

    private EditText replyInput;
    private RecyclerView recyclerView;
    private VideoReplyAdapter replyAdapter;
    /**
     * Newest-first list shared by reference with the adapter. onChildAdded inserts at index 0,
     * onChildRemoved deletes by key, and the comment counts sent after a write or delete are
     * derived from its size.
     */
    private ArrayList<ReplyInfo> replies;

    /**
     * When either this flag or isProfilePopup is set, tapping the content owner's profile finishes
     * the hosting video activity instead of opening another profile popup.
     */
    private boolean isMypage;
    private boolean isProfilePopup;

    private LinearLayoutManager layoutManager;

    /**
     * Set when a write starts and cleared in its completion listener, so further taps on send are
     * ignored until the database answers.
     */
    private boolean sendingReply;

    private String trackingName;

    /**
     * Comment whose author is being answered; it is used only when the sent message starts with
     * '@', to send a re-comment request naming that author.
     */
    private ReplyInfo replyTarget;

    /**
     * When non-null, a sent comment's author fields are replaced by this account, and its idx is
     * passed along with the notification requests.
     */
    private AdminSelectInfo adminSelectInfo;

    /**
     * Set once the user sends a comment and not reset in this class, so from then on every added
     * child scrolls the list to the top.
     */
    private boolean scrollOnInsert;

    private boolean followChanged;

    /**
     * Cached by getFirstVisiblePosition and reset to -1 after a scroll to the top; -1 means no
     * known position.
     */
    private int lastFirstVisiblePos = -1;

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed keyboard
     * and empty-state updates below.
     */
    private Handler handler = new Handler();
    /**
     * Keeps the adapter's follow state in step when another screen changes the follow status of
     * this content's owner.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String followyn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");

                // Broadcasts sent by this fragment's own onFollowChanged carry is_videopopup=true,
                // so they stop here and its own change is not applied a second time.
                boolean isVideo = intent.getBooleanExtra("is_videopopup", false);
                if (isVideo) {
                    return;
                }

                try {
                    // Only a change for this content's owner matters; for example, a broadcast for
                    // user "12" is ignored unless battleInfo.getUser_idx() is "12".
                    if (!TextUtils.isEmpty(userIdx) && userIdx.equals(battleInfo.getUser_idx())) {
                        if (replyAdapter != null) {
                            replyAdapter.getBattleItem().setFollowed_yn(followyn);
                            replyAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Writes a snapshot of the loaded comments to an .xls workbook off the main thread while a
     * loading dialog is shown, then reports the outcome with a toast.
     */
    private class ExcelExportTask extends AsyncTask<Void, Void, Void> {
        private LoadingDialog2 progressDialog;
        private ArrayList<ReplyInfo> exportReplies;
        private boolean writeFailed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copied on the main thread so that inserts or removals from the database listener
            // cannot change the list while the background thread iterates over it.
            exportReplies = new ArrayList<>(replies);
            progressDialog = new LoadingDialog2(getLifecycleActivity());
            progressDialog.show();
        }

        /**
         * Row 0 gets five bold labels in columns 0 to 4, in the same column order that
         * writeReplyRow uses for each comment.
         */
        private void writeHeaderRow(jxl.write.WritableSheet sheet) {
            try {
                jxl.write.WritableFont headerFont = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 20, jxl.write.WritableFont.BOLD, true);
                jxl.write.WritableCellFormat headerCellFormat = new jxl.write.WritableCellFormat(headerFont);

                jxl.write.Label label1 = new jxl.write.Label(0, 0, "유저 idx", headerCellFormat);
                sheet.addCell(label1);

                jxl.write.Label label2 = new jxl.write.Label(1, 0, "닉네임", headerCellFormat);
                sheet.addCell(label2);

                jxl.write.Label label3 = new jxl.write.Label(2, 0, "국가", headerCellFormat);
                sheet.addCell(label3);

                jxl.write.Label label4 = new jxl.write.Label(3, 0, "댓글", headerCellFormat);
                sheet.addCell(label4);

                jxl.write.Label label5 = new jxl.write.Label(4, 0, "시간", headerCellFormat);
                sheet.addCell(label5);
            } catch (WriteException e) {
                // A failed cell write here is only logged; it does not set writeFailed, so the
                // export can still be reported as a success.
                e.printStackTrace();
            }
        }

        /**
         * Writes one comment as user idx, nickname, country, message and time in columns 0 to 4 of
         * the given row.
         */
        private void writeReplyRow(jxl.write.WritableSheet sheet, ReplyInfo replyInfo, int rowPostion) {
            try {
                jxl.write.Label label1 = new jxl.write.Label(0, rowPostion, replyInfo.getUserIdx());
                sheet.addCell(label1);

                jxl.write.Label label2 = new jxl.write.Label(1, rowPostion, replyInfo.getUserName());
                sheet.addCell(label2);

                jxl.write.Label label3 = new jxl.write.Label(2, rowPostion, replyInfo.getCountry());
                sheet.addCell(label3);

                jxl.write.Label label4 = new jxl.write.Label(3, rowPostion, replyInfo.getMessage());
                sheet.addCell(label4);

                // Starts as the raw millisecond value as text, so the cell still gets a value if
                // formatting throws.
                String time = "" + replyInfo.getTime();
                try {
                    time = DateFormat.format("yyyy-MM-dd kk:mm", replyInfo.getTime()).toString();
                } catch (Exception e) {
                }
                jxl.write.Label label5 = new jxl.write.Label(4, rowPostion, time);
                sheet.addCell(label5);
            } catch (WriteException e) {
                e.printStackTrace();
            }
        }

        private void writeExcelFile() {
            // The name depends only on the content idx, so exporting the same content again writes
            // over the earlier file.
            String fileName = battleInfo.getContent_idx() + "_time.xls";

            // Folder directly under the external storage root; mkdir creates only this single
            // level.
            File dir = new File(Environment.getExternalStorageDirectory() + "/amazerAdmin");
            if (!dir.exists()) {
                dir.mkdir();
            }

            jxl.write.WritableWorkbook workbook = null;
            try {
                workbook = jxl.Workbook.createWorkbook(new File(dir + "/" + fileName));

                jxl.write.WritableSheet sheet = workbook.createSheet("admin", 0);
                writeHeaderRow(sheet);

                // Data rows start at 1, right under the header; for example, the third comment in
                // exportReplies lands on row 3.
                int rowPosition = 1;
                for (ReplyInfo replyInfo : exportReplies) {
                    writeReplyRow(sheet, replyInfo, rowPosition);
                    rowPosition++;
                }

                workbook.write();
            } catch (Exception e) {
                // Any failure while creating, filling or writing the workbook marks the export as
                // failed, and the finally block still tries to close it.
                writeFailed = true;
            } finally {
                if (workbook != null) {
                    try {
                        workbook.close();
                    } catch (Exception e) {
                        writeFailed = true;
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            writeExcelFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Runs on the main thread after the write; the dialog created in onPreExecute is
            // dismissed before the result toast is shown.
            progressDialog.dismiss();
            if (writeFailed) {
                Toast.makeText(getLifecycleActivity(), "excel file failed!!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getLifecycleActivity(), "excel file success!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 24 is the one used when AdminSelectActivity is opened. A returned admininfo
        // extra switches the posting identity and shows it in the banner; a missing one hides the
        // banner and clears the identity.
        if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            adminSelectInfo = data.getParcelableExtra("admininfo");

            TextView tvAdmin = rootView.findViewById(R.id.tv_admin_user);

            if (adminSelectInfo != null) {
                tvAdmin.setVisibility(View.VISIBLE);
                tvAdmin.setText(adminSelectInfo.getUserIdx() + " " +
                        adminSelectInfo.getNickname() + " " + adminSelectInfo.getLoginId());
            } else {
                tvAdmin.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only the send button is routed here. It builds the comment from the logged-in user,
     * overrides the author fields when an admin identity is selected, pushes the comment under a
     * new key, and does the follow-up work in the completion listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_send) {
            if (sendingReply) {
                return;
            }

            // An empty input only shows a toast and does not start a write.
            final String message = replyInput.getText().toString();
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(getLifecycleActivity(), "input reply message!", Toast.LENGTH_SHORT).show();
                return;
            }

            final HashMap<String, Object> reply = new HashMap<>();
            reply.put("country", MainActivity.userInfo.getCountry());
            reply.put("profileImgUrl", MainActivity.userInfo.getProfile_img());
            reply.put("userIdx", MainActivity.userInfo.getIdx());
            reply.put("userName", MainActivity.userInfo.getNickname());
            reply.put("message", message);
            // The database server replaces this placeholder with its own clock value, which gives
            // the time ordering that the list query sorts on.
            reply.put("time", com.google.firebase.database.ServerValue.TIMESTAMP);

            // The country and message are kept from the logged-in user; only the image, idx and
            // name switch to the selected admin account.
            if (adminSelectInfo != null) {
                reply.put("profileImgUrl", "https://cdn.videoshare.example/up/" + adminSelectInfo.getUserImage());
                reply.put("userIdx", adminSelectInfo.getUserIdx());
                reply.put("userName", adminSelectInfo.getNickname());
            }

            // The flag is set and the input cleared before the asynchronous write, so repeated
            // taps cannot send the same text twice.
            sendingReply = true;
            replyInput.setText("");

            InputMethodManager imm = (InputMethodManager) getLifecycleActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);

            AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("write_comments");
            AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop_action_reply_complete", trackingName);

            scrollOnInsert = true;

            // Taken now from the loaded list plus this comment; for example, 4 loaded replies give
            // 5. It is 0 only when replies is null.
            final int count = replies != null ? replies.size() + 1 : 0;
            // push() creates a new unique child key under this content's reply node, and setValue
            // writes the map there.
            databaseRef.getReference("reply").child(battleInfo.getUser_content_idx())
                    .push()
                    .setValue(reply, new com.google.firebase.database.DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(com.google.firebase.database.DatabaseError databaseError, com.google.firebase.database.DatabaseReference databaseReference) {
                            // The follow-up calls run only on a successful write; sendingReply is
                            // cleared either way.
                            if (databaseError == null) {
                                try {
                                    int isReply = 0;
                                    String mentionUserIdx = null;
                                    // A re-comment needs both a leading '@' and a remembered
                                    // target. Text that starts with '@' but has no target goes out
                                    // as a plain comment.
                                    if (message.startsWith("@")) {
                                        if (null != replyTarget) {
                                            isReply = 1;
                                            mentionUserIdx = replyTarget.getUserIdx();
                                        }
                                    }

                                    // Stores the new count on the server; both callbacks are
                                    // empty, so the result is not checked.
                                    ApiClient.getInstance(getLifecycleActivity()).getApi()
                                            .updateContentComments(battleInfo.getUser_content_idx(), count)
                                            .enqueue(new retrofit2.Callback<ResponseBody>() {
                                                @Override
                                                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                                                }

                                                @Override
                                                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

                                                }
                                            });

                                    // Lets other screens showing this content update their comment
                                    // count to the same value.
                                    Intent i = new Intent("com.britevia.amazer.ACTION_REPLY_CHANGE");
                                    i.putExtra("content_idx", battleInfo.getUser_content_idx());
                                    i.putExtra("count", count);
                                    LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(i);

                                    if (isReply != 0) {
                                        ApiRequest<String> request = new AddReCommentRequest(getLifecycleActivity(), battleInfo.getUser_content_idx(),
                                                battleInfo.getUser_idx(), mentionUserIdx, message,
                                                adminSelectInfo != null ? adminSelectInfo.getUserIdx() : null);
                                        request.execute(getLifecycleActivity());
                                    } else {
                                        // No plain-comment request is sent when the logged-in user
                                        // owns the content, even while posting as a selected admin
                                        // account.
                                        if (!AppPrefs.getLoginIdx(getLifecycleActivity()).equals(battleInfo.getUser_idx())) {
                                            ApiRequest<String> request = new AddCommentRequest(getLifecycleActivity(), battleInfo.getUser_content_idx(),
                                                    battleInfo.getUser_idx(), message,
                                                    adminSelectInfo != null ? adminSelectInfo.getUserIdx() : null);
                                            request.execute(getLifecycleActivity());
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // Runs on success and on error, so a failed write does not block later
                            // sends.
                            sendingReply = false;
                        }
                    });

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only once; later calls reuse the same view tree but still rerun the argument
        // parsing and listener setup below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_comment, container, false);
        }

        // Arguments must be present, and battle_info must be among them, because its indexes are
        // used to build the database path below.
        battleInfo = getArguments().getParcelable("battle_info");
        isMypage = getArguments().getBoolean("is_mypage", false);
        isProfilePopup = getArguments().getBoolean("is_profilepopup", false);
        trackingName = getArguments().getString("tracking");

        adminSelectInfo = getArguments().getParcelable("admin_info");

        replyInput = rootView.findViewById(R.id.et_reply);

        // When both reply_useridx and reply_username are given, the screen opens in reply mode:
        // the input is prefilled with '@name ' and the cursor placed at its end.
        String replyUserIdx = getArguments().getString("reply_useridx");
        String replyUserName = getArguments().getString("reply_username");
        if (!TextUtils.isEmpty(replyUserIdx) && !TextUtils.isEmpty(replyUserName)) {
            replyTarget = new ReplyInfo();
            replyTarget.setUserIdx(replyUserIdx);

            String text = "@" + replyUserName + " ";
            replyInput.setText(text);
            replyInput.setSelection(text.length());

            // 키보드 올라오게 하기
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after setup; failures while getting the input method service are
                    // swallowed.
                    replyInput.requestFocus();
                    try {
                        InputMethodManager imm = (InputMethodManager) getLifecycleActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(replyInput, 0);
                    } catch (Exception e) {
                    }
                }
            }, 500);
        }

        // The top bar and input row are shown only when is_new_play is true.
        if (!getArguments().getBoolean("is_new_play", false)) {
            rootView.findViewById(R.id.layout_top_bar).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_bottom_input).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getLifecycleActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
                } catch (Exception e) {
                }

                // Closing with animation is only possible when the host is CommentsActivity; other
                // hosts ignore the back tap after the keyboard is hidden.
                if (getLifecycleActivity() instanceof CommentsActivity) {
                    ((CommentsActivity) getLifecycleActivity()).closeWithAnimation();
                }
            }
        });

        rootView.findViewById(R.id.tv_send).setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.list);
        // The adapter receives the same list object that the database callbacks mutate, so adapter
        // notifications must follow every change to replies.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);

        replies = new ArrayList<>();
        replyAdapter = new VideoReplyAdapter(getLifecycleActivity(), replies, battleInfo, isMypage, isProfilePopup);
        replyAdapter.setListener(new VideoReplyAdapter.OnReplyActionListener() {
            @Override
            public void onProfileClick() {
                // In mypage or profile-popup mode the owner's profile is the screen underneath, so
                // the video activity is finished rather than a new popup being opened.
                if (isMypage || isProfilePopup) {
                    if (getLifecycleActivity() instanceof VideoPlayActivity) {
                        ((VideoPlayActivity) getLifecycleActivity()).finishWithResult();
                    }
                    if (getLifecycleActivity() instanceof VideoPlayActivity2) {
                        ((VideoPlayActivity2) getLifecycleActivity()).finishWithResult();
                    }
                } else {
                    Intent i = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                    i.putExtra("user_id", battleInfo.getUser_idx());
                    startActivity(i);
                }
            }

            @Override
            public void onReplyClick(View view, int position, ReplyInfo replyInfo) {
                String userIdx = replyInfo.getUserIdx();
                // Opens the tapped author's profile, except in mypage or profile-popup mode when
                // that author is the content owner; then the video activity is finished instead.
                if ((!isMypage && !isProfilePopup) ||
                        (!battleInfo.getUser_idx().equals(userIdx))) {
                    Intent i = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                    i.putExtra("user_id", userIdx);
                    startActivity(i);
                } else {
                    if (getLifecycleActivity() instanceof VideoPlayActivity) {
                        ((VideoPlayActivity) getLifecycleActivity()).finishWithResult();
                    }
                    if (getLifecycleActivity() instanceof VideoPlayActivity2) {
                        ((VideoPlayActivity2) getLifecycleActivity()).finishWithResult();
                    }
                }
            }

            @Override
            public void onReplyLongClick(View view, int position, ReplyInfo replyInfo, boolean admin) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                // The admin flag from the adapter only adds a prefix to the same delete prompt.
                if (admin) {
                    builder.setMessage("[Admin] " + getString(R.string.reply_delete_desc));
                } else {
                    builder.setMessage(R.string.reply_delete_desc);
                }
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // cancel
                    }
                });
                builder.setPositiveButton(R.string.mypage_post_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The new count is the loaded size minus the deleted comment; for example,
                        // 5 loaded give 4. The local list itself shrinks only when onChildRemoved
                        // fires.
                        int count = 0;
                        if (replies != null) {
                            count = replies.size() - 1;
                        }
                        ApiClient.getInstance(getLifecycleActivity()).getApi()
                                .updateContentComments(battleInfo.getUser_content_idx(), count)
                                .enqueue(new retrofit2.Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                                    }

                                    @Override
                                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

                                    }
                                });

                        // Removing the node triggers onChildRemoved on the listener below, which
                        // drops the item from replies and refreshes the adapter.
                        databaseRef.getReference("reply").child(battleInfo.getUser_content_idx())
                                .child(replyInfo.getKey()).removeValue();

                        Intent i = new Intent("com.britevia.amazer.ACTION_REPLY_CHANGE");
                        i.putExtra("content_idx", battleInfo.getUser_content_idx());
                        i.putExtra("count", count);
                        LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(i);
                    }
                });
                builder.show();
            }

            @Override
            public void onTranslateClick(View view, int position, ReplyInfo replyInfo) {
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop_action_reply_click", trackingName);

                // A VideoPlayActivity host also shows its own reply input with the same '@name '
                // text and target.
                if (getLifecycleActivity() instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) getLifecycleActivity())
                            .showReplyInput("@" + replyInfo.getUserName() + " ", replyInfo);
                }


                // Fills this fragment's input too and remembers the target, so that a send
                // starting with '@' becomes a re-comment to that author.
                String text = "@" + replyInfo.getUserName();
                if (!TextUtils.isEmpty(text)) {
                    replyInput.setText(text);
                    replyInput.setSelection(text.length());
                }

                replyTarget = replyInfo;
                replyInput.requestFocus();

                InputMethodManager imm = (InputMethodManager) getLifecycleActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(replyInput, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onFollowChanged() {
                // The broadcast below carries is_videopopup=true, so this fragment's own
                // followReceiver ignores it while other listeners update.
                followChanged = true;
                if (getLifecycleActivity() instanceof VideoPlayActivity) {
                    ((VideoPlayActivity) getLifecycleActivity()).updateFollowState(true, battleInfo);
                }
                Intent i = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
                i.putExtra("followyn", battleInfo.getFollowed_yn());
                i.putExtra("userIdx", battleInfo.getUser_idx());
                i.putExtra("is_videopopup", true);
                LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(i);
            }
        });
        recyclerView.setAdapter(replyAdapter);

        // Stored in a field so that the send, delete and onDestroyView code can rebuild references
        // from the same instance.
        databaseRef = com.google.firebase.database.FirebaseDatabase.getInstance();
        // Ascending by time, but each added child is inserted at index 0, so the list ends up
        // newest first. The returned listener is kept so onDestroyView can detach it.
        replyChildListener = databaseRef.getReference("reply").child(battleInfo.getUser_content_idx())
                .orderByChild("time")
                .addChildEventListener(new com.google.firebase.database.ChildEventListener() {
                    @Override
                    public void onChildAdded(com.google.firebase.database.DataSnapshot snapshot, String previousChildName) {
                        if (snapshot == null) {
                            return;
                        }

                        // Children that cannot be mapped to ReplyInfo are skipped; the key is
                        // stored so the item can be matched again on removal.
                        ReplyInfo replyInfo = snapshot.getValue(ReplyInfo.class);
                        if (replyInfo == null) {
                            return;
                        }
                        replyInfo.setKey(snapshot.getKey());

                        // 0번째 아이템이 보이고 있는지 체크.
                        boolean isReset = getFirstVisiblePosition() == 0;

                        // Prepending shifts every existing position by one; item 0 is also marked
                        // as changed so that it rebinds.
                        replies.add(0, replyInfo);
                        replyAdapter.notifyItemInserted(0);
                        replyAdapter.notifyItemChanged(0);

                        // Scrolls to the top after the user has posted, or when the top was
                        // already visible, so a reader at the top keeps seeing the newest comment;
                        // a reader scrolled further down stays in place.
                        if (scrollOnInsert || isReset) {
                            layoutManager.scrollToPosition(0);
                            lastFirstVisiblePos = -1;
                        }

                        try {
                            if (replies.size() > 0) {
                                rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onChildMoved(com.google.firebase.database.DataSnapshot snapshot, String previousChildName) {
                    }

                    @Override
                    public void onChildRemoved(com.google.firebase.database.DataSnapshot snapshot) {
                        if (snapshot == null) {
                            return;
                        }
                        // The key is the only field used to find the matching local item.
                        ReplyInfo replyInfo = snapshot.getValue(ReplyInfo.class);
                        replyInfo.setKey(snapshot.getKey());
                        ReplyInfo item = null;
                        // Removes only the first item whose key matches.
                        for (int nIndex = 0; nIndex < replies.size(); nIndex++) {
                            item = replies.get(nIndex);
                            if (item != null && item.getKey().equals(replyInfo.getKey())) {
                                replies.remove(item);
                                break;
                            }
                        }
                        // A full refresh follows, because the removed index is not tracked.
                        replyAdapter.notifyDataSetChanged();
                        try {
                            if (0 == replies.size()) {
                                rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                    }

                    @Override
                    public void onChildChanged(com.google.firebase.database.DataSnapshot snapshot, String previousChildName) {

                    }
                });

        // Registered on each view creation and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(followReceiver,
                new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));

        // Shows the admin identity passed in through the arguments, in the same format
        // onActivityResult uses.
        if (adminSelectInfo != null) {
            TextView tvAdmin = rootView.findViewById(R.id.tv_admin_user);

            tvAdmin.setVisibility(View.VISIBLE);
            tvAdmin.setText(adminSelectInfo.getUserIdx() + " " +
                    adminSelectInfo.getNickname() + " " + adminSelectInfo.getLoginId());
        }

        // Role 1 gets the admin picker: a tap chooses an identity, and a long press exports the
        // loaded comments.
        if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
            rootView.findViewById(R.id.iv_admin_select).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_admin_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 24 must match the check in onActivityResult.
                    Intent i = new Intent(getLifecycleActivity(), AdminSelectActivity.class);
                    startActivityForResult(i, 24);
                }
            });

            rootView.findViewById(R.id.iv_admin_select).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Exports whatever is loaded in replies at this moment; onPreExecute takes the
                    // copy.
                    new ExcelExportTask().execute();
                    return true;
                }
            });
        }

        // After 1300 ms shows the empty view if no child has arrived yet; after that, the add and
        // remove callbacks keep it up to date.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (0 == replies.size()) {
                        rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        }, 1300);

        return rootView;
    }

    /**
     * Set in onCreateView and used by the send, delete and teardown code; the listener field holds
     * what addChildEventListener returned.
     */
    private com.google.firebase.database.FirebaseDatabase databaseRef;
    private com.google.firebase.database.ChildEventListener replyChildListener;

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(followReceiver);

        // Rebuilds the same path and orderByChild("time") query that the listener was added to,
        // then detaches it from that query.
        databaseRef.getReference("reply").child(battleInfo.getUser_content_idx())
                .orderByChild("time")
                .removeEventListener(replyChildListener);

        super.onDestroyView();
    }

    /** The replies follow RTDB live, so a reload only redraws them. */
    public void reload() {
        // Does nothing before onCreateView, while the adapter is still null.
        if (replyAdapter != null) {
            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns -1 before the layout manager exists; otherwise it returns the layout manager's first
     * visible index, which onChildAdded compares with 0.
     */
    public int getFirstVisiblePosition() {
        if (layoutManager != null) {
            // findFirstVisibleItemPosition gives RecyclerView.NO_POSITION (-1) when no item is
            // laid out, so an empty list never counts as showing the top.
            lastFirstVisiblePos = layoutManager.findFirstVisibleItemPosition();
            return lastFirstVisiblePos;
        }
        return -1;
    }
}
