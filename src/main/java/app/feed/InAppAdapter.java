/*
 * Lists in-app purchase items in one of two layouts, chosen by the viewType passed to the
 * constructor. With 0, the coin layout is used and the price is shown as a whole number. With any
 * other value, the alternate layout is used and getPriceForInApp is preferred over getPrice. Both
 * layouts show the coin count, give the first row's icon a 29 dp top margin, and forward row taps
 * to the OnInAppClickListener. The constructor's value, not RecyclerView's per-item viewType,
 * decides the layout, so every row of one adapter shares it.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.retrofit.InAppItemInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class InAppAdapter extends ParallaxRecyclerAdapter {
    private ArrayList<InAppItemInfo> items;
    private Context context;
    /**
     * Fixed at construction: 0 selects the coin layout and whole-number pricing; any other value
     * selects the alternate layout and pricing.
     */
    private int viewType;
    private OnInAppClickListener listener;

    public InAppAdapter(Context context, int viewType, ArrayList<InAppItemInfo> items) {
        super(items);
        this.context = context;
        this.viewType = viewType;
        this.items = items;
    }
    private void bindItem(final int position, final InAppItemInfo item, InAppViewHolder holder) {
        holder.setIsRecyclable(false);

        if(viewType == 0) {
            holder.coinText.setText("" + item.getCoin());

            try {
                // Parses the price text and truncates it toward zero, so "1200.0" shows as 1200
                // and "9.99" as 9. Text that cannot be parsed throws and falls to the raw string
                // below.
                double price = Double.parseDouble(item.getPrice());
                holder.priceText.setText("" + (int)price);
            } catch(Exception e) {
                holder.priceText.setText("" + item.getPrice());
            }

        } else {
            holder.coinText.setText("" + item.getCoin());

            // Uses getPrice when the in-app price is null or empty.
            if(!TextUtils.isEmpty(item.getPriceForInApp())) {
                holder.priceText.setText("" + item.getPriceForInApp());

            } else {
                holder.priceText.setText("" + item.getPrice());
            }
        }

        // The cast requires the icon's parent to be a ConstraintLayout. The margin change takes
        // effect only through the setLayoutParams call below.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.icon.getLayoutParams();
        // Only row 0 gets the 29 dp top margin; every other row sets it back to 0.
        if(position == 0) {
            params.topMargin = CommonUtils.dpToPx(context, 29.0);

        } else {
            params.topMargin = 0;
        }
        holder.icon.setLayoutParams(params);

        // Position and item are captured at bind time; the listener field is read only when the
        // row is tapped.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(v, position, item);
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
        InAppViewHolder viewHolder = (InAppViewHolder) holder;
        InAppItemInfo item = items.get(position);

        bindItem(position, item, viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        View view;

        // Reads the constructor's field, not the viewType parameter, so every row inflates the
        // same layout.
        if(this.viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.row_buy_coin2, parent, false);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.row_buy_dia, parent, false);
        }
        InAppViewHolder holder = new InAppViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero.
        if(items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    class InAppViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout root;
        ImageView icon;
        TextView coinText;
        TextView priceText;

        public InAppViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.layout_root);
            ConstraintLayout button = view.findViewById(R.id.layout_button);
            icon = view.findViewById(R.id.icon_coin);
            coinText = view.findViewById(R.id.tv_coin);
            priceText = view.findViewById(R.id.tv_dia);

        }
    }

    public interface OnInAppClickListener {
        void onItemClick(View view, int position, InAppItemInfo item);
    }

    public void setListener(OnInAppClickListener listener) {
        this.listener = listener;
    }
}
