/*
 * Lets the user add animated stickers to the clip being edited from a grid filled with the first
 * sticker group the server lists. Selecting a sticker downloads its package and license unless
 * both files already exist, installs them in the video SDK and appends an AnimateStickerInfo to a
 * working copy of the shoot's sticker list. Only the done button writes that copy back to
 * ShootDataManager and returns RESULT_OK, so leaving any other way discards the picks.
 */
package com.britevia.amazer.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.data.AnimateStickerInfo;
import com.britevia.amazer.data.StickerInfo;
import com.britevia.amazer.data.retrofit.StickerCategoryParentInfo;
import com.britevia.amazer.data.retrofit.StickersParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.ArrayList;

import app.feed.StickerAdapter2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import shoot.ShootDataManager;

/**
 * Picks animated stickers for the clip being edited. A picked sticker of the first sticker group is
 * downloaded, installed in the video SDK and added to the shoot's sticker list, which the editor
 * reads back on RESULT_OK.
 */
public class AnimateStickerActivity extends TypeKitBaseActivity {
    /**
     * Duration given to every sticker added here, each starting at in point 0.
     */
    private static final long STICKER_DURATION = 4_000_000L;
    /**
     * Backing list shared with the adapter; loadGroup appends to it and then notifies the adapter.
     */
    private final ArrayList<StickerInfo> items = new ArrayList<>();
    private ArrayList<AnimateStickerInfo> stickers;
    private StickerAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animate_sticker);
        stickers = ShootDataManager.getInstance().getAnimateStickerList();
        if (stickers == null) stickers = new ArrayList<>();
        // A copy, so picks stay local until done is pressed; a missing shared list starts out
        // empty.
        stickers = new ArrayList<>(stickers);

        RecyclerView list = findViewById(R.id.rv_sticker);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new StickerAdapter2(this, items);
        adapter.setListener(new StickerAdapter2.StickerListener() {
            @Override
            public void onStickerSelected(int position, StickerInfo info) {
                addSticker(info);
            }
        });
        list.setAdapter(adapter);

        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShootDataManager.getInstance().setAnimateStickerList(stickers);
                setResult(RESULT_OK);
                finish();
            }
        });

        ApiClient.getInstance(this).getApi().getStickerGroups().enqueue(new Callback<StickerCategoryParentInfo>() {
            @Override
            public void onResponse(Call<StickerCategoryParentInfo> call, Response<StickerCategoryParentInfo> response) {
                // Only the first group is shown; a missing body, missing data or an empty list
                // leaves the grid empty, as does a failed call.
                if (response.body() == null || response.body().getData() == null || response.body().getData().isEmpty())
                    return;
                // The group's name is used as the key for the request for that group's stickers.
                loadGroup(response.body().getData().get(0).getName());
            }

            @Override
            public void onFailure(Call<StickerCategoryParentInfo> call, Throwable t) {
            }
        });
    }

    private void loadGroup(String groupIdx) {
        ApiClient.getInstance(this).getApi().getStickerGroup(groupIdx).enqueue(new Callback<StickersParentInfo>() {
            @Override
            public void onResponse(Call<StickersParentInfo> call, Response<StickersParentInfo> response) {
                if (response.body() == null || response.body().getData() == null || response.body().getData().getItems() == null)
                    return;
                items.addAll(response.body().getData().getItems());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<StickersParentInfo> call, Throwable t) {
            }
        });
    }

    private void addSticker(final StickerInfo info) {
        File dir = new File(getExternalFilesDir(null), "fx");
        dir.mkdirs();
        // The package keeps the last segment of the sticker's path as its file name, and the
        // license is named after the sticker's uid; both go under the app's external fx directory.
        String[] segments = info.getPath().split("/");
        final String packagePath = new File(dir, segments[segments.length - 1]).getAbsolutePath();
        final String licensePath = new File(dir, info.getUid() + ".lic").getAbsolutePath();
        // When both files are already there, the download is skipped and the package is installed
        // directly.
        if (new File(packagePath).exists() && new File(licensePath).exists()) {
            install(packagePath, licensePath);
            return;
        }
        // The download URLs are the item's path and asset key appended to a fixed host, passed as
        // URL and local path pairs.
        new FileDownloadTask(this, new FileDownloadTask.DownloadCallback() {
            @Override
            public void onSuccess() {
                install(packagePath, licensePath);
            }

            @Override
            public void onFail() {
                Toast.makeText(AnimateStickerActivity.this, R.string.sticker_download_fail, Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://cdn.example" + info.getPath(), packagePath,
                "https://cdn.example" + info.getAsset_key(), licensePath);
    }

    private void install(String packagePath, String licensePath) {
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        // Without a streaming context, nothing is added.
        if (context == null) return;
        StringBuilder id = new StringBuilder();
        // 3 is the SDK's animated sticker package type; 2 means it was installed before.
        int ret = context.getAssetPackageManager().installAssetPackage(packagePath, licensePath, 3, true, id);
        // Any other result adds nothing; a package that was already installed still counts, so
        // picking the same sticker twice adds it twice.
        if (ret != 0 && ret != 2) return;
        AnimateStickerInfo sticker = new AnimateStickerInfo();
        // id holds the package id that the SDK wrote into the builder during installation.
        sticker.setId(id.toString());
        sticker.setPackagePath(packagePath);
        sticker.setInPoint(0);
        sticker.setDuration(STICKER_DURATION);
        // The z value is the list's size before adding, so the first sticker gets 0, the second 1,
        // and so on.
        sticker.setAnimateStickerZVal(stickers.size());
        stickers.add(sticker);
        Toast.makeText(this, R.string.sticker_added, Toast.LENGTH_SHORT).show();
    }
}
