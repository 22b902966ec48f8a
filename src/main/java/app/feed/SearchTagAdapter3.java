/*
 * Shows battle items as image tiles sized for three columns, each with a featured marker, a
 * private overlay and a still image loaded by Glide. The tile height is computed once in the
 * constructor and applied to each holder's image frame when the holder is created. mode picks the
 * bind method, list when 0 and grid otherwise, and both bind the same views in the same way. Taps,
 * and long presses when enabled in mode 0, go to an optional SearchTagListener.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class SearchTagAdapter3 extends ParallaxRecyclerAdapter {

    private Context context;
    private ArrayList<BattleItemInfo> items;
    private SearchTagListener clickListener;
    /**
     * Extra top padding for the first three positions; it is only applied when greater than zero.
     */
    private int topPadding = 0;
    private boolean longClickEnabled;
    private int mode = 0;
    /**
     * Pixel height of each tile's image frame, set once in the constructor. The arithmetic is
     * integer and runs left to right, so the width is divided by 3 before scaling: with a 1080 px
     * screen and the 2.2 dp gap converting to 7 px, (1080 - 7) / 3 = 357, then 357 * 1632 / 1194 =
     * 487.
     */
    private int itemHeight;
    /**
     * Thirteen placeholder colours; one is drawn at random for each network image while it loads.
     */
    private final ColorDrawable[] placeholderColors =
            {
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

    public SearchTagAdapter3(Activity activity, ArrayList<BattleItemInfo> items) {
        super(items);
        this.context = activity;
        this.items = items;
        // Three columns; image height keeps the 1194:1632 aspect ratio
        this.itemHeight = (CommonUtils.getScreenWidth(activity) - CommonUtils.dpToPx(context, 2.2)) / 3 * 1632 / 1194;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_tag, parent, false);
        return new SearchTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int pos) {
        BattleItemInfo item = null;
        try {
            item = items.get(pos);
        } catch (Exception e) {
        }

        // Any mode other than 0 uses bindGridItem.
        if (mode == 0) {
            bindListItem(pos, item, (SearchTagViewHolder) holder);
        } else {
            bindGridItem(pos, item, (SearchTagViewHolder) holder);
        }
    }

    private void bindListItem(final int pos, final BattleItemInfo item, SearchTagViewHolder holder) {
        // A non-recyclable holder keeps the listeners, padding and overlay state set here tied to
        // one position.
        holder.setIsRecyclable(false);
        // Only the exact string Y marks an item as featured; any other value, including null,
        // hides the icon.
        if ("Y".equals(item.getBest_yn())) {
            holder.featuredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.featuredIcon.setVisibility(View.GONE);
        }
        String stillcutUrl = item.getStillcut();
        // An item without an id is treated as local: its stillcut is read as a file path and the
        // private overlay is shown. Items with an id load stillcut as a remote URL with a random
        // placeholder colour.
        if (TextUtils.isEmpty(item.getId())) {
            holder.privateLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(new File(stillcutUrl)).into(holder.imageView);
        } else {
            holder.privateLayout.setVisibility(View.GONE);
            Glide.with(context).load(stillcutUrl).apply(new RequestOptions().placeholder(randomPlaceholderColor())).into(holder.imageView);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, pos, item);
                }
            }
        });
        if (longClickEnabled && mode == 0) {
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickListener != null) {
                        // The long press always reports true as the pressed flag.
                        clickListener.onItemLongClick(v, pos, true);
                    }
                    // Returning false leaves the long press unconsumed, so Android can still
                    // deliver the click when the finger lifts.
                    return false;
                }
            });
        }

        if(topPadding > 0) {
            // Positions 0 to 2 form the top row of the three-column layout that itemHeight
            // assumes. Other positions have their padding reset to zero.
            if (pos < 3) {
                holder.rootLayout.setPadding(0, topPadding, 0, 0);
            } else {
                holder.rootLayout.setPadding(0, 0, 0,0);
            }
        }
    }

    private void bindGridItem(final int pos, final BattleItemInfo item, SearchTagViewHolder holder) {
        // Binds the same views and listeners as bindListItem; the two differ only in which mode
        // selects them.
        holder.setIsRecyclable(false);
        if ("Y".equals(item.getBest_yn())) {
            holder.featuredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.featuredIcon.setVisibility(View.GONE);
        }
        String stillcutUrl = item.getStillcut();
        if (TextUtils.isEmpty(item.getId())) {
            holder.privateLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(new File(stillcutUrl)).into(holder.imageView);
        } else {
            holder.privateLayout.setVisibility(View.GONE);
            Glide.with(context).load(stillcutUrl).apply(new RequestOptions().placeholder(randomPlaceholderColor())).into(holder.imageView);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, pos, item);
                }
            }
        });
        if (longClickEnabled && mode == 0) {
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemLongClick(v, pos, true);
                    }
                    return false;
                }
            });
        }

        if(topPadding > 0) {
            if (pos < 3) {
                holder.rootLayout.setPadding(0, topPadding, 0, 0);
            } else {
                holder.rootLayout.setPadding(0, 0, 0,0);
            }
        }
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return items.size();
    }

    class SearchTagViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, featuredIcon;
        TextView officialText;
        LinearLayout rootLayout;
        LinearLayout privateLayout;
        FrameLayout imageLayout;

        public SearchTagViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            featuredIcon = itemView.findViewById(R.id.iv_featured);
            officialText = itemView.findViewById(R.id.tv_official);
            // The official label is hidden for every tile, whatever the item.
            officialText.setVisibility(View.GONE);
            rootLayout = itemView.findViewById(R.id.layout_root);
            privateLayout = itemView.findViewById(R.id.layout_private);

            imageLayout = itemView.findViewById(R.id.layout_img);
            // The cast requires the image frame's parent to be a LinearLayout. Only the height is
            // replaced; the other layout params are kept.
            LinearLayout.LayoutParams imageParam = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
            imageParam.height = itemHeight;
            imageLayout.setLayoutParams(imageParam);
        }
    }

    /**
     * A new Random is made on each call and picks an index from 0 to length - 1, so each of the
     * thirteen entries is equally likely. The returned drawable is a shared array element, not a
     * copy.
     */
    public ColorDrawable randomPlaceholderColor() {
        Random random = new Random();
        int index = random.nextInt(placeholderColors.length);
        return placeholderColors[index];
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
    }

    /**
     * Set this before rows are bound; rows already bound keep the bind method that was used when
     * they were bound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setClickListener(SearchTagListener listener) {
        this.clickListener = listener;
    }

    public interface SearchTagListener {
        void onItemClick(View view, int pos, BattleItemInfo item);
        void onItemLongClick(View view, int pos, boolean isLongPressed);
    }
}
