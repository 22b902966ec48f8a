/*
 * Shows idol channels in a two-column grid with a full-width header, loading them from the server
 * in pages of pageSize, with pull-to-refresh, scroll-triggered paging and a local text filter.
 * requestChannels fills allChannels with every channel loaded since the last reset and
 * visibleChannels with what the adapter draws; the search watcher rebuilds visibleChannels from
 * allChannels without a request. Favorite toggles follow two paths: in guest mode they are kept in
 * favoriteList and saved to preferences as JSON, otherwise they go to the server and are rolled
 * back on failure. setResult(RESULT_OK) tells the caller that favorites changed, including after a
 * detail screen opened with request code 33 returns an artist.
 */
package com.britevia.amazer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Artwork;
import app.model.Challenge;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.GridSpacingItemDecoration;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.feed.IdolChannelAdapter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class IdolRoomsActivity extends ApiBaseActivity implements View.OnClickListener {

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    protected Realm realm;
    private View emptyView;
    private GridLayoutManager layoutManager;
    /**
     * Running sum of vertical scroll deltas; a positive value means the list has moved away from
     * the top, which turns the app bar shadow on.
     */
    private long scrollOffset;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;

    private IdolChannelAdapter adapter;
    /**
     * Reassigned in onCreate; source list for the search filter.
     */
    private ArrayList<IdolChannelInfo> allChannels = new ArrayList<>();
    /**
     * The adapter holds this same list object, so it is changed in place with clear and add
     * followed by notifyDataSetChanged, never replaced. Its size is the offset of the next page
     * request.
     */
    private ArrayList<IdolChannelInfo> visibleChannels;
    /**
     * Set before a request and cleared in both response callbacks, so scrolling cannot start a
     * second page request while one is pending.
     */
    private boolean loading;
    /**
     * Guest-mode favorites; stays null until loaded from preferences or until the first add.
     */
    private ArrayList<Artwork> favoriteList;
    /**
     * Read once in onCreate from the guest-mode preference and never changed afterwards.
     */
    private boolean idolChoiceMode;

    /**
     * Whether the keyboard was open at the last layout pass, so the layout listener can detect the
     * moment it closes.
     */
    private boolean keyboardShown;
    private EditText searchEdit;
    private ConstraintLayout searchLayout;
    private ImageView shadowView;
    /**
     * A response with fewer elements than this is treated as the last page.
     */
    private int pageSize = 250;

    /**
     * Highest last-visible position that has already triggered a load, or -1 for none. After a
     * short page it is set to visibleChannels.size(), so a further load needs a last visible
     * position beyond that.
     */
    private int lastLoadedPosition = -1;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dy is positive when scrolling down, so the sum returns to zero only when the list is
            // back at its top.
            scrollOffset += dy;
            if (scrollOffset > 0) {
                shadowView.setAlpha(0.8f);
            } else {
                shadowView.setAlpha(0.0f);
            }

            // Paging is skipped while the adapter's top badge flag is set; hideSearch clears that
            // flag.
            if (adapter.isShowTopBadge())
                return;

            // Loads only when the last visible position reaches the final adapter item, and
            // position 0 alone does not count. Example: with 12 adapter items and position 11
            // visible, a page is requested once and lastLoadedPosition becomes 11, so scrolling
            // back and forth at 11 does not request it again.
            if (layoutManager.findLastVisibleItemPosition() > 0 && layoutManager.findLastVisibleItemPosition() >= recyclerView.getAdapter().getItemCount() - 1) {
                if (!loading) {
                    if (layoutManager.findLastVisibleItemPosition() > lastLoadedPosition) {
                        lastLoadedPosition = layoutManager.findLastVisibleItemPosition();
                        loading = true;
                        // Example: after one full page the list holds 250 channels, so the next
                        // request starts at offset 250.
                        requestChannels(visibleChannels.size());
                    }
                }
            }
        }
    };


    /**
     * Registered in onCreate for four local broadcast actions and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_idol_rooms);
        // Favorites must be loaded before the first request so hasFavorite can mark matching
        // channels on the first page.
        idolChoiceMode = AppGlobals.AppPrefs.isGuestMode(this);
        if (idolChoiceMode)
            loadFavoritesFromPrefs();

        realm = Realm.getDefaultInstance();
        emptyView = findViewById(R.id.layout_empty);
        searchLayout = (ConstraintLayout) findViewById(R.id.layout_search);
        shadowView = (ImageView) findViewById(R.id.iv_appbar_shadow);

        findViewById(R.id.button_search_close).setOnClickListener(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#E84074"));
        // Places the refresh spinner below the combined height of the top bar and tab row.
        swipeRefresh.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(R.dimen.home_top_bar_height) + getResources().getDimensionPixelSize(R.dimen.home_top_tab_height));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and sets loading so no scroll-triggered load runs before the fresh
                // first page arrives. The spinner is stopped at once because requestChannels(0)
                // shows its own progress dialog.
                lastLoadedPosition = -1;
                loading = true;
                visibleChannels.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    adapter.refreshViewMode();
                }
                swipeRefresh.setRefreshing(false);
                requestChannels(0);
            }
        });

        setupSearch();

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        // Two spans per row. Position 0 is the header and takes both columns; position 1 also
        // takes both when the first entry of visibleChannels is null; every other cell takes one.
        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean emptyCard = false;
                boolean headerCard = false;
                if (position == 0) {
                    headerCard = true;
                }
                if (position == 1) {
                    if (visibleChannels.get(0) == null)
                        emptyCard = true;
                }

                return headerCard || emptyCard ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        // 10 dp gaps between the two columns and, with edges included, at the outer sides as well.
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(CommonUtils.dpToPx(this, 10.0), 2);
        decoration.setIncludeEdge(true);
        recyclerView.addItemDecoration(decoration);

        visibleChannels = new ArrayList<>();
        allChannels = new ArrayList<>();

        // The adapter must exist before requestChannels runs, because that method calls
        // notifyDataSetChanged on it.
        adapter = new IdolChannelAdapter(this, visibleChannels);
        setupHeader();

        recyclerView.setAdapter(adapter);
        adapter.setListener(new IdolChannelAdapter.OnIdolActionListener() {
            @Override
            public void onItemClick(int pos) {
                Intent i = new Intent(IdolRoomsActivity.this, IdolDetail2Activity.class);
                // Request code 33 is the one onActivityResult checks for an artist marked as
                // favorite in the detail screen.
                i.putExtra("idol_channel_info", (Parcelable) visibleChannels.get(pos));
                startActivityForResult(i, 33);
            }

            @Override
            public void onFavoriteChanged(int pos, boolean favorite) {
                IdolChannelInfo info = visibleChannels.get(pos);
                // In guest mode updateFavorite returns false only when removing the last remaining
                // favorite; the item's flag is then set back to its previous state and the grid
                // redrawn.
                if (idolChoiceMode) {
                    if (!updateFavorite(favorite, info)) {
                        showInfoDialog(getString(R.string.idol_choice_almost_one));
                        info.setFavorite(!favorite);
                        adapter.notifyDataSetChanged();
                    }
                    setResult(RESULT_OK);
                    return;
                }

                // In logged-in mode nothing is sent when the item already has the requested state.
                if (info.isFavorite() == favorite)
                    return;

                showProgressDialog();
                Map<String, Object> param = new HashMap<>();
                ArrayList<Integer> artists = new ArrayList<>();

                // If the artist index is not a number the list stays empty and the request is
                // still sent with an empty artist_idxs list.
                try {
                    artists.add(Integer.parseInt(info.getArtist_idx()));
                } catch (Exception ex) {
                }


                param.put("artist_idxs", artists);
                Call<JsonObject> call;
                if (favorite) {
                    call = mRestrulApiService.getApi().addFavoriteArtist(param);
                }
                else
                {
                    call = mRestrulApiService.getApi().removeFavoriteArtists(param);
                }
                // The favorite flag and count change only after the server accepts the change; on
                // failure the flag is set to the opposite of the requested state so the toggle
                // shown in the grid is undone.
                requestAPI(call, new ApiResponseListener() {
                    @Override
                    public void onResponseSuccess(JsonObject response) {
                        dismissProgressDialog();
                        if (favorite) {
                            info.setFavorites(info.getFavorites() + 1);
                            Bundle bundle = new Bundle();
                            bundle.putString("user_idx", AppGlobals.AppPrefs.getLoginIdx(IdolRoomsActivity.this));
                            AnalyticsHelper.getInstance(IdolRoomsActivity.this).trackEvent("amz_idolroom_favorite_" + info.getArtist_idx(), bundle);

                            // Mission 11 is checked only after adding a favorite; a completed
                            // challenge opens the mission-complete screen.
                            MissionManager.getInstance(IdolRoomsActivity.this).checkReward(11, new MissionManager.MissionRewardCallback() {
                                @Override
                                public void onSuccess(boolean completed, Challenge challenge) {
                                    if (completed)
                                        CommonUtils.startMissionComplete(IdolRoomsActivity.this, challenge.getTitle(), challenge.getSuccess_message());
                                }

                                @Override
                                public void onFail() {

                                }
                            });
                        } else {
                            // The count is floored at 0, so removing a favorite from an item
                            // showing 0 keeps 0.
                            info.setFavorites(info.getFavorites() > 0 ? info.getFavorites() - 1 : 0);
                            Bundle bundle = new Bundle();
                            bundle.putString("user_idx", AppGlobals.AppPrefs.getLoginIdx(IdolRoomsActivity.this));
                            AnalyticsHelper.getInstance(IdolRoomsActivity.this).trackEvent("amz_idolroom_unfavorite_" + info.getArtist_idx(), bundle);
                        }
                        info.setFavorite(favorite);
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onResponseFail(int code, String msg, String url) {
                        dismissProgressDialog();

                        info.setFavorite(!favorite);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });


        // The same receiver is registered under four filters; the single unregisterReceiver call
        // in onDestroy removes all four.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.britevia.amazer.ACTION_REPLY_CHANGE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.britevia.amazer.ACTION_FEED_NEXT_LIST"));

        // First page, offset 0.
        requestChannels(0);
    }

    private void setupSearch() {
        searchEdit = (EditText) findViewById(R.id.et_search);

        // Runs on every layout pass of the window. When the keyboard goes from visible to hidden,
        // the search bar is closed without asking the input method to hide again.
        searchEdit.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isKeyboardVisible(searchEdit.getRootView())) {
                            keyboardShown = true;
                        } else {
                            if (keyboardShown) {
                                hideSearch(false);
                            }

                            keyboardShown = false;
                        }
                    }
                });

        searchLayout = (ConstraintLayout) findViewById(R.id.layout_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters only channels already loaded into allChannels, matching
                // case-insensitively on the name first and then on the channel's keywords. Null
                // entries are skipped, each channel is added at most once, and an empty query
                // restores the full list.
                visibleChannels.clear();

                if (TextUtils.isEmpty(s.toString())) {
                    visibleChannels.addAll(allChannels);

                } else {
                    for (IdolChannelInfo info : allChannels) {
                        if (info == null)
                            continue;

                        if (info.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                            visibleChannels.add(info);
                            continue;
                        }

                        if (info.containKeyword(s.toString().toLowerCase())) {
                            visibleChannels.add(info);
                        }
                    }
                }

                // The empty view is shown when the filter matches nothing, and hidden otherwise.
                if (visibleChannels.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.isShown();
                    emptyView.setVisibility(View.GONE);
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void requestChannels(int offset) {
        // The keyword is always null on this path, so the server is queried without a search term.
        requestChannels(null, offset);
    }

    private void requestChannels(String keyword, int offset) {
        // Offset 0 starts over: both lists are cleared and the grid redrawn before the request,
        // and a blocking progress dialog is shown only for this first page.
        if (offset == 0) {
            allChannels.clear();
            visibleChannels.clear();
            adapter.notifyDataSetChanged();
            showProgressDialog();
        }

        Call<JsonObject> callRequestList = mRestrulApiService.getApi().searchArtistChannels(keyword, offset, pageSize);
        requestAPI(callRequestList, new ApiResponseListener() {
            @Override
            public void onResponseSuccess(JsonObject response) {
                JsonElement dataElem = getJsonData(response);
                // A response whose data is missing or not an array adds nothing, but the loading
                // flag is still cleared and the dialog dismissed below.
                if (dataElem != null && dataElem.isJsonArray()) {
                    JsonArray jsonArray = dataElem.getAsJsonArray();
                    Iterator<JsonElement> iter = jsonArray.iterator();

                    Gson gson = new Gson();
                    while (iter.hasNext()) {
                        JsonElement element = iter.next();
                        // Each element is parsed on its own with Gson. setKeywordsList is called
                        // on each channel before it is listed, and in guest mode channels already
                        // in favoriteList are marked as favorites.
                        IdolChannelInfo idolChannelInfo = gson.fromJson(element, IdolChannelInfo.class);
                        if (idolChannelInfo != null) {
                            idolChannelInfo.setKeywordsList();
                            if (idolChoiceMode) {
                                if (hasFavorite(idolChannelInfo.getArtist_idx()))
                                    idolChannelInfo.setFavorite(true);
                            }
                            // The same object goes into both lists, so a later change through one
                            // list shows in the other.
                            allChannels.add(idolChannelInfo);
                            visibleChannels.add(idolChannelInfo);
                        }
                    }

                    // Example: a page of 40 channels when 250 were asked for marks the end of the
                    // data.
                    if (jsonArray.size() < pageSize) {
                        lastLoadedPosition = visibleChannels.size();
                    }
                    adapter.notifyDataSetChanged();
                }

                loading = false;
                dismissProgressDialog();
            }

            @Override
            public void onResponseFail(int code, String msg, String url) {
                loading = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Expects a JSON array of objects with artist_idx, cover_img and name; optString turns a
     * missing key into an empty string. A parse error stops the loop, leaving favoriteList with
     * the entries read so far, or null if the array itself failed to parse.
     */
    private void loadFavoritesFromPrefs() {
        String favoriteInfo = AppGlobals.AppPrefs.getGuestFavoriteArtistInfos(this);
        if (!TextUtils.isEmpty(favoriteInfo)) {
            try {
                JSONArray jsonArray = new JSONArray(favoriteInfo);
                favoriteList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Artwork artwork = new Artwork();
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String artist_idx = jsonObject.optString("artist_idx");
                    String cover_img = jsonObject.optString("cover_img");
                    String name = jsonObject.optString("name");

                    artwork.setArtist_idx(artist_idx);
                    artwork.setCover_img(cover_img);
                    artwork.setName(name);

                    favoriteList.add(artwork);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Duplicates are ignored by artist index, and preferences are rewritten after each add.
     */
    private void addFavorite(IdolChannelInfo idolChannelInfo) {
        if (favoriteList == null)
            favoriteList = new ArrayList<>();

        if (hasFavorite(idolChannelInfo.getArtist_idx()))
            return;

        Artwork artwork = new Artwork();
        artwork.setArtist_idx(idolChannelInfo.getArtist_idx());
        artwork.setCover_img(idolChannelInfo.getCover_img());
        artwork.setName(idolChannelInfo.getName());
        favoriteList.add(artwork);

        saveFavorites();
    }

    /**
     * Linear scan comparing artist indexes with equals; a null or empty list means no match.
     */
    private boolean hasFavorite(String artist_idx) {
        if (favoriteList == null || favoriteList.size() == 0) {
            return false;
        }

        for (Artwork artwork : favoriteList) {
            if (artwork.getArtist_idx().equals(artist_idx))
                return true;
        }
        return false;
    }

    /**
     * A null list reports success. A list with one entry refuses any removal, even of an artist it
     * does not contain. Otherwise the first matching entry is removed, and the loop breaks right
     * away because the list was changed during the for-each.
     */
    private boolean removeFavorite(String artist_idx) {
        if (favoriteList == null)
            return true;

        // at least one favorite must stay selected
        if (favoriteList.size() == 1)
            return false;

        for (Artwork fav : favoriteList) {
            if (fav.getArtist_idx().equals(artist_idx)) {
                favoriteList.remove(fav);
                break;
            }
        }

        // Saves even when no entry matched.
        saveFavorites();
        return true;
    }


    /**
     * Writes the preference only when favoriteList has at least one entry, so an empty list leaves
     * the previously saved value in place. Two favorites produce a JSON array of two objects with
     * the same three keys loadFavoritesFromPrefs reads.
     */
    private void saveFavorites() {
        boolean save = false;

        JSONArray dataArray = new JSONArray();
        for (Artwork artwork : favoriteList) {
            try {
                save = true;
                JSONObject favObject = new JSONObject();
                favObject.put("artist_idx", artwork.getArtist_idx());
                favObject.put("cover_img", artwork.getCover_img());
                favObject.put("name", artwork.getName());
                dataArray.put(favObject);
            } catch (Exception ex) {
            }
        }

        if (save)
            AppGlobals.AppPrefs.setGuestFavoriteArtistInfos(this, dataArray.toString());
    }

    /**
     * Returns false only when a removal was refused; adding always reports success.
     */
    private boolean updateFavorite(boolean add, IdolChannelInfo info) {
        if (add) {
            addFavorite(info);
        } else {
            if (!removeFavorite(info.getArtist_idx())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the root view's bottom with the bottom of the visible window frame, which the soft
     * keyboard shrinks. Example: at density 3 the threshold is 300 px, so 800 px hidden counts as
     * a keyboard and 60 px does not.
     */
    private boolean isKeyboardVisible(View view) {
        Rect r = new Rect();

        view.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = view.getResources().getDisplayMetrics();

        int heightDiff = view.getBottom() - r.bottom;
        /* Threshold size: dp */
        final float isKeyboardShowing = 100 * dm.density;

        boolean hasKeyboard = heightDiff > isKeyboardShowing;

        return hasKeyboard;
    }

    /**
     * The header is inflated with no parent and handed to the adapter with the RecyclerView before
     * the adapter is attached; the footer is turned off.
     */
    private void setupHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.row_idol_rooms_header, null);
        adapter.setFooterEnabled(false);
        adapter.setHeaderView(headerView, recyclerView);
    }

    /**
     * Used by the close button and Back; also hides the keyboard.
     */
    public boolean closeSearch() {
        return hideSearch(true);
    }

    /**
     * Returns true only if the search bar was showing and has been closed. Clearing the text fires
     * the watcher, which restores the full channel list.
     */
    public boolean hideSearch(boolean hideKeyboard) {
        if (searchLayout.isShown()) {
            searchLayout.setVisibility(View.GONE);

            adapter.setShowTopBadge(false);
            searchEdit.setText("");

            if (hideKeyboard) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Marks the returned artist as favorite and adds one to its count. The count is raised
        // only in allChannels, and since both lists hold the same objects the visible entry shows
        // it too.
        if (requestCode == 33 && resultCode == RESULT_OK) {
            if (data == null)
                return;

            String artist_idx = data.getStringExtra("artist_idx");

            if (!TextUtils.isEmpty(artist_idx)) {
                IdolChannelInfo favoriteInfo = null;
                for (IdolChannelInfo info : allChannels) {
                    if (artist_idx.equals(info.getArtist_idx())) {
                        info.setFavorite(true);
                        info.setFavorites(info.getFavorites() + 1);
                        favoriteInfo = info;
                        break;
                    }
                }

                for (IdolChannelInfo info : visibleChannels) {
                    if (artist_idx.equals(info.getArtist_idx())) {
                        info.setFavorite(true);
                        break;
                    }

                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (favoriteInfo != null) {
                    // In guest mode also records the artist in the local favorites list, and tells
                    // the caller that something changed.
                    if (idolChoiceMode)
                        updateFavorite(true, favoriteInfo);
                    // Only reached when the artist was found in allChannels.
                    setResult(RESULT_OK);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first Back press closes an open search bar instead of leaving the screen.
        if (closeSearch()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.button_search:
                // Opening does nothing if the bar is already visible. Focus and the soft keyboard
                // are requested 200 ms after the bar is made visible.
                if (!searchLayout.isShown()) {
                    searchLayout.setVisibility(View.VISIBLE);
                    searchEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEdit.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 200);
                }
                break;
            case R.id.button_search_close:
                closeSearch();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // One call removes the receiver for all four filters registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        if (realm != null)
            realm.close();
    }
}
