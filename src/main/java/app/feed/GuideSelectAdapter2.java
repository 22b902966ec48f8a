/*
 * Shows a parallax RecyclerView in which each GuideSelectInfo becomes a section with a title bar
 * and a horizontal ViewPager of its BattleItemInfo items. Sections of type "artist" are bound by
 * bindArtists, which pages eight artists at a time through ArtistPagerAdapter. All other sections
 * are bound by bindGuide, which pages three tracks at a time through TagPagerAdapter. Both binders
 * rebuild the page-indicator dots and replace the pager's page listener, so updateDots highlights
 * the selected page. Clicks on titles, tracks and artists go to the OnGuideClickListener given to
 * setListener, when one is set; topPadding from setTopPadding offsets only the first section.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.retrofit.GuideSelectInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.Random;

public class GuideSelectAdapter2 extends ParallaxRecyclerAdapter {

    private Context context;
    private ArrayList<GuideSelectInfo> items;
    /**
     * Placeholder palette of 13 colours; randomColor picks one for each cover load, so the same
     * card can show a different placeholder each time its page is rebuilt.
     */
    private final ColorDrawable[] colors = {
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
    private OnGuideClickListener listener;
    /**
     * Extra top padding in pixels for the first section, added to a fixed 5dp. It is read at bind
     * time, so a change affects only rows bound afterwards.
     */
    private int topPadding = 0;

    /**
     * listPosition is the section's index in items. In onTagClick, position is the item's index
     * inside that section's list (page * 3 + slot), not its slot on the page.
     */
    public interface OnGuideClickListener {
        void onPageClick(View v, int listPosition);
        void onTagClick(View v, int listPosition, int position);
        void onArtistClick(View v, int listPosition, BattleItemInfo item);
    }

    public void setListener(OnGuideClickListener listener) {
        this.listener = listener;
    }

    public void setTopPadding(int padding) {
        this.topPadding = padding;
    }

    public GuideSelectAdapter2(Context context, ArrayList<GuideSelectInfo> items) {
        // The same list goes to the parallax base class and into this adapter's own field.
        super(items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero sections.
        if (items == null || items.size() <= 0) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * This overload reads items.size() directly, so it expects a non-null list.
     */
    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, ParallaxRecyclerAdapter parallaxRecyclerAdapter, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_select_guide, viewGroup, false);
        return new GuideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter parallaxRecyclerAdapter, int position) {

        // Both branches call bindGuide, so the view type does not change binding; bindGuide
        // chooses between tags and artists from guide.getType().
        int viewType = getItemViewType(position);

        final GuideSelectInfo guide = items.get(position);
        if (viewType == 0) {
            bindGuide(position, guide, (GuideViewHolder) viewHolder);
        } else {
            bindGuide(position, guide, (GuideViewHolder) viewHolder);
        }
    }

    /**
     * Viewpager 용 guide holder 클래스
     */
    class GuideViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for one section. adapter keeps the pager adapter set by the last bind. dotViews
         * mirrors the ImageViews in dotsLayout so updateDots can restyle them.
         */
        LinearLayout titleLayout;
        LinearLayout rootLayout;
        LinearLayout dotsLayout;
        LinearLayout allLayout;
        ImageView image;
        TextView title;
        ViewPager banner;
        View line;
        PagerAdapter adapter;
        ArrayList<ImageView> dotViews = new ArrayList<>();

        public GuideViewHolder(@NonNull View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.iv_tag);
            title = (TextView) view.findViewById(R.id.tv_title);
            banner = (ViewPager) view.findViewById(R.id.viewpager_banner);
            // A negative page margin pulls the pages 23dp toward each other. The offscreen limit
            // of 2 keeps up to two pages on each side of the current one instantiated.
            banner.setPageMargin(-(CommonUtils.dpToPx(context, 23)));
            banner.setOffscreenPageLimit(2);
            rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
            titleLayout = (LinearLayout) view.findViewById(R.id.layout_title);
            dotsLayout = (LinearLayout) view.findViewById(R.id.layout_dots);
            allLayout = (LinearLayout) view.findViewById(R.id.layout_all);
            line = view.findViewById(R.id.view_line);
        }
    }

    /**
     * viewpager guide item bind method
     */
    private void bindGuide(final int position, GuideSelectInfo guide, final GuideViewHolder viewHolder) {

        // Calling equals on the literal means a null type simply hides the tag icon.
        if ("event_tag".equals(guide.getType())) {
            viewHolder.image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }
        viewHolder.title.setText(guide.getTitle());
        // The listener is looked up when the title is tapped and receives this section's position.
        viewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPageClick(v, position);
                }
            }
        });

        // Artist sections return early. bindArtists builds their pager, dots and padding itself,
        // and the divider line is set here first.
        if ("artist".equals(guide.getType())) {
            viewHolder.allLayout.setVisibility(View.GONE);
            // The last section hides its divider with INVISIBLE, which keeps the space it takes;
            // every other section shows it.
            viewHolder.line.setVisibility(position == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            bindArtists(position, guide, viewHolder);
            return;
        } else {
            viewHolder.allLayout.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on every bind and replaces whatever the recycled holder's pager
        // showed before.
        TagPagerAdapter adapter = new TagPagerAdapter(context, guide.getItems(), position);
        viewHolder.adapter = adapter;
        viewHolder.banner.setAdapter(adapter);

        // Clearing both the layout and the list keeps dotViews in step with the dots on screen;
        // without this, a recycled holder would add dots to those of its previous section.
        viewHolder.dotsLayout.removeAllViews();
        viewHolder.dotViews.clear();
        int dotSize = CommonUtils.dpToPx(context, 5.8);
        int dotMargin = CommonUtils.dpToPx(context, 3);

        // Ceiling division by 3, the same count TagPagerAdapter.getCount returns, so there is one
        // dot per page: 7 items give 2 + 1 = 3 pages, 6 items give 2, and 0 items give 0.
        int page = 1;
        if (guide.getItems().size() % 3 == 0) {
            page = guide.getItems().size() / 3;
        } else {
            page = (guide.getItems().size() / 3) + 1;
        }

        // A single page, or none, gets no dots at all.
        if (page > 1) {
            for (int i = 0; i < page; i++) {
                ImageView dot = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                // Every dot but the last gets a right margin, so the gaps fall only between dots.
                if (i != page - 1) {
                    params.rightMargin = dotMargin;
                }
                dot.setLayoutParams(params);
                // The first dot starts highlighted because a pager given a new adapter shows page
                // 0.
                if (i == 0) {
                    dot.setImageResource(R.drawable.guide_select_dot_sel);
                } else {
                    dot.setImageResource(R.drawable.guide_select_dot_nor);
                }
                viewHolder.dotsLayout.addView(dot);
                viewHolder.dotViews.add(dot);
            }
        }

        final ViewPager pager = viewHolder.banner;
        final ArrayList<ImageView> dotViews = viewHolder.dotViews;
        // Clearing first leaves exactly one page listener on the pager, instead of one more for
        // each time the holder is rebound.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int selectedPage) {
                // selectedPage indexes dotViews directly; when there are no dots the loop in
                // updateDots does nothing.
                updateDots(dotViews, selectedPage);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Do nothing
            }
        });

        // The first section gets topPadding plus 5dp at the top. All others are reset to zero
        // because holders move between positions.
        if (position == 0) {
            viewHolder.rootLayout.setPadding(0, topPadding + CommonUtils.dpToPx(context, 5), 0, 0);
        } else {
            viewHolder.rootLayout.setPadding(0, 0, 0, 0);
        }

        // Only the last section hides its divider.
        if (position == items.size() - 1) {
            viewHolder.line.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

    }

    /**
     * viewpager artist item bind method
     */
    private void bindArtists(final int position, GuideSelectInfo guide, final GuideViewHolder viewHolder) {

        // Same steps as bindGuide, but with eight artists per page. Divider visibility is left to
        // the caller, which sets it before calling this method.
        ArtistPagerAdapter adapter = new ArtistPagerAdapter(context, guide.getItems(), position);
        viewHolder.adapter = adapter;
        viewHolder.banner.setAdapter(adapter);

        viewHolder.dotsLayout.removeAllViews();
        viewHolder.dotViews.clear();
        int dotSize = CommonUtils.dpToPx(context, 5.8);
        int dotMargin = CommonUtils.dpToPx(context, 3);

        // Ceiling division by 8, matching ArtistPagerAdapter.getCount: 17 items give 2 + 1 = 3
        // pages, and 16 give 2.
        int page = 1;
        if (guide.getItems().size() % 8 == 0) {
            page = guide.getItems().size() / 8;
        } else {
            page = (guide.getItems().size() / 8) + 1;
        }

        if (page > 1) {
            for (int i = 0; i < page; i++) {
                ImageView dot = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
                if (i != page - 1) {
                    params.rightMargin = dotMargin;
                }
                dot.setLayoutParams(params);
                if (i == 0) {
                    dot.setImageResource(R.drawable.guide_select_dot_sel);
                } else {
                    dot.setImageResource(R.drawable.guide_select_dot_nor);
                }
                viewHolder.dotsLayout.addView(dot);
                viewHolder.dotViews.add(dot);
            }
        }

        final ViewPager pager = viewHolder.banner;
        final ArrayList<ImageView> dotViews = viewHolder.dotViews;
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int selectedPage) {
                updateDots(dotViews, selectedPage);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Do nothing
            }
        });

        // Same padding rule as bindGuide: topPadding plus 5dp for the first section, zero for the
        // rest.
        if (position == 0) {
            viewHolder.rootLayout.setPadding(0, topPadding + CommonUtils.dpToPx(context, 5), 0, 0);
        } else {
            viewHolder.rootLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * viewpager tag pager adapter
     * 태그용 페이저 어댑터
     */
    public class TagPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<BattleItemInfo> items;
        private LayoutInflater inflater;
        /**
         * Index of the owning section, passed back in each onTagClick.
         */
        private int listPosition;

        public TagPagerAdapter (Context context, ArrayList<BattleItemInfo> items, int listPosition) {
            this.items = items;
            this.context = context;
            this.listPosition = listPosition;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added; the view itself is the page's key.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {

            // Pages of three items, rounded up: 4 items give 2 pages. A null or empty list gives
            // 0.
            if (items != null) {

                if (items.size() == 0) {
                    return 0;
                } else {

                    int page = 1;
                    if (items.size() % 3 == 0) {
                        page = items.size() / 3;
                    } else {
                        page = (items.size() / 3) + 1;
                    }
                    return page;
                }
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View v, @NonNull Object obj) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return (v == obj);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            // Inflated without attaching, then added to the container once all slots are filled.
            final View view = inflater.inflate(R.layout.row_select_guide_child_tag, container, false);

            LinearLayout content1 = (LinearLayout) view.findViewById(R.id.layout_content1);
            LinearLayout content2 = (LinearLayout) view.findViewById(R.id.layout_content2);
            LinearLayout content3 = (LinearLayout) view.findViewById(R.id.layout_content3);
            // All three slots start hidden, and each is shown only after its item has been
            // fetched, so missing slots on a short last page stay invisible.
            content1.setVisibility(View.INVISIBLE);
            content2.setVisibility(View.INVISIBLE);
            content3.setVisibility(View.INVISIBLE);

            try {
                // Page p covers indices 3p to 3p+2. With 5 items, page 1 fills slots from indices
                // 3 and 4; get(5) throws, the catch ends the block, and slot 3 stays hidden.
                final BattleItemInfo article1 = items.get( position * 3);

                content1.setVisibility(View.VISIBLE);

                ImageView img1 = (ImageView) view.findViewById(R.id.iv_img1);
                TextView title1 = (TextView) view.findViewById(R.id.tv_title1);
                TextView artist1 = (TextView) view.findViewById(R.id.tv_artist1);

                // A random palette colour shows until the cover image loads.
                Glide.with(context).load(article1.getAudio_cover_img()).apply(new RequestOptions().placeholder(randomColor())).into(img1);
                title1.setText(article1.getAudio_title());
                artist1.setText(article1.getArtist_name());

                content1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the item's index within the section's list, so the caller
                            // can look it up in guide.getItems().
                            listener.onTagClick(v, listPosition, position * 3);
                        }
                    }
                });

                final BattleItemInfo article2 = items.get( position * 3 + 1);

                content2.setVisibility(View.VISIBLE);

                ImageView img2 = (ImageView) view.findViewById(R.id.iv_img2);
                TextView title2 = (TextView) view.findViewById(R.id.tv_title2);
                TextView artist2 = (TextView) view.findViewById(R.id.tv_artist2);

                Glide.with(context).load(article2.getAudio_cover_img()).apply(new RequestOptions().placeholder(randomColor())).into(img2);
                title2.setText(article2.getAudio_title());
                artist2.setText(article2.getArtist_name());

                content2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTagClick(v, listPosition, position * 3 + 1);
                        }
                    }
                });

                final BattleItemInfo article3 = items.get( position * 3 + 2);

                content3.setVisibility(View.VISIBLE);

                ImageView img3 = (ImageView) view.findViewById(R.id.iv_img3);
                TextView title3 = (TextView) view.findViewById(R.id.tv_title3);
                TextView artist3 = (TextView) view.findViewById(R.id.tv_artist3);

                Glide.with(context).load(article3.getAudio_cover_img()).apply(new RequestOptions().placeholder(randomColor())).into(img3);
                title3.setText(article3.getAudio_title());
                artist3.setText(article3.getArtist_name());

                content3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTagClick(v, listPosition, position * 3 + 2);
                        }
                    }
                });
            } catch (Exception e) {
                // the last page may hold fewer than three items
            }

            // The page is added whether or not all of its slots were filled.
            container.addView(view);

            return view;
        }
    }

    /**
     * viewpager 내용물 클래스
     */
    public class ArtistPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<BattleItemInfo> items;
        private LayoutInflater inflater;
        private int listPosition;

        /**
         * These three arrays are parallel, one entry per slot from 0 to 7; the loop index picks
         * the matching layout, name and image for a slot.
         */
        private int[] artistLayoutIds = {
                R.id.layout_artist1,
                R.id.layout_artist2,
                R.id.layout_artist3,
                R.id.layout_artist4,
                R.id.layout_artist5,
                R.id.layout_artist6,
                R.id.layout_artist7,
                R.id.layout_artist8
        };
        private int[] artistTitleIds = {
                R.id.tv_artist1,
                R.id.tv_artist2,
                R.id.tv_artist3,
                R.id.tv_artist4,
                R.id.tv_artist5,
                R.id.tv_artist6,
                R.id.tv_artist7,
                R.id.tv_artist8
        };
        private int[] artistImageIds = {
                R.id.iv_artist1,
                R.id.iv_artist2,
                R.id.iv_artist3,
                R.id.iv_artist4,
                R.id.iv_artist5,
                R.id.iv_artist6,
                R.id.iv_artist7,
                R.id.iv_artist8
        };

        public ArtistPagerAdapter (Context context, ArrayList<BattleItemInfo> items, int listPosition) {
            this.items = items;
            this.context = context;
            this.listPosition = listPosition;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        /**
         * Pages of eight items, rounded up: 9 items give 2 pages. A null or empty list gives 0.
         */
        @Override
        public int getCount() {

            if (items != null) {

                if (items.size() == 0) {
                    return 0;
                } else {

                    int page = 1;
                    if (items.size() % 8 == 0) {
                        page = items.size() / 8;
                    } else {
                        page = (items.size() / 8) + 1;
                    }
                    return page;
                }
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View v, @NonNull Object obj) {
            return (v == obj);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.row_select_guide_child_artist, container, false);

            // Slot i shows item position * 8 + i. On page 2 with 19 items, slots 0 to 2 show
            // indices 16 to 18, get(19) throws at slot 3, and the loop stops, leaving later slots
            // as inflated.
            for (int i = 0; i < 8; i++) {
                final BattleItemInfo artist;
                try {
                    artist = items.get( position * 8 + i);
                } catch (Exception e) {
                    break;
                }

                TextView artistName = (TextView) view.findViewById(artistTitleIds[i]);
                ImageView artistImage = (ImageView) view.findViewById(artistImageIds[i]);
                LinearLayout artistLayout = (LinearLayout) view.findViewById(artistLayoutIds[i]);

                // Only slots that received an item are made visible here.
                artistLayout.setVisibility(View.VISIBLE);
                artistLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Passes the artist item itself, not an index, together with the
                            // section position.
                            listener.onArtistClick(v, listPosition, artist);
                        }
                    }
                });

                artistName.setText(artist.getArtist_name());
                // Unlike the tag pages, the artist image gets no placeholder colour.
                Glide.with(context).load(artist.getArtist_cover_img()).into(artistImage);
            }

            container.addView(view);

            return view;
        }
    }

    /**
     * random했게 색깔을 뽑아냄
     */
    public ColorDrawable randomColor() {
        // nextInt(colors.length) gives an index from 0 to 12; the shared drawable in the array is
        // returned, not a copy.
        Random rd = new Random();
        int color = rd.nextInt(colors.length);
        return colors[color];
    }

    /**
     * update dots color
     */
    private void updateDots(ArrayList<ImageView> dots, int position) {

        // Highlights only the dot whose index equals position; a position outside the list leaves
        // every dot in the normal style.
        for (int i = 0; i < dots.size(); i++) {
            ImageView dot = dots.get(i);
            if (i == position) {
                dot.setImageResource(R.drawable.guide_select_dot_sel);
            } else {
                dot.setImageResource(R.drawable.guide_select_dot_nor);
            }
        }
    }
}
