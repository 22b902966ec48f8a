/*
 * Shows the comments of one piece of content in a bottom sliding panel and lets the user post,
 * delete and export them, using the Firebase Realtime Database node reply/<content idx> ordered by
 * "time". onCreate wires the panel, the list adapter and a child listener that adds new replies to
 * the top of the list and drops removed ones; onDestroy detaches that listener and the follow
 * receiver. Posting goes through CommentInputActivity, started for result 19, whose text reaches
 * sendReply; sendReply pushes to Firebase, then updates the server count, broadcasts it and
 * requests a notification. Result 24 selects an admin identity that sendReply posts as, and a long
 * press on the admin icon writes the loaded replies to a spreadsheet in the background.
 */
package com.britevia.amazer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.AdminSelectInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ReplyInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.request.AddCommentRequest;
import com.britevia.amazer.network.request.AddReCommentRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import jxl.write.Label;

import app.feed.VideoReplyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jxl.Workbook;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity behind the comment panel; onCreate must run first because every handler relies on
 * battleInfo, database, adapter and replies set there.
 */
public class CommentsActivity_new extends TypeKitBaseActivity implements View.OnClickListener {

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;

    private VideoReplyAdapter adapter;

    private FirebaseDatabase database;
    private ChildEventListener replyListener;

    private BattleItemInfo battleInfo;
    /**
     * Newest reply first, because onChildAdded inserts at index 0; the adapter holds this same
     * list, so each change here must be followed by an adapter notify call.
     */
    private ArrayList<ReplyInfo> replies;
    /**
     * User a mention reply is addressed to, taken from the launch extras or from a tapped reply;
     * sendReply reads it only when the message starts with "@".
     */
    private ReplyInfo replyTarget;

    /**
     * Chooses in exitWithAnimation between an immediate finish and a 300 ms scale-and-fade;
     * onCreate sets it to false.
     */
    private boolean animateExit;
    private float pivotX, pivotY;
    private boolean isMyPage;
	private boolean isProfilePopup;
    /**
     * Set just before CommentInputActivity starts so onPause can tell that the input screen caused
     * the pause; onResume clears it.
     */
    private boolean replyInputOpen;
    /**
     * Cache of the last first-visible row from getFirstVisiblePosition, reset to -1 once the list
     * jumps to the top.
     */
    private int firstVisiblePosition = -1;
    private String tracking;
	private boolean followChanged;
    /**
     * Created with the activity on the main thread, so every delayed step posted here runs on the
     * UI thread.
     */
    private Handler handler = new Handler();
    private SlidingUpPanelLayout slidingLayout;

