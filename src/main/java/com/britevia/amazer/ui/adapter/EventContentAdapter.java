/*
 * Renders a list of EventContentInfo items in a RecyclerView as text, image, button or video rows,
 * choosing the row from each item's type string. Binding runs in a fixed order: setDefaultSetting
 * styles the shared row container and, for videos, seeds mVideoScreenWidth from the screen width
 * minus margins; the type-specific setter then adds content padding and content. Margins and
 * paddings are percentages of the screen width read once in the constructor, and image and video
 * heights are derived from that width too. Text is shown in the device language when the
 * constructor found it in AppConfig.SUPPORTED_LANGUAGES and the item carries that translation;
 * otherwise the item's default text is used. Video rows keep their own playback state in
 * VideoViewHolder, whose pause, resume and release methods drive the player and a progress loop.
 */
package com.britevia.amazer.ui.adapter;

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
import android.view.View;
import android.view.ViewGroup;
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
import com.britevia.amazer.AppConfig;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AppDialog;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.EventContentInfo;
import com.alvevik.cardstack.ExoSimplePlayerView;

import java.util.List;
import java.util.Locale;

public class EventContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any type
     * string other than video, image or button maps to TYPE_TEXT.
     */
    private final int TYPE_TEXT = 0;
    private final int TYPE_IMAGE = 1;
    private final int TYPE_VIDEO = 2;
    private final int TYPE_BUTTON = 3;
    /**
     * Null until setCallback is called.
     */
    OnEventContentListener mCallback;
    Activity mContext;
    List<EventContentInfo> mItems;
    RecyclerView mRecyclerView;
    AppDialog imageZoomHelper;
    private final boolean USE_PINCH_ZOOM = true;
    private String mLan;
    private int mScreenWidth;
    /**
     * Shared by all rows and rewritten on every video bind, so it holds the width for the video
     * row bound most recently.
     */
    private int mVideoScreenWidth;
    /**
     * Mute state shared by every video row: exactly 1f shows the sound-on speaker icon, any other
     * value the sound-off one; starts at 0f.
     */
    float mVolume = 0f;

    public EventContentAdapter(Activity context, List<EventContentInfo> items, RecyclerView recyclerView) {
        this.mContext = context;
        this.mItems = items;
        this.mRecyclerView = recyclerView;
        // Read once here; every percentage conversion and every derived height later uses this
        // stored value.
        this.mScreenWidth = CommonUtils.getScreenWidth(context);
        this.imageZoomHelper = new AppDialog(mContext);

        Locale locale = Locale.getDefault();
        String lan = locale.getLanguage();

        // Keeps the device language only if it is listed in AppConfig.SUPPORTED_LANGUAGES; for
        // example, a device set to "fr" leaves mLan null when "fr" is not listed, and the next
        // check sets "en".
        for (int i = 0; i < AppConfig.SUPPORTED_LANGUAGES.length; i++) {
            if (AppConfig.SUPPORTED_LANGUAGES[i].equals(lan)) {
                mLan = lan;
            }
        }

        if ( mLan == null ) {
            mLan = "en";
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get a text row; onBindViewHolders then returns early for them, so the
        // inflated text layout stays unfilled.
        EventContentInfo info = mItems.get( position );
        if ( info == null ) {
            return TYPE_TEXT;
        }
        if ( "video".equals( info.getType() ) ) {
            return TYPE_VIDEO;
        } else if ( "image".equals( info.getType() ) ) {
            return TYPE_IMAGE;
        } else if ( "button".equals( info.getType() ) ) {
            return TYPE_BUTTON;
        }
        return TYPE_TEXT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder extends BaseViewHolder, so this cast holds.
        onBindViewHolders((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        if ( viewType == TYPE_VIDEO ) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_video, parent, false);
            holder = new VideoViewHolder( view );
        } else if ( viewType == TYPE_IMAGE ) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_image, parent, false);
            holder = new ImageViewHolder( view );
        } else if ( viewType == TYPE_BUTTON ) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_button, parent, false);
            holder = new ButtonViewHolder( view );
        }  else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_text, parent, false);
            holder = new TextViewHolder( view );
        }

        return holder;
    }

    private void onBindViewHolders(BaseViewHolder holder, int position) {

        EventContentInfo item = mItems.get( position );

        if ( item == null ) {
            return;
        }
        // RecyclerView will not return this holder to its recycled pool. A row's views and any
        // player state are therefore not handed to another position.
        holder.setIsRecyclable(false);

        // Must run before the type-specific setter: for video items it sets mVideoScreenWidth,
        // which setVideoView narrows by padding and then uses to compute the row height.
        setDefaultSetting(holder, item);

        if ( holder instanceof VideoViewHolder ) {
            setVideoView((VideoViewHolder) holder, item );
        } else if ( holder instanceof ImageViewHolder ) {
            setImageView((ImageViewHolder) holder, item);
        } else if ( holder instanceof ButtonViewHolder ) {
            setButtonView((ButtonViewHolder) holder, item );
        } else if ( holder instanceof TextViewHolder ) {
            setTextView((TextViewHolder)holder, item);
        }
    }

    /**
     * Button rows paint the content background as a ColorDrawable inside the rounded image, inset
     * by padding, and style the text through setText. A tap anywhere on rowsLayout goes to a
     * ButtonClickListener holding this adapter and the item.
     */
    private void setButtonView(ButtonViewHolder holder, EventContentInfo item) {
        String back = item.getContentBackground();
        // Colors may come with or without a leading '#', so "ff0000" becomes "#ff0000". A string
        // Color.parseColor cannot read throws IllegalArgumentException out of the bind; the same
        // holds for every color below.
        if (!TextUtils.isEmpty(back)) {
            if (!back.startsWith("#")) {
                back = "#" + back;
            }
            Drawable drawable = new ColorDrawable(Color.parseColor(back));
            holder.imageView.setImageDrawable(drawable);
        }

        int l = 0;
        int r = 0;
        int t = 0;
        int b = 0;

        // Only positive percentages are converted; zero or a negative value leaves that side at 0
        // px.
        if ( item.getPaddingLeft() > 0 ) {
            l = getPixelFromRatio(item.getPaddingLeft());
        }
        if ( item.getPaddingRight() > 0 ) {
            r = getPixelFromRatio(item.getPaddingRight());
        }
        if ( item.getPaddingTop() > 0 ) {
            t = getPixelFromRatio(item.getPaddingTop());
        }
        if ( item.getPaddingBottom() > 0 ) {
            b = getPixelFromRatio(item.getPaddingBottom());
        }
        holder.imageView.setPadding(l, t, r, b);
        setText( holder.textView, item );

        holder.rowsLayout.setOnClickListener(new ButtonClickListener(this, item));
    }

    /**
     * Applies the item's outer background and margins to rowsLayout. The margins are set as
     * padding of that container, so its background also covers the margin area.
     */
    private void setDefaultSetting(BaseViewHolder holder, EventContentInfo item) {

        String back = item.getBackground();
        if (!TextUtils.isEmpty(back)) {
            if (!back.startsWith("#")) {
                back = "#" + back;
            }
            holder.rowsLayout.setBackgroundColor(Color.parseColor(back));
        }

        int l = 0;
        int r = 0;
        int t = 0;
        int b = 0;

        if ( item.getMarginLeft() > 0 ) {
            l = getPixelFromRatio(item.getMarginLeft());
        }
        if ( item.getMarginRight() > 0 ) {
            r = getPixelFromRatio(item.getMarginRight());
        }
        if ( item.getMarginTop() > 0 ) {
            t = getPixelFromRatio(item.getMarginTop());
        }
        if ( item.getMarginBottom() > 0 ) {
            b = getPixelFromRatio(item.getMarginBottom());
        }

        holder.rowsLayout.setPadding(l, t, r, b);

        // Example: a 1080 px screen with 5% margins on each side subtracts 54 + 54, giving
        // mVideoScreenWidth = 972.
        if ("video".equals(item.getType())) {
            mVideoScreenWidth = mScreenWidth - l - r;
        }
    }

    /**
     * Image rows put the content background and padding on the ImageView itself, fix its height
     * from the content aspect ratio when known, and load the URL with Glide.
     */
    private void setImageView(ImageViewHolder holder, EventContentInfo item) {
        String back = item.getContentBackground();
        if (!TextUtils.isEmpty(back)) {
            if (!back.startsWith("#")) {
                back = "#" + back;
            }
            holder.imageView.setBackgroundColor(Color.parseColor(back));
        }

        int l = 0, r = 0, t = 0, b = 0;
        if (item.getPaddingLeft() > 0) {
            l = getPixelFromRatio(item.getPaddingLeft());
        }
        if (item.getPaddingRight() > 0) {
            r = getPixelFromRatio(item.getPaddingRight());
        }
        if (item.getPaddingTop() > 0) {
            t = getPixelFromRatio(item.getPaddingTop());
        }
        if (item.getPaddingBottom() > 0) {
            b = getPixelFromRatio(item.getPaddingBottom());
        }
        holder.imageView.setPadding(l, t, r, b);

        // Height is fixed only when both content dimensions are positive, and it keeps the aspect
        // ratio across the width left after margins and padding. Otherwise the layout's own height
        // stays.
        if (item.getContentWidth() > 0 && item.getContentHeight() > 0) {
            int width = mScreenWidth;
            if (item.getMarginLeft() > 0) {
                width = width - getPixelFromRatio(item.getMarginLeft());
            }
            if (item.getMarginRight() > 0) {
                width = width - getPixelFromRatio(item.getMarginRight());
            }
            width = width - l - r;
            // Example: a 1080 px screen, no margins or padding and 800 x 600 content give width
            // 1080 and height 1080 * 600 / 800 = 810 px; integer division truncates any fraction.
            int height = (width * item.getContentHeight()) / item.getContentWidth();
            // Requires the image's parent to be a LinearLayout; other LayoutParams would fail this
            // cast.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
            params.height = height;
            holder.imageView.setLayoutParams(params);
        }

        Glide.with(mContext)
            .load(item.getContentUrl())
            .into(holder.imageView);
    }

    /**
     * Converts a percentage of the stored screen width to pixels and truncates: on a 1080 px
     * screen, 5 gives 54 and 2 gives 21 (from 21.6).
     */
    private int getPixelFromRatio(double val) {
        return (int) ((mScreenWidth * val) / 100);
    }

    private void setText(TextView textView, EventContentInfo item) {
        // Maps the size code to sp; codes 0 and 2, and any code outside 0 to 5, give 13 sp.
        switch (item.getTextSize()) {
            case 0:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                break;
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
                break;
        }

        String color = item.getTextColor();
        if (!TextUtils.isEmpty(color)) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }

            textView.setTextColor(Color.parseColor(color));
        }


        // Starts from the default text and swaps in the mLan translation only when it is
        // non-empty; "vi" reads getText_vn. With mLan "en", no branch matches and translated stays
        // false.
        String text = item.getText();
        boolean translated = false;

        // for multi language

        if ("es".equals(mLan) && !TextUtils.isEmpty(item.getText_es())) {
            text = item.getText_es();
            translated = true;
        } else if ("ko".equals(mLan) && !TextUtils.isEmpty(item.getText_ko())) {
            text = item.getText_ko();
            translated = true;
        } else if ("id".equals(mLan) && !TextUtils.isEmpty(item.getText_id())) {
            text = item.getText_id();
            translated = true;
        } else if ("ja".equals(mLan) && !TextUtils.isEmpty(item.getText_ja())) {
            text = item.getText_ja();
            translated = true;
        } else if ("th".equals(mLan) && !TextUtils.isEmpty(item.getText_th())) {
            text = item.getText_th();
            translated = true;
        } else if ("zh".equals(mLan) && !TextUtils.isEmpty(item.getText_zh())) {
            text = item.getText_zh();
            translated = true;
        } else if ("vi".equals(mLan) && !TextUtils.isEmpty(item.getText_vn())) {
            text = item.getText_vn();
            translated = true;
        }


        // Untranslated text uses the bundled Roboto medium font; translated text keeps its current
        // typeface at normal weight.
        if ( translated ) {
            textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        } else {
            textView.setTypeface(ResourcesCompat.getFont(mContext, R.font.font_roboto_medium));
        }

        // Only the exact style "bold" changes weight: default text gets Roboto bold, translated
        // text gets the bold variant of its current typeface.
        if ( !TextUtils.isEmpty(item.getTextStyle()) ) {
            if ( "bold".equals(item.getTextStyle()) ) {
                if ( translated ) {
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                } else {
                    textView.setTypeface(ResourcesCompat.getFont(mContext, R.font.font_roboto_bold));
                }
            }
        }

        textView.setText(text);
    }

    /**
     * Text rows put the content background and padding on the TextView itself, then size, color,
     * translate and fill it through setText.
     */
    private void setTextView(TextViewHolder holder, EventContentInfo item) {
        String back = item.getContentBackground();
        if (!TextUtils.isEmpty(back)) {
            if (!back.startsWith("#")) {
                back = "#" + back;
            }
            holder.textView.setBackgroundColor(Color.parseColor(back));
        }

        int l = 0, r = 0, t = 0, b = 0;
        if (item.getPaddingLeft() > 0) {
            l = getPixelFromRatio(item.getPaddingLeft());
        }
        if (item.getPaddingRight() > 0) {
            r = getPixelFromRatio(item.getPaddingRight());
        }
        if (item.getPaddingTop() > 0) {
            t = getPixelFromRatio(item.getPaddingTop());
        }
        if (item.getPaddingBottom() > 0) {
            b = getPixelFromRatio(item.getPaddingBottom());
        }
        holder.textView.setPadding(l, t, r, b);

        setText( holder.textView, item );
    }

    /**
     * Binds a video row in order: content background and padding on videoLayout, then the URL,
     * released flag and size on the holder, the thumbnail through Glide, and click listeners for
     * the thumbnail, back image and speaker icon.
     */
    private void setVideoView(VideoViewHolder holder, EventContentInfo item) {
        String back = item.getContentBackground();
        if (!TextUtils.isEmpty(back)) {
            if (!back.startsWith("#")) {
                back = "#" + back;
            }
            holder.videoLayout.setBackgroundColor(Color.parseColor(back));
        }

        int l = 0, r = 0, t = 0, b = 0;
        if (item.getPaddingLeft() > 0) {
            l = getPixelFromRatio(item.getPaddingLeft());
        }
        if (item.getPaddingRight() > 0) {
            r = getPixelFromRatio(item.getPaddingRight());
        }
        if (item.getPaddingTop() > 0) {
            t = getPixelFromRatio(item.getPaddingTop());
        }
        if (item.getPaddingBottom() > 0) {
            b = getPixelFromRatio(item.getPaddingBottom());
        }
        holder.videoLayout.setPadding(l, t, r, b);

        // Narrows the width set by setDefaultSetting by the content padding; for example, 972 with
        // 2% padding per side (21 px each) leaves 930, the width setVideoDimensions then uses.
        mVideoScreenWidth = mVideoScreenWidth - l - r;

        String videoUrl = item.getContentUrl();
        // Dimensions are handed over as strings; setSizeFromStrings turns any value it cannot
        // parse into -1.
        String width = item.getContentWidth() + "";
        String height = item.getContentHeight() + "";
        String imageUrl = item.getContentThumb();

        holder.setContentUrl( videoUrl );
        // Clearing the flag lets release() run again for the newly bound content.
        holder.setReleased( false );
        holder.setSizeFromStrings(width, height);

        // With no thumbnail URL, thumbnailView is left as it is.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(mContext)
                .load(imageUrl)
                .into(new CustomViewTarget<ImageView, Drawable>(holder.thumbnailView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable drawable) {

                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable drawable) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        try {
                            if (resource.getIntrinsicHeight() > resource.getIntrinsicWidth()) {
                                holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else {
                                holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            holder.thumbnailView.setImageDrawable(resource);
                        } catch (Exception e) {}
                    }
                });
        } // end if - thumbnail

        // clearPlayer sets playerView to null, so a rebind looks the player view up again in the
        // row layout.
        if( holder.playerView == null ) {
            holder.playerView = holder.itemView.findViewById(R.id.player_view_left);
        }

        holder.thumbnailView.setOnClickListener(new ThumbClickListener(this, item));

        holder.videoBackView.setOnClickListener(new VideoBackClickListener(this, item));
        // The icon follows the adapter-wide mVolume, so every video row bound after a change shows
        // the same state.
        if ( mVolume == 1f ) {
            holder.speakerIcon.setImageResource( R.drawable.icn_music_on_feed );
        } else {
            holder.speakerIcon.setImageResource( R.drawable.icn_music_off_feed );
        }

        holder.speakerIcon.setOnClickListener( new VolumeClickListener(this, holder ));
    }

    public void setCallback(OnEventContentListener callback) {
        this.mCallback = callback;
    }

    public interface OnEventContentListener {
        void onItemClicked(EventContentInfo item);
        void onItemAction(int actionId, EventContentInfo item);
    }

    /**
     * Holds one video row's views and playback state. setContentUrl and setReleased reset the
     * loaded and released flags on each bind, and pause and resume stop or start both the player
     * and the progress loop.
     */
    public class VideoViewHolder extends BaseViewHolder {

        LinearLayout videoLayout;
        ExoSimplePlayerView playerView;
        ProgressBar progressBar;
        ProgressBar leftProgressBar;
        ImageView thumbnailView;
        ImageView videoBackView;
        ImageView speakerIcon;

        /**
         * Each holder owns its own handler, so the progress loops of different rows run
         * independently.
         */
        ProgressHandler progressHandler = new ProgressHandler();
        long lastSeekPosition = -1;
        long startPosition = 0;

        boolean loaded;
        boolean ready;
        boolean released;
        String contentUrl;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            videoLayout = itemView.findViewById(R.id.layout_video);
            playerView = itemView.findViewById(R.id.player_view_left);
            progressBar = itemView.findViewById(R.id.progress_video);
            leftProgressBar = itemView.findViewById(R.id.prograss_left);
            thumbnailView = itemView.findViewById(R.id.iv_img_left);
            videoBackView = itemView.findViewById(R.id.iv_video_back_left);
            speakerIcon = itemView.findViewById(R.id.iv_speaker);
        }

        // Updates the progress bar every 100 ms while the player reports playing
        class ProgressHandler extends Handler {
            @Override
            public void handleMessage(Message msgObj) {

                // The loop stops by itself once playerView is null or this check returns false; a
                // later resume() starts it again.
                if ( playerView != null && playerView.a() ) {
                    try {
                        progressBar.setProgress((int)playerView.getCurrentPosition());
                    } catch (Exception e) {}
                    // Reposts message 0 after 100 ms; pause() removes that message to end the
                    // loop.
                    sendEmptyMessageDelayed(0, 100);
                }
            }
        };

        /**
         * Afterwards playerView is null until setVideoView looks it up again, so pause and resume
         * skip the player in between.
         */
        public void clearPlayer() {

            if( playerView != null ) {
                playerView.e();
                playerView.c();
                playerView.setVisibility(View.GONE);
                playerView.setOnClickListener(null);
                playerView.setPlayer(null);
                playerView = null;
            }

            if (leftProgressBar != null) {
                leftProgressBar.setVisibility(View.GONE);
            }
        }

        private boolean sizeUnknown;

        /**
         * Sets videoLayout's height from the content size and mVideoScreenWidth: landscape or
         * square content keeps its aspect ratio, while portrait height is capped at 4/3 of the
         * width. Example with width 1000: 1920 x 1080 gives 1000 * 1080 / 1920 = 562, and 1080 x
         * 1920 gives ratio 1.78, capped to 1.3333, so 1333.
         */
        public void setVideoDimensions( int width, int height ) {
            sizeUnknown = false;

            int videoHeight = -1;

            if (width <= 0 || height <= 0) {
                sizeUnknown = true;
            } else if (width >= height) {
                videoHeight = (mVideoScreenWidth * height) / width;
            } else {
                float r = ((float) height / (float) width);
                if(r > 1.33333333f) {
                    r = 1.33333333f;
                }

                videoHeight = (int) (mVideoScreenWidth * r);
            }

            // A zero or negative dimension leaves the current height untouched.
            if (videoHeight == -1) {
                return;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
            // Params are reassigned only when the height differs, so an unchanged height does not
            // request another layout.
            if (layoutParams.height != videoHeight) {
                layoutParams.height = videoHeight;
                videoLayout.setLayoutParams(layoutParams);
            }

            if ( sizeUnknown && playerView != null ) {
                playerView.a( mVideoScreenWidth, videoHeight, width, height );
            }
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            // A new URL marks the content as not loaded yet.
            this.loaded = false;
        }

        /**
         * A value that fails to parse stays -1, which setVideoDimensions treats as unknown. If
         * only the height fails, the width keeps its parsed value, but the row still keeps its
         * current height.
         */
        public void setSizeFromStrings(String width, String height) {
            int w = -1;
            int h = -1;

            try {
                w = Integer.parseInt(width);
                h = Integer.parseInt(height);
            } catch (Exception e) {}

            setVideoDimensions(w, h);
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public LinearLayout getVideoLayout() {
            return this.videoLayout;
        }

        public void setReleased(boolean released) {
            this.released = released;
        }

        public String getContentUrl() {
            return this.contentUrl;
        }

        public boolean isReleased() {
            return this.released;
        }

        public void pause() {
            if ( playerView != null ) {
                playerView.b();
                playerView.setOnTouchListener(null);
            }
            // Removing message 0 ends the progress loop.
            progressHandler.removeMessages(0);
        }

        /**
         * Repeat calls do nothing until setReleased(false) on the next bind. runOnUiThread runs
         * the work at once when already on the UI thread and posts it otherwise.
         */
        public void release() {
            if ( this.released ) {
                return;
            }
            this.released = true;
            mContext.runOnUiThread( new ReleaseRunnable(this) );
        }

        /**
         * One touch listener per holder, attached in resume() and removed in pause().
         */
        View.OnTouchListener touchListener = new VideoTouchListener(this);

        public void resume() {
            if ( playerView != null ) {
                playerView.d();
                AppDialog.setupPlayerView( playerView );
                playerView.setOnTouchListener( touchListener );
            }
            // Clearing message 0 before sending it keeps a single progress loop even when resume()
            // is called twice in a row.
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessage(0);
        }
    }

    class ImageViewHolder extends BaseViewHolder {

        ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
        }
    }

    class ButtonViewHolder extends BaseViewHolder {

        RoundedImageView imageView;
        TextView textView;

        public ButtonViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.back_img);
            textView = itemView.findViewById(R.id.tv_text);
        }
    }

    class TextViewHolder extends BaseViewHolder {

        RoundedImageView imageView;
        TextView textView;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.back_img);
            textView = itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Every row layout must contain layout_root and layout_rows. rowsLayout receives the item
     * background and margin padding in setDefaultSetting and, for buttons, the click listener.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        LinearLayout rowsLayout;



        public BaseViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.layout_root);
            rowsLayout = itemView.findViewById(R.id.layout_rows);
        }
    }
}
