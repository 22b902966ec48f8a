/*
 * Declares the Retrofit service that the app uses to reach its backends, with one HTTP request per
 * method. Each method returns a Call that sends nothing until the caller executes or enqueues it.
 * Relative paths such as "v2/..." resolve against the base URL of the Retrofit instance that
 * creates this interface. Methods with an absolute URL in the annotation, or with an @Url
 * argument, pick their host per method or per call. Responses are decoded into the app's model
 * classes, into Gson JsonObject/JsonElement trees, or left raw as ResponseBody. Paging state is
 * never kept here: callers pass offset/limit, last_key or paging_key on every call.
 */
package com.britevia.amazer.network;

import com.britevia.amazer.data.retrofit.ActivityUnReadParentInfo;
import com.britevia.amazer.data.retrofit.AudioParentInfo;
import com.britevia.amazer.data.retrofit.BlockParentInfo;
import com.britevia.amazer.data.retrofit.BlockUserParentInfo;
import com.britevia.amazer.data.retrofit.CategoryParentInfo;
import com.britevia.amazer.data.retrofit.ChatListParentInfo;
import com.britevia.amazer.data.retrofit.CoinStatisticsParentInfo;
import com.britevia.amazer.data.retrofit.ContentDetailInfo;
import com.britevia.amazer.data.retrofit.CurationTagInfo;
import com.britevia.amazer.data.retrofit.DiscoverTagParentInfo;
import com.britevia.amazer.data.retrofit.FeedBattleParentInfo;
import com.britevia.amazer.data.retrofit.FeedTourneyParentInfo;
import com.britevia.amazer.data.retrofit.FilterParentInfo;
import com.britevia.amazer.data.retrofit.GiftListParentInfo;
import com.britevia.amazer.data.retrofit.GiftParentInfo;
import com.britevia.amazer.data.retrofit.GiftUserListParentInfo;
import com.britevia.amazer.data.retrofit.GuideParentInfo;
import com.britevia.amazer.data.retrofit.GuideSelectParentInfo;
import com.britevia.amazer.data.retrofit.InAppItemParentInfo;
import com.britevia.amazer.data.retrofit.JoinParentInfo;
import com.britevia.amazer.data.retrofit.MyVideoParentInfo;
import com.britevia.amazer.data.retrofit.NotificationParentInfo;
import com.britevia.amazer.data.retrofit.OfficialTagParentInfo;
import com.britevia.amazer.data.retrofit.PushParentInfo;
import com.britevia.amazer.data.retrofit.RankingParent2Info;
import com.britevia.amazer.data.retrofit.SearchParentInfo;
import com.britevia.amazer.data.retrofit.SignupFollowParentInfo;
import com.britevia.amazer.data.retrofit.StickerCategoryParentInfo;
import com.britevia.amazer.data.retrofit.StickersParentInfo;
import com.britevia.amazer.data.retrofit.SupportersListParentInfo;
import com.britevia.amazer.data.retrofit.TagDetailParentInfo;
import com.britevia.amazer.data.retrofit.VoteParentInfo;
import com.britevia.amazer.ui.fragment.home2.data.MainInfo;
import com.britevia.amazer.ui.fragment.shop.data.AvatarShopCategoryInfo;
import com.britevia.amazer.ui.fragment.shop.data.AvatarShopItemInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation at runtime from these annotations. Each returned Call can run
 * only once, so a retry needs clone(). Return types other than ResponseBody need a matching
 * converter on the Retrofit instance, including one that can produce Gson JsonObject and
 * JsonElement. A raw ResponseBody must be closed by the caller once read.
 */
public interface AmazerApi {
    /**
     * The annotation holds an absolute URL, so the Retrofit base URL is ignored and this fetches a
     * fixed static JSON document with no parameters.
     */
    @GET("https://contents.mediaapp.example/home/feeds_001.json")
    Call<MainInfo> getHomeFeeds();

    @GET
    Call<GiftParentInfo> getGift(@Url String url);

    @GET
    Call<PushParentInfo> getPushInfo(@Url String url);

    @POST
    @Headers("Content-Type: application/json")
    Call<ResponseBody> savePushOptions(@Url String url, @Body Map<String, Object> body);

    /**
     * An array query is expanded into one parameter per non-null element, so {"a","b"} yields
     * ?types=a&types=b. An empty array adds nothing.
     */
    @GET
    Call<ActivityUnReadParentInfo> getUnreadActivities(@Url String url, @Query("types") String[] types);

