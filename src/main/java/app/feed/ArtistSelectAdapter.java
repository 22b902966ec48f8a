/*
 * Shows a list of artist channels as rows with a name and cover image, and highlights rows whose
 * item is checked. The list passed in is kept by reference and also handed to the superclass.
 * onCreateViewHolder inflates a row and caches its views in an ArtistViewHolder, and
 * onBindViewHolder looks up the item at the position and hands it to bindItem. Taps go to the
 * ArtistClickListener set through setArtistClickListener; until one is set, taps do nothing.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class ArtistSelectAdapter extends ParallaxRecyclerAdapter {

    private Context context;
    private ArrayList<IdolChannelInfo> artists;
    private ArtistClickListener listener;


    public ArtistSelectAdapter(Context context, final ArrayList<IdolChannelInfo> artists) {
        super(artists);

        ColorDrawable color1 = new ColorDrawable(Color.parseColor("#EABCC1"));
        ColorDrawable color2 = new ColorDrawable(Color.parseColor("#BCC2C1"));
        ColorDrawable color3 = new ColorDrawable(Color.parseColor("#E0E8EB"));
        ColorDrawable color4 = new ColorDrawable(Color.parseColor("#A39995"));
        ColorDrawable color5 = new ColorDrawable(Color.parseColor("#A9ABA8"));
        ColorDrawable color6 = new ColorDrawable(Color.parseColor("#DACBB7"));
        ColorDrawable color7 = new ColorDrawable(Color.parseColor("#D2CBC4"));
        ColorDrawable color8 = new ColorDrawable(Color.parseColor("#F6F6E3"));
        ColorDrawable color9 = new ColorDrawable(Color.parseColor("#B7C9D8"));
        ColorDrawable color10 = new ColorDrawable(Color.parseColor("#D2B8C4"));
        ColorDrawable color11 = new ColorDrawable(Color.parseColor("#9BA9A6"));
        ColorDrawable color12 = new ColorDrawable(Color.parseColor("#B5CDC8"));
        ColorDrawable color13 = new ColorDrawable(Color.parseColor("#BEBFAA"));

        // Kept for the font lookups and Glide loads done in bindItem.
        this.context = context;
        // Stored by reference, so getItemCount follows whatever size the caller's list has at the
        // time it is asked.
        this.artists = artists;

    }


    /**
     * Holders here are recycled. That is why each branch sets text color, typeface and
     * corner-image visibility together: a row bound as checked would otherwise keep its highlight
     * when it is reused for an unchecked item.
     */
    private void bindItem(final int position, final IdolChannelInfo item, final ArtistViewHolder holder) {


        if(item.isCheck){
            holder.nameText.setTextColor(Color.parseColor("#f90b87"));
            Typeface type = ResourcesCompat.getFont(context, R.font.font_roboto_bold);
            holder.nameText.setTypeface(type);
            holder.cornerImage.setVisibility(View.VISIBLE);
        }else{
            holder.nameText.setTextColor(Color.parseColor("#000000"));
            Typeface type = ResourcesCompat.getFont(context, R.font.font_roboto_regular);
            holder.nameText.setTypeface(type);
            holder.cornerImage.setVisibility(View.GONE);
        }

        holder.nameText.setText(item.getName());
        // TextUtils.isEmpty is true for both null and "". An item with no artist index therefore
        // gets the bundled drawable, and its cover URL is not loaded.
        if(TextUtils.isEmpty(item.getArtist_idx())){
            holder.coverImage.setImageResource(R.drawable.my_collection_artist_all_icon);
        }else{
            Glide.with(context).load(item.getCover_img()).into(holder.coverImage);
        }


        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after rows are bound still receives taps. The position reported is the one this row was
        // bound with.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onArtistClick(position, item);
                }
            }
        });

        // Only the last row gets 12.5dp of right padding, converted to pixels. Every other row is
        // reset to zero because a recycled holder may have been the last row before.
        if(position == artists.size()-1){
            holder.layoutRoot.setPadding(0, 0, CommonUtils.dpToPx(context,12.5), 0);
        }else{
            holder.layoutRoot.setPadding(0, 0, 0, 0);
        }

    }


    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        // Reads the list stored by the constructor, so the count is its current size.
        return artists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        final int type_idx = getItemViewType(position);

        final IdolChannelInfo item = artists.get(position);
        bindItem(position, item, (ArtistViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {

        View root;
        ArtistViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        root = inflater.inflate(R.layout.row_mycollection_select_artist, parent, false);
        holder = new ArtistViewHolder(root);


        return holder;
    }



    /**
     * Looks up the four row views once per inflated row, so binding does not search the view
     * hierarchy each time.
     */
    class ArtistViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView coverImage;
        ImageView cornerImage;
        TextView nameText;
        ConstraintLayout layoutRoot;

        public ArtistViewHolder(View itemView) {
            super(itemView);

            coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            cornerImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            layoutRoot = (ConstraintLayout) itemView.findViewById(R.id.layout_root);
        }
    }

    public void setArtistClickListener(ArtistClickListener listener){
        this.listener = listener;
    }

    /**
     * Callback for a tap on a row; it receives the bound position and the item.
     */
    public interface ArtistClickListener{
        void onArtistClick(int pos, IdolChannelInfo item);
    }
}
