/*
 * Shows a three-column grid of artists, read from a local Realm copy of the catalogue, from which
 * the user picks favorites. On start it shows any stored catalogue and asks the server for changes
 * since the stored update time; a non-empty reply replaces every stored Artwork row and refills
 * the grid. Typing in the search box re-queries Realm by name or keywords. Picks live on each
 * row's isCheck flag. When loggedIn is true they are also kept in selectedArtists and written to
 * preferences; otherwise the difference from the stored favorites is sent to the server and then
 * copied into Realm.
 */
package com.britevia.amazer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.GridSpacingItemDecoration;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.UserInfo;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.feed.IdolChoiceAdapter;
import app.model.Artwork;
import app.model.Challenge;

import dialogs.InfoDialog;
import dialogs.InputDialog;

import com.google.gson.reflect.TypeToken;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Buttons are dispatched by view id in onClick. The receiver and filterArtists reach the OK branch
 * of onClick by calling performClick on button_ok, so that branch is the single place where picks
 * are saved and the screen is finished.
 */
public class IdolChoiceActivity extends ApiBaseActivity implements View.OnClickListener {

    /**
     * The adapter renders artistList, the same list instance passed to its constructor, and the
     * position given to onItemClick is used directly as an index into artistList.
     */
    private IdolChoiceAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds the grid rows. filterArtists clears it and refills it, keeping at most one row per
     * artist_idx. The isCheck flags on these rows are the selection state that onClick reads.
     */
    private ArrayList<Artwork> artistList;

    /**
     * Opened in onCreate and closed in onDestroy. Every query, transaction and change listener in
     * this class goes through this instance.
     */
    private Realm realm;
    /**
     * The most recent asynchronous query. It is kept so that the next filterArtists call can
     * detach its listener first, which stops an older, slower search from adding rows after a
     * newer search has cleared the list.
     */
    private RealmResults<Artwork> currentArtworks;

    private Button okButton;
    private ConstraintLayout returnRootLayout;
    private ConstraintLayout emptyLayout;
    private View headerView;
    private ImageView appbarShadow;

    private EditText searchEdit;
    private AppCompatImageButton searchRefreshButton;

    /**
     * Set by the layout listener on the search field. While it is true, the header stays hidden
     * and isListAtTop reports true.
     */
    private boolean keyboardVisible;
    private boolean isFirstTime;
    private GridLayoutManager layoutManager;
    /**
     * Stays -1 until the header's first layout pass reports a height. Until then the scroll
     * listener leaves the app bar shadow alone.
     */
    private int headerHeight = -1;

    /**
     * Holds the result of AppPrefs.isGuestMode. When true, picks are kept in selectedArtists and
     * preferences instead of being sent to the server.
     */
    private boolean loggedIn;

    /**
     * Created only when loggedIn is true, so every use of it sits behind a loggedIn check. Entries
     * are matched by artist_idx, never by object identity, because restored entries are separate
     * objects from the rows in artistList.
     */
    private ArrayList<Artwork> selectedArtists;

    /**
     * Read from the "guest_first" extra. It enables the automatic pick of preSelectedArtistIdx,
     * the bias-artist save and extra analytics, and it makes the back button ask for confirmation.
     */
    private boolean guestFirst;
    private boolean noFavoriteIdol;

    /**
     * Read from the "pre_select_artist_idx" extra. The install broadcast can overwrite it later.
     * In guestFirst mode it is returned to the caller under "pre_selected_artist_idx".
     */
    private String preSelectedArtistIdx;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy. The
     * "sub_data" extra is stored before any check, so a value that arrives before the catalogue
     * loads can still be picked up by the next unfiltered pass of filterArtists.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.britevia.amazer.ACTION_INSTALL_CONVERSION_DATA".equals(action)) {
                preSelectedArtistIdx = intent.getStringExtra("sub_data");
                // An empty value or a false loggedIn ends handling here, but the stored value
                // remains for filterArtists to check.
                if(TextUtils.isEmpty(preSelectedArtistIdx) || !loggedIn)
                    return;

