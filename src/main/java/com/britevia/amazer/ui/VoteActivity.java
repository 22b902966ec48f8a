/*
 * Shows one vote event, chosen by the vote_hash intent extra, as a banner, details, a D-day
 * counter and a list of candidates the user can vote for. onCreate wires the views and the adapter
 * listener, then loadVoteInfo fetches the event through the Retrofit API. bindVoteInfo fills the
 * header and appends the candidates, and updateVoteState turns the remaining-ticket count into an
 * adapter vote mode, sorting by votes once voting is closed or used up. castVote posts one vote
 * and, on success, adjusts the cached VoteInfo and candidate locally instead of reloading. The
 * candidates list is shared with VoteAdapter, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.britevia.amazer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.ConfirmDialog;
import com.britevia.amazer.common.ConfirmDialog2;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.retrofit.VoteInfo;
import com.britevia.amazer.data.retrofit.VoteParentInfo;
import com.britevia.amazer.data.retrofit.VoteUserInfo;
import com.britevia.amazer.network.ApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.feed.VoteAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoteActivity extends TypeKitBaseActivity implements View.OnClickListener{

    /**
     * Key of the vote event; onCreate finishes the activity when it is empty, and castVote sends
     * it back as vote_hash.
     */
    private String voteHash;
    /**
     * Last event bound by bindVoteInfo and null before the first successful load; rows exist only
     * after a load, so the row handlers and castVote can read it.
     */
    private VoteInfo voteInfo;

    /**
     * The same list instance is handed to VoteAdapter, so it is cleared and refilled rather than
     * replaced.
     */
    private ArrayList<VoteUserInfo> candidates;

    private RecyclerView recyclerView;
    private VoteAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog2 loadingDialog;

    /**
     * Sorts candidates by votes in descending order, because it returns 1 when the first has fewer
     * votes; for example votes 5, 9, 2 become 9, 5, 2.
     */
    private Comparator<VoteUserInfo> votesComparator = new Comparator<VoteUserInfo>() {
        @Override public int compare(VoteUserInfo one, VoteUserInfo other) {
            return one.getVotes() < other.getVotes() ? 1 : one.getVotes() == other.getVotes() ? 0 : -1;
        }
    };

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_vote);

        voteHash = getIntent().getStringExtra("vote_hash");

        if (TextUtils.isEmpty(voteHash)) {
            finish();
            return;
        }

        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // bindVoteInfo appends to candidates, so the list is emptied first or a refresh
                // would show every candidate twice.
                candidates.clear();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadVoteInfo();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        candidates = new ArrayList<>();

        adapter = new VoteAdapter(this, candidates);

        adapter.setListener(new VoteAdapter.VoteListener() {
            @Override public void onProfileClick(View v, int position, VoteUserInfo item) {
                // 게스트 차단
                if (CommonUtils.showGuestPopup(VoteActivity.this)) {
                    return;
                }
                Intent intent = new Intent(VoteActivity.this, ProfilePopupActivity.class);
                intent.putExtra("user_id", item.getUser_idx());
                startActivity(intent);
            }

            @Override public void onRowClick(View v, int position, VoteUserInfo item) {
                Intent intent = new Intent(VoteActivity.this, VoteUserDetailActivity.class);
                intent.putExtra("keyword", voteInfo.getSubtitle());

                Bundle bundle = new Bundle();
                bundle.putParcelable("vote_user_info", item);

                intent.putExtra("infos", bundle);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            @Override public void onCheckClick(View v, int position, VoteUserInfo item) {
                // 게스트 차단
                if (CommonUtils.showGuestPopup(VoteActivity.this)) {
                    return;
                }

                // Only rows in vote mode 0 that the user has not yet voted for react to the check
                // button.
                if(adapter.getVoteMode() == 0 && !item.isVoted()) {
                    // An available count of -2 marks a vote that has not started, so a notice is
                    // shown instead of the confirmation.
                    if(voteInfo != null && voteInfo.getAvailable() == -2) {
                        new ConfirmDialog(VoteActivity.this, "Voting hasn't started yet.", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {

                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialog) {

                            }
                        }).show();
                    } else {
                        new ConfirmDialog2(VoteActivity.this, item.getFullname(), new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                // The vote is posted only after the user confirms the candidate's
                                // name in the dialog.
                                castVote(position, item);
                            }
                        }).show();
                    }

                }

            }
        });

        recyclerView.setAdapter(adapter);


        findViewById(R.id.iv_banner_img).requestFocus();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_prize_for_winners).setOnClickListener(this);
        findViewById(R.id.iv_banner_img).setOnClickListener(this);


        ImageView imgBanner = findViewById(R.id.iv_banner_img);
        // Sizes the banner to the screen width in the ratio 100.8 : 360, so a wider screen gets a
        // proportionally taller banner; integer division drops any fraction.
        int calculateImageHeight = (CommonUtils.getScreenWidth(this) * CommonUtils.dpToPx(this, 100.8)) / CommonUtils.dpToPx(this, 360.0);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imgBanner.getLayoutParams();
        params.height = calculateImageHeight;
        imgBanner.setLayoutParams(params);

        loadVoteInfo();
    }

    private void loadVoteInfo() {
        // The dialog is created once and reused by every later load and by castVote.
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog2(VoteActivity.this);
        }

        loadingDialog.show();

        ApiClient.getInstance(this).getApi()
                .getVote("https://api.service.example/votes", voteHash)
                .enqueue(new Callback<VoteParentInfo>() {
                    @Override
                    public void onResponse(Call<VoteParentInfo> call, Response<VoteParentInfo> response) {
                        // Both callbacks stop the pull-to-refresh spinner and close the loading
                        // dialog, so neither stays up after a failed request.
                        swipeRefreshLayout.setRefreshing(false);
                        loadingDialog.dismiss();
                        // Only a 200 reply with a body is bound; any other outcome leaves the
                        // screen as it was.
                        if(response.isSuccessful() && response.code() == 200) {
                            VoteInfo info = response.body().getData();
                            bindVoteInfo(info);
                        }
                    }

                    @Override
                    public void onFailure(Call<VoteParentInfo> call, Throwable t) {
                        swipeRefreshLayout.setRefreshing(false);
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Fills the header, appends the candidates and then applies the vote state; a null event is
     * ignored and leaves voteInfo unchanged.
     */
    private void bindVoteInfo(VoteInfo info) {
        if(info == null) {
            return;
        }
        voteInfo = info;

        ((TextView)findViewById(R.id.tv_title)).setText(info.getTitle());

        TextView tvDDay = findViewById(R.id.tv_dday);
        try {
            // Both current_date and end_date are parsed with this pattern, so a server date in
            // another form throws and is caught below.
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZZZZZ" );

            long current_date = dateFormat.parse(info.getCurrent_date()).getTime();
            long end_date = dateFormat.parse(info.getEnd_date()).getTime();
            // Once the end date has passed, the D-day badge and its divider line are hidden.
            if(end_date < current_date) {
                findViewById(R.id.view_top_line).setVisibility(View.GONE);
                tvDDay.setVisibility(View.GONE);
            } else {
                // The remaining days are rounded up by adding one to the whole days left: an end
                // 36 hours after current_date gives 1 + 1, which is shown as D-2, and an end 10
                // minutes away gives D-1.
                tvDDay.setText("D-" + (((end_date-current_date)/(60*60*24*1000)) + 1));
            }
        } catch (Exception e) {
            // If parsing fails, the D-day view keeps whatever text and visibility the layout gave
            // it.
            e.printStackTrace();
        }


        ((TextView)findViewById(R.id.tv_content_title)).setText(info.getSubtitle());
        ((TextView)findViewById(R.id.tv_content_desc)).setText(info.getDescription());
        ((TextView)findViewById(R.id.tv_content_dates)).setText(info.getStart_date().substring(0, 10) + " ~ " + info.getEnd_date().substring(0, 10) + " (" + info.getTimezone_abbr() + ")");


        ImageView iv = findViewById(R.id.iv_banner_img);

        Glide.with(VoteActivity.this)
                .load(info.getBanner())
                .into(iv);

        ((TextView)findViewById(R.id.tv_prize_for_winners)).setText(info.getGuide_link_text());
        ((TextView)findViewById(R.id.tv_vote_middle_desc)).setText(info.getVote_limit() + " vote ticket given every 24 hours");


        // New candidates are appended to the shared list, which the refresh listener has already
        // cleared.
        ArrayList<VoteUserInfo> newCandidates = info.getCandidates();
        if(newCandidates != null && newCandidates.size() > 0) {
            candidates.addAll(newCandidates);
        }

        // The adapter is notified inside updateVoteState, which also sorts the list for closed or
        // used-up votes.
        updateVoteState(voteInfo);
    }

    /**
     * Posts a vote for one candidate and updates voteInfo and the candidate in place, so the list
     * reflects the vote without a reload.
     */
    private void castVote(int position, VoteUserInfo info) {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog2(VoteActivity.this);
        }

        loadingDialog.show();

        // The request sends the event type, the event hash and the target user's hash as form
        // parameters.
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", voteInfo.getType());
        param.put("vote_hash", voteHash);
        param.put("target_user_hash", info.getUser_hash());

        ApiClient.getInstance(this).getApi()
                .postVote("https://api.service.example/votes", param)
                .enqueue(new Callback<VoteParentInfo>() {
                    @Override
                    public void onResponse(Call<VoteParentInfo> call, Response<VoteParentInfo> response) {
                        loadingDialog.dismiss();
                        VoteParentInfo result = response.body();

                        // A success is mirrored locally: with 3 tickets left, available drops to
                        // 2, total_votes and the candidate's votes rise by one, and the candidate
                        // is marked voted.
                        if(response.isSuccessful() && response.code() == 200) {
                            // success
                            voteInfo.setAvailable(voteInfo.getAvailable() - 1);
                            voteInfo.setTotal_votes(voteInfo.getTotal_votes() + 1);
                            info.setVotes(info.getVotes() + 1);
                            info.setVoted(true);

                            // When available reaches 0 here, updateVoteState switches the adapter
                            // to mode 1 and re-sorts by votes.
                            updateVoteState(voteInfo);
                        } else {
                            // error
                            try {
                                // The server's error name is read from the error body. If parsing
                                // fails, result keeps response.body(), which Retrofit leaves null
                                // for a non-2xx reply, so the generic system error is shown.
                                Gson gson = new GsonBuilder().create();
                                result = gson.fromJson(response.errorBody().string(), VoteParentInfo.class);
                            } catch (Exception e) {

                            }

                            // Known error names map to their own messages, and any other name
                            // falls back to the system error string.
                            if (result != null) {
                                String errorName = result.getName();
                                // DUPLICATED_VOTE_TARGET: 이미 투표한 대상임
                                if("DUPLICATED_VOTE_TARGET".equals(errorName)) {
                                    new ConfirmDialog(VoteActivity.this, "duplicated vote target!", null, null).show();
                                } else if("VOTE_FAIL".equals(errorName)) {
                                    new ConfirmDialog(VoteActivity.this, "vote fail!", null, null).show();
                                } else if("VOTE_WAIT".equals(errorName)) {
                                    new ConfirmDialog(VoteActivity.this, "Voting hasn't started yet!", null, null).show();
                                } else if("VOTE_END".equals(errorName)) {
                                    new ConfirmDialog(VoteActivity.this, "vote end!", null, null).show();
                                }else {
                                    new ConfirmDialog(VoteActivity.this, getString(R.string.system_error), null, null).show();
                                }
                            } else {
                                new ConfirmDialog(VoteActivity.this, getString(R.string.system_error), null, null).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VoteParentInfo> call, Throwable t) {
                        // A network failure only closes the loading dialog and shows no message.
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * refresh vote state
     */
    private void updateVoteState(VoteInfo voteInfo) {
        // The middle bar is reset to visible and its description to invisible on every call, and
        // the mode branches below override this.
        findViewById(R.id.layout_middle_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_vote_middle_desc).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.tv_vote_middle_available_count)).setText((voteInfo.getAvailable() >= 0 ? voteInfo.getAvailable() + "" : "0"));

        // An available count of -1 means voting is closed: the ticket bar is hidden, mode 2 is set
        // and candidates are ranked by votes.
        if(voteInfo.getAvailable() == -1) {
            findViewById(R.id.layout_middle_bar).setVisibility(View.GONE);
            adapter.setVoteMode(2);

            Collections.sort(candidates, votesComparator); // 투표 수 내림차순 정렬
        } else if(voteInfo.getAvailable() == 0) {
            // 투표권 다씀
            findViewById(R.id.tv_vote_middle_desc).setVisibility(View.VISIBLE);
            // Mode 1 with the description shown: no tickets left, and the ranking is sorted by
            // votes.
            adapter.setVoteMode(1);

            Collections.sort(candidates, votesComparator); // 투표 수 내림차순 정렬
        }  else if(voteInfo.getAvailable() == -2) {
            // 투표시작전
            findViewById(R.id.tv_vote_middle_desc).setVisibility(View.VISIBLE);
            // Mode 0 with the description shown: voting has not started, and onCheckClick shows
            // the not-started notice for this count.
            adapter.setVoteMode(0);
        } else {
            adapter.setVoteMode(0);
        }

        // The adapter receives the event's total vote count each time the state is applied.
        adapter.setTotalVotes(voteInfo.getTotal_votes());

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_back:
                this.finish();
            break;
            case R.id.iv_banner_img:
            case R.id.tv_prize_for_winners:
                // Opening the guide needs a loaded event and a guide link that is neither empty
                // nor the literal text "null".
                if (voteInfo == null || TextUtils.isEmpty(voteInfo.getGuide_link()) || "null".equals(voteInfo.getGuide_link())) {
                    return;
                }

                Intent intent = new Intent(this, NoticePopupActivity.class);
                intent.putExtra("is_post_banner", true);
                intent.putExtra("url", voteInfo.getGuide_link());
                startActivity(intent);
                break;
        }
    }
}
