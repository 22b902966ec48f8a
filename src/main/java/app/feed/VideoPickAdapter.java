/*
 * Shows video thumbnails, each sized to half the usable screen width, with the video's duration
 * laid over it. The constructor computes one thumbnail height from the screen width. Each
 * VideoViewHolder applies that height to its image view when it is created, and bindItem loads the
 * thumbnail URL with Glide, formats the duration and forwards taps to the VideoClickListener.
 * VideoItem is the fixed value each row reads.
 */
package app.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class VideoPickAdapter extends ParallaxRecyclerAdapter {

    private Context context;
    private ArrayList<VideoItem> videos;
    private VideoClickListener listener;

    private int thumbHeight = 0;

    public VideoPickAdapter(Context context, ArrayList<VideoItem> videos) {
        super(videos);

        this.context = context;
        this.videos = videos;

        // The usable width is the screen width minus 30dp, then halved. For example, on a 1080px
        // screen at density 3 this gives (1080 - 90) / 2 = 495px.
        int width = CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(this.context, 30.0);
        width = width / 2;

        // Multiplying before dividing keeps precision in integer math. With a 495px width, 495 *
        // 788 / 1688 = 390060 / 1688, which truncates to 231px.
        thumbHeight = width * 788 / 1688;

        new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.bg_loading_image)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

    }

    private void bindItem(final int position, final VideoItem video, final VideoViewHolder holder) {

        // Holders are not reused across positions, so each bind starts from a freshly inflated
        // row.
        holder.setIsRecyclable(false);

        String thumb_url = video.getThumbUrl();
        Glide.with(context).load(thumb_url).into(holder.thumbImage);

        long totalSeconds = video.getDuration();
        String duration_str = CommonUtils.formatDuration(totalSeconds);
        holder.durationText.setText(duration_str);

        // The listener is read at tap time and receives the position this row was bound with.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onVideoClick(v, position, video);
                }
            }
        });
    }


    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return videos.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        final VideoItem video = videos.get(position);
        bindItem(position, video, (VideoViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        View root;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        root = inflater.inflate(R.layout.row_video_pick, parent, false);
        holder = new VideoViewHolder(root);

        return holder;
    }



    class VideoViewHolder extends RecyclerView.ViewHolder {

        FrameLayout layoutRoot;
        ImageView thumbImage;
        TextView durationText;



        /**
         * As a non-static inner class, the holder reads the adapter's thumbHeight, which the
         * constructor has already set before any holder is created. The cast requires the image's
         * parent in the row layout to be a FrameLayout.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbImage = (ImageView) itemView.findViewById(R.id.iv_img);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbImage.getLayoutParams();
            params.height = thumbHeight;
            thumbImage.setLayoutParams(params);

            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            layoutRoot = (FrameLayout) itemView.findViewById(R.id.layout_root);
        }
    }

    public void setVideoClickListener(VideoClickListener listener){
        this.listener = listener;
    }

    public interface VideoClickListener{
        void onVideoClick(View view, int position, VideoItem video);
    }

    /**
     * All fields are set once in the constructor and have no setters. The adapter reads only the
     * thumbnail URL and the duration.
     */
    public static class VideoItem{

        private String title;
        private String thumbUrl;
        private long duration;

        public VideoItem(String title, String thumbUrl, long duration) {
            this.title = title;
            this.thumbUrl = thumbUrl;
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }

        public String getTitle() {
            return title;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }
    }
}
