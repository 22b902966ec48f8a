/*
 * Shows a list of coin transactions and picks each row's text, amount and icon from the
 * transaction's type string. onCreateViewHolder inflates a row into a HistoryViewHolder, and
 * onBindViewHolder fetches the item and passes it to bindItem. bindItem fills the description,
 * uses LinkBuilder to color and bold the username and amount inside that text, and sets the date.
 * A username link opens ProfilePopupActivity for the referenced user, while a tap on the row goes
 * to the HistoryClickListener if one is set. The list reference is shared with the superclass and
 * read by both item-count methods.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.GiftTransactionInfo;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

public class CoinHistoryAdapter extends ParallaxRecyclerAdapter {

    private Context context;
    private ArrayList<GiftTransactionInfo> items;
    private HistoryClickListener listener;

    public CoinHistoryAdapter(Context context, ArrayList<GiftTransactionInfo> items) {
        super(items);
        this.context = context;
        this.items = items;
    }


    private void bindItem(final int position, final GiftTransactionInfo item, final HistoryViewHolder holder) {

        // The branches below set visibility and link spans differently by type, and not every
        // branch resets every view. Marking the holder non-recyclable stops RecyclerView from
        // reusing it for another position, so that per-type state does not leak into other rows.
        holder.setIsRecyclable(false);


        String type = item.getType();

        // The literal is on the left of each comparison, so a null type matches no branch instead
        // of throwing. An unmatched type, like "subtract_admin", leaves the description, amount
        // and icon as the layout inflated them.
        if("purchase".equals(type)){

            holder.descText.setText(R.string.coin_list_purchase);

            String coin_str = CommonUtils.formatWithCommas(item.getCoin()+"");
            // A purchase shows its amount with a leading "+" in the side amount column, and no
            // icon.
            holder.coinsText.setText("+" + coin_str);
            holder.coinsText.setTextColor(Color.parseColor("#081744"));
            holder.coinsText.setVisibility(View.VISIBLE);
            holder.iconImage.setVisibility(View.GONE);

        }else if("sent_content".equals(type) || "sent_user".equals(type)){

            // Sent types need a referer user. It is dereferenced here without a null check, and
            // again when the link is tapped.
            String user_str = "@" + item.getReferer_user().getUsername();
            holder.descText.setText(String.format(context.getString(R.string.coin_list_send), user_str));

            // LinkBuilder searches the description already set above for this "@username" text, so
            // the setText call must come before build(). The link is styled black and bold, with
            // no underline and no highlight.
            Link click_user = new Link(user_str);
            click_user.setTextColor(Color.BLACK);
            click_user.setBold(true);
            click_user.setUnderlined(false);
            click_user.setHighlightAlpha(0);
            click_user.setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickText) {
                    // Opens the profile popup for the referer user, passing its index under the
                    // "user_id" extra.
                    Intent i = new Intent(context, ProfilePopupActivity.class);
                    i.putExtra("user_id", item.getReferer_user().getUser_idx());
                    context.startActivity(i);
                }
            });
            LinkBuilder.on(holder.descText).addLink(click_user).build();

            String coin_str = CommonUtils.formatWithCommas(item.getCoin()+"");
            holder.coinsText.setText(coin_str);
            holder.coinsText.setTextColor(Color.parseColor("#fb235f"));
            holder.coinsText.setVisibility(View.VISIBLE);
            holder.iconImage.setVisibility(View.GONE);

        }else if("received_content".equals(type) || "received_user".equals(type)){

            String user_str = "@" + item.getReferer_user().getUsername();
            // For received types the amount is written into the description itself, so the side
            // amount column is hidden below and the gift's icon is shown in its place.
            holder.descText.setText(String.format(context.getString(R.string.coin_list_receive), CommonUtils.formatWithCommas(item.getCoin()+""), user_str));

            Link click_username = new Link(user_str);
            click_username.setTextColor(Color.BLACK);
            click_username.setBold(true);
            click_username.setUnderlined(false);
            click_username.setHighlightAlpha(0);
            click_username.setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String clickText) {
                    Intent i = new Intent(context, ProfilePopupActivity.class);
                    i.putExtra("user_id", item.getReferer_user().getUser_idx());
                    context.startActivity(i);
                }
            });

            String coin_str = CommonUtils.formatWithCommas(item.getCoin()+"");
            // The link text is the formatted amount plus one space, so only a match followed by a
            // space in the description gets styled. It has no click listener and only recolors and
            // bolds the amount.
            Link click_coin = new Link(coin_str + " ");
            click_coin.setTextColor(Color.parseColor("#fb235f"));
            click_coin.setBold(true);
            click_coin.setUnderlined(false);
            click_coin.setHighlightAlpha(0);
            LinkBuilder.on(holder.descText).addLink(click_username).addLink(click_coin).build();

            holder.coinsText.setVisibility(View.GONE);

            // The icon URL comes from the referer item, which must be non-null for received types.
            Glide.with(context).load(item.getReferer_item().getIcon()).into(holder.iconImage);

            holder.iconImage.setVisibility(View.VISIBLE);

        }else if("received_admin".equals(type)) {

            // Admin credits reuse the receive wording and styling. Here the "@username" link has
            // no click handler, and the icon is the launcher drawable instead of a loaded image.
            String target = "@" + item.getReferer_user().getUsername();
            holder.descText.setText(String.format(context.getString(R.string.coin_list_receive), CommonUtils.formatWithCommas(item.getCoin() + ""), target));

            Link click_target = new Link(target);
            click_target.setTextColor(Color.BLACK);
            click_target.setBold(true);
            click_target.setUnderlined(false);
            click_target.setHighlightAlpha(0);

            String coin_str = CommonUtils.formatWithCommas(item.getCoin() + "");
            Link click_coin = new Link(coin_str + " ");
            click_coin.setTextColor(Color.parseColor("#fb235f"));
            click_coin.setBold(true);
            click_coin.setUnderlined(false);
            click_coin.setHighlightAlpha(0);

            LinkBuilder.on(holder.descText).addLink(click_target).addLink(click_coin).build();

            holder.coinsText.setVisibility(View.GONE);
            holder.iconImage.setImageResource(R.drawable.ic_launcher);
            holder.iconImage.setVisibility(View.VISIBLE);

        }else if("subtract_admin".equals(type)){
            // admin subtractions leave the row content untouched
        }else if("cashout".equals(type)){

            String coin_str = CommonUtils.formatWithCommas(item.getCoin()+"");
            // A cashout puts the amount in the description, hides the amount column and shows the
            // bundled coin image.
            holder.descText.setText(String.format(context.getString(R.string.coin_list_cashout), coin_str));

            coin_str = CommonUtils.formatWithCommas(item.getCoin()+"");
            Link click_coin = new Link(coin_str + " ");
            click_coin.setTextColor(Color.parseColor("#fb235f"));
            click_coin.setBold(true);
            click_coin.setUnderlined(false);
            click_coin.setHighlightAlpha(0);
            LinkBuilder.on(holder.descText).addLink(click_coin).build();

            holder.coinsText.setVisibility(View.GONE);
            holder.iconImage.setImageResource(R.drawable.coin_shadow);
            holder.iconImage.setVisibility(View.VISIBLE);

        }else if("exchange_legacy_coin".equals(type)){
            // A legacy exchange follows the cashout layout but hides the icon as well as the
            // amount column.
            String coin_str = CommonUtils.formatWithCommas(item.getCoin()+"");
            holder.descText.setText(String.format(context.getString(R.string.coin_list_exchange_legacy_coin), coin_str));

            coin_str = CommonUtils.formatWithCommas(item.getCoin()+"");
            Link click_coin = new Link(coin_str + " ");
            click_coin.setTextColor(Color.parseColor("#fb235f"));
            click_coin.setBold(true);
            click_coin.setUnderlined(false);
            click_coin.setHighlightAlpha(0);
            LinkBuilder.on(holder.descText).addLink(click_coin).build();

            holder.coinsText.setVisibility(View.GONE);
            holder.iconImage.setVisibility(View.GONE);
        }else if("exchange_legacy_dia".equals(type)){
            String coin_str = CommonUtils.formatWithCommas(item.getCoin()+"");
            holder.descText.setText(String.format(context.getString(R.string.coin_list_exchange_legacy_dia), coin_str));

            coin_str = CommonUtils.formatWithCommas(item.getCoin()+"");
            Link click_coin = new Link(coin_str + " ");
            click_coin.setTextColor(Color.parseColor("#fb235f"));
            click_coin.setBold(true);
            click_coin.setUnderlined(false);
            click_coin.setHighlightAlpha(0);
            LinkBuilder.on(holder.descText).addLink(click_coin).build();

            holder.coinsText.setVisibility(View.GONE);
            holder.iconImage.setVisibility(View.GONE);
        }

        // Keeps only the first ten characters of the created string; a 19-character value, for
        // example, shows just characters 0 to 9. A shorter string throws
        // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
        String create_str = item.getCreated().substring(0, 10);
        holder.timeText.setText(create_str);

        // Reports the clicked view, the position given at bind time and the item. The listener is
        // read at click time, so it can be set after binding.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onHistoryClick(v, position, item);
                }
            }
        });
    }


    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        // Unlike the no-argument getItemCount below, this throws if the list is null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        final GiftTransactionInfo item = items.get(position);
        bindItem(position, item, (HistoryViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        View root;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        root = inflater.inflate(R.layout.row_coin_list, parent, false);
        holder = new HistoryViewHolder(root);

        return holder;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list and the list size otherwise; an empty list reaches the same 0
        // through either branch.
        if(items != null && items.size() > 0){
            return items.size();
        }else{
            return 0;
        }
    }

    /**
     * Caches the five row views by id, once per inflated row.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutRoot;
        TextView descText;
        TextView timeText;
        TextView coinsText;
        ImageView iconImage;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            layoutRoot = (LinearLayout) itemView.findViewById(R.id.layout_root);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            coinsText = (TextView) itemView.findViewById(R.id.tv_coins);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }

    public void setHistoryClickListener(HistoryClickListener listener){
        this.listener = listener;
    }

    /**
     * Callback for a tap on a row; it receives the view, the bound position and the item.
     */
    public interface HistoryClickListener{
        void onHistoryClick(View view, int position, GiftTransactionInfo item);
    }
}
