// Stands in for com.yancy.gallerypick.config.GalleryConfig (GalleryPick, with the project fork's itemDecoration).
package com.yancy.gallerypick.config;

import androidx.recyclerview.widget.RecyclerView;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.inter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryConfig {
    private final Builder builder;

    private GalleryConfig(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    public IHandlerCallBack getIHandlerCallBack() {
        return builder.callBack;
    }

    public List<String> getPathList() {
        return builder.pathList;
    }

    public int getMaxSize() {
        return builder.multiSelect ? builder.maxSize : 1;
    }

    public static class Builder {
        private IHandlerCallBack callBack;
        private List<String> pathList = new ArrayList<>();
        private boolean multiSelect;
        private int maxSize = 9;

        /**
         * imageLoader, provider, crop, isShowCamera, isOpenCamera and filePath keep nothing in
         * this stub, so none of the image loading, file provider, cropping, camera or save folder
         * that GalleryPick sets up takes effect.
         */
        public Builder imageLoader(ImageLoader imageLoader) { return this; }
        public Builder iHandlerCallBack(IHandlerCallBack callBack) { this.callBack = callBack; return this; }
        public Builder provider(String provider) { return this; }
        public Builder pathList(List<String> pathList) { this.pathList = new ArrayList<>(pathList); return this; }
        public Builder multiSelect(boolean multiSelect) { this.multiSelect = multiSelect; return this; }
        public Builder multiSelect(boolean multiSelect, int maxSize) { this.maxSize = maxSize; return multiSelect(multiSelect); }
        public Builder maxSize(int maxSize) { this.maxSize = maxSize; return this; }
        public Builder crop(boolean crop, float aspectRatioX, float aspectRatioY, int maxWidth, int maxHeight) { return this; }
        public Builder isShowCamera(boolean showCamera) { return this; }
        public Builder isOpenCamera(boolean openCamera) { return this; }
        public Builder filePath(String filePath) { return this; }
        public Builder itemDecoration(RecyclerView.ItemDecoration decoration) { return this; }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
