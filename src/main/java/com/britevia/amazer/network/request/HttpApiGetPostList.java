/*
 * Loads the sectioned post feed with a plain GET and builds one PostInfo from it. parseResponse
 * first picks a language code: the device's own if AppConfig.SUPPORTED_LANGUAGES lists it, and
 * "en" otherwise. It then walks the "result" sections in order. Section type 1 adds banners whose
 * image or video URL embeds that language, and every other type adds a ContestInfo holding its
 * videos as BattleItemInfo objects. Type 2 sections are contests flagged as suggestions with their
 * own title. Banners and contests are appended to PostInfo in the order the server lists them.
 */
package com.britevia.amazer.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppConfig;
import com.britevia.amazer.data.BannerInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ContestInfo;
import com.britevia.amazer.data.PostInfo;
import com.britevia.amazer.network.Response;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpContent;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApiGetPostList extends HttpApiRequest<PostInfo> {

    public HttpApiGetPostList(Context context) {
        super(context);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        return "https://api.videobattle.example/content/post_list.json";
    }

    /**
     * A GET carries no body, so this request is defined entirely by its URL.
     */
    @Override
    public HttpContent getBody() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        return null;
    }

    @Override
    public Map<String, String> getParameters() {
        return new HashMap<String, String>();
    }

    @Override
    public Response<PostInfo> parseResponse(Context context, HttpResponse response) throws Exception {
        // 선호 언어 가져오기 (Locale)
        JSONObject json = (JSONObject) parseJSONRespone(response);
        // Only the language code, such as "ko" or "en", is used, without region, and it is matched
        // with an exact, case-sensitive equals.
        String language = Locale.getDefault().getLanguage();
        String supportedLang = null;
        // The loop keeps scanning after a match, but every match stores the same language value,
        // so the outcome is unchanged.
        for (int i = 0; i < AppConfig.SUPPORTED_LANGUAGES.length; i++) {
            if (AppConfig.SUPPORTED_LANGUAGES[i].equals(language)) {
                supportedLang = language;
            }
        }
        // A device language missing from the list falls back to "en", so each banner path always
        // gets a language segment.
        if (supportedLang == null) {
            supportedLang = "en";
        }
        PostInfo postInfo = new PostInfo();
        JSONArray array = json.optJSONArray("result");
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            int sectionType = obj.optInt("section_type");
            // Type 1 holds banners; any other value, including 0 for a missing key, is treated as
            // a contest section.
            if (sectionType == 1) {
                // 배너
                JSONArray bannerArray = obj.optJSONArray("contents");
                // A banner section without a contents array adds nothing, and parsing moves on to
                // the next section.
                if (bannerArray != null) {
                    for (int j = 0; j < bannerArray.length(); j++) {
                        JSONObject bannerObj = bannerArray.optJSONObject(j);
                        BannerInfo bi = new BannerInfo();
                        bi.setContent_type(bannerObj.optInt("content_type"));
                        // content_type 0 selects the image base path; every other value is handled
                        // as video.
                        if (bi.getContent_type() == 0) {
                            // 이미지
                            String prefix = bannerObj.optString("prefix");
                            // A prefix sent by the server overrides the built-in base, and an
                            // empty or missing one falls back to it.
                            if (TextUtils.isEmpty(prefix)) {
                                prefix = "https://banner.videobattle.example/post/image/";
                            }
                            // Forces a trailing slash so that the language code forms its own path
                            // segment.
                            if (!prefix.endsWith("/")) {
                                prefix = prefix + "/";
                            }
                            // The final value is prefix, then language, then content_value, with
                            // no separator added. For example, prefix "media/img", language "ko"
                            // and content_value "/top.jpg" give "media/img/ko/top.jpg".
                            bi.setContent_value(prefix + supportedLang + bannerObj.optString("content_value"));
                        } else {
                            // 비디오
                            String prefix = bannerObj.optString("prefix");
                            if (TextUtils.isEmpty(prefix)) {
                                prefix = "https://banner.videobattle.example/post/video/";
                            }
                            if (!prefix.endsWith("/")) {
                                prefix = prefix + "/";
                            }
                            // Built the same way as the image case, with the video base as the
                            // fallback.
                            bi.setContent_value(prefix + supportedLang + bannerObj.optString("content_value"));
                        }
                        bi.setAction_type(bannerObj.optString("action_type"));
                        bi.setAction_value(bannerObj.optString("action_value"));
                        postInfo.addBannerInfo(bi);
                    }
                }
            } else {
                // 일반 게시물 & 추천 비디오
                ContestInfo contestInfo = new ContestInfo();
                // Contest fields come from the section object itself, while the items below come
                // from its contents array.
                contestInfo.setIdx(obj.optString("contest_idx"));
                contestInfo.setProject_title(obj.optString("project_name"));
                contestInfo.setTitle(obj.optString("contest_title"));
                contestInfo.setDescription(obj.optString("description"));
                contestInfo.setContent_mark(obj.optInt("content_mark"));
                // Suggested-video sections set suggestion_yn to "Y" and replace the contest_title
                // read above with suggest_title.
                if (sectionType == 2) {
                    contestInfo.setSuggestion_yn("Y");
                    contestInfo.setTitle(obj.optString("suggest_title"));
                }
                // A missing contents array leaves the contest without items, but it is still added
                // to postInfo.
                JSONArray videoArray = obj.optJSONArray("contents");
                if (videoArray != null) {
                    for (int j = 0; j < videoArray.length(); j++) {
                        JSONObject videoObj = videoArray.optJSONObject(j);
                        BattleItemInfo info = new BattleItemInfo();
                        // content_idx fills both idx and user_content_idx, matching the mapping
                        // used by the popular list.
                        info.setIdx(videoObj.optString("content_idx"));
                        info.setOrd(videoObj.optInt("ord"));
                        info.setContest_idx(videoObj.optString("contest_idx"));
                        info.setUser_idx(videoObj.optString("user_idx"));
                        info.setUser_content_idx(videoObj.optString("content_idx"));
                        info.setBattle_idx(videoObj.optString("battle_idx"));
                        info.setCreated(videoObj.optString("created"));
                        info.setId(videoObj.optString("id"));
                        info.setNickname(videoObj.optString("nickname"));
                        // The profile path is appended to the image base without a separator, so
                        // the slash must come from the path.
                        info.setProfile_img("https://cdn.videobattle.example/up" + videoObj.optString("profile_img"));
                        info.setDescription(videoObj.optString("description"));
                        info.setCategory(videoObj.optString("category"));
                        info.setUser(videoObj.optString("user"));
                        info.setHash(videoObj.optString("hash"));
                        info.setComments(videoObj.optString("comments"));
                        info.setLikes(videoObj.optString("likes"));
                        info.setVideo("https://video.videobattle.example/videos" + videoObj.optString("video"));
                        // The thumbnail stays as received, unlike the prefixed media paths around
                        // it.
                        info.setThumbnail(videoObj.optString("thumbnail"));
                        info.setBody(videoObj.optString("body"));
                        info.setStillcut("https://video.videobattle.example/videos" + videoObj.optString("stillcut"));
                        info.setWidth(videoObj.optString("width"));
                        info.setHeight(videoObj.optString("height"));
                        info.setAmazing(videoObj.optString("amazing_score"));
                        info.setFollowed_yn(videoObj.optString("follow_yn"));
                        info.setProject_idx(videoObj.optString("project_idx"));
                        info.setProject_name(videoObj.optString("project_name"));
                        info.setContest_name(videoObj.optString("contest_title"));
                        info.setBest_yn(videoObj.optString("best_yn"));
                        info.setCountry(videoObj.optString("country"));
                        info.setThankmsg(videoObj.optString("thankmsg"));
                        info.setLike_count(videoObj.optInt("like_count"));
                        info.setLike_yn(videoObj.optString("like_yn"));
                        info.setLatest_badge(videoObj.optString("latest_badge"));
                        info.setUser_tag_data(videoObj.optString("user_tag_data"));
                        info.setHls("https://video.videobattle.example/videos" + videoObj.optString("hls"));
                        info.setMp3("https://video.videobattle.example/videos" + videoObj.optString("mp3"));
                        info.setWebp("https://video.videobattle.example/videos" + videoObj.optString("webp"));
                        info.setSuggest_tags(videoObj.optString("suggest_tags"));
                        info.setContent_hash(videoObj.optString("content_hash"));

                        contestInfo.addBattleItemInfo(info);
                    }
                }
                // Exactly one ContestInfo is added per non-banner section, in feed order.
                postInfo.addContestInfo(contestInfo);
            }
        }

        return Response.success(postInfo);
    }

    @Override
    protected void saveResponseData(Response<PostInfo> response) {
        super.saveResponseData(response);
    }

    private Comparator<BattleItemInfo> mComparator = new Comparator<BattleItemInfo>() {
        @Override
        public int compare(BattleItemInfo lhs, BattleItemInfo rhs) {
            if (lhs.getTimestamp() < rhs.getTimestamp()) {
                return 1;
            } else if (lhs.getTimestamp() == rhs.getTimestamp()) {
                return 0;
            } else {
                return -1;
            }
        }
    };

}
