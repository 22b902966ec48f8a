/*
 * Runs tag searches for the parent search screen and lists the matches. search() shows a progress
 * layout, calls the API, and on a response that is still current, replaces or extends the tag list
 * and toggles an empty-state layout. Each call increments searchSeq and captures it, so callbacks
 * from superseded requests are dropped. The searching flag stops list scrolls from hiding the
 * keyboard while results arrive: it is cleared directly on failure, or 500 ms after a response
 * through SearchDelayHandler. search() reads rootView, so onCreateView must have run first;
 * tapping a tag opens SearchTagActivity with the tag as keyword and title.
 */
package com.britevia.amazer.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.SearchTagInfo;
import com.britevia.amazer.data.retrofit.SearchParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.SearchTagActivity;

import app.feed.SearchTagAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchTagFragment extends Fragment implements View.OnClickListener {
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

	private View rootView;
	/**
	 * The parent screen, used only to hide the keyboard when the list scrolls.
	 */
	SearchFragment listener;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private SearchTagAdapter tagAdapter;
	private ArrayList<SearchTagInfo> tags;
	private Handler handler = new Handler();

	// While true, scrolling the list does not hide the keyboard
	private boolean searching = true;
	private SearchDelayHandler delayHandler;
	// Number of the latest search; responses from older searches are ignored
	private int searchSeq;
	public SearchTagFragment() {
		// Created in the constructor so search can cancel it. Handler() binds to the looper of the
		// constructing thread.
		delayHandler = new SearchDelayHandler();
	}

	public void search(final String query, final boolean clear) {
		searching = true;
		// Cancels a pending flag reset from the previous response so searching stays true for this
		// request.
		delayHandler.removeMessages(0);
		rootView.findViewById(R.id.layout_searching).setVisibility(View.VISIBLE);
		// For example, "ab" gets seq 1 and then "abc" gets seq 2. If the response for "ab" arrives
		// late, 1 != 2 and it is ignored.
		final int seq = ++searchSeq;

		ApiClient.getInstance(getLifecycleActivity())
				.getApi().searchContentTags(query)
				.enqueue(new Callback<SearchParentInfo>() {
					@Override
					public void onFailure(Call<SearchParentInfo> call, Throwable t) {
						if (seq != searchSeq) {
							return;
						}
						searching = false;

						try {
							rootView.findViewById(R.id.layout_searching).setVisibility(View.GONE);
						} catch (Exception ignored) {

						}
					}

					@Override
					public void onResponse(Call<SearchParentInfo> call, Response<SearchParentInfo> response) {
						if (seq != searchSeq) {
							return;
						}
						// Any other response leaves the list unchanged but still hides the
						// progress layout and updates the empty layout.
						if(response.isSuccessful() && response.code() == 200) {
							// clear true replaces the results; false appends to them.
							if(clear) {
								tags.clear();
							}
							// A 200 response is assumed to carry a non-null body.
							if(response.body().getData() != null && response.body().getData().size() > 0) {
								tags.addAll(response.body().getData());
							}
							if(tagAdapter != null) {
								tagAdapter.notifyDataSetChanged();
							}
						}
						// Delays the flag reset by 500 ms, so scroll callbacks caused by the
						// refresh just above should not hide the keyboard.
						delayHandler.sendEmptyMessageDelayed(0, 500);
						// The try swallows lookup failures, for example when the view is gone by
						// the time the callback runs.
						try{
							rootView.findViewById(R.id.layout_searching).setVisibility(View.GONE);
							if (tags.size() == 0) {
								rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
							} else {
								rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
							}
						} catch (Exception ignored) {
						}

					}
				});
	}

	public void setListener(SearchFragment listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_search_child, container, false);
		}

		recyclerView = (RecyclerView)rootView.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getLifecycleActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if(!searching) {
					if(listener != null) {
						listener.hideKeyboard();
					}
				}
			}
		});

		// search mutates this same list in place, and the adapter is bound to it, so it cannot be
		// swapped without making a new adapter.
		tags = new ArrayList<SearchTagInfo>();
		tagAdapter = new SearchTagAdapter(getLifecycleActivity(), tags);
		tagAdapter.setListener(new SearchTagAdapter.OnTagClickListener() {
			@Override
			public void onTagClick(int position, SearchTagInfo tagInfo) {
				Intent intent = new Intent(getLifecycleActivity(), SearchTagActivity.class);
				intent.putExtra("keyword", tagInfo.getTag());
				intent.putExtra("title", tagInfo.getTag());
				startActivity(intent);

			}
		});
		recyclerView.setAdapter(tagAdapter);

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


	// Clears the searching flag once the delayed message arrives
	private class SearchDelayHandler extends Handler {
		public SearchDelayHandler() {
		}
		@Override
		public void handleMessage(Message msg) {
			// Only the delayed message 0 from search is sent here. It re-enables keyboard hiding
			// on scroll.
			searching = false;
		}
	}
}
