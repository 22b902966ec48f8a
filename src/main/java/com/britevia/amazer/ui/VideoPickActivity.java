/*
 * Lists the device's videos, newest first, in a two-column grid and sends the tapped one to
 * VideoEditActivity. onCreate reads the contest extras, builds the grid around the videoItems list
 * and calls loadVideos. loadVideos checks the storage permission, shows a loading dialog and
 * queries MediaStore inside a BackgroundTask job. Each video gets a thumbnail, either from the
 * system thumbnail table or from a JPEG cached in the app's video_thumbnails folder, and a video
 * with no thumbnail is skipped. showVideos posts the collected list back, refills videoItems and
 * refreshes the adapter. When the editor (request 29) returns RESULT_OK, that result is passed up
 * unchanged and this screen closes.
 */
package com.britevia.amazer.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.SpaceItemDecoration;

import app.feed.VideoPickAdapter;

import java.io.File;
import java.util.ArrayList;

import com.britevia.amazer.common.BackgroundTask;

public class VideoPickActivity extends TypeKitBaseActivity {
    private LoadingDialog2 loadingDialog;
    private RecyclerView recyclerView;
    private VideoPickAdapter adapter;
    /**
     * This list is shared with the adapter, and showVideos changes it in place before notifying
     * the adapter.
     */
    private ArrayList<VideoPickAdapter.VideoItem> videoItems;
    /**
     * These values are copied from the incoming intent and passed on unchanged to
     * VideoEditActivity.
     */
    private String contestIdx, contestName, keyword, suggestionYn;
    private boolean idolPost;

    private void loadVideos() {
        // When checkAmazerPermission returns false the method returns. Loading then resumes only
        // through onPermissionGranted, which calls loadVideos again.
        if(!checkAmazerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, false, new PermissionListener() {
            @Override
            public void onPermissionRationale() {
                // The picker closes and a toast says the permission is needed.
                finish();
                Toast.makeText(VideoPickActivity.this, R.string.pick_video_need_permission, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                // After a permanent denial the user is offered the app's settings page. OK, Cancel
                // and dismissing the dialog all close the picker.
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoPickActivity.this);
                builder.setMessage(R.string.pick_video_need_permission_never);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI opens this
                        // app's own settings screen, and the picker finishes right after launching
                        // it.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivityForResult(intent, 32);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                builder.show();
            }

            @Override
            public void onPermissionGranted() {
                loadVideos();
            }
        })) {

            return;
        }

