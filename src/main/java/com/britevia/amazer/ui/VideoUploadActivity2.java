/*
 * Lets the user caption, tag and post a recorded or picked video, or save it privately as a draft.
 * onCreate reads the intent extras and, for non-library videos, may override the upload mode from
 * a Firebase config node. It then wires the caption box, the curation tag chips, the stillcut
 * strip and the mention/tag search list, in that order. Typing '@' or '#' in the caption starts a
 * search that fills searchResults, and picking a result rewrites the caption from mentionStart;
 * picked users are also recorded in userTagMap. Posting checks the files, category and caption,
 * then sends them through UploadTask with a byte progress dialog or through ContentUploadRequest,
 * depending on uploadProgress.
 */
package com.britevia.amazer.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.DownloadProgressDialog;
import com.britevia.amazer.common.HashTagHelper;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.ProgressMultipartEntity;
import com.britevia.amazer.common.VideoThumbs;
import com.britevia.amazer.data.AmazerDbManager;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.data.SearchTagInfo;
import com.britevia.amazer.data.ShootVideoInfo;
import com.britevia.amazer.data.TagInfo;
import com.britevia.amazer.data.retrofit.CurationTagInfo;
import com.britevia.amazer.data.retrofit.SearchParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.ContentUploadRequest;
import com.britevia.amazer.network.request.SearchUserRequest;
import com.britevia.amazer.ui.trimmer.view.TextureVideoView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.network.FirebasePerfHttpClient;