    /**
     * The int parameters are primitives and are always sent; for example, offset 0 and limit 20
     * append &offset=0&limit=20 plus force. The String country and date are dropped from the query
     * when null.
     */
    @GET
    Call<RankingParent2Info> getRankingByCountry(@Url String url, @Query("country") String country, @Query("date") String date, @Query("offset") int offset, @Query("limit") int limit, @Query("force") int force);

    /**
     * Takes no arguments beyond the URL, so the country, date and paging choices that
     * getRankingByCountry sends separately must already be encoded in the url.
     */
    @GET
    Call<RankingParent2Info> getRanking(@Url String url);

    /**
     * The first chat-list page is bounded by an int limit. Later pages go through getChatListPage,
     * which sends an offset instead.
     */
    @GET
    Call<ChatListParentInfo> getChatList(@Url String url, @Query("limit") int limit);

    /**
     * The offset here is a String, so passing null leaves it out of the query entirely, and no
     * limit is sent on these page requests.
     */
    @GET
    Call<ChatListParentInfo> getChatListPage(@Url String url, @Query("offset") String offset);

    /**
     * The query key comes only from the annotation, so the value is sent as vote_hash whatever the
     * Java parameter is called.
     */
    @GET
    Call<VoteParentInfo> getVote(@Url String url, @Query("vote_hash") String content_hash);

    /**
     * Because last_key is marked encoded=true, Retrofit inserts the value verbatim without
     * percent-encoding. Callers must pass it already encoded, or a character such as '&' will
     * split the query. A null last_key omits the parameter, which is how a first page is
     * requested.
     */
    @GET
    Call<GiftUserListParentInfo> getGiftUserList(@Url String url, @Query("content_hash") String content_hash, @Query("limit") int limit, @Query(value = "last_key", encoded = true) String last_key);

    /**
     * Pages the same way as getGiftUserList: an int limit is always sent, and an already-encoded
     * last_key is appended only when it is non-null.
     */
    @GET
    Call<SupportersListParentInfo> getSupportersList(@Url String url, @Query("user_hash") String user_hash, @Query("limit") int limit, @Query(value = "last_key", encoded = true) String last_key);

    /**
     * The single user_hash query is percent-encoded normally, and a null value removes it from the
     * request.
     */
    @GET
    Call<CoinStatisticsParentInfo> getCoinStatistics(@Url String url, @Query("user_hash") String user_hash);

    /**
     * Per-content gift list. It shares GiftListParentInfo and the last_key paging rules with
     * getGiftList, and adds a content_hash filter.
     */
    @GET
    Call<GiftListParentInfo> getContentGiftList(@Url String url, @Query("content_hash") String content_hash, @Query("limit") int limit, @Query(value = "last_key", encoded = true) String last_key);

    /**
     * Same response type and paging as getContentGiftList, without a content filter; the url alone
     * selects whose gifts are listed.
     */
    @GET
    Call<GiftListParentInfo> getGiftList(@Url String url, @Query("limit") int limit, @Query(value = "last_key", encoded = true) String last_key);

    // 콘텐츠 피드 정보 가져오기
    @GET("v2/contents/feeds/{stack_type}")
    Call<GuideParentInfo> getContentFeeds(
            @Path("stack_type") int stack_type,
            @Query("feed5_idx") String feed5_idx,
            @Query("limit") int limit,
            @Query("seed") int seed
    );

    // GET /v2/camera/items/{kind}
    @GET("v2/camera/items/{kind}")
    Call<FilterParentInfo> getCameraItems(@Path("kind") String kind);
    /**
     * Path values are percent-encoded before substitution, and Retrofit throws
     * IllegalArgumentException if group_idx is null, so callers need a non-null id.
     */
    @GET("v2/camera/items/sticker/groups/{group_idx}")
    Call<StickersParentInfo> getStickerGroup(@Path("group_idx") String group_idx);
    // GET /v2/camera/items/sticker/groups
    @GET("v2/camera/items/sticker/groups")
    Call<StickerCategoryParentInfo> getStickerGroups();

    // GET /v2/home/banners
    @GET("v2/home/banners")
    Call<OfficialTagParentInfo> getHomeBanners();
    // GET /v2/home/banners?status_all=1
    @GET("v2/home/banners")
    Call<OfficialTagParentInfo> getHomeBannersByStatus(@Query("status_all") String status_all);

    // POST /v2/users/adIds
    @POST("v2/users/adIds")
    @FormUrlEncoded
    Call<ResponseBody> registerAdId(
            @Field("ad_id") String ad_id
    );

