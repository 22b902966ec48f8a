/*
 * Shows the replies posted on one battle item as a live list read from the Firebase path
 * "reply/<user content idx>" ordered by "time", and lets the user post a new reply. Users with
 * role 1 can pick an admin identity to post as, and an inner task can write a copy of the loaded
 * replies into an .xls sheet. The replyList created in onCreateView is handed to the ReplyAdapter,
 * and the export task snapshots it on the main thread. onCreateView attaches the Firebase child
 * listener and the follow-change receiver, and onDestroyView detaches both with the same path and
 * the same receiver instance.
 */
package com.britevia.amazer.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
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
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsLogger;
import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.data.AdminSelectInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ReplyInfo;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.adapter.ReplyAdapter;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class VideoPlayCommentFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated only once per fragment instance and kept across view recreation, so a second
     * onCreateView reuses the same views.
     */
    View rootView;

    ReplyAdapter replyAdapter;

    private RecyclerView replyRecycler;

    LinearLayoutManager layoutManager;

    BattleItemInfo battleItem;

    EditText replyInput;

    boolean isMypage, isProfilePopup;

    FirebaseDatabase database;

    private ChildEventListener replyListener;

    ArrayList<ReplyInfo> replyList;

    String tracking;

    /**
     * Set only when the fragment is opened as a reply to a specific user, and it carries only that
     * user's idx.
     */
    ReplyInfo replyTarget;

    /**
     * isSending lets onClick act only while it is false, so once a send starts, later taps on send
     * are ignored for as long as it stays true.
     */
    boolean isSending, hasSent;

    boolean isLoading;

    /**
     * Holds the last value computed by getFirstVisiblePosition, starting at -1.
     */
    int firstVisiblePosition = -1;

    /**
     * Queries the layout manager on each call and caches the answer, and returns -1 until
     * onCreateView has created the layout manager.
     */
    public int getFirstVisiblePosition() {

        if (layoutManager != null) {

            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

            return firstVisiblePosition;
        } else {

            return -1;
        }
    }

    AdminSelectInfo selectedAdmin;

    private Handler handler = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // result of the admin user selection screen
            case 24:

                if (resultCode == Activity.RESULT_OK) {

                    // The label shows idx, nickname and login id separated by spaces, the same
                    // format onCreateView uses for an admin passed in the arguments.
                    selectedAdmin = data.getParcelableExtra("admininfo");

                    TextView tvAdminUser = (TextView) rootView.findViewById(R.id.tv_admin_user);

                    if (selectedAdmin != null) {

                        tvAdminUser.setVisibility(View.VISIBLE);

                        tvAdminUser.setText(selectedAdmin.getUserIdx() + " " + selectedAdmin.getNickname() + " " + selectedAdmin.getLoginId());

                    } else {

                        // A RESULT_OK without an admin clears the label, while any other result
                        // code leaves the current selection untouched.
                        tvAdminUser.setVisibility(View.GONE);
                    }

                }

                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_send:

                // A message that fails the empty check returns before isSending is set, so the
                // user can retry at once.
                if (!isSending) {

                    String reply = replyInput.getText().toString();

                    if (TextUtils.isEmpty(reply)) {

                        Toast.makeText(getActivity(), "input reply message!", Toast.LENGTH_SHORT).show();

                        return;
                    }

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("country", MainActivity.userInfo.getCountry());
                    map.put("profileImgUrl", MainActivity.userInfo.getProfile_img());
                    map.put("userIdx", MainActivity.userInfo.getIdx());
                    map.put("userName", MainActivity.userInfo.getNickname());
                    map.put("message", reply);
                    // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces
                    // with its own clock at write time, and this "time" child is the key the list
                    // listener orders by.
                    map.put("time", ServerValue.TIMESTAMP);

                    // post as the selected admin user instead of the logged-in one
                    if (selectedAdmin != null) {

                        // Only the image, idx and name are replaced, so "country" still comes from
                        // the logged-in user even when posting as an admin.
                        map.put("profileImgUrl", "https://cdn.app.example/up/" + selectedAdmin.getUserImage());
                        map.put("userIdx", selectedAdmin.getUserIdx());
                        map.put("userName", selectedAdmin.getNickname());
                    }

                    isSending = true;

                    // The input is cleared and the keyboard hidden before the write completes, and
                    // the text is kept in reply for the callback.
                    replyInput.setText("");

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);

                    AnalyticsLogger.getInstance(getActivity()).logEvent("write_comments");

                    AnalyticsLogger.getInstance(getActivity()).logEvent("videopop_action_reply_complete", tracking);

                    hasSent = true;

                    int position = 0;

                    if (replyList != null) {

                        // The callback gets the list size plus one, so with 3 loaded replies it
                        // receives 4, or 0 if the list is absent.
                        position = replyList.size() + 1;
                    }

                    // push() creates a new unique child key under the item's reply node, so each
                    // send adds a reply rather than overwriting one.
                    database.getReference("reply")
                            .child(battleItem.getUser_content_idx())
                            .push()
                            .setValue(map, new ReplyWriteCallback(this, reply, position));
                }

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_comment, container, false);
        }

        // Requires arguments with a "battle_info" parcelable, since the user content idx read from
        // it builds every Firebase path here.
        battleItem = getArguments().getParcelable("battle_info");
        isMypage = getArguments().getBoolean("is_mypage", false);
        isProfilePopup = getArguments().getBoolean("is_profilepopup", false);
        tracking = getArguments().getString("tracking");
        selectedAdmin = getArguments().getParcelable("admin_info");

        replyInput = (EditText) rootView.findViewById(R.id.et_reply);

        String replyIdx = getArguments().getString("reply_useridx");
        String replyName = getArguments().getString("reply_username");

        // Both idx and name must be non-empty. For name "kim" the input becomes "@kim " with the
        // cursor at position 5, and the list scrolls after a 500 ms delay.
        if (!TextUtils.isEmpty(replyIdx) && !TextUtils.isEmpty(replyName)) {

            replyTarget = new ReplyInfo();
            replyTarget.setUserIdx(replyIdx);

            String reply = "@" + replyName + " ";
            replyInput.setText(reply);
            replyInput.setSelection(reply.length());

            handler.postDelayed(new ScrollToLastRunnable(this), 500);
        }

        // Without "is_new_play" set to true, the top bar and the reply input are hidden, so the
        // list can be read but nothing can be sent.
        if (!getArguments().getBoolean("is_new_play", false)) {

            rootView.findViewById(R.id.layout_top_bar).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_bottom_input).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.iv_back).setOnClickListener(new BackClickListener(this));
        rootView.findViewById(R.id.tv_send).setOnClickListener(this);

        replyRecycler = (RecyclerView) rootView.findViewById(R.id.list);
        replyRecycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        replyRecycler.setLayoutManager(layoutManager);

        replyList = new ArrayList<>();
        replyAdapter = new ReplyAdapter(getActivity(), replyList, battleItem, isMypage, isProfilePopup);
        replyAdapter.setOnItemClickListener(new ReplyItemClickListener(this));

        replyRecycler.setAdapter(replyAdapter);

        database = FirebaseDatabase.getInstance();
        // The returned listener is kept so that onDestroyView can remove exactly this
        // registration.
        replyListener = database.getReference("reply").child(battleItem.getUser_content_idx()).orderByChild("time").addChildEventListener(new ReplyChildEventListener(this));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));

        if (selectedAdmin != null) {

            TextView tvAdminUser = (TextView) rootView.findViewById(R.id.tv_admin_user);

            tvAdminUser.setVisibility(View.VISIBLE);

            tvAdminUser.setText(selectedAdmin.getUserIdx() + " " + selectedAdmin.getNickname() + " " + selectedAdmin.getLoginId());
        }

        // The admin picker is shown only to users whose role is 1.
        if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {

            rootView.findViewById(R.id.iv_admin_select).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.iv_admin_select).setOnClickListener(new AdminSelectClickListener(this));
            rootView.findViewById(R.id.iv_admin_select).setOnLongClickListener(new AdminSelectLongClickListener(this));
        }

        // Runs 1.3 s after the view is created, whatever the arguments say.
        handler.postDelayed(new HideTopBarRunnable(this), 1300);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Unregistering here pairs with each registration in onCreateView, so a recreated view
        // does not leave a second receiver behind.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(followReceiver);

        // Removes the listener from a query rebuilt with the same child key and "time" ordering,
        // which must match the one used when attaching it.
        database.getReference("reply").child(battleItem.getUser_content_idx()).orderByChild("time").removeEventListener(replyListener);

        super.onDestroyView();
    }

    /**
     * Field initializers run when the fragment is constructed, so this receiver exists before
     * onCreateView registers it.
     */
    private BroadcastReceiver followReceiver = new FollowChangedReceiver(this);

    /**
     * Must be started on the main thread: onPreExecute shows a loading dialog and copies
     * replyList, doInBackground writes the file from that copy, and onPostExecute reports the
     * outcome with a toast.
     */
    class adminReplyListTask extends AsyncTask<Void, Void, Void> {

        private LoadingDialog mDialog;

        private boolean mSuccess;

        private ArrayList<ReplyInfo> mReplies;

        private void writeExcelFile() {

            // The file is named from the content idx, so exporting the same item again writes to
            // the same path.
            String filename = battleItem.getContent_idx() + "_time.xls";

            File mDir = new File(Environment.getExternalStorageDirectory() + "/amazerAdmin");

            if (!mDir.exists()) {
                // mkdir creates only the last directory level, under external storage.
                mDir.mkdir();
            }

            WritableWorkbook workbook = null;

            try {

                File outputFile = new File(mDir + "/" + filename);

                workbook = Workbook.createWorkbook(outputFile);

                WritableSheet sheet = workbook.createSheet("admin", 0);

                writeSheetHeader(sheet);

                // Data rows start at 1 because row 0 holds the header.
                int row = 1;

                // If no copy was taken, iterating mReplies throws, the catch below swallows it,
                // mSuccess stays false and the failure toast is shown.
                for (ReplyInfo reply : mReplies) {

                    writeCell(sheet, reply, row++);
                }

                workbook.write();
                workbook.close();
                mSuccess = true;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // On success the workbook was already closed above, so this closes it only after a
                // failure part-way through.
                if (workbook != null && !mSuccess) {
                    try {
                        workbook.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        private void writeCell(WritableSheet sheet, ReplyInfo reply, int row) {

            try {

                // Columns 0 to 4 hold user idx, name, country, message and time, in the same order
                // as the header.
                sheet.addCell(new Label(0, row, reply.getUserIdx()));
                sheet.addCell(new Label(1, row, reply.getUserName()));
                sheet.addCell(new Label(2, row, reply.getCountry()));
                sheet.addCell(new Label(3, row, reply.getMessage()));

                // Falls back to the raw millisecond number as text if formatting throws. The "kk"
                // pattern gives hours 1 to 24.
                String time = reply.getTime() + "";
                try {
                    time = DateFormat.format("yyyy-MM-dd kk:mm", reply.getTime()).toString();
                } catch (Exception e) {
                }

                sheet.addCell(new Label(4, row, time));

            } catch (WriteException e) {
                e.printStackTrace();
            }
        }

        private void writeSheetHeader(WritableSheet sheet) {

            try {
                // Arial, 20 point, bold, with the last argument making it italic.
                WritableFont font = new WritableFont(WritableFont.ARIAL, 20, WritableFont.BOLD, true);
                WritableCellFormat cellFormat = new WritableCellFormat(font);

                sheet.addCell(new Label(0, 0, "유저 idx", cellFormat));
                sheet.addCell(new Label(1, 0, "닉네임", cellFormat));
                sheet.addCell(new Label(2, 0, "국가", cellFormat));
                sheet.addCell(new Label(3, 0, "댓글", cellFormat));
                sheet.addCell(new Label(4, 0, "시간", cellFormat));

            } catch (WriteException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs on a worker thread and reads the copy of replyList taken on the main thread in
            // onPreExecute.
            writeExcelFile();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is dismissed before the outcome toast is shown.
            mDialog.dismiss();

            if (mSuccess) {
                Toast.makeText(getActivity(), "excel file success!!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "excel file failed", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog = new LoadingDialog(getActivity());
            mDialog.show();

            mReplies = replyList != null ? new ArrayList<>(replyList) : null;
        }
    }
}
