package com.britevia.amazer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDataTest {

    @Test
    public void aModelComesBackFromAParcelAsItsOwnClassWithItsFields() {
        BadgeInfo badge = new BadgeInfo();
        badge.setTitle("Top fan");
        badge.setTranslate(true);
        badge.setTranslatedText("translated");

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(badge, 0);
        parcel.setDataPosition(0);
        BaseData back = parcel.readParcelable(BaseData.class.getClassLoader());
        parcel.recycle();

        assertTrue(back instanceof BadgeInfo);
        assertEquals("Top fan", ((BadgeInfo) back).getTitle());
        assertTrue(back.isTranslate());
        assertEquals("translated", back.getTranslatedText());
    }
}
