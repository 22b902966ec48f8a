/*
 * Checks which ViewHolder class three RecyclerView adapters create for each position. show lays an
 * adapter out in a real RecyclerView so its rows are bound, and holderAt reads back the simple
 * class name of the holder at a position. The cases cover form field types, a null list entry that
 * becomes a header, and a gift list whose top-users header must survive a remove-and-reinsert of
 * every row.
 */
package app.feed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.FormInfo;
import com.britevia.amazer.data.retrofit.GiftInfo;
import com.britevia.amazer.data.retrofit.GiftTransactionInfo;
import com.britevia.amazer.data.retrofit.RefererUserInfo;
import com.britevia.amazer.ui.adapter.GuideContentsAdapter;
import com.britevia.amazer.ui.adapter.VideoPlayAmazingAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdapterViewTypesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The RecyclerView is never attached to a window. Calling measure and layout by hand at 1080
     * by 5000 pixels makes the LinearLayoutManager create and bind holders for the rows that fit,
     * which is every row in these tests.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that was not laid out, so a row
     * outside the measured height would end in a NullPointerException here rather than a failed
     * assertion.
     */
    private static String holderAt(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).getClass().getSimpleName();
    }

    /**
     * The title repeats the type, and the sub data "a,b" gives rows that split options on commas
     * something to show.
     */
    private static FormInfo form(String type) {
        FormInfo info = new FormInfo();
        info.setType(type);
        info.setTitle(type);
        info.setSubData("a,b");
        return info;
    }

    @Test
    public void eachFormFieldTypeGetsItsOwnRow() {
        RecyclerView list = show(new FormAdapter(activity, Arrays.asList(
                form("radio"), form("select"), form("select_multi"), form("email"), form(null))));
        // Both "select" and "select_multi" map to SelectViewHolder, while "email" and a null type
        // fall back to InputViewHolder.
        assertEquals("RadioViewHolder", holderAt(list, 0));
        assertEquals("SelectViewHolder", holderAt(list, 1));
        assertEquals("SelectViewHolder", holderAt(list, 2));
        assertEquals("InputViewHolder", holderAt(list, 3));
        assertEquals("InputViewHolder", holderAt(list, 4));
    }

    @Test
    public void aNullEntryIsTheHeaderRow() {
        // Arrays.asList accepts the null at index 0, and the adapter turns that null into the
        // header row.
        ArrayList<BattleItemInfo> items = new ArrayList<>(Arrays.asList(null, new BattleItemInfo(), new BattleItemInfo()));
        RecyclerView list = show(new GuideContentsAdapter(activity, items, "dance"));
        assertEquals("HeaderViewHolder", holderAt(list, 0));
        assertEquals("ContentViewHolder", holderAt(list, 1));
        assertEquals("ContentViewHolder", holderAt(list, 2));
    }

    @Test
    public void theGiftListKeepsItsTopUsersHeaderWhenReloaded() {
        ArrayList<GiftTransactionInfo> gifts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GiftTransactionInfo gift = new GiftTransactionInfo();
            gift.setReferer_user(new RefererUserInfo());
            gift.setReferer_item(new GiftInfo());
            gifts.add(gift);
        }
        VideoPlayAmazingAdapter adapter = new VideoPlayAmazingAdapter(activity, gifts);
        adapter.setTopItems(new ArrayList<>(Arrays.asList(new RefererUserInfo())), 10);
        RecyclerView list = show(adapter);
        // Removing and reinserting all three rows imitates a reload. The second measure and layout
        // then apply these pending updates, so position 0 must still hold the top-users header.
        adapter.notifyItemRangeRemoved(0, 3);
        adapter.notifyItemRangeInserted(0, 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        assertEquals("TopViewHolder", holderAt(list, 0));
    }
}
