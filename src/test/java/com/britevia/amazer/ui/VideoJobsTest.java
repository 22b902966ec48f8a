/*
 * Drives end-to-end Robolectric tests of the video feed, player, battles, tourneys, comments,
 * gifts, boosts and tag pages by building the app's real activities and fragments and tapping
 * them, while a test server answers the network calls. The server starts once for the class;
 * before each test the process state and two library singletons are reset so screens from earlier
 * tests cannot reach this one. Recursive helpers find text, views and fragments, and force a fixed
 * large layout so list rows are bound before they are searched. Several helpers read server state
 * through the app's own request classes, so scores, rankings and wallets can be compared before
 * and after a UI action. Waits mostly poll through the shared waitFor step rather than sleeping
 * for fixed times.
 */
package com.britevia.amazer.ui;

import static com.britevia.amazer.ui.JobSteps.app;
import static com.britevia.amazer.ui.JobSteps.awaitStarted;
import static com.britevia.amazer.ui.JobSteps.newProcess;
import static com.britevia.amazer.ui.JobSteps.newUser;
import static com.britevia.amazer.ui.JobSteps.row;
import static com.britevia.amazer.ui.JobSteps.shownRow;
import static com.britevia.amazer.ui.JobSteps.signedIn;
import static com.britevia.amazer.ui.JobSteps.startedFor;
import static com.britevia.amazer.ui.JobSteps.tap;
import static com.britevia.amazer.ui.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.TestServer;
import com.britevia.amazer.common.ObjectCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import app.feed2.FeedFragment;

