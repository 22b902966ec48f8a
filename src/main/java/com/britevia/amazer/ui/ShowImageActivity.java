/*
 * A full-screen pager that shows a list of images and videos passed in through the launching
 * intent, starting at a chosen index, with a "current / total" counter. onCreate reads the list
 * and builds an ImagePagerAdapter, kept in a field so onPause and onDestroy can pause and release
 * the video players held by its page holders. Each video page's PageHolder starts playback lazily:
 * play() waits for the player view's first layout before preparing the stream, and a Handler then
 * polls the playback position into a progress bar. The download button gets the current item's
 * file, downloading it into the app's external files directory first if it is absent.
 * SaveMediaTask then copies that file into a public Movies or Pictures folder and asks the media
 * scanner to index it.
 */
package com.britevia.amazer.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.DownloadProgressDialog;
import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.common.ImageZoomHelper;
import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.common.ScrollableView;
import com.britevia.amazer.common.ViewTouchViewPager;
import com.britevia.amazer.common.ZoomableSurface;
import com.britevia.amazer.data.ShowImageInfo;
import com.alvevik.cardstack.ExoSimplePlayerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Also acts as the click listener for the close and download buttons; onClick dispatches on the
 * view id.
 */
public class ShowImageActivity extends TypeKitBaseActivity implements View.OnClickListener {

    /**
     * Items to page through. If this is null or empty, onCreate finishes the activity at once.
     */
    private ArrayList<ShowImageInfo> items;
    /**
     * Index of the page opened first; instantiateItem also compares against it to decide which
     * video autoplays.
     */
    private int selectedPosition;
    private TextView titleView;
    private ImagePagerAdapter pagerAdapter;
    private ViewTouchViewPager viewPager;

