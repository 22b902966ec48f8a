/*
 * UI tests of profiles, following, search, the Discover tab's rankings, direct messages and
 * notifications, each driven through the app's activities and fragments against TestServer. Each
 * test starts in a fresh process and signs in as one of the server's seeded users by index. The
 * expected names, counts and countries come from that seeded data. Helpers open a profile and wait
 * for its data, read one text view from each row of a list, switch to the Discover tab, find a
 * shown fragment, and open the notifications. Results arrive asynchronously, so most steps poll
 * with waitFor. Several tests change server state through follows, messages and comments, so where
 * that matters counts are compared with a value read first.
 */
package com.britevia.amazer.ui;

import static com.britevia.amazer.ui.JobSteps.awaitStarted;
import static com.britevia.amazer.ui.JobSteps.newProcess;
import static com.britevia.amazer.ui.JobSteps.row;
import static com.britevia.amazer.ui.JobSteps.seen;
import static com.britevia.amazer.ui.JobSteps.signIn;
import static com.britevia.amazer.ui.JobSteps.tap;
import static com.britevia.amazer.ui.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.TestServer;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.fragment.CountryRankingFragment;
import com.britevia.amazer.ui.fragment.SearchFragment;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The social jobs through the app's own screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class SocialJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void process() {
        newProcess();
    }

    @After
    public void settle() {
        JobSteps.settle();
    }

    /** A user's profile as the lists, chats and posts open it: ProfilePopupActivity with "user_id". */
    private static ProfilePopupActivity profile(String userIdx) {
        // The user index travels under "user_id". setup().visible() attaches the window, so clicks
        // and isShown behave as on screen.
        Intent open = new Intent(JobSteps.app(), ProfilePopupActivity.class).putExtra("user_id", userIdx);
        ProfilePopupActivity page = Robolectric.buildActivity(ProfilePopupActivity.class, open).setup().visible().get();
        // The name field starts with "@" only once the profile has loaded, which is what the wait
        // uses as its signal.
        waitFor(() -> text(page, R.id.tv_profile_name).startsWith("@"));
        return page;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of one view id in each row of the list. */
    private static List<String> column(RecyclerView list, int id) {
        // Rows that lack the view are skipped, so the result can be shorter than the adapter's
        // item count.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView t = row(list, i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    @Test
    public void aUsersProfileShowsTheirDataAndOnesOwnTheWallet() {
        // User 2 views user 1, whose seeded page shows the name, the country and two followers.
        MainActivity main = signIn("2");
        ProfilePopupActivity page = profile("1");
        assertEquals("@amazer", text(page, R.id.tv_profile_name));
        assertEquals("South Korea", text(page, R.id.tv_profile_country));
        assertEquals("2", text(page, R.id.tv_follower));

        // one's own page, from the home tab's header: the wallet, and nothing to follow
        waitFor(() -> main.findViewById(R.id.layout_follower_count) != null && main.findViewById(R.id.layout_follower_count).isShown());
        seen(main.findViewById(R.id.layout_follower_count)).performClick();
        ProfilePopupActivity mine = Robolectric.buildActivity(ProfilePopupActivity.class, awaitStarted(main, ProfilePopupActivity.class)).setup().visible().get();
        // One's own page counts as loaded when it shows one's own name and a non-empty diamond
        // balance.
        waitFor(() -> text(mine, R.id.tv_profile_name).equals("@mina") && !text(mine, R.id.tv_dia).isEmpty());
        assertEquals(View.GONE, mine.findViewById(R.id.button_follow).getVisibility());
    }

    @Test
    public void followingRaisesTheFollowerCountOnTheProfile() {
        signIn("2");
        // The count is read from one freshly opened page, then the follow happens on a second
        // page.
        int before = Integer.parseInt(text(profile("3"), R.id.tv_follower));
        ProfilePopupActivity page = profile("3");
        page.findViewById(R.id.button_follow).performClick();
        // Checked right after the click with no wait, so the page must raise its count by itself,
        // e.g. from 4 to 5. The wait below then needs a newly opened page to show the same 5 from
        // the server.
        assertEquals(String.valueOf(before + 1), text(page, R.id.tv_follower));
        waitFor(() -> Integer.parseInt(text(profile("3"), R.id.tv_follower)) == before + 1);
    }

    @Test
    public void theFollowerListNamesTheFollowersAndOpensTheirProfiles() {
        signIn("3");
        ProfilePopupActivity page = profile("1");
        page.findViewById(R.id.layout_follower).performClick();
        Intent followers = awaitStarted(page, FollowListActivity.class);
        FollowListActivity list = Robolectric.buildActivity(FollowListActivity.class, followers).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.list);
        // User 1 has at least the two seeded followers, and both names are checked whatever their
        // order.
        waitFor(() -> rows.getAdapter().getItemCount() >= 2);
        assertTrue(column(rows, R.id.tv_name).containsAll(List.of("Mina", "Joon")));
        row(rows, 0).findViewById(R.id.layout_root).performClick();
        // Either follower may sit in row 0, so the opened profile may be user 2 or user 3.
        assertTrue(List.of("2", "3").contains(awaitStarted(list, ProfilePopupActivity.class).getStringExtra("user_id")));
    }

    /** The Discover tab of the main screen. */
    private static RecyclerView discover(MainActivity main) {
        // Clicks the third bottom tab, then idles the looper so its fragment transaction runs.
        seen(main.findViewById(R.id.layout_bottom3)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-slot array holds the list, because the lambda cannot assign a local variable. The
        // wait needs more than two rows, so row 0 and its search and ranking entries are bound.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = main.findViewById(R.id.list)) != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 2);
        return list[0];
    }

    private static Fragment shown(MainActivity main, Class<?> type) {
        // Scans all of main's fragments and keeps the last one of the type. It waits until that
        // fragment's view has been created, so callers can use getView directly.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found[0] = f;
            return found[0] != null && found[0].getView() != null;
        });
        return found[0];
    }

    @Test
    public void searchFindsUsersAndTags() {
        MainActivity main = signIn("2");
        // The search entry sits in the first row of the Discover list.
        row(discover(main), 0).findViewById(R.id.layout_search).performClick();
        View search = shown(main, SearchFragment.class).getView();
        EditText query = search.findViewById(R.id.et_search);
        query.setText("jo");
        List<RecyclerView> lists = new ArrayList<>();
        // The search view holds two lists with the same id; collect finds them in layout order,
        // users first and tags second. lists is cleared on each poll so repeated calls do not pile
        // up.
        waitFor(() -> {
            lists.clear();
            collect(search, R.id.list, lists);
            return lists.size() == 2 && lists.get(0).getAdapter().getItemCount() > 0;
        });
        // "jo" matches exactly one seeded user's name.
        assertEquals(List.of("Joon"), column(lists.get(0), R.id.tv_name));
        query.setText("dance");
        waitFor(() -> lists.get(1).getAdapter().getItemCount() > 0);
        // The tag titles are joined by the list's toString, so any row containing "dance" passes.
        assertTrue(column(lists.get(1), R.id.tv_title).toString().contains("dance"));
    }

    @Test
    public void backRightAfterOpeningTheSearchLeavesIt() {
        MainActivity main = signIn("2");
        tap(seen(row(discover(main), 0).findViewById(R.id.layout_search)));
        Fragment search = shown(main, SearchFragment.class);
        tap(search.getView().findViewById(R.id.iv_back));
        // Advances the main looper clock by 400 ms, so any delayed work posted by the back tap has
        // run before the fragment is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(search.isAdded());
    }

    private static void collect(View v, int id, List<RecyclerView> out) {
        // Walks the tree depth first, each view before its children, so matches come out in layout
        // order.
        if (v.getId() == id && v instanceof RecyclerView) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    @Test
    public void discoverShowsPopularTagsAndTheRankingItsCountries() {
        MainActivity main = signIn("2");
        RecyclerView tags = discover(main);
        assertTrue(column(tags, R.id.tv_title).toString().contains("dance"));
        // The first child of row 0's scroll view is the entry that opens the country ranking.
        seen(((ViewGroup) row(tags, 0).findViewById(R.id.layout_scrollview)).getChildAt(0)).performClick();
        View ranking = shown(main, CountryRankingFragment.class).getView();
        RecyclerView countries = ranking.findViewById(R.id.recyclerview_top);
        waitFor(() -> countries.getAdapter().getItemCount() == 3);
        // The three seeded entries must appear in this exact order.
        assertEquals(List.of("All", "Korea", "United States"), column(countries, R.id.tv_country));
    }

    @Test
    public void theRankingsCountriesAreListedOnceWhenItsViewIsMadeAgain() {
        MainActivity main = signIn("2");
        seen(((ViewGroup) row(discover(main), 0).findViewById(R.id.layout_scrollview)).getChildAt(0)).performClick();
        Fragment ranking = shown(main, CountryRankingFragment.class);
        RecyclerView countries = ranking.getView().findViewById(R.id.recyclerview_top);
        waitFor(() -> countries.getAdapter().getItemCount() == 3);
        // Keeps the current child fragment, so a new one in the container later shows that the
        // view was made again.
        Fragment list = ranking.getChildFragmentManager().findFragmentById(R.id.layout_container_ranking);
        // Its view is destroyed and made again, as when the screen comes back from the back stack; the countries load again.
        main.getSupportFragmentManager().beginTransaction().detach(ranking).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(ranking).commitNow();
        waitFor(() -> ranking.getChildFragmentManager().findFragmentById(R.id.layout_container_ranking) != list);
        // After the reload the same three countries must be listed, each once.
        assertEquals(List.of("All", "Korea", "United States"), column(countries, R.id.tv_country));
    }

    @Test
    public void aDirectMessageSentAppearsInTheChatAndTheRoomList() {
        MainActivity main = signIn("2");
        ProfilePopupActivity joon = profile("3");
        waitFor(() -> joon.findViewById(R.id.button_dm).getVisibility() == View.VISIBLE);
        joon.findViewById(R.id.button_dm).performClick();
        // The chat is built from the intent the profile's message button started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, awaitStarted(joon, ChatActivity.class)).setup().visible().get();
        ((EditText) chat.findViewById(R.id.et_input_msg)).setText("Hi Joon");
        chat.findViewById(R.id.iv_ok).performClick();
        RecyclerView messages = chat.findViewById(R.id.list);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        // One's own messages are drawn in the right-hand text view, so this row must be the one
        // user 2 sent.
        assertEquals("Hi Joon", ((TextView) row(messages, 0).findViewById(R.id.tv_msg_right)).getText().toString());

        main.findViewById(R.id.button_dm).performClick();
        // The message button on main opens the room list, which must now hold one room showing the
        // last message and the other user's name.
        ChatListActivity rooms = Robolectric.buildActivity(ChatListActivity.class, awaitStarted(main, ChatListActivity.class)).setup().visible().get();
        RecyclerView list = rooms.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Hi Joon", ((TextView) row(list, 0).findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("Joon", ((TextView) row(list, 0).findViewById(R.id.tv_nickname)).getText().toString());
    }

    /** The chat a user's profile opens from its message button. */
    private static Intent chatWith(String userIdx) {
        // Returns the intent rather than a built chat, so the caller chooses when to create it;
        // the intent carries the room under "room_id".
        ProfilePopupActivity page = profile(userIdx);
        waitFor(() -> page.findViewById(R.id.button_dm).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.button_dm).performClick();
        return awaitStarted(page, ChatActivity.class);
    }

    @Test
    public void aChatClosedBeforeItsMessagesLoadTakesNoLaterMessage() {
        signIn("3");
        Intent open = chatWith("1");
        String room = open.getStringExtra("room_id");
        // closed before the room's first page comes back
        Robolectric.buildActivity(ChatActivity.class, open).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // sent is taken before the push, so a read time recorded for the new message would not be
        // older than sent.
        long sent = System.currentTimeMillis();
        FirebaseDatabase.getInstance().getReference("chat").child(room).push()
                .setValue(Map.of("user_idx", "1", "type", "TEXT", "msg", "Still there?", "time", ServerValue.TIMESTAMP));
        shadowOf(Looper.getMainLooper()).idle();
        // The stored last-read time must stay older than sent, so the closed chat did not take the
        // message.
        assertTrue(AppPrefs.getLastChatReadTime(JobSteps.app(), room) < sent);
    }

    @Test
    public void theOtherUserLeavingTheRoomClosesTheChatWithNoNewMessage() {
        signIn("2");
        Intent open = chatWith("1");
        DatabaseReference room = FirebaseDatabase.getInstance().getReference("chat").child(open.getStringExtra("room_id"));
        // Pushed before the chat is built, so its list has a row to wait for.
        room.push().setValue(Map.of("user_idx", "1", "type", "TEXT", "msg", "Welcome", "time", ServerValue.TIMESTAMP));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
        waitFor(() -> ((RecyclerView) chat.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        // Amazer leaves: the chat's exit removes the room
        room.removeValue();
        // Removing the room's node must make the chat show an alert, and its positive button then
        // closes the chat.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(chat::isFinishing);
    }

    @Test
    public void aNewFollowerAndACommentOnAPostAreListedInTheNotifications() throws Exception {
        signIn("1");
        // User 1 follows user 2, and the looper is idled so the follow request's callback runs.
        profile("2").findViewById(R.id.button_follow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications(signIn("2")).get(0).startsWith("@amazer "));

        // Joon comments twice on Amazer's post (it has a picture) in the artist's room, in the rich text the post screen sends
        signIn("3");
        for (String text : List.of("Nice", "Love it")) {
            // The request body is the rich-text form the post screen sends: a list of blocks, each
            // with a type and a content map.
            Map<String, Object> req = Map.of("comment", List.of(Map.of("type", "text", "content", Map.of("text", text))));
            assertTrue(ApiClient.getInstance(JobSteps.app()).getApi().postComment("1", req).execute().isSuccessful());
        }
        // The later comment, "Love it", is expected in the first row, so the newest notice comes
        // first.
        assertTrue(notifications(signIn("1")).get(0).startsWith("@joon commented: \"Love it\" "));
    }

    /** The texts of the rows of the notifications, opened from the main screen's bell. */
    private static List<String> notifications(MainActivity main) {
        // Waits for the bell button, since main's header may not exist yet right after sign-in.
        waitFor(() -> main.findViewById(R.id.button_notification) != null);
        seen(main.findViewById(R.id.button_notification)).performClick();
        NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class, awaitStarted(main, NotificationActivity.class)).setup().visible().get();
        RecyclerView list = notices.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // the first two notices' texts are on the screen as it shows them: a post's picture is a thumbnail
        int second = Math.min(2, list.getAdapter().getItemCount()) - 1;
        // Waits until that row has a view holder, so the first notices are laid out before their
        // texts are read.
        waitFor(() -> list.findViewHolderForAdapterPosition(second) != null);
        seen(list.findViewHolderForAdapterPosition(second).itemView.findViewById(R.id.text_contents));
        return column(list, R.id.text_contents);
    }
}