                if(guestFirst) {
                    // Only artists already in artistList can match. If the list is still empty,
                    // nothing happens here and the auto-select in filterArtists covers that case
                    // instead.
                    for(Artwork artist : artistList) {
                        if(preSelectedArtistIdx.equals(artist.getArtist_idx())) {
                            boolean exists = false;
                            for(Artwork selectedArtist : selectedArtists) {
                                if(preSelectedArtistIdx.equals(selectedArtist.getArtist_idx())) {
                                    exists = true;
                                    break;
                                }
                            }
                            if(!exists) {
                                selectedArtists.add(artist);
                                // Simulates OK, which saves selectedArtists to preferences and
                                // finishes the activity. The grid is not redrawn first.
                                findViewById(R.id.button_ok).performClick();
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Guest picks are restored and the intent flags are read before the adapter and the first
     * query are set up, because the filterArtists callback reads selectedArtists, guestFirst and
     * preSelectedArtistIdx. Any stored catalogue is shown at once, and the network fetch then
     * refreshes it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_idol_choice);

        CommonUtils.dpToPx(this, 53.0);

        preSelectedArtistIdx = getIntent().getStringExtra("pre_select_artist_idx");

        loggedIn = AppGlobals.AppPrefs.isGuestMode(this);
        if(loggedIn) {
            selectedArtists = new ArrayList<>();
            // Expects a JSON array of objects with artist_idx, cover_img and name, the same shape
            // onClick writes. For example, two stored objects restore as two Artwork entries, and
            // only the first has isCheck set.
            String json = AppPrefs.getGuestFavoriteArtistInfos(this);
            if(!TextUtils.isEmpty(json)) {
                // If parsing fails partway through, the entries already added remain in
                // selectedArtists and the rest are dropped without notice.
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    for(int i=0;i<jsonArray.length();i++) {
                        Artwork artwork = new Artwork();

                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String idx = jsonObject.optString("artist_idx");
                        String coverImg = jsonObject.optString("cover_img");
                        String name = jsonObject.optString("name");
                        artwork.setArtist_idx(idx);
                        artwork.setCover_img(coverImg);
                        artwork.setName(name);

                        // The first stored entry is the one onClick saved as the bias artist via
                        // selectedArtists.get(0), so it is restored as checked.
                        if(i==0) {
                            artwork.isCheck = true;
                        }

                        selectedArtists.add(artwork);
                    }
                }catch (Exception e) {

                }
            }
        }

        guestFirst = getIntent().getBooleanExtra("guest_first", false);

        noFavoriteIdol = getIntent().getBooleanExtra("no_favorite_idol", false);

        TextView descTextView = (TextView) findViewById(R.id.text_empty_desc);
        descTextView.setText(Html.fromHtml(getString(R.string.idol_search_noresult_desc)));

        appbarShadow = (ImageView) findViewById(R.id.iv_appbar_shadow);
        returnRootLayout = (ConstraintLayout) findViewById(R.id.layout_return_root);
        emptyLayout = (ConstraintLayout) findViewById(R.id.layout_empty);
        searchRefreshButton = (AppCompatImageButton) findViewById(R.id.button_search_refresh);

        searchEdit = (EditText) findViewById(R.id.et_search);
        // Runs on every layout pass of the window. The header is restored only on a change from
        // keyboard visible to keyboard hidden. In guestFirst mode the search analytics event is
        // sent on every pass made while the keyboard is open, not once per opening.
        searchEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isKeyboardShown(searchEdit.getRootView())) {
                    keyboardVisible = true;
                    if(headerView != null)
                        headerView.setVisibility(View.GONE);

                    if(guestFirst) {
                        try {
                            AnalyticsHelper.getInstance(IdolChoiceActivity.this).trackEvent("amz_favorite_search", null);
                        }catch (Exception e) {}
                    }
                } else {
                    if(keyboardVisible) {
                        keyboardVisible = false;
                        isListAtTop();
                        if(headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                    }
                    keyboardVisible = false;
                }
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        // The spinner is stopped right away because the progress dialog shown by requestArtists
        // takes its place. This passes -1 instead of the stored update time.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                fetchArtists(-1);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Every edit runs a new Realm query. Empty text makes filterArtists list all artists,
            // and the clear button is shown only while there is text.
            @Override
            public void afterTextChanged(Editable editable) {
                String searchText = null;
                try {
                    searchText = editable.toString();
                    filterArtists(searchText);
                }catch (Exception e) {

                }

                if(TextUtils.isEmpty(searchText)) {
                    searchRefreshButton.setVisibility(View.GONE);
                }else {
                    searchRefreshButton.setVisibility(View.VISIBLE);
                }
            }
        });