    // 채팅방 메시지 전송
    @POST
    @FormUrlEncoded
    Call<ResponseBody> sendChatMessage(
            @Url String url,
            @Field("receiver_idx") String receiver_idx,
            @Field("msg_type") String msg_type,
            @Field("msg") String msg,
            @Field("updated") long updated,
            @Field("push_off") String push_off
    );

    // GET /v2/chat/blocks/{target_idx} - 채팅 차단 상태 확인
    @GET("v2/chat/blocks/{target_idx}")
    Call<BlockParentInfo> getChatBlock(@Path("target_idx") String target_idx);

    // POST /v2/chat/blocks/{target_idx} - 채팅 차단 상태 설정
    @POST("v2/chat/blocks/{target_idx}")
    @FormUrlEncoded
    Call<ResponseBody> setChatBlock(
            @Path("target_idx") String target_idx,
            @Field("block_yn") String block_yn
    );

    // GET /v2/contents/categories -> 카테고리 정보 가져오기
    @GET("v2/contents/categories")
    Call<CategoryParentInfo> getContentCategories();

    // PUT /content/{content_idx}/views -> 콘텐츠 조회수 업데이트
    @PUT("content/{content_idx}/views")
    @FormUrlEncoded
    Call<ResponseBody> updateContentViews(
            @Path("content_idx") String content_idx,
            @Field("count") int count
    );

    // GET /v2/contents/audios/{audio_idx} /가이드 리스트 가져오기
    @GET("v2/contents/audios/{audio_idx}")
    Call<GuideParentInfo> getGuideAudios(
            @Path("audio_idx") String audio_idx,
            @Query("sort") String sort,
            @Query("offset") int offset,
            @Query("limit") int limit
    );

    // GET /v2/guides/{curation_idx}/{type} /큐레이션용 가이드 리스트 가져오기
    @GET("v2/guides/{curation_idx}/{type}")
    Call<GuideParentInfo> getCurationGuides(
            @Path("curation_idx") String curation_idx,
            @Path("type") String type,
            @Query("offset") int offset,
            @Query("limit") int limit
    );

    // GET /v2/guides/artists/{artist_idx} /아티스트 가이드 리스트 가져오기
    @GET("v2/guides/artists/{artist_idx}")
    Call<GuideParentInfo> getArtistGuides(
            @Path("artist_idx") String artist_idx,
            @Query("offset") int offset,
            @Query("limit") int limit
    );

    // GET /v2/guides/search/tags /가이드 태크 검색
    @GET("v2/guides/search/tags")
    Call<GuideParentInfo> searchGuidesByTag(
            @Query("tag") String tag,
            @Query("offset") int offset,
            @Query("limit") int limit
    );
    // GET /v2/guides 가이드 선택 리스트
    @GET("v2/guides")
    Call<GuideSelectParentInfo> getGuides();

    // GET /v2/contents/{content_idx}/detail /가이드 정보 가져오기
    @GET("v2/contents/{content_idx}/detail")
    Call<ContentDetailInfo> getContentDetail(@Path("content_idx") String content_idx);

    // GET /v2/contents/{content_idx}/meta
    @GET("v2/contents/{content_idx}/meta")
    Call<AudioParentInfo> getContentMeta(@Path("content_idx") String content_idx);



    /**
     * Sends both offset and paging_key. The int offset always appears in the query, while a null
     * paging_key is dropped from it.
     */
    @GET("v2/contents/tags/recent/contents")
    Call<GuideParentInfo> getRecentContentsByTag(
            @Query("tag") String tag,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("paging_key") String paging_key
    );

    /**
     * Takes no offset or paging key, so repeated calls with the same tag and limit request the
     * same slice.
     */
    @GET("v2/contents/tags/popular/contents")
    Call<GuideParentInfo> getPopularContentsByTag(
            @Query("tag") String tag,
            @Query("limit") int limit
    );

    /**
     * Decodes into TagDetailParentInfo, the same type as getTagInfo, so one screen model can be
     * filled by id or by keyword.
     */
    @GET("v2/categories/{idx}/meta")
    Call<TagDetailParentInfo> getCategoryMeta(@Path("idx") String idx);

    /**
     * The keyword is percent-encoded by Retrofit, so spaces or non-ASCII text can be passed as-is.
     */
    @GET("v2/contents/tags/info")
    Call<TagDetailParentInfo> getTagInfo(@Query("keyword") String keyword);

    /**
     * Sends a fixed request with no parameters; any variation must come from the server or
     * headers.
     */
    @GET("v2/discover/tags")
    Call<DiscoverTagParentInfo> getDiscoverTags();

    /**
     * Returns SearchParentInfo rather than the tag-detail type; a null keyword sends the request
     * with no keyword parameter.
     */
    @GET("v2/contents/tags")
    Call<SearchParentInfo> searchContentTags(
            @Query("keyword") String keyword
    );

