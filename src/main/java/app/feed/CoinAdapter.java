/*
 * Lists purchasable coin packs: each row shows a pack's coin count and price text. A tap on the
 * buy view is forwarded, with the row position and item, to the OnCoinClickListener given to
 * setListener. onCreateViewHolder inflates the row and onBindViewHolder passes the item at that
 * position to bindItem. The item count comes from two overrides, one taking the adapter and one
 * without arguments; the second returns zero for a null or empty list.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.retrofit.InAppItemInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class CoinAdapter extends ParallaxRecyclerAdapter {
    private ArrayList<InAppItemInfo> items;
    private Context context;
    private OnCoinClickListener listener;

    public CoinAdapter(Context context, ArrayList<InAppItemInfo> items) {
        super(items);
        this.context = context;
        this.items = items;
    }
    private void bindItem(final int position, final InAppItemInfo item, CoinViewHolder holder) {
        holder.setIsRecyclable(false);

        // Concatenating with an empty string turns whatever getCoin returns into text.
        holder.coinText.setText("" + item.getCoin());
        holder.buyButton.setText(item.getPrice());

        // The listener field is read when the click happens, so a listener set after binding still
        // receives it. With none set, the tap is ignored.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onBuyClick(v, position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        CoinViewHolder viewHolder = (CoinViewHolder) holder;
        InAppItemInfo item = items.get(position);

        bindItem(position, item, viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_buy_coin, parent, false);
        CoinViewHolder holder = new CoinViewHolder(view);
        return holder;
    }


    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero, so this count never touches a null list.
        if(items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    class CoinViewHolder extends RecyclerView.ViewHolder {
        TextView coinText;
        TextView buyButton;

        public CoinViewHolder(View view) {
            super(view);
            LinearLayout root = view.findViewById(R.id.layout_root);
            coinText = view.findViewById(R.id.tv_coin);
            buyButton = view.findViewById(R.id.tv_buy);

        }
    }

    /**
     * Receives the clicked view, the row's adapter position and the bound item.
     */
    public interface OnCoinClickListener {
        void onBuyClick(View view, int position, InAppItemInfo item);
    }

    public void setListener(OnCoinClickListener listener) {
        this.listener = listener;
    }
}