    // Updates the follow state shown in the list when it was changed elsewhere
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts flagged is_videopopup come from onFollowChanged in this same activity and
            // are ignored, so it does not reapply its own change.
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String followYn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");
                if (intent.getBooleanExtra("is_videopopup", false)) {
                    return;
                }
                try {
                    // Only a change for this content's owner is applied, and it goes into the
                    // adapter's battle item, which supplies the follow state the list shows.
                    if (!TextUtils.isEmpty(userIdx) && userIdx.equals(battleInfo.getUser_idx()) && adapter != null) {
                        adapter.getBattleItem().setFollowed_yn(followYn);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {}
            }
        }
    };

    /**
     * Records that a pause broadcast went out so onResume sends exactly one matching resume
     * broadcast.
     */
    private boolean sentPauseBroadcast = false;

    /**
     * Identity to post as when set, from the launch extra "admin_info" or from request 24; null
     * means sendReply posts as the logged-in user.
     */
    private AdminSelectInfo adminSelect;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 24) {
            if (resultCode == RESULT_OK) {
                // An OK result without this extra clears the selection, and the label is hidden
                // below.
                adminSelect = data.getParcelableExtra("admininfo");
                TextView tv = findViewById(R.id.tv_admin_user);
                if (adminSelect != null) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(adminSelect.getUserIdx() + " " + adminSelect.getNickname() + " " + adminSelect.getLoginId());
                } else {
                    tv.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 19) {
            if (resultCode == RESULT_OK) {
                String message = data.getStringExtra("reply");
                // The returned text goes to sendReply as is; replyTarget, set before the input
                // screen opened, decides whether it counts as a mention.
                sendReply(message);
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reply:
                if (sending) {
                    return;
                }
                // Must be set before startActivityForResult, because onPause runs as soon as the
                // input screen covers this one.
                replyInputOpen = true;
				Intent intent = new Intent(CommentsActivity_new.this, CommentInputActivity.class);
				intent.putExtra("user_content_idx", battleInfo.getUser_content_idx());
				startActivityForResult(intent, 19);
				overridePendingTransition(0, 0);
                break;

            case R.id.tv_send:
                if (sending) {
                    return;
                }
                replyInputOpen = true;

				Intent intent2 = new Intent(CommentsActivity_new.this, CommentInputActivity.class);
				intent2.putExtra("user_content_idx", battleInfo.getUser_content_idx());
				startActivityForResult(intent2, 19);
				overridePendingTransition(0, 0);

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_comment);

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // A transparent fade color keeps the covered area from being dimmed as the panel slides.
        slidingLayout.setCoveredFadeColor(0x00000000);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Dragging the panel down to collapsed closes the activity with no transition.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // The panel is expanded 500 ms after creation, once the layout is in place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }, 500);

        // The panel takes three fifths of the screen height, e.g. a 2000 px screen gives 1200 px.
        int height = CommonUtils.getScreenHeight(CommentsActivity_new.this) * 3 / 5;
        final LinearLayout dragView = (LinearLayout) findViewById(R.id.dragView);
        ViewGroup.LayoutParams params = dragView.getLayoutParams();
        params.height = height;
        dragView.setLayoutParams(params);

		animateExit = false;
        // battleInfo is required: later steps call getUser_content_idx on it without a null check.
        battleInfo = getIntent().getParcelableExtra("battle_info");
        isMyPage = getIntent().getBooleanExtra("is_mypage", false);
        isProfilePopup = getIntent().getBooleanExtra("is_profilepopup", false);
        tracking = getIntent().getStringExtra("tracking");
        final String userIdx = getIntent().getStringExtra("reply_useridx");
        final String userName = getIntent().getStringExtra("reply_username");

        adminSelect = getIntent().getParcelableExtra("admin_info");

        findViewById(R.id.tv_reply).setOnClickListener(this);
        // Both extras are needed; the target gets only a user idx, and after 500 ms the input
        // opens prefilled with "@name ", so a message that still starts with "@" is sent as a
        // mention.
        if (!TextUtils.isEmpty(userIdx) && !TextUtils.isEmpty(userName)) {
            replyTarget = new ReplyInfo();
            replyTarget.setUserIdx(userIdx);

            final String mention = "@" + userName + " ";
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    replyInputOpen = true;
                    Intent intent = new Intent(CommentsActivity_new.this, CommentInputActivity.class);
                    intent.putExtra("user_content_idx", battleInfo.getUser_content_idx());
                    intent.putExtra("exist_msg", mention);
                    startActivityForResult(intent, 19);
                    overridePendingTransition(0, 0);
                }
            }, 500);
        }
        findViewById(R.id.tv_send).setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        replies = new ArrayList<>();

        // The adapter receives the same replies list that the Firebase listener fills.
        adapter = new VideoReplyAdapter(this, replies, battleInfo, isMyPage, isProfilePopup);
        adapter.setListener(new VideoReplyAdapter.OnReplyActionListener() {
            @Override
            public void onReplyClick(View v, int pos, ReplyInfo info) {
                String useridx = info.getUserIdx();
                // Tapping a reply by the content owner does nothing on the owner's page or profile
                // popup; any other reply opens that user's profile popup.
                if ((isMyPage || isProfilePopup) && battleInfo.getUser_idx().equals(useridx)) {

                } else {
                    Intent intent = new Intent(CommentsActivity_new.this, ProfilePopupActivity.class);
                    intent.putExtra("user_id", useridx);
                    startActivity(intent);
                }
            }

			@Override
			public void onFollowChanged() {
				followChanged = true;
				Intent intent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
				intent.putExtra("followyn", battleInfo.getFollowed_yn());
				intent.putExtra("userIdx", battleInfo.getUser_idx());
				intent.putExtra("is_videopopup", true);
				LocalBroadcastManager.getInstance(CommentsActivity_new.this).sendBroadcast(intent);
			}

            @Override
            public void onReplyLongClick(View v, int pos, final ReplyInfo info, boolean isAdmin) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CommentsActivity_new.this);
                if (isAdmin) {
                    builder.setMessage("[Admin] " + getString(R.string.reply_delete_desc));
                } else {
                    builder.setMessage(R.string.reply_delete_desc);
                }
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setPositiveButton(R.string.mypage_post_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The new count is taken before removal, e.g. 5 loaded replies give 4; the
                        // server update and the broadcast do not wait for the Firebase delete.
                        final int count = replies != null ? replies.size() - 1 : 0;
                        ApiClient.getInstance(CommentsActivity_new.this).getApi().updateContentComments(battleInfo.getUser_content_idx(), count).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                            }
                        });

                        // Removing the node makes Firebase call onChildRemoved, which takes the
                        // reply out of the list.
                        database.getReference("reply").child(battleInfo.getUser_content_idx()).child(info.getKey()).removeValue();
                        Intent intent = new Intent("com.britevia.amazer.ACTION_REPLY_CHANGE");
                        intent.putExtra("content_idx", battleInfo.getUser_content_idx());
                        intent.putExtra("count", count);
                        LocalBroadcastManager.getInstance(CommentsActivity_new.this).sendBroadcast(intent);
                    }
                });
                builder.show();
            }

            @Override
            public void onProfileClick() {
                // The owner header opens a profile only when this screen was not launched from the
                // owner's page or profile popup.
                if (!isMyPage && !isProfilePopup) {
                    Intent intent = new Intent(CommentsActivity_new.this, ProfilePopupActivity.class);
                    intent.putExtra("user_id", battleInfo.getUser_idx());
                    startActivity(intent);
                }
            }

			@Override
			public void onTranslateClick(View v, int pos, final ReplyInfo info) {
				AnalyticsHelper.getInstance(CommentsActivity_new.this).logEventWithValue("videopop_action_reply_click", tracking);
				final String mention = "@" + info.getUserName();
				replyTarget = info;

				replyInputOpen = true;
				Intent intent = new Intent(CommentsActivity_new.this, CommentInputActivity.class);
				intent.putExtra("user_content_idx", battleInfo.getUser_content_idx());
				intent.putExtra("exist_msg", mention);
				startActivityForResult(intent, 19);
				overridePendingTransition(0, 0);
			}
		});
        recyclerView.setAdapter(adapter);

        database = FirebaseDatabase.getInstance();
        // With orderByChild("time") Firebase delivers existing replies oldest first and then new
        // ones; inserting each at index 0 gives newest first, e.g. times 1, 2, 3 become [3, 2, 1].
        replyListener = database.getReference("reply").child(battleInfo.getUser_content_idx()).orderByChild("time").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot != null) {
                    ReplyInfo info = dataSnapshot.getValue(ReplyInfo.class);
                    if (info != null) {
                        info.setKey(dataSnapshot.getKey());

                        // Read before the insert: a user already at the top follows the new reply,
                        // while a user scrolled down keeps their place.
                        int pos = getFirstVisiblePosition();
                        boolean visible = false;
                        if (pos == 0) {
                            visible = true;
                        }

                        replies.add(0, info);
                        adapter.notifyItemInserted(0);
                        adapter.notifyItemChanged(0);

                        // Follow new replies when the list is already at the top or the user just sent one
                        if (scrollToTop || visible) {
                            layoutManager.scrollToPosition(0);
                            firstVisiblePosition = -1;
                            scrollToTop = false;
                        }

                        // Hides the empty placeholder once any reply exists.
                        try {
                            if (replies.size() > 0) {
                                findViewById(R.id.layout_empty).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {}
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    // Matching is by Firebase key, and only the first reply with that key is
                    // removed before the whole list is refreshed.
                    ReplyInfo info = dataSnapshot.getValue(ReplyInfo.class);
                    info.setKey(dataSnapshot.getKey());

                    for (int i = 0; i < replies.size(); i++) {
                        ReplyInfo temp = replies.get(i);
                        if (temp != null) {
                            if (temp.getKey().equals(info.getKey())) {
                                replies.remove(temp);
                                break;
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                    try {
                        // Shows the empty placeholder again after the last reply is deleted.
                        if (replies.size() == 0) {
                            findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));

        if (adminSelect != null) {
            TextView tv = findViewById(R.id.tv_admin_user);
            tv.setVisibility(View.VISIBLE);
            tv.setText(adminSelect.getUserIdx() + " " + adminSelect.getNickname() + " " + adminSelect.getLoginId());
        }

        // Admin controls appear only when the logged-in user's role is 1.
        if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
            findViewById(R.id.iv_admin_select).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_admin_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CommentsActivity_new.this, AdminSelectActivity.class);
                    startActivityForResult(intent, 24);
                }
            });

            // Returning true consumes the long press, so the tap listener does not also fire
            // when the finger lifts.
            findViewById(R.id.iv_admin_select).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Starts the spreadsheet export off the UI thread; returning true stops the
                    // tap listener from also opening AdminSelectActivity.
                    new ExcelExportTask().execute();
                    return true;
                }
            });
        }

        // With no replies neither child callback runs, so this single check after 1300 ms is the
        // only step that sets the placeholder for content without replies.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (replies.size() == 0) {
                        findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.layout_empty).setVisibility(View.GONE);
                    }
                } catch (Exception e) {}
            }
        },  1300);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(followReceiver);
        database.getReference("reply").child(battleInfo.getUser_content_idx()).orderByChild("time").removeEventListener(replyListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!replyInputOpen) {
            Intent intent = new Intent("com.britevia.amazer.ACTION_COMMENT_PAUSE");
            intent.putExtra("content_idx", battleInfo.getUser_content_idx());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            sentPauseBroadcast = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume broadcast is sent 100 ms later and only after a matching pause broadcast.
        if (sentPauseBroadcast) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.britevia.amazer.ACTION_COMMENT_RESUME");
                    intent.putExtra("content_idx", battleInfo.getUser_content_idx());
                    LocalBroadcastManager.getInstance(CommentsActivity_new.this).sendBroadcast(intent);
                }
            }, 100);
            sentPauseBroadcast = false;
        }

        // Cleared on every resume so the next pause is judged afresh.
        replyInputOpen = false;
    }

    /**
     * Scales the content view to zero around pivotX/pivotY while fading it out over 300 ms, then
     * finishes in onAnimationEnd; when animateExit is false it finishes at once.
     */
    public void exitWithAnimation() {
        if (!animateExit) {
            finish();
            overridePendingTransition(0, 0);

            return;
        }

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(300);

        Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, pivotX, pivotY);
		animationSet.addAnimation(scale);

        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		animationSet.addAnimation(anim);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

		getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(animationSet);
    }

    /**
     * Returns -1 without a layout manager; LinearLayoutManager also returns -1 when no row is
     * visible.
     */
    public int getFirstVisiblePosition() {
        if (layoutManager != null) {
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

            return firstVisiblePosition;

        } else {
            return -1;
        }
    }

    /**
     * scrollToTop is set by sendReply so the user's own reply is scrolled into view when it
     * arrives; sending blocks opening new input until Firebase answers.
     */
    private boolean scrollToTop, sending;

    /**
     * Needs MainActivity.userInfo to be non-null, since its fields fill the reply map.
     */
    public void sendReply(final String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("country", MainActivity.userInfo.getCountry());
        map.put("profileImgUrl", MainActivity.userInfo.getProfile_img());
        map.put("userIdx", MainActivity.userInfo.getIdx());
        map.put("userName", MainActivity.userInfo.getNickname());
        map.put("message", message);
        // The server fills in the timestamp, so the "time" ordering does not depend on the device
        // clock.
        map.put("time", ServerValue.TIMESTAMP);
 
        // An admin selection replaces the image, idx and name, but the country stays the logged-in
        // user's.
        if (adminSelect != null) {
			String profileUrl = "https://cdn.media-host.example/up/" + adminSelect.getUserImage();
            map.put("profileImgUrl", profileUrl);
            map.put("userIdx", adminSelect.getUserIdx());
            map.put("userName", adminSelect.getNickname());
        }

        sending = true;

        AnalyticsHelper.getInstance(this).logEvent("write_comments");
        AnalyticsHelper.getInstance(this).logEventWithValue("videopop_action_reply_complete", tracking);

        scrollToTop = true;
        // The count is predicted before the push, e.g. 4 loaded replies give 5.
        final int count = replies != null ? replies.size() + 1 : 0;
        // push() adds a child under a new unique key, which the child listener then delivers to
        // onChildAdded.
        database.getReference("reply").child(battleInfo.getUser_content_idx()).push().setValue(map, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(final DatabaseError databaseError, DatabaseReference databaseReference) {
				if (databaseError == null) {
					try {
						// A message counts as a mention only if it starts with "@" and a reply
						// target is set.
						boolean isMultiLine = message.startsWith("@");
						String toUserIdx = null;

                        if (isMultiLine && replyTarget != null) {
                            toUserIdx = replyTarget.getUserIdx();
                        }
						ApiClient.getInstance(CommentsActivity_new.this).getApi().updateContentComments(battleInfo.getUser_content_idx(), count).enqueue(new Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
							}
						});

						Intent intent = new Intent("com.britevia.amazer.ACTION_REPLY_CHANGE");
						intent.putExtra("content_idx", battleInfo.getUser_content_idx());
						intent.putExtra("count", count);
						LocalBroadcastManager.getInstance(CommentsActivity_new.this).sendBroadcast(intent);

						// A mention notifies the mentioned user; otherwise the content owner is notified unless it is the logged-in user
						if (isMultiLine && replyTarget != null) {
							new AddReCommentRequest(CommentsActivity_new.this, battleInfo.getUser_content_idx(), battleInfo.getUser_idx(),
							        toUserIdx, message, adminSelect != null ? adminSelect.getUserIdx() : null).execute(CommentsActivity_new.this);
						} else if (!AppGlobals.AppPrefs.getLoginIdx(CommentsActivity_new.this).equals(battleInfo.getUser_idx())) {
							new AddCommentRequest(CommentsActivity_new.this, battleInfo.getUser_content_idx(), battleInfo.getUser_idx(), message,
							        adminSelect != null ? adminSelect.getUserIdx() : null).execute(CommentsActivity_new.this);
						}

					} catch (Exception e) {
					}
				}

				// Runs after success or failure, so a failed push does not block later input.
				sending = false;
			}
		});
    }

	/**
	 * Copies replies on the main thread in onPreExecute, so the background write reads a fixed
	 * list while the Firebase listener keeps changing the original.
	 */
	private class ExcelExportTask extends AsyncTask<Void, Void, Void> {
		private LoadingDialog2 progressDialog;
		private ArrayList<ReplyInfo> snapshot;
		/**
		 * Becomes true only after the workbook is written and closed; onPostExecute picks the
		 * toast from it.
		 */
		private boolean exported;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			snapshot = new ArrayList<>(replies);
			progressDialog = new LoadingDialog2(CommentsActivity_new.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			exportExcel();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();

			if (exported) {
				Toast.makeText(CommentsActivity_new.this, "excel file success!!!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CommentsActivity_new.this, "excel file failed", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Names the file from getContent_idx and writes it to a folder on external storage; mkdir
		 * creates only that last folder level.
		 */
		private void exportExcel() {
			String fileName = battleInfo.getContent_idx() + "_time.xls";
			String outPath = Environment.getExternalStorageDirectory() + "/amazerAdmin";

			File file = new File(outPath);
			if (!file.exists()) {
				file.mkdir();
			}

			WritableWorkbook workbook = null;
			try {
				workbook = Workbook.createWorkbook(new File(outPath + "/" + fileName));
				WritableSheet sheet = workbook.createSheet("admin", 0);
				writeHeader(sheet);

				// Row 0 holds the header, so replies start at row 1 in list order, newest first.
				int index = 1;
				for (ReplyInfo info : snapshot) {
					writeReplyRow(sheet, info, index);
					index++;
				}

				workbook.write();
				workbook.close();
				// Cleared so the finally block does not close the workbook a second time.
				workbook = null;
				exported = true;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (workbook != null) {
					try {
						workbook.close();
					} catch (Exception e) {}
				}
			}
		}

		/**
		 * Writes five header cells in row 0 in bold italic 20-point Arial; a write failure is
		 * logged and the export goes on.
		 */
		private void writeHeader(WritableSheet sheet) {
			try {
				WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 20, WritableFont.BOLD, true);
				WritableCellFormat cellFormat = new WritableCellFormat(cellFont);

				sheet.addCell(new Label(0, 0, "유저 idx", cellFormat));
				sheet.addCell(new Label(1, 0, "닉네임", cellFormat));
				sheet.addCell(new Label(2, 0, "국가", cellFormat));
				sheet.addCell(new Label(3, 0, "댓글", cellFormat));
				sheet.addCell(new Label(4, 0, "시간", cellFormat));
			} catch (WriteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Puts a reply's user idx, name, country, message and time into columns 0 to 4 of the
		 * given row.
		 */
		private void writeReplyRow(WritableSheet sheet, ReplyInfo info, int row) {
			Label cell;
			try {
				cell = new Label(0, row, info.getUserIdx());
				sheet.addCell(cell);

				cell = new Label(1, row, info.getUserName());
				sheet.addCell(cell);

				cell = new Label(2, row, info.getCountry());
				sheet.addCell(cell);

				cell = new Label(3, row, info.getMessage());
				sheet.addCell(cell);

				// Falls back to the raw time value as text when formatting throws.
				String time = "" + info.getTime();
				try {
					time = DateFormat.format("yyyy-MM-dd kk:mm", info.getTime()).toString();
				} catch (Exception e) {}

				cell = new Label(4,row, time);
				sheet.addCell(cell);

			} catch (WriteException e) {
				e.printStackTrace();
			}
		}
	}

}
