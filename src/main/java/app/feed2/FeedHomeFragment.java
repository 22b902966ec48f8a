/*
 * Hosts a three-page ViewPager of FeedFragment pages under a tab row, and keeps the selected page
 * in step with the view mode stored by a FeedHomeFragment2 host. setBehaviorHost must be called
 * before onCreateView, because page setup, the initial page, page changes and the camera button
 * all go through that host. Between onCreateView and onDestroyView the fragment is registered as
 * the host's behavior listener. Through that registration and the offset methods, the tab row is
 * moved, snapped, or shown and hidden as the lists scroll.
 */
package app.feed2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.common.behavior.QuickHideBehavior;
import com.britevia.amazer.ui.fragment.BaseAvailableFragment;

import java.util.Locale;

/**
 * The feed pager of the VIDEOS tab, inside FeedHomeFragment2: one FeedFragment page per feed type
 * (0 and 1 guide feeds, 2 the follow feed) under a tab row whose titles come from remote config.
 */
public class FeedHomeFragment extends BaseAvailableFragment implements QuickHideBehavior.RestartAnimationListener {

    /**
     * Index i of each array belongs to pager page i, and i is also the feed type and page index
     * given to that page.
     */
    private static final int[] TAB_IDS = {R.id.text_feed_tab0, R.id.text_feed_tab1, R.id.text_feed_tab2};
    private static final int[] DEFAULT_TITLES = {R.string.feed_tab_title0, R.string.feed_tab_title1, R.string.feed_tab_title2};

    /**
     * Pages are created once and outlive view recreation; onCreateView only fills slots that are
     * still null.
     */
    private final FeedFragment[] pages = new FeedFragment[TAB_IDS.length];
    private final TextView[] tabTitles = new TextView[TAB_IDS.length];
    private FeedHomeFragment2 behaviorHost;
    private View topBar;
    private ViewPager pager;
    private boolean quickHideEnabled;

    public void setBehaviorHost(FeedHomeFragment2 host) {
        behaviorHost = host;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed_pager, container, false);
        topBar = rootView.findViewById(R.id.layout_feed_top);
        pager = rootView.findViewById(R.id.pager_feed);
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == null) {
                pages[i] = new FeedFragment();
                pages[i].setFeedType(i);
                pages[i].setPageIndex(i);
                // A page created earlier keeps the host it was given then; a later setBehaviorHost
                // does not reach it.
                pages[i].setParentFeed(behaviorHost);
            }
            final int page = i;
            tabTitles[i] = rootView.findViewById(TAB_IDS[i]);
            tabTitles[i].setOnClickListener(v -> pager.setCurrentItem(page));
        }
        // With a limit of 2 for 3 pages, every page stays attached, so the loops below that skip
        // pages not added reach all three.
        pager.setOffscreenPageLimit(pages.length - 1);
        // Off-screen pages are held at STARTED, so only the visible page is resumed by the normal
        // lifecycle.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // The host's view mode indexes pages in onPageSelected, so it is expected to stay within
        // 0..2.
        pager.setCurrentItem(behaviorHost.getViewMode(), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old page must be read from the host's mode before setViewMode overwrites it;
                // for example, moving from page 0 to 2 hides pages[0], stores 2, then shows
                // pages[2].
                pages[behaviorHost.getViewMode()].onPageHidden();
                behaviorHost.setViewMode(position);
                pages[position].onPageShown();
                updateTabTitles();
            }
        });
        rootView.findViewById(R.id.button_feed_camera).setOnClickListener(v -> behaviorHost.openMainTab());
        // Paired with the removal in onDestroyView so the host does not call into a destroyed
        // view.
        behaviorHost.addBehaviorListener(this);
        updateTabTitles();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        behaviorHost.removeBehaviorListener(this);
    }

    public void updateTabTitles() {
        // tabTitles and pager exist only after onCreateView, so earlier calls or calls after
        // detach do nothing.
        if (pager == null || getContext() == null) return;
        String language = Locale.getDefault().getLanguage();
        for (int i = 0; i < tabTitles.length; i++) {
            String title = AppPrefs.getMainTabTitle(getContext(), i, language);
            // A remote title is looked up per tab index and device language; an empty or missing
            // one falls back to the built-in string.
            tabTitles[i].setText(TextUtils.isEmpty(title) ? getString(DEFAULT_TITLES[i]) : title);
            tabTitles[i].setSelected(i == pager.getCurrentItem());
        }
    }

    public void pauseAllPages() {
        for (FeedFragment page : pages) {
            // Calls the page's onPause directly, outside the fragment lifecycle, and only on pages
            // already added.
            if (page != null && page.isAdded()) page.onPause();
        }
    }

    public void resumeAllPages() {
        for (FeedFragment page : pages) {
            // Same as pauseAllPages but with onResume; pages not yet added are skipped.
            if (page != null && page.isAdded()) page.onResume();
        }
    }

    public boolean canScrollBack() {
        // Reports true when no view exists yet; otherwise the current page decides.
        return pager == null || pages[pager.getCurrentItem()].isBackBlocked();
    }

    /**
     * Back on a later page returns to the first one.
     */
    public boolean canHandleBackPress() {
        // Not consumed on page 0 or before the view exists; for example, back on page 2 selects
        // page 0 and returns true, and onPageSelected then hides page 2.
        if (pager == null || pager.getCurrentItem() == 0) return false;
        pager.setCurrentItem(0);
        return true;
    }

    public void notifyPagesRefresh() {
        for (FeedFragment page : pages) {
            // Hides every added page, the current one included; refreshCurrentPage shows the
            // current one again.
            if (page != null && page.isAdded()) page.onPageHidden();
        }
    }

    public void refreshCurrentPage() {
        if (pager != null) pages[pager.getCurrentItem()].onPageShown();
    }

    /**
     * The tab row follows the scrolled page; the other pages scroll their lists by the same offset.
     */
    public void onPageOffsetChanged(float offset, int currentPage) {
        if (topBar == null) return;
        // The offset is an absolute translation, not a delta, and the other added pages scroll
        // their lists by that same value.
        topBar.setTranslationY(offset);
        for (FeedFragment page : pages) {
            if (page != null && page.pageIndex != currentPage && page.isAdded()) page.scrollListBy(offset);
        }
    }

    /**
     * When the list comes to rest, a half-hidden tab row snaps to shown or hidden.
     */
    public void onPagerStateChanged(int scrollState) {
        // Only acts once scrolling is idle. With a height of 120, a y of -70 is past the half at
        // -60 and snaps to -120, while -40 snaps to 0; rows fully shown (0) or fully hidden (-120)
        // are left alone.
        if (topBar == null || scrollState != RecyclerView.SCROLL_STATE_IDLE) return;
        float y = topBar.getTranslationY();
        if (y < 0 && y > -topBar.getHeight()) {
            topBar.animate().translationY(y < -topBar.getHeight() / 2f ? -topBar.getHeight() : 0).setDuration(250);
        }
    }

    public void setQuickHideEnabled(boolean enabled) {
        quickHideEnabled = enabled;
    }

    @Override
    public void onRestartAnimation(View view, float translationY) {
        if (!quickHideEnabled || topBar == null) return;
        // Does nothing unless quick hide was enabled; a positive translationY hides the row fully,
        // and zero or negative shows it.
        topBar.animate().translationY(translationY > 0 ? -topBar.getHeight() : 0).setDuration(250);
    }
}
