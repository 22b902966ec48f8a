/*
 * Shows a ranked list of RefererUserInfo supporters. Each row shows a rank taken from its
 * position, the full name, the username prefixed with "@", a comma-formatted coin count and an
 * avatar loaded by Glide. A null list gives zero rows, and a null entry is skipped during binding.
 * Only an avatar tap is passed to the OnSupporterClickListener, with the position and supporter.
 */
package app.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.RefererUserInfo;

import java.util.List;

public class SupporterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    List<RefererUserInfo> supporters;

    public SupporterAdapter(Activity act_, List<RefererUserInfo> supporters_) {
        this.activity = act_;
        this.supporters = supporters_;
    }

    class SupporterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        TextView rankText;
        TextView nameText;
        TextView idText;
        TextView coinText;

        public SupporterViewHolder(View itemView, int itemType) {
            super(itemView);
            LinearLayout layoutRoot = (LinearLayout) itemView.findViewById(R.id.layout_root);
            avatar = (ImageView) itemView.findViewById(R.id.iv_img);
            rankText = (TextView) itemView.findViewById(R.id.tv_rank);
            idText = (TextView) itemView.findViewById(R.id.tv_id);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            coinText = (TextView) itemView.findViewById(R.id.tv_coin);

        }

        @Override
        public void onClick(View view) {

        }
    }

    private void bindSupporter(SupporterViewHolder holder, int position) {

        // The position must be within supporters.size().
        final RefererUserInfo info = supporters.get(position);

        // Returning early leaves a reused holder showing the previous row's content.
        if (info == null) {
            return;
        }

        holder.rankText.setVisibility(View.VISIBLE);
        // The rank comes from list order: position 0 shows "1" and position 9 shows "10".
        holder.rankText.setText(position + 1 + "");

        holder.nameText.setText(info.getFullname());

        // Java string concatenation turns a null username into "@null".
        holder.idText.setText("@" + info.getUsername());

        // The coin value is converted to its decimal string before it is formatted.
        holder.coinText.setText(CommonUtils.formatWithCommas(info.getCoins() + ""));

        if (!TextUtils.isEmpty(info.getProfile_img())) {
            // override(100, 100) has Glide size the decoded avatar to 100x100 pixels, whatever the
            // view's size.
            Glide.with(activity).load(info.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(holder.avatar);
        } else {
            Glide.with(activity).load("https://cdn.photoapp.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.avatar);
        }

        // Only the avatar responds to taps. The rest of the row has no listener.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onSupporterClick(position, info);
                }
            }
        });

    }

    /**
     * clicks
     */
    OnSupporterClickListener listener;
    public void setOnSupporterClickListener (OnSupporterClickListener mListener) {
        this.listener = mListener;
    }
    public interface OnSupporterClickListener {
        public void onSupporterClick(int position, RefererUserInfo info);
    }


    @Override
    public int getItemCount() {
        // Null-safe count: a missing list gives an empty list view.
        return supporters == null ? 0 : supporters.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_supporters_detail, parent, false);
        return new SupporterViewHolder(v, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSupporter((SupporterViewHolder) holder, position);
    }

}
