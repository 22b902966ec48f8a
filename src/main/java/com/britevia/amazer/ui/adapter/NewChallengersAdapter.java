/*
 * Feeds a RecyclerView laid out by SpannableGridLayoutManager: position 0 is a header row holding
 * a horizontal list of top users, and every later position is an image tile whose grid span
 * follows a repeating eight-tile pattern. The header view and its holder are created once and kept
 * in fields. Its inner TopChallengersAdapter is handed the mTopItems list, which setTopItems
 * refills in place. Tile images load through Glide with a random placeholder color from
 * BG_COLOR_LIST. Taps, overlap taps, header item taps and long presses all go to the one
 * ItemClickListener set through setOnItemClickListener.
 */
package com.britevia.amazer.ui.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.twowayview.widget.SpannableGridLayoutManager;
import com.britevia.amazer.ui.MainActivity;

import java.util.ArrayList;
import java.util.Random;

public class NewChallengersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<BattleItemInfo> mItems;
    /**
     * Built once and never reassigned, because this same list object is handed to
     * TopChallengersAdapter; updates must refill it rather than replace it.
     */
    private ArrayList<UserInfo> mTopItems = new ArrayList<>();
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * May be null; every callback checks it when the tap happens, so a listener set after binding
     * still receives events.
     */
    ItemClickListener clickListener;

    private View mTopView;
    private TopViewHolder mTopViewHolder;
    /**
     * Stays null until the first TopViewHolder is built, which is why setTopItems checks it before
     * notifying.
     */
    private TopChallengersAdapter mTopAdapter;

    private final ColorDrawable[] BG_COLOR_LIST = new ColorDrawable[]{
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
     * The list needs an entry at index 0 even though that position shows the header, since
     * getItemCount counts the header from mItems and onBindViewHolder reads mItems.get(position)
     * for every position.
     */
    public NewChallengersAdapter(Activity context, ArrayList<BattleItemInfo> items) {
        this.mContext = context;
        this.mItems = items;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        mDisplayImageOptions = builder.build();
    }

    public ColorDrawable getRandomDrawbleColor() {
        // A new Random on each call picks an index from 0 to 12, so a tile can get a different
        // placeholder color every time it is bound.
        int index = (new Random()).nextInt(BG_COLOR_LIST.length);
        return BG_COLOR_LIST[index];
    }

    class ChallengerViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView nickname;
        ImageView overlap;

        public ChallengerViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv_img);
            overlap = itemView.findViewById(R.id.iv_overlap);
            nickname = itemView.findViewById(R.id.tv_nickname);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 88 is the type getItemViewType returns for position 0.
        if (viewType == 88) {
            //top
            if (mTopView == null) {
                mTopView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_newchallenger_top, parent, false);
            }

            if (mTopViewHolder == null) {
                mTopViewHolder = new TopViewHolder(mTopView);
            }

            return mTopViewHolder;
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_newchallenger, parent, false);
        return new ChallengerViewHolder(v);
    }

    class TopViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        LinearLayout scrollLayout;
        RecyclerView childList;

        public TopViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(R.id.layout_root);
            scrollLayout = itemView.findViewById(R.id.layout_scrollview);
            childList = itemView.findViewById(R.id.list_child);

            // 가로 목록 어댑터는 한 번만 연결
            if (childList.getAdapter() == null) {
                childList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                childList.setHasFixedSize(true);
                mTopAdapter = new TopChallengersAdapter(mContext, mTopItems);
                childList.setAdapter(mTopAdapter);

                // Taps in the horizontal list are forwarded as onTopItemClick, which carries the
                // user but not its position.
                mTopAdapter.setOnItemClickListener(new TopChallengersAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, UserInfo item) {
                        if (clickListener != null) {
                            clickListener.onTopItemClick(view, item);
                        }
                    }
                });
            }
        }
    }

    /**
     * A null argument leaves the list empty. Only the inner adapter is notified, not this one, so
     * the header's visibility in goBindTopView changes only when position 0 is bound again.
     */
    public void setTopItems(ArrayList<UserInfo> arrayItems) {
        mTopItems.clear();
        if (arrayItems != null) {
            mTopItems.addAll(arrayItems);
        }

        if (mTopAdapter != null) {
            mTopAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live shared list, so changes made by callers show up in the header without any
     * notify call.
     */
    public ArrayList<UserInfo> getTopItems() {
        return mTopItems;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Position 0 also reads an item here, although the header binding does not use it.
        final BattleItemInfo item = mItems.get(position);

        if (viewHolder instanceof TopViewHolder) {
            goBindTopView((TopViewHolder) viewHolder);
        } else {
            goBindView(position, item, (ChallengerViewHolder) viewHolder);
        }
    }

    private void goBindTopView(final TopViewHolder viewHolder) {
        // Marks the holder as not recyclable, so RecyclerView will not reuse it for another
        // position.
        viewHolder.setIsRecyclable(false);

        // The cast requires the RecyclerView to use SpannableGridLayoutManager. The header spans
        // 15 rows by 30 columns.
        SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

        int rowSpan = 15;
        int colSpan = 30;
        // Layout params are written only when the spans differ, so rebinding an unchanged view
        // does not request a new layout.
        if (lp.rowSpan != rowSpan || lp.colSpan != colSpan) {
            lp.rowSpan = rowSpan;
            lp.colSpan = colSpan;
            viewHolder.itemView.setLayoutParams(lp);
        }

        // Hiding rootLayout collapses the header's contents when there are no top users.
        if (mTopItems == null || mTopItems.size() == 0) {
            viewHolder.rootLayout.setVisibility(View.GONE);
        } else {
            viewHolder.rootLayout.setVisibility(View.VISIBLE);
        }
    }

    private void goBindView(final int position, final BattleItemInfo item, final ChallengerViewHolder viewHolder) {
        viewHolder.setIsRecyclable(false);

        SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

        int rowSpan = 16;
        int colSpan = 30;

        // Tiles repeat in groups of eight starting at position 1. For example, positions 1 and 2
        // get 11x15, positions 3 to 5 get 8x10, position 6 gets 16x20 and positions 7 and 8 get
        // 8x10. Position 9 gives (9-1)%8 = 0, so it starts the pattern again at 11x15.
        if (position == 0) {
            rowSpan = 16;
            colSpan = 30;
        } else {
            switch ((position - 1) % 8) {
                case 0:
                case 1:
                    rowSpan = 11;
                    colSpan = 15;
                    break;

                case 2:
                    rowSpan = 8;
                    colSpan = 10;
                    break;

                case 3:
                case 4:
                case 6:
                case 7:
                    rowSpan = 8;
                    colSpan = 10;
                    break;

                case 5:
                    rowSpan = 16;
                    colSpan = 20;
                    break;

                default:
                    rowSpan = 16;
                    colSpan = 30;
                    break;

            }
        }

        if (lp.rowSpan != rowSpan || lp.colSpan != colSpan) {
            lp.rowSpan = rowSpan;
            lp.colSpan = colSpan;
            viewHolder.itemView.setLayoutParams(lp);
        }

        // 닉네임
        if (!TextUtils.isEmpty(item.getNickname())) {
            viewHolder.nickname.setText(item.getNickname());
        } else {
            // The text is cleared explicitly so that an empty or null nickname shows nothing.
            viewHolder.nickname.setText("");
        }

        // 이미지
        com.bumptech.glide.Glide.with(mContext).load(item.getStillcut()).apply(new com.bumptech.glide.request.RequestOptions().placeholder(getRandomDrawbleColor())).into(viewHolder.image);
        // The listener captures the position and item at bind time and reads clickListener only
        // when the tap happens.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, position, item);
                }
            }
        });

        // isEmpty 항목은 오버랩 표시
        if (item.isEmpty) {
            viewHolder.overlap.setVisibility(View.VISIBLE);
        } else {
            viewHolder.overlap.setVisibility(View.GONE);
        }
        // This listener is attached even when the overlap is hidden; a GONE view gets no taps.
        viewHolder.overlap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onOverlapClick(v, position, item);
                }
            }
        });

        // role 이 1 인 사용자만 롱클릭
        final UserInfo userInfo = MainActivity.userInfo;
        if (userInfo != null && userInfo.getRole() == 1) {
            viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemLongClick(view, position, item);
                        return true;
                    }
                    // Without a listener the long press is not consumed, so the event is passed
                    // on.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets a separate view type; all other positions use the default type and
        // become ChallengerViewHolder tiles.
        if (position == 0) {
            return 88;
        }
        return super.getItemViewType(position);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
    public interface ItemClickListener {
        void onItemClick(View view, int position, BattleItemInfo item);
        void onTopItemClick(View view, UserInfo item);
        void onOverlapClick(View view, int position, BattleItemInfo item);
        void onItemLongClick(View view, int position, BattleItemInfo item);
    }


}
