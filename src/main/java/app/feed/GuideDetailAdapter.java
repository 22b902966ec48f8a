/*
 * Fills a RecyclerView with one row per BattleItemInfo, each showing a cover image, an audio title
 * and an artist name. onCreateViewHolder inflates every row as a GuideViewHolder, and
 * onBindViewHolder passes it to bindGuide, which fills it in. Only the first position gets a
 * header, and the type string given to the constructor decides how that header looks. A listener
 * set through setListener receives the tapped position; with none set, taps do nothing.
 */
package app.feed;

import android.app.Activity;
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
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;

import java.util.List;
import java.util.Random;

public class GuideDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<BattleItemInfo> guides;
    OnGuideClickListener listener;
    Activity activity;
    private String title;
    private String type;

    /**
     * Thirteen flat colors used as loading placeholders; randomColor picks one per bind, so a
     * cover shows a random tint until its image arrives.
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

    /**
     * The list is kept by reference, so changes the caller makes to it show up on the next count
     * or bind; title and type only affect the row at position 0.
     */
    public GuideDetailAdapter(Activity activity, List<BattleItemInfo> guides,  String title, String type){
        this.activity = activity;
        this.guides = guides;
        this.title = title;
        this.type = type;
    }

    class GuideViewHolder extends RecyclerView.ViewHolder{

        LinearLayout rootLayout;
        LinearLayout titleLayout;
        LinearLayout contentLayout;
        ImageView tagIcon;
        ImageView coverImage;
        TextView titleText;
        TextView  audioTitleText;
        TextView artistText;

        public GuideViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            this.rootLayout = itemView.findViewById(R.id.layout_root);
            this.titleLayout = itemView.findViewById(R.id.layout_title);
            this.contentLayout = itemView.findViewById(R.id.layout_content1);
            this.tagIcon = itemView.findViewById(R.id.iv_tag);
            this.coverImage = itemView.findViewById(R.id.iv_img1);
            this.titleText = itemView.findViewById(R.id.tv_title);
            this.audioTitleText = itemView.findViewById(R.id.tv_title1);
            this.artistText = itemView.findViewById(R.id.tv_artist1);
        }
    }

    private void bindGuide(GuideViewHolder holder, final int position){
        final BattleItemInfo guide = guides.get(position);
        // A null entry returns before anything is set, so the row keeps whatever its previous bind
        // showed.
        if(guide == null) return;

        // Rows are reused, so the header is hidden and the top padding cleared on every bind;
        // without this a header from position 0 could reappear on a later row.
        holder.titleLayout.setVisibility(View.GONE);
        holder.contentLayout.setPadding(0,0,0,0);

        // Type event_tag shows the title with the tag icon, content or search shows the title
        // alone, and any other type, null included, shows no title but pushes the content down by
        // 10dp.
        if(position == 0){
            holder.tagIcon.setVisibility(View.GONE);
            if("event_tag".equals(type)){
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.titleText.setText(title);
            } else if("content".equals(type) || "search".equals(type)) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleText.setText(title);
            } else {
                holder.contentLayout.setPadding(0, CommonUtils.dpToPx(activity,10),0,0);
            }
        }

        Glide.with(activity).load(guide.getAudio_cover_img())
                .apply(new RequestOptions().placeholder(randomColor())).into(holder.coverImage);
        holder.audioTitleText.setText(guide.getAudio_title());
        holder.artistText.setText(guide.getArtist_name());

        // The handler captures the position given at bind time, so the listener gets that index
        // even if the list changes before the row is bound again.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onGuideClick(position);
            }
        });
    }
    
    /**
     * A new Random is made on each call and draws an index from 0 to length-1; with 13 colors,
     * nextInt(13) gives 0 to 12, and the chosen shared drawable is returned rather than a fresh
     * one.
     */
    public ColorDrawable randomColor() {
        Random random = new Random();
        int randomColor = random.nextInt(this.colors.length);
        return this.colors[randomColor];
    }

    public void setListener(OnGuideClickListener listener) {
        this.listener = listener;
    }

    public interface OnGuideClickListener{
        void onGuideClick(int position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows instead of failing.
        return guides == null ? 0 : guides.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        getItemViewType(position);

        bindGuide((GuideViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_select_guide_detail,parent,false);
        return new GuideDetailAdapter.GuideViewHolder(view,viewType);
    }
}
