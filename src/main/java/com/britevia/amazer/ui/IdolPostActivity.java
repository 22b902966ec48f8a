/*
 * Builds the screen for composing a post on an artist channel from text, picked images, picked
 * videos and one web-link preview, or, in edit mode, for changing only the text of an existing
 * post. onCreate reads the intent extras and sets up the attachment list and its adapter, then
 * calls setupGallery last. Images arrive through the gallery callback, videos through
 * onActivityResult with request code 31, and link previews through LinkPreviewTask into
 * showWebLink; all attachments collect in fileInfos in the order they were added. Tapping tv_post
 * sends text only when editing. Otherwise PostUploadTask prepares resized copies of every
 * attachment on a background thread and then hands them, with a JSON description, to FileUploader.
 */
package com.britevia.amazer.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ConfirmDialog;
import com.britevia.amazer.common.DownloadProgressDialog;
import com.britevia.amazer.common.GridSpacingDecoration;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.ShowImageInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.network.FileUploader;
import com.britevia.amazer.network.LinkPreviewTask;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yancy.gallerypick.widget.GalleryImageView;

import app.feed.IdolPostAdapter;

import dialogs.InputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.config.GalleryConfig;

import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.inter.IHandlerCallBack;

public class IdolPostActivity extends ApiBaseActivity implements View.OnClickListener {
    /**
     * Channel read from the "idol_channel_info" extra; its artist index is the target of both new
     * posts and text edits.
     */
    private IdolChannelInfo channelInfo;
    private RecyclerView recyclerView;
    private IdolPostAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Attachments in display order, each typed "image" or "video"; the adapter is built over this
     * list, and every change made here is followed by notifyDataSetChanged.
     */
    private ArrayList<IdolFileInfo> fileInfos;
    /**
     * Picker configuration built once in setupGallery; onClick changes its preselected paths and
     * selection limit before each opening.
     */
    private GalleryConfig galleryBuilder;
    private IHandlerCallBack galleryCallback;
    /**
     * Image limit read from the idol config key "upload_pic_cnt"; it caps locked images plus new
     * picks together.
     */
    private int maxUploadCount;
    /**
     * Set when a new post starts processing and cleared in PostUploadTask.onPostExecute; while
     * set, further taps on tv_post return at once.
     */
    private boolean uploading;
    /**
     * Read from the "is_modify" extra; in this mode the attachment bar is hidden and only the text
     * is sent.
     */
    private boolean isModify;
    private String postIdx;
    /**
     * URL of the link preview currently shown, or null after it is deleted; tv_post appends it to
     * the text on a new line.
     */
    private String webLink;
    /**
     * Keyboard state seen at the last layout pass, so the toolbar is restyled only when the state
     * flips.
     */
    private boolean keyboardShown;
    /**
     * Number of images handed to the picker as already selected; onSuccess removes that many
     * entries from the end of fileInfos before adding the returned paths.
     */
    private int pickedCount;

