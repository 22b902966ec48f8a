/*
 * Lists vote candidates in one of three modes chosen with setListType. In voting mode each row
 * shows a check icon reflecting whether the user voted. In result mode each row shows its share of
 * mTotalVote as a percentage and as a bar scaled to mBarMaxWidth, with the user's own pick in
 * pink. In winner mode position 0 gets a larger first-place layout, and the other rows show a
 * rank, percentage and bar. onBindViewHolder picks goBindFirstView or goBindView from
 * getItemViewType, and taps on rows, avatars and check icons go to the VoteItemClickListener set
 * by setOnItemClickListener.
 */
package com.britevia.amazer.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.VoteUserInfo;

import java.util.ArrayList;
import java.util.Random;

public class VoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public modes for setListType. Any other value is bound like winner mode in goBindView, but
     * position 0 stays a normal row.
     */
    public static final int LIST_TYPE_NORMAL = 0;
    public static final int LIST_TYPE_RESULT = 1;
    public static final int LIST_TYPE_WINNER = 2;

    VoteItemClickListener clickListener;
    private Context mContext;
    private ArrayList<VoteUserInfo> mItems;
    private int mListType;
    /**
     * Pixel width of the bar at 100 percent, computed once from 142 dp.
     */
    private int mBarMaxWidth;
    /**
     * Denominator for every percentage; it stays 0 until setTotalVotes is called.
     */
    private long mTotalVote;
    /**
     * View types returned by getItemViewType; they are separate from the LIST_TYPE constants even
     * though their numbers overlap.
     */
    private final int ITEM_TYPE_1ST = 0;
    private final int ITEM_TYPE_NORMAL = 1;

    /**
     * Avatar placeholder colours. A new one is drawn at random on every bind, so a row's
     * placeholder may change colour each time it is rebound while its image loads.
     */
    private final ColorDrawable[] BG_COLOR_LIST = {
            new ColorDrawable(Color.parseColor("#EABCC1")),
            new ColorDrawable(Color.parseColor("#BCC2C1")),
            new ColorDrawable(Color.parseColor("#E0E8EB")),
            new ColorDrawable(Color.parseColor("#A39995")),
            new ColorDrawable(Color.parseColor("#A9ABA8")),
            new ColorDrawable(Color.parseColor("#DACBB7")),
            new ColorDrawable(Color.parseColor("#D2CBC4")),
            new ColorDrawable(Color.parseColor("#F6F6E3")),
            new ColorDrawable(Color.parseColor("#B7C9D8")),
            new ColorDrawable(Color.parseColor("#D2B8C4")),
            new ColorDrawable(Color.parseColor("#9BA9A6")),
            new ColorDrawable(Color.parseColor("#B5CDC8")),
            new ColorDrawable(Color.parseColor("#BEBFAA"))
    };

    /**
     * onVoteClick fires only from the check icon, which gets a listener only in voting mode.
     * Profile and row taps fire in every mode, including on the first-place row.
     */
    public static interface VoteItemClickListener {
        public void onProfileClick(View v, int position, VoteUserInfo info);
        public void onVoteClick(View v, int position, VoteUserInfo info);
        public void onRowClick(View v, int position, VoteUserInfo info);
    }

    public VoteAdapter(Context context, ArrayList<VoteUserInfo> items) {
        mContext = context;
        mItems = items;

        // The width is fixed for the adapter's whole life, using the context given here.
        mBarMaxWidth = CommonUtils.dpToPx(context, 142.0);
    }

    /**
     * Stores the divisor only; rows already bound keep their old percentages until they are bound
     * again.
     */
    public void setTotalVotes(long votes) {
        mTotalVote = votes;
    }

    /**
     * Stores the mode without notifying. Bound rows keep the old mode's look, and position 0
     * switches layout, only once the adapter is refreshed.
     */
    public void setListType(int type) {
        mListType = type;
    }

    @Override
    public int getItemViewType(int pos) {
        // Only winner mode gives position 0 the first-place layout; in the other modes every
        // position, including 0, uses the normal row.
        if (mListType == LIST_TYPE_WINNER && pos == 0) {
            return ITEM_TYPE_1ST;
        }
        return ITEM_TYPE_NORMAL;
    }

    public int getListType() {
        return mListType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == ITEM_TYPE_1ST) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_vote_1st, viewGroup, false);
            return new FirstViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_vote, viewGroup, false);
            return new VoteViewHolder(v);
        }
    }

    public ColorDrawable getRandomDrawbleColor() {
        int idx = new Random().nextInt(BG_COLOR_LIST.length);
        return BG_COLOR_LIST[idx];
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        int type = getItemViewType(position);
        if (type == ITEM_TYPE_1ST) {
            goBindFirstView(position, mItems.get(position), (FirstViewHolder) viewHolder);
        } else {
            goBindView(position, mItems.get(position), (VoteViewHolder) viewHolder);
        }
    }

    private void goBindFirstView(final int position, final VoteUserInfo info, FirstViewHolder viewHolder) {
        // Marks the holder as not recyclable, so once it leaves the screen RecyclerView does not
        // put it in the pool for reuse at other positions.
        viewHolder.setIsRecyclable(false);

        com.bumptech.glide.Glide.with(mContext).load(info.getProfile_img())
                .apply(new RequestOptions().placeholder(getRandomDrawbleColor()))
                .into(viewHolder.profileImage);

        viewHolder.nameText.setText(info.getFullname());
        viewHolder.profileImage.setOnClickListener(new FirstProfileClickListener(position, info));
        viewHolder.rootLayout.setOnClickListener(new FirstRowClickListener(position, info));

        double percent;
        // Votes are divided as doubles and scaled to a percentage: 25 votes out of 200 gives 12.5,
        // shown as "12.50%". A candidate with no votes gets 0 without any division.
        if (info.getVotes() > 0)
            percent = (info.getVotes() / (double) mTotalVote) * 100;
        else
            percent = 0;

        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        viewHolder.percentText.setText(String.format("%.2f", percent) + "%");
    }

    private void goBindView(final int position, final VoteUserInfo info, VoteViewHolder viewHolder) {
        viewHolder.setIsRecyclable(false);

        com.bumptech.glide.Glide.with(mContext).load(info.getProfile_img())
                .apply(new RequestOptions().placeholder(getRandomDrawbleColor()))
                .into(viewHolder.profileImage);

        viewHolder.nameText.setText(info.getFullname());
        viewHolder.profileImage.setOnClickListener(new VoteProfileClickListener(position, info));
        viewHolder.rootLayout.setOnClickListener(new VoteRootClickListener(position, info));

        // Voting mode hides the rank, bar and percentage, shows the check icon and sets the avatar
        // border to white.
        if (mListType == LIST_TYPE_NORMAL) {// vote
            viewHolder.rankText.setVisibility(View.GONE);
            viewHolder.progressView.setVisibility(View.GONE);
            viewHolder.percentText.setVisibility(View.GONE);
            viewHolder.checkIcon.setVisibility(View.VISIBLE);

            if (info.isVoted()) {
                viewHolder.checkIcon.setImageResource(R.drawable.icn_checkvote_on);
            } else {
                viewHolder.checkIcon.setImageResource(R.drawable.icn_checkvote_off);
            }

            viewHolder.profileImage.setBorderColor(Color.WHITE);
            // The check icon gets a click listener only in this mode; in the other modes it is
            // hidden.
            viewHolder.checkIcon.setOnClickListener(new VoteCheckClickListener(position, info));
        } else {// result
            if (mListType == LIST_TYPE_RESULT) {
                viewHolder.rankText.setVisibility(View.GONE);
                viewHolder.progressView.setVisibility(View.VISIBLE);
                viewHolder.percentText.setVisibility(View.VISIBLE);
                viewHolder.checkIcon.setVisibility(View.GONE);

                double percent;
                if (info.getVotes() > 0)
                    percent = (info.getVotes() / (double) mTotalVote) * 100;
                else
                    percent = 0;
                viewHolder.percentText.setText(String.format("%.2f", percent) + "%");

                // A zero share hides the bar instead of giving it zero width. Otherwise the width
                // is mBarMaxWidth times percent over 100, truncated: if mBarMaxWidth were 284 px,
                // 12.5 percent gives 35 px. If the layout params are not LinearLayout params, the
                // cast fails and the bar keeps its previous width.
                if (percent == 0) {
                    viewHolder.progressView.setVisibility(View.GONE);
                } else {
                    try {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.progressView.getLayoutParams();
                        int width = (int) (mBarMaxWidth * percent / 100);
                        params.width = width;

                        viewHolder.progressView.setLayoutParams(params);
                    } catch (Exception e) {

                    }
                }

                // A row the user voted for is coloured pink and returns early, skipping the purple
                // styling that ends the result and winner branches.
                if (info.isVoted()) {
                    viewHolder.progressView.setBackgroundResource(R.drawable.vote_row_progressbar_red);
                    viewHolder.percentText.setTextColor(Color.parseColor("#fc1084"));
                    viewHolder.profileImage.setBorderColor(Color.parseColor("#fc1084"));
                    return;
                }
            } else {// winner
                viewHolder.rankText.setVisibility(View.VISIBLE);
                viewHolder.progressView.setVisibility(View.VISIBLE);
                viewHolder.percentText.setVisibility(View.VISIBLE);
                viewHolder.checkIcon.setVisibility(View.GONE);

                // Shows the position counted from one. In winner mode position 0 is the
                // first-place row, so rows here read 2, 3 and so on.
                viewHolder.rankText.setText((position+1) + "");

                double percent;
                if (info.getVotes() > 0)
                    percent = (info.getVotes() / (double) mTotalVote) * 100;
                else
                    percent = 0;
                viewHolder.percentText.setText(String.format("%.2f", percent) + "%");

                // Same zero check and width calculation as in result mode.
                if (percent == 0) {
                    viewHolder.progressView.setVisibility(View.GONE);
                } else {
                    try {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.progressView.getLayoutParams();
                        int width = (int) (mBarMaxWidth * percent / 100);
                        params.width = width;

                        viewHolder.progressView.setLayoutParams(params);
                    } catch (Exception e) {

                    }
                }
            }
            // Reached by unvoted rows in result mode and by every row in winner mode, so winner
            // mode never shows whether the user voted.
            viewHolder.progressView.setBackgroundResource(R.drawable.vote_row_progressbar_purple);
            viewHolder.percentText.setTextColor(Color.parseColor("#9d17ee"));
            viewHolder.profileImage.setBorderColor(Color.WHITE);
        }
    }

    /**
     * Each listener class keeps the position and item from bind time and forwards them to one
     * callback; nothing happens while no listener is set. The first-place and normal profile
     * listeners both call onProfileClick, and both row listeners call onRowClick.
     */
    private class FirstProfileClickListener implements View.OnClickListener {
        private int pos;
        private VoteUserInfo info;

        public FirstProfileClickListener(int pos, VoteUserInfo info) {
            this.pos = pos;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onProfileClick(v, pos, info);
            }
        }
    }

    private class FirstRowClickListener implements View.OnClickListener {
        private int pos;
        private VoteUserInfo info;

        public FirstRowClickListener(int pos, VoteUserInfo info) {
            this.pos = pos;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onRowClick(v, pos, info);
            }
        }
    }

    /**
     * Forwards check-icon taps as onVoteClick; after inserts or removals the position can be stale
     * until the row is bound again.
     */
    private class VoteCheckClickListener implements View.OnClickListener {
        private int pos;
        private VoteUserInfo info;

        public VoteCheckClickListener(int pos, VoteUserInfo info) {
            this.pos = pos;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onVoteClick(v, pos, info);
            }
        }
    }

    private class VoteProfileClickListener implements View.OnClickListener {
        private int pos;
        private VoteUserInfo info;

        public VoteProfileClickListener(int pos, VoteUserInfo info) {
            this.pos = pos;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onProfileClick(v, pos, info);
            }
        }
    }

    private class VoteRootClickListener implements View.OnClickListener {
        private int pos;
        private VoteUserInfo info;

        public VoteRootClickListener(int pos, VoteUserInfo info) {
            this.pos = pos;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onRowClick(v, pos, info);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so nothing is bound.
        return mItems != null && mItems.size() > 0 ? mItems.size() : 0;
    }

    class FirstViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        CircleImageView profileImage;
        TextView nameText;
        TextView percentText;

        public FirstViewHolder(View v) {
            super(v);
            rootLayout = (LinearLayout)v.findViewById(R.id.layout_root);
            profileImage = (CircleImageView)v.findViewById(R.id.iv_profile_img);
            nameText = (TextView)v.findViewById(R.id.tv_profile_name);
            percentText = (TextView)v.findViewById(R.id.tv_percentage);
        }
    }

    /**
     * Holder for normal rows. progressView's parent must give it LinearLayout params for the width
     * change in goBindView to take effect.
     */
    class VoteViewHolder extends RecyclerView.ViewHolder {
        TextView rankText;
        TextView nameText;
        TextView percentText;
        CircleImageView profileImage;
        ImageView checkIcon;
        View progressView;
        LinearLayout rootLayout;

        public VoteViewHolder(View v) {
            super(v);
            rankText = (TextView)v.findViewById(R.id.tv_rank);
            nameText = (TextView)v.findViewById(R.id.tv_profile_name);
            percentText = (TextView)v.findViewById(R.id.tv_percentage);
            profileImage = (CircleImageView)v.findViewById(R.id.iv_profile_img);
            checkIcon = (ImageView)v.findViewById(R.id.iv_checked);
            progressView = v.findViewById(R.id.view_progress);
            rootLayout = (LinearLayout)v.findViewById(R.id.layout_root);
        }
    }

    /**
     * The listener is read at tap time, so it can be set after binding; null silences all three
     * callbacks.
     */
    public void setOnItemClickListener(VoteItemClickListener listener) {
        clickListener = listener;
    }
}