import com.alvevik.cardstack.BattleCardStack;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.BattleScoreInfo;
import com.britevia.amazer.data.FeedBattleInfo;
import com.britevia.amazer.data.TourneySelectInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.request.AutoBattlesRequest;
import com.britevia.amazer.network.request.BattleRankRequest;
import com.britevia.amazer.network.request.PreBattleScoreRequest;
import com.britevia.amazer.ui.fragment.BattleFragment;
import com.britevia.amazer.ui.fragment.BattleWinnerFragment;
import com.britevia.amazer.ui.fragment.DiscoverFragment;
import com.britevia.amazer.ui.fragment.RankingFragment2;
import com.britevia.amazer.ui.fragment.TourneyEndFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The video jobs through the app's own screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class VideoJobsTest {
    /**
     * Used both as the gift's target and as the supporters screen's user, so the two must stay the
     * same value.
     */
    private static final String JOON_HASH = "4bb40fa4b428e32eeca2";
    /**
     * Whole texts of seeded feed rows; withText compares the full text, so any change in the
     * seeded wording breaks the lookup.
     */
    private static final String BATTLE_CARD = "Who moves you more? Swipe your pick", TOURNEY_CARD = "Pick the best video of the week";

    @BeforeClass
    public static void server() throws Exception {
        // Started once per class, so every test shares its data; tests that change scores or
        // wallets therefore compare against values read before their action rather than fixed
        // numbers.
        TestServer.start();
    }

    @Before
    public void fresh() throws ReflectiveOperationException {
        // Runs before every test, so FileProvider roots and broadcast receivers left by an earlier
        // test's application are gone.
        forgetEarlierTests();
    }

    @After
    public void settle() {
        // Runs after every test, whether it passed or failed.
        JobSteps.settle();
    }

    /** The launcher with a saved login of Mina (user 2), through the intro, as the host runs it. */
    static MainActivity startSignedIn() {
        // Set before the launcher is built so its first start already finds a saved login.
        AppPrefs.setLoginIdx(app(), "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The launcher starts the intro for a result; the shadow only records that start, so the
        // test builds the intro itself from the same intent.
        Intent introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
        // The intro finishes itself; only then are its result code and data final.
        waitFor(intro::isFinishing);
        // Hands the intro's result back to the launcher as the framework would on return.
        shadowOf(main).receiveResult(introIntent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        // Returns only once a fragment sits in the main container, so callers can tap tabs
        // straight away.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.layout_container) != null);
        return main;
    }

    /**
     * Depth-first over children in index order, returning the first TextView whose whole text
     * equals the string; substrings do not match, and null means no such view is in the tree now.
     * Unbound list rows are not in the tree, which is why callers lay out first.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first over fragments, returning the first instance of the type; a fragment that is not
     * added is still checked itself, but its child manager is not searched.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /**
     * An exact 1080 by 8000 pixel measure and layout; without a size Robolectric views stay at
     * zero and lists bind no rows, so text searches would find nothing.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 8000);
    }

    /** The first view with that id that is not in a list's rows. */
    static View outsideLists(View view, int id) {
        // The view itself is checked before the RecyclerView test, so a list whose own id matches
        // is still returned; only rows inside lists are skipped.
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = outsideLists(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the videos tab's first page that shows this text, once the feed has loaded. */
    static View feedRow(MainActivity main, String text) {
        // Tapping this bottom-bar item brings the feed fragment in; it is repeated on every call,
        // so a call made from another tab returns to the feed.
        main.findViewById(R.id.layout_bottom2).performClick();
        waitFor(() -> find(main.getSupportFragmentManager(), FeedFragment.class) != null);
        View page = find(main.getSupportFragmentManager(), FeedFragment.class).getView();
        // Each poll lays the page out again, because rows arrive from the server over time and
        // only bound rows hold the text.
        waitFor(() -> {
            layout(page);
            return withText(page, text) != null;
        });
        // Searches once more rather than keeping the poll's result; what comes back is the
        // TextView holding the text, not its row, so callers climb parents to reach the row.
        return withText(page, text);
    }

    /** The battles the server pairs up, as the program loads them; the feed hands two of them over as a battle card. */
    private static FeedBattleInfo battleCard(Context context) {
        // Filled by the request's success listener, which the wait below polls.
        List<BattleItemInfo> loaded = new ArrayList<>();
        new AutoBattlesRequest(context, "2", "", 0, 10).setSuccessListener((r, list) -> loaded.addAll(list)).execute(context);
        // A battle card pairs two entries, so the wait needs at least two; fewer keep it polling.
        waitFor(() -> loaded.size() >= 2);
        FeedBattleInfo card = new FeedBattleInfo();
        card.setCuration_idx("1");
        // Copies the first two into a new list, since subList is only a view onto the loaded list.
        card.setContents(new ArrayList<>(loaded.subList(0, 2)));
        return card;
    }

    /** The battle the videos tab's battle card opens, started from the card's start button once scrolled on screen. */
    static BattleFragment battleFromFeed(MainActivity main) {
        // The text sits two levels below the card's row; the two getParent calls reach that row,
        // which is a direct child of the feed list.
        View card = (View) feedRow(main, BATTLE_CARD).getParent().getParent();
        RecyclerView feed = (RecyclerView) card.getParent();
        // The start button is taken from the row shownRow returns for the card's adapter position,
        // not from the row found by text.
        tap(shownRow(feed, feed.getChildAdapterPosition(card)).findViewById(R.id.iv_battle_start));
        // The battle fragment is added later than the tap, so it is polled for and then looked up
        // again.
        waitFor(() -> find(main.getSupportFragmentManager(), BattleFragment.class) != null);
        return find(main.getSupportFragmentManager(), BattleFragment.class);
    }

    /** Throws a card of the battle on screen off to the side, as a finger does. */
    private static void throwCard(BattleFragment battle, boolean top) {
        // Takes the first card stack in the battle's view tree.
        BattleCardStack stack = find(battle.getView(), BattleCardStack.class);
        // Child 0 of the stack is used as the top card and child 1 as the bottom; the touches go
        // to each child's first view.
        View card = ((ViewGroup) stack.getChildAt(top ? 0 : 1)).getChildAt(0);
        // All three events share this down time, as events of one gesture do; their event times
        // are 0, 50 and 100 ms after it.
        long t = SystemClock.uptimeMillis();
        // A sideways drag from x 100 to x 800 at a constant y of 300, so the card moves 700 pixels
        // horizontally within 100 ms.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 300, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 800, 300, 0));
    }

    /**
     * Same depth-first order as withText, but matched by class, so subclasses of the type count
     * too.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The player of a feed video, opened as a tap on its row opens it. */
    static VideoPlayActivity2 play(MainActivity main, String text) {
        // The shadow records the player's start instead of running it; the player is then built
        // from that recorded intent so it gets the same extras.
        feedRow(main, text).performClick();
        return Robolectric.buildActivity(VideoPlayActivity2.class, startedFor(main, VideoPlayActivity2.class)).setup().visible().get();
    }

    /** The battle's score of that entry, as the battle screen loads it. */
    private static long score(BattleItemInfo entry) {
        List<BattleScoreInfo> scores = new ArrayList<>();
        // Loads every score of the entry's battle from the server through the battle screen's
        // request.
        new PreBattleScoreRequest(app(), entry.getBattle_idx()).setSuccessListener((r, list) -> scores.addAll(list)).execute(app());
        waitFor(() -> !scores.isEmpty());
        // Picks the score whose content index matches the entry; get throws when the entry is
        // missing, failing the test rather than yielding a default.
        return scores.stream().filter(x -> x.getContent_idx().equals(entry.getUser_content_idx())).findFirst().get().getScore();
    }

    /** The contents of a tourney schedule in rank order, as the end screen loads them. */
    private static List<String> ranking(String scheduleIdx) {
        List<String> order = new ArrayList<>();
        // Keeps only content indexes, in the order the server lists them, so index 0 is the top
        // rank.
        new BattleRankRequest(app(), scheduleIdx).setSuccessListener((r, list) -> list.forEach(x -> order.add(x.getUser_content_idx()))).execute(app());
        // The wait ends only once at least one entry is ranked.
        waitFor(() -> !order.isEmpty());
        return order;
    }

    /** The scores of a tourney schedule's entries by content, as the feed's tourney card loads them. */
    private static Map<String, Long> tourneyScores(String scheduleIdx) {
        List<TourneySelectInfo> tourneys;
        try {
            // Runs the feed's tourney call synchronously on the test thread; an IOException is
            // rethrown unchecked so this helper can be called inside a waitFor lambda.
            tourneys = ApiClient.getInstance(app()).getApi().getFeedTourneys().execute().body().getData();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Long> scores = new HashMap<>();
        // Only tourneys with the matching schedule contribute; if several match, later ones
        // overwrite earlier scores for the same content, and if none match the map is empty, so a
        // caller's get returns null.
        for (TourneySelectInfo tourney : tourneys) {
            if (scheduleIdx.equals(tourney.getSchedule_idx()))
                tourney.getContents().forEach(x -> scores.put(x.getUser_content_idx(), x.getScore()));
        }
        return scores;
    }

    /** Waits for a screen the app starts by action, e.g. a share chooser; others started on the way are passed over. */
    static Intent awaitAction(String action) {
        // A one-element array lets the lambda store the result, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the application's queue of started activities until one matches; non-matching
            // intents are consumed, and starts after the match stay queued.
            for (Intent i; found[0] == null && (i = shadowOf((Application) app()).getNextStartedActivity()) != null; ) {
                if (action.equals(i.getAction())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Library singletons outlive a Robolectric test: FileProvider keeps the file roots of the first test that shared a
     * file (each test has its own), LocalBroadcastManager the receivers of screens earlier tests left open.
     */
    static void forgetEarlierTests() throws ReflectiveOperationException {
        newProcess();
        // Reads FileProvider's private static cache by field name; clearing the map drops every
        // cached root, and a renamed field would fail setup with the declared exception.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Nulling the singleton makes the next getInstance create a fresh manager with no
        // registered receivers.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** What the device's media retriever reads from a downloaded clip. */
    static void videoSize(File clip) {
        // The metadata is keyed by the file's Uri, so it only applies when the retriever is given
        // that same file.
        DataSource source = DataSource.toDataSource(app(), Uri.fromFile(clip));
        // A 720 by 1280 portrait frame; without these entries the shadow has no width or height to
        // return.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    }

    @Test
    public void theVideosTabListsTheServersFeed() {
        MainActivity main = startSignedIn();
        // The row found first is kept for the profile tap; the second video only has to be listed.
        View row = feedRow(main, "Singing along #cover #song");
        assertNotNull(feedRow(main, "Dance guide #dance #guide"));
        // the poster's header opens their profile, its picture and flag carried over
        while (row.findViewById(R.id.layout_profile) == null) row = (View) row.getParent();
        // Clicks the header of the row found by climbing parents until one contains it.
        row.findViewById(R.id.layout_profile).performClick();
        // The poster of this seeded video is user 3, passed on as a string extra.
        assertEquals("3", awaitStarted(main, ProfilePopupActivity.class).getStringExtra("user_id"));
    }

    @Test
    public void aReportPickedAfterTheScreenWasRecreatedReachesTheServer() throws Exception {
        MainActivity main = startSignedIn();
        // Climbs from the text to the row that is a direct child of the feed list.
        View row = feedRow(main, "Dance guide #dance #guide");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView feed = (RecyclerView) row.getParent();
        // The dialog this tap opens is picked from below, and the server must then hold the
        // report, as checked at the end.
        tap(shownRow(feed, feed.getChildAdapterPosition(row)).findViewById(R.id.button_singo));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Kept so the remade dialog can be told apart by identity.
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // the device turns while the dialog shows: the screen and the dialog are made anew
        main.recreate();
        // Waits for a showing AlertDialog other than the first; the old one is excluded by
        // reference, so a dialog that merely stayed open does not pass.
        AlertDialog[] remade = new AlertDialog[1];
        waitFor(() -> (remade[0] = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d != shown && d.isShowing()).findFirst().orElse(null)) != null);
        // Item 0 of the list, which the check below expects to be stored as reason "Spam" for
        // target 1.
        remade[0].getListView().performItemClick(null, 0, 0);
        // The server's data file comes from a system property of the test JVM; Path.of throws when
        // it is unset.
        Path data = Path.of(System.getProperty("amazer.server.data"));
        waitFor(() -> {
            try {
                // Matches the exact serialized text, key order and quotes included.
                return Files.readString(data).contains("\"reason\":\"Spam\",\"target_idx\":\"1\"");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aLikeIsSentAndTheCountRises() {
        MainActivity main = startSignedIn();
        VideoPlayActivity2 player = play(main, "Singing along #cover #song");
        TextView count = player.findViewById(R.id.tv_like_count);
        // Waits for the loaded count first, so the like starts from a known value of zero.
        waitFor(() -> "0".contentEquals(count.getText()));
        player.findViewById(R.id.iv_like).performClick();
        // A like moves the count from 0 to 1.
        waitFor(() -> "1".contentEquals(count.getText()));

        // A newly built player reads the count again, so 1 here shows the like outlived the first
        // screen.
        TextView reopened = play(main, "Singing along #cover #song").findViewById(R.id.tv_like_count);
        waitFor(() -> "1".contentEquals(reopened.getText()));
    }

    @Test
    public void anEntryWithoutContentAfterTheTappedVideoLeavesThePlayerOnIt() {
        MainActivity main = startSignedIn();
        feedRow(main, "Dance guide #dance #guide").performClick();
        // The intent the tap produced; its position extra is the tapped index, or -1 when absent.
        Intent open = startedFor(main, VideoPlayActivity2.class);
        int tapped = open.getIntExtra("position", -1);
        ((List<BattleItemInfo>) ObjectCache.getInstance().get("battle_list")).add(new BattleItemInfo());
        VideoPlayActivity2 player = Robolectric.buildActivity(VideoPlayActivity2.class, open).setup().visible().get();
        assertEquals(tapped, ((ViewPager) player.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void sharingHandsOnTheVideoFile() {
        // Registered before the player starts, so the clip's size is known whenever the retriever
        // reads it.
        videoSize(new File(app().getExternalFilesDir(null), "1.mp4"));
        VideoPlayActivity2 player = play(startSignedIn(), "Dance guide #dance #guide");
        player.findViewById(R.id.iv_share).performClick();
        player.findViewById(R.id.layout_share7).performClick();
        // The chooser wraps the real send intent in EXTRA_INTENT; that intent carries the file Uri
        // in EXTRA_STREAM.
        Intent send = awaitAction(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri video = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Resolves the Uri's last path segment in the app's external files dir; File.length is 0
        // for a missing file, so this also proves the file exists.
        assertTrue(new File(app().getExternalFilesDir(null), video.getLastPathSegment()).length() > 0);
    }

    @Test
    public void aThrownCardIsCountedAndShownAsTheWinner() throws Exception {
        // a new account, whose one free vote in the battle no other test has used
        MainActivity main = signedIn(newUser("card-thrower@amazer.example"));
        BattleFragment battle = battleFromFeed(main);
        BattleItemInfo top = battle.getArguments().getParcelable("topInfo"), bottom = battle.getArguments().getParcelable("bottomInfo");
        // Throws the top card unless user 2 owns it, otherwise the bottom one.
        boolean throwTop = !"2".equals(top.getUser_idx());
        BattleItemInfo pick = throwTop ? top : bottom;
        // Read before the throw, so the later check is relative to whatever earlier tests left.
        long before = score(pick);
        throwCard(battle, throwTop);

        waitFor(() -> find(main.getSupportFragmentManager(), BattleWinnerFragment.class) != null);
        View winner = find(main.getSupportFragmentManager(), BattleWinnerFragment.class).getView();
        // The winner screen shows the nickname of the entry that was thrown.
        assertEquals(pick.getNickname(), ((TextView) winner.findViewById(R.id.tv_name)).getText().toString());
        // Polls until the server's score is exactly one higher, e.g. 4 before means 5 after.
        waitFor(() -> score(pick) == before + 1);

        // Discover's ranking of the week, opened from its strip, now lists the voted user.
        main.findViewById(R.id.layout_bottom3).performClick();
        waitFor(() -> find(main.getSupportFragmentManager(), DiscoverFragment.class) != null);
        RecyclerView discover = find(main.getSupportFragmentManager(), DiscoverFragment.class).getView().findViewById(R.id.list);
        // More than two items, so the first row has its content.
        waitFor(() -> discover.getAdapter().getItemCount() > 2);
        ((ViewGroup) row(discover, 0).findViewById(R.id.layout_scrollview)).getChildAt(0).performClick();
        waitFor(() -> find(main.getSupportFragmentManager(), RankingFragment2.class) != null);
        View ranking = find(main.getSupportFragmentManager(), RankingFragment2.class).getView();
        waitFor(() -> {
            layout(ranking);
            return withText(ranking, pick.getNickname()) != null;
        });
    }

    @Test
    public void aFourEntryTournamentEndsWithItsChampionAfterThreeVotes() {
        MainActivity main = startSignedIn();
        ((View) feedRow(main, TOURNEY_CARD).getParent()).findViewById(R.id.layout_tourney_start).performClick();
        // An array, so the lambda below can store the found fragment.
        BattleFragment[] battle = new BattleFragment[1];
        BattleItemInfo champion = null;
        List<String> before = null;
        Map<String, Long> scoresBefore = null;
        List<String> voted = new ArrayList<>();
        for (int vote = 0; vote < 3; vote++) {
            BattleFragment last = battle[0];
            // Requires a battle fragment other than the previous one, with its view created, so
            // each round acts on the next match and not the one just voted.
            waitFor(() -> (battle[0] = find(main.getSupportFragmentManager(), BattleFragment.class)) != null && battle[0] != last && battle[0].getView() != null);
            BattleItemInfo top = battle[0].getArguments().getParcelable("topInfo"), bottom = battle[0].getArguments().getParcelable("bottomInfo");
            if (vote == 0) {
                // Read once, at the first match and before any vote counts; the top entry's battle
                // index serves as the schedule index.
                before = ranking(top.getBattle_idx());
                scoresBefore = tourneyScores(top.getBattle_idx());
            }
            // Each vote goes to the lower-ranked entry.
            boolean throwTop = before.indexOf(top.getUser_content_idx()) > before.indexOf(bottom.getUser_content_idx());
            champion = throwTop ? top : bottom;
            // Each pick is recorded; after three votes the champion may appear in this list once
            // or twice.
            voted.add(champion.getUser_content_idx());
            throwCard(battle[0], throwTop);
        }
        waitFor(() -> find(main.getSupportFragmentManager(), TourneyEndFragment.class) != null);
        View end = find(main.getSupportFragmentManager(), TourneyEndFragment.class).getView();
        // outsideLists skips list rows, so the name read is the screen's own heading, not a row's.
        assertEquals(champion.getNickname(), ((TextView) outsideLists(end, R.id.tv_name)).getText().toString());
        // every vote the champion got is counted in its schedule, whatever points earlier tests gave the entries
        String id = champion.getUser_content_idx(), schedule = champion.getBattle_idx();
        // If the champion had 7 points and won two of the three votes, expected is 9.
        long expected = scoresBefore.get(id) + voted.stream().filter(id::equals).count();
        // The Long from the map is unboxed against a primitive, so values are compared
        // numerically; a missing entry would throw instead.
        waitFor(() -> tourneyScores(schedule).get(id) == expected);
    }

    @Test
    public void aPostedCommentShowsInTheList() {
        MainActivity main = startSignedIn();
        VideoPlayActivity2 player = play(main, "Singing along #cover #song");
        player.findViewById(R.id.iv_reply).performClick();
        CommentsActivity_new comments = Robolectric.buildActivity(CommentsActivity_new.class,
                shadowOf(player).getNextStartedActivityForResult().intent).setup().visible().get();
        comments.findViewById(R.id.tv_send).performClick();
        // The send button opens the input screen for a result, built the same way.
        Intent inputIntent = shadowOf(comments).getNextStartedActivityForResult().intent;
        CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity.class, inputIntent).setup().visible().get();
        ((EditText) input.findViewById(R.id.et_reply)).setText("Great moves!");
        input.findViewById(R.id.tv_send).performClick();
        // The input screen closes itself only when it accepts the text, before its result goes
        // back.
        assertTrue(input.isFinishing());
        // Delivers the input's result to the comments screen as the framework would.
        shadowOf(comments).receiveResult(inputIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        View list = comments.findViewById(R.id.list);
        waitFor(() -> {
            layout(list);
            return withText(list, "Great moves!") != null;
        });
    }

    @Test
    public void anEmptyCommentIsRefused() {
        CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity.class,
                new Intent(app(), CommentInputActivity.class).putExtra("user_content_idx", "3")).setup().visible().get();
        // Sends with the text field left empty.
        input.findViewById(R.id.tv_send).performClick();
        assertEquals("input reply message!", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
    }

    /** The gift screen for the winner of a battle the user votes in from the feed (the card not Mina's is thrown). */
    static GiftActivity giftToTheWinner(MainActivity main) {
        BattleFragment battle = battleFromFeed(main);
        // Same choice as in the card-throw test: the top card unless user 2 owns it.
        throwCard(battle, !"2".equals(((BattleItemInfo) battle.getArguments().getParcelable("topInfo")).getUser_idx()));
        waitFor(() -> find(main.getSupportFragmentManager(), BattleWinnerFragment.class) != null);
        View give = find(main.getSupportFragmentManager(), BattleWinnerFragment.class).getView().findViewById(R.id.iv_amazing);
        Intent[] open = new Intent[1];
        // The screen ignores taps within half a second of the last one, as a finger would tap again.
        waitFor(() -> open[0] != null || give.performClick() && (open[0] = startedFor(main, GiftActivity.class)) != null);
        return Robolectric.buildActivity(GiftActivity.class, open[0]).setup().visible().get();
    }

    @Test
    public void aGiftToTheBattleWinnerLowersTheWallet() {
        GiftActivity gift = giftToTheWinner(startSignedIn());
        TextView wallet = gift.findViewById(R.id.tv_my_coin);
        // Waits for the wallet text and for the first gift's row.
        waitFor(() -> wallet.getText().length() > 0 && gift.findViewById(R.id.tv_coin1) != null);
        // Commas are stripped, so "12,300" parses as 12300.
        long before = Long.parseLong(wallet.getText().toString().replace(",", ""));
        long price = Long.parseLong(((TextView) gift.findViewById(R.id.tv_coin1)).getText().toString());
        gift.findViewById(R.id.layout_row1).performClick();
        gift.findViewById(R.id.tv_gift_send).performClick();
        assertNotNull(awaitStarted(gift, DialogActivity.class));
        // With a wallet of 12300 and a gift of 100 coins, the screen must come to show 12200.
        waitFor(() -> String.valueOf(before - price).equals(wallet.getText().toString().replace(",", "")));
    }

    @Test
    public void aGiftTappedTwiceBeforeTheAnswerIsPaidOnce() throws Exception {
        GiftActivity gift = giftToTheWinner(startSignedIn());
        TextView wallet = gift.findViewById(R.id.tv_my_coin);
        waitFor(() -> wallet.getText().length() > 0 && gift.findViewById(R.id.tv_coin1) != null);
        long before = Long.parseLong(wallet.getText().toString().replace(",", ""));
        long price = Long.parseLong(((TextView) gift.findViewById(R.id.tv_coin1)).getText().toString());
        // Picks the first gift, then sends twice in a row before any answer can arrive.
        tap(gift.findViewById(R.id.layout_row1));
        tap(gift.findViewById(R.id.tv_gift_send));
        tap(gift.findViewById(R.id.tv_gift_send));
        assertNotNull(awaitStarted(gift, DialogActivity.class));
        // a second send, had it gone out with the first, is answered by now
        LockSupport.parkNanos(1_000_000_000L);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the wallet from the server itself, so a double charge shows up even if the screen
        // showed one.
        assertEquals(before - price, ApiClient.getInstance(app()).getApi().getGiftList("https://api.service.example/users/wallets", 1, null)
                .execute().body().getData().getUser().getCoin());
    }

    @Test
    public void theSupportersListShowsWhoSentAGift() throws Exception {
        startSignedIn();
        Map<String, String> gift = new HashMap<>();
        gift.put("item_hash", "gift-heart");
        gift.put("target_user_hash", JOON_HASH);
        // Sends the gift as the signed-in user directly through the API, without any screen.
        assertTrue(ApiClient.getInstance(app()).getApi().postStringMapToUrl("https://api.service.example/users/coins", gift).execute().isSuccessful());

        SupportersDetailActivity supporters = Robolectric.buildActivity(SupportersDetailActivity.class,
                new Intent(app(), SupportersDetailActivity.class).putExtra("user_hash", JOON_HASH).putExtra("type", 0)).setup().visible().get();
        View list = supporters.findViewById(R.id.list);
        waitFor(() -> {
            layout(list);
            // The sender's nickname appears once the list has loaded its rows.
            return withText(list, "Mina") != null;
        });
    }

    @Test
    public void aBoostPaysItsCoinsAndAddsItsPointsToTheBattle() {
        startSignedIn();
        // Chooses an entry not owned by user 2.
        BattleItemInfo target = battleCard(app()).getContents().stream().filter(i -> !"2".equals(i.getUser_idx())).findFirst().get();
        BuyingAmazingActivity boost = Robolectric.buildActivity(BuyingAmazingActivity.class,
                new Intent(app(), BuyingAmazingActivity.class).putExtra("battle_info", target).putExtra("traking", "videopop")).setup().visible().get();
        TextView coins = boost.findViewById(R.id.tv_point);
        waitFor(() -> coins.getText().length() > 0);
        long before = Long.parseLong(coins.getText().toString().replace(",", ""));
        long scoreBefore = score(target);
        boost.findViewById(R.id.layout_amazing1).performClick();
        // The boost asks for confirmation through a dialog screen started for a result.
        Intent confirm = shadowOf(boost).getNextStartedActivityForResult().intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, confirm).setup().visible().get();
        dialog.findViewById(R.id.tv_ok).performClick();
        // Passes the dialog's result code back with no data, as the dialog gives none.
        shadowOf(boost).receiveResult(confirm, shadowOf(dialog).getResultCode(), null);

        // The boost costs 11 coins, e.g. 500 becomes "489", and adds 6 points to the entry's
        // battle score.
        waitFor(() -> String.valueOf(before - 11).equals(coins.getText().toString().replace(",", "")));
        assertEquals(scoreBefore + 6, score(target));
    }

    @Test
    public void theSoundPageListsItsVideosAndItsDuetOpensTheCamera() {
        MainActivity main = startSignedIn();
        VideoPlayActivity2 player = play(main, "Singing along #cover #song");
        View cover = player.findViewById(R.id.layout_cover);
        // The cover only becomes visible once the video's sound has loaded.
        waitFor(() -> cover.getVisibility() == View.VISIBLE);
        cover.performClick();
        AudioDetailActivity sound = Robolectric.buildActivity(AudioDetailActivity.class, awaitStarted(player, AudioDetailActivity.class)).setup().visible().get();
        RecyclerView grid = sound.findViewById(R.id.recyclerview);
        // Exactly one video uses this sound.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_img).performClick();
        // The opened video's sound index is "3".
        assertEquals("3", shadowOf(sound).getNextStartedActivityForResult().intent.getStringExtra("audio_idx"));

        sound.findViewById(R.id.layout_duet).performClick();
        sound.findViewById(R.id.layout_shoot_duet).performClick();
        Intent camera = shadowOf(sound).getNextStartedActivityForResult().intent;
        assertEquals(CameraDemoActivity_new.class.getName(), camera.getComponent().getClassName());
        // The camera is opened in capture type 1 for the duet.
        assertEquals(1, camera.getIntExtra("capture_type", -1));
    }

    @Test
    public void theBannerOpensTheContestAndATagsNewTabListsEachVideoOnce() {
        MainActivity main = startSignedIn();
        feedRow(main, "Dance guide #dance #guide");
        View page = find(main.getSupportFragmentManager(), FeedFragment.class).getView();
        ViewPager banners = page.findViewById(R.id.viewpager_banner);
        // the contest's banner comes first of two: tapped when the pager rests on it
        waitFor(() -> {
            layout(page);
            // Even indexes are the contest's banner; scrollX equal to index times width means the
            // pager rests there, e.g. item 2 at width 1080 needs scrollX 2160.
            return banners.getCurrentItem() % 2 == 0 && banners.getScrollX() == banners.getCurrentItem() * banners.getWidth();
        });
        // each banner shows its picture, not a blank box
        waitFor(() -> ((ImageView) banners.getChildAt(0).findViewById(R.id.iv_banner_img)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) banners.getChildAt(1).findViewById(R.id.iv_banner_img)).getDrawable() instanceof BitmapDrawable);
        // A real touch rather than performClick, so the pager's own touch handling turns it into a
        // tap.
        touch(banners);
        Intent contestPage = awaitStarted(main, SearchTagActivity.class);
        SearchTagActivity contest = Robolectric.buildActivity(SearchTagActivity.class, contestPage).setup().visible().get();
        RecyclerView contestGrid = contest.findViewById(R.id.recyclerview);
        // its first tab holds the contest's official videos: the seeded guide
        waitFor(() -> contestGrid.getAdapter().getItemCount() == 1 && "Dance".contentEquals(((TextView) contest.findViewById(R.id.tv_title)).getText()));

        ((View) withText(page, "cover").getParent()).performClick();
        SearchTagActivity tag = Robolectric.buildActivity(SearchTagActivity.class, awaitStarted(main, SearchTagActivity.class)).setup().visible().get();
        // Switches to the tag page's second tab, the new videos.
        tag.findViewById(R.id.tv_tab_name2).performClick();
        RecyclerView grid = tag.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // the list's end asks for the next page, which has none
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 100 ms looper time plus 20 ms real time give any next-page request
            // time to answer; a page of repeated videos would raise the count above 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(20_000_000L);
        }
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /** A finger's tap at the middle of the view. */
    static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same centre point, 50 ms apart, so the view sees a tap and not a
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // Runs what the touch posted to the main looper, such as the resulting click.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