        // The loading dialog is created once and reused on later loads.
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }

        loadingDialog.show();

        // The MediaStore and file work below runs inside a BackgroundTask job, and its results
        // leave the job only through showVideos.
        BackgroundTask.execute(new BackgroundTask.BackgroundJob("", 0,"") {
            @Override
            public void doInBackground() {
                // This local list is separate from the field, so the adapter's data stays
                // untouched until showVideos runs.
                ArrayList<VideoPickAdapter.VideoItem> videoItems = new ArrayList<>();

                String [] proj;
                proj = new String[] {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION
                };

                // Rows are sorted by DATE_MODIFIED descending, so the most recently changed video
                // comes first.
                Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                if (videoCursor != null) {
                    if (videoCursor.moveToFirst()) {
                        // These indexes follow the order of the proj array, and reordering proj
                        // would shift them.
                        int videoIdCol = 0;
                        int videoData = 1;
                        int videoDisplayName = 2;
                        int videoSize = 3;
                        int videoDuration = 4;

                        do {
                            long id = videoCursor.getLong(videoIdCol);
                            String data = videoCursor.getString(videoData);
                            videoCursor.getString(videoDisplayName);
                            videoCursor.getLong(videoSize);
                            long duration = videoCursor.getLong(videoDuration);
                            String thumbnailPath = null;

                            String[] thumbProj = {Thumbnails.DATA};
                            // The system thumbnail table is looked up by this video's id, and only
                            // the first row is used.
                            Cursor thumbCursor = getContentResolver().query(Thumbnails.EXTERNAL_CONTENT_URI, thumbProj, Thumbnails.VIDEO_ID + " = " + id, null, null);
                            if(thumbCursor != null && thumbCursor.moveToFirst()) {
                                int columnIndex = thumbCursor.getColumnIndex(Thumbnails.DATA);
                                File file = new File(thumbCursor.getString(columnIndex));
                                // A thumbnail row whose file no longer exists is ignored, so the
                                // code falls through to the app's own thumbnail.
                                if(file.exists()) {
                                    thumbnailPath = thumbCursor.getString(columnIndex);
                                }
                            }

                            // The cursor is closed whether or not a row was found.
                            if(thumbCursor != null) {
                                thumbCursor.close();
                            }

                            // No system thumbnail: reuse or create one in the app's own folder
                            if(TextUtils.isEmpty(thumbnailPath)) {
                                String videoFileName = null;

                                try {
                                    String[] arr = data.split("/");
                                    if(arr != null) {
                                        String baseName = arr[arr.length-1];
                                        // Keeps the last path segment up to its first dot, e.g.
                                        // "/DCIM/clip.v2.mp4" with id 42 gives "clip" and then
                                        // "thumbnail_42_clip.jpg".
                                        baseName = baseName.substring(0, baseName.indexOf("."));
                                        videoFileName = "thumbnail_" + id + "_" + baseName + ".jpg";
                                    }
                                } catch (Exception e) {

                                }

                                // A file name with no dot makes indexOf return -1 and substring
                                // throw, which leaves videoFileName null. For example,
                                // "/DCIM/clip" falls back to "thumbnail_<millis>.jpg".
                                if(videoFileName == null) {
                                    videoFileName = "thumbnail_" + System.currentTimeMillis() + ".jpg";
                                }

                                // Only the video_thumbnails folder itself is created here, and
                                // getExternalFilesDir supplies its parent.
                                File thumbnailDirectory = new File(getExternalFilesDir(null), "video_thumbnails");
                                if(!thumbnailDirectory.exists()) {
                                    thumbnailDirectory.mkdir();
                                }
                                File thumbnailFile = new File(thumbnailDirectory, videoFileName);

                                // An existing non-empty file is reused, so a thumbnail is decoded
                                // only once per id and base name. A missing or empty file is
                                // regenerated.
                                if(!thumbnailFile.exists() || thumbnailFile.length() == 0) {
                                    // MINI_KIND requests a mid-size frame. A null bitmap or a
                                    // failed save leaves thumbnailPath empty.
                                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(data, MediaStore.Images.Thumbnails.MINI_KIND);
                                    if(thumbnail != null) {
                                        if (CommonUtils.saveJpeg(thumbnail, thumbnailFile.getAbsolutePath())) {
                                            thumbnailPath = thumbnailFile.getAbsolutePath();
                                        }

                                    }
                                } else {
                                    thumbnailPath = thumbnailFile.getAbsolutePath();
                                }
                            }


                            // Videos with no usable thumbnail are left out of the grid.
                            if(!TextUtils.isEmpty(thumbnailPath)) {
                                VideoPickAdapter.VideoItem videoItem = new VideoPickAdapter.VideoItem(data, thumbnailPath, duration);
                                videoItems.add(videoItem);
                            }
                        } while (videoCursor.moveToNext());
                    }

                    // The cursor is closed once after all rows are read, including when it had no
                    // rows.
                    videoCursor.close();
                }

                // This call is reached even when no videos were found, so the loading dialog is
                // dismissed in that case too.
                showVideos(videoItems);
            }
        });
    }

    private void showVideos(ArrayList<VideoPickAdapter.VideoItem> items) {
        // The list is handed to BackgroundTask.post with no delay, and the dialog is dismissed
        // there before anything else.
        BackgroundTask.post("", new Runnable() {
            @Override
            public void run() {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // A null or empty result leaves the current list and grid as they were.
                if(items != null && items.size() > 0) {
                    videoItems.clear();
                    videoItems.addAll(items);

                    adapter.notifyDataSetChanged();
                }
            }
        }, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 29 is the editor launched on a tap. Only RESULT_OK is forwarded, together with
        // its data, and then the picker closes.
        if(requestCode == 29) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_pick_video);

        contestIdx = getIntent().getStringExtra("contest_idx");
        contestName = getIntent().getStringExtra("contest_name");
        keyword = getIntent().getStringExtra("keyword");
        suggestionYn = getIntent().getStringExtra("suggestion_yn");
        idolPost = getIntent().getBooleanExtra("is_idol_post", false);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        // The grid has two columns, spaced by a 5 dp decoration converted to pixels.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(linearLayoutManager);

        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(CommonUtils.dpToPx(this, 5.0));
        recyclerView.addItemDecoration(spaceItemDecoration);

        videoItems = new ArrayList<>();
        // The adapter holds this same list object, so changes made to it in place appear after
        // notifyDataSetChanged.
        adapter = new VideoPickAdapter(this, videoItems);
        adapter.setVideoClickListener(new VideoPickAdapter.VideoClickListener() {
            @Override
            public void onVideoClick(View v, int position, VideoPickAdapter.VideoItem data) {
                String fileName = data.getTitle();

                // A file ending in .wmv, in any letter case, is rejected with a toast and the
                // editor is not launched.
                if(fileName != null && fileName.toLowerCase().endsWith(".wmv")) {
                    Toast.makeText(VideoPickActivity.this, R.string.wrong_video_file, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(VideoPickActivity.this, VideoEditActivity.class);
                // The item's getTitle value is sent as the editor's "file_path", which
                // VideoEditActivity parses as the video URI.
                intent.putExtra("file_path", data.getTitle());
                intent.putExtra("contest_idx", contestIdx);
                intent.putExtra("contest_name", contestName);
                intent.putExtra("keyword", keyword);
                intent.putExtra("suggestion_yn", suggestionYn);
                intent.putExtra("is_idol_post", idolPost);

                startActivityForResult(intent, 29);
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loading starts only after the adapter exists, because showVideos refreshes that adapter.
        loadVideos();
    }

    @Override
    protected void onDestroy() {
        try {
            // View resources are released and garbage collection is requested. Any exception is
            // ignored so that super.onDestroy still runs.
            CommonUtils.releaseViewResources(getWindow().getDecorView());
            System.gc();
        } catch (Exception e) {

        }

        super.onDestroy();
    }
}
