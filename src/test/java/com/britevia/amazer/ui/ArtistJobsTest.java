/*
 * Walks the artist-side flows of the app under Robolectric against TestServer: channels and
 * favourites, an artist's room and its posts, group chat, posting and comments, the collection
 * with paging and an artist filter, video autoplay on Wi-Fi, a support project opened from a link,
 * daily missions and the picture viewer. The helpers chain screens the way the app does.
 * openChannels goes from the drawer to IdolRoomsActivity, openRoom goes on to IdolDetail2Activity,
 * postsOf waits for its posts, and viewerOf goes on to ShowImageActivity. Some setup goes straight
 * through AmazerApi; keeperOf, for example, writes and keeps posts before the screens are opened
 * and checked.
 */
package com.britevia.amazer.ui;

import static com.britevia.amazer.ui.JobSteps.awaitStarted;
import static com.britevia.amazer.ui.JobSteps.newProcess;
import static com.britevia.amazer.ui.JobSteps.row;
import static com.britevia.amazer.ui.JobSteps.seen;
import static com.britevia.amazer.ui.JobSteps.shownRow;
import static com.britevia.amazer.ui.JobSteps.signIn;
import static com.britevia.amazer.ui.JobSteps.tap;
import static com.britevia.amazer.ui.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.R;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.TestServer;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.network.AmazerApi;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.fragment.IdolMissionFragment;
import com.google.gson.JsonObject;

