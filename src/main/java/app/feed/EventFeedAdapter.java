/*
 * Renders a list of EventContentInfo entries in a RecyclerView as text, image, button or video
 * rows. getItemViewType maps each entry's type string to a view type code, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands off to bindRow, which applies the
 * shared row background and margins before the kind-specific binder. Every margin and padding
 * arrives as a percentage of screen width and is turned into pixels by percentToPx. Video rows
 * share two pieces of adapter state: videoWidth, written by bindRowLayout and then narrowed by
 * bindVideoRow, and musicVolume, which every speaker icon toggles. VideoViewHolder exposes start,
 * pause, resume and release calls for playback; startPlayer prepares the player on its first
 * layout pass and a Handler polls progress while it plays.
 */
package app.feed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ImageZoomHelper;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.EventContentInfo;
import com.alvevik.cardstack.ExoSimplePlayerView;

import java.util.List;
import java.util.Locale;

public class EventFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    RecyclerView recyclerView;
    List<EventContentInfo> items;
    /**
     * Pixel width of the screen, read once in the constructor; it is the base of every percentage
     * conversion.
     */
    private int screenWidth;
    /**
     * Scratch width for the video row being bound. bindRowLayout sets it to the screen width minus
     * the row margins, and bindVideoRow then subtracts the paddings, so those two must run in that
     * order for the same row.
     */
    private int videoWidth;
    /**
     * Shared sound state for all video rows, either 0 or 1. It is read when the speaker icon is
     * bound and when a player becomes ready.
     */
    private float musicVolume=0;
    /**
     * Chooses which translated text applyTextStyle shows; set in the constructor.
     */
    private String language;
    /**
     * One zoom helper shared by every video row; the players' touch listener feeds it events.
     */
    private ImageZoomHelper touchHelper;


    /**
     * May be null; each of the three click handlers checks it before calling.
     */
    OnEventClickListener listener;

    public interface OnEventClickListener {
        void onItemClick(int position, EventContentInfo eventContentInfo); //버튼차일드 클릭시
        void onMediaClick(EventContentInfo eventContentInfo); //이미지 비디오 클릭시

    }

    public void setListener(OnEventClickListener listener) {
        this.listener = listener;
    }

    /**
     * Example: a device language of "ko" that appears in AppGlobals.languageCodes sets language to
     * "ko", while "fr" with no match falls back to "en". The comparison uses equals, so it is
     * exact and case-sensitive.
     */
    public EventFeedAdapter(Activity activity, List<EventContentInfo> items, RecyclerView recyclerView){
        this.activity=activity;
        this.items=items;
        this.recyclerView = recyclerView;
        this.screenWidth = CommonUtils.getScreenWidth(activity);
        this.touchHelper = new ImageZoomHelper(this.activity);
        String lanCode = Locale.getDefault().getLanguage();
        for(int i=0; i<AppGlobals.languageCodes.length; i++){
            if(AppGlobals.languageCodes[i].equals(lanCode)){
                language = lanCode;
            }
        }
        if(language==null) language="en"; //첫번째자국어지원
    }

    /**
     * The cast truncates toward zero. With screenWidth 1080, 5 gives 54 and 2.5 gives 27.
     */
    private int percentToPx(double percent){
        return (int)( screenWidth * percent / 100);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindRow(holder, position);
    }

    /**
     * A null entry returns before anything is bound, so the holder keeps whatever it showed
     * before.
     */
    private void bindRow(RecyclerView.ViewHolder holder, final int position){

        EventContentInfo eventContentInfo = items.get(position);
        if(eventContentInfo == null) return;

        // Turning off recycling keeps each holder tied to its row, including a video row's player
        // and touch listeners, instead of being rebound to another position.
        holder.setIsRecyclable(false);

        // The cast holds because all four holder classes extend BaseViewHolder. This runs first
        // because bindVideoRow relies on the videoWidth it sets.
        bindRowLayout((BaseViewHolder)holder, eventContentInfo);

        if(holder instanceof VideoViewHolder){
            bindVideoRow((VideoViewHolder) holder, eventContentInfo);
        }
        else if(holder instanceof ImageViewHolder){
            bindImageRow((ImageViewHolder)holder, eventContentInfo);
        }
        else if(holder instanceof ButtonViewHolder){
            bindButtonRow((ButtonViewHolder)holder, eventContentInfo);
        }
        else if(holder instanceof TextViewHolder){
            bindTextRow((TextViewHolder)holder, eventContentInfo);
        }

    }

    /**
     * Color strings are accepted with or without a leading '#', e.g. "FF0000" becomes "#FF0000".
     * In button rows the color and padding go on the background image, not on the text.
     */
    private void bindButtonRow(ButtonViewHolder holder, final EventContentInfo res){

        if(!TextUtils.isEmpty(res.getContentBackground())){
            holder.backgroundImage.setImageDrawable(
                    new ColorDrawable(Color.parseColor(
                            res.getContentBackground().startsWith("#")?res.getContentBackground():"#"+res.getContentBackground())
                    )
            );
        }

        // A zero or negative percentage leaves that side at 0 px.
        int paddingLeft=0, paddingRight=0, paddingTop=0, paddingBottom=0;
        if(res.getPaddingLeft()>0) paddingLeft=percentToPx(res.getPaddingLeft());
        if(res.getPaddingRight()>0) paddingRight=percentToPx(res.getPaddingRight());
        if(res.getPaddingTop()>0) paddingTop=percentToPx(res.getPaddingTop());
        if(res.getPaddingBottom()>0) paddingBottom=percentToPx(res.getPaddingBottom());

        holder.backgroundImage.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        applyTextStyle(holder.textView, res);

        // The tap target is the whole row container, not just the text.
        holder.rowsLayout.setOnClickListener(v->{
            if (listener != null) {
                listener.onItemClick(0, res);
            }
        });

    }

    /**
     * The margin percentages are applied as padding of the row container, so they inset the
     * content while the row background fills the full width.
     */
    private void bindRowLayout(BaseViewHolder holder, EventContentInfo res){
        if(!TextUtils.isEmpty(res.getBackground())){
            holder.rowsLayout.setBackgroundColor(Color.parseColor(
                    res.getBackground().startsWith("#")?res.getBackground():"#"+res.getBackground())
            );
        }
        int marginLeft=0, marginRight=0, marginTop=0, marginBottom=0;
        if(res.getMarginLeft()>0) marginLeft=percentToPx(res.getMarginLeft());
        if(res.getMarginRight()>0) marginRight=percentToPx(res.getMarginRight());
        if(res.getMarginTop()>0) marginTop=percentToPx(res.getMarginTop());
        if(res.getMarginBottom()>0) marginBottom=percentToPx(res.getMarginBottom());;
        holder.rowsLayout.setPadding(marginLeft, marginTop, marginRight, marginBottom);

        if("video".equals(res.getType())){
            // Example: a 1080 px screen with 5% margins on each side gives 1080 - 54 - 54 = 972.
            videoWidth=screenWidth - marginLeft -marginRight;
        }
    }

    /**
     * Colors the image view's own background and insets the image by the padding percentages.
     */
    private void bindImageRow(ImageViewHolder holder, final EventContentInfo res){
        if(!TextUtils.isEmpty(res.getContentBackground())){
            holder.imageView.setBackgroundColor(Color.parseColor(
                    res.getContentBackground().startsWith("#")?res.getContentBackground():"#"+res.getContentBackground()
            ));
        }
        int paddingLeft=0, paddingRight=0, paddingTop=0, paddingBottom=0;
        if(res.getPaddingLeft()>0) paddingLeft=percentToPx(res.getPaddingLeft());
        if(res.getPaddingRight()>0) paddingRight=percentToPx(res.getPaddingRight());
        if(res.getPaddingTop()>0) paddingTop=percentToPx(res.getPaddingTop());
        if(res.getPaddingBottom()>0) paddingBottom=percentToPx(res.getPaddingBottom());
        holder.imageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // A fixed height is computed only when both content dimensions are positive; otherwise the
        // layout's own height is kept.
        int width=screenWidth, height=0;
        if(res.getContentWidth() >0 && res.getContentHeight()>0){

            width=width - (res.getMarginLeft()>0?percentToPx(res.getMarginLeft()):0);
            width=width - (res.getMarginRight()>0?percentToPx(res.getMarginRight()):0); //맨끝 마진이 있는경우 이미지의 넓이를 줄인다.
            width=width-paddingLeft-paddingRight;
            //n : x = w : h   x = n*h/w
            height=res.getContentHeight()*width / res.getContentWidth();
            // The cast requires the image view's parent in row_event_image to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.imageView.getLayoutParams();
            params.height = height;
            holder.imageView.setLayoutParams(params);

        }
        Glide.with(activity).load(res.getContentUrl()).into(holder.imageView);
    }

    /**
     * Size codes 1 to 5 map to 10, 13, 15, 17 and 20 sp; any other code falls back to 13 sp, the
     * same as code 2.
     */
    private void applyTextStyle(TextView textView, EventContentInfo res){

        switch (res.getTextSize()){
            case 1:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
            case 2:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                break;
            case 3:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                break;
            case 4:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                break;
            case 5:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            default:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }

        if(!TextUtils.isEmpty(res.getTextColor())){
            textView.setTextColor(Color.parseColor(
                    res.getTextColor().startsWith("#")?res.getTextColor():"#"+res.getTextColor()
            ));
        }
        // translated texts use the system font, the default text uses Roboto
        boolean defaultFont=false;
        // Only the device language is tried. If its translation is empty, or the language has no
        // branch (for example "en"), the base text and Roboto are used. Vietnamese is read from
        // getText_vn.
        String text = res.getText();
        if("es".equals(language) && !TextUtils.isEmpty(res.getText_es())){
            defaultFont=true;
            text=res.getText_es();
        }
        else if("ko".equals(language) && !TextUtils.isEmpty(res.getText_ko())){
            defaultFont=true;
            text=res.getText_ko();
        }
        else if("id".equals(language) && !TextUtils.isEmpty(res.getText_id())){
            defaultFont=true;
            text=res.getText_id();
        }
        else if("ja".equals(language) && !TextUtils.isEmpty(res.getText_ja())){
            defaultFont=true;
            text=res.getText_ja();
        }
        else if("th".equals(language) && !TextUtils.isEmpty(res.getText_th())){
            defaultFont=true;
            text=res.getText_th();
        }
        else if("zh".equals(language) && !TextUtils.isEmpty(res.getText_zh())){
            defaultFont=true;
            text=res.getText_zh();
        }
        else if("vi".equals(language) && !TextUtils.isEmpty(res.getText_vn())){
            defaultFont=true;
            text=res.getText_vn();
        }

        if(defaultFont){
            // Keeps the view's current typeface family and only sets the style.
            textView.setTypeface(textView.getTypeface(), Typeface.NORMAL); // defaultFont
        }else{
            textView.setTypeface(ResourcesCompat.getFont(activity, R.font.font_roboto_medium));
        }

        // Only the exact value "bold" changes the weight; any other style string leaves the choice
        // made above.
        if(!TextUtils.isEmpty(res.getTextStyle())){
            if("bold".equals(res.getTextStyle())){
                if(defaultFont){
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD); // Typeface.NORMAL, Typeface.ITALIC etc.
                }else{
                    textView.setTypeface(ResourcesCompat.getFont(activity, R.font.font_roboto_bold));
                }
            }
        }

        textView.setText(text);
    }

    /**
     * Unlike button rows, the background color and padding go on the text view itself.
     */
    private void bindTextRow(TextViewHolder holder, final EventContentInfo res){
        if(!TextUtils.isEmpty(res.getContentBackground())){
            holder.textView.setBackgroundColor(Color.parseColor(
                    res.getContentBackground().startsWith("#")?res.getContentBackground():"#"+res.getContentBackground()
            ));
        }
        int paddingLeft=0, paddingRight=0, paddingTop=0, paddingBottom=0;
        if(res.getPaddingLeft()>0) paddingLeft=percentToPx(res.getPaddingLeft());
        if(res.getPaddingRight()>0) paddingRight=percentToPx(res.getPaddingRight());
        if(res.getPaddingTop()>0) paddingTop=percentToPx(res.getPaddingTop());
        if(res.getPaddingBottom()>0) paddingBottom=percentToPx(res.getPaddingBottom());
        holder.textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        applyTextStyle(holder.textView, res);
    }

    /**
     * Applies the content background and padding percentages to the video container.
     */
    private void bindVideoRow(VideoViewHolder holder, final EventContentInfo res){
        if(!TextUtils.isEmpty(res.getContentBackground())){
            holder.videoLayout.setBackgroundColor(Color.parseColor(
                    res.getContentBackground().startsWith("#")?res.getContentBackground():"#"+res.getContentBackground()
            ));
        }
        int paddingLeft=0, paddingRight=0, paddingTop=0, paddingBottom=0;
        if(res.getPaddingLeft()>0) paddingLeft=percentToPx(res.getPaddingLeft());
        if(res.getPaddingRight()>0) paddingRight=percentToPx(res.getPaddingRight());
        if(res.getPaddingTop()>0) paddingTop=percentToPx(res.getPaddingTop());
        if(res.getPaddingBottom()>0) paddingBottom=percentToPx(res.getPaddingBottom());
        holder.videoLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Example: from a videoWidth of 972 and 2% padding on each side (21 px each at 1080), the
        // row gets 930 px.
        this.videoWidth = this.videoWidth - paddingLeft - paddingRight;
        holder.rowVideoWidth = this.videoWidth;

        String videoUrl = res.getContentUrl();
        // The dimensions are turned into strings and parsed back in setVideoSize, where a failed
        // parse leads to the unknown-size path.
        String width = res.getContentWidth()+"";
        String height = res.getContentHeight()+"";
        String thumbUrl = res.getContentThumb();

        // setVideoUrl clears started and setLoading(false) lets startPlayer run again, so a
        // rebound row can be prepared anew.
        holder.setVideoUrl(videoUrl);
        holder.setLoading(false);
        holder.setVideoSize(width, height);
        if(!TextUtils.isEmpty(thumbUrl)) {
            // A custom target lets the thumbnail be set with center-crop scaling. Clearing and
            // load failure leave thumbView as it was.
            Glide.with(this.activity).load(thumbUrl).into(new CustomViewTarget<ImageView, Drawable>(holder.thumbView) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    try {
                        int drawableWidth = resource.getIntrinsicWidth();
                        int drawableHeight = resource.getIntrinsicHeight();

                        if (drawableHeight > drawableWidth) {
                            holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        holder.thumbView.setImageDrawable(resource);
                    } catch (Exception e) {
                    }
                }

                @Override
                protected void onResourceCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                }
            });
        }
        // releasePlayer clears this reference, so a rebind looks the view up again from the row
        // layout.
        if (holder.playerView == null) {
            holder.playerView = holder.itemView.findViewById(R.id.player_view_left);
        }

        // A tap on either the thumbnail or the back view reports the same media click.
        holder.thumbView.setOnClickListener(v->{
            if (listener != null) {
                listener.onMediaClick(res);
            }
        });
        holder.videoBack.setOnClickListener(v->{
            if (listener != null) {
                listener.onMediaClick(res);
            }
        });


        // The icon reflects the shared volume at bind time.
        if(musicVolume==1){
            holder.speakerIcon.setImageResource(R.drawable.icn_music_on_feed);
        } else {
            holder.speakerIcon.setImageResource(R.drawable.icn_music_off_feed);
        }

        // Flips the shared volume between 0 and 1 and applies it only to this row's player. Other
        // rows' icons are not changed here; players pick up the value in onReady.
        holder.speakerIcon.setOnClickListener(v->{
            if (musicVolume==1){
                holder.speakerIcon.setImageResource(R.drawable.icn_music_off_feed);
                musicVolume = 0;
            } else {
                holder.speakerIcon.setImageResource(R.drawable.icn_music_on_feed);
                musicVolume = 1;
            }
            if (holder.playerView != null) {
                holder.playerView.setVolume(musicVolume);
            }
        });


    }

    @Override
    public int getItemCount() {

        // A null list is shown as empty.
        if(items==null){
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: "video" gives 2, "image" gives 1 and "button" gives 3. A null entry, an unknown
        // type or a different case such as "Video" gives 0, which becomes a text row.
        EventContentInfo res = items.get(position);
        if(res == null) return 0;
        if("video".equals(res.getType())) return 2;
        else if("image".equals(res.getType())) return 1;
        else if("button".equals(res.getType())) return 3;
        else return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than 1, 2 or 3 falls through to the text layout.
        if(viewType == 2){

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_video, parent, false);
            return new VideoViewHolder(view);

        }else if(viewType == 1){

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_image, parent, false);
            return new ImageViewHolder(view);

        }else if(viewType == 3){

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_button, parent, false);
            return new ButtonViewHolder(view);

        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_text, parent, false);
        return new TextViewHolder(view);
    }


    /* holders */

    class BaseViewHolder extends RecyclerView.ViewHolder{

        /**
         * Row container that receives the row background, the margin padding and, in button rows,
         * the tap handler.
         */
        LinearLayout rowsLayout;

        public BaseViewHolder(View view) {
            super(view);
            LinearLayout layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);
            rowsLayout=(LinearLayout) view.findViewById(R.id.layout_rows);
        }
    }

    /**
     * Image row; bindImageRow sets the view's height from the content's aspect ratio.
     */
    class ImageViewHolder extends BaseViewHolder {

        ImageView imageView;
        public ImageViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_img);
        }
    }

    /**
     * Button row: the rounded image carries the color and padding, the text view carries the
     * styled label.
     */
    class ButtonViewHolder extends BaseViewHolder {

        RoundedImageView backgroundImage;
        TextView textView;
        public ButtonViewHolder(@NonNull View view) {
            super(view);
            backgroundImage = view.findViewById(R.id.back_img);
            textView = view.findViewById(R.id.tv_text);
        }
    }

    class TextViewHolder extends BaseViewHolder {

        TextView textView;
        public TextViewHolder(@NonNull View view) {
            super(view);
            RoundedImageView backgroundImage = view.findViewById(R.id.back_img);
            textView = view.findViewById(R.id.tv_text);
        }
    }

    /**
     * Holds one row's player views and playback flags. startPlayer, pausePlayer, resumePlayer and
     * releasePlayer act on playerView, which becomes null after releasePlayer until the row is
     * bound again.
     */
    public class VideoViewHolder extends BaseViewHolder{

        LinearLayout videoLayout;
        ExoSimplePlayerView playerView;
        ProgressBar progressBar, loadingBar;
        ImageView thumbView, videoBack, speakerIcon;
        private String videoUrl;
        /**
         * When true, onReady calls pausePlayer as soon as the player is ready.
         */
        private boolean autoPlay;
        /**
         * loading blocks repeat startPlayer calls until it is cleared by setLoading(false) or a
         * failed start. started records whether the first ready event for the current URL has been
         * seen.
         */
        private boolean loading, started;
        /**
         * True when either dimension was unknown (-1) at the last resize.
         */
        private boolean noVideoSize;
        /**
         * Pixel width available to the video, copied from the adapter's videoWidth in
         * bindVideoRow.
         */
        private int rowVideoWidth;
        /**
         * Uses the no-argument Handler constructor, so it runs on the looper of the thread that
         * creates the holder.
         */
        private ProgressHandler progressHandler = new ProgressHandler();
        private long replayCount = 0;
        /**
         * startTime and replayCount are reset at the first ready event for a URL; replayCount then
         * rises on each onEnded.
         */
        private long startTime;

        public VideoViewHolder(@NonNull View view) {
            super(view);
            videoLayout = view.findViewById(R.id.layout_video);
            playerView = view.findViewById(R.id.player_view_left);
            progressBar = view.findViewById(R.id.progress_video);
            loadingBar = view.findViewById(R.id.prograss_left);
            thumbView = view.findViewById(R.id.iv_img_left);
            videoBack = view.findViewById(R.id.iv_video_back_left);
            speakerIcon = view.findViewById(R.id.iv_speaker);
        }

        /**
         * Either dimension being -1 marks the size as unknown and leaves the layout untouched.
         */
        public void resizeVideo(int width, int height){
            int newHeight = -1;

            if (width==-1 || height==-1){
                noVideoSize = true;

            } else {
                if (width < height) {
                    float videoRatio = (float) height / width;
                    // portrait videos are capped at a 3:4 width to height ratio
                    if (videoRatio > 1.3333334f) videoRatio = 1.3333334f;
                    newHeight = (int) (rowVideoWidth * videoRatio);
                } else {
                    // Example: with a 1920x1080 video and rowVideoWidth 930, this gives
                    // 930*1080/1920 = 523.
                    newHeight = rowVideoWidth * height / width;
                }

                noVideoSize=false;
            }

            if (newHeight!=-1) {
                LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
                // The layout params are reassigned only when the height changes, which avoids an
                // extra layout request.
                if (videoLayoutParams.height!=newHeight){
                    videoLayoutParams.height = newHeight;
                    videoLayout.setLayoutParams(videoLayoutParams);
                }

                if (!noVideoSize){
                    if (playerView!=null)
                        playerView.updateVideoSize(rowVideoWidth, newHeight, width, height);
                }
            }
        }

        /**
         * If only one value parses, the other stays -1, so the size is still treated as unknown.
         */
        public void setVideoSize(String width, String height){
            int w = -1, h = -1;
            try{
                w = Integer.parseInt(width);
                h = Integer.parseInt(height);
            }
            catch (Exception e){
            }
            resizeVideo(w, h);
        }

        /**
         * Stops and releases the player, hides it and detaches it. Nulling the field makes later
         * null-checked calls skip the player until bindVideoRow looks it up again.
         */
        public void releasePlayer() {
            if (playerView != null) {
                playerView.stop();
                playerView.release();
                playerView.setVisibility(View.GONE);
                playerView.setOnClickListener(null);
                playerView.setPlayer(null);
                playerView = null;
            }

            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        }

        public LinearLayout getVideoLayout() {
            return videoLayout;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public boolean isLoading() {
            return loading;
        }

        /**
         * Besides pausing, this removes the zoom touch handling and stops the progress polling
         * chain.
         */
        public void pausePlayer(){
            if (playerView != null) {
                playerView.pause();
            }
            playerView.setOnTouchListener(null);
            progressHandler.removeMessages(0);
        }

        /**
         * The loading flag stays true after a successful start, so later calls return here until
         * bindVideoRow resets it.
         */
        public void startPlayer() {
            if (loading) {
                return;
            }

            loading = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingBar.setVisibility(View.VISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        ImageZoomHelper.setTarget(playerView);
                        playerView.setOnTouchListener(touchListener);
                        playerView.setIsVideoPlay(true);
                        playerView.setUseVideoSizeCallback(true);
                        playerView.setInterceptTouchEventView(recyclerView);
                        // Preparation waits for the first global layout, so the player view has
                        // been laid out before playback is set up.
                        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            boolean firstLayout = true;
                            @Override
                            public void onGlobalLayout() {
                                // The flag, together with removing the listener afterwards,
                                // ensures preparePlayer runs once per startPlayer call.
                                if(firstLayout){
                                    firstLayout=false;
                                    // The player may have been released before layout; clearing
                                    // loading lets a later startPlayer try again.
                                    if (playerView == null) {
                                        loading = false;
                                        return;
                                    }
                                    playerView.preparePlayer(videoUrl, new ExoSimplePlayerView.PlaybackListener() {
                                        @Override
                                        public void onIdle() {}

                                        @Override
                                        public void onBuffering() {}

                                        @Override
                                        public void onReady() {
                                            // Applies the shared volume, swaps the thumbnail and
                                            // loading bar for the video, and sets the progress
                                            // maximum to the player's duration.
                                            if (playerView != null) {
                                                playerView.setVolume(musicVolume);
                                                thumbView.setVisibility(View.GONE);
                                                loadingBar.setVisibility(View.GONE);
                                                if (progressBar != null) {
                                                    progressBar.setMax((int) playerView.getDuration());
                                                    // Pending messages are removed first so only one
                                                    // polling chain runs.
                                                    progressHandler.removeMessages(0);
                                                    progressHandler.sendEmptyMessage(0);
                                                }
                                            }

                                            if (autoPlay) {
                                                pausePlayer();
                                            }
                                            // If onReady is called again for the same URL, this
                                            // flag stops startTime and replayCount from being
                                            // reset.
                                            if (!started) {
                                                startTime = System.currentTimeMillis();
                                                replayCount = 0;
                                                started = true;
                                            }
                                        }

                                        @Override
                                        public void onEnded() {
                                            replayCount ++;
                                        }

                                        @Override
                                        public void onUnknownState() {

                                        }

                                        @Override
                                        public void onVideoSize(int w, int h, float whRatio) {
                                            // The decoded video size replaces the dimensions taken
                                            // from the content entry.
                                            resizeVideo(w, h);
                                        }
                                    }, true, musicVolume);
                                    playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });



                    }catch (Exception e) {
                        // Clearing loading after any failure lets a later startPlayer try again.
                        loading = false;
                    }
                }
            });
        }

        /**
         * Restarts playback and restores the zoom target, the touch listener and the progress
         * polling that pausePlayer removed.
         */
        public void resumePlayer() {
            if (playerView != null) {
                playerView.play();
            }

            ImageZoomHelper.setTarget(playerView);
            playerView.setOnTouchListener(touchListener);
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessage(0);
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void setVideoUrl(String url) {
            videoUrl = url;
            // Clearing started makes the next ready event record a new start time.
            started = false;
        }

        private View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Masking strips the pointer index, so a second finger's ACTION_POINTER_DOWN
                // matches whichever finger it was.
                int act_code = (event.getAction() & MotionEvent.ACTION_MASK);
                if (act_code == MotionEvent.ACTION_DOWN ||
                        act_code == MotionEvent.ACTION_MOVE ||
                        act_code == MotionEvent.ACTION_POINTER_DOWN) {
                    // Down, move and pointer-down events on the player are consumed so the gesture
                    // stays with it.
                    if(v == playerView){
                        result = true;
                    }
                }

                // Every event also goes to the shared zoom helper; when the helper handles it, the
                // list is told not to intercept, so scrolling does not take over a zoom gesture.
                if (EventFeedAdapter.this.touchHelper.onTouchEvent(event)) {
                    EventFeedAdapter.this.recyclerView.requestDisallowInterceptTouchEvent(true);
                }

                return result;
            }
        };

        /**
         * Each message updates the progress bar and schedules the next one 100 ms later, but only
         * while a player exists and is set to play. Otherwise the chain ends until onReady or
         * resumePlayer sends a new message.
         */
        private class ProgressHandler extends Handler{
            public void handleMessage(Message msg) {
                if (null != playerView && playerView.getPlayWhenReady()) {
                    try{
                        progressBar.setProgress((int) playerView.getCurrentPosition());
                    }
                    catch (Exception e){}
                    // Rescheduling happens even when the progress update throws, so polling
                    // continues.
                    sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    }
}
