/*
 * Shows Artwork entries as idol cards through ParallaxRecyclerAdapter, each with a name and a
 * cover image that Glide loads into a circular view. Each entry's isCheck flag switches its card
 * between a selected look (border, coloured name, bias icon shown) and a plain one. Taps and long
 * presses report only the position to IdolClickListener; the adapter never changes isCheck itself,
 * so the listener must update the entry and refresh the card.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

import app.model.Artwork;

public class IdolAdapter extends ParallaxRecyclerAdapter {

    private ArrayList<Artwork> idols;
    private Context context;
    private IdolClickListener listener;

    public interface IdolClickListener {
        void onIdolClick(int position);
        void onIdolLongClick(int position);
    }

    class IdolViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CircleImageView image;
        ImageView biasIcon;
        ConstraintLayout rootLayout;

        public IdolViewHolder(View v) {
            super(v);
            image = (CircleImageView) v.findViewById(R.id.idol_img);
            biasIcon = (ImageView) v.findViewById(R.id.bias_icon);
            nameText = (TextView) v.findViewById(R.id.text_name);
            rootLayout= (ConstraintLayout) v.findViewById(R.id.layout_root);
        }
    }

    /**
     * The context is kept for Glide loads and dp conversion in bindIdol; the list is kept by
     * reference.
     */
    public IdolAdapter(Context context, ArrayList<Artwork> idols) {
        super(idols);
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
        this.idols = idols;
        int screenWidth = CommonUtils.getScreenWidth(context);
        int imageWidth = screenWidth - CommonUtils.dpToPx(this.context, 60.0);
        int width = imageWidth / 3;
    }

    public void setListener(IdolClickListener listener) {
        this.listener = listener;
    }

    private void bindIdol(final int position, final Artwork idol,
                         IdolViewHolder holder) {

        holder.nameText.setText(idol.getName());

        Glide.with(context).load(idol.getCover_img())
                .into(holder.image);

        // Each branch sets the border width, name colour and icon visibility, so a recycled holder
        // never keeps the previous entry's look; the border colour is left alone in the plain
        // branch because a zero width hides it.
        if (idol.isCheck) {
            // A 1dp border is converted to pixels for this screen by CommonUtils.dpToPx.
            holder.image.setBorderWidth(CommonUtils.dpToPx(context, 1.0));
            holder.image.setBorderColor(Color.parseColor("#1bb6b3"));
            holder.nameText.setTextColor(Color.parseColor("#1bb6b3"));
            holder.biasIcon.setVisibility(View.VISIBLE);
        } else {
            holder.image.setBorderWidth(0);
            holder.nameText.setTextColor(Color.parseColor("#000000"));
            holder.biasIcon.setVisibility(View.GONE);
        }

        // The position is captured at bind time, and the listener is read at tap time.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIdolClick(position);
                }
            }
        });
        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onIdolLongClick(position);
                }
                // Returning true marks the long press as handled, so the same touch does not also
                // fire the tap listener.
                return true;
            }
        });
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        // The parallax base's count is the list size.
        return idols.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 ParallaxRecyclerAdapter parallaxRecyclerAdapter,
                                 int position) {
        final int viewType = getItemViewType(position);
        // The position indexes idols directly, with no offset.
        final Artwork idol = idols.get(position);
        bindIdol(position, idol, (IdolViewHolder) viewHolder);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      ParallaxRecyclerAdapter parallaxRecyclerAdapter, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_my_idol, parent, false);
        return new IdolViewHolder(view);
    }
}
