/*
 * Checks that a password reset and a saved profile both survive TestServer.restart. The test
 * resets the password in EmailLoginForgetActivity, reading the mailed code from the server's data
 * file through mailedCode. It then saves a name in SettingActivity, restarts the server, and
 * expects both the loaded name and a sign-in with the new password to work. No newProcess runs
 * before the test; only settle runs after it.
 */
package com.britevia.amazer.ui;

import static com.britevia.amazer.ui.JobSteps.newUser;
import static com.britevia.amazer.ui.JobSteps.signIn;
import static com.britevia.amazer.ui.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.R;
import com.britevia.amazer.TestServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** What a user saved is still there after the replacement server was killed and started again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class ServerRestartTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @After
    public void settle() {
        JobSteps.settle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aSavedProfileAndANewPasswordSurviveARestart() throws Exception {
        // newUser registers the address on the server and returns the user's index, which signIn
        // takes later.
        String email = "restart@amazer.example", idx = newUser(email);
        EmailLoginForgetActivity forget = Robolectric.buildActivity(EmailLoginForgetActivity.class).setup().get();
        type(forget, R.id.et_email, email);
        forget.findViewById(R.id.tv_send_email).performClick();
        // The send button is hidden once the code request has succeeded, so the mail is in the
        // server's outbox when the loop ends.
        waitFor(() -> forget.findViewById(R.id.tv_send_email).getVisibility() == View.GONE);
        type(forget, R.id.et_authcode, mailedCode(email));
        type(forget, R.id.et_password, "newsecret88");
        forget.findViewById(R.id.tv_change_pwd).performClick();
        // The screen finishes only when the code and the new password have been accepted.
        waitFor(forget::isFinishing);

        signIn(idx);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        type(settings, R.id.et_username, "phoenix");
        type(settings, R.id.et_fullname, "Phoenix");
        settings.findViewById(R.id.tv_save_profile).performClick();
        // saved once the save's progress dialog has closed
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());

        // Whatever the server kept only in memory is lost here, so what is read below must have
        // been written to its data.
        TestServer.restart();

        signIn(idx);
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The full name is loaded anew from the restarted server into a freshly built settings
        // screen.
        waitFor(() -> "Phoenix".equals(((EditText) again.findViewById(R.id.et_fullname)).getText().toString()));
        EmailLoginActivity login = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "newsecret88");
        login.findViewById(R.id.tv_signin).performClick();
        waitFor(login::isFinishing);
        // RESULT_OK from the login screen means the new password, not the old one, was accepted
        // after the restart.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** The code of the reset mail the server sent (its outbox is in its data file). */
    private static String mailedCode(String to) throws Exception {
        // Reads the file named by the system property amazer.server.data. The last mail to the
        // address wins, because the loop keeps overwriting code, and null is returned when there
        // is none.
        String code = null;
        for (JsonElement m : JsonParser.parseString(Files.readString(Path.of(System.getProperty("amazer.server.data"))))
                .getAsJsonObject().getAsJsonArray("mail_outbox")) {
            // Every non-digit character of the mail text is removed, so "Your code is 482913"
            // becomes "482913"; any other digits in the text would stay too.
            if (to.equals(m.getAsJsonObject().get("to").getAsString())) code = m.getAsJsonObject().get("text").getAsString().replaceAll("\\D", "");
        }
        return code;
    }
}
