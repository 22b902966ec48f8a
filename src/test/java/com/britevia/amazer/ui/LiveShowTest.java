/*
 * Robolectric tests that drive the live show through the app's real screens, against the socket.io
 * server that TestServer starts once for the class. Each test begins in a fresh process from
 * newProcess. After each test the simple-login flag in the Firebase database goes back to 0 and
 * JobSteps.settle runs, so the flag cannot leak into the next test. Before a LiveUnityActivity is
 * built, servicesBind registers both app services. fromUnity calls the activity the way the Unity
 * scene does, and unityGot counts what the activity sent back through UnityPlayer.sentMessages.
 * Results between screens are handed over by hand with receiveResult, because Robolectric only
 * records started activities.
 */
package com.britevia.amazer.ui;

import static com.britevia.amazer.ui.JobSteps.app;
import static com.britevia.amazer.ui.JobSteps.joinSupportProject;
import static com.britevia.amazer.ui.JobSteps.newProcess;
import static com.britevia.amazer.ui.JobSteps.newUser;
import static com.britevia.amazer.ui.JobSteps.row;
import static com.britevia.amazer.ui.JobSteps.signedIn;
import static com.britevia.amazer.ui.JobSteps.startedFor;
import static com.britevia.amazer.ui.JobSteps.startedForResult;
import static com.britevia.amazer.ui.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.LiveUnityActivity;
import com.britevia.amazer.OverrideUnityActivity;
import com.britevia.amazer.R;
import com.britevia.amazer.TestServer;
import com.britevia.amazer.network.AmazerAppService;
import com.britevia.amazer.network.AmazerLiveClient;
import com.britevia.amazer.network.AmazerLiveService;
import com.google.firebase.database.FirebaseDatabase;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;

