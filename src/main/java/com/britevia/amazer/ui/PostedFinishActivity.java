/*
 * Lets the user share or save a finished video, and before any share it makes a watermarked copy
 * of the video. The first tap on a share target whose output path is still empty starts
 * WatermarkTask. That task reads the source size, draws a PNG overlay holding "@"+userId and
 * passes it to compileWatermarkedVideo, which builds an NvsTimeline carrying the overlay and
 * compiles it to an mp4. On success the path is stored in instagramVideoPath or outputVideoPath,
 * and the callback re-performs the same click, so onClick now takes the share branch. onCreate
 * reads the intent extras, and onDestroy removes the shoot record and its directory.
 */
package com.britevia.amazer.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.britevia.amazer.R;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.AmazerDbManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class PostedFinishActivity extends TypeKitBaseActivity implements View.OnClickListener {
    /**
     * Timeline for the current compile, created in compileWatermarkedVideo and removed from the
     * streaming context by whichever compile callback fires.
     */
    private NvsTimeline timeline = null;
    /**
     * Obtained or initialised at the start of each compile and set back to null after it finishes
     * or fails, so the next compile fetches it again.
     */
    private NvsStreamingContext streamingContext;
    private NvsVideoTrack videoTrack;

    /**
     * Source video from the "video_path" extra; every WatermarkTask starts from this file.
     */
    private String videoPath;
    /**
     * Set only by a successful Instagram compile, which uses the cropped overlay; while empty,
     * layout_share1 compiles before it shares.
     */
    private String instagramVideoPath;
    /**
     * Set by any non-Instagram compile and read by share targets 2 to 6, so one compile serves all
     * five.
     */
    private String outputVideoPath;

    /**
     * -1 when the extra is absent, which makes onDestroy skip all cleanup.
     */
    private int shootVideoIdx;
    private String shootVideoDir;

    /**
     * Set true when a WatermarkTask starts and false in either compile callback.
     */
    private boolean compiling;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_post_finish);

        // The three extras are read once here; videoPath is the only one needed by the share flow.
        videoPath = getIntent().getStringExtra("video_path");
        shootVideoIdx = getIntent().getIntExtra("shoot_video_idx", -1);
        shootVideoDir = getIntent().getStringExtra("shoot_video_dir");

        // The form check runs only when the caller marks this as a KCON event; otherwise no
        // network query is made.
        boolean isKconEvent = getIntent().getBooleanExtra("is_kcon_event", false);
        if(isKconEvent)
            checkKconForm();

        // The back icon and all six share layouts route to this activity's onClick, which tells
        // them apart by view id.
        findViewById(R.id.iv_back).setOnClickListener(this);

        findViewById(R.id.layout_share1).setOnClickListener(this);
        findViewById(R.id.layout_share2).setOnClickListener(this);
        findViewById(R.id.layout_share3).setOnClickListener(this);
        findViewById(R.id.layout_share4).setOnClickListener(this);
        findViewById(R.id.layout_share5).setOnClickListener(this);
        findViewById(R.id.layout_share6).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup happens only when a shoot index was passed: the database record is deleted
        // first, then the shoot directory is cleared, and any exception from clearing is swallowed
        // so destruction still completes.
        if(shootVideoIdx != -1) {
            AmazerDbManager.createInstnace(this).deleteVideo(shootVideoIdx);
            if(!TextUtils.isEmpty(shootVideoDir)) {
                try {
                    File dir = new File(shootVideoDir);
                    CommonUtils.clearDirectory(dir, true);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows a loading dialog, then runs a single-value Firebase query under
     * form/<formKey>/<formKey> for entries whose userIdx equals the logged-in index. If no child
     * matches, it opens VoteKconFormActivity with is_check_finish and form_key. The dialog is
     * dismissed on both data and cancel.
     */
    private void checkKconForm() {
        final LoadingDialog2 loadingDialog = new LoadingDialog2(this);
        loadingDialog.show();

        String loginIdx = AppGlobals.AppPrefs.getLoginIdx(this);
        final String formKey = AppGlobals.AppPrefs.getUploadFormKey(this);

        FirebaseDatabase.getInstance().getReference("form").
                child(formKey).child(formKey).orderByChild("userIdx").equalTo(loginIdx).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot != null) {
                            // key stays null when the query returns no children, which is the case
                            // that sends the user to the form screen.
                            String key = null;

                            Iterable<DataSnapshot> data = dataSnapshot.getChildren();
                            if(data != null) {
                                Iterator<DataSnapshot> iterator = data.iterator();
                                // Only the first matching child is inspected; any match at all
                                // counts as an existing form.
                                if(iterator != null && iterator.hasNext())
                                    key = iterator.next().getKey();
                            }

                            if(key == null) {
                                Intent it = new Intent(PostedFinishActivity.this, VoteKconFormActivity.class);
                                it.putExtra("is_check_finish", true);
                                it.putExtra("form_key", formKey);
                                startActivity(it);
                            }
                        }

                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        loadingDialog.dismiss();
                    }
                });

    }

    public static void shareToFacebook(Context context, String videoPath) {
        boolean installed = false;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");

        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        for(ResolveInfo info : activities) {
            if(info.activityInfo.name.contains("facebook")) {
                ComponentName component = new ComponentName(
                        info.activityInfo.applicationInfo.packageName, info.activityInfo.name);

                // NEW_TASK is set because the caller may pass a non-activity Context, from which
                // startActivity requires a new task.
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(component);

                File videoFile = new File(videoPath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Uri contentUri = FileProvider.getUriForFile(context, "com.britevia.amazer.fileprovider", videoFile);
                    shareIntent.setDataAndType(contentUri, "video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                }

                context.startActivity(shareIntent);
                installed = true;
                // The loop stops at the first match, so at most one share activity is started.
                break;
            }
        }

        if(!installed)
            Toast.makeText(context, R.string.posted_finish_share_notinstall_facebook, Toast.LENGTH_SHORT).show();
    }

    /**
     * Instagram is detected by package name: getPackageInfo throws NameNotFoundException when the
     * app is absent. The intent is then pinned to that package rather than resolved by class name.
     */
    private void shareToInstagram(Context context, String videoPath) {
        boolean installed = false;
        try {
            getPackageManager().getPackageInfo("com.instagram.android", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        if(installed) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            intent.setType("video/*");

            File videoFile = new File(videoPath);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri contentUri = FileProvider.getUriForFile(context, "com.britevia.amazer.fileprovider", videoFile);
                intent.setDataAndType(contentUri, "video/*");
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
            }

            startActivity(intent);
        } else {
            Toast.makeText(context, R.string.posted_finish_share_notinstall_insta, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns what checkAmazerPermission reports for WRITE_EXTERNAL_STORAGE, and layout_share5
     * uses false to stop. The listener shows a toast on rationale, and on permanent denial offers
     * a dialog that opens this app's details settings. On grant it runs the check again; it does
     * not repeat the click.
     */
    private boolean checkStoragePermission() {
        boolean permission = checkAmazerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, false, new PermissionListener() {
            @Override
            public void onPermissionRationale() {
                Toast.makeText(PostedFinishActivity.this, R.string.pick_video_need_permission, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PostedFinishActivity.this);
                builder.setMessage(R.string.pick_video_need_permission_never);
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The "package:" URI scopes the settings screen to this app's own details
                        // page.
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
                checkStoragePermission();
            }
        });

        if (!permission)
            return false;
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                // CLEAR_TOP returns to an existing MainActivity instance instead of stacking a new
                // one, and the two extras tell it the user arrived from here; onBackPressed builds
                // the same intent.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("guest", true);
                intent.putExtra("post_finish", true);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.layout_share1: {
                // Instagram has its own path because its overlay is built with
                // createShareImageCropped, so a file compiled for the other targets is never
                // reused here.
                if(TextUtils.isEmpty(instagramVideoPath)) {
                    startWatermarkTask(new CompletionCallback() {
                        @Override
                        public void onSuccess() {
                            // performClick re-dispatches to onClick through the view's listener,
                            // so the replayed tap goes through the same switch as a real one.
                            view.performClick();
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, true);
                } else {
                    shareToInstagram(PostedFinishActivity.this, instagramVideoPath);
                    AnalyticsHelper.getInstance(PostedFinishActivity.this).logEvent("upload_finish_share_instagram");
                }
                break;
            }
            case R.id.layout_share2: {
                if (TextUtils.isEmpty(outputVideoPath)) {
                    prepareVideo(new CompletionCallback() {
                        @Override
                        public void onSuccess() {
                            view.performClick();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                } else {
                    shareToFacebook(PostedFinishActivity.this, outputVideoPath);
                    AnalyticsHelper.getInstance(PostedFinishActivity.this).logEvent("upload_finish_share_facebook");
                }
                break;
            }
            case R.id.layout_share3: {
                if(TextUtils.isEmpty(outputVideoPath)) {
                    prepareVideo(new CompletionCallback() {
                        @Override
                        public void onSuccess() {
                            view.performClick();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                } else {
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("video/*");

                        // Targets the first resolved activity whose class name contains "mms"; if
                        // none matches, the intent stays implicit and Android resolves it as
                        // usual.
                        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(sharingIntent, 0);
                        for(ResolveInfo info : activities) {
                            if(info.activityInfo.name.contains("mms")) {
                                sharingIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                break;
                            }
                        }
                        // The subject and body extras are set to empty strings, so only the video
                        // stream carries content.
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");

                        File videoFile = new File(outputVideoPath);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            Uri contentUri = FileProvider.getUriForFile(this, "com.britevia.amazer.fileprovider", videoFile);
                            sharingIntent.setDataAndType(contentUri, "video/*");
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        } else {
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                        }

                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        startActivity(sharingIntent);
                        AnalyticsHelper.getInstance(PostedFinishActivity.this).logEvent("upload_finish_share_message");
                    } catch(Exception e) {
                    }
                }
                break;
            }
            case R.id.layout_share4: {
                if(TextUtils.isEmpty(outputVideoPath)) {
                    prepareVideo(new CompletionCallback() {
                        @Override
                        public void onSuccess() {
                            view.performClick();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                } else {
                    try {
                        // ACTION_SENDTO is used so that only apps handling the mailto: scheme set
                        // below can receive the intent.
                        Intent sharingIntent = new Intent(Intent.ACTION_SENDTO);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");

                        File videoFile = new File(outputVideoPath);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            Uri contentUri = FileProvider.getUriForFile(this, "com.britevia.amazer.fileprovider", videoFile);
                            sharingIntent.setDataAndType(contentUri, "video/*");
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        } else {
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                        }

                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        // setData replaces the content URI set above and, as Intent.setData does,
                        // clears the type, so the intent resolves on mailto: alone while the file
                        // still travels in EXTRA_STREAM.
                        sharingIntent.setData(Uri.parse("mailto:"));
                        startActivity(sharingIntent);
                        AnalyticsHelper.getInstance(PostedFinishActivity.this).logEvent("upload_finish_share_email");
                    } catch(Exception e) {
                    }
                }
                break;
            }
            case R.id.layout_share5: {
                // Permission is checked before any compile or copy; when it is not yet granted the
                // tap does nothing further, and a later tap is needed.
                if(!checkStoragePermission())
                    return;

                if(TextUtils.isEmpty(outputVideoPath)) {
                    prepareVideo(new CompletionCallback() {
                        @Override
                        public void onSuccess() {
                            view.performClick();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                } else {
                    AnalyticsHelper.getInstance(PostedFinishActivity.this).logEvent("upload_finish_share_download");

                    // The copy runs only once a compiled file exists, and only success shows the
                    // saved toast; failure is silent.
                    new SaveVideoTask(new CompletionCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(PostedFinishActivity.this, R.string.posted_finish_save_success, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure() {
                        }
                    }).execute();
                }
                break;
            }
            case R.id.layout_share6: {
                if(TextUtils.isEmpty(outputVideoPath)) {
                    prepareVideo(new CompletionCallback() {
                        @Override
                        public void onSuccess() {
                            view.performClick();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                } else {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("video/*");

                    File videoFile = new File(outputVideoPath);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Uri contentUri = FileProvider.getUriForFile(this, "com.britevia.amazer.fileprovider", videoFile);
                        shareIntent.setDataAndType(contentUri, "video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share to"));
                    AnalyticsHelper.getInstance(PostedFinishActivity.this).logEvent("upload_finish_share_more");
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves through MainActivity with CLEAR_TOP, the same as the back icon, rather than
        // popping back to whatever screen launched this one.
        Intent intent =new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("guest", true);
        intent.putExtra("post_finish", true);
        startActivity(intent);
        finish();
    }

    /**
     * Reports how a compile or save ended. Here, onSuccess replays a click or shows a toast, and
     * every onFailure body in this class is empty.
     */
    public interface CompletionCallback {
        public void onSuccess();
        public void onFailure();
    }

    /**
     * Copies the compiled outputVideoPath into a public Movies/Amazer folder. onPreExecute shows a
     * dialog, doInBackground does the copy, and onPostExecute dismisses the dialog and reports
     * through the callback. Its String parameters are not read.
     */
    public class SaveVideoTask extends AsyncTask<String, Void, Void> {
        private LoadingDialog progressDialog;
        private CompletionCallback callback;
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask makes background
         * writes visible to onPostExecute.
         */
        private boolean saved;

        public SaveVideoTask(CompletionCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... strings) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/Amazer");
            // The result of mkdirs is not checked; an existing directory is fine, and a missing
            // one makes the copy throw.
            dir.mkdirs();

            String userId = "";
            if(MainActivity.userInfo != null)
                userId = MainActivity.userInfo.getId();

            File srcFile = new File(outputVideoPath);
            // The name is userId_millis.mp4; with no logged-in user the id is empty, giving a name
            // such as "_<millis>.mp4".
            File saveFile = new File(dir, userId + "_" + System.currentTimeMillis() + ".mp4");

            try {
                CommonUtils.copyFile(srcFile, saveFile);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The media scanner is asked to index the target path even when the copy failed.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveFile.getAbsolutePath())));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(progressDialog != null)
                progressDialog.dismiss();

            // Success and failure are decided only by saved, which is true only after copyFile
            // returned without an IOException.
            if(callback != null) {
                if(saved)
                    callback.onSuccess();
                else
                    callback.onFailure();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(PostedFinishActivity.this, getString(R.string.upload_video_save));
            progressDialog.show();
        }
    }

    /**
     * The shared, non-cropped variant: its result lands in outputVideoPath for targets 2 to 6.
     */
    private void prepareVideo(CompletionCallback callback) {
        startWatermarkTask(callback, false);
    }

    private void startWatermarkTask(CompletionCallback callback, boolean instagram) {
        // "unknown" is used in the file names and overlay text when no user is loaded.
        String userId = "unknown";
        if(MainActivity.userInfo != null)
            userId = MainActivity.userInfo.getId();

        // videoPath and userId arrive in doInBackground as strings[0] and strings[1].
        new WatermarkTask(callback, instagram).execute(videoPath, userId);
    }

    /**
     * Makes the watermark image off the main thread, then starts the compile from onPostExecute.
     * The loading dialog created in onPreExecute is passed on to the compile rather than dismissed
     * here.
     */
    public class WatermarkTask extends AsyncTask<String, Void, Void> {
        private LoadingDialog progressDialog;
        private CompletionCallback callback;

        private boolean instagram;
        private String userId;

        private String sourceVideoPath;
        /**
         * Stays null unless the PNG was saved; onPostExecute treats an empty value as failure.
         */
        private String watermarkPath;

        public WatermarkTask(CompletionCallback callback, boolean instagram) {
            this.callback = callback;
            this.instagram = instagram;
        }

        @Override
        protected Void doInBackground(String... strings) {
            sourceVideoPath = strings[0];
            userId = strings[1];

            // The sizes stay 0 when metadata cannot be read, and 0x0 is then handed to the image
            // builders.
            int width = 0;
            int height = 0;
            boolean sizeRead = false;
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(PostedFinishActivity.this, Uri.fromFile(new File(sourceVideoPath)));
                String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                width = Integer.parseInt(widthText);
                height = Integer.parseInt(heightText);
                sizeRead = true;
            } catch(Exception e) {
                // The retriever is released here, and sizeRead stays false, so the release in the
                // branch below is skipped and no retriever is used after release.
                height = 0;
                try {
                    if(retriever != null)
                        retriever.release();
                } catch(Exception e2) {
                }
            }

            // the watermark is still made when the size could not be read
            if(sizeRead) {
                try {
                    // A missing or non-numeric rotation makes parseInt throw, which keeps the
                    // stored size unchanged. For example, 1920x1080 with rotation 90 becomes width
                    // 1080 and height 1920, the displayed orientation.
                    String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    int degrees = Integer.parseInt(rotation);
                    if(degrees == 90 || degrees == 270) {
                        int temp = width;
                        width = height;
                        height = temp;
                    }
                } catch(Exception e) {
                }

                try {
                    retriever.release();
                } catch(Exception e) {
                }
            }

            try {
                Bitmap shareBitmap = null;
                // Instagram gets the cropped overlay with its flag set to true, and the other
                // targets get the plain one; both carry "@"+userId.
                if(instagram)
                    shareBitmap = CommonUtils.createShareImageCropped(PostedFinishActivity.this, width, height, "@" + userId, true);
                else
                    shareBitmap = CommonUtils.createShareImage(PostedFinishActivity.this, width, height, "@" + userId);

                // The PNG goes into the app's external files directory and is named
                // userId_millis.png, so repeated runs do not overwrite each other.
                File pngFile = new File(getExternalFilesDir(null), userId + "_" + System.currentTimeMillis() + ".png");
                if(CommonUtils.savePng(shareBitmap, pngFile.getAbsolutePath())) {
                    watermarkPath = pngFile.getAbsolutePath();
                }

                // The bitmap is recycled only after savePng, since the PNG on disk is all that is
                // needed from then on. Any exception, including a null bitmap, leaves
                // watermarkPath unset.
                shareBitmap.recycle();
            } catch(Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On failure only a toast and a dismiss happen; the callback is not invoked, so the
            // click is not replayed.
            if(TextUtils.isEmpty(watermarkPath)) {
                Toast.makeText(PostedFinishActivity.this, "make watermark fail!", Toast.LENGTH_SHORT).show();
                if(progressDialog != null)
                    progressDialog.dismiss();
            } else {
                // The output mp4 lives beside the PNG and is also named by user id and time.
                File encodedFile = new File(getExternalFilesDir(null), userId + "_" + System.currentTimeMillis() + ".mp4");
                // The loading dialog is handed on and stays open through the compile, showing its
                // percent until onCompileFinished or onCompileFailed dismisses it.
                compileWatermarkedVideo(PostedFinishActivity.this, sourceVideoPath, watermarkPath, encodedFile.getPath(), instagram, progressDialog, callback);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // compiling turns true before the dialog shows, and stays true until a compile
            // callback clears it.
            compiling = true;
            progressDialog = new LoadingDialog(PostedFinishActivity.this, getString(R.string.post_encoding));
            progressDialog.show();
        }
    }

    /**
     * Builds a timeline sized to the source, scaled down, appends the source as one clip and
     * overlays the watermark PNG. It then starts compiling to outputPath, and the compile callback
     * stores the result, closes the dialog and reports to the caller.
     */
    private void compileWatermarkedVideo(final Context context, String originVideoPath, final String watermarkPath, final String outputPath,
                                         final boolean instagram, final LoadingDialog progressDialog, final CompletionCallback callback) {
        // An existing streaming context is reused; init runs only when getInstance returns none.
        streamingContext = NvsStreamingContext.getInstance();
        if(streamingContext == null) {
            streamingContext = NvsStreamingContext.init(context, "assets:/1698-95-390731dd5604e2d252ff18173dbc8c30.lic", 0);
        }

        NvsVideoResolution videoEditRes = new NvsVideoResolution();

        // Size and rotation come from video stream 0 of the source, read through the SDK rather
        // than the MediaMetadataRetriever used for the overlay.
        NvsAVFileInfo assetInfo = streamingContext.getAVFileInfo(originVideoPath);
        NvsSize assetDimension = assetInfo.getVideoStreamDimension(0);
        int rotation = assetInfo.getVideoStreamRotation(0);

        int width = assetDimension.width;
        int height = assetDimension.height;

        int maxSize = 720;

        // The longer side is capped at 720 and the other scaled in proportion, truncated by
        // intValue. For example, 1920x1080 gives height 1080*720/1920 = 405 and width 720. Sources
        // no larger than 720 on both sides keep their size.
        if(width > maxSize || height > maxSize) {
            if (width >= height) {
                height = Double.valueOf((double)height * maxSize / width).intValue();
                width = maxSize;
            } else {
                width = Double.valueOf((double)width * maxSize / height).intValue();
                height = maxSize;
            }
        }

        int videoWidth = width;
        int videoHeight = height;

        // For rotation values 1 and 3 the sides are swapped, so a scaled 720x405 becomes 405x720.
        if(rotation == 1 || rotation == 3) {
            videoWidth = height;
            videoHeight = width;
        }

        // round the width up to a multiple of 4 and the height up to an even number
        while(videoWidth % 4 != 0)
            videoWidth++;

        // From the example above, 405x720 becomes 408x720, while an unrotated 720x405 becomes
        // 720x406.
        while(videoHeight % 2 != 0)
            videoHeight++;

        //create timeline
        videoEditRes.imageWidth = videoWidth;
        videoEditRes.imageHeight = videoHeight;
        // Square pixels, so the timeline's image size is also its display aspect.
        videoEditRes.imagePAR = new NvsRational(1, 1);

        // The timeline runs at a fixed 25 fps with 44.1 kHz stereo audio, whatever the source
        // format.
        NvsRational videoEditFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes;
        audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        timeline = streamingContext.createTimeline(videoEditRes, videoEditFps, audioEditRes);
        videoTrack = timeline.appendVideoTrack();
        // The whole source is the single clip, so the timeline duration equals the clip's.
        videoTrack.appendClip(originVideoPath);

        // The watermark is given the timeline's own size. The last two arguments depend on
        // orientation: 10 then 5 for landscape, 5 then 10 for portrait, and 5 and 5 for a square
        // frame; the 408x720 example gets 5 and 10.
        timeline.addWatermark(watermarkPath, videoWidth, videoHeight, 1, 3,
                videoWidth > videoHeight ? 10 : 5, videoWidth < videoHeight ? 10 : 5);

        // The callback is set on the shared context before compiling starts, so the first progress
        // events already reach the dialog.
        streamingContext.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileProgress(NvsTimeline nvsTimeline, int i) {
                // Progress values are passed straight to the dialog's percent display.
                if(progressDialog != null)
                    progressDialog.setPercent(i);
            }

            @Override
            public void onCompileFinished(NvsTimeline nvsTimeline) {
                // The branch decides which share path reuses the file: instagramVideoPath for
                // layout_share1 and outputVideoPath for the rest.
                if(instagram)
                    instagramVideoPath = outputPath;
                else
                    outputVideoPath = outputPath;

                if(progressDialog != null)
                    progressDialog.dismiss();

                // The path is stored before onSuccess runs, since that callback replays the click
                // and the handler then finds a non-empty path.
                if(callback != null)
                    callback.onSuccess();

                compiling = false;

                // The timeline is removed and the context field is cleared, so the next compile
                // starts from getInstance.
                streamingContext.removeTimeline(timeline);
                streamingContext = null;
            }

            @Override
            public void onCompileFailed(NvsTimeline nvsTimeline) {
                if(progressDialog != null)
                    progressDialog.dismiss();

                if(callback != null)
                    callback.onFailure();

                compiling = false;

                streamingContext.removeTimeline(timeline);
                streamingContext = null;
            }
        });

        // The full range from 0 to the timeline duration is compiled to outputPath; completion and
        // failure arrive through the callback set above.
        streamingContext.compileTimeline(timeline, 0, timeline.getDuration(), outputPath, 2, 2, 0);
    }
}
