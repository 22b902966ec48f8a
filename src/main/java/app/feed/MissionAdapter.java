/*
 * Shows challenge rows with a title, a current/target count, a progress bar and a reward amount.
 * bindMission picks the bar drawable and the reward button state from three cases. An unfinished
 * row gets a gray button with no click. A finished but unclaimed row gets an active button that
 * calls dispatchReward. A finished and claimed row hides the button and shows a completion icon.
 * dispatchReward hands the click to the OnMissionClickListener given to setListener.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import app.model.Challenge;

import java.util.ArrayList;

public class MissionAdapter extends ParallaxRecyclerAdapter {
    private ArrayList<Challenge> missions;
    private Context context;
    private OnMissionClickListener listener;

    public MissionAdapter(Context context, ArrayList<Challenge> missions) {
        super(missions);
        this.context = context;
        this.missions = missions;
    }

    private void bindMission(final int position, final Challenge item, MissionViewHolder holder) {
        holder.setIsRecyclable(false);

        holder.title.setText(item.getTitle());
        // For example, a current count of 3 against a count of 5 shows 3/5 and a bar three fifths
        // full.
        holder.progressText.setText(item.getCurrent_count() + "/" + item.getCount());
        // The max is set before the progress because ProgressBar clamps progress to its current
        // max, and a smaller old max would cut the value short.
        holder.progressBar.setMax(item.getCount());
        holder.progressBar.setProgress(item.getCurrent_count());
        // A current count at or above the target, such as 6 of 5, counts as complete and gets the
        // complete drawable.
        if(item.getCount() <= item.getCurrent_count()) {
            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.idol_mission_progress_complete));
        } else {
            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.idol_mission_progress));
        }

        holder.coinText.setText("" + item.getReward_amount());

        // The button and icon are reset to their defaults first, so each case below only changes
        // what differs.
        holder.rewardButton.setVisibility(View.VISIBLE);
        holder.completeIcon.setVisibility(View.GONE);

        if(item.getCount() <= item.getCurrent_count()) {
            if(!item.isReward()) {
                holder.rewardButton.setBackgroundResource(R.drawable.idol_mission_get_btn_bg);
                // The lambda captures position and item at bind time; dispatchReward reads the
                // listener only when tapped.
                holder.rewardButton.setOnClickListener(view -> dispatchReward(position, item, view));

            } else {
                // A claimed reward loses its click handler and is made INVISIBLE, keeping its
                // space in the layout, while the completion icon takes its place.
                holder.rewardButton.setOnClickListener(null);
                holder.rewardButton.setVisibility(View.INVISIBLE);
                holder.completeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Unfinished challenges get the gray background and no click handler, so taps do
            // nothing.
            holder.rewardButton.setBackgroundResource(R.drawable.idol_mission_get_btn_bg_gray);
            holder.rewardButton.setOnClickListener(null);
        }
    }

    /**
     * The click is dropped when no listener has been set.
     */
    private void dispatchReward(int pos, Challenge item, View v) {
        if (listener != null) {
            listener.onRewardClick(v, pos, item);
        }
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return missions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        MissionViewHolder viewHolder = (MissionViewHolder) holder;
        Challenge item = missions.get(position);

        bindMission(position, item, viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_idol_mission, parent, false);
        MissionViewHolder holder = new MissionViewHolder(view);
        return holder;
    }

    class MissionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView progressText;
        TextView coinText;
        Button rewardButton;
        ImageView completeIcon;
        ProgressBar progressBar;

        public MissionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_title);
            progressText = view.findViewById(R.id.text_progress);
            coinText = view.findViewById(R.id.tv_coin);
            rewardButton = view.findViewById(R.id.btn_get);
            completeIcon = view.findViewById(R.id.icon_complete);
            progressBar = view.findViewById(R.id.progress_bar);
            ConstraintLayout root = view.findViewById(R.id.layout_root);
        }
    }

    public interface OnMissionClickListener {
        void onRewardClick(View view, int position, Challenge item);
    }

    public void setListener(OnMissionClickListener listener) {
        this.listener = listener;
    }
}
