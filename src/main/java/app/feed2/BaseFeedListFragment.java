/*
 * Shared base for the feed list pages. It opens a Realm instance in onCreate and closes it in
 * onDestroy, and sets up the pull-to-refresh spinner below the home top bars. Scroll offsets and
 * lock state go to the parent FeedHomeFragment2 given through setParentFeed. isOnCurrentPage
 * compares setPageIndex's value with the parent's view mode and does not check for a null parent,
 * so both setters must run first.
 */
package app.feed2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.R;
import com.britevia.amazer.ui.fragment.BaseApiFragment;

import io.realm.Realm;

public class BaseFeedListFragment extends BaseApiFragment {

    protected View rootView;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;
    protected Realm realm;

    protected FeedHomeFragment2 parentFeed;
    protected int lastPosition = -1;
    /**
     * Last offset passed to scrollListBy; -1 means none has arrived yet, and the first call then
     * treats the previous offset as 0.
     */
    protected int scrollOffset = -1;
    /**
     * Stays -1 until setPageIndex runs, so before then isOnCurrentPage matches no parent view mode
     * of 0 or above.
     */
    protected int pageIndex = -1;

    protected void initSwipeRefresh() {
        swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#E84074"));
        // The end offset is the top bar height plus the tab height, so the spinner stops below
        // both bars.
        swipeRefresh.setProgressViewOffset(false, 0, (getResources().getDimensionPixelSize(R.dimen.home_top_bar_height) + getResources().getDimensionPixelSize(R.dimen.home_top_tab_height)));
    }

    protected boolean isOnCurrentPage() {
        return parentFeed.getViewMode() == pageIndex;
    }

    protected void notifyParentOffset(int offset) {
        if (parentFeed != null) {
            parentFeed.setBattleOffset(offset);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void setPageIndex(int index) {
        pageIndex = index;
    }

    protected void setParentFeed(FeedHomeFragment2 parentFeed) {
        this.parentFeed = parentFeed;
    }


    protected void setParentLocked(boolean locked) {
        if (parentFeed != null) {
            parentFeed.setBattleLocked(locked);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected boolean isBackBlocked() {
        return false;
    }

    protected void onPageShown() {

    }

    protected void onPageHidden() {

    }

    /**
     * Scrolls by the change between offsets, with the sign reversed. For example, a previous
     * offset of 0 and a new one of 30.7 is cut to 30 and scrolls the list by -30 pixels.
     */
    protected void scrollListBy(float offset) {
        if (scrollOffset == -1) {
            scrollOffset = 0;
        }
        int prev = scrollOffset;
        scrollOffset = (int) offset;
        if (recyclerView != null) {
            recyclerView.scrollBy(0, prev - scrollOffset);
        }
    }


}