        okButton = (Button) findViewById(R.id.button_ok);

        isFirstTime = getIntent().getBooleanExtra("is_first_time", false);

        if(isFirstTime) {
            okButton.setText(R.string.idol_select_skip);
        }

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        // Adapter position 0 is the header and spans all 3 columns. Every other position takes one
        // cell, so artists fill rows of three beneath the header.
        layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isHeaderOrFooter = position == 0;
                return isHeaderOrFooter ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // A spacing of 15dp is applied between cells and also along the outer edges, because
        // setIncludeEdge is true.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(CommonUtils.dpToPx(this, 15.0), 3);
        gridSpacingItemDecoration.setIncludeEdge(true);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                layoutManager.findFirstVisibleItemPosition();
                int offset = IdolChoiceActivity.this.recyclerView.computeVerticalScrollOffset();
                // The shadow turns on at 0.8 alpha as soon as the list is scrolled by any amount,
                // and turns off only at offset 0. It does nothing until the header height is
                // known.
                if(returnRootLayout != null && headerHeight != -1) {
                    if(offset > 0) {
                        appbarShadow.setAlpha(0.8f);
                    }else {
                        appbarShadow.setAlpha(0f);
                    }
                }
            }
        });

        artistList = new ArrayList<>();

        realm = Realm.getDefaultInstance();

        adapter = new IdolChoiceAdapter(this, artistList);

        // The header is inflated without a parent, and its height is recorded by the listener
        // below once layout assigns it.
        headerView = LayoutInflater.from(this).inflate(R.layout.row_idol_choice_header, null);

        // Copies the header's measured height into headerHeight whenever it changes. The first
        // real value turns on the shadow logic in the scroll listener.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int headerHeightTemp = headerView.getHeight();
                if(headerHeight != headerHeightTemp) {
                    headerHeight = headerHeightTemp;
                }
            }
        });

        adapter.setFooterEnabled(false);

        adapter.setHeaderView(headerView, recyclerView);

        // Toggles isCheck on the tapped row. When loggedIn is true, selectedArtists is kept in
        // step. The "favorite" event is logged in both modes and the "unfavorite" event only when
        // loggedIn is true, both with user_idx "guest".
        adapter.setListener(new IdolChoiceAdapter.OnIdolSelectListener() {
            @Override
            public void onItemClick(int position) {
                Artwork artist = artistList.get(position);
                if(artist.isCheck) {
                    artist.isCheck = false;

                    if(loggedIn) {
                        for(Artwork artwork : selectedArtists) {
                            if(artwork.getArtist_idx().equals(artist.getArtist_idx())){
                                // The break straight after remove ends the for-each loop before it
                                // takes another step, which would otherwise throw
                                // ConcurrentModificationException.
                                selectedArtists.remove(artwork);
                                break;
                            }
                        }

                        String httpUserIdx = "guest";
                        Bundle eventParams = new Bundle();
                        eventParams.putString("user_idx", httpUserIdx);

                        AnalyticsHelper.getInstance(IdolChoiceActivity.this).trackEvent("amz_idolroom_unfavorite_" + artist.getArtist_idx(), eventParams);
                    }
                }else {
                    artist.isCheck = true;

                    if(loggedIn) {
                        // Appends the row object itself, so a newly added pick keeps its order
                        // after the restored picks when the OK button serializes the list.
                        selectedArtists.add(artist);
                    }

                    String httpUserIdx = "guest";
                    Bundle eventParams = new Bundle();
                    eventParams.putString("user_idx", httpUserIdx);

                    AnalyticsHelper.getInstance(IdolChoiceActivity.this).trackEvent("amz_idolroom_favorite_" + artist.getArtist_idx(), eventParams);
                }
                // The entire grid is redrawn, not only the tapped cell.
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);

        LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver,
                new IntentFilter("com.britevia.amazer.ACTION_INSTALL_CONVERSION_DATA"));

        // A stored time of -1 means no catalogue has been saved yet, so the empty table is not
        // queried. fetchArtists runs in both cases with the stored time.
        long lastUpdated = AppPrefs.getLastArtistUpdated(this);
        if (lastUpdated != -1) {
            reloadArtists();
        }

        fetchArtists(lastUpdated);
    }

    /**
     * The receiver is removed and Realm closed before the superclass teardown. A server reply that
     * arrives later finds the closed Realm, and setFavoriteFlags returns early.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
        realm.close();
        super.onDestroy();
    }

    /**
     * Replaces the whole Artwork table in a single asynchronous transaction, so the delete and the
     * insert are committed together. The update time is stored only after a successful write. On
     * error the old time stays, and the next fetch asks again from that point. The reload
     * parameter is not read.
     */
    private void saveArtists(ArrayList<Artwork> artists, final long updateTime, final boolean reload) {
        if (artists == null || artists.size() == 0)
            return;

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(Artwork.class);
                realm.copyToRealmOrUpdate(artists);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                AppPrefs.setLastArtistUpdated(IdolChoiceActivity.this, updateTime);
                // Re-runs the unfiltered query so the grid shows the new rows, even if search text
                // is currently entered.
                reloadArtists();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                dismissProgressDialog();
            }
        });
    }

    private void reloadArtists() {
        filterArtists(null);
    }

    /**
     * Starts an asynchronous query sorted by name in ascending order. With a filter, it matches
     * rows whose name or keywords contain the text, ignoring case. The listener fills artistList
     * once the results load and then removes itself, so it handles exactly one delivery.
     */
    private void filterArtists(String filter) {
        if (currentArtworks != null) {
            // Detaching the previous query's listeners here, before the list is cleared, keeps a
            // slower older query from adding rows to this one.
            currentArtworks.removeAllChangeListeners();
        }
        artistList.clear();
        adapter.notifyDataSetChanged();
        RealmResults<Artwork> artworks;
        if(!TextUtils.isEmpty(filter)){
            artworks = realm.where(Artwork.class).beginGroup().contains("name", filter, Case.INSENSITIVE).or().contains("keywords", filter, Case.INSENSITIVE).endGroup().sort("name", Sort.ASCENDING).findAllAsync();
        }else {
            artworks = realm.where(Artwork.class).sort("name", Sort.ASCENDING).findAllAsync();
        }
        currentArtworks = artworks;
        artworks.addChangeListener(new RealmChangeListener<RealmResults<Artwork>>() {
            @Override
            public void onChange(RealmResults<Artwork> results) {
                try {
                    // An empty result shows the no-result layout and hides OK. The finally block
                    // still detaches the listener.
                    if(results == null || results.size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        okButton.setVisibility(View.GONE);
                        return;
                    }

                    for(Artwork artwork : results) {
                        boolean exists = false;
                        for(Artwork artwork1 : artistList){
                            // Duplicates are skipped by artist_idx, and rows whose artist_idx is
                            // null never count as a match. Each new row is built with the Artwork
                            // copy constructor.
                            if(artwork1.getArtist_idx() != null && artwork1.getArtist_idx().equals(artwork.getArtist_idx())){
                                exists = true;
                                break;
                            }
                        }

                        if(!exists){
                            artistList.add(new Artwork(artwork));
                        }
                    }

                    // Check state is synced for filtered and unfiltered lists alike. Stored favorites and, in
                    // guest mode, entries of selectedArtists are both marked checked. The artist
                    // matching preSelectedArtistIdx is remembered for the step below.
                    {
                        Artwork preArtwork = null;
                        for (Artwork artwork : artistList) {
                            if (artwork.isFavorite()) {
                                artwork.isCheck = true;
                            }

                            if (!TextUtils.isEmpty(preSelectedArtistIdx)) {
                                if(preSelectedArtistIdx.equals(artwork.getArtist_idx())) {
                                    preArtwork = artwork;
                                }
                            }

                            if(loggedIn) {
                                for(Artwork selectedArtwork : selectedArtists) {
                                    if(selectedArtwork.getArtist_idx().equals(artwork.getArtist_idx())){
                                        artwork.isCheck = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Runs only on an unfiltered pass with loggedIn and guestFirst set. If the
                        // preselected artist is in the catalogue and not already picked, it is
                        // added and OK is clicked, which saves and finishes.
                        if(TextUtils.isEmpty(filter) && loggedIn && guestFirst) {
                            if (!TextUtils.isEmpty(preSelectedArtistIdx)) {
                                boolean exists = false;
                                for (Artwork artwork : selectedArtists) {
                                    if (preSelectedArtistIdx.equals(artwork.getArtist_idx())) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists && preArtwork != null) {
                                    selectedArtists.add(preArtwork);

                                    findViewById(R.id.button_ok).performClick();
                                }
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();

                    emptyLayout.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                }catch (Exception e) {

                }finally {
                    // Runs on every path, including the early return and any swallowed exception.
                    // Later Realm writes, such as setFavoriteFlags, therefore do not refill the
                    // grid.
                    artworks.removeChangeListener(this);
                }
            }
        });
    }

    /**
     * Always passes reload as false.
     */
    private void fetchArtists(final long lastUpdated) {
        requestArtists(lastUpdated, false);
    }

    /**
     * Shows the progress dialog and requests artists changed since lastUpdated. Every outcome
     * dismisses the dialog: a failed response, an empty reply, and the success or error of
     * saveArtists.
     */
    private void requestArtists(final long lastUpdated, final boolean reload) {
        showProgressDialog();

        requestAPI(
                mRestrulApiService.getApi().getFavoriteCurationArtists(lastUpdated),
                new ApiBaseActivity.ApiResponseListener() {
                    @Override
                    public void onResponseFail(int code, String error, String message) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponseSuccess(JsonObject result) {
                        // Expects the payload to carry "updated" as a number and "artists" as an
                        // array that Gson maps to Artwork. For example, updated 42 with three
                        // artists saves those three and stores 42. Updated 42 with no artists
                        // stores only 42.
                        long updateTime = -1;
                        ArrayList<Artwork> artistsList = new ArrayList<>();
                        JsonElement jsonElement = getJsonData(result);
                        if (jsonElement != null && jsonElement.isJsonObject()) {
                            JsonObject resultData = jsonElement.getAsJsonObject();
                            if (resultData != null) {
                                if (resultData.has("updated") && !resultData.get("updated").isJsonNull()) {
                                    updateTime = resultData.get("updated").getAsLong();
                                }

                                if (resultData.has("artists") && resultData.get("artists").isJsonArray()) {
                                    artistsList = new GsonBuilder().create().fromJson(resultData.get("artists"), new TypeToken<List<Artwork>>() {
                                    }.getType());
                                }
                            }
                        }

                        if(artistsList.size() > 0) {
                            saveArtists(artistsList, updateTime, reload);
                        }else {
                            // With no artists and no "updated" field, the stored time is left
                            // unchanged.
                            if(updateTime != -1) {
                                AppPrefs.setLastArtistUpdated(IdolChoiceActivity.this, updateTime);
                            }
                            dismissProgressDialog();
                        }
                    }
                });
    }

    /**
     * Returns true while the keyboard is open, or when the list cannot scroll in either direction,
     * meaning all rows fit on screen.
     */
    private boolean isListAtTop() {
        if (keyboardVisible) {
            return true;
        }

        return !recyclerView.canScrollVertically(-1)
                && !recyclerView.canScrollVertically(1);
    }

    /**
     * The gap between the root view's bottom and the visible frame's bottom is treated as the
     * keyboard when it exceeds 100dp. At density 2.0 the threshold is 200px, so a 700px gap means
     * shown and a 120px gap means hidden.
     */
    private boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();

        int heightDiff = rootView.getBottom() - r.bottom;

        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Writes the flags synchronously on the main Realm. Ids are turned back into artist_idx
     * strings, so 12 becomes "12", and ids with no matching row are skipped. After onDestroy it
     * does nothing, because the Realm is closed.
     */
    private void setFavoriteFlags(final ArrayList<Integer> artistIdxs, final boolean isFavorite) {
        if (realm.isClosed()) {
            return;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Integer idx : artistIdxs) {
                    Artwork artist = realm.where(Artwork.class)
                            .equalTo("artist_idx", "" + idx).findFirst();
                    if (artist != null) {
                        artist.setFavorite(isFavorite);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                if(loggedIn) {
                    // Serializes the picks in the same JSON shape that onCreate reads back,
                    // keeping list order.
                    JSONArray favoriteArtistInfos = new JSONArray();
                    boolean isSelectedIdol = false;
                    for(Artwork artist : selectedArtists) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("artist_idx", artist.getArtist_idx());
                            jsonObject.put("cover_img", artist.getCover_img());
                            jsonObject.put("name", artist.getName());

                            favoriteArtistInfos.put(jsonObject);
                        }catch (Exception e) {

                        }
                        isSelectedIdol = true;
                    }

                    // At least one pick is required. With none, a dialog is shown and the activity
                    // stays open.
                    if(!isSelectedIdol){
                        showInfoDialog(getString(R.string.idol_choice_almost_one));
                        if(guestFirst) {
                            try {
                                AnalyticsHelper.getInstance(this).trackEvent("amz_favorite_save_error_selectone", null);
                            }catch (Exception e) {
                            }
                        }
                        return;
                    }

                    AppPrefs.setGuestFavoriteArtistInfos(this, favoriteArtistInfos.toString());

                    // The result reuses the launching intent, so its extras are returned to the
                    // caller along with preSelectedArtistIdx when guestFirst is set.
                    Intent intent = getIntent();
                    if(guestFirst) {
                        // The first entry in selectedArtists becomes the bias artist. A restored
                        // list keeps its stored order, and new taps are appended to the end.
                        AppPrefs.setIdolBiasArtistIdx(this, selectedArtists.get(0).getArtist_idx());
                        try {
                            AnalyticsHelper.getInstance(this).trackEvent("amz_favorite_save", null);
                        }catch (Exception e) {}
                        intent.putExtra("pre_selected_artist_idx", preSelectedArtistIdx);
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    // Compares each row's isCheck with its stored isFavorite flag. Checked rows
                    // that are not favorites go to the add list, and unchecked favorites go to the
                    // remove list. For example, rows 3 and 5 checked while only 5 and 8 are
                    // favorites gives add [3] and remove [8]. Ids that do not parse as integers
                    // are dropped.
                    ArrayList<Integer> addArtistsIdx = new ArrayList<>();
                    ArrayList<Integer> removeArtistsIdx = new ArrayList<>();
                    boolean isSelectedIdol = false;
                    for (Artwork artist : artistList) {
                        if (artist.isCheck) {
                            if (!artist.isFavorite()) {
                                try {
                                    addArtistsIdx.add(Integer.parseInt(artist.getArtist_idx()));
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            if (artist.isFavorite()) {
                                try {
                                    removeArtistsIdx.add(Integer.parseInt(artist.getArtist_idx()));
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (artist.isCheck) {
                            isSelectedIdol = true;
                        }
                    }

                    if (!isSelectedIdol) {
                        showInfoDialog(getString(R.string.idol_choice_almost_one));
                        return;
                    }

                    // If nothing changed, the activity finishes without calling setResult.
                    if (addArtistsIdx.size() > 0 || removeArtistsIdx.size() > 0) {
                        showProgressDialog();
                        final String httpUserIdx = AppPrefs.getLoginIdx(this);
                        Map<String, Object> data = new HashMap<>();
                        data.put("add_artist_idxs", addArtistsIdx);
                        data.put("remove_artist_idxs", removeArtistsIdx);

                        final ArrayList<Integer> addArtistIdrsTemp = addArtistsIdx;
                        final ArrayList<Integer> removeArtistIdrsTemp = removeArtistsIdx;
                        // Sends both lists in a single request. On failure only the dialog is
                        // dismissed, so the user stays on the screen with their checks intact and
                        // can retry.
                        requestAPI(
                                mRestrulApiService.getApi().updateFavoriteArtists(data),
                                new ApiBaseActivity.ApiResponseListener() {
                                    @Override
                                    public void onResponseFail(int code, String error, String message) {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void onResponseSuccess(JsonObject result) {
                                        for (Integer artistIdx : addArtistIdrsTemp) {
                                            Bundle eventParams = new Bundle();
                                            eventParams.putString("user_idx", httpUserIdx);

                                            AnalyticsHelper.getInstance(IdolChoiceActivity.this)
                                                    .trackEvent("amz_idolroom_favorite_" + artistIdx, eventParams);
                                        }
                                        // Realm is updated only after the server accepts the
                                        // change. This write does not refill the grid, because the
                                        // filterArtists listener has already removed itself.
                                        setFavoriteFlags(addArtistIdrsTemp, true);

                                        for (Integer artistIdx : removeArtistIdrsTemp) {
                                            Bundle eventParams = new Bundle();
                                            eventParams.putString("user_idx", httpUserIdx);

                                            AnalyticsHelper.getInstance(IdolChoiceActivity.this)
                                                    .trackEvent("amz_idolroom_unfavorite_" + artistIdx, eventParams);
                                        }
                                        setFavoriteFlags(removeArtistIdrsTemp, false);

                                        // check the mission reward when favorites were added
                                        if (addArtistIdrsTemp.size() > 0) {
                                            if (!MissionManager.getInstance(IdolChoiceActivity.this).checkReward(11, new MissionManager.MissionRewardCallback() {
                                                @Override
                                                public void onFail() {
                                                    dismissProgressDialog();
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }

                                                @Override
                                                public void onSuccess(boolean b, Challenge challenge) {
                                                    if (b) {
                                                        CommonUtils.startMissionComplete(IdolChoiceActivity.this, challenge.getTitle(), challenge.getSuccess_message());
                                                    }
                                                    dismissProgressDialog();
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            })) {
                                                dismissProgressDialog();
                                                setResult(RESULT_OK);
                                                finish();
                                                return;
                                            }
                                            return;
                                        }
                                        dismissProgressDialog();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                        );
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.button_add:
                // Closes the keyboard and opens an input dialog filled with the current search
                // text, so a search with no result can be sent as a request.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                String searchName = null;
                try{
                    searchName = searchEdit.getText().toString();
                }catch (Exception e){}

                InputDialog inputDialog = new InputDialog().createWithInitialText(getString(R.string.idol_search_add_title),
                        getString(R.string.dialog_cancel), getString(R.string.idol_search_add_btn), searchName);
                inputDialog.setHint("");
                inputDialog.setInputListener(new InputDialog.OnLinkInputListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onInput(String text) {
                        // Empty input sends nothing. Other input is stored under a new push() key
                        // in "idolRequest", with the user's idx or "guest" and a server-side
                        // timestamp.
                        if(TextUtils.isEmpty(text)) {
                            return;
                        }
                        showProgressDialog();
                        Map<String, Object> data = new HashMap<>();
                        UserInfo user = MainActivity.userInfo;
                        data.put("userIdx", user != null ? user.getIdx() : "guest");
                        data.put("idolName", text);

                        data.put("time", ServerValue.TIMESTAMP);

                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("idolRequest").push();
                        ref.setValue(data, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                                dismissProgressDialog();

                                if (databaseError != null) {
                                    showInfoDialog(databaseError.getMessage());
                                    return;
                                }

                                // Clearing the search field also triggers afterTextChanged, which
                                // runs an unfiltered query and hides the clear button.
                                searchEdit.setText("");
                                InfoDialog dialog = new InfoDialog().create(getString(R.string.idol_search_request_success_title),
                                        getString(R.string.idol_search_request_success_desc));
                                dialog.show(getSupportFragmentManager(), "dialog_infodialog");
                            }
                        });
                    }
                });
                inputDialog.show(getSupportFragmentManager(), "dialog_input");
                break;
            case R.id.button_notnow:
            case R.id.button_search_refresh:
                // Clearing the text restores the full list through the text watcher, and the
                // keyboard is then hidden.
                searchEdit.setText("");
                InputMethodManager closeBoard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                closeBoard.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On these screens, back asks for confirmation. The confirm button keeps the user here,
        // and the cancel (exit) button finishes without setting a result. Other screens use the
        // normal back behavior.
        if(guestFirst || noFavoriteIdol) {
            InfoDialog dialog = new InfoDialog().setConfirmMessage(getString(R.string.app_name), getString(R.string.idol_choice_almost_one),
                    getString(R.string.dialog_ok), getString(R.string.chat_more_exit));
            dialog.setConfirmCallback(new InfoDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            dialog.show(getSupportFragmentManager(), "dialog_info");
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
