/*
 * Applies a Retrofit response of battle items to the owning Feed2Fragment's directBattleItems. For
 * each item, the media paths get a video base address and the profile image path gets a separate
 * base. If content_text_icons has an entry, the first icon is saved through MarkStore and the item
 * is flagged as best. Every item is also marked isDirect. finishLoading then runs with the
 * constructor's init flag, whether the result is success, empty data or failure.
 */
package com.britevia.amazer.ui.fragment;

import android.text.TextUtils;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.retrofit.GuideParentInfo;
import com.britevia.amazer.AppConfig.MarkStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class Feed2Fragment$8 implements Callback<GuideParentInfo> {
    final Feed2Fragment this$0;
    /**
     * This is handed unchanged to finishLoading on every path.
     */
    final boolean init;

    Feed2Fragment$8(Feed2Fragment feed2Fragment, boolean z) {
        this.this$0 = feed2Fragment;
        this.init = z;
    }

    public void onResponse(Call<GuideParentInfo> call, Response<GuideParentInfo> response) {
        // Null or empty data appends nothing but still reaches finishLoading below.
        if (response.isSuccessful() && response.code() == 200 && response.body().getData() != null && response.body().getData().size() > 0) {
            for (BattleItemInfo battleItemInfo : response.body().getData()) {
                // The prefix is not checked, so a null path becomes the base followed by "null".
                battleItemInfo.setVideo("https://video.example/videos" + battleItemInfo.getVideo());
                battleItemInfo.setStillcut("https://video.example/videos" + battleItemInfo.getStillcut());
                battleItemInfo.setThumbnail("https://video.example/videos" + battleItemInfo.getThumbnail());
                battleItemInfo.setHls("https://video.example/videos" + battleItemInfo.getHls());
                battleItemInfo.setMp3("https://video.example/videos" + battleItemInfo.getMp3());
                battleItemInfo.setWebp("https://video.example/videos" + battleItemInfo.getWebp());
                battleItemInfo.setProfile_img("https://cdn.example/up" + battleItemInfo.getProfile_img());
                String content_text_icons = battleItemInfo.getContent_text_icons();
                // The literal text "null" is treated the same as an empty value.
                if (!TextUtils.isEmpty(content_text_icons) && !"null".equals(content_text_icons)) {
                    // "a,b" saves "a". "," yields an empty array and is skipped by the length
                    // check.
                    String[] split = content_text_icons.split(",");
                    if (split != null && split.length > 0) {
                        String str = split[0];
                        // With no context the icon save is skipped, but the best flag is still
                        // set.
                        if (this.this$0.context != null) {
                            MarkStore.saveIcon(this.this$0.context, str);
                        }
                        battleItemInfo.setBest_yn("Y");
                    }
                }
                // This flag is set on every item, whether or not it had icons.
                battleItemInfo.isDirect = true;
            }
            // Items are appended after the existing entries.
            this.this$0.directBattleItems.addAll(response.body().getData());
        }
        this.this$0.finishLoading(this.init);
    }

    public void onFailure(Call<GuideParentInfo> call, Throwable th) {
        this.this$0.finishLoading(this.init);
    }
}
