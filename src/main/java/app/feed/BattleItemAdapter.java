/*
 * Feeds a RecyclerView with battle items as image tiles sized for a three-column grid, and also
 * defines a header row type that hosts its own nested three-column grid. getItemViewType asks
 * isHeaderPosition, onCreateViewHolder inflates the matching row layout by that type, and
 * onBindViewHolder routes to bindTopViewHolder or bindItemViewHolder. Tile taps go out through the
 * listener set by setOnItemClickListener. Taps inside the nested grid put battleItems into
 * ObjectCache under "battle_list" and open VideoPlayActivity2 directly. setTopPadding should be
 * called before binding so the first three positions get pushed down.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.GridSpacingDecoration;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.VideoPlayActivity2;

import java.util.ArrayList;
import java.util.Random;

public class BattleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback for tile taps; receives the tapped view, the position captured when the row was
     * bound, and the item bound there.
     */
    public interface OnBattleItemClickListener {
        void onItemClick(View view, int position, BattleItemInfo music);
    }

    private Context                              context;
    /**
     * Null until setOnItemClickListener is called; taps are dropped while it is null.
     */
    private OnBattleItemClickListener listener;
    /**
     * Held by reference, not copied, so the caller's later changes show up on the next bind. A
     * null entry is a candidate header position, and a null list makes getItemCount return 0.
     */
    private ArrayList<BattleItemInfo>            items;
    // never assigned in this class, so it stays null
    private ArrayList<BattleItemInfo>            battleItems;
    /**
     * Pixel height for each tile's image frame, computed once in the constructor and applied in
     * every BattleItemViewHolder.
     */
    private int                                  itemHeight;
    /**
     * Top padding in pixels for positions 0 to 2, the first row of a three-column grid; 0 until
     * setTopPadding is called.
     */
    private       int    topPadding;
    /**
     * Thirteen flat colors; randomPlaceholder picks one to show while Glide loads a tile's image.
     */
    private final ColorDrawable[] palette = {
            new ColorDrawable(Color.parseColor("#EABCC1")),
            new ColorDrawable(Color.parseColor("#BCC2C1")),
            new ColorDrawable(Color.parseColor("#E0E8EB")),
            new ColorDrawable(Color.parseColor("#A39995")),
            new ColorDrawable(Color.parseColor("#A9ABA8")),
            new ColorDrawable(Color.parseColor("#DACBB7")),
            new ColorDrawable(Color.parseColor("#D2CBC4")),
            new ColorDrawable(Color.parseColor("#F6F6E3")),
            new ColorDrawable(Color.parseColor("#B7C9D8")),
            new ColorDrawable(Color.parseColor("#D2B8C4")),
            new ColorDrawable(Color.parseColor("#9BA9A6")),
            new ColorDrawable(Color.parseColor("#B5CDC8")),
            new ColorDrawable(Color.parseColor("#BEBFAA"))
    };

    /**
     * Constructor
     *
     * @param context context
     * @param items   items
     */
    public BattleItemAdapter(Context context, ArrayList<BattleItemInfo> items) {
        this.context = context;
        this.items = items;
        // Screen width minus 2.2 dp, divided by three with integer division. For example, on a
        // 1080 px screen where dpToPx gives 7 for 2.2 dp, (1080 - 7) / 3 = 357 px.
        itemHeight = (CommonUtils.getScreenWidth(this.context) - CommonUtils.dpToPx(this.context, 2.2)) / 3;
    }

    /**
     * Header rows only need padding here; their nested grid is wired once in ChildListViewHolder's
     * constructor.
     */
    private void bindTopViewHolder(final int position, BattleItemInfo item, ChildListViewHolder viewHolder) {
        // Keeps this holder out of RecyclerView's recycled pool, so a holder that scrolls off is
        // dropped rather than reused for another position.
        viewHolder.setIsRecyclable(false);

        // Positions 0, 1 and 2 form the first grid row and get topPadding; the else branch sets 0
        // explicitly rather than relying on the layout's default.
        if (position < 3) {
            viewHolder.rootLayout.setPadding(0, topPadding, 0, 0);
        } else {
            viewHolder.rootLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Loads the tile image, toggles the official badge, wires the tap callback and, under one
     * condition, applies first-row padding.
     */
    private void bindItemViewHolder(final int position, final BattleItemInfo item, final BattleItemViewHolder viewHolder) {
        viewHolder.setIsRecyclable(false);

        // Glide shows a randomly chosen palette color until the still image arrives, so rebinding
        // the same item can show a different placeholder color.
        Glide.with(context)
                .load(item.getStillcut())
                .apply(new RequestOptions().placeholder(randomPlaceholder()))
                .into(viewHolder.image);

        // Only the exact string "Y" shows the badge; null, lowercase "y" or any other value hides
        // it with GONE, which also frees its layout space.
        if ("Y".equals(item.getOfficial_yn())) {
            viewHolder.officialBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.officialBadge.setVisibility(View.GONE);
        }

        // The closure captures position and item as they are at bind time, but reads listener at
        // tap time, so a listener set after binding still receives taps.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position, item);
                }
            }
        });

        // Padding is touched here only when battleItems is null or empty; with a non-empty
        // battleItems list, the tile keeps whatever padding it already has.
        if (battleItems == null || battleItems.size() == 0) {
            if (position < 3) {
                viewHolder.rootLayout.setPadding(0, topPadding, 0, 0);
            } else {
                viewHolder.rootLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Creates a new Random on each call and returns one of the thirteen drawables. The same
     * ColorDrawable instance is handed to every tile that draws that index.
     */
    public ColorDrawable randomPlaceholder() {
        Random random = new Random();
        int randomNumber = random.nextInt(palette.length);
        return palette[randomNumber];
    }

    @Override
    public int getItemCount() {
        // Treats a null list and an empty list alike by returning 0, so RecyclerView requests no
        // rows.
        return items != null && items.size() > 0 ? items.size() : 0 ;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header row with a nested grid and type 1 is a plain tile;
        // onCreateViewHolder and onBindViewHolder both branch on these two values.
        return isHeaderPosition(position) ? 0 : 1;
    }

    public boolean isHeaderPosition(int position) {
        // A position is a header only when the list is non-empty, its entry there is null and
        // battleItems is non-null. For example, with items = [null, a, b] and battleItems null,
        // position 0 gets type 1, and onBindViewHolder then skips it because the entry is null.
        if (items != null && items.size() > 0 && items.get(position) == null && battleItems != null) {
            return true;
        }
        return false;
    }

    // item holder
    class BattleItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        FrameLayout imageLayout;
        TextView officialBadge;
        LinearLayout rootLayout;

        public BattleItemViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_img);
            officialBadge = (TextView) view.findViewById(R.id.tv_official);
            rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
            imageLayout = (FrameLayout) view.findViewById(R.id.layout_img);
            // Overrides the image frame's height with itemHeight so tiles line up regardless of
            // image size; the cast requires the frame's parent to be a LinearLayout.
            LinearLayout.LayoutParams imageSize = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
            imageSize.height = itemHeight;
            imageLayout.setLayoutParams(imageSize);
        }
    }

    // item holder
    class ChildListViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        private RecyclerView childList;
        public ChildListViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
            childList = (RecyclerView) view.findViewById(R.id.recyclerview_child);
            // Turns off nested scrolling so the inner grid moves with the outer list instead of
            // scrolling on its own.
            childList.setNestedScrollingEnabled(false);
            childList.setLayoutManager(new GridLayoutManager(context, 3));
            // Adds 1.1 dp spacing across the three columns of the inner grid.
            childList.addItemDecoration(new GridSpacingDecoration(CommonUtils.dpToPx(context, 1.1), 3));
            // The nested adapter gets the battleItems reference as it is when this holder is
            // created in onCreateViewHolder.
            final SearchTagAdapter2 childAdapter = new SearchTagAdapter2(context, battleItems);
            childList.setAdapter(childAdapter);
            childAdapter.setOnItemClickListener(new SearchTagAdapter2.SearchItemClickListener() {
                @Override
                public void onItemClick(View view, int position, BattleItemInfo music) {
                    // The list is passed through ObjectCache instead of the Intent, which carries
                    // only the tapped index and tag values, so the cache entry has to be stored
                    // before startActivity runs.
                    ObjectCache.getInstance().put("battle_list", battleItems);
                    Intent popupIntent = new Intent(context, VideoPlayActivity2.class);
                    popupIntent.putExtra("traking", "videopop_search_tag");
                    popupIntent.putExtra("position", position);
                    popupIntent.putExtra("type", 0);
                    popupIntent.putExtra("from_screen", "post_pop");
                    context.startActivity(popupIntent);
                }
            });
        }
    }

    public void setOnItemClickListener(OnBattleItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes pixels. Rows that are already bound keep their old padding until they are bound again.
     */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are bound with no item; for type 1, a null entry is skipped and the view is
        // left as inflated.
        if (getItemViewType(position) == 0) {
            bindTopViewHolder(position, null, (ChildListViewHolder) holder);
        } else if (items.get(position) != null) {
            bindItemViewHolder(position, items.get(position), (BattleItemViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType 0 inflates the header layout that contains the nested RecyclerView; any other
        // value inflates a single tile.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_tag_top, parent, false);
            holder = new ChildListViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_tag, parent, false);
            holder = new BattleItemViewHolder(v);
        }

        return holder;
    }
}
