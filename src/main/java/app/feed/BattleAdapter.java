/*
 * Shows a list of BattleItemInfo entries as image rows for a parallax RecyclerView adapter. The
 * constructor computes one image height from the screen width, and each holder applies it to its
 * container when the holder is created, so all rows share that height. Binding loads the item's
 * still image with Glide behind a placeholder colour picked at random from a fixed palette, writes
 * the nickname, and passes image taps to an optional BattleItemListener along with the bound
 * position and item.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import java.util.ArrayList;
import java.util.Random;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BattleAdapter extends ParallaxRecyclerAdapter {
    private Context context;
    private ArrayList<BattleItemInfo> battles;
    private int imageHeight;
    /**
     * Thirteen flat colour drawables used only as Glide placeholders; the same instances are
     * shared by every row.
     */
    private final ColorDrawable colors[] = new ColorDrawable[]{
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
    private BattleItemListener listener;

    public BattleAdapter(Activity context, ArrayList<BattleItemInfo> battles) {
        super(battles);
        this.context = context;
        this.battles = battles;

        // Half the screen width less 4 dp, scaled by 1392/1789 with integer arithmetic from left
        // to right. For example, 1080 px wide at 3x density gives (1080 - 12) / 2 = 534, then 534
        // * 1392 = 743328, then / 1789 = 415 px.
        imageHeight = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(this.context, 4)) / 2 * 1392 / 1789;

        new DisplayImageOptions.Builder().cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    private void bindItem(final int position, final BattleItemInfo item, final BattleViewHolder holder) {
        // Stops RecyclerView from reusing this holder for other positions, so the image and click
        // listener set here stay tied to this item.
        holder.setIsRecyclable(false);

        // The placeholder shows until the image arrives; because the colour is picked again on
        // each bind, a row can change colour when it is bound again.
        Glide.with(context).load(item.getStillcut()).apply(new RequestOptions().placeholder(randomColor())).into(holder.image);
        holder.nicknameText.setText(item.getNickname());

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at tap time, so one set after binding still receives taps; with
                // none set, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(v, position, item);
                }
            }
        });

    }

    /**
     * Reads the same list instance that was given to the superclass, so changes made through
     * either are seen by both.
     */
    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return battles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter,
                               final int position) {
        final BattleItemInfo item = battles.get(position);
        bindItem(position, item, (BattleViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                    ParallaxRecyclerAdapter adapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_today_amazing, parent, false);

        return new BattleViewHolder(view);
    }

    /**
     * Uses a new Random on each call, giving each of the 13 palette entries an equal chance.
     */
    public ColorDrawable randomColor() {
        int index = new Random().nextInt(colors.length);
        return colors[index];
    }

    public void setListener(BattleItemListener listener) {
        this.listener = listener;
    }

    public interface BattleItemListener {
        void onItemClick(View view, int position, BattleItemInfo item);
    }

    /**
     * Sets layout_main's height from imageHeight once, when the holder is built; the cast means
     * layout_main's parent must be a LinearLayout.
     */
    class BattleViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private FrameLayout layout;
        private TextView nicknameText;

        public BattleViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_img);
            nicknameText = itemView.findViewById(R.id.tv_nickname);

            layout = itemView.findViewById(R.id.layout_main);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.height = imageHeight;
            layout.setLayoutParams(params);
        }
    }
}
