/*
 * Hosts a video trimmer for a file picked elsewhere, then hands the trimmed video to an editing
 * screen and passes that screen's outcome back to its own caller. onCreate reads the extras, sets
 * up the trimmer view with this activity as the listener for both of its setters, and starts a
 * one-time remote config read into four long fields. The trimmer then drives the callbacks:
 * showProgressDialog and updateProgress track trimming, setOutputSize records dimensions, and
 * startEditActivity checks the output files and launches EditVideoActivity with request code 63.
 * onActivityResult closes this screen with RESULT_OK and, for 63, the editor's returned data.
 */
package com.britevia.amazer.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.DownloadProgressDialog;
import com.britevia.amazer.ui.trimmer.K4LVideoTrimmer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import listener.TrimFinishListener;
import listener.VideoTrimListener;
import shoot.ShootDataManager;

public class VideoEditActivity extends TypeKitBaseActivity implements VideoTrimListener, TrimFinishListener {

    private K4LVideoTrimmer trimmer;
    private ProgressDialog progressDialog;
    private String contestName;
    private boolean idolPost;
    /**
     * These stay -1 until the trimmer calls setOutputSize, and they are passed to the editor as
     * extras either way.
     */
    private int outputWidth = -1, outputHeight = -1;
    private DownloadProgressDialog trimProgressDialog;

    /**
     * Filled by the remote config read in onCreate, and each stays 0 when its key is absent or
     * unreadable.
     */
    private long transcodeAll, bitrate, transcodeFail, uploadProgress;

    @Override
    public void showProgressDialog() {
        // The dialog is created once and reused, so every later trim shows the same dialog with
        // its 0–100 range.
        if(trimProgressDialog == null){
            trimProgressDialog = new DownloadProgressDialog(this);
            trimProgressDialog.setMessage(getString(R.string.video_trimming));
            trimProgressDialog.setCancelable(false);

            trimProgressDialog.setMaxProgress(100);
        }

        trimProgressDialog.show();
    }

    @Override
    public void startEditActivity(String inputVideo, String thumbnailPath, String contestIdx, String contestName, String keyword, String suggestionYn, String uploadFileNamePrefix) {
        // Both dialogs are closed before any check, so a failed check does not leave a progress
        // dialog on screen.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        if(trimProgressDialog != null) {
            trimProgressDialog.dismiss();
        }

        // Each failed check only shows a toast and returns, and the activity stays open.
        if(TextUtils.isEmpty(inputVideo) || TextUtils.isEmpty(thumbnailPath)) {
            Toast.makeText(this, R.string.wrong_video_file, Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(inputVideo);

        // A zero-length file is rejected just like a missing one.
        if(!file.exists() || file.length() == 0) {
            Toast.makeText(this, R.string.wrong_video_file, Toast.LENGTH_SHORT).show();
            return;
        }

        File thumbnailFile = new File(thumbnailPath);
        if(!thumbnailFile.exists() || thumbnailFile.length() == 0) {
            Toast.makeText(this, R.string.wrong_video_file, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, EditVideoActivity.class);

        File tempDir = new File(getExternalFilesDir(null), "temp");

        // Only the temp folder itself is created here, and getExternalFilesDir supplies its
        // parent.
        if(!tempDir.exists()) {
            tempDir.mkdir();
        }

        // The names carry a timestamp so that a new run does not overwrite an earlier result, for
        // example compile_<millis>.mp4 and compile_<millis>.jpg.
        File resultFile = new File(tempDir, "compile_" + System.currentTimeMillis()+".mp4");
        File thumbnailFile2 = new File(tempDir, "compile_" + System.currentTimeMillis()+".jpg");

        intent.putExtra("duet_path", inputVideo);
        intent.putExtra("result_path", resultFile.getAbsolutePath());
        // Idol posts keep the trimmer's thumbnail; others get a fresh path in the temp folder
        intent.putExtra("thumbnail_path", idolPost ? thumbnailPath : thumbnailFile2.getAbsolutePath());
        intent.putExtra("is_library", true);
        intent.putExtra("output_width", outputWidth);
        intent.putExtra("output_height", outputHeight);
        intent.putExtra("is_idol_post", idolPost);

        // The shared ShootDataManager singleton is cleared before the editor starts, so no data
        // from an earlier shoot is left in it.
        ShootDataManager.getInstance().clear();

        // Request code 63 is matched in onActivityResult, which passes the editor's result data
        // back to the caller.
        startActivityForResult(intent, 63);
    }

    @Override
    public void onTrimFinished() {

    }

    @Override
    public void updateProgress(int percent) {
        if(trimProgressDialog != null) {
            trimProgressDialog.setProgress(percent);
        }
    }

    @Override
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    @Override
    public void finishEditing() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 61 finishes with RESULT_OK whatever resultCode arrives. Codes 62 and 63 finish only
        // on RESULT_OK, and only 63 passes its data back.
        if(requestCode == 61) {
            setResult(RESULT_OK);
            finish();
        } else if(requestCode == 62) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if(requestCode == 63) {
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

        setContentView(R.layout.activity_video_edit);

        getIntent().getStringExtra("contest_idx");
        contestName = getIntent().getStringExtra("contest_name");
        getIntent().getStringExtra("keyword");
        getIntent().getStringExtra("suggestion_yn");
        idolPost = getIntent().getBooleanExtra("is_idol_post", false);
        String filePath = getIntent().getStringExtra("file_path");

        // The trimmer is set up only if the layout contains the timeLine view, and the later
        // callbacks also check it for null.
        trimmer = (K4LVideoTrimmer) findViewById( R.id.timeLine );
        if (trimmer != null) {
            // The selectable length is capped at 30, in the trimmer's own duration unit.
            trimmer.setMaxDuration(30);
            trimmer.setOnTrimVideoListener( this );
            trimmer.setOnK4LVideoListener( this );
            // filePath comes from the picker's "file_path" extra and is parsed here as a URI.
            trimmer.setVideoURI( Uri.parse(filePath) );
            trimmer.setVideoInformationVisibility( false );
            trimmer.setContestTitle(contestName);
            trimmer.setType(1);
        }

        AnalyticsHelper.getInstance(this).logEvent("edit_video");

        // Reads the transcoding settings from the remote "config/android" node
        FirebaseDatabase.getInstance().getReference("config").child( "android" ).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.getValue() == null) {
                        return;
                    }

                    // The node is read as a map from names to Long values.
                    Map<String, Long> value = (Map<String, Long>) dataSnapshot.getValue(true);

                    Iterator it = value.keySet().iterator();
                    while (it.hasNext()) {
                        it.next();

                        // A missing key returns null, and unboxing it throws; a value that is not
                        // a Long throws when it is cast. The catch leaves the field at its
                        // previous value, and the same holds for each of the four keys.
                        try {
                            transcodeAll = value.get("transcodeall");
                        } catch (Exception e) {

                        }

                        try {
                            bitrate = value.get("bitrate");
                        } catch (Exception e) {

                        }

                        try {
                            transcodeFail = value.get("transcode_fail");
                        } catch (Exception e) {

                        }

                        try {
                            uploadProgress = value.get("upload_progress");
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before super.onDestroy tears the view down.
        if(trimmer != null) {
            trimmer.stopVideo();
        }

        super.onDestroy();
    }

    @Override
    public void onError(String message) {
        // Null or empty messages are ignored.
        if(!TextUtils.isEmpty(message)){
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(trimmer != null){
            trimmer.pausePlayback();
        }
    }
}