    /**
     * Hits the same path as getContentFeeds but sends content_idx instead of feed5_idx and seed.
     * The stack_type int is converted to its decimal string in the path.
     */
    @GET("v2/contents/feeds/{stack_type}")
    Call<GuideParentInfo> getFeedsByContent(
            @Path("stack_type") int stackType,
            @Query("content_idx") String content_idx,
            @Query("limit") int limit
    );

    // POST /v2/contents/hashes - 여러 콘텐츠 한 번에 가져오기
    @Headers("Content-Type: application/json")
    @POST("v2/contents/hashes")
    Call<GuideParentInfo> getContentHashes(@Body Map<String, Object> body);

    /**
     * When a POST has no body parameter, Retrofit sends an empty body, so this only fires the
     * request at the given url and returns the raw response.
     */
    @POST
    Call<ResponseBody> postToUrl(@Url String url);

    /**
     * Sends an empty-bodied POST to a relative path. The response body is raw and must be closed
     * by the caller.
     */
    @POST("mypage/last_access")
    Call<ResponseBody> updateLastAccess();

    /**
     * A parameterless GET decoded into SignupFollowParentInfo.
     */
    @GET("v2/curation/users/follow/signup")
    Call<SignupFollowParentInfo> getSignupFollowUsers();

    // GET /v2/curation/contents/tags -> 큐레이션 태그 정보 가져오기
    @GET("v2/curation/contents/tags")
    Call<CurationTagInfo> getCurationTags();

    @GET
    Call<InAppItemParentInfo> getInAppItems(@Url String endpoint);

    // POST /v2/curation/{curation_idx}/access/battle - 큐레이션 배틀 접근 기록
    @POST("v2/curation/{curation_idx}/access/battle")
    Call<ResponseBody> accessCurationBattle(@Path("curation_idx") String curation_idx);

    // GET /v2/curation/battles - feed battle groups after curation_idx
    @GET("v2/curation/battles")
    Call<FeedBattleParentInfo> getFeedBattles(@Query("curation_idx") String curation_idx, @Query("limit") int limit);

    // GET /v2/curation/tournaments - feed tournaments
    @GET("v2/curation/tournaments")
    Call<FeedTourneyParentInfo> getFeedTourneys();

    /**
     * Lists every blocked chat target in one call, while getChatBlock checks a single target_idx.
     */
    @GET("v2/chat/blocks")
    Call<BlockUserParentInfo> getChatBlocks();

    // GET /v2/mypage/contents - 내가 만든 비디오 목록 가져오기
    @GET("v2/mypage/contents")
    Call<MyVideoParentInfo> getMyVideos(
            @Query("user_idx") String user_idx,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("paging_key") String paging_key
    );

    // GET /v2/mypage/contents/like - 좋아요 목록 가져오기
    @GET("v2/mypage/contents/like")
    Call<MyVideoParentInfo> getLikedMyVideos(
            @Query("user_idx") String user_idx,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("paging_key") String paging_key
    );

    // POST /v2/users - 유저 생성하기
    @POST("v2/users")
    Call<JoinParentInfo> registerUser(@Body Map<String, String> body);

    // PUT 메소드들을 위한 단순한 업데이트 메소드
    @FormUrlEncoded
    @PUT
    Call<ResponseBody> updateCount(
            @Url String url,
            @Field("count") int count
    );

    // -- BEGIN Artist API --
    // Collections
    @GET("https://api.mediaapp.example/collections/artists")
    Call<JsonObject> getCollectionArtists();

    /**
     * The map becomes a JSON body via the converter, and the explicit Content-Type sets its media
     * type.
     */
    @Headers("Content-Type: application/json")
    @POST("https://api.mediaapp.example/collections/artists")
    Call<JsonObject> addCollectionArtists(@Body Map<String, Object> body);

    @HTTP(method = "DELETE", path = "https://api.mediaapp.example/collections/artists", hasBody = true)
    @Headers("Content-Type:application/json")
    Call<JsonObject> removeCollectionArtists(@Body Map<String, Object> body);

    /**
     * Sends a plain DELETE to a fixed sub-path with no body and no parameters.
     */
    @DELETE("https://api.mediaapp.example/collections/artists/all")
    Call<JsonObject> removeAllCollectionArtists();

    /**
     * The offset is a String here, unlike the int offsets elsewhere, so null drops it from the
     * query while limit is always sent.
     */
    @GET("https://api.mediaapp.example/collections/artists/{artist_idx}")
    Call<JsonObject> getCollectionArtist(@Path("artist_idx") String artistIdx,
                                         @Query("offset") String offset,
                                         @Query("limit") int limit);