    /**
     * Creates the picker callback and the picker configuration; onClick relies on galleryBuilder,
     * so this must run before the image button can be used.
     */
    private void setupGallery() {
        galleryCallback = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> path) {
                // the preselected images come back in the result, so drop them first
                if (pickedCount > 0) {
                    for (int i = 0; i < pickedCount; i++) {
                        fileInfos.remove(fileInfos.size() - 1);
                    }
                }

                // A returned path that is already in the list is skipped. This covers images kept
                // before a video, which stay in the list but are not preselected.
                for (String item : path) {
                    boolean isExist = false;
                    for (IdolFileInfo fileItem : fileInfos) {
                        if (item.equals(fileItem.getPath())) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        IdolFileInfo fileInfo = new IdolFileInfo();
                        fileInfo.setPath(item);
                        fileInfo.setType("image");
                        // inJustDecodeBounds makes decodeFile read only the image size and
                        // allocate no pixels, which keeps this loop cheap for large photos.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(item, options);
                        fileInfo.setWidth(options.outWidth);
                        fileInfo.setHeight(options.outHeight);
                        try {
                            ExifInterface exif = new ExifInterface(item);
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            int rotation = CommonUtils.getExifRotation(orientation);
                            // For a 90 or 270 degree EXIF rotation the stored width and height are
                            // swapped, so the list matches how the photo displays: a 4000x3000
                            // file rotated 90 is stored as 3000x4000. If reading EXIF fails, the
                            // raw size is kept.
                            if (rotation == 90 || rotation == 270) {
                                fileInfo.setWidth(options.outHeight);
                                fileInfo.setHeight(options.outWidth);
                            }
                        } catch (Exception ex) { }
                        fileInfos.add(fileInfo);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }
        };

        // The same limit feeds both multiSelect and maxSize here. For later openings onClick
        // lowers only the multiSelect count.
        maxUploadCount = AppGlobals.AppPrefs.getIdolConfig(this, "upload_pic_cnt");
        // The grid uses 3 columns with 3dp spacing, has camera and cropping turned off, and draws
        // thumbnails through RandomColorImageLoader.
        galleryBuilder = new GalleryConfig.Builder()
                .itemDecoration(new GridSpacingDecoration(
                        CommonUtils.dpToPx(IdolPostActivity.this, 3.0), 3
                ))
                .imageLoader(new RandomColorImageLoader())
                .iHandlerCallBack(galleryCallback)
                .provider("com.britevia.amazer.fileprovider")
                .multiSelect(true, maxUploadCount)
                .maxSize(maxUploadCount)
                .isShowCamera(false)
                .crop(false, 1.0F, 1.0F, 500, 500)
                .isOpenCamera(false)
                .filePath("/Gallery/Pictures")
                .build();
    }

    /**
     * Compares the root view's bottom edge with the bottom of the visible window frame. A gap
     * above 100dp counts as an open keyboard: at density 3 the threshold is 300px, so an 800px gap
     * returns true and a 48px navigation-bar gap returns false.
     */
    private boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Switches the three attachment buttons between a compact look while the keyboard is up
     * (addKey true) and a large look while it is down. button_link shows the video icon and
     * button_video shows the link icon, matching what onClick does for each of them.
     */
    private void updateToolbarButtons(boolean addKey) {

        AppCompatImageButton btnImage = (AppCompatImageButton) findViewById(R.id.button_pic);
        ConstraintLayout.LayoutParams lp1 = (ConstraintLayout.LayoutParams) btnImage.getLayoutParams();

        AppCompatImageButton btnVideo = (AppCompatImageButton) findViewById(R.id.button_link);
        ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) btnVideo.getLayoutParams();

        AppCompatImageButton btnWeb = (AppCompatImageButton) findViewById(R.id.button_video);
        ConstraintLayout.LayoutParams lp3 = (ConstraintLayout.LayoutParams) btnWeb.getLayoutParams();

