/*
 * Lists the device's music files from MediaStore, most recently modified first, lets the user
 * preview one file at a time, and returns the chosen file to the caller. loadAudioFiles first runs
 * a read-storage permission check; once its listener reports the permission granted, it calls
 * itself again. It then scans on a background job, extracting and caching each file's embedded
 * cover as a JPEG, and hands the finished list to showAudioList through BackgroundTask.post. One
 * MediaPlayer, created on the first preview, is shared by all rows, and the activity pauses,
 * resumes and releases it along with its own lifecycle. Choosing a row writes its path, duration
 * and cover into the starting intent and finishes with RESULT_OK.
 */
package com.britevia.amazer.ui;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.SpaceItemDecoration;

import app.feed.AudioPickAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.britevia.amazer.common.BackgroundTask;

public class AudioPickActivity extends TypeKitBaseActivity {
    private RecyclerView recyclerView;
    private AudioPickAdapter adapter;
    private ArrayList<AudioPickAdapter.AudioItem> audioItems;
    private LoadingDialog2 loadingDialog;
    private MediaPlayer mediaPlayer;
    /**
     * Read from the "is_edit" extra and only passed on to the adapter.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_pick_video);
        // Volume keys adjust the music stream that the previews play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("MY MUSIC");

        TextView tvEmpty = findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.upload_no_audio);

        String contestId = getIntent().getStringExtra("contest_id");
        String contestTitle = getIntent().getStringExtra("contest_title");
        String suggestionYn = getIntent().getStringExtra("suggestion_yn");
        isEdit = getIntent().getBooleanExtra("is_edit", false);

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SpaceItemDecoration decoration = new SpaceItemDecoration(
                CommonUtils.dpToPx(this, 5.0)
        );
        recyclerView.addItemDecoration(decoration);

        audioItems = new ArrayList<>();
        adapter = new AudioPickAdapter(this, audioItems, isEdit);
        adapter.setOnItemClickListener(new AudioPickAdapter.AudioPickListener() {
            @Override
            public void onItemClick(View view, int position, AudioPickAdapter.AudioItem item) {
                // Tapping a row that is not playing marks it playing and marks every other row
                // stopped. It then points the shared player at that row's path, set to loop, and
                // starts it from the prepared listener.
                if (!item.isPlaying()) {
                    for (int i = 0; i < audioItems.size(); i++) {
                        AudioPickAdapter.AudioItem updateItem = audioItems.get(i);
                        if (i == position) {
                            updateItem.setPlaying(true);

                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                            }

                            try {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                                // reset returns the player to its idle state so a new data source
                                // can be set, whether or not something was playing before.
                                mediaPlayer.reset();
                                mediaPlayer.setLooping(true);
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                    }
                                });
                                mediaPlayer.setDataSource(updateItem.getPath());
                                mediaPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                updateItem.setPlaying(false);
                            }
                        } else {
                            updateItem.setPlaying(false);
                        }
                    }
                } else {
                    // Tapping the playing row pauses the player and marks the row stopped, so
                    // onResume will not restart it.
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    item.setPlaying(false);
                }
                // A full rebind, because one tap can change the playing mark on several rows.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPlayClick(View view, int position, AudioPickAdapter.AudioItem item) {
                // The result reuses the intent that started this screen, so the caller's own
                // extras come back alongside duration, file_path and cover_path.
                Intent intent = getIntent();
                intent.putExtra("duration", item.getDuration());
                intent.putExtra("file_path", item.getPath());
                intent.putExtra("cover_path", item.getImageUrl());

                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadAudioFiles();
    }

    private void loadAudioFiles() {
        // When the check returns false, this call stops here. The listener then does one of three
        // things: it closes the screen with a message, offers the app settings page, or, once
        // access is granted, runs loadAudioFiles again from the start.
        if (!checkAmazerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, false, new PermissionListener() {
            @Override
            public void onPermissionRationale() {
                finish();
                Toast.makeText(AudioPickActivity.this, R.string.pick_video_need_permission, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDeniedPermanently() {
                // Every way out of this dialog closes the screen. OK first opens this app's
                // details page in Settings as a new task that is kept out of history and recents.
                AlertDialog.Builder dialog = new AlertDialog.Builder(AudioPickActivity.this);
                dialog.setMessage(R.string.pick_video_need_permission_never);
                dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
                dialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.show();
            }

            @Override
            public void onPermissionGranted() {
                loadAudioFiles();
            }
        })) {
            return;
        }

        // The dialog stays up until showAudioList runs after the scan.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.show();

        BackgroundTask.execute(new BackgroundTask.BackgroundJob("", 0L, "") {
            @Override
            public void doInBackground() {
                ArrayList<AudioPickAdapter.AudioItem> tempItems = new ArrayList<>();

                // The cursor is read by column index below, so the order of this array must match
                // the getLong and getString calls for indices 0 through 6.
                String columns[] = {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DURATION,
                };
                // Only rows flagged as music are listed, ordered by modification date, newest
                // first.
                String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
                Cursor c = getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        columns,
                        where,
                        null,
                        MediaStore.Audio.Media.DATE_MODIFIED + " desc"
                );
                // A null cursor skips the scan, but an empty list is still passed to showAudioList
                // so the dialog closes.
                if (c != null) {
                    try {
                    if (c.moveToFirst()) {
                        do {
                            long id = c.getLong(0);
                            String path = c.getString(1);
                            String filename = c.getString(2);
                            String title = c.getString(3);
                            String artist = c.getString(4);
                            long albumId = c.getLong(5);
                            long duration = c.getLong(6);
                            Uri artworkUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);

                            String albumArtFilePath = "";
                            if (TextUtils.isEmpty(albumArtFilePath)) {
                                String artworkFileName = null;
                                try {
                                    // The cached thumbnail name comes from the media id, so each
                                    // entry has its own cache file. A null path or a path ending in
                                    // "/" throws here and leaves the name null.
                                    String[] paths = path.split("/");
                                    if (paths != null) {
                                        artworkFileName = paths[paths.length - 1];
                                    }
                                } catch (Exception e) {
                                    artworkFileName = null;
                                }
                                if (artworkFileName != null) {
                                    artworkFileName = "thumbnail_" + id + ".jpg";
                                }
                                if (artworkFileName == null) {
                                    artworkFileName = "thumbnail_" + System.currentTimeMillis() + ".jpg";
                                }
                                // Covers are cached under audio_thumbnails in the app's external
                                // files directory. An existing, non-empty cache file is reused
                                // without reading the audio file again.
                                File extraDir = new File(getExternalFilesDir(null), "audio_thumbnails");
                                if (!extraDir.exists()) {
                                    extraDir.mkdir();
                                }
                                File artworkFile = new File(extraDir, artworkFileName);
                                if (artworkFile.exists() && artworkFile.length() > 0) {
                                    albumArtFilePath = artworkFile.getAbsolutePath();
                                } else {
                                    // Otherwise the embedded picture is decoded and saved as a
                                    // JPEG. The path is kept only when the save reports success,
                                    // so a file without usable art ends with an empty cover path.
                                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                    try {
                                        mmr.setDataSource(path);
                                        byte[] albumArt = mmr.getEmbeddedPicture();
                                        if (albumArt != null) {
                                            Bitmap bmp = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
                                            if (bmp != null) {
                                                if (CommonUtils.saveJpeg(bmp, artworkFile.getAbsolutePath())) {
                                                    albumArtFilePath = artworkFile.getAbsolutePath();
                                                }
                                            }
                                        }
                                    } catch (RuntimeException e) {
                                        // An unreadable file leaves the cover path empty.
                                    } finally {
                                        // The retriever is released on every path, and any error
                                        // from release is ignored.
                                        try {
                                            mmr.release();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }

                            AudioPickAdapter.AudioItem item = new AudioPickAdapter.AudioItem(
                                    path,
                                    albumArtFilePath,
                                    duration,
                                    title,
                                    artist
                            );
                            tempItems.add(item);
                        } while (c.moveToNext());
                    }
                    } finally {
                        c.close();
                    }
                }

                // Runs for every scan, including an empty one, so the loading dialog is always
                // closed.
                showAudioList(tempItems);
            }
        });
    }

    private void showAudioList(final ArrayList<AudioPickAdapter.AudioItem> items) {
        BackgroundTask.post("", new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // An empty result keeps the current list and only closes the dialog.
                if (items != null && items.size() > 0) {
                    audioItems.clear();
                    audioItems.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }, 0L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for request 29 also closes this screen.
        if (requestCode == 29) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Rows keep their playing mark while paused, which is what onResume checks.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Playback resumes only if some row is still marked playing.
        if (mediaPlayer != null) {
            for (AudioPickAdapter.AudioItem playingItem : audioItems) {
                if (playingItem.isPlaying()) {
                    mediaPlayer.start();
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors from releasing view resources are ignored so the player below is still
            // released.
            CommonUtils.releaseViewResources(getWindow().getDecorView());
            System.gc();
        } catch (Exception e) {
        }

        // The field is set to null after release so the released player is not used again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }
}