    /**
     * One-shot flag. It is set when the first page shown is a video, and cleared by the first
     * instantiateItem call for selectedPosition, so only that page autoplays and only once.
     */
    private boolean startVideoOnLoad = false;
    /**
     * Post identifier from the intent; when it is empty the download button is hidden.
     */
    private String postIdx;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_show_image);

        postIdx = getIntent().getStringExtra("post_idx");

        // The list travels inside a nested bundle under "bundle_data". Without that bundle, items
        // stays null and the size check below finishes the activity.
        Bundle bundle = getIntent().getBundleExtra("bundle_data");
        if(bundle != null)
            items = bundle.getParcelableArrayList("list_data");

        selectedPosition = getIntent().getIntExtra("selected_position", 0);
        // The try absorbs a null list or an out-of-range selected_position and leaves
        // startVideoOnLoad false; the null or empty case is then handled by the size check.
        try {
            if ("video".equals(items.get(selectedPosition).getType())) {
                startVideoOnLoad = true;
            }
        } catch (Exception e) {

        }

        if (TextUtils.isEmpty(postIdx)) {
            findViewById(R.id.button_download).setVisibility(View.GONE);
        }

        if (this.items == null || this.items.size() == 0) {
            finish();
        } else {
            // If any item is a video, the hardware volume keys control the music stream for the
            // whole activity.
            boolean hasVideo = false;
            for (ShowImageInfo item: items) {
                if ("video".equals(item.getType())) {
                    hasVideo = true;
                    break;
                }
            }
            if(hasVideo) {
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }

            titleView = findViewById(R.id.text_title);
            // The counter is 1-based: selected index 2 of 5 items shows "3 / 5". With a single
            // item the counter is hidden.
            if (this.items.size() <= 1) {
                findViewById(R.id.text_title).setVisibility(View.GONE);
            } else {
                titleView.setText((selectedPosition + 1) + " / " + items.size());
            }
            pagerAdapter = new ImagePagerAdapter(this);
            viewPager = (ViewTouchViewPager) findViewById(R.id.viewpager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the counter in step with swipes, using the same 1-based form as the
                    // initial text.
                    titleView.setText((position + 1) + " / " + items.size());

                    // pause all videos when the page changes
                    if (pagerAdapter != null) {
                        pagerAdapter.pauseVideos();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // setCurrentItem runs after setAdapter, so the requested index exists when the pager
            // positions itself.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(selectedPosition);
        }
    }

    @Override
    protected void onPause() {
        // Pausing here stops audio when the activity leaves the foreground, while the players stay
        // allocated for a later resume.
        super.onPause();
        if (pagerAdapter != null) {
            pagerAdapter.pauseVideos();
        }
    }

    @Override
    protected void onDestroy() {
        // Each live video holder's player is stopped and detached before super.onDestroy runs.
        if (pagerAdapter != null) {
            pagerAdapter.releaseVideos();
        }
        super.onDestroy();
    }

    /**
     * Creates one page per item. The holders map ties each page position to its PageHolder, so the
     * pause and release sweeps and destroyItem can reach per-page state; only pages the pager has
     * instantiated and not yet destroyed are in the map.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        private final SparseArray<PageHolder> holders = new SparseArray<>();

        public ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Walks the live holders by index and skips image holders, because only video holders have
         * player views.
         */
        public void pauseVideos() {
            for (int i = 0; i < holders.size(); i++) {
                int key = holders.keyAt(i);
                PageHolder holder = holders.get(key);
                if (holder.isVideo) {
                    holder.pause();
                }
            }
        }

        /**
         * Stops and frees the player of every live video holder; the holders themselves stay in
         * the map.
         */
        private void releaseVideos() {
            for (int i = 0; i < holders.size(); i++) {
                PageHolder holder = holders.valueAt(i);
                if (holder.isVideo) {
                    holder.release();
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Video pages lose their player when the pager destroys them. If the page is recreated
            // later, instantiateItem builds a fresh holder that must prepare the stream again.
            container.removeView((View) object);
            PageHolder holder = holders.get(position);
            if (holder.isVideo) {
                holder.release();
            }
            holders.remove(position);
        }

        @Override
        public int getCount() {
            if (items == null || items.size() == 0)
                return 0;
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // For a video, the cover image loads through Glide into the holder's imageView and
            // stays visible until onReady hides it.
            ShowImageInfo info = items.get(position);
            View view;

            if ("video".equals(info.getType())) {
                view = inflater.inflate(R.layout.pager_show_video, container, false);
                PageHolder holder = new PageHolder(true, view);
                Glide.with(context)
                        .load(info.getCover_img())
                        .into(holder.imageView);
                // setVideoPath resets started and setPlayRequested(false) clears any pending
                // request, so a new holder always takes the prepare path in play().
                holder.setVideoPath(info.getPath());
                holder.setPlayRequested(false);
                // Example: opened at index 3 on a video, so instantiating page 3 plays it and
                // clears the flag. Pages 2 and 4, created alongside it, only show their cover and
                // play button.
                if (startVideoOnLoad && selectedPosition == position) {
                    startVideoOnLoad = false;
                    holder.play();
                }
                holders.put(position, holder);
            } else {
                // Images use a ScrollableView with the MATRIX scale type, which places the bitmap
                // by the view's matrix instead of a fixed fit mode.
                ScrollableView imageView = new ScrollableView(context);
                view = imageView;
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                Glide.with(context)
                        .load(info.getPath())
                        .into(imageView);
                // Image pages also get a holder, with isVideo false, so destroyItem finds an entry
                // for every live position.
                holders.put(position, new PageHolder(view));
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the root view that instantiateItem returned.
            return view == object;
        }

        /**
         * Per-page state. The video constructor wires its views from pager_show_video; the image
         * constructor leaves every view field null and isVideo false.
         */
        private class PageHolder {
            private boolean isVideo;

            ExoSimplePlayerView playerView;
            ImageView imageView;
            AppCompatImageButton playButton;
            ProgressBar loadingBar;
            View itemView;

            /**
             * When true, onReady pauses playback as soon as the player becomes ready.
             */
            private boolean pauseOnReady;
            /**
             * Becomes true at the first onReady for the current path; from then on play() resumes
             * the existing player instead of preparing again.
             */
            private boolean started;
            private String videoPath;
            /**
             * startTime and stallCount are reset at the first onReady, and onEnded increments
             * stallCount.
             */
            private long startTime;

            private long stallCount = 0;

            private ImageZoomHelper touchHelper;
            /**
             * Blocks a second prepare while one is pending. It is cleared when preparation throws,
             * or when the player view is gone by the time layout happens.
             */
            private boolean playRequested;

            ProgressBar progressBar;
            /**
             * The no-argument Handler binds to the looper of the creating thread; holders are
             * created in instantiateItem, on the thread the pager uses.
             */
            private ProgressHandler progressHandler = new ProgressHandler();


            public PageHolder(boolean isVideo, View itemView) {
                this.isVideo = isVideo;
                this.itemView = itemView;
                playerView = itemView.findViewById(R.id.player_view_left);
                imageView = itemView.findViewById(R.id.iv_img_left);
                playButton = itemView.findViewById(R.id.btn_play);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play();
                    }
                });
                loadingBar = itemView.findViewById(R.id.prograss_left);

                progressBar = itemView.findViewById(R.id.progressBar);

                // Only video holders get a touch helper, and touchListener relies on it.
                initTouchHelper();
            }

            public PageHolder(View itemView) {
                this.itemView = itemView;
            }

            private void initTouchHelper() {
                touchHelper = new ImageZoomHelper((Activity) context);
            }

            /**
             * Installed on playerView while a video plays. It consumes down, move and pointer-down
             * events on the player view. When touchHelper reports the event as handled, it asks
             * viewPager not to intercept, so a zoom gesture is not taken as a page swipe.
             */
            private View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // ACTION_MASK strips the pointer-index bits, so a second finger's down event
                    // matches ACTION_POINTER_DOWN.
                    final int action = event.getAction() & MotionEvent.ACTION_MASK;
                    boolean consumed = false;
                    boolean isTouching = action == MotionEvent.ACTION_DOWN
                            || action == MotionEvent.ACTION_MOVE
                            || action == MotionEvent.ACTION_POINTER_DOWN;

                    if (view == playerView && isTouching) {
                        consumed = true;
                    }

                    if (touchHelper.onTouchEvent(event)) {
                        viewPager.requestDisallowInterceptTouchEvent(true);
                    }

                    // Up and cancel events, and anything not on playerView, are returned
                    // unconsumed.
                    return consumed;
                }
            };

            /**
             * playerView is nulled after stopping. Pending ProgressHandler ticks, the layout
             * callback and onReady all check for null and then stop touching the player.
             */
            public void release() {
                if (playerView != null) {
                    playerView.stop();
                    playerView.release();
                    playerView.setVisibility(View.GONE);
                    playerView.setOnClickListener(null);
                    playerView.setPlayer(null);
                    playerView = null;
                }
                if (loadingBar != null)
                    loadingBar.setVisibility(View.GONE);
            }

            /**
             * Besides pausing, this shows the play button, detaches the touch listener and drops
             * pending progress ticks, so the bar freezes at the current position.
             */
            public void pause() {
                if (playerView != null) {
                    playerView.pause();
                }
                playerView.setOnTouchListener(null);
                playButton.setVisibility(View.VISIBLE);
                progressHandler.removeMessages(0);
            }

            /**
             * The first call prepares the player. Once onReady has set started, later calls just
             * resume the existing player.
             */
            public void play() {
                if (started) {
                    resume();
                    return;
                }
                // A second tap before preparation finishes is ignored.
                if (playRequested)
                    return;
                playRequested = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingBar.setVisibility(View.VISIBLE);
                            playerView.setVisibility(View.VISIBLE);
                            playButton.setVisibility(View.GONE);
                            ImageZoomHelper.setTarget(playerView);
                            playerView.setOnTouchListener(touchListener);
                            playerView.setIsVideoPlay(true);

                            playerView.setUseVideoSizeCallback(true);
                            playerView.setInterceptTouchEventView(viewPager);

                            // Preparation waits for the first global layout, so the view has been
                            // measured by the time onVideoSize reads its measured width and
                            // height.
                            playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                boolean isFirstLayout = true;

                                @Override
                                public void onGlobalLayout() {
                                    // The flag, together with removing the listener below, means
                                    // one listener prepares the player at most once, even if
                                    // another layout pass arrives first.
                                    if (isFirstLayout) {
                                        isFirstLayout = false;
                                        if (playerView == null) {
                                            playRequested = false;
                                            return;
                                        }
                                        playerView.preparePlayer(
                                                videoPath,


                                                new ExoSimplePlayerView.PlaybackListener() {

                                                    @Override
                                                    public void onVideoSize(int width, int height, float ratio) {
                                                        float viewWidth = playerView.getMeasuredWidth();
                                                        float viewHeight = playerView.getMeasuredHeight();
                                                        // Worked example: a 1080x1920 view and a 1920x1080
                                                        // video give sx=0.5625, sy≈1.778 and s=0.5625. The
                                                        // matrix then scales x by 1 and y by about 0.316
                                                        // around the centre, so a surface that fills the
                                                        // view shows the video 1080x607.5, keeping its
                                                        // aspect ratio inside the view.
                                                        float sx = viewWidth / width;
                                                        float sy = viewHeight /height;
                                                        float s = Math.min(sx, sy);
                                                        View view = playerView.getVideoSurfaceView();
                                                        Matrix matrix = new Matrix();
                                                        matrix.setScale(s/sx, s/sy, viewWidth/2, viewHeight/2);
                                                        // The transform goes through the surface's own API
                                                        // for ZoomableSurface or TextureView; any other
                                                        // surface type is left untransformed.
                                                        if (view instanceof ZoomableSurface) {
                                                            ((ZoomableSurface) view).setZoomableTransform(matrix);
                                                        } else if (view instanceof TextureView) {
                                                            ((TextureView) view).setTransform(matrix);
                                                        }
                                                    }
                                                    @Override
                                                    public void onIdle() {

                                                    }

                                                    @Override
                                                    public void onBuffering() {

                                                    }

                                                    @Override
                                                    public void onReady() {
                                                        // On ready, the cover and spinner are hidden, the
                                                        // bar's maximum is set to the duration, and polling
                                                        // starts. removeMessages before sending keeps a
                                                        // single polling chain running.
                                                        if (playerView != null) {
                                                            imageView.setVisibility(View.GONE);
                                                            loadingBar.setVisibility(View.GONE);
                                                            progressBar.setMax((int)playerView.getDuration());
                                                            progressHandler.removeMessages(0);
                                                            progressHandler.sendEmptyMessage(0);
                                                        }
                                                        if (pauseOnReady) {
                                                            pause();
                                                        }
                                                        // startTime and stallCount are set only on the first
                                                        // ready; later onReady calls leave them unchanged.
                                                        if (!started) {
                                                            startTime = System.currentTimeMillis();
                                                            stallCount = 0;
                                                            started = true;
                                                        }
                                                    }

                                                    @Override
                                                    public void onEnded() {
                                                        ++stallCount;
                                                    }

                                                    @Override
                                                    public void onUnknownState() {

                                                    }
                                                }, true, 1.0F);

                                        playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                            });

                        } catch (Exception ex) {
                            // A failure resets the request flag, so the next tap on the play
                            // button tries again.
                            playRequested = false;
                        }
                    }
                });
            }

            /**
             * Re-applies the zoom target and touch listener that pause removed, hides the play
             * button and cover, and restarts the single progress-polling chain.
             */
            public void resume() {
                if (playerView != null) {
                    playerView.play();
                }
                ImageZoomHelper.setTarget(playerView);
                playerView.setOnTouchListener(touchListener);

                // resume playback
                imageView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                progressHandler.removeMessages(0);
                progressHandler.sendEmptyMessage(0);
            }

            public void setPlayRequested(boolean playRequested) {
                this.playRequested = playRequested;
            }

            public void setVideoPath(String path) {
                videoPath = path;
                started = false;
            }

            /**
             * Each tick copies the position into the bar and schedules the next one 100 ms later.
             * The chain stops once the player is released or is no longer set to play when ready;
             * resume or onReady restarts it.
             */
            private class ProgressHandler extends Handler {

                @Override
                public void handleMessage(Message msg) {

                    ExoSimplePlayerView exoPlayerView = playerView;
                    if (exoPlayerView != null && exoPlayerView.getPlayWhenReady()) {
                        try {
                            // The position is cast to int to match the bar's maximum, which was
                            // cast the same way from the duration.
                            progressBar.setProgress((int)exoPlayerView.getCurrentPosition());
                        } catch (Exception e) {

                        }
                        sendEmptyMessageDelayed(0, 100);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close and download ids are handled; clicks on other views do nothing.
        switch (v.getId()) {
            case R.id.button_close:
                finish();
                break;
            case R.id.button_download:
                // If the permission check returns false, the click ends here. The granted callback
                // re-runs this click through performClick, so the download continues once the
                // permission is granted.
                if (!checkAmazerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, false, new PermissionListener() {
                    @Override
                    public void onPermissionRationale() {
                        Toast.makeText(ShowImageActivity.this, R.string.pick_video_need_permission, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPermissionDeniedPermanently() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShowImageActivity.this);
                        builder.setMessage(R.string.pick_video_need_permission_never);
                        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The "package:" data URI opens this app's details page in system
                                // settings, where the user can grant the storage permission.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivityForResult(intent, 32);
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
                        builder.show();
                    }

                    @Override
                    public void onPermissionGranted() {
                        v.performClick();
                    }
                }))
                    return;
                int position = viewPager.getCurrentItem();
                String url = items.get(position).getPath();
                String type = items.get(position).getType();
                // Fallback name: the current millis plus .mp4 for video, or .jpg otherwise.
                String defName = System.currentTimeMillis() + ("video".equals(type) ? ".mp4" : ".jpg");
                String[] arr = url.split("/");
                // The file name is the last path segment of the URL, so "a/b/c.jpg" gives "c.jpg".
                String fileName = arr != null && arr.length > 0 ? arr[arr.length - 1] : defName;
                // An earlier download with the same file name is reused without hitting the
                // network.
                File file = new File(getExternalFilesDir(null), fileName);
                if (file.exists()) {
                    saveMedia(file.getAbsolutePath(), type);
                } else {
                    // The dialog cannot be cancelled, and its progress runs from 0 to 100.
                    // Progress strings that fail to parse are ignored.
                    final DownloadProgressDialog downloadingDialog = new DownloadProgressDialog(this);
                    downloadingDialog.setMessage(getString(R.string.posted_share_download));
                    downloadingDialog.setCancelable(false);
                    downloadingDialog.setMaxProgress(100);
                    downloadingDialog.show();
                    FileDownloadTask task = new FileDownloadTask(this, new FileDownloadTask.DownloadProgressListener() {
                        @Override
                        public void onSuccess() {
                            if (downloadingDialog != null)
                                downloadingDialog.dismiss();
                            saveMedia(file.getAbsolutePath(), type);
                        }

                        @Override
                        public void onProgress(String progress) {
                            try {
                                downloadingDialog.setProgress(Integer.parseInt(progress));
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFail() {
                            if (downloadingDialog != null)
                                downloadingDialog.dismiss();
                        }
                    });
                    // The task gets the source URL and the destination path as its two parameters
                    // and runs on the shared thread pool.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, file.getAbsolutePath());
                }
                break;
        }
    }

    /**
     * The success toast appears only if SaveMediaTask reports a completed copy.
     */
    private void saveMedia(String path, String type) {
        SaveMediaTask task = new SaveMediaTask(this, new OnSaveListener() {
            @Override
            public void onComplete() {
                Toast.makeText(ShowImageActivity.this, R.string.posted_finish_save_success, Toast.LENGTH_SHORT).show();
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, type);
    }

    public interface OnSaveListener {
        public void onComplete();
    }

    /**
     * onPreExecute shows a loading dialog on the main thread, doInBackground copies the file and
     * broadcasts a scan request, and onPostExecute dismisses the dialog and calls the callback
     * only when the copy succeeded.
     */
    public class SaveMediaTask extends AsyncTask<String, Void, Void> {

        private Context context;
        private LoadingDialog progressDialog;
        private OnSaveListener callback;
        private boolean saved;

        public SaveMediaTask(Context context, OnSaveListener callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the local source path and params[1] the item type; "video" selects
            // Movies and .mp4, and any other type selects Pictures and .jpg.
            File source = new File(params[0]);
            String type = params[1];

            // The result is a folder such as Movies/Amazer or Pictures/Amazer under public
            // external storage; mkdirs does nothing if the folder already exists.
            File dir = Environment.getExternalStoragePublicDirectory(("video".equals(type) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/Amazer");
            dir.mkdirs();
            // The random value lies in 0..9999998 and is zero-padded to seven digits, so 42 with
            // the current millis gives "0000042_<millis>.jpg". Combining it with the timestamp
            // makes repeated saves of the same item unlikely to collide.
            int random = (new Random()).nextInt(9999999);
            File file = new File(dir, String.format("%07d", random) + "_" + System.currentTimeMillis() + ("video".equals(type) ? ".mp4" : ".jpg"));

            try {
                CommonUtils.copyFile(source, file);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + file.getAbsolutePath());
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The callback fires only after a successful copy.
            if (callback != null && saved)
                callback.onComplete();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a field so onPostExecute can dismiss it.
            progressDialog = new LoadingDialog(this.context, getString(R.string.upload_video_save));
            progressDialog.show();
        }
    }
}
