/*
 * Applies a Retrofit response of banners and tags to the owning Feed2Fragment. Only an HTTP 200
 * success does anything, and a failure leaves the fragment unchanged. The banners list is
 * refilled, with image-type entries given a base address, and then updateBanners runs. The
 * tagInfos list is replaced by the response tags, each with one leading "#" removed, and then
 * updateTags runs.
 */
package com.britevia.amazer.ui.fragment;

import com.britevia.amazer.data.BannerInfo;
import com.britevia.amazer.data.TagInfo;
import com.britevia.amazer.data.retrofit.OfficialTagParentInfo;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class Feed2Fragment$6 implements Callback<OfficialTagParentInfo> {
    final Feed2Fragment this$0;

    Feed2Fragment$6(Feed2Fragment feed2Fragment) {
        this.this$0 = feed2Fragment;
    }

    public void onResponse(Call<OfficialTagParentInfo> call, Response<OfficialTagParentInfo> response) {
        // isSuccessful accepts any 2xx status, so the extra check means a 204 is ignored.
        if (response.isSuccessful() && response.code() == 200) {
            // The list is cleared before the body is read, so if the body or its data throws,
            // updateBanners still runs with no banners.
            this.this$0.banners.clear();
            try {
                for (BannerInfo bannerInfo : response.body().getData().getBanners()) {
                    if ("image_path".equals(bannerInfo.getType())) {
                        // Only "image_path" entries get the prefix, so "/a.png" becomes the base
                        // followed by "/a.png".
                        bannerInfo.setData("https://banner.example" + bannerInfo.getData());
                    }
                }
                this.this$0.banners.addAll(response.body().getData().getBanners());
            } catch (Exception e) {
            }
            this.this$0.updateBanners();
            try {
                ArrayList<String> tags = response.body().getData().getTags();
                // A null or empty tag list keeps the previous tags, unlike banners, which are
                // always cleared.
                if (tags != null && tags.size() > 0) {
                    this.this$0.tagInfos.clear();
                    for (String str : tags) {
                        // Only one "#" is stripped, so "##x" gives "#x", and a null entry reaches
                        // TagInfo as null.
                        if (str != null && str.startsWith("#")) {
                            str = str.substring(1);
                        }
                        this.this$0.tagInfos.add(new TagInfo(str));
                    }
                }
            } catch (Exception e2) {
            }
            this.this$0.updateTags();
        }
    }

    public void onFailure(Call<OfficialTagParentInfo> call, Throwable th) {
    }
}
