/*
 * Shows a two-column grid of idol channels under a header that holds a horizontal strip of the
 * user's favorite artists and a banner pager. onCreateView inflates the layout once; when the
 * activity becomes available it builds the channel lists, the adapter and the header, then
 * requests the first channel page. Each page is appended to allChannels and visibleChannels, and
 * typing in the search box rebuilds visibleChannels from allChannels on the device. Favorite
 * changes from the grid, the header strip or the detail screen go to the server, and on success
 * are copied into both channel lists, headerItems and the local Realm store. A scroll listener
 * moves the search bar and the parent feed's top bar with the list, and loads the next page at the
 * end of the list.
 */
package app.feed2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ConfirmDialog;
import com.britevia.amazer.common.GridSpacingItemDecoration;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.BannerInfo;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.IdolChoiceActivity;
import com.britevia.amazer.ui.IdolDetailActivity;
import com.britevia.amazer.ui.NoticePopupActivity;
import com.britevia.amazer.ui.SearchTagActivity;
import com.britevia.amazer.ui.VoteActivity;
import com.britevia.amazer.ui.fragment.BaseApiFragment;
import com.britevia.amazer.ui.fragment.BaseAvailableFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.feed.IdolChannelAdapter;
import app.feed.IdolHeaderAdapter;
import app.model.Artwork;

import io.realm.Realm;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Grid of channels with a header view; it also handles the search open and close buttons through
 * onClick.
 */
public class IdolChannelFragment extends BaseFeedListFragment implements View.OnClickListener {
    /**
     * Channels the grid adapter shows. Created in onAvailable and afterwards only cleared and
     * refilled in place. It holds the same objects as allChannels, so a count change made through
     * one list shows in the other.
     */
    private ArrayList<IdolChannelInfo> visibleChannels;
    /**
     * Every channel loaded so far, across pages. The search filter reads from this list and never
     * changes it.
     */
    private ArrayList<IdolChannelInfo> allChannels;
    private IdolChannelAdapter channelAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Set to true before a page request and back to false when the request succeeds or fails. It
     * stops the scroll listener from sending a second request while one is in flight.
     */
    private boolean loading;
    private TextInputEditText searchInput;
    private ConstraintLayout searchLayout;
    /**
     * Last visible adapter position that triggered a page load, or -1 for none. A swipe refresh
     * sets it back to -1.
     */
    private int lastRequestedPosition = -1;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only the page currently shown in the parent pager reacts to scrolling.
            if (!isOnCurrentPage()) {
                return;
            }

            // Tracks how far the top bar is pushed up. lastPosition is the top bar height set in
            // onAvailable, and offset tracking is skipped while lastPosition is -1. The offset is
            // clamped to the range [-lastPosition, 0]. Example with lastPosition 150: dy 40 gives
            // -40, a further dy 200 gives -240 clamped to -150, and scrolling back with dy -500
            // gives 350 clamped to 0.
            if (lastPosition != -1) {
                // -1 is the "unset" value written by a swipe refresh, and it counts as 0 before dy
                // is applied.
                if (scrollOffset == -1) {
                    scrollOffset = 0;
                }
                scrollOffset -= dy;
                if (scrollOffset < -lastPosition) {
                    scrollOffset = -lastPosition;
                }

                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                // Passes the clamped offset and this page's index to the parent feed.
                parentFeed.scrollBattle(scrollOffset, pageIndex);
                if (searchLayout != null) {
                    // The search bar takes the same translation as the top bar.
                    searchLayout.setTranslationY(scrollOffset);
                }
            }

            // While the search panel is open (the top badge is switched on in onClick), paging
            // stops, so the filter works only on channels already loaded.
            if (channelAdapter.isShowTopBadge()) {
                return;
            }

