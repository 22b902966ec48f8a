package paging;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks its callback for the next page once the list is scrolled to its last item. It asks once
 * until setLoaded, and no more once the list holds maxCount items.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public interface LoadMoreCallback {
        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private final LoadMoreCallback callback;
    private boolean loading;
    private int maxCount = -1;

    public EndlessScrollListener(RecyclerView recyclerView, LoadMoreCallback callback) {
        this.recyclerView = recyclerView;
        this.callback = callback;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
        if (loading || (dx <= 0 && dy <= 0) || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        int count = recyclerView.getLayoutManager().getItemCount();
        if (maxCount >= 0 && count >= maxCount) return;
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= count - 1) {
            loading = true;
            callback.onLoadMore();
        }
    }

    public void setLoaded() {
        loading = false;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void reset() {
        loading = false;
        maxCount = -1;
    }
}