    // Favorites
    @Headers("Content-Type: application/json")
    @POST("https://api.mediaapp.example/artists/favorite")
    Call<JsonObject> addFavoriteArtist(@Body Map<String, Object> body);

    /**
     * Both paging values are ints and therefore always present in the query.
     */
    @GET("https://api.mediaapp.example/artists/favorite")
    Call<JsonObject> getFavoriteArtists(@Query("offset") int offset,
                                        @Query("limit") int limit);

    @HTTP(method = "DELETE", path = "https://api.mediaapp.example/artists/favorite", hasBody = true)
    @Headers("Content-Type: application/json")
    Call<JsonObject> removeFavoriteArtists(@Body Map<String, Object> body);

    /**
     * Uses the same path as addFavoriteArtist and removeFavoriteArtists, with PUT selecting the
     * update.
     */
    @Headers("Content-Type: application/json")
    @PUT("https://api.mediaapp.example/artists/favorite")
    Call<JsonObject> updateFavoriteArtists(@Body Map<String, Object> body);

    // Curation
    @GET("https://api.mediaapp.example/curations/favorite/artists")
    Call<JsonObject> getFavoriteCurationArtists(@Query("updated") long updated);

    // Channel & Posts
    @GET("https://api.mediaapp.example/artists/channel")
    Call<JsonObject> getArtistChannel(@Query("artist_idx") String artistIdx);

    /**
     * Searches channels by keyword. A null keyword is omitted, while offset and limit are always
     * sent.
     */
    @GET("https://api.mediaapp.example/artists/channels")
    Call<JsonObject> searchArtistChannels(@Query("keyword") String keyword,
                                          @Query("offset") int offset,
                                          @Query("limit") int limit);

    /**
     * Fetches a single post by id. The id is percent-encoded into the path and must not be null.
     */
    @GET("https://api.mediaapp.example/artists/posts/{post_idx}")
    Call<JsonObject> getArtistPost(@Path("post_idx") String postIdx);

    /**
     * Takes a String offset like getCollectionArtist, so the first page can be requested with
     * null.
     */
    @GET("https://api.mediaapp.example/artists/{artist_idx}/posts")
    Call<JsonObject> getArtistPosts(@Path("artist_idx") String artistIdx,
                                    @Query("offset") String offset,
                                    @Query("limit") int limit);

    /**
     * Same paging as getArtistPosts, on the official sub-path of the same artist.
     */
    @GET("https://api.mediaapp.example/artists/{artist_idx}/posts/official")
    Call<JsonObject> getOfficialArtistPosts(@Path("artist_idx") String artistIdx,
                                            @Query("offset") String offset,
                                            @Query("limit") int limit);

    /**
     * Lists posts by user rather than by artist, with the same String-offset paging.
     */
    @GET("https://api.mediaapp.example/artists/posts/users/{user_idx}")
    Call<JsonObject> getUserArtistPosts(@Path("user_idx") String userIdx,
                                        @Query("offset") String offset,
                                        @Query("limit") int limit);

    /**
     * An absolute admin path with no id, paging across all posts.
     */
    @GET("https://api.mediaapp.example/artists/posts/all/admin")
    Call<JsonObject> getAllArtistPostsAdmin(@Query("offset") String offset,
                                            @Query("limit") int limit);

    /**
     * Each map entry becomes one multipart part named by its key. Each RequestBody keeps its own
     * media type, so text and file parts can be mixed in one map.
     */
    @Multipart
    @POST("https://api.mediaapp.example/artists/{artist_idx}/posts")
    Call<JsonObject> uploadArtistPost(@Path("artist_idx") String artistIdx,
                                      @PartMap Map<String, RequestBody> parts);

    @FormUrlEncoded
    @PUT("https://api.mediaapp.example/artists/{artist_idx}/posts/{post_idx}")
    Call<JsonObject> updateArtistPostText(@Path("artist_idx") String artistIdx,
                                          @Path("post_idx") String postIdx,
                                          @Field("text") String text);

    /**
     * The same path with PUT edits the text and with DELETE removes the post; only the HTTP method
     * differs.
     */
    @DELETE("https://api.mediaapp.example/artists/{artist_idx}/posts/{post_idx}")
    Call<JsonObject> deleteArtistPost(@Path("artist_idx") String artistIdx,
                                      @Path("post_idx") String postIdx);

