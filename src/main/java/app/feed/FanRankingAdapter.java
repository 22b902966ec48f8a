/*
 * Shows a fan ranking in a RecyclerView with three row layouts chosen by position alone: position
 * 0 is a first-place row, position 1 is a combined row for second and third place, and every later
 * position is an ordinary ranked row. getItemViewType maps the position to a type code,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder dispatches by
 * holder class to a bind method that reads the MyFanRankingInfo at that position. The combined row
 * does not show its list item's own fields; it draws the nested top-2 and top-3 records that the
 * item carries. Taps on profile images go to the FanClickListener given through setListener, which
 * may be unset.
 */
package app.feed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.MyFanRankingInfo;
import com.sithagi.countrycodepicker.CountryFinder;

import java.util.List;
import java.util.regex.Pattern;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.klinker.android.link_builder.Link;

public class FanRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    /**
     * Held by reference, not copied; may be null, in which case getItemCount reports zero rows.
     */
    List<MyFanRankingInfo> fans;
    private DisplayImageOptions imageOptions;
    FanClickListener listener;
    Link highlighter;

    public interface FanClickListener {
        /**
         * rank is -1 from first-place and ordinary rows, and 2 or 3 from the two halves of the
         * combined row, so the listener can tell which half was tapped.
         */
        void onFanClick(int position, MyFanRankingInfo fanInfo, int rank);
    }

    /**
     * The first-place layout uses the same view ids as ordinary rows, so this holder reuses
     * BaseRankViewHolder and bindRow; only the inflated layout differs.
     */
    class TopOneViewHolder extends BaseRankViewHolder {
        public TopOneViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * Holds two entries in one row: second place in the top2 views and third place in the top3
     * views, where top3Layout is hidden when no third-place record exists.
     */
    class TopTwoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ImageView countryIcon;
        TextView nameText;
        TextView pointText;
        LinearLayout top3Layout;
        ImageView top3Image;
        ImageView top3CountryIcon;
        TextView top3NameText;
        TextView top3PointText;

        public TopTwoViewHolder(View v, int viewType) {
            super(v);

            LinearLayout layout = (LinearLayout) v.findViewById(R.id.lay_top2);

            image = (ImageView) v.findViewById(R.id.iv_img_top2);
            countryIcon = (ImageView) v.findViewById(R.id.iv_country_top2);
            nameText = (TextView) v.findViewById(R.id.tv_name_top2);
            pointText = (TextView) v.findViewById(R.id.tv_point_top2);

            top3Layout = (LinearLayout) v.findViewById(R.id.lay_top3);

            top3Image = (ImageView) v.findViewById(R.id.iv_img_top3);
            top3CountryIcon = (ImageView) v.findViewById(R.id.iv_country_top3);
            top3NameText = (TextView) v.findViewById(R.id.tv_name_top3);
            top3PointText = (TextView) v.findViewById(R.id.tv_point_top3);
        }

        @Override
        public void onClick(View view) {
        }
    }

    class OtherRankViewHolder extends BaseRankViewHolder {
        public OtherRankViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * Shared by the first-place and ordinary rows, which bindRow fills in the same way.
     */
    class BaseRankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        ImageView countryIcon;
        TextView nameText;
        TextView pointText;
        TextView rankText;

        public BaseRankViewHolder(View v, int viewType) {
            super(v);

            image = (ImageView) v.findViewById(R.id.iv_img);
            countryIcon = (ImageView) v.findViewById(R.id.iv_country);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            pointText = (TextView) v.findViewById(R.id.tv_point);

            // findViewById returns null rather than throwing when a layout has no tv_rank, so
            // rankText can be null; bindRow guards its use with its own try block.
            try {
                rankText = (TextView) v.findViewById(R.id.tv_rank);
            } catch (Exception e) {

            }
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * The image options cache decoded bitmaps in memory, decode in ARGB_8888 and show
     * bg_loading_image while a profile image loads.
     */
    public FanRankingAdapter(Activity activity, List<MyFanRankingInfo> fans,
                             Fragment fragment, LinearLayoutManager linearLayoutManager,
                             RecyclerView recyclerView) {
        this.activity = activity;
        this.fans = fans;
        this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.bg_loading_image)
                .build();

        // highlights hashtags
        highlighter = new Link(Pattern.compile("#\\w{1,15}"));
        // The pattern matches '#' plus 1 to 15 word characters, so in "#abcdefghijklmnopqr" only
        // "#abcdefghijklmno" matches; with no underline and zero highlight alpha, only this text
        // colour marks a match.
        highlighter.setTextColor(Color.parseColor("#00BCD4"));
        highlighter.setUnderlined(false);
        highlighter.setHighlightAlpha(0.0F);
    }

    private void bindOtherRow(OtherRankViewHolder holder, final int position) {
        bindRow(holder, position);
    }

    private void bindTopOneRow(TopOneViewHolder holder, final int position) {
        bindRow(holder, position);
    }

    /**
     * Only position 1 yields type 102, so this always reads the item at position 1 and binds its
     * nested records, not its own fields.
     */
    private void bindTopTwoRow(TopTwoViewHolder holder, final int position) {
        MyFanRankingInfo fanRankingInfo = fans.get(position);
        if (fanRankingInfo == null) {
            return;
        }

        // Without a second-place record nothing in the row is set, and the third-place block is
        // not looked at either.
        if (fanRankingInfo.getTop2Data() == null) {
            return;
        }
        bindTopRow(2, holder, position, fanRankingInfo.getTop2Data());

        if (fanRankingInfo.getTop3Data() == null) {
            // INVISIBLE rather than GONE keeps the block's space, so the second-place half keeps
            // its place in the row.
            holder.top3Layout.setVisibility(View.INVISIBLE);
        } else {
            holder.top3Layout.setVisibility(View.VISIBLE);
            bindTopRow(3, holder, position, fanRankingInfo.getTop3Data());
        }

    }

    /**
     * Each field is set in both branches, blank text or a null bitmap when the value is empty, so
     * a recycled holder never shows the previous row's name, photo or flag.
     */
    private void bindRow(BaseRankViewHolder holder, final int position) {

        final MyFanRankingInfo fanRankingInfo = fans.get(position);
        if (fanRankingInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(fanRankingInfo.getName())) {
            holder.nameText.setText(fanRankingInfo.getName());
        } else {
            holder.nameText.setText("");
        }
        // The coin count is turned into a string first and then formatted by
        // CommonUtils.formatWithCommas.
        holder.pointText.setText(CommonUtils.formatWithCommas("" + fanRankingInfo.getCoin()));

        if (!TextUtils.isEmpty(fanRankingInfo.getProfileImgUrl())) {
            ImageLoader.getInstance().displayImage(fanRankingInfo.getProfileImgUrl(), holder.image, imageOptions);
        } else {
            holder.image.setImageBitmap(null);
        }
        if (!TextUtils.isEmpty(fanRankingInfo.getCountryImgUrl())) {
            // The country field is passed to CountryFinder.getFlagDrawable with the activity, not
            // loaded as an image URL.
            holder.countryIcon.setImageDrawable(CountryFinder.getFlagDrawable(activity,
                    fanRankingInfo.getCountryImgUrl()));
        } else {
            holder.countryIcon.setImageBitmap(null);
        }

        // When rankText is null the NullPointerException is caught here, so layouts without
        // tv_rank simply show no rank.
        try {
            holder.rankText.setText("" + fanRankingInfo.getRank());
        } catch (Exception e) {
        }


        // position and fanRankingInfo are captured at bind time, while listener is read at tap
        // time, so calling setListener after binding still takes effect.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFanClick(position, fanRankingInfo, -1);
                }
            }
        });
    }

    /**
     * rank picks which half of the row to fill; any value other than 2 or 3 changes nothing.
     */
    private void bindTopRow(final int rank, TopTwoViewHolder holder, final int position,
                            final MyFanRankingInfo fanInfo) {
        if (fanInfo == null) {
            return;
        }
        if (rank == 2) {
            if (!TextUtils.isEmpty(fanInfo.getName())) {
                holder.nameText.setText(fanInfo.getName());
            } else {
                holder.nameText.setText("");
            }
            holder.pointText.setText(CommonUtils.formatWithCommas("" + fanInfo.getCoin()));

            if (!TextUtils.isEmpty(fanInfo.getProfileImgUrl())) {
                ImageLoader.getInstance().displayImage(fanInfo.getProfileImgUrl(), holder.image, imageOptions);
            } else {
                holder.image.setImageBitmap(null);
            }
            if (!TextUtils.isEmpty(fanInfo.getCountryImgUrl())) {
                holder.countryIcon.setImageDrawable(CountryFinder.getFlagDrawable(activity,
                        fanInfo.getCountryImgUrl()));
            } else {
                holder.countryIcon.setImageBitmap(null);
            }

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFanClick(position, fanInfo, 2);
                    }
                }
            });
        } else if (rank == 3) {
            if (!TextUtils.isEmpty(fanInfo.getName())) {
                holder.top3NameText.setText(fanInfo.getName());
            } else {
                holder.top3NameText.setText("");
            }
            holder.top3PointText.setText(CommonUtils.formatWithCommas("" +
                    fanInfo.getCoin()));

            if (!TextUtils.isEmpty(fanInfo.getProfileImgUrl())) {
                ImageLoader.getInstance().displayImage(fanInfo.getProfileImgUrl(), holder.top3Image, imageOptions);
            } else {
                holder.top3Image.setImageBitmap(null);
            }
            if (!TextUtils.isEmpty(fanInfo.getCountryImgUrl())) {
                holder.top3CountryIcon.setImageDrawable(CountryFinder.getFlagDrawable(activity,
                        fanInfo.getCountryImgUrl()));
            } else {
                holder.top3CountryIcon.setImageBitmap(null);
            }

            holder.top3Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFanClick(position, fanInfo, 3);
                    }
                }
            });
        }
    }

    public void setListener(FanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no bind method runs.
        return fans == null ? 0 : fans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TopOneViewHolder and OtherRankViewHolder both extend BaseRankViewHolder but neither
        // extends the other, so these checks cannot overlap.
        if (holder instanceof TopOneViewHolder) {
            bindTopOneRow((TopOneViewHolder) holder, position);
        } else if (holder instanceof OtherRankViewHolder) {
            bindOtherRow((OtherRankViewHolder) holder, position);
        } else if (holder instanceof TopTwoViewHolder) {
            bindTopTwoRow((TopTwoViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // Any type other than 101 or 102, including 120, gets the ordinary row layout.
        if (viewType == 101) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_myfan_ranking_top1,
                    parent, false);
            vh = new TopOneViewHolder(v, viewType);
        } else if (viewType == 102) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_myfan_ranking_top2,
                    parent, false);
            vh = new TopTwoViewHolder(v, viewType);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_m_myfan_ranking_top_other,
                    parent, false);
            vh = new OtherRankViewHolder(v, viewType);
        }
        return vh;
    }

    // 101: first place, 102: second and third place, 120: all other ranks
    @Override
    public int getItemViewType(int position) {
        // Types depend only on position: a five-item list gives 101, 102, 120, 120, 120, and a
        // one-item list gives just the first-place row.
        if (position == 0) {
            return 101;
        } else if (position == 1) {
            return 102;
        } else {
            return 120;
        }
    }

}
