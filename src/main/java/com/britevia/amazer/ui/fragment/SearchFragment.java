/*
 * Hosts a search box above a two-page ViewPager (people search at position 0, tag search at
 * position 1) and fans each new query out to whichever child pages exist. SearchPagerAdapter
 * creates or reattaches those children, stores them in humanFragment and tagFragment, and
 * registers this fragment with each. Because of that, dispatchSearch targets the instances the
 * pager currently holds. The text watcher sends a query only when it is longer than one character
 * and differs from the last one sent. The keyboard is raised 300 ms after view creation through a
 * handler whose pending callbacks are dropped in onDestroyView.
 */
package com.britevia.amazer.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.PagerSlidingTabStrip;
import com.britevia.amazer.ui.MainActivity;

public class SearchFragment extends Fragment implements View.OnClickListener {
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

	private View rootView;
	/**
	 * Set by the pager adapter and null until the page exists. dispatchSearch skips a null page.
	 */
	private UserSearchFragment humanFragment;
	private SearchTagFragment tagFragment;
	private Handler handler = new Handler();
	private EditText searchInput;
	/**
	 * The last query actually dispatched. Repeats of it are not sent again.
	 */
	private String lastQuery;

	public SearchFragment() {

	}


	private void dispatchSearch(String query) {
		if(humanFragment != null) {
			humanFragment.search(query);
		}
		if(tagFragment != null) {
			// Passing true makes the tag page replace its results instead of appending to them.
			tagFragment.search(query, true);
		}
	}

	public void hideKeyboard() {
		// Also called by SearchTagFragment on scroll. It needs an attached activity and a
		// searchInput assigned in onCreateView.
		InputMethodManager imm = (InputMethodManager)getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.iv_back:
				InputMethodManager imm = (InputMethodManager)getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before popping so it does not stay open over the previous
				// screen.
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				if(getLifecycleActivity() instanceof MainActivity) {
					((MainActivity)getLifecycleActivity()).popFragment();
				}
				break;
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_search, container, false);
		}
		// Listeners are reattached on each call because rootView may be the cached view.
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		searchInput = (EditText)rootView.findViewById(R.id.et_search);

		searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int action, KeyEvent keyEvent) {

				if (action == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard();
				}
				// Returning true consumes every editor action, so the IME's default handling never
				// runs; only Done also hides the keyboard.
				return true;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String query = editable.toString();

				// Typing "a" sends nothing, and "ab" dispatches and sets lastQuery. Deleting back
				// to "a" sends nothing and leaves the old results. Retyping "ab" matches lastQuery
				// and is skipped.
				if(query != null && !query.equals(lastQuery)) {
					if(query.length() > 1) {
						lastQuery = query;
						dispatchSearch(query);
					}
				}
			}
		});


		ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
		// With only two pages, a limit of 2 keeps both alive, so a swipe does not destroy a child
		// that should keep receiving searches.
		viewPager.setOffscreenPageLimit(2);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)rootView.findViewById(R.id.pagerstrip);
		tabs.setTextColor(Color.WHITE);
		tabs.setIndicatorColor(Color.WHITE);
		// A light gray divider with 0x99 alpha.
		tabs.setDividerColor(Color.parseColor("#99ebebeb"));
		tabs.setIndicatorHeight(CommonUtils.dpToPx(getLifecycleActivity(), 1.2));
		viewPager.setAdapter(new SearchPagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		tabs.setViewPager(viewPager);

		// Focus and the soft keyboard are requested 300 ms after view creation. This runnable
		// calls getLifecycleActivity, which is why onDestroyView removes it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchInput.requestFocus();

				InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Drops the pending keyboard runnable so it cannot run against a destroyed view or a null
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public class SearchPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Maps positions to live page fragments. instantiateItem adds entries and destroyItem
		 * removes them.
		 */
		private final SparseArray<Fragment> fragments = new SparseArray<>();
		public SearchPagerAdapter() {
			super(getChildFragmentManager());
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			fragments.remove(position);
			super.destroyItem(container, position, object);
		}
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the child manager holds no fragment for
			// the position. Any position other than 0 or 1 returns null.
			Fragment fragment = null;
			switch(position) {
				case 0:
					humanFragment = new UserSearchFragment();
					fragment = humanFragment;
					humanFragment.setLoadMoreListener(SearchFragment.this);
					break;
				case 1:
					// tag search
					tagFragment = new SearchTagFragment();
					fragment = tagFragment;
					tagFragment.setListener(SearchFragment.this);
					break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getString(R.string.search_tab_human) : getString(R.string.search_tab_tag);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// super can return a fragment the child manager restored without calling getItem.
			// Reassigning the fields and listeners here keeps dispatchSearch and the load-more
			// listener pointed at the live pages after recreation.
			final Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			if(position == 0) {
				humanFragment = (UserSearchFragment) fragment;
				humanFragment.setLoadMoreListener(SearchFragment.this);
			} else if(position == 1) {
				tagFragment = (SearchTagFragment) fragment;
				tagFragment.setListener(SearchFragment.this);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must agree with the two cases in getItem and with getPageTitle.
			return 2;
		}
	}
}