import app.feed.FeedAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The artist jobs through the app's own screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class ArtistJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, because every test talks to the same server.
        TestServer.start();
    }

    @Before
    public void process() {
        // A fresh app process per test, so one test's sign-in and screens do not carry over into
        // the next.
        newProcess();
    }

    @After
    public void settle() {
        // Runs JobSteps' settle step after each test, whatever its outcome.
        JobSteps.settle();
    }

    /** The drawer (the Artists tab tapped again, once one's artists are listed) and its "other artists" button open the channels. */
    private static IdolRoomsActivity openChannels(MainActivity main) {
        // Waits for the user's own artist menu to have rows. Then the Artists tab is tapped twice,
        // and the second tap brings up the drawer with the other-artists button.
        RecyclerView mine = main.findViewById(R.id.list_menu);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() > 0);
        seen(main.findViewById(R.id.layout_bottom1)).performClick();
        seen(main.findViewById(R.id.layout_bottom1)).performClick();
        seen(main.findViewById(R.id.button_view_other_idol)).performClick();
        // The rooms screen is started for a result. visible() attaches its views so that rows are
        // laid out and can be shown.
        Intent rooms = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(IdolRoomsActivity.class, rooms).setup().visible().get();
    }

    @Test
    public void channelsListAFavouriteIsAddedAndACardOpensTheRoom() {
        MainActivity main = signIn("2");
        IdolRoomsActivity rooms = openChannels(main);
        RecyclerView list = rooms.findViewById(R.id.list);
        // More than three items means the header plus all three channels are present.
        waitFor(() -> list.getAdapter().getItemCount() > 3);
        // position 0 is the header; the channels follow in the server's order: Nova, Echo, Pulse
        ToggleButton echo = row(list, 2).findViewById(R.id.toggle_favorite);
        assertEquals("Echo", ((TextView) row(list, 2).findViewById(R.id.text_idol_name)).getText().toString());
        // Checking the favourite toggle is enough for the rooms screen to set RESULT_OK, which the
        // test waits for.
        echo.setChecked(true);
        waitFor(() -> shadowOf(rooms).getResultCode() == Activity.RESULT_OK);

        // Reopening loads the list again, so a checked Echo row there shows that the favourite
        // outlived the first screen.
        IdolRoomsActivity again = openChannels(main);
        RecyclerView list2 = again.findViewById(R.id.list);
        waitFor(() -> list2.getAdapter().getItemCount() > 3);
        assertTrue(((ToggleButton) row(list2, 2).findViewById(R.id.toggle_favorite)).isChecked());

        // Row 3 is Pulse, following the header comment's order, and the room opened for it must
        // carry Pulse's channel info.
        seen(row(list2, 3).findViewById(R.id.layout_root)).performClick();
        IdolChannelInfo opened = awaitStarted(again, IdolDetail2Activity.class).getParcelableExtra("idol_channel_info");
        assertEquals("Pulse", opened.getName());
    }

    /** The room of the channel at that list position, opened from the channels screen as the program does. */
    private static IdolDetail2Activity openRoom(MainActivity main, int position) {
        // Position 0 is the header, so position 1 is Nova, 2 is Echo and 3 is Pulse.
        IdolRoomsActivity rooms = openChannels(main);
        RecyclerView list = rooms.findViewById(R.id.list);
        // Waits for more items than the position, so that the requested row exists before it is
        // clicked.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        row(list, position).findViewById(R.id.layout_root).performClick();
        Intent room = awaitStarted(rooms, IdolDetail2Activity.class);
        return Robolectric.buildActivity(IdolDetail2Activity.class, room).setup().visible().get();
    }

    private static RecyclerView postsOf(IdolDetail2Activity room) {
        RecyclerView list = room.findViewById(R.id.list);
        // More than one item means the header plus at least one post.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list;
    }

    private static String descOf(RecyclerView list, int position) {
        // row lays out the item at that position before its description is read.
        return ((TextView) row(list, position).findViewById(R.id.tv_desc)).getText().toString();
    }

    /** The header's list-or-grid toggle set to the list of whole posts. */
    private static RecyclerView asList(RecyclerView posts) {
        ((RadioButton) row(posts, 0).findViewById(R.id.radioButton1)).setChecked(true);
        // Returns the same list, so the call can be chained, as viewerOf and
        // aKeptPostIsInTheCollection do.
        return posts;
    }

    @Test
    public void theArtistsRoomShowsItsPostsAsGridOrList() {
        IdolDetail2Activity room = openRoom(signIn("2"), 1);
        assertEquals("Nova", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView posts = postsOf(room);
        // Two items: the header and Nova's one post on the server.
        assertEquals(2, posts.getAdapter().getItemCount());
        // Switched to the list layout before the author and text of post 1 are read from their
        // views.
        asList(posts);
        assertEquals("Amazer", ((TextView) row(posts, 1).findViewById(R.id.tv_profile_nickname)).getText().toString());
        assertEquals("Hello Nova fans! #nova", descOf(posts, 1));
    }

    @Test
    public void aGroupChatMessageAppearsInTheRoomsChat() {
        IdolDetail2Activity room = openRoom(signIn("2"), 1);
        // The room's group-chat button opens ChatActivity, and its intent is expected to carry
        // type 1.
        seen(room.findViewById(R.id.btn_group_chat)).performClick();
        Intent chatIntent = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(1, chatIntent.getIntExtra("type", 0));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().visible().get();
        ((EditText) chat.findViewById(R.id.et_input_msg)).setText("Nova forever");
        seen(chat.findViewById(R.id.iv_ok)).performClick();
        RecyclerView messages = chat.findViewById(R.id.list);
        // The chat starts empty, so exactly one row is expected, and the user's own message shows
        // in the right-hand bubble.
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals("Nova forever", ((TextView) row(messages, 0).findViewById(R.id.tv_msg_right)).getText().toString());
    }

    @Test
    public void aNewPostIsWrittenAndShownInTheRoom() {
        // Position 2 opens Echo's room.
        IdolDetail2Activity room = openRoom(signIn("2"), 2);
        // The same list is kept across the posting round trip, and the new post is looked for in
        // it.
        RecyclerView before = postsOf(room);
        room.findViewById(R.id.button_post).performClick();
        Intent write = shadowOf(room).getNextStartedActivityForResult().intent;
        IdolPostActivity post = Robolectric.buildActivity(IdolPostActivity.class, write).setup().visible().get();
        ((EditText) post.findViewById(R.id.et_post)).setText("Echo at the show tonight");
        post.findViewById(R.id.tv_post).performClick();
        // Posting finishes IdolPostActivity with RESULT_OK, which is then handed back to the room.
        waitFor(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        shadowOf(room).receiveResult(write, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        // The new post must appear at position 1, straight after the header.
        waitFor(() -> before.getAdapter().getItemCount() > 1 && "Echo at the show tonight".equals(
                ((TextView) row(before, 1).findViewById(R.id.text_desc)).getText().toString()));
    }

    @Test
    public void anEmptyCommentSendsNothingAndACommentIsPosted() {
        IdolDetail2Activity room = openRoom(signIn("2"), 1);
        seen(shownRow(postsOf(room), 1).findViewById(R.id.layout_root)).performClick();
        Intent detail = awaitStarted(room, IdolPostReplyActivity.class);
        IdolPostReplyActivity post = Robolectric.buildActivity(IdolPostReplyActivity.class, detail).setup().visible().get();
        RecyclerView comments = post.findViewById(R.id.list);
        TextView count = post.findViewById(R.id.tv_reply_count);
        // Sending with an empty input is tried first; after the looper is idled, the count must
        // still read "0".
        seen(post.findViewById(R.id.btn_reply_send)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", count.getText().toString());

        ((EditText) post.findViewById(R.id.et_reply)).setText("Great news");
        post.findViewById(R.id.btn_reply_send).performClick();
        // The count rises to "1" once the comment is posted.
        waitFor(() -> "1".equals(count.getText().toString()));
        // A second screen built from the same intent loads the comments again. Exactly one row
        // there, and one on the first screen, means the comment was stored once and shown once.
        IdolPostReplyActivity again = Robolectric.buildActivity(IdolPostReplyActivity.class, detail).setup().visible().get();
        RecyclerView reloaded = again.findViewById(R.id.list);
        waitFor(() -> reloaded.getAdapter().getItemCount() == 1);
        assertEquals(1, comments.getAdapter().getItemCount());
    }

    @Test
    public void aKeptPostIsInTheCollection() {
        IdolDetail2Activity room = openRoom(signIn("2"), 1);
        RecyclerView posts = asList(postsOf(room));
        ((ToggleButton) row(posts, 1).findViewById(R.id.toggle_keep)).setChecked(true);
        // Keeping a post brings up a dialog, and the test waits for it to close before tapping on.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The collection button opens MyCollectionActivity; its list is the header plus the kept
        // post.
        room.findViewById(R.id.btn_collection).performClick();
        Intent kept = awaitStarted(room, MyCollectionActivity.class);
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class, kept).setup().visible().get();
        RecyclerView list = collection.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        assertTrue(descOf(list, 1).startsWith("Hello Nova fans!"));
    }

    /** A new account that wrote that many posts in Pulse's room and kept each in its collection. */
    private static void keeperOf(String email, int posts) throws IOException {
        // A new account has no kept posts, so every count later in the test comes only from this
        // loop.
        signIn(JobSteps.newUser(email));
        AmazerApi api = ApiClient.getInstance(JobSteps.app()).getApi();
        // Each pass posts "Pulse #i" to channel "3", reads post_idx from the data object of the
        // response, and keeps that post; for example, posts = 21 gives 21 posts, each kept once.
        for (int i = 1; i <= posts; i++) {
            // execute runs the call synchronously on the test thread, so each post exists before
            // it is kept.
            JsonObject wrote = api.uploadArtistPost("3", Map.of("text", RequestBody.create(MediaType.parse("text/plain"), "Pulse #" + i))).execute().body();
            Map<String, Object> keep = new HashMap<>();
            keep.put("post_idx", wrote.getAsJsonObject("data").get("post_idx").getAsString());
            assertTrue(api.addCollectionArtists(keep).execute().isSuccessful());
        }
    }

    /** The collection, opened as a room's collection button opens it (the new account has no room in its drawer), once it lists posts. */
    private static MyCollectionActivity collection() {
        // Built without an intent, as the account has no room from which to open the collection.
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().visible().get();
        RecyclerView list = collection.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return collection;
    }

    @Test
    public void aCollectionLongerThanAPageListsEachPostOnce() throws Exception {
        // Twenty-one kept posts are one more than the page of 20.
        keeperOf("keeper@amazer.example", 21);
        RecyclerView list = collection().findViewById(R.id.list);
        // the header and the first page of 20; scrolling to the end brings the 21st
        waitFor(() -> {
            // Each scroll can trigger loading the next page, so scrolling is repeated inside
            // waitFor until more than 21 rows show.
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() > 21;
        });
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, exactly 22 rows, the header plus 21 posts, shows that the last post was
        // appended once and not twice.
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void theWholeCollectionPagesOnAfterAShortArtistWasPicked() throws Exception {
        keeperOf("sorter@amazer.example", 21);
        Map<String, Object> nova = new HashMap<>();
        // Also keeps post 1, Nova's post, so the collection spans two artists.
        nova.put("post_idx", "1");
        assertTrue(ApiClient.getInstance(JobSteps.app()).getApi().addCollectionArtists(nova).execute().isSuccessful());
        MyCollectionActivity screen = collection();
        RecyclerView list = screen.findViewById(R.id.list);
        RecyclerView artists = screen.findViewById(R.id.list_select_artist);
        screen.findViewById(R.id.button_select_artist).performClick();
        // All, Pulse, Nova: Nova's one post, then All's first page of 20
        waitFor(() -> artists.getAdapter().getItemCount() == 3);
        // Choosing Nova leaves two rows: the header and its one post.
        tap(shownRow(artists, 2).findViewById(R.id.layout_root));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tap(shownRow(artists, 0).findViewById(R.id.layout_root));
        // Back to All, the list shows the header plus a page of 20, which makes 21.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        waitFor(() -> {
            list.scrollBy(0, 5000);
            // Scrolling must page on to 23: the header plus 22 kept posts (21 for Pulse and 1 for
            // Nova).
            return list.getAdapter().getItemCount() == 23;
        });
    }

    @Test
    public void withAutoplayOnWifiOnlyTheCollectionsVideoWaitsForWifi() throws Exception {
        signIn(JobSteps.newUser("wifi@amazer.example"));
        AmazerApi api = ApiClient.getInstance(JobSteps.app()).getApi();
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("text", RequestBody.create(MediaType.parse("text/plain"), "Pulse clip"));
        parts.put("meta", RequestBody.create(MediaType.parse("text/plain"), "[{\"type\":\"video\",\"filename\":\"clip.mp4\",\"width\":720,\"height\":720}]"));
        // Retrofit puts a PartMap key into the part's name="..." header. This key closes the name
        // and adds a filename, so the bytes go up as the file clip.mp4.
        parts.put("files\"; filename=\"clip.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[16]));
        JsonObject wrote = api.uploadArtistPost("3", parts).execute().body();
        Map<String, Object> keep = new HashMap<>();
        keep.put("post_idx", wrote.getAsJsonObject("data").get("post_idx").getAsString());
        assertTrue(api.addCollectionArtists(keep).execute().isSuccessful());
        // the autoplay setting: 1, on Wi-Fi only; the phone is on mobile data
        JobSteps.app().getSharedPreferences(JobSteps.app().getPackageName(), Context.MODE_PRIVATE).edit().putInt("KEY_AUTO_PLAY", 1).commit();
        ShadowConnectivityManager network = shadowOf(JobSteps.app().getSystemService(ConnectivityManager.class));
        // Reports the active network as connected mobile data.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Position 1 is the first post after the header, here the kept video.
        FeedAdapter.PostViewHolder video = (FeedAdapter.PostViewHolder) ((RecyclerView) collection().findViewById(R.id.list)).findViewHolderForAdapterPosition(1);
        // past the resume's scroll nudge (300 ms), which runs an autoplay pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LockSupport.parkNanos(300_000_000L);
        assertFalse(video.isPreparing());
        // opened again on Wi-Fi, it starts
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FeedAdapter.PostViewHolder onWifi = (FeedAdapter.PostViewHolder) ((RecyclerView) collection().findViewById(R.id.list)).findViewHolderForAdapterPosition(1);
        waitFor(onWifi::isPreparing);
    }

    @Test
    public void aSupportProjectOpensFromItsLiveLinkIsJoinedAndCommentedOn() {
        // a phone is in touch mode: the header's progress bar takes no focus and the list keeps still
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("amazer://seemore?landing=PRODUCT_LIVE&sub_data=1||1"));
        // Signing in with a VIEW intent for the link makes MainActivity start IdolDetail2Activity,
        // which then starts IdolConnectActivity, as the two awaitStarted calls expect.
        MainActivity main = signIn("2", link);
        IdolDetail2Activity room = Robolectric.buildActivity(IdolDetail2Activity.class, awaitStarted(main, IdolDetail2Activity.class)).setup().get();
        IdolConnectActivity connect = Robolectric.buildActivity(IdolConnectActivity.class, awaitStarted(room, IdolConnectActivity.class)).setup().visible().get();
        RecyclerView list = connect.findViewById(R.id.list);
        // This count view belongs to the first screen and is checked again after the comment comes
        // back.
        TextView comments = row(list, 0).findViewById(R.id.text_comment_count);
        // the live's ticket part shows once the live of the project has loaded
        waitFor(() -> row(list, 0).findViewById(R.id.layout_ticket).getVisibility() == View.VISIBLE);
        assertEquals("0", comments.getText().toString());
        TextView percent = row(list, 0).findViewById(R.id.text_percent), toGo = row(list, 0).findViewById(R.id.text_connect_togo);
        // Nothing is joined yet: 0.0%, with 3 to go.
        assertEquals("0.0%", percent.getText().toString());
        assertEquals(connect.getString(R.string.idol_connect_ticket, 3), toGo.getText().toString());

        // Joining shows the "dialog_ticket" fragment.
        row(list, 0).findViewById(R.id.button_lets_connect).performClick();
        waitFor(() -> connect.getSupportFragmentManager().findFragmentByTag("dialog_ticket") != null);
        // the join moves the progress at once: one of the 3 points the project needs
        assertEquals("33.33%", percent.getText().toString());
        assertEquals(connect.getString(R.string.idol_connect_ticket, 2), toGo.getText().toString());
        // opened again, the project shows the ticket the server gave for joining, and the button to enter the live
        IdolConnectActivity again = Robolectric.buildActivity(IdolConnectActivity.class, connect.getIntent()).setup().visible().get();
        RecyclerView page = again.findViewById(R.id.list);
        waitFor(() -> row(page, 0).findViewById(R.id.button_enter).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) row(page, 0).findViewById(R.id.text_ticket_count)).getText().toString());
        assertEquals(again.getString(R.string.idol_detail_connect_enter_live), ((TextView) row(page, 0).findViewById(R.id.button_enter)).getText().toString());

        // The comment is written from the first screen's list, whose counter is the one asserted
        // at the end.
        row(list, 0).findViewById(R.id.btn_reply_send).performClick();
        Intent write = shadowOf(connect).getNextStartedActivityForResult().intent;
        IdolConnectInputActivity input = Robolectric.buildActivity(IdolConnectInputActivity.class, write).setup().get();
        ((EditText) input.findViewById(R.id.et_reply)).setText("Let's go Nova");
        input.findViewById(R.id.btn_reply_send).performClick();
        waitFor(input::isFinishing);
        // The input's result is handed back, after which the first screen's count reads "1".
        shadowOf(connect).receiveResult(write, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("1", comments.getText().toString());
    }

    @Test
    public void theDailyCheckInIsRewardedAndShownDoneOnTheMissions() {
        MainActivity main = signIn("3");
        // the start claims the day's check-in (mission 10), as it has before a user reaches the missions
        waitFor(() -> MissionManager.getInstance(JobSteps.app()).getMissionsByType(null).stream().anyMatch(m -> m.getIdx() == 10 && m.isReward()));
        waitFor(() -> main.findViewById(R.id.button_mission) != null);
        tap(main.findViewById(R.id.button_mission));
        IdolMissionActivity missions = Robolectric.buildActivity(IdolMissionActivity.class, awaitStarted(main, IdolMissionActivity.class)).setup().visible().get();
        RecyclerView daily = missions.findViewById(R.id.list);
        // Two rows: row 0 carries the time left, and row 1 is the check-in.
        waitFor(() -> daily.getAdapter() != null && daily.getAdapter().getItemCount() == 2);
        assertEquals("Daily check-in", ((TextView) row(daily, 1).findViewById(R.id.text_title)).getText().toString());
        waitFor(() -> row(daily, 1).findViewById(R.id.icon_complete).getVisibility() == View.VISIBLE);
        // the daily missions count down to the end of the day (the server's, UTC)
        String[] left = ((TextView) row(daily, 0).findViewById(R.id.text_remain_time)).getText().toString().split(":");
        // Converts "H:M:S" to milliseconds; for example, "05:30:00" gives (5 × 3600 + 30 × 60 + 0)
        // × 1000 = 19,800,000.
        long shown = (Long.parseLong(left[0]) * 3600 + Long.parseLong(left[1]) * 60 + Long.parseLong(left[2])) * 1000;
        // The milliseconds until the next UTC midnight; at 18:30 UTC, 66,600,000 ms of the day
        // have passed, leaving 19,800,000. The allowed gap of 600,000 ms is ten minutes.
        long toMidnight = 86_400_000L - System.currentTimeMillis() % 86_400_000L;
        assertTrue(shown + " ms shown, " + toMidnight + " left", Math.abs(toMidnight - shown) < 600_000L);
        // the done check-in's bar is full; the total tab's unfinished "First video" (0/1) has an empty bar and a grey button
        assertEquals(10000, fill(row(daily, 1)).getLevel());
        // The second tab shows the IdolMissionFragment whose "type" argument is 1, and its list is
        // found through that argument.
        tap(missions.findViewById(R.id.btn_tab2));
        RecyclerView total = missions.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IdolMissionFragment && f.requireArguments().getInt("type") == 1).findFirst().get().requireView().findViewById(R.id.list);
        View first = shownRow(seen(total), 1);
        assertEquals("First video", ((TextView) first.findViewById(R.id.text_title)).getText().toString());
        // An unfinished mission leaves its fill at level 0.
        assertEquals(0, fill(first).getLevel());
        float[] hsv = new float[3];
        // The button's colour is turned into HSV, and a saturation under 0.1 counts as grey.
        Color.colorToHSV(((GradientDrawable) first.findViewById(R.id.btn_get).getBackground()).getColor().getDefaultColor(), hsv);
        assertTrue("the unfinished mission's button is grey, not coloured as a claimable one", hsv[1] < 0.1f);
    }

    /** The part of a mission row's bar that its progress fills. */
    private static ClipDrawable fill(View row) {
        // A ClipDrawable's level runs from 0 to 10000, so 10000 is a full bar and 0 an empty one.
        return (ClipDrawable) ((LayerDrawable) ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
    }

    /** The picture viewer, opened by tapping that tile of the room's newest post. */
    private static ShowImageActivity viewerOf(IdolDetail2Activity room, int tile) {
        // The tiles are the multilayout of post 1 in list mode.
        RecyclerView tiles = shownRow(asList(postsOf(room)), 1).findViewById(R.id.multilayout);
        View shown = tiles.findViewHolderForAdapterPosition(tile).itemView;
        // Asks the parents to scroll the tile fully on screen, so that the tap lands on a visible
        // view.
        shown.requestRectangleOnScreen(new Rect(0, 0, shown.getWidth(), shown.getHeight()), true);
        tap(seen(shown));
        return Robolectric.buildActivity(ShowImageActivity.class, awaitStarted(room, ShowImageActivity.class)).setup().visible().get();
    }

    @Test
    public void aPostsVideoPlaysInTheViewerFromItsPlayButton() throws IOException {
        MainActivity main = signIn("2");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 × 30 PNG whose bytes are used both for the picture and for the main image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A LinkedHashMap keeps insertion order: the text, then the meta, then the files in the
        // order the meta lists them.
        Map<String, RequestBody> parts = new LinkedHashMap<>();
        parts.put("text", RequestBody.create(MediaType.parse("text/plain"), "Pulse on stage"));
        parts.put("meta", RequestBody.create(MediaType.parse("text/plain"), "[{\"filename\":\"stage.png\",\"type\":\"image\",\"width\":40,\"height\":30},"
                + "{\"filename\":\"stage.mp4\",\"type\":\"video\",\"width\":40,\"height\":30},{\"filename\":\"main_image_stage.png\",\"type\":\"image\"}]"));
        parts.put("files\"; filename=\"stage.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        parts.put("files\"; filename=\"stage.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[64]));
        parts.put("files\"; filename=\"main_image_stage.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        // The post goes to channel "3", so it is the newest post in the room at position 3.
        assertTrue(ApiClient.getInstance(JobSteps.app()).getApi().uploadArtistPost("3", parts).execute().isSuccessful());
        // opened on the picture, the user swipes to the video and taps its play button
        ShowImageActivity viewer = viewerOf(openRoom(main, 3), 0);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // Moves straight to page 1, the video, without animation; the title then reads "2 / 2".
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 2", ((TextView) viewer.findViewById(R.id.text_title)).getText().toString());
        // Tapping play must show the player view and hide the play button.
        tap(pager.findViewById(R.id.btn_play));
        shadowOf(Looper.getMainLooper()).idle();
        seen(pager.findViewById(R.id.player_view_left));
        assertEquals(View.GONE, pager.findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void aZoomedPictureStaysZoomedWhenTheViewerIsLaidOutAgain() {
        // Opens the first tile of Nova's post.
        ShowImageActivity viewer = viewerOf(openRoom(signIn("2"), 1), 0);
        ImageView picture = (ImageView) ((ViewPager) viewer.findViewById(R.id.viewpager)).getChildAt(0);
        // Waits until the bitmap is set and the view has a width, as both are needed to place the
        // fingers and measure the zoom.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && picture.getWidth() > 0);
        // two fingers spread apart on the picture
        float x = picture.getWidth() / 2f, y = picture.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The first finger goes down alone. The second finger's down carries pointer index 1
        // shifted into the action.
        picture.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, x, y, 1, 200));
        picture.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 2, 200));
        // Five moves spread the fingers from 220 to 300 px apart, in steps of 20.
        for (int apart = 220; apart <= 300; apart += 20) {
            picture.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, x, y, 2, apart));
        }
        // The second finger lifts first, then the first finger ends the gesture.
        picture.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 2, 300));
        picture.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_UP, x, y, 1, 300));
        float zoomed = shownWidth(picture);
        // The picture must now draw wider than its view.
        assertTrue(zoomed + " wide", zoomed > picture.getWidth());
        // a layout pass of the screen at the same size keeps the zoom
        picture.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(zoomed, shownWidth(picture), 0.5f);
    }

    /** A touch of that many fingers, that far apart across the point (x, y). */
    private static MotionEvent fingers(long down, int action, float x, float y, int count, float apart) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        // Pointer i gets id i and a finger tool type. Pointer 0 sits apart/2 left of x and pointer
        // 1 apart/2 right of it; for example, x = 100 and apart = 200 give 0 and 200. A one-finger
        // event keeps only the left pointer.
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x + (i == 0 ? -apart : apart) / 2;
            at[i].y = y;
        }
        // All events of one gesture share the down time passed in, while each takes the current
        // uptime as its event time.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** How wide the view draws its picture. */
    private static float shownWidth(ImageView view) {
        // Maps the drawable's own bounds through the image matrix; for example, 40 px wide under a
        // scale of 2 draws 80 px wide.
        RectF shown = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(shown);
        return shown.width();
    }
}
