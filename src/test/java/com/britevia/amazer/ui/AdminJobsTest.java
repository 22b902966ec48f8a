/*
 * Drives the admin-only flows of the app under Robolectric: blocking a user, sending DMs listed in
 * a spreadsheet, the artist feed, an event form, commenting as a bot account and changing a
 * video's review status. Each test signs in as ADMIN through JobSteps, builds each next activity
 * from the intent the previous screen started, and hands results back with receiveResult the way
 * the framework would on return. TestServer is started once for the class, and every test runs
 * between newProcess and JobSteps.settle. Writes are checked on screen and in the realtime
 * database through rtdb, which registers a one-shot listener and idles the main looper so that the
 * listener fires before the value is read.
 */
package com.britevia.amazer.ui;

import static com.britevia.amazer.ui.JobSteps.app;
import static com.britevia.amazer.ui.JobSteps.confirm;
import static com.britevia.amazer.ui.JobSteps.newProcess;
import static com.britevia.amazer.ui.JobSteps.newUser;
import static com.britevia.amazer.ui.JobSteps.row;
import static com.britevia.amazer.ui.JobSteps.seen;
import static com.britevia.amazer.ui.JobSteps.shownRow;
import static com.britevia.amazer.ui.JobSteps.signedIn;
import static com.britevia.amazer.ui.JobSteps.startedFor;
import static com.britevia.amazer.ui.JobSteps.startedForResult;
import static com.britevia.amazer.ui.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.R;
import com.britevia.amazer.TestServer;
import com.britevia.amazer.common.AdminBlockUserDialog;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.fragment.NewChallengersFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.feed.FeedAdapter;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The admin jobs, signed in as the seeded admin (user 1, role 1), through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class AdminJobsTest {
    /**
     * The id that signedIn uses for the admin account; it is also the first half of the chat keys
     * checked in the DM test.
     */
    private static final String ADMIN = "1";

    /**
     * Runs once for the whole class, because the server is shared by every test rather than
     * restarted for each one.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Each test begins from a fresh app process, so the previous test's sign-in and screens do not
     * carry over.
     */
    @Before
    public void process() throws Exception {
        newProcess();
    }

    @After
    public void settle() {
        // Runs JobSteps' settle step after each test, whether the test passed or failed.
        JobSteps.settle();
    }

    /** Taps an entry of the list dialog on screen. */
    private static void pick(int which) {
        // The first idle lets a dialog that a click has just requested actually show before it is
        // looked up. The idle after the item click runs whatever the item's listener posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The realtime database value at that path, as the stand-in holds it (its listeners run on the main looper). */
    private static String rtdb(String path) {
        // An AtomicReference is used because the value is set from inside the anonymous listener.
        // If onDataChange never runs, the reference stays null and String.valueOf returns "null",
        // so a caller's contains check fails and waitFor tries again.
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            // A cancelled read is ignored and leaves the result as "null".
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is delivered on the main looper, so it only runs once the looper is idled
        // here, before the value is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A map value is printed through its toString, so callers match a substring such as the
        // message text inside it.
        return String.valueOf(value.get());
    }

    @Test
    public void aUserBlockedByTheAdminGetsTheBlockDialogAtStart() throws Exception {
        // newUser returns the id of a fresh account, which becomes the user to block.
        String rude = newUser("rude@amazer.example");
        signedIn(ADMIN);
        ProfilePopupActivity profile = Robolectric.buildActivity(ProfilePopupActivity.class,
                new Intent(app(), ProfilePopupActivity.class).putExtra("user_id", rude)).setup().get();
        // The block button is polled until it exists and is shown, rather than assumed to be
        // present as soon as setup finishes.
        waitFor(() -> profile.findViewById(R.id.button_admin_block) != null && profile.findViewById(R.id.button_admin_block).isShown());
        profile.findViewById(R.id.button_admin_block).performClick();
        // startedFor returns the intent that the profile screen launched. Building from that
        // intent follows the app's real navigation instead of a hand-made intent.
        AdminBlockUserActivity blocks = Robolectric.buildActivity(AdminBlockUserActivity.class, startedFor(profile, AdminBlockUserActivity.class)).setup().get();
        blocks.findViewById(R.id.button_post).performClick();
        // This screen is started for a result, so the form's outcome has to be delivered back to
        // blocks further down.
        Intent write = startedForResult(blocks, AdminBlockUserRegistActivity.class);
        AdminBlockUserRegistActivity form = Robolectric.buildActivity(AdminBlockUserRegistActivity.class, write).setup().get();
        EditText title = form.findViewById(R.id.et_title);
        // Waiting for a non-empty title also captures the text that is later compared with the
        // dialog the blocked user sees.
        waitFor(() -> title.getText().length() > 0);
        form.findViewById(R.id.button_block_duration).performClick();
        // Chooses the first entry of the duration list dialog.
        pick(0);
        form.findViewById(R.id.button_save).performClick();
        waitFor(form::isFinishing);
        // Delivers the form's result code to the list screen. That list is then expected to hold
        // exactly the one block just saved.
        shadowOf(blocks).receiveResult(write, shadowOf(form).getResultCode(), null);
        RecyclerView list = blocks.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Signing in as the blocked user must raise AdminBlockUserDialog. Its title has to match
        // what the admin saved, and confirming it must finish MainActivity.
        MainActivity blocked = signedIn(rude);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdminBlockUserDialog);
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals(title.getText().toString(), ((TextView) told.findViewById(R.id.tv_title)).getText().toString());
        told.findViewById(R.id.tv_ok).performClick();
        assertTrue(blocked.isFinishing());
    }

    @Test
    public void theAdminSendsDMsToTheUsersOfASheet() throws Exception {
        String[] to = {newUser("sheet-first@amazer.example"), newUser("sheet-second@amazer.example")};
        // Writes a legacy .xls with jxl. Column 0 holds the row labels, and each later column
        // holds one recipient, with the user id in row 0 and the message in row 1; for example,
        // the second user lands in column 2.
        File sheet = File.createTempFile("admin-dm", ".xls");
        WritableWorkbook book = Workbook.createWorkbook(sheet);
        WritableSheet page = book.createSheet("dm", 0);
        page.addCell(new Label(0, 0, "idx"));
        page.addCell(new Label(0, 1, "contents"));
        for (int i = 0; i < to.length; i++) {
            page.addCell(new Label(i + 1, 0, to[i]));
            page.addCell(new Label(i + 1, 1, "Hello " + to[i]));
        }
        // write followed by close flushes the workbook to the temp file before the app reads it.
        book.write();
        book.close();

        MainActivity main = signedIn(ADMIN);
        waitFor(() -> main.findViewById(R.id.button_dm) != null);
        main.findViewById(R.id.button_dm).performClick();
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class, startedFor(main, ChatListActivity.class)).setup().get();
        chats.findViewById(R.id.iv_more).performClick();
        // The second entry of the more menu opens AdminSendDMActivity.
        pick(1);
        AdminSendDMActivity dm = Robolectric.buildActivity(AdminSendDMActivity.class, startedFor(chats, AdminSendDMActivity.class)).setup().get();
        dm.findViewById(R.id.btn_get).performClick();
        // The get button starts a chooser for a result. The test answers it with a file Uri of the
        // sheet in place of a real picker.
        Intent choose = shadowOf(dm).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, choose.getAction());
        shadowOf(dm).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sheet)));
        // The list has one row per recipient column, so two rows here.
        assertEquals(2, ((RecyclerView) dm.findViewById(R.id.list)).getAdapter().getItemCount());
        dm.findViewById(R.id.btn_send).performClick();
        // Accepts the "info_dialog" fragment that stands between the send tap and the actual
        // sending.
        confirm(dm.getSupportFragmentManager(), "info_dialog");

        for (String user : to) {
            // Chat keys are "chat/" followed by the sender id, "x" and the recipient id. For
            // example, admin "1" writing to user "7" gives "chat/1x7".
            waitFor(() -> rtdb("chat/" + ADMIN + "x" + user).contains("Hello " + user));
        }
        // The closing alert's message reports how many recipients were sent to.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2 에게 DM을 보냈습니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theAdminFeedListsTheArtistsPosts() throws Exception {
        signedIn(ADMIN);
        IdolAdminActivity feed = Robolectric.buildActivity(IdolAdminActivity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.list);
        // Waits for at least two items so that position 1 exists, then lays that row out and
        // checks that it is bound as a post.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        row(list, 1);
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof FeedAdapter.PostViewHolder);
    }

    @Test
    public void theSettingsTitleOpensTheAdminEventFormAndAnEntryIsSaved() throws Exception {
        signedIn(ADMIN);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Tapping the settings title opens the event form, and the intent it starts must carry the
        // key of the form to load.
        settings.findViewById(R.id.tv_title).performClick();
        Intent open = startedFor(settings, VoteKconFormActivity.class);
        assertEquals("kcon_2019th", open.getStringExtra("form_key"));
        VoteKconFormActivity form = Robolectric.buildActivity(VoteKconFormActivity.class, open).setup().get();
        TextView title = form.findViewById(R.id.tv_title);
        // The title changes to the admin form's title only once the form has loaded, so the test
        // polls for it.
        waitFor(() -> "Event form (admin)".equals(title.getText().toString()));
        ((EditText) row(form.findViewById(R.id.list), 0).findViewById(R.id.et_input)).setText("Amazer");
        form.findViewById(R.id.btn_submit).performClick();
        // The entry is stored under form/<key>/<key>/<user id>, here keyed by the admin's id.
        waitFor(() -> rtdb("form/kcon_2019th/kcon_2019th/" + ADMIN).contains("Amazer"));
    }

    @Test
    public void theAdminCommentsOnAVideoAsABot() throws Exception {
        NewChallengersFragment videos = newVideos(signedIn(ADMIN));
        // Tapping the second video opens the player. Its "position" extra indexes the list cached
        // under "battle_list", which lets the test recover the same BattleItemInfo.
        seen(shownRow(videos.getView().findViewById(R.id.list), 1).findViewById(R.id.iv_img)).performClick();
        Intent player = startedFor(videos.getActivity(), VideoPlayActivity2.class);
        BattleItemInfo video = ((List<BattleItemInfo>) ObjectCache.getInstance().get("battle_list")).get(player.getIntExtra("position", -1));

        CommentsActivity_new comments = Robolectric.buildActivity(CommentsActivity_new.class,
                new Intent(app(), CommentsActivity_new.class).putExtra("battle_info", video).putExtra("tracking", "videopop_newvideo")).setup().get();
        // The admin-select button lets the admin choose which account to comment as. The first row
        // is chosen, its result is handed back, and the chosen account's name must then show.
        comments.findViewById(R.id.iv_admin_select).performClick();
        Intent choose = startedForResult(comments, AdminSelectActivity.class);
        AdminSelectActivity bots = Robolectric.buildActivity(AdminSelectActivity.class, choose).setup().get();
        row(bots.findViewById(R.id.list), 0).findViewById(R.id.layout_root).performClick();
        shadowOf(comments).receiveResult(choose, shadowOf(bots).getResultCode(), shadowOf(bots).getResultIntent());
        assertTrue(((TextView) comments.findViewById(R.id.tv_admin_user)).getText().toString().contains("Joon"));

        // The reply is written in CommentInputActivity and comes back as a result, just as the
        // account choice did.
        comments.findViewById(R.id.tv_reply).performClick();
        Intent write = startedForResult(comments, CommentInputActivity.class);
        CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity.class, write).setup().get();
        ((EditText) input.findViewById(R.id.et_reply)).setText("Great stage!");
        input.findViewById(R.id.tv_send).performClick();
        shadowOf(comments).receiveResult(write, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        RecyclerView replies = comments.findViewById(R.id.list);
        // Waits until both the on-screen list and the database hold the reply. Replies are stored
        // under "reply/" plus the video's user_content_idx.
        waitFor(() -> replies.getAdapter().getItemCount() > 0 && rtdb("reply/" + video.getUser_content_idx()).contains("Great stage!"));
        // The reply's name and profile image come from the chosen account, not from the admin.
        assertEquals("Joon", ((TextView) row(replies, 0).findViewById(R.id.tv_name)).getText().toString());
        assertTrue(rtdb("reply/" + video.getUser_content_idx()).contains("profileImgUrl=https://cdn.media-host.example/up/profile/3.png"));
    }

    /** Discover, then its new-videos entry at the end of the list: NewChallengersFragment with the admin's tools, once its content is listed. */
    private static NewChallengersFragment newVideos(MainActivity main) throws InterruptedException {
        // Waits for the bottom bar to exist. Its third tab puts the discover fragment into
        // layout_home.
        waitFor(() -> main.findViewById(R.id.layout_bottom3) != null);
        seen(main.findViewById(R.id.layout_bottom3)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView discover = main.getSupportFragmentManager().findFragmentById(R.id.layout_home).getView().findViewById(R.id.list);
        waitFor(() -> discover.getAdapter() != null && discover.getAdapter().getItemCount() > 2);
        // The new-videos entry sits in the last row of the discover list, which shownRow provides
        // for the click.
        seen(shownRow(discover, discover.getAdapter().getItemCount() - 1).findViewById(R.id.layout_newvideo)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click replaces the fragment in the same layout_home container, so this cast holds
        // after the idle.
        NewChallengersFragment videos = (NewChallengersFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_home);
        RecyclerView list = videos.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return videos;
    }

    @Test
    public void theAdminChangesAVideosReviewStatus() throws Exception {
        NewChallengersFragment videos = newVideos(signedIn(ADMIN));
        RecyclerView list = videos.getView().findViewById(R.id.list);
        // A long press opens the admin menu. pick(0) and then pick(1) choose the menu action and
        // the status, the positive button confirms, and the test waits for the toast that the
        // screen shows afterwards.
        seen(shownRow(list, 1).findViewById(R.id.iv_img)).performLongClick();
        pick(0);
        pick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "success!!!!!!!!!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