import dialogs.InfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The live show: LiveUnityActivity on the Unity stand-in, against the replacement socket.io server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class LiveShowTest {
    /**
     * Firebase path of the switch for the simple-login start: the first test sets it to 1, and
     * settle puts it back to 0 after every test.
     */
    private static final String SIMPLE_LOGIN = "config/live/simple-login/enable";

    @BeforeClass
    public static void server() throws Exception {
        // Runs once, before any test of the class, so all tests share one running server.
        TestServer.start();
    }

    @Before
    public void process() throws Exception {
        newProcess();
    }

    @After
    public void settle() {
        // Reset before JobSteps.settle, so whichever test runs next starts with the simple-login
        // start off.
        FirebaseDatabase.getInstance().getReference(SIMPLE_LOGIN).setValue(0L);
        JobSteps.settle();
    }

    /** The platform binds the live service and its translation service; Robolectric needs them named. */
    private static void servicesBind() {
        // Each service is created through its lifecycle, and its binder is registered with the
        // shadow application for that intent, so a later bindService with an equal intent connects
        // to this instance.
        for (Class<? extends Service> type : List.of(AmazerAppService.class, AmazerLiveService.class)) {
            Intent intent = new Intent(app(), type);
            // create() runs onCreate first, so onBind is asked for a binder only once the service
            // has been set up.
            Service service = Robolectric.buildService(type, intent).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app(), type), service.onBind(intent));
        }
    }

    /** What the Unity scene calls on the activity (amazerAppMessage), as Unity does, by reflection. */
    private static void fromUnity(String method, String json) throws Exception {
        // setAccessible lets the reflective call through whatever the method's visibility is.
        Method m = OverrideUnityActivity.class.getDeclaredMethod("amazerAppMessage", String.class, String.class);
        m.setAccessible(true);
        // The target is the static OverrideUnityActivity.instance, so a live activity must have
        // been created first; on a null target, invoke throws NullPointerException.
        m.invoke(OverrideUnityActivity.instance, method, json);
    }

    /**
     * Counts the recorded messages whose index 1 equals the method and whose index 2 contains the
     * fragment. Example: one entry whose method is CHANNEL_ENTER_SUCCESS and whose payload
     * contains "live_idx":1 gives unityGot("CHANNEL_ENTER_SUCCESS", "\"live_idx\":1") == 1.
     */
    private static int unityGot(String method, String part) {
        int n = 0;
        // Iterates while holding the list's own lock, so the loop does not interleave with code
        // that adds to the list under the same lock.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) if (m[1].equals(method) && m[2].contains(part)) n++;
        }
        return n;
    }

    @Test
    public void withoutATicketTheLiveIsRefused_withOneAChatLineComesBack() throws Exception {
        // the simple-login start: the intro hands over to the live chooser, and "live" opens the live show
        FirebaseDatabase.getInstance().getReference(SIMPLE_LOGIN).setValue(1L);
        // The new user's index is stored as the logged-in user before MainActivity is built, so
        // main starts as that user.
        AppPrefs.setLoginIdx(app(), newUser("live-viewer@amazer.example"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent introIntent = startedForResult(main, IntroActivity.class);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
        waitFor(intro::isFinishing);
        // Handing the intro's result back is what makes main go on and start the live chooser.
        shadowOf(main).receiveResult(introIntent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        Intent chooser = startedForResult(main, SimpleLoginActivity.class);
        SimpleLoginActivity choose = Robolectric.buildActivity(SimpleLoginActivity.class, chooser).setup().get();
        choose.findViewById(R.id.button_live).performClick();
        // The chooser's result goes back with no data, and main then starts LiveUnityActivity.
        shadowOf(main).receiveResult(chooser, shadowOf(choose).getResultCode(), null);
        Intent live = startedForResult(main, LiveUnityActivity.class);

        // Bound before the first show, since creating LiveUnityActivity binds these services.
        servicesBind();
        // The user has no ticket yet, so the show is expected to finish by itself; it is destroyed
        // and its result handed back to main.
        ActivityController<LiveUnityActivity> refused = Robolectric.buildActivity(LiveUnityActivity.class, live).setup();
        waitFor(refused.get()::isFinishing);
        refused.destroy();
        shadowOf(main).receiveResult(live, shadowOf(refused.get()).getResultCode(), null);
        // Idling the main looper runs the posted work that adds the InfoDialog under the tag
        // "dialog_info".
        shadowOf(Looper.getMainLooper()).idle();
        InfoDialog told = (InfoDialog) main.getSupportFragmentManager().findFragmentByTag("dialog_info");
        assertEquals(main.getString(R.string.connect_live_ticket_not_have_go_artisthome),
                ((TextView) told.getView().findViewById(R.id.tv_desc)).getText().toString());

        // The user now joins the support project, and the list is cleared so the counts below see
        // only this second show.
        joinSupportProject();
        UnityPlayer.sentMessages.clear();
        LiveUnityActivity show = Robolectric.buildActivity(LiveUnityActivity.class, live).setup().get();
        // Unity is told to authenticate only once the shared live client has reached
        // ENTER_CHANNEL.
        waitFor(() -> AmazerLiveClient.getInstance(app()).getNowLiveStatus() == AmazerLiveClient.LiveStatus.ENTER_CHANNEL);
        fromUnity("AUTHENTICATE_USER_IDX", "{}");
        assertEquals(1, unityGot("CHANNEL_ENTER_SUCCESS", "\"live_idx\":1"));

        // CHAT_SEND from the scene makes the show start LiveChatActivity, whose intent startedFor
        // returns.
        fromUnity("CHAT_SEND", "{}");
        LiveChatActivity chat = Robolectric.buildActivity(LiveChatActivity.class, startedFor(show, LiveChatActivity.class)).setup().get();
        chat.findViewById(R.id.layout_input_fake).performClick();
        Intent write = startedForResult(chat, LiveChatInputActivity.class);
        LiveChatInputActivity input = Robolectric.buildActivity(LiveChatInputActivity.class, write).setup().get();
        ((EditText) input.findViewById(R.id.edit_reply)).setText("Hello Nova");
        input.findViewById(R.id.btn_reply_send).performClick();
        // The input screen's result carries the typed line back to the chat, which sends it on.
        shadowOf(chat).receiveResult(write, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        RecyclerView lines = chat.findViewById(R.id.chat_list);
        // The line counts as sent once it comes back and fills exactly one row.
        waitFor(() -> lines.getAdapter().getItemCount() == 1);
        assertEquals("Hello Nova", ((TextView) row(lines, 0).findViewById(R.id.tv_msg)).getText().toString());
        // The same line is also passed on to the scene once, and the show must still be open.
        assertEquals(1, unityGot("CHAT_RECEIVE", "Hello Nova"));
        assertFalse(show.isFinishing());
    }

    @Test
    public void leftAtOnceBeforeItsServiceConnectsTheLiveCloses() throws Exception {
        // opened as the artist room's connect screen does, and left before the live service has connected
        MainActivity main = signedIn(newUser("live-leaver@amazer.example"));
        servicesBind();
        Intent live = new Intent(main, LiveUnityActivity.class).putExtra("user_idx", AppPrefs.getLoginIdx(app())).putExtra("live_idx", 1L);
        // Only create() runs, so destroy follows onCreate before any service connection callback;
        // the test passes if destroy completes and the activity reports destroyed.
        ActivityController<LiveUnityActivity> show = Robolectric.buildActivity(LiveUnityActivity.class, live).create();
        show.destroy();
        assertTrue(show.get().isDestroyed());
    }
}