        if (addKey) {
            btnImage.setImageResource(R.drawable.icn_gallery_photo);
            btnVideo.setImageResource(R.drawable.icn_gallery_video);
            btnWeb.setImageResource(R.drawable.icn_gallery_link);

            int padding = CommonUtils.dpToPx(this, 11.0);
            btnImage.setPadding(padding, padding, padding, padding);
            btnVideo.setPadding(padding, padding, padding, padding);
            btnWeb.setPadding(padding, padding, padding, padding);

            // -1 clears the end-to-end constraint on the button_video button. In the other branch
            // 0 pins it to the parent's end, so the row spreads differently in the two modes.
            lp3.endToEnd = -1;
        } else {
            btnImage.setImageResource(R.drawable.icn_gallery_phohto_big);
            btnVideo.setImageResource(R.drawable.icn_gallery_video_big);
            btnWeb.setImageResource(R.drawable.icn_gallery_link_big);

            int padding = CommonUtils.dpToPx(this, 14.0);
            btnImage.setPadding(padding, padding, padding, padding);
            btnVideo.setPadding(padding, padding, padding, padding);
            btnWeb.setPadding(padding, padding, padding, padding);

            lp3.endToEnd = 0;
        }
        // The parameters are assigned back so the changed constraint is laid out again; lp1 and
        // lp2 are reassigned unchanged.
        btnImage.setLayoutParams(lp1);
        btnVideo.setLayoutParams(lp2);
        btnWeb.setLayoutParams(lp3);

    }

    /**
     * Shows the preview card for a loaded link and records the URL in webLink, so tv_post includes
     * it. Tapping the card opens the URL with ACTION_VIEW; the delete button clears webLink and
     * hides the card.
     */
    private void showWebLink(String url, String host, String title, String text, String imageUrl) {
        webLink = url;
        findViewById(R.id.layout_web_link).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_web_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        findViewById(R.id.button_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webLink = null;
                findViewById(R.id.layout_web_link).setVisibility(View.GONE);
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.text_link_title);
        TextView tvText = (TextView) findViewById(R.id.text_link_content);
        TextView tvHost = (TextView) findViewById(R.id.text_link_host);
        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.link_img);
        tvTitle.setText(title);
        tvText.setText(text);

        // When the preview gave no host, the host is taken from the URL itself.
        if (TextUtils.isEmpty(host)) {
            host = CommonUtils.getHostFromUrl(url);
        }
        tvHost.setText(host);

        // The thumbnail is shown only when the preview supplied an image URL; otherwise it is
        // hidden so the text fills the card.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(imageUrl).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 31 is the request started from button_link for VideoPickActivity. Only a RESULT_OK
        // carrying a non-empty "video_path" adds an entry. A missing size extra is stored as -1,
        // and the video goes to the end of fileInfos.
        if (requestCode == 31) {
            if (resultCode == Activity.RESULT_OK) {
                String videoPath = data.getStringExtra("video_path");
                String coverPath = data.getStringExtra("thumbnail_path");
                int width = data.getIntExtra("output_width", -1);
                int height = data.getIntExtra("output_height", -1);
                if (!TextUtils.isEmpty(videoPath)) {
                    IdolFileInfo fileInfo = new IdolFileInfo();
                    fileInfo.setType("video");
                    fileInfo.setPath(videoPath);
                    fileInfo.setCover_img(coverPath);
                    fileInfo.setWidth(width);
                    fileInfo.setHeight(height);
                    fileInfos.add(fileInfo);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Counts the videos already attached against the "upload_mov_cnt" config, held in a
            // local that shadows the image-limit field. With a limit of 1 and one video present, a
            // limit dialog appears instead of the picker.
            case R.id.button_link: {
                int videoCount = 0;
                for (IdolFileInfo item : fileInfos) {
                    if ("video".equals(item.getType())) {
                        videoCount++;
                    }
                }
                int maxUploadCount = AppGlobals.AppPrefs.getIdolConfig(this, "upload_mov_cnt");
                if (videoCount < maxUploadCount) {
                    Intent videoIntent = new Intent(IdolPostActivity.this, VideoPickActivity.class);
                    videoIntent.putExtra("suggestion_yn", "N");
                    videoIntent.putExtra("is_idol_post", true);
                    startActivityForResult(videoIntent, 31);
                } else {
                    String message = String.format(getString(R.string.idol_post_limit_video), maxUploadCount);
                    ConfirmDialog dialog = new ConfirmDialog(this, message, null, null);
                    dialog.show();
                }
                break;
            }
            case R.id.button_pic:
                // checkAmazerPermission returns false while storage read access is missing, and
                // the click stops there. When access is granted later, onPermissionGranted
                // performs the same click again, so this whole branch reruns from the top.
                if (!checkAmazerPermission(Manifest.permission.READ_EXTERNAL_STORAGE, false, new TypeKitBaseActivity.PermissionListener() {
                    @Override
                    public void onPermissionRationale() {
                        Toast.makeText(IdolPostActivity.this, R.string.pick_video_need_permission, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPermissionDeniedPermanently() {
                        // On a permanent denial, the positive button opens this app's system
                        // settings page; request 32 is not handled in onActivityResult.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(IdolPostActivity.this);
                        alertDialog.setMessage(R.string.pick_video_need_permission_never);
                        alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivityForResult(intent, 32);
                            }
                        });
                        alertDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {

                            }
                        });
                        alertDialog.show();
                    }

                    @Override
                    public void onPermissionGranted() {
                        view.performClick();
                    }
                }) == false) {
                    return;
                }

                // Walks the list from the end. Images after the last video become preselected
                // paths in their original order, because each one is inserted at index 0. Images
                // before that video only add to imageCount. For example, [A, video, B, C] gives
                // selectedPath [B, C], imageCount 1 and pickedCount 2.
                if (fileInfos.size() > 0) {
                    // images after the last video are preselected; earlier ones only count toward the limit
                    boolean hasVideo = false;
                    List<String> selectedPath = new ArrayList<>();
                    int imageCount = 0;
                    for (int i = fileInfos.size() - 1; i >= 0; i--) {
                        IdolFileInfo fileInfo = fileInfos.get(i);
                        if ("image".equals(fileInfo.getType())) {
                            if (hasVideo) {
                                imageCount++;
                            } else {
                                selectedPath.add(0, fileInfo.getPath());
                            }
                        } else if ("video".equals(fileInfo.getType())) {
                            hasVideo = true;
                        }
                    }

                    galleryBuilder.getBuilder()
                            .pathList(selectedPath)
                            .build();
                    pickedCount = selectedPath.size();
                    // The picker is not opened when preselected plus locked images already reach
                    // the limit. With a limit of 5, two preselected and three locked images give
                    // 5, and the limit dialog shows instead.
                    if (selectedPath.size() + imageCount >= maxUploadCount) {
                        String message = String.format(getString(R.string.idol_post_limit_image), maxUploadCount);
                        ConfirmDialog dialog = new ConfirmDialog(this, message, null, null);
                        dialog.show();
                        return;
                    }
                    // Locked images are subtracted from the picker's limit. With a limit of 5 and
                    // imageCount 1, the picker allows 4 selections, including the preselected
                    // ones.
                    galleryBuilder.getBuilder().multiSelect(true, maxUploadCount - imageCount);
                } else {
                    // With nothing attached there is nothing to preselect, so onSuccess removes
                    // nothing and the full limit applies.
                    pickedCount = 0;
                    galleryBuilder.getBuilder().multiSelect(true, maxUploadCount);
                }

                GalleryPick.getInstance()
                        .setConfig(galleryBuilder)
                        .open(this);
                break;
            case R.id.button_video: {
                InputDialog dialog = new InputDialog().create(getString(R.string.idol_post_weblink_title),
                        getString(R.string.dialog_cancel),
                        getString(R.string.idol_post_weblink_paste));
                dialog.setInputListener(new InputDialog.OnLinkInputListener() {
                    @Override
                    public void onInput(String result) {
                        // An empty entry does nothing, leaving any current preview as it is.
                        if (TextUtils.isEmpty(result)) return;
                        if (!result.toLowerCase().startsWith("http://") && !result.toLowerCase().startsWith("https://")) {
                            result = "http://" + result;
                        }
                        showProgressDialog();
                        new LinkPreviewTask(result, new LinkPreviewTask.PreviewCallback() {
                            @Override
                            public void onPreviewLoaded(String url, String host, String title, String text, String imageUrl) {
                                dismissProgressDialog();
                                showWebLink(url, host, title, text, imageUrl);
                            }

                            @Override
                            public void onFail() {
                                dismissProgressDialog();
                                Toast.makeText(IdolPostActivity.this, R.string.idol_post_weblink_not_valid, Toast.LENGTH_SHORT).show();
                            }
                        }).execute();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog_info");
                break;
            }
            case R.id.tv_post: {
                if (uploading) {
                    return;
                }
                TextInputEditText editText = (TextInputEditText) findViewById(R.id.et_post);
                // The link is appended after a newline, so text that is empty apart from a link
                // still counts as content. Attachments with no text and no link make content
                // empty, and only the toast is shown.
                String content = editText.getText().toString()
                        + (!TextUtils.isEmpty(webLink) ? "\n" + webLink : "");

                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(IdolPostActivity.this, "input contents", Toast.LENGTH_SHORT).show();
                } else {
                    String idx = channelInfo.getArtist_idx();
                    // Edit mode sends only the text with postIdx. On success it hides the keyboard
                    // and sends a local ACTION_IDOL_POST_EDIT broadcast with post_idx and text. It
                    // then returns the text on the launching intent as RESULT_OK and finishes. On
                    // failure the dialog closes and the screen stays open.
                    if (isModify) {
                        showProgressDialog();
                        requestAPI(mRestrulApiService.getApi().updateArtistPostText(channelInfo.getArtist_idx(), postIdx, content), new ApiBaseActivity.ApiResponseListener() {
                            @Override
                            public void onResponseSuccess(JsonObject jsonObject) {
                                dismissProgressDialog();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(findViewById(R.id.et_post).getWindowToken(), 0);
                                Intent intent = new Intent("com.britevia.amazer.ACTION_IDOL_POST_EDIT");
                                intent.putExtra("post_idx", postIdx);
                                intent.putExtra("text", content);

                                LocalBroadcastManager.getInstance(IdolPostActivity.this).sendBroadcast(intent);
                                Intent resultIntent = getIntent();
                                resultIntent.putExtra("text", content);
                                setResult(Activity.RESULT_OK, resultIntent);
                                finish();
                            }

                            @Override
                            public void onResponseFail(int errorCode, String errorTitle, String errorMessage) {
                                dismissProgressDialog();
                            }
                        });
                    } else {
                        // uploading is set before the task starts, so a second tap during
                        // preparation is ignored. THREAD_POOL_EXECUTOR runs the task without
                        // waiting behind other AsyncTasks on the serial default executor.
                        uploading = true;
                        PostUploadTask uploadTask = new PostUploadTask(idx, content);
                        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            }
        }
    }

    /**
     * fileInfos and the adapter are created before setupGallery, whose callback uses both;
     * setupGallery runs last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_idol_post);

        final TextInputEditText editText = (TextInputEditText) findViewById(R.id.et_post);

        channelInfo = getIntent().getParcelableExtra("idol_channel_info");
        isModify = getIntent().getBooleanExtra("is_modify", false);
        // Edit mode prefills the text with the cursor at the end and hides layout_bottom, so no
        // attachments can be added. postIdx is kept for the update call.
        if (isModify) {
            postIdx = getIntent().getStringExtra("post_idx");
            String text = getIntent().getStringExtra("text");
            if (!TextUtils.isEmpty(text)) {
                editText.setText(text);
                editText.setSelection(text.length());
            }
            findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            TextView title = (TextView) findViewById(R.id.tv_title);
            title.setText(R.string.idol_post_edit_title);
        }

        findViewById(R.id.layout_web_link).setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(IdolPostActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        fileInfos = new ArrayList<>();

        adapter = new IdolPostAdapter(this, fileInfos);
        // Tapping an item opens ShowImageActivity over every attached image and video in list
        // order; deleting asks for confirmation first.
        adapter.setOnPostClickListener(new IdolPostAdapter.OnPostClickListener() {
            @Override
            public void onItemClick(View v, int position, IdolFileInfo fileInfo) {
                ArrayList<ShowImageInfo> showList = new ArrayList<>();
                int selectedPosition = 0;
                // selectedPosition is the tapped item's index within showList, matched by path.
                // With [image, video, image], tapping the video gives 1.
                for (IdolFileInfo item : fileInfos) {
                    ShowImageInfo imageInfo;
                    if ("image".equals(item.getType())) {
                        imageInfo = new ShowImageInfo("image", item.getPath());
                        showList.add(imageInfo);
                    } else if ("video".equals(item.getType())) {
                        imageInfo = new ShowImageInfo("video", item.getPath(), item.getCover_img());
                        showList.add(imageInfo);
                    }
                    if (item.getPath().equals(fileInfo.getPath())) {
                        selectedPosition = showList.size() - 1;
                    }
                }

                Intent intent = new Intent(IdolPostActivity.this, ShowImageActivity.class);
                // post_idx is empty because these files belong to no post yet.
                intent.putExtra("post_idx", "");
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list_data", showList);
                intent.putExtra("bundle_data", bundle);
                intent.putExtra("selected_position", selectedPosition);
                startActivity(intent);
            }

            @Override
            public void onDeleteClick(View v, final int position, IdolFileInfo fileInfo) {
                String message = getString(R.string.idol_post_delete_content);
                ConfirmDialog dialog = new ConfirmDialog(IdolPostActivity.this, message,
                        getString(R.string.mypage_post_delete),
                        getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position is captured when delete is tapped, and removal happens
                                // only if the dialog is confirmed.
                                fileInfos.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }, null);
                dialog.show();
            }
        });
        recyclerView.setAdapter(adapter);

        CircleImageView profileImg = (CircleImageView) findViewById(R.id.profile_img);
        UserInfo userInfo = MainActivity.userInfo;
        // The default avatar is used when there is no user or no image, or when the stored image
        // string ends with "null" or is only the bare base address. Both loads are downscaled to
        // 100x100.
        if (userInfo == null || userInfo.getProfile_img() == null
                || MainActivity.userInfo.getProfile_img().endsWith("null")
                || MainActivity.userInfo.getProfile_img().equals("https://cdn.photoapp.example/up")) {
            Glide.with(IdolPostActivity.this).load("https://cdn.photoapp.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(profileImg);
        } else {
            Glide.with(IdolPostActivity.this).load(MainActivity.userInfo.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(profileImg);
        }

        // Line and length limits come from the idol config. setFilters replaces any existing
        // filters with this single length filter.
        int maxLine = AppGlobals.AppPrefs.getIdolConfig(this, "disc_max_line");
        int maxInput = AppGlobals.AppPrefs.getIdolConfig(this, "disc_len");
        editText.setMaxLines(maxLine);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxInput);
        editText.setFilters(filterArray);

        // This listener runs on every layout pass. The keyboardShown flag limits
        // updateToolbarButtons to changes between open and closed keyboard.
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isKeyboardShown(editText.getRootView())) {
                    if (!keyboardShown) {
                        updateToolbarButtons(true);
                    }
                    keyboardShown = true;
                } else {
                    if (keyboardShown) {
                        updateToolbarButtons(false);
                    }
                    keyboardShown = false;
                }
            }
        });

        setupGallery();

    }

    /**
     * Picker thumbnail loader that draws each path with Glide, center-cropped, over a random color
     * from a fixed palette while loading. The width and height arguments are not used.
     */
    private class RandomColorImageLoader implements ImageLoader {

        private final ColorDrawable[] placeholderColors = new ColorDrawable[]{
                new ColorDrawable(Color.parseColor("#EABCC1")),
                new ColorDrawable(Color.parseColor("#BCC2C1")),
                new ColorDrawable(Color.parseColor("#E0E8EB")),
                new ColorDrawable(Color.parseColor("#A39995")),
                new ColorDrawable(Color.parseColor("#A9ABA8")),
                new ColorDrawable(Color.parseColor("#DACBB7")),
                new ColorDrawable(Color.parseColor("#D2CBC4")),
                new ColorDrawable(Color.parseColor("#F6F6E3")),
                new ColorDrawable(Color.parseColor("#B7C9D8")),
                new ColorDrawable(Color.parseColor("#D2B8C4")),
                new ColorDrawable(Color.parseColor("#9BA9A6")),
                new ColorDrawable(Color.parseColor("#B5CDC8")),
                new ColorDrawable(Color.parseColor("#BEBFAA")),
        };


        public ColorDrawable pickRandomColor() {
            // nextInt with the array length gives an index from 0 to length - 1, so every palette
            // entry can be chosen.
            int idx = new Random().nextInt(placeholderColors.length);
            return placeholderColors[idx];
        }

        @Override
        public void displayImage(Activity activity, Context context, String path, GalleryImageView imageView, int width, int height) {

            Glide.with(context).load(path)
                    .apply(new RequestOptions().placeholder(pickRandomColor()).centerCrop())
                    .into(imageView);

        }

    }

    /**
     * Prepares the attachments for upload and then starts it. onPreExecute shows a loading dialog.
     * doInBackground fills files, fileTypes and fileJson from fileInfos. onPostExecute, back on
     * the main thread, swaps in a progress dialog and hands the three to FileUploader.
     */
    private class PostUploadTask extends AsyncTask<String, Void, Void> {
        private LoadingDialog2 progressDialog;
        private String postText;
        private String artistIdx;
        /**
         * JSON array text with one {type, filename, width, height} object per file, in the same
         * order as files and fileTypes.
         */
        private String fileJson;
        private ArrayList<File> files;
        private ArrayList<String> fileTypes;

        /**
         * The artist index and text are fixed when tv_post is tapped. The task is started without
         * parameters, so the varargs strings are unused.
         */
        public PostUploadTask(String idx, String content) {
            artistIdx = idx;
            postText = content;
            fileJson = "";
            files = new ArrayList<>();
            fileTypes = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Output goes to a "post" folder in the app's external files directory; mkdir creates
            // only that one level.
            File postDir = new File(getExternalFilesDir(null), "post");
            if (!postDir.exists()) {
                postDir.mkdir();
            }
            JsonArray fileArray = new JsonArray();
            for (IdolFileInfo fileInfo : fileInfos) {
                // The current time in milliseconds names this item's output files.
                long timestamp = System.currentTimeMillis();
                String src = "";
                File resizedFile = null;

                // image: resize the picked file
                if ("image".equals(fileInfo.getType())) {
                    src = fileInfo.getPath();
                    resizedFile = new File(postDir, "image_" + timestamp + ".jpg");
                }

                // video: copy the file, then upload its cover image as well
                else {
                    File videoFile = new File(postDir, "video_" + timestamp + ".mp4");
                    try {
                        File orgFile = new File(fileInfo.getPath());
                        CommonUtils.copyFile(orgFile, videoFile);
                        files.add(new File(videoFile.getAbsolutePath()));
                        fileTypes.add("video");

                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("type", "video");
                        jsonObject.addProperty("filename", videoFile.getName());
                        jsonObject.addProperty("width", fileInfo.getWidth());
                        jsonObject.addProperty("height", fileInfo.getHeight());
                        fileArray.add(jsonObject);
                    } catch (Exception ex) {
                        // video failed
                    }
                    src = fileInfo.getCover_img();
                    resizedFile = new File(postDir, "main_image_" + timestamp + ".jpg");
                }

                // handle image file
                Bitmap bitmap = BitmapFactory.decodeFile(src);
                // A source that cannot be decoded, such as a missing cover, is skipped without an
                // image entry; a video already added for this item stays in the lists.
                if (bitmap == null) {
                    continue;
                }
                // The pixels are rotated by the EXIF orientation so the saved JPEG is upright. If
                // reading EXIF fails, the bitmap stays as decoded.
                try {
                    ExifInterface exif = new ExifInterface(src);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotation = CommonUtils.getExifRotation(orientation);
                    bitmap = CommonUtils.rotateBitmap(bitmap, rotation);
                } catch (Exception ex) { }
                bitmap = CommonUtils.scaleBitmap(bitmap, 720);
                // The size is read after rotation and scaling, so the JSON reports the dimensions
                // of the file actually saved, at quality 100.
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                CommonUtils.saveBitmap(bitmap, resizedFile.getAbsolutePath(), 100);
                files.add(new File(resizedFile.getAbsolutePath()));
                fileTypes.add("image");

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("type", "image");
                jsonObject.addProperty("filename", resizedFile.getName());
                jsonObject.addProperty("width", width);
                jsonObject.addProperty("height", height);
                fileArray.add(jsonObject);
            }
            fileJson = fileArray.toString();
            return null;
        }

        /**
         * uploading is cleared once preparation ends. During the upload that follows, the
         * non-cancelable progress dialog covers the screen.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();
            uploading = false;

            DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog(IdolPostActivity.this);
            downloadProgressDialog.setCancelable(false);
            // Progress is shown on a 0 to 100 scale, and onProgress forwards the uploader's
            // progress value directly.
            downloadProgressDialog.setMaxProgress(100);
            downloadProgressDialog.setMessage(getString(R.string.post_uploading));
            downloadProgressDialog.show();

            FileUploader uploader = new FileUploader(mRestrulApiService);
            uploader.upload(artistIdx, postText, files, fileTypes, fileJson, new FileUploader.UploadListener() {
                @Override
                public void onProgress(int totalSize, int progress) {
                    downloadProgressDialog.setProgress(progress);
                }

                @Override
                public void onResult(boolean success, JsonObject jsonObject) {
                    downloadProgressDialog.dismiss();
                    if (success) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(findViewById(R.id.et_post).getWindowToken(), 0);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_idx", AppGlobals.AppPrefs.getLoginIdx(IdolPostActivity.this));
                        bundle.putString("artist_idx", artistIdx);
                        AnalyticsHelper.getInstance(IdolPostActivity.this).trackEvent("amz_idol_post", bundle);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(IdolPostActivity.this, R.string.system_error, Toast.LENGTH_LONG).show();
                        try {
                            if (AppGlobals.AppPrefs.isUseLogUploadIdolPost(IdolPostActivity.this)) {
                                HashMap<String, Object> data = new HashMap<>();
                                data.put("user_idx", AppGlobals.AppPrefs.getLoginIdx(IdolPostActivity.this));
                                data.put("text", postText);
                                data.put("artist_idx", artistIdx);
                                data.put("fileCount", files != null ? files.size() : 0);
                                data.put("msg", jsonObject != null ? jsonObject.toString() : "unknown");
                                long timestamp = System.currentTimeMillis();
                                data.put("created", CommonUtils.formatIsoDate(timestamp));
                                data.put("timestamp", timestamp);
                                FirebaseDatabase.getInstance().getReference("Log").child("uploadIdolPost").push().setValue(data, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                    }
                                });
                            }
                        } catch (Exception ex) { }
                    }
                }

                @Override
                public void onError(String msg) {
                    downloadProgressDialog.dismiss();
                    Toast.makeText(IdolPostActivity.this, getString(R.string.system_error) + "!!", Toast.LENGTH_LONG).show();
                    try {
                        if (AppGlobals.AppPrefs.isUseLogUploadIdolPost(IdolPostActivity.this)) {
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("user_idx", AppGlobals.AppPrefs.getLoginIdx(IdolPostActivity.this));
                            data.put("text", postText);
                            data.put("artist_idx", artistIdx);
                            data.put("fileCount", files != null ? files.size() : 0);
                            data.put("msg", msg);
                            long timestamp = System.currentTimeMillis();
                            data.put("created", CommonUtils.formatIsoDate(timestamp));
                            data.put("timestamp", timestamp);
                            FirebaseDatabase.getInstance().getReference("Log").child("uploadIdolPost").push().setValue(data, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                }
                            });
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog2(IdolPostActivity.this);
            progressDialog.show();
        }
    }
}
