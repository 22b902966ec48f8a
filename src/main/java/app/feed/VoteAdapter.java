/*
 * Lists vote candidates in one of three looks chosen by voteMode: 0 shows a check icon for casting
 * a vote, 1 shows each candidate's share as a percentage with a proportional bar and highlights
 * the voted candidate, and any other value shows ranks. In mode 2 the first position uses a
 * separate layout and holder type. Shares are each candidate's votes divided by the totalVotes set
 * from outside. The setters only store values, so the caller sets mode and total before rows are
 * bound. Taps on the profile, the row or the check icon are sent to the VoteListener with the
 * position and candidate.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.VoteUserInfo;

import java.util.ArrayList;
import java.util.Random;

public class VoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<VoteUserInfo> users;

    /**
     * View type codes. TOP_ROW is used only for position 0 in mode 2.
     */
    private final int TOP_ROW = 0, ROW = 1;
    /**
     * Starts at 0, so rows show the voting look until setVoteMode is called.
     */
    private int voteMode;

    private VoteListener listener;
    /**
     * Pixel width of a full bar, which stands for 100 percent. It is computed once from 142dp in
     * the constructor.
     */
    private int progressWidth;
    /**
     * Denominator for every percentage. It starts at 0 until setTotalVotes is called.
     */
    private long totalVotes;

    /**
     * Thirteen solid placeholders, one of which is picked at random while a profile image loads.
     */
    private final ColorDrawable[] colors = new ColorDrawable[]{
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

    public VoteAdapter(Context context, ArrayList<VoteUserInfo> users) {
        this.context = context;
        this.users = users;
        progressWidth = CommonUtils.dpToPx(context, 142.0);
    }

    public int getVoteMode() {
        return voteMode;
    }

    public ColorDrawable randomColor() {
        // A new Random is made on each call and picks an index from 0 to colors.length - 1, so a
        // rebound row may get a different placeholder.
        Random r = new Random();
        int randomNumber = r.nextInt(colors.length);
        return colors[randomNumber];
    }

    /**
     * Only stores the mode. Rows already on screen keep their old look until they are bound again.
     */
    public void setVoteMode(int mode) {
        voteMode = mode;
    }

    public void setListener(VoteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users != null && users.size() > 0 ? users.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 in mode 2 gets TOP_ROW. Position 0 in modes 0 and 1 uses the normal row.
        if (voteMode == 2 && position == 0) {
            return TOP_ROW;
        } else {
            return ROW;
        }
    }

    public void setTotalVotes(long totalVotes) {
        this.totalVotes = totalVotes;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type is worked out again from the current voteMode so that the cast below matches
        // the holder built for that type.
        int viewType = getItemViewType(position);
        final VoteUserInfo info = users.get(position);
        if (viewType == TOP_ROW) {
            bindTopRow(position, info, (TopViewHolder) holder);
        } else {
            bindRow(position, info, (RowViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TOP_ROW) {
            // Top 1 row
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vote_1st, parent, false);
            TopViewHolder holder = new TopViewHolder(view);
            return holder;
        } else {
            // Non top 1 row
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vote, parent, false);
            RowViewHolder holder = new RowViewHolder(view);
            return holder;
        }
    }

    private void bindTopRow(final int position, final VoteUserInfo info, TopViewHolder holder) {
        // The holder is not recycled, so the click listeners below keep this position and
        // candidate.
        holder.setIsRecyclable(false);

        Glide.with(context) // 프로필 이미지
                .load(info.getProfile_img())
                .apply(new RequestOptions().placeholder(randomColor()))
                .into(holder.profileImage);

        holder.nameView.setText(info.getFullname());

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProfileClick(v, position, info);
                }
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRowClick(v, position, info);
                }
            }
        });

        // 득표율 표시
        double percentage = 0;
        // A share is votes / totalVotes * 100; for example, 25 of 200 gives 12.5, shown as
        // "12.50%". Candidates with no votes skip the division and show "0.00%".
        if (info.getVotes() > 0) {
            percentage = (double) info.getVotes() / (double) totalVotes * 100;
        }
        // String.format uses the default locale, so the decimal separator follows the device
        // language.
        holder.percentView.setText(String.format("%.2f", percentage) + "%");
    }

    private void bindRow(final int position, final VoteUserInfo info, RowViewHolder holder) {
        // Same recycling and click wiring as bindTopRow, followed by a per-mode layout.
        holder.setIsRecyclable(false);

        Glide.with(context) // 프로필 이미지
                .load(info.getProfile_img())
                .apply(new RequestOptions().placeholder(randomColor()))
                .into(holder.profileImage);

        holder.nameView.setText(info.getFullname());

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProfileClick(v, position, info);
                }
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRowClick(v, position, info);
                }
            }
        });

        // Voting look: rank, bar and percentage are hidden, and only the check icon shows whether
        // this candidate is voted.
        if (voteMode == 0) { // 투표 모드인 경우
            holder.rankView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
            holder.percentView.setVisibility(View.GONE);
            holder.checkedIcon.setVisibility(View.VISIBLE);

            if (info.isVoted()) { // 투표한 상태
                holder.checkedIcon.setImageResource(R.drawable.icn_checkvote_on);
            } else {
                holder.checkedIcon.setImageResource(R.drawable.icn_checkvote_off);
            }

            // 프로필 링 색 변경
            holder.profileImage.setBorderColor(Color.WHITE);
            // Check taps only notify the listener. The icon changes only when the row is bound
            // again with an updated isVoted.
            holder.checkedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCheckClick(v, position, info);
                    }
                }
            });

        } else if (voteMode == 1) { // 결과 보기 모드인 경우
            // Results look: bar and percentage are shown, and rank and check icon are hidden.
            holder.rankView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.percentView.setVisibility(View.VISIBLE);
            holder.checkedIcon.setVisibility(View.GONE);

            double percentage = 0;
            if (info.getVotes() > 0) {
                percentage = (double) info.getVotes() / (double) totalVotes * 100;
            }
            holder.percentView.setText(String.format("%.2f", percentage) + "%");

            if (percentage == 0) { // 퍼센티지가 0인 경우 프로그레스바 표시 안함
                holder.progressView.setVisibility(View.GONE);
            } else {
                try {
                    // Bar width is percentage * progressWidth / 100, cut down to an int; for
                    // example, 12.5 percent of 426px gives 53px. The cast needs a LinearLayout
                    // parent, and any exception is ignored, which leaves the layout width
                    // unchanged.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.progressView.getLayoutParams();
                    int w = (int) (percentage * (double) progressWidth / 100.0);
                    params.width = w;
                    holder.progressView.setLayoutParams(params);

                } catch (Exception e) {
                }
            }

            // The voted candidate gets a red bar, text and ring, and all others get purple with a
            // white ring.
            if (info.isVoted()) { // 투표한 상태
                // 프로그레스 배경 색 변경
                holder.progressView.setBackgroundResource(R.drawable.vote_row_progressbar_red);
                // 퍼센트 글자 색 변경
                holder.percentView.setTextColor(Color.parseColor("#fc1084"));
                // 프로필 링 색 변경
                holder.profileImage.setBorderColor(Color.parseColor("#fc1084"));

            } else {
                // 프로그레스 배경 색 변경
                holder.progressView.setBackgroundResource(R.drawable.vote_row_progressbar_purple);
                // 퍼센트 글자 색 변경
                holder.percentView.setTextColor(Color.parseColor("#9d17ee"));
                // 프로필 링 색 변경
                holder.profileImage.setBorderColor(Color.WHITE);
            }

        } else { // 순위 표시 모드인 경우
            // Rank look, used for every voteMode other than 0 and 1.
            holder.rankView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.percentView.setVisibility(View.VISIBLE);
            holder.checkedIcon.setVisibility(View.GONE);

            // Addition runs before string concatenation, so position 3 shows "4". In mode 2,
            // position 0 is the top row, so these rows start at rank 2.
            holder.rankView.setText(position + 1 + "");

            double percentage = 0;
            if (info.getVotes() > 0) {
                percentage = (double) info.getVotes() / (double) totalVotes * 100;
            }
            holder.percentView.setText(String.format("%.2f", percentage) + "%");

            if (percentage == 0) { // 퍼센티지가 0인 경우 프로그레스바 표시 안함
                holder.progressView.setVisibility(View.GONE);
            } else {
                try {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.progressView.getLayoutParams();
                    int w = (int) (percentage * (double) progressWidth / 100.0);
                    params.width = w;
                    holder.progressView.setLayoutParams(params);

                } catch (Exception e) {
                }
            }

            // 프로그레스 배경 색 변경
            holder.progressView.setBackgroundResource(R.drawable.vote_row_progressbar_purple);
            // 퍼센트 글자 색 변경
            holder.percentView.setTextColor(Color.parseColor("#9d17ee"));
            // 프로필 링 색 변경
            holder.profileImage.setBorderColor(Color.WHITE);
        }
    }

    /**
     * Holder for the first-place layout, which has only name, picture and percentage, with no
     * rank, bar or check icon.
     */
    class TopViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        CircleImageView profileImage;
        TextView nameView, percentView;

        public TopViewHolder(@NonNull View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.layout_root);
            profileImage = itemView.findViewById(R.id.iv_profile_img);
            nameView = itemView.findViewById(R.id.tv_profile_name);
            percentView = itemView.findViewById(R.id.tv_percentage);
        }
    }

    /**
     * Holder for a normal row. bindRow shows or hides its rank, bar, percentage and check views
     * depending on the mode.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView rankView, nameView;
        TextView percentView;
        CircleImageView profileImage;
        ImageView checkedIcon;
        View progressView;

        public RowViewHolder(@NonNull View itemView) {
            super(itemView);

            rankView = itemView.findViewById(R.id.tv_rank);
            nameView = itemView.findViewById(R.id.tv_profile_name);
            percentView = itemView.findViewById(R.id.tv_percentage);
            profileImage = itemView.findViewById(R.id.iv_profile_img);
            checkedIcon = itemView.findViewById(R.id.iv_checked);
            progressView = itemView.findViewById(R.id.view_progress);
            rootLayout = itemView.findViewById(R.id.layout_root);
        }
    }

    /**
     * Each callback gets the tapped view, the adapter position and that position's candidate.
     */
    public interface VoteListener {
        void onProfileClick(View view, int pos, VoteUserInfo info);

        void onRowClick(View view, int pos, VoteUserInfo info);

        void onCheckClick(View view, int pos, VoteUserInfo info);
    }
}
