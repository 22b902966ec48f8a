/*
 * Each test starts from a fresh copy of the bundled database opened through AmazerDbManager. The
 * tests cover finished videos versus drafts, section ordering and cascade delete, backward paging
 * of live chat, and avatar items stored with a duplicate idx.
 */
package com.britevia.amazer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.britevia.amazer.ui.fragment.shop.data.AvatarItemType;
import com.britevia.amazer.ui.fragment.shop.data.ShopItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** The local database as the app opens it: the bundled amazer.sqlite, copied, then upgraded. */
@RunWith(RobolectricTestRunner.class)
public class AmazerDbManagerTest {

    private AmazerDbManager db;

    @Before
    public void openBundledDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as on a fresh install: no database, journal or WAL left by an earlier test of the run
        context.deleteDatabase(AmazerDbManager.DB_NAME);
        // The asset is copied to the exact path where the app keeps its database, so opening it
        // goes through the same upgrade as on a device.
        File target = context.getDatabasePath(AmazerDbManager.DB_NAME);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("amazer.sqlite")) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        db = new AmazerDbManager(context);
    }

    /**
     * complete decides whether the row counts as a finished video or as a draft.
     */
    private ShootVideoInfo video(boolean complete, int captureType) {
        ShootVideoInfo info = new ShootVideoInfo();
        info.setComplete(complete);
        info.setCapture_type(captureType);
        return info;
    }

    @Test
    public void draftsStayApartFromFinishedVideosAndAreTheOnesClearedAll() throws InterruptedException {
        int finished = db.addVideo(video(true, 2));
        Thread.sleep(2); // addVideo answers the newest row: two saves a user makes are never in one millisecond
        int draft = db.addVideo(video(false, 1));

        // getVideoInfo lists only the finished video, while getLastVideoInfo(0) returns the draft.
        ArrayList<ShootVideoInfo> listed = db.getVideoInfo();
        assertEquals(1, listed.size());
        assertEquals(finished, listed.get(0).getIdx());
        assertEquals(2, listed.get(0).getCapture_type());
        assertEquals(draft, db.getLastVideoInfo(0).getIdx());

        // deleteVideoAll clears drafts only, so the draft lookup then gives null and the finished
        // video is still listed.
        db.deleteVideoAll();
        assertEquals(null, db.getLastVideoInfo(0));
        assertEquals(1, db.getVideoInfo().size());
    }

    @Test
    public void sectionsComeBackInPlaybackOrderAndGoWithTheirVideo() {
        int videoIdx = db.addVideo(video(false, 0));
        // Inserting in the order 2, 0, 1 proves the read sorts by order rather than by insertion.
        for (int order : new int[]{2, 0, 1}) {
            ShootVideoSectionInfo section = new ShootVideoSectionInfo();
            section.setVideo_idx(videoIdx);
            section.setOrder(order);
            db.addSectionInfo(section);
        }

        ArrayList<ShootVideoSectionInfo> sections = db.getSectionInfos(videoIdx);
        assertEquals(3, sections.size());
        for (int i = 0; i < 3; i++) assertEquals(i, sections.get(i).getOrder());
        // The last section is the one with the highest order, 2, even though it was inserted
        // first.
        assertEquals(2, db.getLastSectionInfo(videoIdx).getOrder());

        db.deleteVideo(videoIdx);
        // Deleting the video also removes its sections.
        assertTrue(db.getSectionInfos(videoIdx).isEmpty());
    }

    @Test
    public void liveChatPagesBackwardsAndReturnsOldestFirst() {
        for (int i = 1; i <= 10; i++) {
            LiveChatInfo chat = new LiveChatInfo();
            chat.setChatMessage("m" + i);
            db.addLiveChatInfo(chat);
        }

        // The messages m1 to m10 are stored in that order. Asking for 3 before position 8 returns
        // m5, m6 and m7, with the oldest first.
        ArrayList<LiveChatInfo> page = db.getLiveChatInfos(8, 3);
        assertEquals(3, page.size());
        assertEquals("m5", page.get(0).getChatMessage());
        assertEquals("m7", page.get(2).getChatMessage());
    }

    @Test
    public void anAvatarIdxIsStoredOnceAndOnlyTheDefaultLookupMarksItOwned() {
        ShopItemInfo first = new ShopItemInfo();
        first.setIdx(7);
        first.setType(AvatarItemType.hair);
        first.setDefault(true);
        first.setSpine_skin("first");
        db.addAvatarShopItemInfo(first);
        ShopItemInfo second = new ShopItemInfo();
        second.setIdx(7);
        second.setType(AvatarItemType.hair);
        second.setSpine_skin("second");
        // This is a second insert with the same idx 7 and a different skin.
        db.addAvatarShopItemInfo(second);

        ShopItemInfo stored = db.getAvatarShopItemInfo(7);
        // The first row is kept and the second insert does not replace it.
        assertEquals("first", stored.getSpine_skin());
        assertFalse(stored.getOwn());
        // Only the default lookup reports the item as owned. No default exists for eye, so that
        // lookup gives null.
        assertTrue(db.getAvatarShopItemDefault(AvatarItemType.hair).getOwn());
        assertEquals(null, db.getAvatarShopItemDefault(AvatarItemType.eye));
    }
}
