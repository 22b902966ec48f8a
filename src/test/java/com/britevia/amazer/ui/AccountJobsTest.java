/*
 * Runs account tasks end to end through the app's activities under Robolectric: restoring a saved
 * login, guest browsing, e-mail sign-up and sign-in, choosing favourite artists, logging out and
 * changing settings. The test server is started once for the class, and JobSteps.newProcess runs
 * before each test and JobSteps.settle after it. Activities are linked by hand: an intent started
 * for result is taken from one activity's shadow and used to build the next activity. That
 * activity's result is then delivered back with receiveResult. waitFor pumps the main looper
 * between checks so background calls and posted callbacks can finish.
 */
package com.britevia.amazer.ui;

import static com.britevia.amazer.ui.JobSteps.app;
import static com.britevia.amazer.ui.JobSteps.newProcess;
import static com.britevia.amazer.ui.JobSteps.newUser;
import static com.britevia.amazer.ui.JobSteps.signIn;
import static com.britevia.amazer.ui.JobSteps.signedIn;
import static com.britevia.amazer.ui.JobSteps.startedFor;
import static com.britevia.amazer.ui.JobSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.TestServer;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.fragment.home2.HomeFragment;

import app.idol.IdolDetailFragment2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs through the app's own screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class AccountJobsTest {
    /**
     * E-mail of the seeded account that the wrong-password test tries to sign in with.
     */
    private static final String MINA = "mina@amazer.example";

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void process() {
        newProcess();
    }

    /**
     * Polls up to 500 times. Each pass advances the main looper by 100 ms of simulated time and
     * parks the thread for 20 ms. A condition therefore gets up to 50 s of looper time and about
     * 10 s of real time before the final assertion fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(20_000_000L);
        }
        assertTrue(done.getAsBoolean());
    }

    @After
    public void settle() {
        JobSteps.settle();
    }

    /** MainActivity starts the intro for result; the intro's answer is handed back to it. */
    private static MainActivity startThroughIntro() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivityForResult takes the intent off the shadow's queue, so it is kept
        // in a variable and reused for receiveResult below.
        Intent introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
        waitFor(intro::isFinishing);
        shadowOf(main).receiveResult(introIntent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        return main;
    }

    @Test
    public void savedLoginIsRestoredAndTheHomeTabShown() throws Exception {
        // With login index 2 saved, the start must bring back the seeded nickname as the static
        // user and put a HomeFragment in the container.
        AppPrefs.setLoginIdx(app(), "2");
        MainActivity main = startThroughIntro();
        assertEquals("Mina", MainActivity.userInfo.getNickname());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof HomeFragment);
    }

    @Test
    public void theStartKeepsBothAvatarRatiosOfTheRemoteConfig() throws Exception {
        startThroughIntro();
        // The wait treats 0.8 as the value before the remote config is applied; once it changes,
        // both ratios must match the config's 0.75 and 0.65.
        waitFor(() -> AppPrefs.getAvatarRatio(app()) != 0.8f);
        assertEquals(0.75f, AppPrefs.getAvatarRatio(app()), 0f);
        assertEquals(0.65f, AppPrefs.getAvatarHomeRatio(app()), 0f);
    }

    @Test
    public void theHomeAvatarIsNotPostedAgainForTheWornItemsItWasPostedFor() throws Exception {
        // A fresh user uploads an avatar snapshot, and the current worn-item data is saved as the
        // last posted, so the home screen should find nothing new to post.
        String idx = newUser("avatar-poster@amazer.example");
        signedIn(idx);
        RequestBody png = RequestBody.create(MediaType.parse("image/*"), new byte[]{1});
        // The map key closes the part name and appends a file name, so the part goes out named
        // origin with the file name a.png.
        assertTrue(ApiClient.getInstance(app()).getApi().uploadAvatarSnapshot(Map.of("origin\"; filename=\"a.png", png)).execute().isSuccessful());
        AppPrefs.setLastPostAvatarWearData(app(), ApiClient.getInstance(app()).getApi().getAvatarWear().execute().body().get("data").toString());
        MainActivity main = signIn(idx);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof HomeFragment);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // what the app sends when the user comes back from a live show
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.britevia.amazer.ACTION_REFRESH_AVATAR"));
        // The avatar signature being set shows the refresh has run; needAvatarSnapshot is then
        // read by reflection and must be false.
        waitFor(() -> home.getAvatarSignature() != null);
        Field snapshot = HomeFragment.class.getDeclaredField("needAvatarSnapshot");
        snapshot.setAccessible(true);
        assertFalse(snapshot.getBoolean(home));
    }

    @Test
    public void aRestoredLoginIsAlsoSignedInToFirebase() throws Exception {
        // Signing out first means a non-null current user can only come from the restored login,
        // whose e-mail must match the account for index 2.
        FirebaseAuth.getInstance().signOut();
        AppPrefs.setLoginIdx(app(), "2");
        startThroughIntro();
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        assertEquals("2@accounts.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void withoutTheSimpleLoginConfigTheSavedLoginIsStillRestored() throws Exception {
        // The config node's current value is read and the node removed; the finally block writes
        // the saved value back so later tests see the seeded config.
        DatabaseReference simpleLogin = FirebaseDatabase.getInstance().getReference("config/live/simple-login");
        AtomicReference<Object> seeded = new AtomicReference<>();
        simpleLogin.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seeded.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling lets the single-value listener run before the node is removed, so seeded holds
        // the value to restore.
        shadowOf(Looper.getMainLooper()).idle();
        simpleLogin.removeValue();
        try {
            MainActivity.userInfo = null;
            AppPrefs.setLoginIdx(app(), "2");
            startThroughIntro();
            assertEquals("Mina", MainActivity.userInfo.getNickname());
        } finally {
            simpleLogin.setValue(seeded.get());
        }
    }

    @Test
    public void guestBrowsesAndTheShopAsksToSignIn() throws Exception {
        // With no saved login, the start ends in guest mode, and the shop tab then starts the
        // guest popup for a sign-in.
        MainActivity main = startThroughIntro();
        assertTrue(AppPrefs.isGuestMode(app()));
        main.findViewById(R.id.layout_bottom_shop).performClick();
        assertNotNull(startedFor(main, GuestPopupActivity.class));
    }

    @Test
    public void newUserSignsUpByEmailAndLandsSignedIn() throws Exception {
        // Sign-up passes through the popup, the birthday step, the terms step, the e-mail form and
        // the profile form, each started for result; results are handed back in reverse order by
        // hand.
        GuestPopupActivity popup = Robolectric.buildActivity(GuestPopupActivity.class).setup().visible().get();
        tap(popup.findViewById(R.id.iv_email));
        Intent agree = shadowOf(popup).getNextStartedActivityForResult().intent;
        SignupAgreeActivity birthday = Robolectric.buildActivity(SignupAgreeActivity.class, agree).setup().visible().get();
        tap(birthday.findViewById(R.id.button_birthday));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based; the positive button confirms the date before the next
        // step is tapped.
        picker.updateDate(2000, 0, 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(birthday.findViewById(R.id.button_next));
        Intent terms = shadowOf(birthday).getNextStartedActivityForResult().intent;
        SignupAgree2Activity agree2 = Robolectric.buildActivity(SignupAgree2Activity.class, terms).setup().visible().get();
        tap(agree2.findViewById(R.id.cb_allow_terms));
        tap(agree2.findViewById(R.id.cb_allow_privacy));
        tap(agree2.findViewById(R.id.button_next));
        assertEquals(Activity.RESULT_OK, shadowOf(agree2).getResultCode());
        // Results flow back from the terms step to the birthday step, then from the birthday step
        // to the popup, which then starts the e-mail form.
        shadowOf(birthday).receiveResult(terms, shadowOf(agree2).getResultCode(), null);
        shadowOf(popup).receiveResult(agree, shadowOf(birthday).getResultCode(), null);
        Intent emailSignup = shadowOf(popup).getNextStartedActivityForResult().intent;

        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class, emailSignup).setup().visible().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("newfan@amazer.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret77");
        tap(login.findViewById(R.id.tv_signin));
        // peek leaves the intent in the queue so the next line can take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent profileForm = shadowOf(login).getNextStartedActivityForResult().intent;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, profileForm).setup().get();
        // The profile form finishes without input from the test; its result goes to the login
        // form, and the login form's result goes to the popup.
        waitFor(signup::isFinishing);
        shadowOf(login).receiveResult(profileForm, shadowOf(signup).getResultCode(), null);
        shadowOf(popup).receiveResult(emailSignup, shadowOf(login).getResultCode(), null);

        waitFor(popup::isFinishing);
        assertNotNull(startedFor(popup, MainActivity.class));
        // The new account's index is both the stored login and the static user's index, and guest
        // mode is off.
        assertEquals(AppPrefs.getLoginIdx(app()), MainActivity.userInfo.getIdx());
        assertFalse(AppPrefs.isGuestMode(app()));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(MINA);
        ((EditText) login.findViewById(R.id.et_password)).setText("not-her-password");
        login.findViewById(R.id.tv_signin).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast text must equal the app's own wrong-password string, and the login screen
        // stays open.
        assertEquals(login.getString(R.string.login_email_error2), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordResetCatchesAnEmptyEmail() {
        EmailLoginForgetActivity forget = Robolectric.buildActivity(EmailLoginForgetActivity.class).setup().get();
        forget.findViewById(R.id.tv_send_email).performClick();
        // With the e-mail field left empty, the send button shows the not-registered message
        // straight away, with no wait.
        assertEquals(forget.getString(R.string.login_not_registered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestChoosesAFavouriteArtist() throws Exception {
        AppPrefs.setGuestMode(app(), true);
        Intent first = new Intent(app(), IdolChoiceActivity.class).putExtra("guest_first", true);
        IdolChoiceActivity choice = Robolectric.buildActivity(IdolChoiceActivity.class, first).setup().visible().get();
        RecyclerView list = choice.findViewById(R.id.list);
        // The row at position 1 is used, and its root must have non-zero size before the click, so
        // the click goes to a laid-out row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null);
        android.view.View row = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_root);
        assertTrue(row.getWidth() > 0 && row.getHeight() > 0);
        row.performClick();
        choice.findViewById(R.id.button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // The choice is kept in preferences: the stored guest favourites contain an artist_idx
        // key, and a bias artist index is set.
        assertTrue(AppPrefs.getGuestFavoriteArtistInfos(app()).contains("artist_idx"));
        assertNotNull(AppPrefs.getIdolBiasArtistIdx(app()));
    }

    @Test
    public void aNewUsersChosenArtistsRoomShowsAtOnce() throws Exception {
        MainActivity main = JobSteps.signIn(JobSteps.newUser("picker@amazer.example"));
        main.findViewById(R.id.layout_bottom1).performClick();
        // For a new user, the first bottom tab starts the artist chooser for result.
        Intent pick = JobSteps.startedForResult(main, IdolChoiceActivity.class);
        IdolChoiceActivity choice = Robolectric.buildActivity(IdolChoiceActivity.class, pick).setup().visible().get();
        RecyclerView list = choice.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null);
        android.view.View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The row's name is read before choosing, so the room title can be compared with it after
        // the result is delivered.
        String name = ((TextView) row.findViewById(R.id.text_name)).getText().toString();
        row.findViewById(R.id.layout_root).performClick();
        choice.findViewById(R.id.button_ok).performClick();
        waitFor(choice::isFinishing);
        shadowOf(main).receiveResult(pick, shadowOf(choice).getResultCode(), null);
        waitFor(() -> {
            // The wait passes once an IdolDetailFragment2 in MainActivity's fragments has a view
            // whose title equals the chosen name.
            Fragment room = VideoJobsTest.find(main.getSupportFragmentManager(), IdolDetailFragment2.class);
            return room != null && room.getView() != null && name.contentEquals(((TextView) room.getView().findViewById(R.id.tv_title)).getText());
        });
    }

    @Test
    public void aSearchKeepsTheFavouritesItLists() throws Exception {
        JobSteps.signIn(JobSteps.newUser("searcher@amazer.example"));
        // Echo is chosen first; then a search for "e" lists Echo and Pulse, and Pulse is added.
        for (String artist : new String[]{"Echo", "Pulse"}) {
            IdolChoiceActivity choice = Robolectric.buildActivity(IdolChoiceActivity.class).setup().visible().get();
            RecyclerView list = choice.findViewById(R.id.list);
            // Each chooser waits for more than three rows and for the latest dialog to be hidden
            // before rows are read.
            waitFor(() -> list.getAdapter().getItemCount() > 3 && !ShadowDialog.getLatestDialog().isShowing());
            if (artist.equals("Pulse")) {
                ((EditText) choice.findViewById(R.id.et_search)).setText("e");
                // The search must leave exactly three rows; as in the other chooser tests, the
                // loop below starts at position 1.
                waitFor(() -> list.getAdapter().getItemCount() == 3);
            }
            for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
                android.view.View row = JobSteps.shownRow(list, i);
                if (artist.contentEquals(((TextView) row.findViewById(R.id.text_name)).getText())) JobSteps.tap(row.findViewById(R.id.layout_root));
            }
            JobSteps.tap(choice.findViewById(R.id.button_ok));
            waitFor(choice::isFinishing);
        }
        // The server's favourites list, fetched with the signed-in client, must contain both
        // names, showing that the search did not drop Echo.
        String favourites = ApiClient.getInstance(app()).getApi().getFavoriteArtists(0, 50).execute().body().toString();
        assertTrue(favourites, favourites.contains("Echo") && favourites.contains("Pulse"));
    }

    @Test
    public void logOutClearsTheSessionAndRestartsTheMainScreen() throws Exception {
        AppPrefs.setLoginIdx(app(), "2");
        startThroughIntro();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = settings.getSupportFragmentManager().findFragmentByTag("dialog_logout");
        dialog.getView().findViewById(R.id.tv_ok).performClick();
        Intent[] restart = new Intent[1];
        // The first intent found for MainActivity is stored and kept, so later polls do not ask
        // again and the assertions read the same one.
        waitFor(() -> restart[0] != null || (restart[0] = startedFor(settings, MainActivity.class)) != null);
        // Logging out restarts MainActivity with the logout extra, empties the stored login index
        // and clears the static user.
        assertTrue(restart[0].getBooleanExtra("logout", false));
        assertEquals("", AppPrefs.getLoginIdx(app()));
        assertEquals(null, MainActivity.userInfo);
    }

    @Test
    public void settingsLeftWhileTheUserStillLoadsJustClose() throws Exception {
        AppPrefs.setLoginIdx(app(), "2");
        MainActivity.userInfo = null;
        // back at once, before the user's fetch has answered
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).create().get();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aTakenUsernameIsRefusedAndTheOwnOneKept() throws Exception {
        // Index 3's account tries to save a username another seeded account holds; the duplicate
        // message must show and the static user's id stays as it was.
        AppPrefs.setLoginIdx(app(), "3");
        startThroughIntro();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.et_username)).setText("mina");
        settings.findViewById(R.id.tv_save_profile).performClick();
        waitFor(() -> settings.getString(R.string.signup_id_duplicate).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("joon", MainActivity.userInfo.getId());
    }

    @Test
    public void aNotificationKindIsSwitchedOff() throws Exception {
        AppPrefs.setLoginIdx(app(), "2");
        startThroughIntro();
        SettingNotificationActivity settings = Robolectric.buildActivity(SettingNotificationActivity.class).setup().visible().get();
        RecyclerView list = settings.findViewById(R.id.list);
        // Waits for the latest dialog to be hidden before the list is used.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first click is checked after a single idle; the second is polled for until the
        // toggle shows the off drawable.
        assertEquals(R.drawable.setting_on, toggleOf(list));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> toggleOf(list) == R.drawable.setting_off);
    }

    /**
     * Measures with unspecified specs and lays out at 1000 by 2000 so the first row's holder
     * exists, then returns the resource id its toggle drawable was created from.
     */
    private static int toggleOf(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ImageView toggle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_toggle);
        return shadowOf(toggle.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theLiveChooserReturnsToTheAppOrGoesLive() {
        SimpleLoginActivity chooser = Robolectric.buildActivity(SimpleLoginActivity.class).setup().get();
        chooser.findViewById(R.id.button_amazer).performClick();
        // The app button finishes the chooser with RESULT_OK; the live button finishes a second
        // instance with RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        SimpleLoginActivity live = Robolectric.buildActivity(SimpleLoginActivity.class).setup().get();
        live.findViewById(R.id.button_live).performClick();
        assertTrue(live.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(live).getResultCode());
    }
}