import com.britevia.amazer.common.BackgroundTask;
import app.feed.TagAdapter;
import app.feed.TagFollowAdapter;
import app.feed.VideoUploadAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoUploadActivity2 extends TypeKitBaseActivity implements View.OnClickListener {

    private EditText captionEdit;

    private ImageView videoBackView;
    private TextureVideoView videoView;
    private String categoryName;
    private String categoryUrl;

    private String videoPath;
    private String encodingYn;

    private RecyclerView tagList;
    private TagAdapter tagAdapter;
    private ArrayList<TagInfo> tagInfos = new ArrayList<>();


    private VideoUploadAdapter stillcutAdapter;
    private LinearLayoutManager stillcutLayoutManager;
    private ArrayList<VideoUploadAdapter.VideoItem> stillcuts = new ArrayList<>();
    private String thumbnailPath;

    private boolean isLibrary;
    private String uploadType; // 0: 오디오 있음, 1: 오디오 없음, 2: 라이브러리
    private String audioIdx;
    private ProgressDialog progressDialog;

    /**
     * -1 means the size could not be read from the video metadata; width and height are sent with
     * the upload only when both were read.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;

    private HashMap<String, String> userTagMap = new HashMap<>();
    private ShootVideoInfo shootVideoInfo;
    private LoadingDialog2 loadingDialog;
    /**
     * Category used unless the intent supplies both contest_idx and contest_name. The clear button
     * and the category picker can replace it, and null or empty makes updateCategoryView show the
     * "choose category" prompt and makes posting stop with a toast.
     */
    private String categoryIdx = "147";

    private Handler handler = new Handler();

    /**
     * A value of 1 selects the direct multipart UploadTask with a byte progress dialog; any other
     * value uses ContentUploadRequest with a spinner. It comes from the intent extra and, for
     * non-library videos, may later be replaced by the Firebase config value.
     */
    private long uploadProgress;
    private DownloadProgressDialog uploadDialog;
    /**
     * Set just before the category picker is launched, so onPause and onResume leave the video
     * alone for that one round trip; onResume clears it again.
     */
    private boolean categoryPending;

    /**
     * Fetches curation tag names behind a loading dialog. The dialog is dismissed on both success
     * and failure, and the chip list is built only on HTTP 200, so a failed call leaves the list
     * as laid out.
     */
    private void loadCurationTags() {

        final LoadingDialog2 loading = new LoadingDialog2(this);
        loading.show();
        ApiClient.getInstance(this).getApi().getCurationTags().enqueue(new Callback<CurationTagInfo>() {
            @Override
            public void onResponse(Call<CurationTagInfo> call, Response<CurationTagInfo> response) {
                loading.dismiss();
                if (response.isSuccessful() && response.code() == 200) {
                    setupTagList(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<CurationTagInfo> call, Throwable t) {
                loading.dismiss();
            }
        });
    }

    /**
     * 입력된 문자열로 검색을 연결
     */
    private void searchByInput(String text) {
        // Only text beginning with '@' or '#' reaches this method from the caption watcher. '#'
        // goes to the content tag search, and anything else goes to the user search with its first
        // character removed by substring(1).
        if(text.startsWith("#")) {
            // 태그
            AnalyticsHelper.getInstance(this).logEvent("upload_input_search_tag");
            searchTags(text);
        } else {
            // 유저
            AnalyticsHelper.getInstance(this).logEvent("upload_input_search_user");
            findViewById(R.id.layout_searching).setVisibility(View.VISIBLE);
            // searching stays true until 500 ms after results arrive, so taps on the list while it
            // is being refilled are ignored by the item click listener. An error clears it at
            // once.
            searching = true;
            searchKeyword = text;
            new SearchUserRequest(this, "", text.substring(1), "0", "5000", true)
                    .setSuccessListener(new ApiResponse.SuccessListener<ArrayList<FollowInfo>>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, ArrayList<FollowInfo> data) {
                            // Each response replaces the whole result list; a null or empty result
                            // leaves the list empty.
                            searchResults.clear();
                            if(data != null && data.size() > 0) {
                                searchResults.addAll(data);
                            }
                            if(searchAdapter != null) searchAdapter.notifyDataSetChanged();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searching = false;
                                }
                            }, 500);
                            try {
                                findViewById(R.id.layout_searching).setVisibility(View.GONE);
                            } catch(Exception ex) {}
                        }
                    })
                    .setErrorListener(new ApiResponse.ErrorListener() {
                        @Override
                        public void onError(ApiRequest<?> request, HttpError error) {
                            searching = false;
                            try {
                                findViewById(R.id.layout_searching).setVisibility(View.GONE);
                            } catch(Exception ex) {}
                        }
                    }).execute(this);
        }
    }

    /**
     * 스틸컷 만들기
     */
    private void extractStillcuts() {

        // The dialog is created once and reused, because the refresh button calls this method
        // again on the same activity.
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }

        loadingDialog.show();

        BackgroundTask.execute(new BackgroundTask.BackgroundJob("", 0, "") {
            @Override
            public void doInBackground() {
                // Frames are collected in a local list and only copied into the adapter's list by
                // showStillcuts, so the shown list is not changed while the background job runs.
                ArrayList<VideoUploadAdapter.VideoItem> stillcuts = new ArrayList<>();
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(VideoUploadActivity2.this, Uri.parse(videoPath));
                    try {
                        // A missing or unparsable size keeps the previous width and height, which
                        // is -1 on the first run; the upload then omits both fields.
                        videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    } catch(Exception ex) {
                    }
                    // The duration is required. If it is missing, parsing throws, the outer catch
                    // logs it, and no stillcuts are produced.
                    long videoLength = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    // The duration metadata is in milliseconds, and getFrameAtTime expects
                    // microseconds, so the value is scaled here. The product is a long.
                    videoLength *= 1000;

                    int numImages = 5;
                    Random random = new Random();
                    long[] frameTimes = new long[numImages];
                    // length is the segment size in milliseconds. Example: a 10,000 ms video gives
                    // videoLength 10,000,000 µs and length 2000, so frame i is taken at 2000·i ms
                    // plus a random 0–1999 ms, converted to µs. This places frame 0 in 0–2 s,
                    // frame 1 in 2–4 s, and so on.
                    int length = (int)(videoLength / 1000 / numImages);
                    for(int i = 0; i < numImages; i++) {
                        frameTimes[i] = length * i * 1000L + random.nextInt(length) * 1000L;
                    }
                    // After sorting, index 0, the frame that becomes the default thumbnail, is the
                    // earliest one.
                    Arrays.sort(frameTimes);

                    File stillcutDir;
                    // Stillcuts go next to a saved draft's files when the draft has a directory;
                    // otherwise they go to the app's external files directory.
                    if(shootVideoInfo != null && !TextUtils.isEmpty(shootVideoInfo.getDir_path())) {
                        stillcutDir = new File(shootVideoInfo.getDir_path());
                    } else {
                        stillcutDir = getExternalFilesDir(null);
                    }
                    for(int i = 0; i < numImages; i++) {
                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(frameTimes[i], MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // The timestamp and index in the name keep each refresh from overwriting
                        // earlier stillcut files.
                        File file = new File(stillcutDir, "stillcut_" + System.currentTimeMillis() + "_" + i + ".jpg");
                        boolean success = CommonUtils.saveJpeg(CommonUtils.scaleForShare(bitmap, false), file.getAbsolutePath());
                        if(success) {
                            // Only frame 0 is preselected and made the thumbnail. If it fails to
                            // save, nothing is selected and thumbnailPath keeps its old value,
                            // which is null on the first run; posting then stops with the
                            // wrong_video_file toast until the user taps a stillcut.
                            stillcuts.add(new VideoUploadAdapter.VideoItem(file.getAbsolutePath(), i == 0));
                            if(i == 0) thumbnailPath = file.getAbsolutePath();
                        }
                    }

                } catch(Throwable e) {
                    // The exception is logged without being rethrown.
                    // Execution then continues, and whatever stillcuts were saved before the
                    // failure are still shown.
                    Log.e("upload.stillcut", "stillcut extraction failed", e);
                } finally {
                    try {
                        // Release runs in finally so the retriever is freed on both success and
                        // failure.
                        mediaMetadataRetriever.release();
                    } catch(Exception ex) {
                    }
                }

                // Called even after a failure, so the loading dialog is always dismissed; an empty
                // list leaves the previous stillcuts on screen.
                showStillcuts(stillcuts);
            }
        });

    }

    private void initCaptionInput() {
        findViewById(R.id.layout_searching).setOnClickListener(this);
        captionEdit = findViewById(R.id.et_thanksmsg);
        // Each layout pass rechecks the keyboard. When it is up, the input-mode overlay is shown,
        // and keyboardUp lets onBackPressed tell whether Back should close the overlay or the
        // keyboard.
        captionEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(isKeyboardVisible(captionEdit.getRootView())) {
                    Log.e("upload.text", "keyboard UP");
                    keyboardUp = true;
                    toggleInputMode(true);
                } else {
                    keyboardUp = false;
                    Log.e("upload.text", "keyboard Down");
                }
            }
        });
        captionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String query = null;
                try {
                    // A deletion walks back from the new cursor to the nearest '@' or '#',
                    // stopping at a space or newline. Example: deleting 'o' from "hi @jo" gives s
                    // = "hi @j", start 5, count 0, so the scan finds '@' at 3 and searches "@j".
                    if(before > count) {
                        // DELETE
                        int end = start + count;
                        int search = end - 1;
                        if(search < 0) {
                            mentionStart = -1;
                        }
                        for(; search >= 0; search--) {
                            char next = s.charAt(search);
                            if(' ' == next) {
                                mentionStart = -1;
                                break;
                            } else if('\n' == next) {
                                mentionStart = -1;
                                break;
                            } else if('@' == next || '#' == next) {
                                mentionStart = search;
                                query = s.subSequence(mentionStart, end).toString();
                                break;
                            }
                        }

                        // A remaining query of one character or less, such as "@" alone, clears
                        // the results instead of searching.
                        if(TextUtils.isEmpty(query) || query.length() <= 1) {
                            searchResults.clear();
                            searchAdapter.notifyDataSetChanged();
                        } else {
                            searchByInput(query);
                        }
                    } else {
                        // INSERT
                        char next = s.charAt(start);
                        // An insert that starts with '@' or '#' opens a mention at that position,
                        // and a space or newline closes it. Example: typing '@' at 3 then 'j' at 4
                        // gives the query s[3..5) = "@j", which is searched, while '@' alone
                        // (length 1) is not.
                        if(' ' == next) {
                            mentionStart = -1;
                        } else if('\n' == next) {
                            mentionStart = -1;
                        } else if('@' == next) {
                            mentionStart = start;
                        } else if('#' == next) {
                            mentionStart = start;
                        }

                        if(mentionStart != -1) {
                            query = s.subSequence(mentionStart, start + count).toString();
                            // A query with leading or trailing whitespace, such as pasting "jo "
                            // after '@', is dropped so no search runs.
                            try {
                                // 앞뒤 공백이 있으면 검색하지 않음
                                if(query.trim().length() != query.length()) query = null;
                            } catch(Exception ex) {
                            }
                        }

                        if (!TextUtils.isEmpty(query) && query.length() > 1) {
                            searchByInput(query);
                        }
                    }

                    // With no open mention, any stale results are cleared from the list.
                    if(mentionStart == -1) {
                        searchResults.clear();
                        searchAdapter.notifyDataSetChanged();
                    }

                } catch(Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString();
            }
        });

        HashTagHelper.Builder
                .create(getResources().getColor(R.color.colorPrimaryDark), null, '_', '-')
                .attachTo(captionEdit);

        AppGlobals.AppPrefs.getLastPostThanksMsg(this);
        // The keyword extra prefills the caption as a hashtag. For example, "dance" becomes
        // "#dance", and a missing extra gives an empty caption.
        String keyword = getIntent().getStringExtra("keyword");
        if(!TextUtils.isEmpty(keyword)) {
            if(!keyword.startsWith("#")) {
                keyword = "#" + keyword;
            }
        } else {
            keyword = "";
        }
        captionEdit.setText(keyword);
        captionEdit.setSelection(captionEdit.length()); // 커서를 끝으로 이동

        // A saved draft's message replaces the keyword prefill, and its user tag JSON, an object
        // of mention to user index, is loaded into userTagMap. A parse failure leaves the map
        // empty.
        if(shootVideoInfo != null) {
            if(!TextUtils.isEmpty(shootVideoInfo.getMsg())) {
                captionEdit.setText(shootVideoInfo.getMsg());
            }
            try {
                JSONObject jsonObject = new JSONObject(shootVideoInfo.getUser_tag_data());
                Iterator<String> iterator = jsonObject.keys();
                if(iterator != null) {
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        userTagMap.put(key, jsonObject.optString(key));
                    }
                }
            } catch(Exception ex) {
            }
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_choose_category).setOnClickListener(this);
        findViewById(R.id.layout_refresh).setOnClickListener(this);
        findViewById(R.id.layout_private).setOnClickListener(this);
        findViewById(R.id.layout_post).setOnClickListener(this);
        findViewById(R.id.layout_input_mode).setOnClickListener(this);

        videoBackView = (ImageView)findViewById(R.id.iv_video_back);

        videoView = (TextureVideoView) findViewById(R.id.video_loader);
        // The preview starts as soon as it is prepared and loops by seeking back to 0 when it
        // ends.
        videoView.setListener(new TextureVideoView.PlayerListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }

            @Override
            public void onVideoEnd() {
                videoView.seekTo(0);
            }

            @Override
            public void onProgress(int pos, int limit) {

            }
        });

        videoView.setVideoUri(VideoUploadActivity2.this, Uri.parse(videoPath));
        videoView.requestFocus();

        // Loads a poster image in the background and sets it on the view behind the video once it
        // is ready.
        new ThumbnailLoadTask().execute();

        updateCategoryView();

    }

    private boolean keyboardUp;

    private boolean isKeyboardVisible(View rootView) { // View 에 키보드가 보이고 있는가? 알아내기!

        // Example: with density 3.0 the threshold is 300 px. A root bottom of 2400 and a
        // visible-frame bottom of 1500 give a difference of 900, so the keyboard counts as shown.
        Rect r = new Rect();

        //r will be populated with the coordinates of your view that area still visible.
        rootView.getWindowVisibleDisplayFrame(r);

        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        /**
         * heightDiff : 뷰의 최하단 좌표 - 보여지는 윈도의 최하단 끝좌표 => 일정이상의 수치가 나올시 키보드를 띄웠다!고 판단하기
         */
        int heightDiff = rootView.getBottom() - r.bottom;
        /**
         * Threshold size : r.bottom 값은 px 값이다, 해상도에 무관하게 키보드의 등장유무를 감지하려면 density 를 곱해줘야한다!
         */
        boolean isKeyboardShown = heightDiff > 100 * dm.density;

        return isKeyboardShown;
    }

    /**
     * 스틸컷 보여주기
     */
    private void showStillcuts(final ArrayList<VideoUploadAdapter.VideoItem> stillcuts) {
        // The list is replaced and scrolled to the start only when at least one stillcut was
        // saved, so a failed refresh keeps the old strip.
        BackgroundTask.post("", new Runnable() {
            @Override
            public void run() {

                if (loadingDialog != null) loadingDialog.dismiss();

                if (stillcuts != null && stillcuts.size() > 0) {
                    VideoUploadActivity2.this.stillcuts.clear();
                    VideoUploadActivity2.this.stillcuts.addAll(stillcuts);
                    stillcutAdapter.notifyDataSetChanged();
                    stillcutLayoutManager.scrollToPosition(0);
                }
            }
        }, 0);

    }

    /**
     * An empty categoryIdx shows the choose prompt. Otherwise it shows the selected row with a
     * clear button, which resets idx, name and url and redraws through this same method.
     */
    private void updateCategoryView() {
        if(TextUtils.isEmpty(categoryIdx)) {
            findViewById(R.id.layout_select_category).setVisibility(View.GONE);
            findViewById(R.id.tv_choose_category).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_select_category).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_choose_category).setVisibility(View.GONE);
            ImageView iconView = (ImageView)findViewById(R.id.iv_select_category);
            ImageView clearView = (ImageView)findViewById(R.id.iv_select_category_close);
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryIdx = null;
                    categoryName = null;
                    categoryUrl = null;
                   updateCategoryView();
                }
            });
            TextView nameView = (TextView)findViewById(R.id.tv_select_category);
            String name = categoryName;
            // The name is shown without its leading '#', so "#sports" displays as "sports".
            if(name != null && name.startsWith("#")) name = name.substring(1);
            nameView.setText(name);
        }
    }

    private void setupStillcutList() {
        RecyclerView childList = (RecyclerView) findViewById(R.id.list_child);
        stillcutLayoutManager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
        childList.setLayoutManager(stillcutLayoutManager);
        childList.setHasFixedSize(true);
        stillcutAdapter = new VideoUploadAdapter(this, stillcuts);
        childList.setAdapter(stillcutAdapter);
        // Single selection: tapping an unselected stillcut selects it, deselects all the others
        // and makes it the upload thumbnail. Tapping the already selected one does nothing.
        stillcutAdapter.setListener(new VideoUploadAdapter.VideoSelectListener() {
            @Override
            public void onItemClick(View view, int position, VideoUploadAdapter.VideoItem videoItem) {
                if(!videoItem.selected) {
                    for (int i = 0; i < stillcuts.size(); i++) {
                        VideoUploadAdapter.VideoItem stillcut = stillcuts.get(i);
                        if (i == position) {
                            stillcut.selected = true;
                            thumbnailPath = stillcut.imageUrl;
                        } else {
                            stillcut.selected = false;
                        }
                    }
                    stillcutAdapter.notifyDataSetChanged();
                }
            }
        });

        extractStillcuts();
    }

    /**
     * A null or empty tag list hides the chip list and its divider line, and returns before any
     * adapter is created.
     */
    private void setupTagList(ArrayList<String> tags) {
        if(tags == null || tags.size() == 0) {
            findViewById(R.id.list_tag).setVisibility(View.GONE);
            findViewById(R.id.view_line).setVisibility(View.GONE);
            return;
        }

        tagList = (RecyclerView) findViewById(R.id.list_tag);
        tagList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
        tagList.setLayoutManager(layoutManager);

        for(String name : tags) {
            if(!TextUtils.isEmpty(name) && name.startsWith("#")) { // 앞의 # 제거
                name = name.substring(1);
            }
            tagInfos.add(new TagInfo(name));
        }
        tagAdapter = new TagAdapter(this, tagInfos);
        tagAdapter.setClickListener(new TagAdapter.TagClickListener() {
            @Override
            public void onTagClick(View view, int position, TagInfo info) {

                try {
                    // The caption is capped at 200 characters. The check counts the current text,
                    // the tag and its '#', and rejects the tap with a toast when the total would
                    // pass 200.
                    if(captionEdit.getText().toString().length() + info.getName().length() + 1 > 200) {
                        Toast.makeText(VideoUploadActivity2.this, R.string.upload_caption_input_limit, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch(Exception e) {
                }

                // The chosen tag is appended at the end as "#name ", and the cursor is moved after
                // it.
                captionEdit.setText(captionEdit.getText().toString() + "#" + info.getName() + " ");
                captionEdit.setSelection(captionEdit.getText().toString().length());
            }
        });
        tagList.setAdapter(tagAdapter);
    }

    /**
     * 입력모드 UI를 보여주거나 닫음
     */
    private void toggleInputMode(boolean show) {
        // Showing only reveals the overlay. Hiding also dismisses the keyboard, hides the overlay
        // 200 ms later and clears the search results.
        if (show) {
            findViewById(R.id.layout_input_mode).setVisibility(View.VISIBLE);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(captionEdit.getWindowToken(), 0);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        findViewById(R.id.layout_input_mode).setVisibility(View.GONE);
                    } catch(Exception e) {}
                }
            }, 200);

            // reset
            searchResults.clear();
            searchAdapter.notifyDataSetChanged();
        }

    }

    private boolean searching;
    private RecyclerView searchList;
    private ArrayList<BaseData> searchResults;
    private TagFollowAdapter searchAdapter;
    /**
     * Index in the caption of the '@' or '#' that opened the current mention, or -1 when none is
     * open. The result click handler uses it as the start of the span it replaces.
     */
    private int mentionStart = -1;
    /**
     * The full query, including its '@' or '#', from the last search. It is used to find where the
     * typed mention ends in the caption.
     */
    private String searchKeyword;

    /**
     * Creates searchResults and its adapter. The caption watcher and toggleInputMode use both, so
     * they are non-null only after this has run.
     */
    private void setupSearchList() {
        searchList = (RecyclerView) findViewById(R.id.list);
        searchList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        searchList.setLayoutManager(layoutManager);
        searchResults = new ArrayList<>();
        searchAdapter = new TagFollowAdapter(this, searchResults);
        searchAdapter.setListener(new TagFollowAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, BaseData data) {
                // Clicks are ignored while a search is in flight or within 500 ms after its
                // results arrive.
                if(searching) return;

                String newText;
                if(data instanceof FollowInfo) {
                    FollowInfo followInfo = (FollowInfo)data;
                    // The user's index is stored under "@id" so the post can send it as
                    // user_tag_data if the mention survives in the caption.
                    userTagMap.put("@" + followInfo.getId(), followInfo.getUser_idx() + "" );

                    String original = captionEdit.getText().toString();
                    try {
                        // Replaces the typed mention with the chosen one and keeps the text after
                        // it. Example: "hi @jo there", mentionStart 3, searchKeyword "@jo" and id
                        // "john" give "hi @john " plus " there" plus " ".
                        newText = original.substring(0, mentionStart) + "@" + followInfo.getId() + " ";
                        try {
                            if(original.length() > original.indexOf(searchKeyword, mentionStart) + searchKeyword.length()) {
                                newText += original.substring(original.indexOf(searchKeyword, mentionStart) + searchKeyword.length()) + " ";
                            }
                        } catch(Exception e) {}
                    } catch(Exception ex) {
                        // With no open mention (mentionStart -1), substring throws and the chosen
                        // mention is appended to the end of the caption instead.
                        newText = original + "@" + followInfo.getId() + " ";
                    }
                } else {
                    SearchTagInfo tagInfo = (SearchTagInfo)data;
                    String original = captionEdit.getText().toString();
                    try {
                        newText = original.substring(0, mentionStart) + "#" + tagInfo.getTag() + " ";
                        try {
                            if(original.length() > original.indexOf(searchKeyword, mentionStart) + searchKeyword.length()) {
                                newText += original.substring(original.indexOf(searchKeyword, mentionStart) + searchKeyword.length()) + " ";
                            }
                        } catch(Exception e) {}
                    } catch(Exception ex) {
                        newText = original + "#" + tagInfo.getTag() + " ";
                    }
                }
                try {
                    // A result that would make the caption longer than 200 characters is rejected
                    // with a toast, and the caption is left unchanged.
                    if(newText.length() > 200) {
                        Toast.makeText(VideoUploadActivity2.this, R.string.upload_caption_input_limit, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch(Exception e) {}

                captionEdit.setText(newText);
                captionEdit.setSelection(captionEdit.length());

                // Closes the mention and empties the list after a successful insert.
                mentionStart = -1;
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
            }
        });

        searchList.setAdapter(searchAdapter);
    }

    /**
     * Multipart upload with byte progress. The execute arguments are, in order: user idx, category
     * idx, video path, image path, caption, location, style, job, suggestions, audio idx, encoding
     * flag and user tag JSON. The result is the response body on a 2xx status, or null.
     */
    private class UploadTask extends AsyncTask<String, Integer, String> {
        private int totalLength;
        /**
         * Set when the caption, lowercased, contains "#" plus any of the comma-separated tags from
         * prefs. It is passed on to PostedFinishActivity.
         */
        private boolean isKconEvent;
        private boolean progressStarted;

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {

                String userIdx = params[0];
                String categoryIdx = params[1];
                String videoPath = params[2];
                String imagePath = params[3];
                String thankmsg = params[4];

                // kcon event
                String kconTags = AppGlobals.AppPrefs.getKconApplicationFormTags(
                        VideoUploadActivity2.this);
                if (!TextUtils.isEmpty(kconTags)) {
                    String[] kconTagArray = kconTags.split(",");
                    if (kconTagArray != null) {
                        for (String tag : kconTagArray) {
                            try {
                                if(thankmsg.toLowerCase().contains("#" + tag)) {
                                    isKconEvent = true;
                                    break;
                                }
                            } catch(Exception e) {}
                        }
                    }
                }

                String location = params[5];
                String style = params[6];
                String job = params[7];
                String suggestions = params[8];
                String audioIdx = params[9];
                String encodingYn = params[10];
                String userTagData = params[11];

                // The entity reports bytes written while it is sent, and each report becomes a
                // progress update on the dialog.
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten) {
                        publishProgress((int)bytesWritten);
                    }
                });

                entity.addPart("user_id", new StringBody(userIdx, ContentType.TEXT_PLAIN));
                entity.addPart("contest_id", new StringBody(categoryIdx, ContentType.TEXT_PLAIN));
                if(!TextUtils.isEmpty(thankmsg)) entity.addPart("thankmsg",
                        new StringBody(thankmsg, ContentType.create("text/plain", MIME.UTF8_CHARSET)));
                if(!TextUtils.isEmpty(location)) entity.addPart("location", new StringBody(location, ContentType.TEXT_PLAIN));
                if(!TextUtils.isEmpty(style)) entity.addPart("style", new StringBody(style, ContentType.TEXT_PLAIN));
                if(!TextUtils.isEmpty(job)) entity.addPart("job", new StringBody(job, ContentType.TEXT_PLAIN));
                if(!TextUtils.isEmpty(suggestions)) entity.addPart("suggestions", new StringBody(suggestions, ContentType.TEXT_PLAIN));
                if (!TextUtils.isEmpty(audioIdx)) entity.addPart("audio_idx", new StringBody(audioIdx, ContentType.TEXT_PLAIN));
                if(!TextUtils.isEmpty(encodingYn)) entity.addPart("encoding_success_yn", new StringBody(encodingYn, ContentType.TEXT_PLAIN));
                if(!TextUtils.isEmpty(userTagData)) entity.addPart("user_tag_data", new StringBody(userTagData, ContentType.TEXT_PLAIN));
                // The size fields are sent only when both dimensions were read during stillcut
                // extraction.
                if(videoWidth != -1 && videoHeight != -1) {
                    entity.addPart("width", new StringBody(videoWidth + "", ContentType.TEXT_PLAIN));
                    entity.addPart("height", new StringBody(videoHeight + "", ContentType.TEXT_PLAIN));
                }
                entity.addPart("video", new FileBody(new File(videoPath)));
                entity.addPart("stillcut", new FileBody(new File(imagePath)));

                // totalLength is set before the first publishProgress, so the first
                // onProgressUpdate can size the dialog from it.
                totalLength = (int)entity.getContentLength();
                publishProgress(0);

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost;
                // A non-empty suggestions value picks the suggestions endpoint. The only caller in
                // this class passes null, so the plain upload endpoint is used.
                if(!TextUtils.isEmpty(suggestions)) {
                    httpPost = new HttpPost("https://api.videoshare.example/content/upload_suggestions.json");
                } else {
                    httpPost = new HttpPost("https://api.videoshare.example/content/upload.json");
                }
                httpPost.setEntity(entity);

                // http headers
                httpPost.addHeader("os_ver", Build.VERSION.SDK_INT + "");
                httpPost.addHeader("app_ver", CommonUtils.getVersionName(VideoUploadActivity2.this));
                httpPost.addHeader("model", Build.MODEL);
                httpPost.addHeader("os", "android");
                httpPost.addHeader("myid", userIdx);

                // Sent through the Firebase Performance wrapper, which runs the same request on
                // the given client.
                HttpResponse response = FirebasePerfHttpClient.execute(httpClient, httpPost);

                HttpEntity responseEntity = response.getEntity();
                InputStream in = responseEntity.getContent();

                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuilder total = new StringBuilder();

                    String bufferString;
                    while ((bufferString = r.readLine()) != null) {
                        total.append(bufferString + "\n");
                    }
                    // The body is read fully, with each line followed by "\n", but kept only for a
                    // 2xx status. The stream and connection manager are released in finally either
                    // way.
                    if(response.getStatusLine().getStatusCode() / 100 == 2) {
                        result = total.toString();
                    }
                } finally {
                    in.close();
                    httpClient.getConnectionManager().shutdown();
                }
            } catch(Exception ex) {}
            // Any exception during building, sending or reading leaves result null, which
            // onPostExecute treats as failure.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-empty response body with a 2xx status counts as success. An exception or an
            // error status leaves the result null, and the dialog is then closed with no message.
            if(!TextUtils.isEmpty(result)) {
                if(uploadDialog != null) uploadDialog.dismiss();
                Intent intent = new Intent(VideoUploadActivity2.this, PostedFinishActivity.class);
                intent.putExtra("video_path", videoPath);
                intent.putExtra("is_kcon_event", isKconEvent);
                if(shootVideoInfo != null) {
                    intent.putExtra("shoot_video_idx", shootVideoInfo.getIdx());
                    intent.putExtra("shoot_video_dir", shootVideoInfo.getDir_path());
                }
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
                LocalBroadcastManager.getInstance(VideoUploadActivity2.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_VIDEO_UPLOAD"));
                AnalyticsHelper.getInstance(VideoUploadActivity2.this).logEventWithValue("complete_upload", uploadType);
            } else {
                if(uploadDialog != null) uploadDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // On the first update the dialog's maximum is changed from the 1000 set in uploadVideo
            // to the entity's byte length, so later byte counts map onto it.
            if(!progressStarted) {
                uploadDialog.setMaxProgress(totalLength);
                progressStarted = true;
            }
            uploadDialog.setProgress(values[0]);
        }
    }

    private void uploadVideo(String videoPath, String thumbnailPath,
                             String thankmsg, String location, String style, String job,
                             String suggestions, String userTags) {
        // The two branches finish the same way on success: they open PostedFinishActivity, set
        // RESULT_OK, finish, broadcast the upload action and log complete_upload with uploadType.
        if(uploadProgress == 1) { // 진행률을 보여주는 직접 멀티파트 업로드
            if(uploadDialog == null) {
                uploadDialog = new DownloadProgressDialog(this);
                uploadDialog.setCancelable(false);
                uploadDialog.setMaxProgress(1000);
            }
            uploadDialog.setMessage(getString(R.string.post_uploading));
            uploadDialog.show();

            UploadTask uploadTask = new UploadTask();
            uploadTask.execute(AppGlobals.AppPrefs.getLoginIdx(VideoUploadActivity2.this), this.categoryIdx, videoPath, thumbnailPath,
                    thankmsg, location, style, job, suggestions, audioIdx, encodingYn, userTags);

        } else { // 업로드 요청으로
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.post_uploading));
            }
            progressDialog.show();

            // The server-side request path. It takes the same fields as UploadTask, except that
            // the width and height are passed as ints even when they are still -1.
            new ContentUploadRequest(this, AppGlobals.AppPrefs.getLoginIdx(this), categoryIdx, videoPath, thumbnailPath, thankmsg, location, style, job, suggestions, audioIdx, encodingYn, videoWidth, videoHeight, userTags)
                    .setSuccessListener(new ApiResponse.SuccessListener<String>() {
                        @Override
                        public void onSuccess(ApiRequest<?> request, String data) {

                            try {
                                if(progressDialog != null) progressDialog.dismiss();
                            } catch(Exception e) {}

                            // kcon event
                            boolean isKconEvent = false;
                            // Same tag check as UploadTask: each comma-separated tag is looked for
                            // as "#tag" in the lowercased caption.
                            String kconTags = AppGlobals.AppPrefs.getKconApplicationFormTags(
                                    VideoUploadActivity2.this);
                            if(!TextUtils.isEmpty(kconTags)) {
                                String[] kconTagArray = kconTags.split(",");
                                if (kconTagArray != null) {
                                    for (String tag : kconTagArray) {
                                        try {
                                            if(thankmsg.toLowerCase().contains("#" + tag)) {
                                                isKconEvent = true;
                                                break;
                                            }
                                        } catch(Exception e) {}
                                    }
                                }
                            }
                            boolean finalIsKconEvent = isKconEvent;

                            Intent intent = new Intent(VideoUploadActivity2.this, PostedFinishActivity.class);
                            intent.putExtra("video_path", VideoUploadActivity2.this.videoPath);
                            intent.putExtra("is_kcon_event", finalIsKconEvent);
                            if(shootVideoInfo != null) {
                                intent.putExtra("shoot_video_idx", shootVideoInfo.getIdx());
                                intent.putExtra("shoot_video_dir", shootVideoInfo.getDir_path());
                            }
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                            LocalBroadcastManager.getInstance(VideoUploadActivity2.this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_VIDEO_UPLOAD"));
                            AnalyticsHelper.getInstance(VideoUploadActivity2.this).logEventWithValue("complete_upload", uploadType);
                        }
                    })
                    .setErrorListener(new ApiResponse.ErrorListener() {
                        @Override
                        public void onError(ApiRequest<?> request, HttpError error) {
                            try {
                                if(progressDialog != null) progressDialog.dismiss();
                            } catch(Exception e) {}
                        }
                    }).execute(this);


        }


    }

    /**
     * Loads the poster bitmap off the main thread; a null result leaves the background view
     * unchanged.
     */
    private class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {
        private Bitmap thumbnailBitmap;
        @Override
        protected Void doInBackground(Void... voids) {
            thumbnailBitmap = VideoThumbs.getVideoThumbnail(VideoUploadActivity2.this, videoPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(thumbnailBitmap != null) videoBackView.setImageBitmap(thumbnailBitmap);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_upload_final);

        // Both extras must be non-empty to override the default category, so an idx without a name
        // is ignored.
        String categoryIdx = getIntent().getStringExtra("contest_idx");
        String categoryName = getIntent().getStringExtra("contest_name");
        if(!TextUtils.isEmpty(categoryIdx) && !TextUtils.isEmpty(categoryName)) {
            this.categoryIdx = categoryIdx;
            this.categoryName = categoryName;
        }

        // Present when editing a saved draft. The draft supplies the stillcut directory, caption,
        // user tags and the idx passed on after upload.
        Bundle bundle = getIntent().getBundleExtra("shoot_video_data");
        if(bundle != null) {
            shootVideoInfo = bundle.getParcelable("shoot_video_info");
        }
        videoPath =  getIntent().getStringExtra("file_path");
        audioIdx = getIntent().getStringExtra("audio_idx");
        encodingYn = getIntent().getStringExtra("encoding_yn");
        // The encoding flag defaults to "Y" when the extra is absent or empty.
        if(TextUtils.isEmpty(encodingYn)) encodingYn = "Y";

        uploadProgress = getIntent().getLongExtra("upload_progress", 0);
        // A missing extra counts as a library video, which hides the private-save button and skips
        // the Firebase config read.
        isLibrary = getIntent().getBooleanExtra("is_library", true);
        if(isLibrary) {
            uploadType = "2";
            findViewById(R.id.layout_private).setVisibility(View.GONE);
        }
        else {
            if(!TextUtils.isEmpty(audioIdx)) uploadType = "0";
            else uploadType = "1";
        }

        if(!isLibrary) {

            // Reads config/android once. If the node has an upload_progress value stored as a
            // long, it replaces the intent's value; anything else leaves the intent's value in
            // place.
            FirebaseDatabase.getInstance().getReference("config").child("android").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    try {
                        if(dataSnapshot.getValue() == null) return;
                        Map<String, Object> objectMap = (Map<String, Object>) dataSnapshot.getValue(true);
                        Set<String> keys = objectMap.keySet();
                        for (String eachkey : keys) {
                            try {
                                uploadProgress = (long) objectMap.get("upload_progress");
                            } catch(Exception ex) {}
                        }
                    } catch(Exception e) {}
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // The stillcut list must be set up before extractStillcuts runs, because showStillcuts
        // uses its adapter and layout manager.
        initCaptionInput();
        loadCurationTags();
        setupStillcutList();
        setupSearchList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_input_mode:
                toggleInputMode(false);
                break;
            case R.id.tv_choose_category:
            case R.id.layout_select_category: {
                // Request 24 is handled in onActivityResult, which applies the picked category.
                categoryPending = true;
                Intent intent = new Intent(this, CategorySelectActivity.class);
                intent.putExtra("category_idx", categoryIdx);
                startActivityForResult(intent, 24);
                break;
            }
            case R.id.layout_refresh:
                extractStillcuts();
                break;
            case R.id.iv_back:
                finish();
                break;

            case R.id.layout_post:
            {
                // Guests are first sent to the guest popup with request 14. The clicked view is
                // kept so the same action can replay after a RESULT_OK.
                if(AppGlobals.AppPrefs.isGuestMode(this)) {
                    pendingClickView = v;
                    Intent intent = new Intent(this, GuestPopupActivity.class);
                    intent.putExtra("is_post", true);
                    startActivityForResult(intent, 14);
                    return;
                }

                String videoPath = this.videoPath;
                String thumbnailPath = this.thumbnailPath;

                // Posting needs a non-empty video and thumbnail file, a category and a caption;
                // each failed check shows a toast and stops.
                if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(thumbnailPath)) {
                    Toast.makeText(this, R.string.wrong_video_file, Toast.LENGTH_SHORT).show();
                    return;
                }

                File videoFile = new File(videoPath);
                if (!videoFile.exists() || videoFile.length() == 0) {
                    Toast.makeText(this, R.string.wrong_video_file, Toast.LENGTH_SHORT).show();
                    return;
                }

                File thumbnailFile = new File(thumbnailPath);
                if (!thumbnailFile.exists() || thumbnailFile.length() == 0) {
                    Toast.makeText(this, R.string.wrong_video_file, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(categoryIdx)) {
                    Toast.makeText(this, R.string.upload_need_category_desc, Toast.LENGTH_SHORT).show();
                    return;
                }

                String captionStr = captionEdit.getText().toString();
                if (TextUtils.isEmpty(captionStr)) {
                    Toast.makeText(this, R.string.upload_need_caption_desc, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only mentions still in the caption are sent, as JSON from mention to integer
                // index, for example {"@john":123}. Values that are not integers are skipped, and
                // no surviving mention leaves tagData null.
                String tagData = null;
                try {
                    Iterator<String> iterator = userTagMap.keySet().iterator();
                    JSONObject jsonObject = new JSONObject();
                    if(iterator != null) {
                        while(iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                if(captionStr.contains(key)) {
                                    jsonObject.put(key, Integer.parseInt(userTagMap.get(key)));
                                }
                            } catch(Exception ex) {}
                        }
                        if(jsonObject.length() > 0) {
                            tagData = jsonObject.toString();
                        }
                    }
                } catch(Exception e) {}

                uploadVideo(videoPath, thumbnailPath, captionStr, null, null, null, null, tagData);

                // The caption is saved to prefs right after the upload starts, before its outcome
                // is known.
                AppGlobals.AppPrefs.setLastPostThanksMsg(this, captionStr);

                break;
            }

            // Private save needs the same files but no category or caption. It stores the draft
            // locally instead of uploading.
            case R.id.layout_private:
            {
                if(AppGlobals.AppPrefs.isGuestMode(this)) {
                    pendingClickView = v;
                    Intent intent = new Intent(this, GuestPopupActivity.class);
                    intent.putExtra("is_post", true);
                    startActivityForResult(intent, 14);
                    return;
                }

                String videoPath = this.videoPath;
                String thumbnailPath = this.thumbnailPath;

                if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(thumbnailPath)) {
                    Toast.makeText(this, R.string.wrong_video_file, Toast.LENGTH_SHORT).show();
                    return;
                }

                File videoFile = new File(videoPath);
                if (!videoFile.exists() || videoFile.length() == 0) {
                    Toast.makeText(this, R.string.wrong_video_file, Toast.LENGTH_SHORT).show();
                    return;
                }

                File thumbnailFile = new File(thumbnailPath);
                if (!thumbnailFile.exists() || thumbnailFile.length() == 0) {
                    Toast.makeText(this, R.string.wrong_video_file, Toast.LENGTH_SHORT).show();
                    return;
                }

                String captionStr = captionEdit.getText().toString();

                String tagData = null;
                try {
                    Iterator<String> iterator = userTagMap.keySet().iterator();
                    JSONObject jsonObject = new JSONObject();
                    if(iterator != null) {
                        while(iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                if(captionStr.contains(key)) {
                                    jsonObject.put(key, Integer.parseInt(userTagMap.get(key)));
                                }
                            } catch(Exception ex) {}
                        }
                        if(jsonObject.length() > 0) {
                            tagData = jsonObject.toString();
                        }
                    }
                } catch(Exception e) {}

                // DB 업데이트
                if(shootVideoInfo != null) {
                    // The draft is marked complete and updated with the current category, paths,
                    // caption, audio and tag data before it is written through the database
                    // manager.
                    shootVideoInfo.setComplete(true);
                    shootVideoInfo.setCategory_idx(categoryIdx);
                    shootVideoInfo.setCategory_name(categoryName);
                    shootVideoInfo.setPath(videoPath);
                    shootVideoInfo.setThumbnail_path(thumbnailPath);
                    shootVideoInfo.setMsg(captionStr);
                    shootVideoInfo.setAudio_idx(audioIdx);
                    shootVideoInfo.setUser_tag_data(tagData);
                    AmazerDbManager.createInstnace(this).addVideo(shootVideoInfo);
                }

                // Returns to the existing main screen with CLEAR_TOP and flags it as a private
                // save, passing the thumbnail path.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("guest", true);
                intent.putExtra("private_save", true);
                intent.putExtra("stillcut_path", thumbnailPath);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_VIDEO_UPLOAD"));
                AnalyticsHelper.getInstance(this).logEventWithValue("complete_private_save", uploadType);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 61 ends this screen with RESULT_OK. Request 24 applies the picked category.
        // Request 14 replays the pending post or save after a RESULT_OK.
        if(requestCode == 61) {
            setResult(RESULT_OK);
            finish();
        } else if(requestCode == 24) {
            if(resultCode == RESULT_OK) {
                categoryIdx = data.getStringExtra("category_idx");
                categoryName = data.getStringExtra("category_name");
                data.getStringExtra("category_url");
                updateCategoryView();
            }
        } else if(requestCode == 14) {
            if(resultCode == RESULT_OK) {
                if(pendingClickView != null) onClick(pendingClickView);
            }
        }
    }
    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the category picker is open, the video is not paused, and the matching onResume
        // does not restart it.
        if(categoryPending) return;
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(categoryPending) {
            categoryPending = false;
            return;
        }
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void onBackPressed() {
        // With the keyboard already down, Back first closes the input-mode overlay; only a second
        // press leaves the screen.
        if(!keyboardUp && findViewById(R.id.layout_input_mode).getVisibility() == View.VISIBLE) {
            toggleInputMode(false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The post or private-save button that was clicked in guest mode, replayed through onClick
     * once the guest popup returns RESULT_OK.
     */
    private View pendingClickView;
    /**
     * 태그 검색
     */
    public void searchTags(String text) {

        // The search runs with the leading '#' removed. Results are replaced only on HTTP 200, and
        // searching is cleared 500 ms after any response or at once on failure.
        findViewById(R.id.layout_searching).setVisibility(View.VISIBLE);
        searching = true;
        searchKeyword = text;

        ApiClient.getInstance(this).getApi().searchContentTags(text.substring(1)).enqueue(new Callback<SearchParentInfo>() {
            @Override
            public void onResponse(Call<SearchParentInfo> call, Response<SearchParentInfo> response) {
                if (response.isSuccessful() && response.code() == 200) {
                    searchResults.clear();
                    if(response.body().getData() != null && response.body().getData().size() > 0) {
                        searchResults.addAll(response.body().getData());
                    }
                    if(searchAdapter != null) searchAdapter.notifyDataSetChanged();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searching = false;
                    }
                }, 500);
                try {
                    findViewById(R.id.layout_searching).setVisibility(View.GONE);
                } catch(Exception ex) {}
            }

            @Override
            public void onFailure(Call<SearchParentInfo> call, Throwable t) {
                searching = false;
                try {
                    findViewById(R.id.layout_searching).setVisibility(View.GONE);
                } catch(Exception ex) {}
            }
        });
    }

}
