/*
 * Searches users and lists the matches in a RecyclerView, opening a profile popup on item click.
 * search first obtains a search URL through SearchUrlRequest, caches it in lastQuery and then
 * calls fetchUsers. fetchUsers sends the query to that URL and replaces followList with the
 * results. currentQuery is compared in the fetch callbacks so only the newest query updates the
 * list. isLoading and ScrollHandler keep the scroll listener from hiding the keyboard while
 * results load and for 500 ms after they arrive.
 */
package com.britevia.amazer.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.FollowInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.SearchUrlRequest;
import com.britevia.amazer.network.request.SearchUserRequest;
import com.britevia.amazer.ui.ProfilePopupActivity;

import app.feed.FollowListAdapter;

import java.util.ArrayList;

public class UserSearchFragment extends Fragment implements View.OnClickListener {
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    /**
     * Clears isLoading when its delayed message arrives; with no explicit looper it runs on the
     * looper of the thread that created the fragment.
     */
    private class ScrollHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
        }
    }

    private View rootView;

    private RecyclerView recyclerView;
    private FollowListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Starts true so scroll events before the first results do not hide the keyboard.
     */
    private boolean isLoading = true;
    private ScrollHandler scrollHandler = new ScrollHandler();

    /**
     * Holds the search URL returned by SearchUrlRequest, not a query; once set, later searches
     * skip the URL request.
     */
    private String lastQuery;

    private String currentQuery;

    private ArrayList<FollowInfo> followList;

    public UserSearchFragment() {
        new Handler();
    }

    /**
     * Removing pending messages first stops an earlier search's delayed message from clearing
     * isLoading while this request is in flight.
     */
    private void fetchUsers(String url, String query) {
        isLoading = true;
        scrollHandler.removeMessages(0);

	    new SearchUserRequest(getLifecycleActivity(), url, query, "0", "5000").setSuccessListener(new ApiResponse.SuccessListener<ArrayList<FollowInfo>>() {
	        @Override
	        public void onSuccess(ApiRequest<?> request, ArrayList<FollowInfo> list) {
                // Drops a response for a query that has since been replaced. Example: searching
                // "ab" then "abc" sets currentQuery to "abc", so a late "ab" result is ignored.
                if(!TextUtils.equals(query, currentQuery)) return;
                followList.clear();
                if(list != null && list.size() > 0) {
                    followList.addAll(list);
                }
	            if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // isLoading stays true for 500 ms so the scroll caused by the refreshed list does
                // not count as a user scroll.
                scrollHandler.sendEmptyMessageDelayed(0, 500);

                try {
                    rootView.findViewById(R.id.layout_searching).setVisibility(View.GONE);
                    if(followList.size() == 0) {
                        rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
                    }
                } catch (Exception e) {}
	        }
	    }).setErrorListener(new ApiResponse.ErrorListener() {
                @Override
                public void onError(ApiRequest<?> request, HttpError error) {
                    if(!TextUtils.equals(query, currentQuery)) return;
                    // On error the flag clears at once, with no delay, and the previous results
                    // stay shown.
                    isLoading = false;

                    try {
                        rootView.findViewById(R.id.layout_searching).setVisibility(View.GONE);
                    } catch (Exception e) {}
                }
            }).execute(getLifecycleActivity());
	}

	/**
	 * Needs onCreateView to have run, as it uses rootView at once and fetchUsers uses followList.
	 * The spinner is hidden again in every callback path, including an empty URL.
	 */
	public void search(String query) {
        rootView.findViewById(R.id.layout_searching).setVisibility(View.VISIBLE);
        currentQuery = query;

	    if(!TextUtils.isEmpty(lastQuery)) {
            fetchUsers(lastQuery, query);
        } else {
            new SearchUrlRequest(getLifecycleActivity(), false).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                @Override
                public void onSuccess(ApiRequest<?> request, String url) {
                    if(!TextUtils.isEmpty(url)) {
                        lastQuery = url;
                        fetchUsers(url, query);
                    } else {
                        try {
                            rootView.findViewById(R.id.layout_searching).setVisibility(View.GONE);
                        } catch (Exception e) {}
                    }
                }
            }).setErrorListener(new ApiResponse.ErrorListener() {
                @Override
                public void onError(ApiRequest<?> request, HttpError error) {
                    try {
                        rootView.findViewById(R.id.layout_searching).setVisibility(View.GONE);
                    } catch (Exception e) {}
                }
            }).execute(getLifecycleActivity());
        }
    }

	SearchFragment loadMoreListener;
	public void setLoadMoreListener(SearchFragment fragment) {
		this.loadMoreListener = fragment;
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) rootView = inflater.inflate(R.layout.fragment_search_child, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolls are ignored while loading; afterwards any scroll asks the parent
                // SearchFragment to hide the keyboard, when one was set.
                if(isLoading) return;

                if(loadMoreListener != null) {
                    loadMoreListener.hideKeyboard();
                }
            }
        });

        followList = new ArrayList<>();
        adapter = new FollowListAdapter(getLifecycleActivity(), followList, null, layoutManager, recyclerView);
        adapter.resetFollowIcons(true);
        adapter.setActionListener(new FollowListAdapter.FollowActionListener() {
            @Override
            public void onItemClicked(int position, FollowInfo item) {
                Intent intent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                // The user idx is passed to the popup as a string extra.
                intent.putExtra("user_id", "" + item.getUser_idx());
                startActivity(intent);
            }

            @Override
            public void onFollowClicked(int position, FollowInfo item) {}
        });
        recyclerView.setAdapter(adapter);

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
