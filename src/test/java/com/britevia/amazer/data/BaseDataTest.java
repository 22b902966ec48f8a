/*
 * Round-trips three model objects through an Android Parcel under Robolectric and checks that each
 * comes back as its own subclass with its fields intact. Each test writes the object with
 * writeParcelable, rewinds the parcel to position 0, reads it back through the BaseData class
 * loader, and recycles the parcel before asserting.
 */
package com.britevia.amazer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.britevia.amazer.data.retrofit.PushInfo;
import com.google.gson.Gson;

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
        // Writing leaves the data position at the end of what was written, so without this rewind
        // the read would start past the bytes.
        parcel.setDataPosition(0);
        // The declared type is BaseData, so the instanceof check below is what proves the
        // BadgeInfo subclass was restored, along with the translation fields read through the base
        // type.
        BaseData back = parcel.readParcelable(BaseData.class.getClassLoader());
        parcel.recycle();

        assertTrue(back instanceof BadgeInfo);
        assertEquals("Top fan", ((BadgeInfo) back).getTitle());
        assertTrue(back.isTranslate());
        assertEquals("translated", back.getTranslatedText());
    }

    @Test
    public void aBattleInfoComesBackFromAParcelWithItsItems() {
        BattleInfo battle = new BattleInfo();
        // One item goes into each list with a distinct idx, so the assertions can tell the today
        // list from the general one after the round trip.
        BattleItemInfo today = new BattleItemInfo(), other = new BattleItemInfo();
        today.setIdx("1");
        other.setIdx("2");
        battle.addTodayBattleItemInfo(today);
        battle.addBattleItemInfo(other);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(battle, 0);
        parcel.setDataPosition(0);
        BattleInfo back = parcel.readParcelable(BaseData.class.getClassLoader());
        parcel.recycle();

        assertEquals("1", back.getTodayBattleItemInfoList().get(0).getIdx());
        assertEquals("2", back.getBattleItemInfoList().get(0).getIdx());
    }

    @Test
    public void aPushSettingComesBackFromAParcelWithItsOptions() {
        // The setting is built with Gson from JSON rather than with setters, so the options list
        // is a nested object; the value 3 appears both at the top level and in the single option,
        // and both must survive.
        PushInfo push = new Gson().fromJson("{\"type\":\"like\",\"title\":\"Likes\",\"description\":\"When someone likes\",\"value\":3,"
                + "\"options\":[{\"name\":\"Everyone\",\"value\":3}]}", PushInfo.class);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(push, 0);
        parcel.setDataPosition(0);
        PushInfo back = parcel.readParcelable(BaseData.class.getClassLoader());
        parcel.recycle();

        assertEquals("like", back.getType());
        assertEquals("Likes", back.getTitle());
        assertEquals("When someone likes", back.getDescription());
        assertEquals(3, back.getValue());
        assertEquals("Everyone", back.getOptions().get(0).getName());
        assertEquals(3, back.getOptions().get(0).getValue());
    }
}
