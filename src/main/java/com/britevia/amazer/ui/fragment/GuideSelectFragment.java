/*
 * Lists guide items for one curation, artist or tag search in a RecyclerView and loads them page
 * by page from the API. onCreateView reads the key, title and type from the arguments, wires
 * pull-to-refresh, the adapter and an infinite-scroll listener, then calls loadItems(0). loadItems
 * picks one of three endpoints by type. Each endpoint clears the list on offset 0 and, on success,
 * appends the page after prefixing media paths with base URLs. The loading flag, lastPosition,
 * items and pendingCall are shared by the scroll listener, refresh and callbacks; tapping an item
 * caches the list and asks GuideSelectActivity2 to open playback.
 */
package com.britevia.amazer.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.GuideDetailAdapter;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.retrofit.GuideParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.GuideSelectActivity2;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuideSelectFragment extends Fragment implements View.OnClickListener {
    /**
     * Returns getActivity(), which is null while the fragment is detached.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    private View rootView;
    /**
     * type "artist" or "search" selects a dedicated endpoint; any other value is sent to
     * getCurationGuides as the curation type.
     */
    private String title, type;
    /**
     * The first non-null of the curation_idx, artist_idx and search arguments; it becomes the key
     * for whichever endpoint type selects.
     */
    private String contentKey;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GuideDetailAdapter adapter;
    /**
     * Cleared and appended in place, with the adapter notified after each change; the adapter and
     * the tap handler work from this one list.
     */
    private ArrayList<BattleItemInfo> items = new ArrayList<BattleItemInfo>();
    /**
     * Highest last-visible position that has already triggered a load (-1 before any); after a
     * short page it is set to the final index, which stops further paging.
     */
    private int lastPosition = -1;
    /**
     * True while a page request is in flight, so scrolling cannot start a second one.
     */
    private boolean loading;
    private LoadingDialog2 loadingDialog;
    /**
     * Most recent request, kept so pull-to-refresh can cancel it.
     */
    private Call<GuideParentInfo> pendingCall;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A page with fewer than 30 items marks the end of the list.
     */
    private int pageSize = 30;

    private final Handler handler = new Handler();

    public GuideSelectFragment() {
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Fires when the last visible position is past 0 and at or beyond the final item. E.g.
            // with 30 items, showing position 29 with lastPosition -1 sets lastPosition to 29 and
            // loads offset 30; a one-item list never pages.
            if(layoutManager.findLastVisibleItemPosition() > 0 && layoutManager.findLastVisibleItemPosition() >= GuideSelectFragment.this.recyclerView.getAdapter().getItemCount() - 1) {
                if(!loading) {
                    if (layoutManager.findLastVisibleItemPosition() > lastPosition) {
                        lastPosition = layoutManager.findLastVisibleItemPosition();
                        loading = true;

                        // The offset is the number of items already loaded, so pages follow on
                        // from one another.
                        loadItems(items.size());
                    }
                }
            }
        }
    };

    /**
     * Sends artist and search types to their own loaders; everything else uses the curation
     * endpoint with type and contentKey.
     */
    private void loadItems(int offset) {
        if("artist".equals(type)) {
            loadArtistItems(offset);
            return;
        } else if("search".equals(type)) {
            loadSearchItems(offset);
            return;
        }

        // Offset 0 means a fresh load: the list is emptied and the loading dialog, created on
        // first use, is shown.
        if(offset == 0) {
            items.clear();
            adapter.notifyDataSetChanged();
            if(loadingDialog == null) {
                loadingDialog = new LoadingDialog2(getLifecycleActivity());
            }
            loadingDialog.show();
        }

        pendingCall = ApiClient.getInstance(getLifecycleActivity()).getApi().getCurationGuides(contentKey, type, offset, pageSize);
        pendingCall.enqueue(new Callback<GuideParentInfo>() {
            @Override
            public void onResponse(Call<GuideParentInfo> call, Response<GuideParentInfo> response) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // loading is cleared before the status check, so even a failed status lets a later
                // scroll past lastPosition try again.
                loading = false;
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        for (BattleItemInfo info : response.body().getData()) {
                            // Each media path gets the video base URL and the profile image gets
                            // the upload base URL, turning relative server paths into full URLs.
                            info.setVideo("https://video.media-host.example/videos" + info.getVideo());
                            info.setStillcut("https://video.media-host.example/videos" + info.getStillcut());
                            info.setThumbnail("https://video.media-host.example/videos" + info.getThumbnail());
                            info.setHls("https://video.media-host.example/videos" + info.getHls());
                            info.setMp3("https://video.media-host.example/videos" + info.getMp3());
                            info.setWebp("https://video.media-host.example/videos" + info.getWebp());
                            info.setProfile_img("https://cdn.media-host.example/up" + info.getProfile_img());
                        }
                    }
                    if (response.body().getData() != null) {
                        items.addAll(response.body().getData());
                    }
                    adapter.notifyDataSetChanged();

                    // End detection: e.g. 30 items plus a 10-item page gives 40 items and
                    // lastPosition 39, so scrolling to 39 no longer passes the "> lastPosition"
                    // check.
                    if (response.body().getData() == null || response.body().getData().size() < pageSize) {
                        lastPosition = items.size() - 1;
                    }
                }
            }

            @Override
            public void onFailure(Call<GuideParentInfo> call, Throwable t) {
                // A cancelled call comes from pull-to-refresh, which has already set loading and
                // started a new request, so state is left alone.
                if(call.isCanceled()) {
                    return;
                }
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loading = false;
            }
        });
    }

    /**
     * Same flow as the curation loader but calls getArtistGuides, which takes no type.
     */
    private void loadArtistItems(int offset) {
        if(offset == 0) {
            items.clear();
            adapter.notifyDataSetChanged();
            if(loadingDialog == null) {
                loadingDialog = new LoadingDialog2(getLifecycleActivity());
            }
            loadingDialog.show();
        }

        pendingCall = ApiClient.getInstance(getLifecycleActivity()).getApi().getArtistGuides(contentKey, offset, pageSize);
        pendingCall.enqueue(new Callback<GuideParentInfo>() {
            @Override
            public void onResponse(Call<GuideParentInfo> call, Response<GuideParentInfo> response) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loading = false;
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        for (BattleItemInfo info : response.body().getData()) {
                            info.setVideo("https://video.media-host.example/videos" + info.getVideo());
                            info.setStillcut("https://video.media-host.example/videos" + info.getStillcut());
                            info.setThumbnail("https://video.media-host.example/videos" + info.getThumbnail());
                            info.setHls("https://video.media-host.example/videos" + info.getHls());
                            info.setMp3("https://video.media-host.example/videos" + info.getMp3());
                            info.setWebp("https://video.media-host.example/videos" + info.getWebp());
                            info.setProfile_img("https://cdn.media-host.example/up" + info.getProfile_img());
                        }
                    }
                    if (response.body().getData() != null) {
                        items.addAll(response.body().getData());
                    }
                    adapter.notifyDataSetChanged();

                    if (response.body().getData() == null || response.body().getData().size() < pageSize) {
                        lastPosition = items.size() - 1;
                    }
                }
            }

            @Override
            public void onFailure(Call<GuideParentInfo> call, Throwable t) {
                if(call.isCanceled()) {
                    return;
                }
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loading = false;
            }
        });
    }

    /**
     * Same flow using searchGuidesByTag, plus an empty-state update after both success and
     * failure.
     */
    private void loadSearchItems(int offset) {
        if(offset == 0) {
            items.clear();
            adapter.notifyDataSetChanged();
            if(loadingDialog == null) {
                loadingDialog = new LoadingDialog2(getLifecycleActivity());
            }
            loadingDialog.show();
        }

        pendingCall = ApiClient.getInstance(getLifecycleActivity()).getApi().searchGuidesByTag(contentKey, offset, pageSize);
        pendingCall.enqueue(new Callback<GuideParentInfo>() {
            @Override
            public void onResponse(Call<GuideParentInfo> call, Response<GuideParentInfo> response) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loading = false;
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        for (BattleItemInfo info : response.body().getData()) {
                            info.setVideo("https://video.media-host.example/videos" + info.getVideo());
                            info.setStillcut("https://video.media-host.example/videos" + info.getStillcut());
                            info.setThumbnail("https://video.media-host.example/videos" + info.getThumbnail());
                            info.setHls("https://video.media-host.example/videos" + info.getHls());
                            info.setMp3("https://video.media-host.example/videos" + info.getMp3());
                            info.setWebp("https://video.media-host.example/videos" + info.getWebp());
                            info.setProfile_img("https://cdn.media-host.example/up" + info.getProfile_img());
                        }
                    }
                    if (response.body().getData() != null) {
                        items.addAll(response.body().getData());
                    }
                    adapter.notifyDataSetChanged();

                    if (response.body().getData() == null || response.body().getData().size() < pageSize) {
                        lastPosition = items.size() - 1;
                    }
                }

                // Runs after any response, including a failed status, so the empty view reflects
                // what is in the list.
                updateEmptyView();
            }

            @Override
            public void onFailure(Call<GuideParentInfo> call, Throwable t) {
                if(call.isCanceled()) {
                    return;
                }
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loading = false;

                updateEmptyView();
            }
        });
    }

    /**
     * Shows layout_empty when no items are loaded and hides it otherwise; lookup errors are
     * ignored.
     */
    private void updateEmptyView() {
        try {
            if (items != null && items.size() != 0) {
                rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            }
        }catch(Exception e) {}
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_guide_select_detail, container, false);
        }

        Bundle args = getArguments();

        // Falls back from curation_idx to artist_idx to search, so one key field serves all three
        // list types.
        contentKey = getArguments().getString("curation_idx", null);
        if(contentKey == null) {
            contentKey = getArguments().getString("artist_idx", null);
        }

        if(contentKey == null) {
            contentKey = getArguments().getString("search", null);
        }
        title = getArguments().getString("title", null);
        type = getArguments().getString("type", null);

        swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting lastPosition re-enables paging, and setting loading blocks scroll
                // loads until the new first page arrives.
                lastPosition = -1;
                loading = true;
                if(pendingCall != null) {
                    // Cancelling makes the old call's onFailure return early, so it cannot dismiss
                    // the dialog or reset loading for the new request.
                    pendingCall.cancel();
                }

                items.clear();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // The swipe spinner is stopped at once because loadItems(0) shows the loading
                // dialog instead.
                swipeRefreshLayout.setRefreshing(false);
                loadItems(0);
            }
        });

        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GuideDetailAdapter(getLifecycleActivity(), items, title, type);
        adapter.setListener(new GuideDetailAdapter.OnGuideClickListener() {
            @Override
            public void onGuideClick(int position) {
                // The full list is cached under "battle_list" before opening playback, so the
                // position refers to that list.
                ObjectCache.getInstance().put("battle_list", items);

                if (getLifecycleActivity() instanceof GuideSelectActivity2) {
                    ((GuideSelectActivity2) getLifecycleActivity()).openGuidePlay(position);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // Removing first keeps the listener from being registered twice when onCreateView runs
        // again on the reused view.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);

        // Every onCreateView call starts over from offset 0, clearing any items already loaded.
        loadItems(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