            // The end is reached when the last visible position is the adapter's last item. The ">
            // 0" part keeps a list that shows only its first row from counting as the end.
            if (layoutManager.findLastVisibleItemPosition() > 0 && layoutManager.findLastVisibleItemPosition() >= IdolChannelFragment.this.recyclerView.getAdapter().getItemCount() - 1) {
                // 끝까지 도달했을 경우
                if (loading) {
                    return;
                }

                // 한번 더 체크해줘서 마지막 request position이 현재 보다 먼저 있을 때만 추가 요청
                if (layoutManager.findLastVisibleItemPosition() > lastRequestedPosition) {
                    lastRequestedPosition = layoutManager.findLastVisibleItemPosition();
                    loading = true;
                    // The value passed is the number of channels already listed, not a page
                    // counter. Example: after a full first page of 250, the next request is sent
                    // with 250.
                    loadChannels(visibleChannels.size());
                }
            }
        }
    };

    /**
     * Registered in onAvailable for four local broadcast actions and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Empty-result notice inside the header view, shown when the search filter matches nothing.
     */
    private ConstraintLayout emptyLayout;
    private View headerView;
    /**
     * headerRoot and headerSearch swap visibility when the search panel opens or closes.
     */
    private ConstraintLayout headerRoot, headerSearch;

    /**
     * Adapter for the horizontal favorites strip. It is bound to headerItems.
     */
    private IdolHeaderAdapter headerAdapter;
    /**
     * Favorite artists shown in the header strip, newest first when added locally. A single null
     * element stands for the "add favorite" cell. Each path that can empty the list adds that null
     * back.
     */
    private ArrayList<Artwork> headerItems = new ArrayList<>();
    /**
     * Banner source. Its size drives the banner counter text, getCount and the modulo that maps
     * pager positions to banners.
     */
    private ArrayList<BannerInfo> bannerList = new ArrayList<>();

    /**
     * Number of items asked for per request. A response shorter than this marks the last page.
     */
    private int pageSize = 250;

    /**
     * Fetches the user's favorite artists for the header strip and stores each one in the local
     * Realm store. A failed request leaves the strip unchanged.
     */
    private void loadIdolList(final int pageIndex) {
        requestAPI(mRestrulApiService.getApi().getFavoriteArtists(pageIndex, pageSize), new BaseApiFragment.ResponseCallback() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                final JsonElement jsonObject = getJsonData(result);
                if (jsonObject != null && jsonObject.isJsonArray()) {
                    Gson gson = new Gson();
                    JsonArray jsonArray = jsonObject.getAsJsonArray();
                    // Clears only for a non-empty first page, so an empty reply keeps the current
                    // entries, including the placeholder.
                    if (jsonArray.size() > 0 && pageIndex == 0) {
                        headerItems.clear();
                    }
                    Iterator it = jsonArray.iterator();
                    if (it != null) {
                        while (it.hasNext()) {
                            JsonElement object = (JsonElement) it.next();
                            final Artwork artwork = gson.fromJson(object, Artwork.class);
                            if (artwork != null) {
                                // Cover paths that do not start with "http" get the fixed media
                                // host put in front. Values starting with "http" or "https" are
                                // kept as they are.
                                if (!TextUtils.isEmpty(artwork.getCover_img()) && !artwork.getCover_img().startsWith("http")) {
                                    artwork.setCover_img("http://video.media.example/" + artwork.getCover_img());
                                }
                                headerItems.add(artwork);
                                // A synchronous Realm transaction for each artwork, inserting it
                                // or updating the stored copy by primary key.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.copyToRealmOrUpdate(artwork);
                                    }
                                });

                            }
                        }
                    }

                    // No artworks parsed means the strip shows just the "add favorite" cell.
                    if (headerItems.size() == 0) {
                        headerItems.add(null);
                    }

                    headerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseFail(int responseCode, String name, String message) {

            }
        });

    }

    /**
     * Channel load with no keyword. The scroll listener and the refresh both come through here.
     */
    private void loadChannels(final int pageIndex) {
        loadChannelPage(null, pageIndex);
    }


    /**
     * Requests one batch of channels, optionally filtered on the server by keyword. Page 0 starts
     * a fresh list: both lists are emptied, the grid is redrawn, and a progress dialog is shown.
     * The dialog is dismissed on success and on failure alike.
     */
    private void loadChannelPage(final String keyword, final int pageIndex) {
        if (pageIndex == 0) {
            allChannels.clear();
            visibleChannels.clear();
            channelAdapter.notifyDataSetChanged();
            showProgressDialog();
        }

        requestAPI(mRestrulApiService.getApi().searchArtistChannels(keyword, pageIndex, pageSize), new BaseApiFragment.ResponseCallback() {
            @Override
            public void onResponseSuccess(JsonObject result) {
                final JsonElement jsonObject = getJsonData(result);
                if (jsonObject != null && jsonObject.isJsonArray()) {
                    JsonArray jsonArray = jsonObject.getAsJsonArray();
                    Iterator it = jsonArray.iterator();
                    Gson gson = new Gson();
                    while (it.hasNext()) {
                        JsonElement object = (JsonElement) it.next();
                        IdolChannelInfo info = gson.fromJson(object, IdolChannelInfo.class);
                        if (info != null) {
                            // Prepares the keywords that the search filter's containKeyword
                            // checks, before the channel joins either list.
                            info.setKeywordsList();
                            // The same instance goes into both lists, which is what lets later
                            // favorite updates reach both through one object.
                            allChannels.add(info);
                            visibleChannels.add(info);
                        }
                    }
                    // A page shorter than pageSize is the last one. Pinning lastRequestedPosition
                    // to the last adapter index (the header takes position 0) means the
                    // "> lastRequestedPosition" check below can no longer pass until a refresh
                    // resets it to -1. Example: 250 then 30 items gives 280 channels and a stored
                    // position of 280.
                    if (jsonArray.size() < pageSize) {
                        lastRequestedPosition = visibleChannels.size();
                    }

                    channelAdapter.notifyDataSetChanged();
                }

                // Cleared even when the body is not an array, so scrolling is not locked by an
                // unexpected reply.
                loading = false;
                dismissProgressDialog();
            }

            @Override
            public void onResponseFail(int responseCode, String name, String message) {
                // On failure the lists keep what was already loaded.
                loading = false;
                dismissProgressDialog();

            }
        });

    }

    /**
     * Wires the search box. Filtering happens on the device against allChannels, with no server
     * request.
     */
    private void setupSearchViews() {
        searchInput = (TextInputEditText) rootView.findViewById(R.id.et_room_search);
        searchLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_room_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 대소문자 구분 안함.
                visibleChannels.clear();
                // Empty text restores every loaded channel. closeSearch relies on this by setting
                // the text to "".
                if (TextUtils.isEmpty(s.toString())) {
                    visibleChannels.addAll(allChannels);
                } else {
                    for (IdolChannelInfo item : allChannels) {
                        if (item != null) {
                            // Name match is tried first and keyword match second. With else-if, a
                            // channel is added at most once per pass.
                            if (item.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                visibleChannels.add(item);
                            } else if (item.containKeyword(s.toString().toLowerCase())) {
                                // 키워드 검색
                                visibleChannels.add(item);
                            }

                        }
                    }
                }

                // True only when the result goes from empty to non-empty while the empty notice
                // was on screen.
                boolean wasEmptyShown = false;
                if (visibleChannels.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    // The notice is shown for an empty result, and no scroll correction follows.
                    wasEmptyShown = false;
                } else {
                    // The visibility is read before the notice is hidden.
                    wasEmptyShown = emptyLayout.isShown();
                    emptyLayout.setVisibility(View.GONE);
                }

                if (channelAdapter != null) {
                    channelAdapter.notifyDataSetChanged();
                }

                if (wasEmptyShown) {
                    // scrollOffset lies between -lastPosition and 0, so the list scrolls down by
                    // the collapsed amount. Example: an offset of -120 gives scrollBy(0, 120).
                    recyclerView.scrollBy(0, -scrollOffset);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds the list header: the favorites strip, the empty-result notice and the banner pager.
     * It then attaches the header to channelAdapter. It needs channelAdapter and recyclerView to
     * exist, and returns early without a context.
     */
    private void setupHeader() {

        final Context mContext = mAvailableContext;
        if (mContext == null) {
            return;
        }

        // Inflated with no parent. The view is attached to the list later through setHeaderView.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.row_idol_header, null);

        // The placeholder shows the "add favorite" cell until loadIdolList fills the strip.
        headerItems.add(null);
        headerView.findViewById(R.id.button_search).setOnClickListener(this);
        headerRoot = (ConstraintLayout) headerView.findViewById(R.id.layout_header_root);
        headerSearch = (ConstraintLayout) headerView.findViewById(R.id.layout_header_search);

        emptyLayout = (ConstraintLayout) headerView.findViewById(R.id.layout_empty);

        headerView.findViewById(R.id.layout_favorite).setVisibility(View.VISIBLE);
        // The add button and the placeholder cell both open the artist chooser with request code
        // 32. onActivityResult reloads favorites when it returns RESULT_OK.
        headerView.findViewById(R.id.button_add_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mAvailableContext, IdolChoiceActivity.class);
                startActivityForResult(intent, 32);
            }
        });

        RecyclerView childList = (RecyclerView) headerView.findViewById(R.id.recyclerview_child);
        childList.setHasFixedSize(true);
        childList.setLayoutManager(new LinearLayoutManager(mAvailableContext, LinearLayoutManager.HORIZONTAL, false));

        headerAdapter = new IdolHeaderAdapter(mAvailableContext, headerItems);
        headerAdapter.setListener(new IdolHeaderAdapter.OnHeaderClickListener() {
            @Override
            public void onItemClick(View view, int position, final Artwork item) {
                // A null item is the placeholder cell.
                if (item == null) {
                    Intent intent = new Intent(mAvailableContext, IdolChoiceActivity.class);
                    startActivityForResult(intent, 32);

                } else {
                    // Finds the matching channel by artist index among visible channels only. If
                    // the channel is filtered out or not loaded yet, the tap does nothing.
                    IdolChannelInfo channelToOpen = null;
                    for (IdolChannelInfo channel : visibleChannels) {
                        if (item.getArtist_idx().equals(channel.getArtist_idx())) {
                            channelToOpen = channel;
                            break;
                        }
                    }
                    if (channelToOpen != null) {
                        Intent intent = new Intent(mAvailableContext, IdolDetailActivity.class);
                        intent.putExtra("idol_channel_info", channelToOpen);
                        // Request code 33 brings the detail result back to onActivityResult.
                        startActivityForResult(intent, 33);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position, final Artwork item) {
                if (item == null) {
                    return;
                }

                ConfirmDialog dialog = new ConfirmDialog(mAvailableContext, getString(R.string.idol_detail_favorite_delete_confirm),
                        getString(R.string.mypage_post_delete), getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        // The flag is changed before the request, so the copy written to Realm
                        // after success is stored as not favorite.
                        item.setFavorite(false);
                        Map<String, Object> body = new HashMap<>();
                        ArrayList<Integer> idols = new ArrayList<>();
                        // A non-numeric artist index is skipped, so the body then carries an empty
                        // list.
                        try {
                            idols.add(Integer.parseInt(item.getArtist_idx()));
                        } catch (Exception e) {
                        }
                        body.put("artist_idxs", idols);
                        requestAPI(mRestrulApiService.getApi().removeFavoriteArtists(body), new BaseApiFragment.ResponseCallback() {
                            @Override
                            public void onResponseSuccess(JsonObject result) {
                                dismissProgressDialog();

                                // Only allChannels lowers the count, clamped at 0. visibleChannels
                                // holds the same objects, so its loop needs only the flag.
                                for (IdolChannelInfo info : allChannels) {
                                    if (item.getArtist_idx().equals(info.getArtist_idx())) {
                                        info.setFavorite(false);
                                        info.setFavorites(info.getFavorites() > 0 ? info.getFavorites() - 1 : 0);
                                        break;
                                    }
                                }
                                for (IdolChannelInfo info : visibleChannels) {
                                    if (item.getArtist_idx().equals(info.getArtist_idx())) {
                                        info.setFavorite(false);
                                        break;
                                    }
                                }
                                if (channelAdapter != null) {
                                    channelAdapter.notifyDataSetChanged();
                                }

                                // DB update
                                realm.executeTransactionAsync(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.copyToRealmOrUpdate(item);
                                    }
                                }, new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        // Removes the same instance the header adapter reported.
                                        headerItems.remove(item);

                                        // The placeholder is put back when the last favorite goes.
                                        if (headerItems.size() == 0) {
                                            headerItems.add(null);
                                        }

                                        if (headerAdapter != null) {
                                            headerAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onResponseFail(int responseCode, String name, String message) {
                                dismissProgressDialog();
                            }
                        });
                    }
                }, null);
                dialog.show();
            }
        });
        childList.setAdapter(headerAdapter);

        // Starts the favorites request as soon as the strip adapter is bound.
        loadIdolList(0);


        // 배너 셋팅
        headerView.findViewById(R.id.layout_votes).setVisibility(View.GONE);

        final TextView bannerNow = (TextView) headerView.findViewById(R.id.text_banner_now);
        final TextView bannerTotal = (TextView) headerView.findViewById(R.id.text_banner_total);
        bannerNow.setText("" + 1);
        bannerTotal.setText("" + bannerList.size());
        final ViewPager viewPager = (ViewPager) headerView.findViewById(R.id.viewpager_vote);

        // 25 dp of total side space, matching the 12.5 dp padding each page adds on either side.
        int viewPagerMargin = CommonUtils.dpToPx(mAvailableContext, 25.0);


        // The pager height keeps a 336:96 ratio to the usable width, using integer division.
        // Example: width 1080 px and a margin of 75 px give 1005 * 96 / 336 = 287.
        int pagerHeight = ((CommonUtils.getScreenWidth(mAvailableContext) - viewPagerMargin) * 96) / 336;

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.height = pagerHeight;
        viewPager.setLayoutParams(layoutParams);

        // A negative page margin pulls neighbouring pages 18.5 dp closer, so their edges overlap.
        viewPager.setPageMargin(-CommonUtils.dpToPx(mAvailableContext, 18.5));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the huge pager position back to a banner number. Example: with 3 banners,
                // position 7 gives 7 % 3 + 1 = 2. With no banners getCount is 0, so no page is
                // selected and the modulo never sees a zero size.
                if (position == 0) {
                    bannerNow.setText("" + 1);
                } else {
                    bannerNow.setText("" + (position % bannerList.size() + 1));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        BannerPagerAdapter pagerAdaptor = new BannerPagerAdapter(mAvailableContext);
        viewPager.setAdapter(pagerAdaptor);

        // The top padding equals the top bar height plus the tab height, so the header starts
        // below those bars.
        headerView.setPadding(0,
                getResources().getDimensionPixelSize(R.dimen.home_top_bar_height) + getResources().getDimensionPixelSize(R.dimen.home_top_tab_height),
                0, 0);

        // No footer row. The header becomes the adapter's first row, which is why the span lookup
        // treats position 0 as full width.
        channelAdapter.setFooterEnabled(false);
        channelAdapter.setHeaderView(headerView, recyclerView);

    }

    /**
     * Builds each banner page on demand, mapping any pager position onto bannerList with a modulo
     * so the pager appears to loop.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private Context context;

        public BannerPagerAdapter(Context context) {
            this.context = context;
            LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // 배너가 있으면 무한 스크롤처럼 보이도록 최대값을 반환
            return bannerList == null || bannerList.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the LinearLayout returned by instantiateItem, so an identity
            // check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int pos) {

            // Example: with 4 banners, position 9 shows banner 9 % 4 = 1.
            final BannerInfo banner = bannerList.get(pos == 0 ? 0 : (pos % bannerList.size()));

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 12.5 dp of padding on each side. Together with the negative page margin, this sets
            // how much of the neighbouring banners shows.
            linearLayout.setPadding(CommonUtils.dpToPx(mAvailableContext, 12.5), 0, CommonUtils.dpToPx(mAvailableContext, 12.5), 0);

            RoundedImageView imageView = new RoundedImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The banner's action type picks the target, and its action data supplies the
                    // parameter. Unknown types do nothing on click.
                    if ("web_external".equals(banner.getAction_type())) {
                        String url = banner.getAction_data();
                        // Both an empty value and the literal text "null" count as no link.
                        if (TextUtils.isEmpty(url) || url.equals("null")) {
                            return;
                        }

                        if (!url.contains("://")) {
                            url = "http://" + url;
                        }

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);

                    } else if ("web_view".equals(banner.getAction_type())) {
                        String url = banner.getAction_data();
                        if (TextUtils.isEmpty(url) || url.equals("null")) {
                            return;
                        }

                        // 없으면 붙여줌.
                        if (!url.contains("://")) {
                            url = "http://" + url;
                        }

                        // The context check runs after the URL is prepared, because the in-app web
                        // screen needs a context.
                        if (mAvailableContext == null) {
                            return;
                        }

                        // The in-app web popup receives the URL plus a flag marking it as a
                        // banner.
                        Intent intent = new Intent(mAvailableContext, NoticePopupActivity.class);
                        intent.putExtra("is_post_banner", true);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else if ("category_content_view".equals(banner.getAction_type())) {

                        // The action data goes to the tag search screen as contest_idx.
                        final String contestIdx = banner.getAction_data();
                        if (TextUtils.isEmpty(contestIdx)) {
                            return;
                        }

                        if (mAvailableContext == null) {
                            return;
                        }

                        Intent intent = new Intent(mAvailableContext, SearchTagActivity.class);
                        intent.putExtra("contest_idx", contestIdx);
                        startActivity(intent);

                    } else if ("audio_content_view".equals(banner.getAction_type())) {
                        // The audio branch only checks that the action data is present.
                        final String audioIdx = banner.getAction_data();
                        if (TextUtils.isEmpty(audioIdx)) {
                            return;
                        }
                    } else if ("tag_content_view".equals(banner.getAction_type())) {
                        final String keyword = banner.getAction_data();
                        if (TextUtils.isEmpty(keyword)) {
                            return;
                        }

                        if (mAvailableContext == null) {
                            return;
                        }

                        // The same keyword is used as both the search key and the screen title.
                        Intent intent = new Intent(mAvailableContext, SearchTagActivity.class);
                        intent.putExtra("keyword", keyword);
                        intent.putExtra("title", keyword);
                        startActivity(intent);
                    } else if ("vote_view".equals(banner.getAction_type())) {
                        final String keyword = banner.getAction_data();
                        if (TextUtils.isEmpty(keyword)) {
                            return;
                        }

                        if (mAvailableContext == null) {
                            return;
                        }

                        // The action data is passed to the vote screen as its vote_hash.
                        Intent intent = new Intent(mAvailableContext, VoteActivity.class);
                        intent.putExtra("vote_hash", keyword);
                        startActivity(intent);
                    }

                }
            });

            // Glide loads the banner image source into the rounded view.
            Glide.with(context).load(banner.getData()).into(imageView);

            // The page must be added to the container and returned as the same object, because
            // isViewFromObject and destroyItem depend on that.
            collection.addView(linearLayout);

            return linearLayout;
        }
    }


    /**
     * Returns true before the layout manager exists or while the first visible item is the header
     * at position 0. It returns false once the list has scrolled past it.
     */
    @Override
    protected boolean isBackBlocked() {
        if (layoutManager == null || layoutManager.findFirstVisibleItemPosition() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each time the page is shown again, the list jumps to the top.
     */
    @Override
    protected void onPageShown() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * After the base call, the search bar is moved by the field this.scrollOffset, not by the
     * parameter of the same name.
     */
    @Override
    protected void scrollListBy(float scrollOffset) {
        super.scrollListBy(scrollOffset);
        if (searchLayout != null) {
            searchLayout.setTranslationY(this.scrollOffset);
        }
    }

    /**
     * Closes the search panel and returns true, or returns false if it was not open. Setting the
     * text to "" runs the filter, which restores every loaded channel and hides the empty notice.
     * Switching the top badge off lets the scroll listener page again.
     */
    public boolean closeSearch() {
        if (searchLayout.isShown()) {
            headerRoot.setVisibility(View.VISIBLE);
            headerSearch.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            channelAdapter.setShowTopBadge(false);
            searchInput.setText("");
            InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            return true;
        }
        return false;
    }

    /**
     * Request code 32 comes from the artist chooser and 33 from the channel detail screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 32) {
            if (resultCode == Activity.RESULT_OK) {
                // A confirmed choice reloads the favorites strip from the server.
                loadIdolList(0);
            }
        } else if (requestCode == 33) {
            // The detail screen reports a followed artist through the artist_idx extra. Anything
            // else, or an empty index, changes nothing.
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }

            String artistIdx = data.getStringExtra("artist_idx");
            if (TextUtils.isEmpty(artistIdx)) {
                return;
            }

            /*
            팔로우를 변경함
             */
            IdolChannelInfo channelToChange = null;
            // The count is raised once, through allChannels. The matching object in
            // visibleChannels is the same instance, so its loop only sets the flag.
            for (IdolChannelInfo channelInfo : allChannels) {
                if (artistIdx.equals(channelInfo.getArtist_idx())) {
                    channelToChange = channelInfo;
                    channelInfo.setFavorite(true);
                    channelInfo.setFavorites(channelInfo.getFavorites() + 1);
                    break;
                }
            }

            for (IdolChannelInfo channelInfo : visibleChannels) {
                if (artistIdx.equals(channelInfo.getArtist_idx())) {
                    channelInfo.setFavorite(true);
                    break;
                }
            }

            if (channelAdapter != null) {
                channelAdapter.notifyDataSetChanged();
            }

            // The header is updated only if the artist is among the loaded channels.
            if (channelToChange != null) {
                // add header
                boolean exist = false;
                for (Artwork item : headerItems) {
                    if (item != null && channelToChange.getArtist_idx().equals(item.getArtist_idx())) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    // The placeholder is dropped before the first real entry goes in.
                    if (headerItems.size() == 1 && headerItems.get(0) == null) {
                        headerItems.clear();
                    }

                    final Artwork artwork = new Artwork();
                    artwork.setArtist_idx(channelToChange.getArtist_idx());
                    artwork.setName(channelToChange.getName());
                    artwork.setCover_img(channelToChange.getCover_img());
                    artwork.setDescription(channelToChange.getDescription());
                    artwork.setFavorite(true);
                    // New favorites go to the front of the strip.
                    headerItems.add(0, artwork);

                    if (headerAdapter != null) {
                        headerAdapter.notifyDataSetChanged();
                    }

                    // The new artwork is written to Realm synchronously.
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.copyToRealmOrUpdate(artwork);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The search button opens the panel. The close button was wired in onCreateView.
        switch (view.getId()) {
            case R.id.button_search:
                if (!searchLayout.isShown()) {
                    headerRoot.setVisibility(View.GONE);
                    headerSearch.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    // The top badge also stops the scroll listener from loading more pages while
                    // searching.
                    channelAdapter.setShowTopBadge(true);

                    // Focus and the soft keyboard are requested 200 ms after the panel is made
                    // visible.
                    searchInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchInput.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 200);
                }
                break;

            case R.id.button_search_close:
                closeSearch();
                break;
        }
    }

    /**
     * The view is inflated and set up only on the first call. Later calls detach the same rootView
     * from its old parent so it can be returned again.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_feed_idol, container, false);
            searchLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_room_search);
            rootView.findViewById(R.id.button_search_close).setOnClickListener(this);

            // A refresh resets the paging marker and the scroll offset, which uses the -1
            // sentinel. loading is set true so the scroll listener cannot start a load during the
            // reload. The swipe spinner stops at once, and the progress dialog from
            // loadChannelPage takes its place.
            initSwipeRefresh();
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    lastRequestedPosition = -1;
                    scrollOffset = -1;
                    loading = true;
                    visibleChannels.clear();
                    if (channelAdapter != null) {
                        channelAdapter.notifyDataSetChanged();
                        channelAdapter.refreshViewMode();
                    }
                    swipeRefresh.setRefreshing(false);
                    // Page 0 also clears allChannels inside loadChannelPage. Favorites are
                    // reloaded alongside.
                    loadChannels(0);
                    loadIdolList(0);
                }
            });

            setupSearchViews();
            getAvailableActivity(new BaseAvailableFragment.AvailableActivityListener() {
                @Override
                public void onAvailable(Context context) {
                    // Setting lastPosition to the top bar height turns on the offset tracking in
                    // the scroll listener.
                    lastPosition = getResources().getDimensionPixelSize(R.dimen.home_top_bar_height);
                    recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
                    recyclerView.setHasFixedSize(true);
                    layoutManager = new GridLayoutManager(mAvailableContext, 2);
                    // Position 0, the header, spans both columns. Position 1 also spans both when
                    // the first visible channel is null. Every other cell takes one of the two
                    // columns.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            boolean isHeader = position == 0;
                            boolean isHeaderVisible = position == 1 && visibleChannels.get(0) == null;

                            if (isHeader || isHeaderVisible) {
                                return 2;
                            }
                            return 1;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addOnScrollListener(scrollListener);

                    // item decoration
                    GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(CommonUtils.dpToPx(mAvailableContext, 10.0), 2);
                    decoration.setIncludeEdge(true);
                    recyclerView.addItemDecoration(decoration);
                    // The lists are created here, before the adapter and the header that both use
                    // them.
                    visibleChannels = new ArrayList<>();
                    allChannels = new ArrayList<>();

                    channelAdapter = new IdolChannelAdapter(mAvailableContext, visibleChannels);
                    // setupHeader needs channelAdapter to exist, so the adapter is created first.
                    // Afterwards it is attached to the list.
                    setupHeader();
                    recyclerView.setAdapter(channelAdapter);
                    channelAdapter.setListener(new IdolChannelAdapter.OnIdolActionListener() {
                        @Override
                        public void onItemClick(int position) {

                            Intent intent = new Intent(mAvailableContext, IdolDetailActivity.class);
                            intent.putExtra("idol_channel_info", (Parcelable) visibleChannels.get(position));
                            startActivityForResult(intent, 33);
                        }

                        @Override
                        public void onFavoriteChanged(int position, final boolean favorite) {
                            // 팔로잉 변경 처리
                            final IdolChannelInfo channel = visibleChannels.get(position);

                            if (CommonUtils.showGuestPopup(getLifecycleActivity())) {
                                channel.setFavorite(!favorite);
                                channelAdapter.notifyDataSetChanged();
                                return;
                            }

                            if (channel.isFavorite() == favorite) {
                                return;
                            }

                            showProgressDialog();

                            Map<String, Object> body = new HashMap<>();
                            ArrayList<Integer> idols = new ArrayList<>();
                            try {
                                idols.add(Integer.parseInt(channel.getArtist_idx()));
                            } catch (Exception e) {
                            }
                            body.put("artist_idxs", idols);
                            Call<JsonObject> call;
                            // The body has the same shape for adding and removing. Only the
                            // endpoint changes.
                            if (favorite) {
                                call = mRestrulApiService.getApi().addFavoriteArtist(body);

                            } else {
                                call = mRestrulApiService.getApi().removeFavoriteArtists(body);
                            }

                            requestAPI(call, new BaseApiFragment.ResponseCallback() {
                                @Override
                                public void onResponseSuccess(JsonObject result) {
                                    dismissProgressDialog();

                                    // Adding a favorite also puts the artist at the front of the
                                    // header strip, unless it is already there, and stores it in
                                    // Realm.
                                    if (favorite) {
                                        boolean exist = false;
                                        for (Artwork item : headerItems) {
                                            if (item != null && channel.getArtist_idx().equals(item.getArtist_idx())) {
                                                exist = true;
                                                break;
                                            }
                                        }

                                        if (!exist) {
                                            if (headerItems.size() == 1 && headerItems.get(0) == null) {
                                                headerItems.clear();
                                            }

                                            final Artwork artwork = new Artwork();
                                            artwork.setArtist_idx(channel.getArtist_idx());
                                            artwork.setName(channel.getName());
                                            artwork.setCover_img(channel.getCover_img());
                                            artwork.setDescription(channel.getDescription());
                                            artwork.setFavorite(true);
                                            headerItems.add(0, artwork);

                                            if (headerAdapter != null) {
                                                headerAdapter.notifyDataSetChanged();
                                            }

                                            realm.executeTransaction(new Realm.Transaction() {
                                                @Override
                                                public void execute(Realm realm) {
                                                    realm.copyToRealmOrUpdate(artwork);
                                                }
                                            });
                                        }

                                        // The count is raised, and an analytics event named after
                                        // the artist index is recorded. Failures in that tracking
                                        // are swallowed.
                                        channel.setFavorites(channel.getFavorites() + 1);
                                        try {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("user_idx", AppPrefs.getLoginIdx(mAvailableContext));
                                            AnalyticsHelper.getInstance(mAvailableContext).trackEvent("amz_idolroom_favorite_" + channel.getArtist_idx(), bundle);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        // Removal finds the header entry, marks it not favorite,
                                        // writes it to Realm asynchronously, and drops it from the
                                        // strip only after that write succeeds.
                                        for (final Artwork artwork : headerItems) {
                                            if (artwork != null && channel.getArtist_idx().equals(artwork.getArtist_idx())) {
                                                artwork.setFavorite(false);
                                                realm.executeTransactionAsync(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        realm.copyToRealmOrUpdate(artwork);
                                                    }
                                                }, new Realm.Transaction.OnSuccess() {
                                                    @Override
                                                    public void onSuccess() {
                                                        headerItems.remove(artwork);

                                                        // 마지막 남은 게 없을 때, add button을 넣어줌.
                                                        if (headerItems.size() == 0) {
                                                            headerItems.add(null);
                                                        }

                                                        if (headerAdapter != null) {
                                                            headerAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                                // Stops at the first matching entry.
                                                break;
                                            }
                                        }

                                        // The count is clamped at 0, so it never goes negative.
                                        channel.setFavorites(channel.getFavorites() > 0 ? channel.getFavorites() - 1 : 0);
                                        try {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("user_idx", AppPrefs.getLoginIdx(mAvailableContext));
                                            AnalyticsHelper.getInstance(mAvailableContext).trackEvent("amz_idolroom_unfavorite_" + channel.getArtist_idx(), bundle);
                                        } catch (Exception e) {
                                        }
                                    }

                                    // The model flag matches the requested state only after the
                                    // server accepts the change.
                                    channel.setFavorite(favorite);
                                    channelAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onResponseFail(int responseCode, String name, String message) {
                                    dismissProgressDialog();

                                    // On failure the flag is forced back to the opposite of the
                                    // request, and the grid is redrawn.
                                    channel.setFavorite(!favorite);
                                    channelAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });

                    // The same receiver is registered for four actions. The single unregister in
                    // onDestroyView removes all of them.
                    LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
                    LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));
                    LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_REPLY_CHANGE"));
                    LocalBroadcastManager.getInstance(mAvailableContext).registerReceiver(followReceiver, new IntentFilter("com.britevia.amazer.ACTION_FEED_NEXT_LIST"));

                    // The first page loads once the list, adapter and header are ready.
                    loadChannels(0);
                }
            });

        } else {
            // Detaches the kept view from its previous parent before it is returned again.
            if (rootView.getParent() != null && rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            channelAdapter.notifyDataSetChanged();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the receiver registered in onAvailable.
        LocalBroadcastManager.getInstance(mAvailableContext).unregisterReceiver(followReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 검색 패널이 펼쳐져 있으면 키보드를 숨긴다.
     */
    public void hideSearchKeyboard() {
        // Unlike closeSearch, this leaves the panel and the current filter as they are.
        if (searchLayout.isShown()) {
            InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }
}
