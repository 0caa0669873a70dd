/*
 * Checks LoginActivity's start and sign-in paths. A MockWebServer serves https on this machine,
 * and Preferences holds the token, email and password that the tests set before a start or read
 * back after it. Network answers arrive on worker threads, so the tests poll with waitFor or
 * waitForStartedActivity before asserting.
 */
package jp.co.selnenex.nomisendphoto.activities;

import static jp.co.selnenex.nomisendphoto.TestSupport.setNetwork;
import static jp.co.selnenex.nomisendphoto.TestSupport.waitFor;
import static jp.co.selnenex.nomisendphoto.TestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import jp.co.selnenex.nomisendphoto.R;
import jp.co.selnenex.nomisendphoto.TestSupport;
import jp.co.selnenex.nomisendphoto.common.Preferences;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Opens a fresh login screen, fills both fields and taps login. Any network work this starts
     * is left for the caller to wait for.
     */
    private LoginActivity signIn(String email, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.ActivityLogin_Text_Email)).setText(email);
        ((EditText) activity.findViewById(R.id.ActivityLogin_Text_Password)).setText(password);
        activity.findViewById(R.id.ActivityLogin_Button_Login).performClick();
        return activity;
    }

    @Test
    public void startsAtTheSignInFormWhenNothingIsSaved() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        assertEquals("", ((EditText) activity.findViewById(R.id.ActivityLogin_Text_Email)).getText().toString());
        assertEquals(activity.getString(R.string.btn_txt_sign_in), ((Button) activity.findViewById(R.id.ActivityLogin_Button_Login)).getText().toString());
        // With nothing saved, the screen must not move on to another activity by itself.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInSavesTheAccountAndOpensSendActivity() throws Exception {
        // A JSON body carrying access_token is a successful grant to the app, and its value
        // becomes the saved token.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"token-1\"}"));
        TestSupport.startHttps(server);

        LoginActivity activity = signIn("user@example.com", "secret");

        assertEquals(SendActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        assertEquals("token-1", Preferences.getPreferences(Preferences.PREFERENCE_KEY_AUTH_TOKEN));
        assertEquals("user@example.com", Preferences.getPreferences(Preferences.PREFERENCE_KEY_AUTH_EMAIL));
        assertEquals("secret", Preferences.getPreferences(Preferences.PREFERENCE_KEY_AUTH_PASSWORD));
        // The body is JSON for a password grant, with the client id taken from resources and the
        // typed email as username.
        JSONObject grant = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("password", grant.getString("grant_type"));
        assertEquals(activity.getString(R.string.auth_client_id), grant.getString("client_id"));
        assertEquals("user@example.com", grant.getString("username"));
    }

    @Test
    public void wrongPasswordToastsErrorLogin() throws Exception {
        // A 401 with invalid_grant must end in the error_login toast, with no token saved and no
        // screen opened.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"error\":\"invalid_grant\"}"));
        TestSupport.startHttps(server);

        LoginActivity activity = signIn("user@example.com", "wrong");

        waitFor("the toast", () -> activity.getString(R.string.error_login).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Preferences.getPreferences(Preferences.PREFERENCE_KEY_AUTH_TOKEN));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyEmailShowsErrorInputOnItsField() {
        // An empty email is flagged on its own field before any request is made, so the server
        // counts zero requests.
        LoginActivity activity = signIn("", "secret");

        EditText email = activity.findViewById(R.id.ActivityLogin_Text_Email);
        assertEquals(activity.getString(R.string.error_input), email.getError().toString());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void savedAccountSignsInByItselfAtStart() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"token-2\"}"));
        TestSupport.startHttps(server);
        // With an email and password saved, the screen signs in at start without a tap, and the
        // token from the answer is stored.
        Preferences.setPreferences(Preferences.PREFERENCE_KEY_AUTH_EMAIL, "user@example.com");
        Preferences.setPreferences(Preferences.PREFERENCE_KEY_AUTH_PASSWORD, "secret");

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        assertEquals(SendActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        assertEquals("secret", new JSONObject(server.takeRequest().getBody().readUtf8()).getString("password"));
        assertEquals("token-2", Preferences.getPreferences(Preferences.PREFERENCE_KEY_AUTH_TOKEN));
    }

    @Test
    public void startWithoutNetworkOpensSendActivityWithSavedToken() {
        // Offline with a saved token, the screen goes straight to SendActivity and shows
        // notice_no_connect.
        setNetwork(false);
        Preferences.setPreferences(Preferences.PREFERENCE_KEY_AUTH_TOKEN, "token-3");

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        assertEquals(SendActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.notice_no_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkOrTokenTheFormStaysAndSignInToastsNoConnect() {
        setNetwork(false);

        LoginActivity activity = signIn("user@example.com", "secret");

        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // Exactly two toasts over start and tap, and the latest is notice_no_connect.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.notice_no_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInThatThrowsWritesTheErrorLogWithTheVersionName() throws Exception {
        // No server is started here, so the sign-in request fails and the app writes its error
        // log.
        LoginActivity activity = signIn("user@example.com", "secret");

        waitFor("the error toast", () -> ShadowToast.shownToastCount() == 1);
        // The log is log.txt under the path_error_log folder inside the external files directory.
        File log = new File(activity.getExternalFilesDir(null) + activity.getString(R.string.path_error_log) + "log.txt");
        String text = Files.readString(log.toPath());
        // The logged line must contain "/1.1 : " followed by the text of the toast that was shown.
        assertTrue(text, text.contains("/1.1 : " + ShadowToast.getTextOfLatestToast()));
    }
}
