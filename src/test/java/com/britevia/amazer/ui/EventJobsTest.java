/*
 * Checks notices, events, polls, the event form, battle sharing, push messages and deep links
 * through the app's own screens. Each case begins in a simulated new process, dropping the app's
 * cached singletons, while one test server serves the whole class. WebViews here only record what
 * they are told to load, so the tests read the recorded URL, fetch it over HTTP on their own, and
 * call the page's JavaScript bridge through reflection. Database values a case seeds are written
 * through FirebaseDatabase, and one case resets its value in a finally block.
 */
package com.britevia.amazer.ui;

import static com.britevia.amazer.ui.JobSteps.app;
import static com.britevia.amazer.ui.JobSteps.awaitStarted;
import static com.britevia.amazer.ui.JobSteps.newProcess;
import static com.britevia.amazer.ui.JobSteps.row;
import static com.britevia.amazer.ui.JobSteps.signIn;
import static com.britevia.amazer.ui.JobSteps.tap;
import static com.britevia.amazer.ui.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.MyFirebaseMessagingService;
import com.britevia.amazer.R;
import com.britevia.amazer.TestServer;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.ui.fragment.BattleFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowToast;

/** The notice and event jobs, push messages and deep links, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class EventJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, so every case talks to the same server.
        TestServer.start();
    }

    @Before
    public void process() {
        // Drops the singletons holding the previous case's Context and login before each case.
        newProcess();
    }

    @After
    public void settle() {
        // Lets answers still on their way run out before the next case's application is built.
        JobSteps.settle();
    }

    private static String loadedUrl(WebView web) {
        // Null until the WebView has been given a URL; callers wait on that.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The HTTP status the page's address answers with (the WebView here only records what it is given). */
    private static int status(String url) throws Exception {
        // Opens a real connection, so 200 shows the address answers; the body is not read.
        return ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode();
    }

    /** Calls a method of the page's "amazerEvent" bridge, as the page's script does. */
    private static void callBridge(WebView web, String method, String arg) throws Exception {
        // The bridge is found under the name the screen registered; the method is looked up with
        // one String parameter, and setAccessible lets it be invoked even when the bridge's class
        // is not public. The idle then runs whatever the call posted.
        Object bridge = shadowOf(web).getJavascriptInterface("amazerEvent");
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartUpNoticeShowsOnceADay() throws Exception {
        // Signing in as user 2 makes the main screen start the notice pop-up.
        MainActivity main = signIn("2");
        Intent notices = awaitStarted(main, NoticePopupActivity2.class);
        NoticePopupActivity2 first = Robolectric.buildActivity(NoticePopupActivity2.class, notices).setup().get();
        waitFor(() -> loadedUrl(first.findViewById(R.id.webview)) != null);
        assertEquals("https://web.example/notice/welcome_en.html", loadedUrl(first.findViewById(R.id.webview)));
        assertEquals(200, status(loadedUrl(first.findViewById(R.id.webview))));
        first.findViewById(R.id.button_close).performClick();
        assertTrue(first.isFinishing());

        // Built again from the same intent within the same case, it finishes during setup: the
        // notice was already shown today.
        NoticePopupActivity2 again = Robolectric.buildActivity(NoticePopupActivity2.class, notices).setup().get();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theStartUpNoticesLinkOpensInAWebPopUp() throws Exception {
        // The seeded link is cleared in the finally block, so later cases see no link.
        DatabaseReference link = FirebaseDatabase.getInstance().getReference("notice/welcome/link");
        link.setValue("https://web.example/contest/index.html");
        try {
            MainActivity main = signIn("2");
            Intent notices = awaitStarted(main, NoticePopupActivity2.class);
            NoticePopupActivity2 notice = Robolectric.buildActivity(NoticePopupActivity2.class, notices).setup().get();
            WebView web = notice.findViewById(R.id.webview);
            waitFor(() -> loadedUrl(web) != null);
            // the page closes itself with no landing of its own: its link opens
            callBridge(web, "closeWeb2", "");
            // The opened screen is built from its own component name, so the case does not fix
            // which class shows the link; it must load the seeded URL.
            Intent opened = shadowOf(notice).getNextStartedActivity();
            Activity page = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
            assertEquals("https://web.example/contest/index.html", loadedUrl(page.findViewById(R.id.webview)));
        } finally {
            link.setValue("");
        }
    }

    @Test
    public void aWebPopUpShowsItsPageAndItsPageOpensAPoll() throws Exception {
        // With is_post_banner and url set, the pop-up loads the URL during setup, so no wait is
        // needed before the check.
        Intent open = new Intent(app(), NoticePopupActivity.class).putExtra("is_post_banner", true).putExtra("url", "https://web.example/contest/index.html");
        NoticePopupActivity popup = Robolectric.buildActivity(NoticePopupActivity.class, open).setup().get();
        WebView web = popup.findViewById(R.id.webview);
        assertEquals("https://web.example/contest/index.html", loadedUrl(web));
        assertEquals(200, status(loadedUrl(web)));
        // The bridge argument becomes the poll's vote_hash, and the pop-up finishes.
        callBridge(web, "closeWeb3", "vote2027");
        assertEquals("vote2027", awaitStarted(popup, VoteActivity.class).getStringExtra("vote_hash"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void theEventPageShowsItsRowsAndItsButtonLandsOnThePoll() {
        Intent open = new Intent(app(), EventActivity.class).putExtra("event_key", "welcome");
        EventActivity event = Robolectric.buildActivity(EventActivity.class, open).setup().visible().get();
        RecyclerView rows = event.findViewById(R.id.list);
        // Rows load asynchronously; the checks start once both are bound.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Rookie of the year: cast your vote", ((TextView) row(rows, 0).findViewById(R.id.tv_text)).getText().toString());
        View vote = row(rows, 1).findViewById(R.id.layout_rows);
        assertTrue(vote.isShown() && vote.getHeight() > 0);
        assertEquals("Vote now", ((TextView) vote.findViewById(R.id.tv_text)).getText().toString());
        vote.performClick();
        Intent landing = awaitStarted(event, MainActivity.class);
        // The button's landing is VOTE, and its target hash rides along as sub_data.
        assertEquals("VOTE", landing.getStringExtra("landing"));
        assertEquals("vote2027", landing.getStringExtra("sub_data"));
    }

    @Test
    public void aPollWithoutAHashIsRefusedAndAVoteIsCounted() {
        // With no vote_hash extra the poll finishes during setup.
        VoteActivity none = Robolectric.buildActivity(VoteActivity.class, new Intent(app(), VoteActivity.class)).setup().get();
        assertTrue(none.isFinishing());

        signIn("1");
        Intent open = new Intent(app(), VoteActivity.class).putExtra("vote_hash", "vote2027");
        VoteActivity poll = Robolectric.buildActivity(VoteActivity.class, open).setup().visible().get();
        RecyclerView candidates = poll.findViewById(R.id.recyclerview);
        waitFor(() -> candidates.getAdapter().getItemCount() == 2);
        // User 1 starts with one vote available; spending it on row 0 and confirming must bring
        // the count to 0.
        assertEquals("1", ((TextView) poll.findViewById(R.id.tv_vote_middle_available_count)).getText().toString());
        row(candidates, 0).findViewById(R.id.iv_checked).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "0".equals(((TextView) poll.findViewById(R.id.tv_vote_middle_available_count)).getText().toString()));

        VoteActivity reopened = Robolectric.buildActivity(VoteActivity.class, open).setup().visible().get();
        RecyclerView counted = reopened.findViewById(R.id.recyclerview);
        // Both the list and the count load asynchronously, so the wait holds until each matches.
        waitFor(() -> counted.getAdapter().getItemCount() == 2
                && "0".equals(((TextView) reopened.findViewById(R.id.tv_vote_middle_available_count)).getText().toString()));
        // The share is shown with two decimals, for example 100.00%.
        assertEquals("100.00%", ((TextView) row(counted, 0).findViewById(R.id.tv_percentage)).getText().toString());
    }

    @Test
    public void theEventFormCatchesAnEmptyRequiredFieldThenSaves() {
        VoteKconFormActivity form = kconFormWithARadioField();
        RecyclerView fields = form.findViewById(R.id.list);
        // Submitting with every field empty stops at the first required field, the name.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("input Name", ShadowToast.getTextOfLatestToast());

        ((EditText) row(fields, 0).findViewById(R.id.et_input)).setText("Mina Park");
        form.findViewById(R.id.btn_submit).performClick();
        // With the name filled, the next stop is the radio field, named by its title.
        assertEquals("select Favourite", ShadowToast.getTextOfLatestToast());

        RadioButton joon = row(fields, 1).findViewById(R.id.radio2);
        assertTrue(joon.isShown() && joon.getHeight() > 0);
        assertEquals("Joon", joon.getText().toString());
        joon.performClick();
        form.findViewById(R.id.btn_submit).performClick();
        // An array lets the anonymous listener hand values back; waitFor polls until the name
        // arrives.
        Object[] saved = new Object[2];
        FirebaseDatabase.getInstance().getReference("form").child("kcon").child("kcon").child("2")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        saved[0] = snapshot.child("name").getValue();
                        saved[1] = snapshot.child("fan").getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        waitFor(() -> saved[0] != null);
        assertEquals("Mina Park", saved[0]);
        // Joon is the second option in "Mina,Joon", stored as index 1, and the database returns
        // whole numbers as Long.
        assertEquals(1L, saved[1]);
    }

    @Test
    public void aPickedRadioStaysPickedWhenItsRowIsBoundAgain() {
        VoteKconFormActivity form = kconFormWithARadioField();
        RecyclerView fields = form.findViewById(R.id.list);
        tap(row(fields, 1).findViewById(R.id.radio2));

        // Rebinding row 1 must not lose the pick; row() lays the list out again before the check.
        fields.getAdapter().notifyItemChanged(1);
        assertTrue(((RadioButton) row(fields, 1).findViewById(R.id.radio2)).isChecked());
    }

    /** The seeded kcon form, signed in as user 2, with a required radio field (Mina, Joon) after its name field. */
    private static VoteKconFormActivity kconFormWithARadioField() {
        // Signed in as user 2, so the saved answer lands under that user's key, "2".
        signIn("2");
        Map<String, Object> radio = new HashMap<>();
        radio.put("fieldName", "fan");
        radio.put("title", "Favourite");
        radio.put("must", 1);
        radio.put("order", 2);
        radio.put("view_aos", 1);
        radio.put("type", "radio");
        radio.put("subData", "Mina,Joon");
        // Written under key "1", after the seeded name field, with must 1 making it required and
        // subData giving the two options.
        FirebaseDatabase.getInstance().getReference("form").child("kcon").child("info_en").child("form_list").child("1").setValue(radio);
        Intent open = new Intent(app(), VoteKconFormActivity.class).putExtra("form_key", "kcon");
        VoteKconFormActivity form = Robolectric.buildActivity(VoteKconFormActivity.class, open).setup().visible().get();
        RecyclerView fields = form.findViewById(R.id.list);
        // The adapter may still be null on the first turns, so it is checked before its count.
        waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() == 2);
        return form;
    }

    @Test
    public void theBattleCardIsCapturedAndUploadedForSharing() throws Exception {
        MainActivity main = signIn("2");
        BattleFragment battle = VideoJobsTest.battleFromFeed(main);
        tap(battle.getView().findViewById(R.id.iv_share2));
        // The share screen's second name must match the battle's bottom entry from the fragment's
        // arguments.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, awaitStarted(main, ShareActivity.class)).setup().visible().get();
        BattleItemInfo bottom = battle.getArguments().getParcelable("bottomInfo");
        assertEquals(bottom.getNickname(), ((TextView) share.findViewById(R.id.tv_name2)).getText().toString());
        // shareUrl is filled in once the card upload answers, hence the wait.
        waitFor(() -> share.shareUrl != null);
        assertTrue(share.shareUrl.startsWith("https://api.showdown.example/landing?shot="));
        // The landing page is fetched over HTTP; an og:image tag in it shows the page carries the
        // card as its image.
        try (InputStream page = new URL(share.shareUrl).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("og:image"));
        }
    }

    @Test
    public void push_theTokenIsKeptAndAPostLikeLandsOnThePost() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The login index is set before the token arrives; the token must then read back from
        // AppPrefs as the push key.
        AppPrefs.setLoginIdx(app(), "2");
        service.onNewToken("token-of-this-phone");
        assertEquals("token-of-this-phone", AppPrefs.getPushKey(app()));

        service.onMessageReceived(new RemoteMessage.Builder("app").setMessageId("m1").addData("type", "LIKE_POST")
                .addData("body", "Joon liked your post").addData("post_idx", "1").addData("artist_idx", "1").build());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the one the LIKE_POST message raised.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The tap's intent is read from the notification's PendingIntent and must land on
        // POST_VIEW.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("POST_VIEW", tapped.getStringExtra("landing"));

        // Launching the main screen with that intent must open the post with index "1".
        MainActivity main = signIn("2", tapped);
        Intent post = awaitStarted(main, IdolPostReplyActivity.class);
        Bundle data = post.getBundleExtra("bundle_data");
        assertEquals("1", ((com.britevia.amazer.data.retrofit.IdolPostInfo) data.getParcelable("idol_post_info")).getPost_idx());
    }

    @Test
    public void deepLink_aSeemoreLinkOpensTheEventPage() {
        // The link's type chooses the event page and its value becomes the event_key, "welcome".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("amazer://seemore?type=EVENT_NEW&value=welcome"));
        MainActivity main = signIn("2", link);
        assertEquals("welcome", awaitStarted(main, EventActivity.class).getStringExtra("event_key"));
    }
}
