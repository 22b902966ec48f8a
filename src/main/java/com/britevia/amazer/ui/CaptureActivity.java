/*
 * Runs a camera screen on the NvsStreamingContext engine: it connects a live preview, stacks
 * capture effects, and records a clip whose frame becomes the activity's result. onCreate prepares
 * the engine and views, fetches three item lists (AR stickers, filters, fx filters) from the API,
 * and inserts the beauty effect at capture fx index 0. The click listener classes in this package
 * then insert filters at index 1 and fx filters at index 2, and apply AR scenes. They and their
 * download callbacks read and write this activity's package-visible fields: streamingContext, the
 * item lists, adapters, list views, scroll flags and downloadTask. The duration callback stops
 * recording by itself, saves a JPEG frame and finishes with its path as the result.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.data.StickerInfo;
import com.britevia.amazer.data.retrofit.FilterGroupInfo;
import com.britevia.amazer.data.retrofit.FilterParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.meicam.sdk.NvsAREffect;
import com.meicam.sdk.NvsCaptureVideoFx;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsFxDescription;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoFrameRetriever;

import app.feed.StickerAdapter;
import app.feed.StickerAdapter2;

import sdk.SdkInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 캡쳐
 */

public class CaptureActivity extends TypeKitBaseActivity {

    /**
     * Torch state the flash button last asked for; it is flipped together with each toggleFlash
     * call so the icon and the engine agree.
     */
    private boolean flashOn;
    /**
     * Engine shared with the listener and callback classes. onDestroy sets it to null, after which
     * installFilterPackage returns null.
     */
    NvsStreamingContext streamingContext;
    /**
     * Beauty effect inserted at capture fx index 0 by setupBeautyParams. The seek bar listeners
     * fetch it again by that index rather than through this field.
     */
    private NvsCaptureVideoFx beautyFx;
    /**
     * When false, seek bar moves still update the stored values and labels but are not sent to the
     * engine.
     */
    private boolean beautyFxEnabled = true;
    /**
     * Clip path set once in onCreate as capture_<millis>.mp4 in the external files directory;
     * startRecording writes here and finishWithThumbnail reads a frame back from it.
     */
    private String outputPath;
    private Handler handler = new Handler();
    private ImageView recordButton;
    /**
     * View the camera preview is connected to in onCreate.
     */
    private NvsLiveWindow liveWindow;
    /**
     * Device index passed to startCapturePreview. It is 1 by default, or 0 when the only device is
     * back-facing or the switch button has picked device 0.
     */
    private int cameraIndex;
    /**
     * Set by the switch button: true after it chose device 0, so the next press goes back to
     * device 1.
     */
    private boolean backCameraActive;
    /**
     * Current beauty values, each progress/100 of its seek bar; for example, progress 50 gives
     * 0.5.
     */
    private double beautyStrength, beautyWhitening;
    /**
     * Built-in AR effect appended in onCreate. It stays null if onCreate returns early, which is
     * why both AR seek bar listeners check it before use.
     */
    private NvsCaptureVideoFx arFx;
    /**
     * Face-shape sliders, kept as fields so the panel's reset button can set them back to 100 and
     * 22.
     */
    private SeekBar arShrinkSeekBar, arEyeEnlargeSeekBar;

    /**
     * Sticker grid; StickerClickListener looks up a cell's holder here to show download progress.
     */
    RecyclerView stickerListView;
    StickerAdapter stickerAdapter;
    /**
     * Most recent download started by any of the three click listeners. Each new download replaces
     * it, and onDestroy cancels it.
     */
    FileDownloadTask downloadTask;
    ArrayList<StickerInfo> stickerItems = new ArrayList<>();
    /**
     * Cleared while a sticker download runs. It freezes the grid's scrolling, and it makes
     * StickerClickListener ignore taps on other items that still need a download.
     */
    boolean stickerScrollEnabled = true;

    private void closeActivity() {
        finish();
    }

    /**
     * Used by startCapturePreview to avoid restarting a preview that is already running.
     */
    private int getEngineState() {
        return streamingContext.getStreamingEngineState();
    }

