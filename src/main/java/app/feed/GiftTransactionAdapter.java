/*
 * Shows gift transactions as rows, optionally led by a header row holding a total and a horizontal
 * list of referrers. When setData has supplied at least one referrer, position 0 reports type 88,
 * gets a NestedListViewHolder and is bound by bindNested; other positions get a GiftViewHolder and
 * are bound by bindGift. The referrers list belongs to this adapter and is shared with the nested
 * AmazingTopAdapter, so setData refills it in place and then notifies that adapter. Taps on a
 * gift's profile image and on a header referrer both go to the one GiftTransactionListener.
 */
package app.feed;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.GiftTransactionInfo;
import com.britevia.amazer.data.retrofit.RefererUserInfo;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GiftTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only ever cleared and refilled, never reassigned, because nestedAdapter is built on this
     * same instance and would miss a new list.
     */
    private ArrayList<RefererUserInfo> referrers = new ArrayList<>();
    private ArrayList<GiftTransactionInfo> gifts;

    private Context context;
    private GiftTransactionListener listener;
    /**
     * Total shown in the header, set by setData.
     */
    private int totalAmazing;
    /**
     * Built on the first header bind and then attached to every later header holder, so all of
     * them show the same referrers.
     */
    private AmazingTopAdapter nestedAdapter;
    private NestedListViewHolder headerHolder;
    private View headerView;

    /**
     * The activity becomes the Context for Glide loads and the nested list's layout manager; the
     * gifts list is kept by reference.
     */
    public GiftTransactionAdapter(Activity activity, ArrayList<GiftTransactionInfo> gifts) {
        new ColorDrawable(Color.parseColor("#EABCC1"));
        new ColorDrawable(Color.parseColor("#BCC2C1"));
        new ColorDrawable(Color.parseColor("#E0E8EB"));
        new ColorDrawable(Color.parseColor("#A39995"));
        new ColorDrawable(Color.parseColor("#A9ABA8"));
        new ColorDrawable(Color.parseColor("#DACBB7"));
        new ColorDrawable(Color.parseColor("#D2CBC4"));
        new ColorDrawable(Color.parseColor("#F6F6E3"));
        new ColorDrawable(Color.parseColor("#B7C9D8"));
        new ColorDrawable(Color.parseColor("#D2B8C4"));
        new ColorDrawable(Color.parseColor("#9BA9A6"));
        new ColorDrawable(Color.parseColor("#B5CDC8"));
        new ColorDrawable(Color.parseColor("#BEBFAA"));
        this.context = activity;
        this.gifts = gifts;
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        long firstTime = System.currentTimeMillis();
    }

    public interface GiftTransactionListener {
        void onGiftClick(View v, int position, GiftTransactionInfo feed);
        void onReferrerClick(View v, RefererUserInfo info);
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {

        LinearLayout topBar;
        ImageView image;
        ImageView coinImage;
        TextView nameText;
        TextView amazingText;

        public GiftViewHolder(View v) {
            super(v);
            topBar = (LinearLayout) v.findViewById(R.id.layout_topbar);
            LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.layout_main);
            image = (ImageView) v.findViewById(R.id.iv_img);
            coinImage = (ImageView) v.findViewById(R.id.iv_coin_img);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            amazingText = (TextView) v.findViewById(R.id.tv_amazing);
        }
    }


    class NestedListViewHolder extends RecyclerView.ViewHolder {

        RecyclerView list;
        TextView totalText;

        public NestedListViewHolder(View v) {
            super(v);

            list = (RecyclerView) v.findViewById(R.id.list_child);
            totalText = (TextView) v.findViewById(R.id.tv_total_amazing);
        }
    }

    private void bindNested(NestedListViewHolder holder) {
        // tv_total_amazing may be missing from the header layout, in which case totalText is null
        // and the exception is caught.
        try {
            holder.totalText.setText(CommonUtils.formatWithCommas("" + totalAmazing));
        } catch (Exception e) {
        }

        RecyclerView.Adapter adapter = holder.list.getAdapter();
        // The list is set up only while it has no adapter, so binding the same header holder again
        // refreshes just the total.
        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            holder.list.setLayoutManager(linearLayoutManager);
            holder.list.setHasFixedSize(true);
            if (nestedAdapter == null)
                nestedAdapter = new AmazingTopAdapter(context, referrers);
            holder.list.setAdapter(nestedAdapter);
            // Referrer taps are passed on to this adapter's listener, which is read at tap time.
            nestedAdapter.setClickListener(new AmazingTopAdapter.OnRankItemClickListener() {
                @Override
                public void onItemClick(View v, int position, RefererUserInfo userInfo) {
                    if (listener != null) {
                        listener.onReferrerClick(v, userInfo);
                    }
                }
            });
        }
    }

    private void bindGift(final int position, final GiftTransactionInfo giftInfo, GiftViewHolder holder) {

        // The top bar marks the first gift row: position 0 when there is no header, or position 1
        // when the header takes position 0, each with its own background colour; every other row
        // hides it.
        if (position == 0 && referrers.size() == 0) {
            holder.topBar.setVisibility(View.VISIBLE);
            holder.topBar.setBackgroundColor(Color.parseColor("#e9ecf2"));
        } else if (position == 1 && referrers.size() > 0) {
            holder.topBar.setVisibility(View.VISIBLE);
            holder.topBar.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.topBar.setVisibility(View.GONE);
        }

        // Every gift is expected to carry a referrer user and a referrer item; neither is checked
        // for null here.
        holder.nameText.setText(giftInfo.getReferer_user().getUsername());
        holder.amazingText.setText(CommonUtils.formatWithCommas("" + giftInfo.getReferer_item().getCoin()));

        if (!TextUtils.isEmpty(giftInfo.getReferer_user().getProfile_img())) {
            // A profile value ending in "null" is treated like an empty one and the default image
            // is loaded; every profile load is resized to 100 by 100 pixels.
            if (!giftInfo.getReferer_user().getProfile_img().endsWith("null")) {
                Glide.with(context).load(giftInfo.getReferer_user().getProfile_img())
                        .apply(new RequestOptions().override(100, 100))
                        .into(holder.image);
            } else {
                Glide.with(context).load("https://cdn.media.example/up/default.png")
                        .apply(new RequestOptions().override(100, 100))
                        .into(holder.image);
            }
        } else {
            Glide.with(context).load("https://cdn.media.example/up/default.png")
                    .apply(new RequestOptions().override(100, 100))
                    .into(holder.image);
        }
        // The coin icon loads at its own size, with no override.
        Glide.with(context).load(giftInfo.getReferer_item().getIcon()).into(holder.coinImage);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGiftClick(v, position, giftInfo);
                }
            }
        });
    }

    public void setListener(GiftTransactionListener listener) {
        this.listener = listener;
    }


    /**
     * A null list clears the referrers, which turns position 0 back into a gift row; this method
     * only notifies the nested adapter, so the caller must refresh this adapter for the header to
     * appear or disappear.
     */
    public void setData(ArrayList<RefererUserInfo> refererUserInfos, int total) {
        totalAmazing = total;
        referrers.clear();
        if (refererUserInfos != null)
            referrers.addAll(refererUserInfos);

        if (nestedAdapter != null)
            nestedAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is the gift list's size; when the header is shown it takes position 0 within
        // that count instead of adding a row.
        return gifts.size();
    }

    // 88: header row holding the horizontal referrer list
    @Override
    public int getItemViewType(int position) {
        // With referrers present, position 0 gives 88 and others take the base value, 0 for a
        // plain RecyclerView.Adapter; without referrers every position gives 0.
        if (referrers.size() > 0 && position == 0) {
            return 88;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The gift is fetched for the header position too, though the header binding does not use
        // it.
        final GiftTransactionInfo giftInfo = gifts.get(position);
        if (holder instanceof NestedListViewHolder) {
            bindNested((NestedListViewHolder) holder);
        } else {
            bindGift(position, giftInfo, (GiftViewHolder) holder);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;

        // Type 88 gets the header layout; any other type gets the gift row layout.
        if (viewType == 88) {
            // A new header view and holder are created for every type-88 request. The fields keep
            // the most recently created one.
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_video_amazing_top, parent, false);
            headerView = v;
            headerHolder = new NestedListViewHolder(headerView);
            return headerHolder;

        }
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_video_amazing, parent, false);
        vh = new GiftViewHolder(v);
        return vh;
    }


}
