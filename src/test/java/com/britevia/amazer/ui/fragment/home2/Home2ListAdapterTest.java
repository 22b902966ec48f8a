/*
 * Checks that Home2ListAdapter shows the Vietnamese title of a MainItemInfo when the locale is
 * Vietnamese. It starts an Activity under Robolectric and puts a one-item list into a RecyclerView
 * with a LinearLayoutManager. It then measures and lays out the list so the row's view holder
 * exists, and reads the title TextView from that row.
 */
package com.britevia.amazer.ui.fragment.home2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.ui.fragment.home2.data.LanguageData;
import com.britevia.amazer.ui.fragment.home2.data.MainItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class Home2ListAdapterTest {

    /**
     * The vi qualifier runs this test with a Vietnamese locale, and the assertion expects the VN
     * title rather than the EN one.
     */
    @Test
    @Config(qualifiers = "vi")
    public void aVietnameseDeviceShowsTheVietnameseTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanguageData title = new LanguageData();
        title.setEN("Nova room");
        title.setVN("Phòng Nova");
        MainItemInfo item = new MainItemInfo();
        item.setTitle(title);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Home2ListAdapter(activity, Collections.singletonList(item)));
        // Without an exact measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        TextView shown = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_title);
        assertEquals("Phòng Nova", shown.getText().toString());
    }
}