    /**
     * Closes the panel that showPanel opened under the same id (0 filter, 1 AR/beauty, 2 sticker,
     * any other value fx filter). It then restores the top, right and bottom menus and the sticker
     * button that showPanel hid.
     */
    private void showMainMenu(int previousPanel) {
        if (previousPanel == 0) findViewById(R.id.layout_filter).setVisibility(View.GONE);
        else if (previousPanel == 1) findViewById(R.id.layout_ar_filter).setVisibility(View.GONE);
        else if (previousPanel == 2) findViewById(R.id.layout_sticker_filter).setVisibility(View.GONE);
        else findViewById(R.id.layout_fx_filter).setVisibility(View.GONE);
        // Unlike showPanel, which leaves the sticker button INVISIBLE, this makes it VISIBLE
        // again.
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_menu_top).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_menu_right).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_sticker).setVisibility(View.VISIBLE);
    }

    /**
     * Loads the face models, builds the five-column sticker grid, starts the asynchronous fetch of
     * "ar_effect" items, and wires the two AR tabs and the face-shape seek bars. The grid stays
     * empty until the response arrives.
     */
    private void setupArStickers() {
        // Both model files are read from the APK assets, using the engine's assets:/ path form.
        NvsAREffect.Init("assets:/model/facedetectmodel.xml", "assets:/model/clnf.mod");
        stickerListView = findViewById(R.id.sticker_list);
        stickerListView.setHasFixedSize(true);
        // Vertical scrolling follows stickerScrollEnabled, so the grid is frozen while a cell
        // shows download progress.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5){
            @Override
            public boolean canScrollVertically() {
                return stickerScrollEnabled;
            }
        };
        stickerListView.setLayoutManager(layoutManager);
        stickerItems = new ArrayList<>();
        // Packages and licences for stickers live in <external files>/fx. A single mkdir is enough
        // because getExternalFilesDir creates its own directory.
        File root = getExternalFilesDir(null);
        File cacheDir = new File(root, "fx");
        if (!cacheDir.exists()) cacheDir.mkdir();

        // Final copy so the anonymous callback and the click listener can capture it.
        final File dir = cacheDir;

        // Retrofit on Android delivers onResponse on the main thread, so it runs after this method
        // has returned and stickerAdapter, created below, already exists.
        ApiClient.getInstance(this).getApi().getCameraItems("ar_effect").enqueue(new Callback<FilterParentInfo>() {
            @Override
            public void onResponse(Call<FilterParentInfo> call, Response<FilterParentInfo> response) {
                // Only the first group of a successful, non-empty body is used. Any other
                // response, or a network failure, leaves the list unchanged.
                if (response.isSuccessful() && response.code() == 200 && response.body() != null
                        && response.body().getData() != null && response.body().getData().size() > 0) {
                    FilterGroupInfo parent = response.body().getData().get(0);
                    if (parent == null || parent.getItems() == null || parent.getItems().size() == 0) return;
                    // The list is rebuilt from scratch with a "None" entry at position 0 that
                    // needs no download. StickerClickListener removes the current scene when that
                    // entry is chosen.
                    stickerItems.clear();
                    StickerInfo firstItem = new StickerInfo("", "", true);
                    firstItem.setName("None");
                    firstItem.setNeedDownload(false);
                    stickerItems.add(firstItem);
                    for (int i = 0; i < parent.getItems().size(); i++) {
                        StickerInfo info = parent.getItems().get(i);
                        info.setNeedDownload(true);
                        // The local name is the last path segment; for example, path
                        // "/items/ar/cat.zip" is stored as fx/cat.zip, with the licence beside it
                        // as <uid>.lic. The package is installed now, and the item marked ready,
                        // only when both files exist. Its name becomes the id from
                        // installArPackage, which is null if installation failed.
                        if (!TextUtils.isEmpty(info.getPath())) {
                            String[] token = info.getPath().split("/");
                            if (token != null && token.length > 0) {
                                String filename = token[token.length - 1];
                                File saveFile = new File(dir, filename);
                                File licFile = new File(dir, info.getUid() + ".lic");
                                if (saveFile.exists() && licFile.exists()) {
                                    info.setName(installArPackage(saveFile.getAbsolutePath(), licFile.getAbsolutePath()));
                                    info.setLocalPath(saveFile.getAbsolutePath());
                                    info.setNeedDownload(false);
                                }
                            }
                        }
                        stickerItems.add(info);
                    }
                    stickerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<FilterParentInfo> call, Throwable t) {

            }
        });

        // The adapter wraps the same list the callback fills, so notifyDataSetChanged is enough to
        // show new items.
        stickerAdapter = new StickerAdapter(this, stickerItems);
        // Taps go to StickerClickListener, which either downloads into dir or applies the scene.
        stickerAdapter.setOnStickerClickListener(new StickerClickListener(this, dir));

        stickerListView.setAdapter(stickerAdapter);

        final TextView arTab1Text = findViewById(R.id.tv_ar_tab1);
        final TextView arTab2Text = findViewById(R.id.tv_ar_tab2);
        final View arTab1Line = findViewById(R.id.line_ar_tab1);
        final View arTab2Line = findViewById(R.id.line_ar_tab2);
        final LinearLayout arTab1Layout = findViewById(R.id.layout_ar_tab1);
        final LinearLayout arTab2Layout = findViewById(R.id.layout_ar_tab2);

        // The two tabs switch between the AR sub-panels. The chosen label turns white and shows
        // its underline, and the other turns grey and hides it.
        arTab1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arTab1Layout.setVisibility(View.VISIBLE);
                arTab2Layout.setVisibility(View.GONE);

                arTab1Text.setTextColor(Color.WHITE);
                arTab2Text.setTextColor(Color.parseColor("#7c7c7c"));

                arTab1Line.setVisibility(View.VISIBLE);
                arTab2Line.setVisibility(View.GONE);
            }
        });

        arTab2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arTab1Layout.setVisibility(View.GONE);
                arTab2Layout.setVisibility(View.VISIBLE);

                arTab1Text.setTextColor(Color.parseColor("#7c7c7c"));
                arTab2Text.setTextColor(Color.WHITE);

                arTab1Line.setVisibility(View.GONE);
                arTab2Line.setVisibility(View.VISIBLE);
            }
        });

        arShrinkSeekBar = (SeekBar) findViewById(R.id.shoulian_seekbar);
        final TextView arShrinkText = (TextView) findViewById(R.id.shoulian_txt);

        arEyeEnlargeSeekBar = (SeekBar) findViewById(R.id.dayan_seekbar);
        final TextView arEyeEnlargeText = (TextView) findViewById(R.id.dayan_txt);

        // Eye enlarge starts at 22, which gives ratio 0.22 once sent. Shrink uses 0..200 centred
        // on 100: progress 100 is shown as 0 and gives ratio 1.0. setProgress(100) before
        // setMax(200) keeps its value because 100 is within the SeekBar default maximum of 100.
        arEyeEnlargeSeekBar.setProgress(22);
        arShrinkSeekBar.setProgress(100);
        arShrinkSeekBar.setMax(200);


        // The listeners are attached only below, so the starting labels are written here by hand
        // to match the progress values.
        arEyeEnlargeText.setText("22");
        arShrinkText.setText("0");

        arShrinkSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The shown value is progress minus 100. For example, 150 shows 50 and sends ratio
                // 1.5, and 0 shows -100 and sends ratio 0.
                arShrinkText.setText(""+(i - 100));
                // arFx is null when onCreate stopped before appending it; the label still updates.
                if (arFx == null)
                    return;

                arFx.setBooleanVal("Has Shrink Face", true);
                arFx.setFloatVal("Shrink Face Ratio", i/100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        arEyeEnlargeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label shows raw progress; for example, 22 shows "22" and sends ratio 0.22.
                arEyeEnlargeText.setText(""+i);
                if (arFx == null)
                    return;

                arFx.setBooleanVal("Has Eye Enlarge", true);
                arFx.setFloatVal("Eye Enlarge Ratio", i/100f);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The fx layout starts hidden.
        View layout = findViewById(R.id.layout_fx);
        layout.setVisibility(View.GONE);
    }
    /**
     * Sets up the beauty effect and sliders, then makes the beauty button open panel 1, the same
     * layout_ar_filter panel that holds the AR sliders.
     */
    private void setupBeautyControls() {
        setupBeautyParams();
        View layout = findViewById(R.id.layout_right_beauty);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPanel(1);
                AnalyticsHelper.getInstance(CaptureActivity.this).logEvent("camera_beauty_click");
            }
        });

    }

    /**
     * Installs a downloaded AR package and its licence with asset type code 5 and returns the id
     * the engine writes into effectName; StickerClickListener passes that id to applyCaptureScene.
     * Any result other than 0 or 2 gives null. For 2 the upgrade's own result is not checked, and
     * the name is still returned.
     */
    final String installArPackage(String fxPath, String licensePath) {
        StringBuilder effectName = new StringBuilder();
        int ret = streamingContext.getAssetPackageManager()
                .installAssetPackage(fxPath, licensePath, 5, true, effectName);
        if (ret != 0 && ret != 2)
            return null;

        // Result 2: upgrade the package instead
        if (ret == 2) {
            streamingContext.getAssetPackageManager()
                    .upgradeAssetPackage(fxPath, licensePath, 5, true, effectName);
        }
        return effectName.toString();
    }

    /**
     * Same steps as installArPackage with type code 0, used by both filter lists. It returns null
     * once onDestroy has cleared streamingContext, so a filter download that finishes after that
     * only shows the download icon again.
     */
    final String installFilterPackage(String fxPath, String licensePath) {
        StringBuilder effectName = new StringBuilder();
        if (streamingContext == null) return null;
        int ret = streamingContext.getAssetPackageManager()
                .installAssetPackage(fxPath, licensePath, 0, true, effectName);
        if (ret != 0 && ret != 2)
            return null;

        // Result 2: upgrade the package instead
        if (ret == 2) {
            streamingContext.getAssetPackageManager()
                    .upgradeAssetPackage(fxPath, licensePath, 0, true, effectName);
        }
        return effectName.toString();
    }



    /**
     * Panel checks used by onBackPressed; each reads the current visibility of its layout.
     */
    private boolean isArPanelVisible() {
        View layout = findViewById(R.id.layout_ar_filter);
        return layout.getVisibility() == View.VISIBLE;
    }

    private boolean isFilterPanelVisible() {
        View layout = findViewById(R.id.layout_filter);
        return layout.getVisibility() == View.VISIBLE;
    }

    private boolean isFxFilterPanelVisible() {
        View layout = findViewById(R.id.layout_fx_filter);
        return layout.getVisibility() == View.VISIBLE;
    }

    private boolean isStickerPanelVisible(){
        View layout = findViewById(R.id.layout_sticker_filter);
        return layout.getVisibility() == View.VISIBLE;
    }

    /**
     * Kept as fields so the AR panel's reset button can set them back to 20 and 50.
     */
    private SeekBar whiteningSeekBar, dermabrasionSeekBar;
    /**
     * Reads the Beauty effect's parameter ranges, inserts the beauty effect at capture fx index 0
     * with the starting values, and binds both seek bars as progress/100. The later setMax(100)
     * calls replace the ranges taken from the description.
     */
    private void setupBeautyParams() {
        beautyStrength = 0.0;
        beautyWhitening = 0.0;

        whiteningSeekBar = (SeekBar) findViewById(R.id.skin_whitening_seek_bar);
        dermabrasionSeekBar = (SeekBar) findViewById(R.id.skin_dermabrasion_seek_bar);

        final TextView whiteningText = (TextView) findViewById(R.id.skin_whitening_cur_value);
        final TextView dermabrasionText = (TextView) findViewById(R.id.skin_dermabrasion_cur_value);


        // Strength starts at the description's default; for example, default 0.5 with max 1.0
        // gives max 100, progress 50 and label "0.50". Whitening starts at about 0.2 whatever its
        // default is, which gives progress 20 and label "0.20".
        for (NvsFxDescription.ParamInfoObject param : streamingContext.getVideoFxDescription("Beauty").getAllParamsInfo()) {
            String paramName = param.getString("paramName");
            if (paramName.equals("Strength")) {
                double defValue = param.getFloat("floatDefVal");
                double maxValue = param.getFloat("floatMaxVal");
                beautyStrength = defValue;
                dermabrasionSeekBar.setMax((int)(maxValue * 100));
                dermabrasionSeekBar.setProgress((int)(defValue * 100));
                dermabrasionText.setText(String.format(Locale.getDefault(), "%.2f", beautyStrength));
            }
            else if (paramName.equals("Whitening")) {
                double maxValue = param.getFloat("floatMaxVal");
                beautyWhitening = 0.20000000298023224;
                whiteningSeekBar.setMax((int)(maxValue * 100));
                whiteningSeekBar.setProgress((int)(beautyWhitening * 100));
                whiteningText.setText(String.format(Locale.getDefault(), "%.2f", beautyWhitening));
            }
        }

        // Nothing shown here inserts at index 0 other than this call, and the filter listeners
        // insert at 1 and 2, so the listeners below can fetch the beauty effect at index 0.
        beautyFx = streamingContext.insertBeautyCaptureVideoFx(0);
        beautyFx.setFloatVal("Strength", beautyStrength);
        beautyFx.setFloatVal("Whitening", beautyWhitening);
        // The range is fixed to 0..100 so progress maps to values 0.00 to 1.00.
        whiteningSeekBar.setMax(100);
        whiteningSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For example, progress 35 gives 0.35, which is sent to the engine only while
                // beautyFxEnabled is true.
                beautyWhitening = 0.01 * i;
                whiteningText.setText(String.format(Locale.getDefault(), "%.2f", beautyWhitening));
                if (beautyFxEnabled) {
                    NvsFx beautyFx = streamingContext.getCaptureVideoFxByIndex(0);
                    if (beautyFx == null) {
                        return;
                    }
                    beautyFx.setFloatVal("Whitening", beautyWhitening);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Applies 20 again now that the listener is attached. SeekBar calls the listener only when
        // the value actually changes.
        whiteningSeekBar.setProgress((int)(beautyWhitening * 100));
        dermabrasionSeekBar.setMax(100);
        dermabrasionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                beautyStrength = 0.01 * i;
                dermabrasionText.setText(String.format(Locale.getDefault(), "%.2f", beautyStrength));
                if (beautyFxEnabled) {
                    NvsFx beautyFx = streamingContext.getCaptureVideoFxByIndex(0);
                    if (beautyFx == null) {
                        return;
                    }
                    beautyFx.setFloatVal("Strength", beautyStrength);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Strength ends at 0.5. If this differs from the progress set from the default, the
        // listener runs and sends 0.5 to the effect.
        dermabrasionSeekBar.setProgress(50);
    }

    StickerAdapter2 fxFilterAdapter;
    ArrayList<StickerInfo> fxFilterItems;
    RecyclerView fxFilterListView;
    boolean fxFilterScrollEnabled = true;
    /**
     * Non-null while an fx filter occupies capture fx index 2; FxFilterClickListener uses it to
     * decide whether index 2 must be removed first.
     */
    NvsCaptureVideoFx fxFilterFx = null;
    /**
     * Name of the fx filter currently applied, used to ignore a repeat selection of the same one.
     */
    String selectedFxFilterName;
    /**
     * Builds the horizontal fx filter row from "fx_filter" items. It shares the "filter" directory
     * with setupFilterList, so a file with the same name and uid found there counts as downloaded
     * for either list.
     */
    private void setupFxFilterList() {
        fxFilterItems = new ArrayList<>();

        fxFilterListView = findViewById(R.id.hlistview2);
        fxFilterListView.setHasFixedSize(true);
        // Horizontal scrolling follows fxFilterScrollEnabled, which is cleared during an fx
        // download.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false){
            public boolean canScrollHorizontally() {
                return fxFilterScrollEnabled;
            }
        };
        fxFilterListView.setLayoutManager(layoutManager);
        File root = getExternalFilesDir(null);
        final File dir = new File(root, "filter");
        if (!dir.exists()) dir.mkdir();

        ApiClient.getInstance(this).getApi().getCameraItems("fx_filter").enqueue(new Callback<FilterParentInfo>() {
            @Override
            public void onResponse(Call<FilterParentInfo> call, Response<FilterParentInfo> response) {
                if (response.isSuccessful() && response.code() == 200 && response.body() != null
                        && response.body().getData() != null && response.body().getData().size() > 0) {
                    FilterGroupInfo parent = response.body().getData().get(0);
                    if (parent == null || parent.getItems() == null || parent.getItems().size() == 0) return;
                    fxFilterItems.clear();
                    for (int i = 0; i < parent.getItems().size(); i++) {
                        StickerInfo info = parent.getItems().get(i);
                        info.setNeedDownload(true);
                        if (!TextUtils.isEmpty(info.getPath())) {
                            String[] token = info.getPath().split("/");
                            if (token != null && token.length > 0) {
                                String filename = token[token.length - 1];
                                File saveFile = new File(dir, filename);
                                File licFile = new File(dir, info.getUid() + ".lic");
                                if (saveFile.exists() && licFile.exists()) {
                                    info.setName(installFilterPackage(saveFile.getAbsolutePath(), licFile.getAbsolutePath()));
                                    info.setLocalPath(saveFile.getAbsolutePath());
                                    info.setNeedDownload(false);
                                }
                            }
                        }
                        // Server titles are replaced with empty strings for this list only.
                        info.setTitle("");
                        fxFilterItems.add(info);
                    }
                    // The adapter was created after the request was queued, but before this
                    // main-thread callback can run.
                    fxFilterAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<FilterParentInfo> call, Throwable t) {

            }
        });

        fxFilterAdapter = new StickerAdapter2(this, fxFilterItems);
        // Taps go to FxFilterClickListener, which downloads into the same filter directory or
        // applies the effect at index 2.
        fxFilterAdapter.setListener(new FxFilterClickListener(this, dir));

        fxFilterListView.setAdapter(fxFilterAdapter);
    }

    StickerAdapter2 filterAdapter;
    ArrayList<StickerInfo> filterItems;
    RecyclerView filterListView;
    boolean filterScrollEnabled = true;
    /**
     * Non-null while a filter occupies capture fx index 1.
     */
    NvsCaptureVideoFx filterFx = null;
    /**
     * Name of the filter currently applied, used to ignore a repeat selection of the same one.
     */
    String selectedFilterName;
    /**
     * Builds the filter row from "filter" items in the same way as the fx list, then calls
     * setupFxFilterList and wires the two tabs that switch between the rows. onCreate calls only
     * this method for both lists.
     */
    private void setupFilterList() {
        filterItems = new ArrayList<>();

        filterListView = findViewById(R.id.hlistview);
        filterListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false){
            public boolean canScrollHorizontally() {
                return filterScrollEnabled;
            }
        };
        filterListView.setLayoutManager(layoutManager);
        File root = getExternalFilesDir(null);
        final File dir = new File(root, "filter");
        if (!dir.exists()) dir.mkdir();

        ApiClient.getInstance(this).getApi().getCameraItems("filter").enqueue(new Callback<FilterParentInfo>() {
            @Override
            public void onResponse(Call<FilterParentInfo> call, Response<FilterParentInfo> response) {
                if (response.isSuccessful() && response.code() == 200 && response.body() != null
                        && response.body().getData() != null && response.body().getData().size() > 0) {
                    FilterGroupInfo parent = response.body().getData().get(0);
                    if (parent == null || parent.getItems() == null || parent.getItems().size() == 0) return;
                    // Items are rebuilt from scratch on each successful response; unlike the
                    // sticker list, no "None" entry is added here.
                    filterItems.clear();
                    for (int i = 0; i < parent.getItems().size(); i++) {
                        StickerInfo info = parent.getItems().get(i);
                        info.setNeedDownload(true);
                        if (!TextUtils.isEmpty(info.getPath())) {
                            String[] token = info.getPath().split("/");
                            if (token != null && token.length > 0) {
                                String filename = token[token.length - 1];
                                File saveFile = new File(dir, filename);
                                File licFile = new File(dir, info.getUid() + ".lic");
                                if (saveFile.exists() && licFile.exists()) {
                                    info.setName(installFilterPackage(saveFile.getAbsolutePath(), licFile.getAbsolutePath()));
                                    info.setLocalPath(saveFile.getAbsolutePath());
                                    info.setNeedDownload(false);
                                }
                            }
                        }
                        filterItems.add(info);
                    }
                    filterAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<FilterParentInfo> call, Throwable t) {

            }
        });

        filterAdapter = new StickerAdapter2(this, filterItems);
        filterAdapter.setListener(new FilterClickListener(this, dir));

        filterListView.setAdapter(filterAdapter);

        // The fx list must exist before the tab listeners below touch fxFilterListView.
        setupFxFilterList();

        final TextView filterTab1Text = (TextView) findViewById(R.id.tv_filter_tab1);
        final TextView filterTab2Text = (TextView) findViewById(R.id.tv_filter_tab2);
        final View filterTab1Line = findViewById(R.id.line_filter_tab1);
        final View filterTab2Line = findViewById(R.id.line_filter_tab2);
        // Each tab shows its own row and hides the other, with the same white/grey and underline
        // styling as the AR tabs.
        filterTab1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterListView.setVisibility(View.VISIBLE);
                fxFilterListView.setVisibility(View.GONE);
                filterTab1Text.setTextColor(Color.WHITE);
                filterTab2Text.setTextColor(Color.parseColor("#7c7c7c"));
                filterTab1Line.setVisibility(View.VISIBLE);
                filterTab2Line.setVisibility(View.GONE);
            }
        });

        filterTab2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterListView.setVisibility(View.GONE);
                fxFilterListView.setVisibility(View.VISIBLE);
                filterTab1Text.setTextColor(Color.parseColor("#7c7c7c"));
                filterTab2Text.setTextColor(Color.WHITE);
                filterTab1Line.setVisibility(View.GONE);
                filterTab2Line.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows one of four panels (0 filter, 1 AR/beauty, 2 sticker, any other value fx filter),
     * hides the rest and the main menus, and leaves the sticker button INVISIBLE so it keeps its
     * layout space. Tapping the open panel's background calls showMainMenu with the same id. The
     * listeners are set again on every call, replacing the earlier ones.
     */
    private void showPanel(final int id) {
        if (id == 0) {
            findViewById(R.id.layout_filter).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_ar_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_sticker_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_fx_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMainMenu(id);
                }
            });
        }
        else if (id == 1) {
            findViewById(R.id.layout_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_ar_filter).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_sticker_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_fx_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_ar_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMainMenu(id);
                }
            });

            // Reset works on the visible tab. Tab 1 restores beauty to 20 and 50 (0.20 and 0.50),
            // and tab 2 restores eye enlarge 22 and shrink 100 (ratio 1.0, shown as 0).
            findViewById(R.id.iv_ar_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (findViewById(R.id.layout_ar_tab1).getVisibility() == View.VISIBLE) {
                        whiteningSeekBar.setProgress(20);
                        dermabrasionSeekBar.setProgress(50);
                    } else {
                        arEyeEnlargeSeekBar.setProgress(22);
                        arShrinkSeekBar.setProgress(100);
                    }
                }
            });

            // The OK button closes panel 1 the same way a background tap does.
            findViewById(R.id.iv_ar_filter_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMainMenu(id);
                }
            });
        }
        else if (id == 2){

            findViewById(R.id.layout_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_ar_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_sticker_filter).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_fx_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_sticker_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMainMenu(id);
                }
            });
        }
        else {
            findViewById(R.id.layout_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_ar_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_sticker_filter).setVisibility(View.GONE);
            findViewById(R.id.layout_fx_filter).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_fx_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMainMenu(id);
                }
            });
        }
        findViewById(R.id.layout_bottom).setVisibility(View.GONE);
        findViewById(R.id.layout_menu_top).setVisibility(View.GONE);
        findViewById(R.id.layout_menu_right).setVisibility(View.GONE);
        findViewById(R.id.layout_sticker).setVisibility(View.INVISIBLE);
    }

    /**
     * Records to the outputPath fixed in onCreate; the duration callback ends it.
     */
    private void startRecording() {
        streamingContext.startRecording(outputPath);
    }

    /**
     * Returns false only when the engine refuses to start. The camera switch passes true so a new
     * cameraIndex takes effect even while a preview is running.
     */
    private boolean startCapturePreview(boolean forceRestart) {
        // Unless forced, the preview is only started when the engine is not in the preview state
        if (forceRestart || getEngineState() != NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW) {
            if (!streamingContext.startCapturePreview(cameraIndex, 1, 556, null)) {
                return false;
            }
        }
        return true;
    }

    private void stopRecording() {
        streamingContext.stopRecording();
    }

    /**
     * Grabs the clip frame at timeStamp, scaled to the screen height, saves it as
     * profile_<millis>.jpg and finishes with its path. If outputPath or the retriever is null, it
     * does nothing.
     */
    private void finishWithThumbnail(long timeStamp) {
        if (outputPath == null) return;
        NvsVideoFrameRetriever retriever = streamingContext.createVideoFrameRetriever(outputPath);
        if (retriever == null) return;
        Bitmap bt = retriever.getFrameAtTimeWithCustomVideoFrameHeight(timeStamp, CommonUtils.getScreenHeight(this));
        File root = getExternalFilesDir(null);
        File fn = new File(root, "profile_"+System.currentTimeMillis()+".jpg");
        if (CommonUtils.saveJpeg(bt, fn.getAbsolutePath())) {
            // The launching intent is reused as the result, carrying the JPEG path under
            // "result_path". If saving fails, the activity stays open with no result set.
            Intent it = getIntent();
            it.putExtra("result_path", fn.getAbsolutePath());
            setResult(RESULT_OK, it);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes whichever panel is open, checked in the order filter, AR, sticker, fx.
     * Only with none open does it close the screen.
     */
    @Override
    public void onBackPressed() {
        if (isFilterPanelVisible()) {
            showMainMenu(0);
        }
        else if (isArPanelVisible()) {
            showMainMenu(1);
        }
        else if (isStickerPanelVisible()) {
            showMainMenu(2);
        }
        else if (isFxFilterPanelVisible()) {
            showMainMenu(3);
        }
        else
            closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        // Reuses an existing engine instance and initialises one only when none exists.
        streamingContext = NvsStreamingContext.getInstance();
        if(streamingContext == null)
            streamingContext = NvsStreamingContext.init(this, "assets:/YOUR_LICENSE_FILE.lic");

        // Stops whatever the engine was doing before this screen took it over; exceptions are
        // ignored.
        try {
            streamingContext.stop();
        } catch (Exception ex) {
        }

        setContentView(R.layout.activity_capture);

            // The sticker button image is loaded from a stored URL when one is set; otherwise the
            // layout's own image stays.
            String url = AppGlobals.AppPrefs.getStickerButtonUrl(this);
            if (!TextUtils.isEmpty(url)) {
                final ImageView ivSticker = (ImageView) findViewById(R.id.iv_sticker);
                Glide.with(this).load(url).into(ivSticker);
            }

        // The file name uses the current millis, so each launch gets a new clip path.
        File root = getExternalFilesDir(null);
        File fn = new File(root, "capture_"+System.currentTimeMillis()+".mp4");
        outputPath = fn.getAbsolutePath();
        SdkInitializer.init(getApplicationContext());
        // AR setup runs before arFx is appended; its seek bar listeners handle the null.
        setupArStickers();

        recordButton = (ImageView)findViewById(R.id.iv_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRecording();
            }
        });

        liveWindow = (NvsLiveWindow)findViewById(R.id.liveWindow);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });

        streamingContext.setCaptureRecordingStartedCallback(new NvsStreamingContext.CaptureRecordingStartedCallback() {
            @Override
            public void onCaptureRecordingStarted(int i) {

            }
        });

        // Recording ends automatically once the reported timestamp exceeds 40000, and the frame at
        // that timestamp becomes the result image.
        streamingContext.setCaptureRecordingDurationCallback(new NvsStreamingContext.CaptureRecordingDurationCallback() {
            @Override
            public void onCaptureRecordingDuration(int i, long timeStamp) {
                if (timeStamp > 40000L) {
                    stopRecording();
                    finishWithThumbnail(timeStamp);
                }
            }
        });

        streamingContext.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileProgress(NvsTimeline nvsTimeline, int i) {
            }

            @Override
            public void onCompileFinished(NvsTimeline nvsTimeline) {
            }

            // Only compile failure gives feedback, as a short toast.
            @Override
            public void onCompileFailed(NvsTimeline nvsTimeline) {
                Toast.makeText(CaptureActivity.this, "compileFailed !!", Toast.LENGTH_SHORT).show();
            }
        });
        // With no capture device, or if the live window cannot be connected, onCreate returns
        // here. In that case the switch, flash, filter, sticker and beauty controls are never set
        // up, and arFx stays null.
        int deviceCount = streamingContext.getCaptureDeviceCount();
        if (deviceCount == 0)
            return;

        if (!streamingContext.connectCapturePreviewWithLiveWindow(liveWindow))
            return;
        // The default camera is device 1, and a single back-facing device uses 0. The switch
        // button is enabled only when there are two or more devices.
        cameraIndex = 1;
        if (streamingContext.getCaptureDeviceCount() > 1) {
            findViewById(R.id.iv_switch).setEnabled(true);
        }
        else if (streamingContext.getCaptureDeviceCount() == 1) {
            findViewById(R.id.iv_switch).setEnabled(false);
            boolean isBackCamera = streamingContext.isCaptureDeviceBackFacing(0);
            if(isBackCamera)
                cameraIndex = 0;
        }


        // Appended after existing effects; setupBeautyControls later inserts beauty at index 0,
        // ahead of it.
        arFx = streamingContext.appendBuiltinCaptureVideoFx("AR Effect");


        findViewById(R.id.iv_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects device 0 only when it is back-facing and not already chosen; otherwise
                // it selects device 1. For example, starting at 1 with a back-facing device 0, the
                // first press selects 0 and the second returns to 1.
                if (streamingContext.isCaptureDeviceBackFacing(0) && !backCameraActive) {
                    cameraIndex = 0;
                    backCameraActive = true;
                }
                else {
                    cameraIndex = 1;
                    backCameraActive = false;
                }
                startCapturePreview(true);
                AnalyticsHelper.getInstance(CaptureActivity.this).logEvent("camera_change_click");
            }
        });

        final ImageView ivFlash = findViewById(R.id.iv_flash);
        ivFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flash is refused with a toast unless device 0 is back-facing.
                if (!streamingContext.isCaptureDeviceBackFacing(0)) {
                    Toast.makeText(CaptureActivity.this, R.string.is_now_back_camera, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (flashOn) {
                    flashOn = false;
                    streamingContext.toggleFlash(false);
                    ivFlash.setImageResource(R.drawable.icn_flash_camera);
                }
                else {
                    flashOn = true;
                    streamingContext.toggleFlash(true);
                    ivFlash.setImageResource(R.drawable.icn_flash_camera_on);
                }
                AnalyticsHelper.getInstance(CaptureActivity.this).logEvent("camera_flash_click");
            }
        });

        // The filter lists are created after arFx is appended and before the beauty effect is
        // inserted.
        setupFilterList();
        findViewById(R.id.layout_right_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPanel(0);
                AnalyticsHelper.getInstance(CaptureActivity.this).logEvent("camera_filter_click");
            }
        });

        findViewById(R.id.layout_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPanel(2);
                AnalyticsHelper.getInstance(CaptureActivity.this).logEvent("camera_faceeffect_click");
            }
        });
        // Beauty is inserted just before the first preview start.
        setupBeautyControls();
        startCapturePreview(false);
    }

    @Override
    public void onDestroy() {
        // Releases the AR models and the engine, clears the shared field, then cancels the last
        // download, ignoring any exception from the cancel.
        super.onDestroy();
        NvsAREffect.finish();
        streamingContext = null;

        NvsStreamingContext.close();
        try {
            if(downloadTask!=null)downloadTask.cancel(true);
        } catch (Exception e) {
        }
    }

    /**
     * The engine stops while the screen is paused; onResume starts the preview again.
     */
    @Override
    public void onPause() {
        super.onPause();
        streamingContext.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onCreate's own start. Without forceRestart it is skipped
        // while the engine reports the preview state.
        startCapturePreview(false);
    }
}