    /**
     * Liking is a POST on the like sub-resource, and unlikeArtistPost sends DELETE to the
     * identical path.
     */
    @POST("https://api.mediaapp.example/artists/{artist_idx}/posts/{post_idx}/like")
    Call<JsonObject> likeArtistPost(@Path("artist_idx") String artistIdx,
                                    @Path("post_idx") String postIdx);

    /**
     * The inverse of likeArtistPost, with no body.
     */
    @DELETE("https://api.mediaapp.example/artists/{artist_idx}/posts/{post_idx}/like")
    Call<JsonObject> unlikeArtistPost(@Path("artist_idx") String artistIdx,
                                      @Path("post_idx") String postIdx);

    /**
     * Targets the admin sub-path of the post, so it is a separate request from deleteArtistPost.
     */
    @DELETE("https://api.mediaapp.example/artists/{artist_idx}/posts/{post_idx}/admin")
    Call<JsonObject> deleteArtistPostAdmin(@Path("artist_idx") String artistIdx,
                                           @Path("post_idx") String postIdx);

    // Connects
    @GET("https://api.mediaapp.example/artists/{artist_idx}/connects")
    Call<JsonObject> getArtistConnects(@Path("artist_idx") String artistIdx,
                                       @Query("offset") String offset,
                                       @Query("limit") int limit);

    /**
     * Reads one connect. createArtistConnect posts to the same path, so the two are told apart
     * only by method.
     */
    @GET("https://api.mediaapp.example/artists/{artist_idx}/connects/{connect_idx}")
    Call<JsonObject> getArtistConnect(@Path("artist_idx") String artistIdx,
                                      @Path("connect_idx") String connectIdx);

    /**
     * POST with no body, so Retrofit sends an empty request body.
     */
    @POST("https://api.mediaapp.example/artists/{artist_idx}/connects/{connect_idx}")
    Call<JsonObject> createArtistConnect(@Path("artist_idx") String artistIdx,
                                         @Path("connect_idx") String connectIdx);

    /**
     * A GET on the reward/check sub-path, so it reads a state rather than changing one.
     */
    @GET("https://api.mediaapp.example/artists/{artist_idx}/connects/{connect_idx}/reward/check")
    Call<JsonObject> checkConnectReward(@Path("artist_idx") String artistIdx,
                                        @Path("connect_idx") String connectIdx);

    // Comments
    @GET("https://api.mediaapp.example/comments/posts/{post_idx}")
    Call<JsonObject> getPostComments(@Path("post_idx") String postIdx,
                                     @Query("parent_idx") String parentIdx,
                                     @Query("offset") String offset,
                                     @Query("limit") int limit);

    /**
     * The comment JSON goes to the same path that getPostComments reads.
     */
    @Headers("Content-Type: application/json")
    @POST("https://api.mediaapp.example/comments/posts/{post_idx}")
    Call<JsonObject> postComment(@Path("post_idx") String postIdx,
                                 @Body Map<String, Object> body);

    /**
     * Mirrors getPostComments for connects: a null parent_idx or offset is left out of the query.
     */
    @GET("https://api.mediaapp.example/comments/connect/{connect_idx}")
    Call<JsonObject> getConnectComments(@Path("connect_idx") String connectIdx,
                                        @Query("parent_idx") String parentIdx,
                                        @Query("offset") String offset,
                                        @Query("limit") int limit);

    /**
     * The JSON-body counterpart of getConnectComments on the same path.
     */
    @Headers("Content-Type: application/json")
    @POST("https://api.mediaapp.example/comments/connect/{connect_idx}")
    Call<JsonObject> postConnectComment(@Path("connect_idx") String connectIdx,
                                        @Body Map<String, Object> body);

    /**
     * Comments are deleted by comment_idx alone, whichever post or connect they belong to.
     */
    @DELETE("https://api.mediaapp.example/comments/{comment_idx}")
    Call<JsonObject> deleteComment(@Path("comment_idx") String commentIdx);

    /**
     * Like and unlike share the path and differ only in POST versus DELETE.
     */
    @POST("https://api.mediaapp.example/comments/{comment_idx}/like")
    Call<JsonObject> likeComment(@Path("comment_idx") String commentIdx);

    /**
     * The inverse of likeComment.
     */
    @DELETE("https://api.mediaapp.example/comments/{comment_idx}/like")
    Call<JsonObject> unlikeComment(@Path("comment_idx") String commentIdx);

    // Missions
    @GET("https://api.mediaapp.example/missions")
    Call<JsonObject> getMissions();

    /**
     * The mission id is an int and is written into the path as its decimal string. The POST has an
     * empty body.
     */
    @POST("https://api.mediaapp.example/missions/{mission_idx}")
    Call<JsonObject> startMission(@Path("mission_idx") int missionIdx);

