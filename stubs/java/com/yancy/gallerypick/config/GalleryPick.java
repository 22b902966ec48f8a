// Stands in for com.yancy.gallerypick.config.GalleryPick (GalleryPick)
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * No picker screen here; open answers with the preselected paths plus the photos set by setPickedPhotos (a test or a
 * run sets them), and as cancelled when none are set.
 */
public class GalleryPick {
    private static final GalleryPick INSTANCE = new GalleryPick();
    private static volatile List<String> pickedPhotos;
    private GalleryConfig config;

    public static GalleryPick getInstance() {
        return INSTANCE;
    }

    public static void setPickedPhotos(List<String> photos) {
        pickedPhotos = photos == null ? null : new ArrayList<>(photos);
    }

    public GalleryPick setConfig(GalleryConfig config) {
        this.config = config;
        return this;
    }

    public void open(Activity activity) {
        final IHandlerCallBack callBack = config.getIHandlerCallBack();
        if (callBack == null) return;
        callBack.onStart();
        final List<String> picked = pickedPhotos;
        final List<String> result = new ArrayList<>(config.getPathList());
        if (picked != null) {
            for (String photo : picked) if (!result.contains(photo) && result.size() < config.getMaxSize()) result.add(photo);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (picked == null) callBack.onCancel();
            else callBack.onSuccess(result);
            callBack.onFinish();
        });
    }
}
