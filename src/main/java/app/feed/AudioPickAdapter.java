/*
 * Binds a list of AudioItem rows into a ParallaxRecyclerAdapter. onCreateViewHolder inflates a row
 * and caches its views, and onBindViewHolder passes the item at that position to bindItem.
 * bindItem fills the cover, title and artist, shows or hides the play area, sets padding by
 * position, and wires clicks to the single AudioPickListener. The list given to the constructor is
 * shared with the superclass and read directly for both count and binding. The adapter sends no
 * change notifications of its own, so a caller that edits the list or calls AudioItem.setPlaying
 * must rebind the affected rows itself.
 */
package app.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AudioPickAdapter extends ParallaxRecyclerAdapter {
    private Context context;
    private ArrayList<AudioItem> items;

    /**
     * Read by each view holder when it is constructed, so it only affects rows created after it is
     * set; the constructor is the only place it is assigned.
     */
    private boolean showUseLabel = false;

    /**
     * Null until setOnItemClickListener is called; every click handler checks it first, so taps
     * before then do nothing.
     */
    private AudioPickListener listener;

    public AudioPickAdapter(Context context, ArrayList<AudioItem> items, boolean showUseLabel){
        super(items);
        this.context = context;
        this.items = items;
        this.showUseLabel = showUseLabel;

        int screenWidth = CommonUtils.getScreenWidth(context);
        int width = (screenWidth - CommonUtils.dpToPx(this.context, 30)) / 2;
        int itemHeight = width * 788 / 1688;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.bg_loading_image) // placeholder image
                .bitmapConfig(Bitmap.Config.ARGB_8888)     // 이미지 color format
                .build();
    }

    private void bindItem(final int position, final AudioItem audioItem, AudioPickViewHolder holder){
        // The holder is marked not recyclable, so RecyclerView keeps it out of the shared pool.
        // bindItem still sets every state it touches (icon, visibility, padding, listeners) on
        // each bind instead of relying on layout defaults.
        holder.setIsRecyclable(false);

        String imageUrl = audioItem.getImageUrl();
        // A null or empty URL falls back to the bundled music icon; otherwise Glide loads the
        // remote image into the cover view.
        if(!TextUtils.isEmpty(imageUrl)){
            Glide.with(context).load(imageUrl)
                    .into(holder.cover);
        }else{
            holder.cover.setImageResource(R.drawable.icn_music);
        }

        holder.titleView.setText(audioItem.getTitle());
        holder.artistView.setText(audioItem.getArtist());

        // Only a playing item shows the play area, with the pause icon and a click handler. For a
        // stopped item the area is hidden, so onPlayClick is reachable only while isPlaying() was
        // true at bind time.
        if(audioItem.isPlaying()){
            holder.playIcon.setImageResource(R.drawable.icn_pause);
            holder.playArea.setVisibility(View.VISIBLE);
            holder.playArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onPlayClick(v, position, audioItem);
                    }
                }
            });
        }else{
            holder.playIcon.setImageResource(R.drawable.icn_play);
            holder.playArea.setVisibility(View.GONE);
        }

        // Horizontal padding is 13dp in every case. The first row gets 7dp top and no bottom, the
        // last row 15dp top and bottom, and the others 15dp top only. In a one-item list the
        // position 0 branch wins, so that row gets no bottom padding.
        if(position == 0){
            holder.root.setPadding(CommonUtils.dpToPx(context, 13), CommonUtils.dpToPx(context, 7), CommonUtils.dpToPx(context, 13), 0);
        }else if(position == items.size() - 1){
            holder.root.setPadding(CommonUtils.dpToPx(context, 13), CommonUtils.dpToPx(context, 15), CommonUtils.dpToPx(context, 13), CommonUtils.dpToPx(context, 15));
        }else{
            holder.root.setPadding(CommonUtils.dpToPx(context, 13), CommonUtils.dpToPx(context, 15), CommonUtils.dpToPx(context, 13), 0);
        }

        // position and audioItem are captured at bind time, so the listener receives the values
        // from this row's most recent bind.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(v, position, audioItem);
                }
            }
        });

    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter parallaxRecyclerAdapter) {
        // Reads the shared list on each call, so the count follows whatever the caller has put in
        // it.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter parallaxRecyclerAdapter, int position) {
        // The unchecked cast holds because onCreateViewHolder only ever returns
        // AudioPickViewHolder.
        bindItem(position, items.get(position), (AudioPickViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter parallaxRecyclerAdapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_audio_pick, parent, false);
        return new AudioPickViewHolder(view);
    }


    /**
     * Non-static so it can read showUseLabel from the enclosing adapter when it is built.
     */
    class AudioPickViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView cover;
        ImageView playIcon;
        TextView titleView;
        TextView artistView;
        LinearLayout root;

        FrameLayout playArea;

        public AudioPickViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cover = itemView.findViewById(R.id.iv_img);
            this.playIcon = itemView.findViewById(R.id.iv_play);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.artistView = itemView.findViewById(R.id.tv_artist);
            this.root = itemView.findViewById(R.id.layout_root);
            this.playArea = itemView.findViewById(R.id.layout_shooting);

            TextView tvBtnDesc = itemView.findViewById(R.id.tv_btn_desc);
            // When the flag is off, the label keeps whatever text the inflated layout defines.
            if(showUseLabel){
                tvBtnDesc.setText("USE THIS SOUND");
            }
        }
    }

    /**
     * Value holder for one row. Every field except playing is set once in the constructor, and
     * playing starts false until setPlaying is called.
     */
    public static class AudioItem {
        private boolean playing;
        private String path;
        private String imageUrl;
        private long duration;
        private String title;
        private String artist;


        public AudioItem(String path, String imageUrl, long duration, String title, String artist){
            this.path = path;
            this.imageUrl = imageUrl;
            this.duration = duration;
            this.title = title;
            this.artist = artist;
        }

        public String getArtist() {
            return artist;
        }

        public long getDuration() {
            return duration;
        }

        public String getPath() {
            return path;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public boolean isPlaying() {
            return playing;
        }

        /**
         * Changing this does not redraw anything; bindItem reads it only when the row is next
         * bound.
         */
        public void setPlaying(boolean playing) {
            this.playing = playing;
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off both click callbacks, because every
     * handler null-checks it.
     */
    public void setOnItemClickListener(AudioPickListener listener){
        this.listener = listener;
    }


    /**
     * onItemClick fires for a tap on the row root, and onPlayClick only for a tap on the play
     * area, which is visible only for a playing item.
     */
    public interface AudioPickListener {
        void onItemClick(View view, int position, AudioItem audioItem);
        void onPlayClick(View view, int position, AudioItem audioItem);
    }
}