    /**
     * Reward claim on the reward sub-path of the same mission.
     */
    @POST("https://api.mediaapp.example/missions/{mission_idx}/reward")
    Call<JsonObject> claimMissionReward(@Path("mission_idx") int missionIdx);

    // Voucher
    @Headers("Content-Type: application/json")
    @POST("https://api.mediaapp.example/voucher")
    Call<JsonObject> redeemVoucher(@Body Map<String, Object> body);

    // Wallet
    @GET("https://api.mediaapp.example/users/wallet")
    Call<JsonObject> getWallet(@Query("offset") int offset,
                               @Query("limit") int limit);

    // Logout
    @Headers("Content-Type: application/json")
    @POST("https://api.mediaapp.example/users/logout")
    Call<JsonObject> logout(@Body Map<String, Object> body);

    // Avatar
    @GET("https://api.mediaapp.example/avatar/category")
    Call<AvatarShopCategoryInfo> getAvatarCategories();

    /**
     * Shop listing for a category. It shares AvatarShopItemInfo with the inventory call, so one
     * adapter can render both.
     */
    @GET("https://api.mediaapp.example/avatar/category/{category_idx}/shop")
    Call<AvatarShopItemInfo> getAvatarShopItems(@Path("category_idx") int categoryIdx);

    /**
     * The same category id and response type as getAvatarShopItems, on the inventory sub-path.
     */
    @GET("https://api.mediaapp.example/avatar/category/{category_idx}/inventory")
    Call<AvatarShopItemInfo> getAvatarCategoryInventory(@Path("category_idx") int categoryIdx);

    /**
     * Purchase is a body-less POST, so Retrofit sends an empty request body.
     */
    @POST("https://api.mediaapp.example/avatar/buy/{avatar_idx}")
    Call<JsonObject> buyAvatar(@Path("avatar_idx") int avatarIdx);

    /**
     * Each map key becomes a multipart part name, and the parts carry their own media types.
     */
    @Multipart
    @POST("https://api.mediaapp.example/avatar/snapshot")
    Call<JsonObject> uploadAvatarSnapshot(@PartMap Map<String, RequestBody> parts);

    /**
     * Reads the current wear state. updateAvatarWear posts JSON to the same path.
     */
    @GET("https://api.mediaapp.example/avatar/wear")
    Call<JsonObject> getAvatarWear();

    /**
     * The JSON body is built from the map by the converter.
     */
    @Headers("Content-Type: application/json")
    @POST("https://api.mediaapp.example/avatar/wear")
    Call<JsonObject> updateAvatarWear(@Body Map<String, Object> body);

    // Notifications
    @GET("https://api.mediaapp.example/users/notifications/options")
    Call<JsonObject> getNotificationOptions();

    /**
     * Writes options to the path that getNotificationOptions reads.
     */
    @Headers("Content-Type: application/json")
    @POST("https://api.mediaapp.example/users/notifications/options")
    Call<JsonObject> updateNotificationOptions(@Body Map<String, Object> body);

    /**
     * Decoded into the typed NotificationParentInfo rather than JsonObject. The offset is a
     * String, so null drops it.
     */
    @GET("https://api.mediaapp.example/users/notifications/activities")
    Call<NotificationParentInfo> getNotificationActivities(@Query("offset") String offset,
                                                                   @Query("limit") int limit);

    // Live
    @POST("https://api.mediaapp.example/live/item/{item_type}/{live_item_idx}/buy")
    Call<JsonObject> buyLiveItem(@Path("item_type") String itemType,
                                 @Path("live_item_idx") int liveItemIdx);

    /**
     * The item_type path segment selects which item list is returned.
     */
    @GET("https://api.mediaapp.example/live/item/{item_type}")
    Call<JsonObject> getLiveItems(@Path("item_type") String itemType);

    /**
     * A parameterless GET for the user's live tickets.
     */
    @GET("https://api.mediaapp.example/users/tickets/live")
    Call<JsonObject> getLiveTickets();

    /**
     * A body-less POST. live_idx is an int while ticket_idx is a String, and both are
     * percent-encoded into the path.
     */
    @POST("https://api.mediaapp.example/live/{live_idx}/tickets/{ticket_idx}")
    Call<JsonObject> purchaseWelraRa(@Path("live_idx") int liveIdx,
                                        @Path("ticket_idx") String ticketIdx);

    /**
     * Same endpoint as getLiveInfoById, taking the id as a String.
     */
    @GET("https://api.mediaapp.example/live/{live_idx}")
    Call<JsonObject> getLiveInfo(@Path("live_idx") String liveIdx);

