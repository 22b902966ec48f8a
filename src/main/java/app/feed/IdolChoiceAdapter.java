/*
 * Shows idols as a grid of circular profile images with names, driven through the
 * ParallaxRecyclerAdapter callbacks. Selection state lives on each Artwork's isCheck flag, which
 * bindIdol reads to set the name color and the selection marker. A tap only reports its position
 * through OnIdolSelectListener, so showing a new selection requires changing isCheck on the item
 * and rebinding the row.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Artwork;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class IdolChoiceAdapter extends ParallaxRecyclerAdapter {

    private Context context;
    private ArrayList<Artwork> items;
    /**
     * Null until setListener is called; taps are dropped while it is null.
     */
    private OnIdolSelectListener listener;
    private int topPadding;
    /**
     * Side length in pixels of each square image frame, computed once in the constructor.
     */
    private int itemWidth;

    public interface OnIdolSelectListener {
        void onItemClick(int position);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param items   items
     */
    public IdolChoiceAdapter(Context context, ArrayList<Artwork> items) {
        super(items);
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
        this.context = context;
        this.items = items;
        // Screen width minus 60 dp, split three ways. For example, 1080 px with 60 dp = 180 px
        // gives (1080 - 180) / 3 = 300 px.
        this.itemWidth = (CommonUtils.getScreenWidth(this.context) - CommonUtils.dpToPx(this.context, 60.0)) / 3;
    }

    /**
     * Unlike the other adapters, this one leaves its holders recyclable, so every visual state
     * below is set in both branches to overwrite what a reused holder last showed.
     */
    private void bindIdol(final int position, final Artwork idol, IdolChoiceViewHolder viewHolder) {

        viewHolder.nameText.setText(idol.getName());

        Glide.with(context)
                .load(idol.getCover_img())
                .into(viewHolder.profileImage);

        // Both branches set the text color and the marker visibility, so a recycled holder never
        // keeps the other state's look.
        if (idol.isCheck) {
            viewHolder.nameText.setTextColor(Color.parseColor("#17aeab"));
            viewHolder.selectedView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameText.setTextColor(Color.parseColor("#141414"));
            viewHolder.selectedView.setVisibility(View.GONE);
        }

        // Padding applies only when topPadding is positive and the position falls in the first row
        // of three; otherwise it is reset to 0.
        if (topPadding > 0 && position < 3) {
            viewHolder.rootLayout.setPadding(0, topPadding, 0, 0);
        } else {
            viewHolder.rootLayout.setPadding(0, 0, 0, 0);
        }

        // The position is captured at bind time, and the listener is read when the tap happens.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        // No null guard here, so a null list throws.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, ParallaxRecyclerAdapter adapter, int position) {
        if (getItemViewType(position) == 0) {
            bindIdol(position, items.get(position), (IdolChoiceViewHolder) vh);
        } else {
            bindIdol(position, items.get(position), (IdolChoiceViewHolder) vh);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int position) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_idol_choice, parent, false);
        IdolChoiceViewHolder holder = new IdolChoiceViewHolder(v);
        return holder;
    }

    // item holder
    class IdolChoiceViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profileImage;
        View selectedView;
        TextView nameText;
        ConstraintLayout rootLayout;
        ConstraintLayout imageLayout;

        public IdolChoiceViewHolder(View view) {
            super(view);
            profileImage = (CircleImageView) view.findViewById(R.id.profile_img);
            selectedView = view.findViewById(R.id.view_selected);
            nameText = (TextView) view.findViewById(R.id.text_name);
            rootLayout = (ConstraintLayout) view.findViewById(R.id.layout_root);
            imageLayout = (ConstraintLayout) view.findViewById(R.id.layout_img);
            // Width and height both come from itemWidth, which gives the circular image a square
            // frame; the cast assumes a ConstraintLayout parent.
            ViewGroup.MarginLayoutParams imageSize = (ConstraintLayout.LayoutParams) imageLayout.getLayoutParams();
            imageSize.width = itemWidth;
            imageSize.height = itemWidth;
            imageLayout.setLayoutParams(imageSize);
        }
    }

    public void setListener(OnIdolSelectListener listener) {
        this.listener = listener;
    }
}