    /**
     * Same request as getLiveInfo. The int is converted to its decimal string, so both produce
     * identical URLs for the same number.
     */
    @GET("https://api.mediaapp.example/live/{live_idx}")
    Call<JsonObject> getLiveInfoById(@Path("live_idx") int liveIdx);

    // Products/Store/Home API
    @GET("https://contents.mediaapp.example/avatar/masterdata_with_asset_file.json")
    Call<JsonElement> getAvatarMasterData();

    /**
     * The store name fills the path, so characters such as '/' are percent-encoded rather than
     * adding segments.
     */
    @GET("https://api.mediaapp.example/store/{storeName}/products")
    Call<JsonObject> getStoreProducts(@Path("storeName") String storeName);

    /**
     * A parameterless GET decoded as a Gson tree.
     */
    @GET("https://api.mediaapp.example/home/userinfo")
    Call<JsonObject> getHomeUserInfo();

    /**
     * The purchase details travel as a JSON body built from the map.
     */
    @Headers("Content-Type: application/json")
    @POST("https://api.mediaapp.example/store/mediaapp/purchase")
    Call<JsonObject> purchaseStoreProduct(@Body Map<String, Object> body);

    /**
     * Reads products for a live; addLiveProduct posts to a deeper path under the same live_idx.
     */
    @GET("https://api.mediaapp.example/live/{live_idx}/product")
    Call<JsonObject> getLiveProducts(@Path("live_idx") String liveIdx);

    /**
     * Combines two path ids with a JSON body, so both ids must be non-null.
     */
    @Headers("Content-Type: application/json")
    @POST("https://api.mediaapp.example/live/{live_idx}/product/{product_idx}")
    Call<JsonObject> addLiveProduct(@Path("live_idx") String liveIdx,
                                    @Path("product_idx") String productIdx,
                                    @Body Map<String, Object> body);

    /**
     * Sends the comment count as a single form field on a relative PUT.
     */
    @FormUrlEncoded
    @PUT("v2/contents/{content_idx}/comments")
    Call<ResponseBody> updateContentComments(
            @Path("content_idx") String content_idx,
            @Field("count") int count
    );

    // Admin feed5 management
    @POST("_admin/content/feed5/{content_idx}")
    Call<ResponseBody> addContentToFeed5(@Path("content_idx") String content_idx);

    /**
     * The same admin path as addContentToFeed5; DELETE removes instead of adds.
     */
    @DELETE("_admin/content/feed5/{content_idx}")
    Call<ResponseBody> removeContentFromFeed5(@Path("content_idx") String content_idx);

    // Generic POST with full URL (JSON body)
    @POST
    @Headers("Content-Type: application/json")
    Call<ResponseBody> postRequestBodyToUrl(
            @Url String endpoint,
            @retrofit2.http.Body RequestBody body
    );

    // Cover image upload (Multipart)
    @Multipart
    @POST("https://api.mediastudio.example/mypage/update_cover_img.json")
    Call<JsonObject> uploadCoverImage(@PartMap Map<String, RequestBody> parts);

    // Chat report
    @POST("v2/chat/{chat_id}/report")
    Call<ResponseBody> reportChat(@Path("chat_id") String chat_id);

    // Generic GET with full URL (use absolute endpoint)
    @GET
    Call<ResponseBody> getUrlResponse(@Url String endpoint);

    // Generic DELETE with full URL
    @DELETE
    Call<ResponseBody> deleteUrl(@Url String endpoint);

    // Generic POST with full URL
    @POST
    @Headers("Content-Type: application/json")
    Call<ResponseBody> postStringMapToUrl(
            @Url String endpoint,
            @retrofit2.http.Body Map<String, String> body
    );

    /**
     * Like postRequestBodyToUrl, the header overrides the RequestBody's own media type, but the
     * reply here is decoded into a JsonObject instead of left raw.
     */
    @POST
    @Headers("Content-Type: application/json")
    Call<JsonObject> postJsonToUrl(@Url String endpoint,
                                   @retrofit2.http.Body RequestBody body);

    // Generic PUT with full URL
    @PUT
    @Headers("Content-Type: application/json")
    Call<ResponseBody> putJsonToUrl(
            @Url String endpoint,
            @retrofit2.http.Body Map<String, Object> body
    );

    // Generic POST for vote
    @POST
    @Headers("Content-Type: application/json")
    Call<VoteParentInfo> postVote(
            @Url String endpoint,
            @retrofit2.http.Body Map<String, String> body
    );

    // -- END Artist API --
}
