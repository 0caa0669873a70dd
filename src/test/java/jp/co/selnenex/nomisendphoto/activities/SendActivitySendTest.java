/*
 * These tests check the send side of SendActivity under Robolectric: uploading the photo, queueing
 * failed or offline sends, resending the queue when the network returns, logging out, opening the
 * server link and confirming back. Each test starts from a fresh process, with every permission
 * granted and the token "token-1" set both in Auth and in the stored preferences. A MockWebServer
 * serves the uploads over HTTPS, and each test queues one response per request it expects. The
 * tests work the activity by clicking its views, then wait for a toast or the unsent-count text,
 * because the upload finishes after the click returns. Database rows are read and written on a
 * separate thread and joined before the test continues.
 */
package jp.co.selnenex.nomisendphoto.activities;

import static jp.co.selnenex.nomisendphoto.TestSupport.answerCamera;
import static jp.co.selnenex.nomisendphoto.TestSupport.grantAll;
import static jp.co.selnenex.nomisendphoto.TestSupport.latestDialogMessage;
import static jp.co.selnenex.nomisendphoto.TestSupport.setNetwork;
import static jp.co.selnenex.nomisendphoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.selnenex.nomisendphoto.AppDatabaseSingleton;
import jp.co.selnenex.nomisendphoto.Application;
import jp.co.selnenex.nomisendphoto.R;
import jp.co.selnenex.nomisendphoto.TestSupport;
import jp.co.selnenex.nomisendphoto.common.Preferences;
import jp.co.selnenex.nomisendphoto.model.Auth;
import jp.co.selnenex.nomisendphoto.tables.UnsentData;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** SendActivity's send, save, resend, logout, to system and back (jobs 8-13). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendActivitySendTest {
    /**
     * Responses are queued per test, and the server starts only in tests that call
     * TestSupport.startHttps; every test shuts it down in stopServer.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void signedIn() throws Exception {
        TestSupport.newProcess();
        grantAll();
        // The token goes both into the in-memory Auth and into the stored preferences, so the
        // activity sees a signed-in user both ways; the upload test expects it back as "Bearer
        // token-1".
        Auth.getInstance().setToken("token-1");
        Preferences.setPreferences(Preferences.PREFERENCE_KEY_AUTH_TOKEN, "token-1");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static SendActivity startWithPhoto() throws Exception {
        // A fix of age 0 counts as fresh, and RESULT_OK makes the camera leave a photo, so picFile
        // is set and the send button is shown.
        return SendActivityTest.photoAfterFix(35.6812345, 139.7671234, 0, Activity.RESULT_OK);
    }

    /** Room refuses the main thread, which is the test's. */
    private static void offMainThread(Runnable work) {
        Thread thread = new Thread(work);
        thread.start();
        try {
            // Joining makes the work synchronous for the caller, so a value the thread sets is
            // visible once this returns.
            thread.join();
        } catch (InterruptedException e) {
            // An interrupt fails the test, rather than letting it go on without the thread's
            // result.
            throw new AssertionError(e);
        }
    }

    private static List<UnsentData> rows() {
        // The AtomicReference carries the list out of the lambda, which can only capture
        // effectively final locals.
        AtomicReference<List<UnsentData>> rows = new AtomicReference<>();
        offMainThread(() -> rows.set(Application.getDatabase().unsentDataDao().getAll()));
        return rows.get();
    }

    private static void queue(File file) {
        UnsentData row = new UnsentData();
        row.setFileName(file.getPath());
        // Resend code "1" is the same value the activity writes for its own queued sends, as the
        // checks in the refused and offline tests show.
        row.setResendCode("1");
        offMainThread(() -> Application.getDatabase().unsentDataDao().insert(row));
    }

    private static String unsentMessage(Activity activity) {
        return ((TextView) activity.findViewById(R.id.unsent_msg_txt)).getText().toString();
    }

    @Test
    public void sendUploadsThePhotoWithTheTokenAndClearsIt() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\"}"));
        TestSupport.startHttps(server);
        SendActivity activity = startWithPhoto();
        // The file is kept here because a successful send deletes it and sets picFile to null, as
        // the asserts below check.
        File photo = activity.picFile;

        activity.findViewById(R.id.send_pic_btn).performClick();

        waitFor("the toast", () -> activity.getString(R.string.notice_send_success).equals(ShadowToast.getTextOfLatestToast()));
        RecordedRequest upload = server.takeRequest();
        assertEquals("/photo-system/api/attachment", upload.getPath());
        assertEquals("Bearer token-1", upload.getHeader("Authorization"));
        // The multipart body must hold a part named "file" that carries the photo's own file name.
        assertTrue(upload.getBody().readUtf8().contains("name=\"file\"; filename=\"" + photo.getName() + "\""));
        assertFalse(photo.exists());
        assertNull(activity.picFile);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void refusedSendsKeepTheRowWithTheHttpCode() throws Exception {
        // Three sends follow: the first gets HTTP 500, the second gets 200 with an error status in
        // its body, and the third finds the server shut down and gets no response at all. The rows
        // then hold err codes "500", "200" and "0" in send order, each keeping its file and resend
        // code "1".
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"status\":\"error\"}"));
        TestSupport.startHttps(server);
        SendActivity activity = startWithPhoto();
        activity.findViewById(R.id.send_pic_btn).performClick();
        waitFor("the failure toast", () -> activity.getString(R.string.notice_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.take_pic_btn).performClick();
        answerCamera(activity, Activity.RESULT_OK);
        activity.findViewById(R.id.send_pic_btn).performClick();
        // The test waits until two rows are queued before shutting the server down, so the second
        // request has surely been answered first.
        waitFor("the unsent count", () -> unsentMessage(activity).contains("2"));
        server.shutdown();
        activity.findViewById(R.id.take_pic_btn).performClick();
        answerCamera(activity, Activity.RESULT_OK);
        activity.findViewById(R.id.send_pic_btn).performClick();

        // The expected text is the first string, then the count, then the last string; for three
        // rows that is first + "3" + last.
        String count = activity.getString(R.string.notice_sum_unsent_files_first) + 3 + activity.getString(R.string.notice_sum_unsent_files_last);
        waitFor("the unsent count", () -> count.equals(unsentMessage(activity)));
        List<UnsentData> rows = rows();
        assertEquals("500", rows.get(0).getErrCode());
        assertEquals("200", rows.get(1).getErrCode());
        assertEquals("0", rows.get(2).getErrCode());
        for (UnsentData row : rows) {
            assertEquals("1", row.getResendCode());
            assertTrue(new File(row.getFileName()).exists());
        }
    }

    @Test
    public void sendWithoutNetworkSavesTheRow() throws Exception {
        SendActivity activity = startWithPhoto();
        setNetwork(false);

        activity.findViewById(R.id.send_pic_btn).performClick();

        waitFor("the save toast", () -> activity.getString(R.string.notice_save_success).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the unsent count", () -> unsentMessage(activity).contains("1"));
        assertEquals("1", rows().get(0).getResendCode());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void unsentRowsAreResentWhenTheNetworkComesBack() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\"}"));
        server.enqueue(new MockResponse().setResponseCode(503));
        TestSupport.startHttps(server);
        File sent = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sent.jpg");
        File refused = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "refused.jpg");
        // Both files must be newly created for the test to go on; the rows hold only their paths.
        assertTrue(sent.createNewFile() && refused.createNewFile());
        queue(sent);
        queue(refused);
        // The network is off before the activity starts, so the start does no resend, which the
        // request count of 0 confirms.
        setNetwork(false);
        SendActivity activity = Robolectric.buildActivity(SendActivity.class).setup().get();
        assertEquals(0, server.getRequestCount());

        // Turning the network on resends the queue in row order. The first row gets the success
        // and the second gets 503, so the first row stays with resend code "0" and its file
        // deleted, and the second gets code "2", err code "503" and keeps its file. Only that
        // second row is still counted as unsent, hence the 1.
        setNetwork(true);

        String count = activity.getString(R.string.notice_sum_unsent_files_first) + 1 + activity.getString(R.string.notice_sum_unsent_files_last);
        waitFor("the refreshed count", () -> count.equals(unsentMessage(activity)));
        List<UnsentData> rows = rows();
        assertEquals("0", rows.get(0).getResendCode());
        assertFalse(sent.exists());
        assertEquals("2", rows.get(1).getResendCode());
        assertEquals("503", rows.get(1).getErrCode());
        assertTrue(refused.exists());
    }

    @Test
    public void resendAtStartAndOnTheNetworkCallbackUploadsEachRowOnce() throws Exception {
        // The first response is held back for one second, so that upload is still running while
        // the other trigger fires. The second response is there only to answer a duplicate upload,
        // which the final count of 1 rules out.
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\"}").setHeadersDelay(1, TimeUnit.SECONDS));
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\"}"));
        TestSupport.startHttps(server);
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "queued.jpg");
        assertTrue(photo.createNewFile());
        queue(photo);

        SendActivity activity;
        // Holding the monitor of AppDatabaseSingleton.class blocks any code that synchronizes on
        // that class object until this block ends. The start's resend and the network callback's
        // resend are therefore both pending when the lock is released.
        synchronized (AppDatabaseSingleton.class) {
            // The start's resend waits for the database while the network callback comes.
            activity = Robolectric.buildActivity(SendActivity.class).setup().get();
            setNetwork(false);
            // Going off and then on again fires the network-available callback a second time.
            setNetwork(true);
        }

        waitFor("the refreshed message", () -> activity.getString(R.string.notice_no_unsent_files).equals(unsentMessage(activity)));
        // One request, although two resends were triggered and two responses were queued.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void logoutRemovesTokenAndPhotoAndRestartsAtSignIn() throws Exception {
        SendActivity activity = startWithPhoto();
        File photo = activity.picFile;

        activity.findViewById(R.id.logout_btn).performClick();
        // With a photo taken and not sent, the dialog shows the logout confirmation followed by
        // the unsent warning.
        assertEquals(activity.getString(R.string.confirm_logout) + activity.getString(R.string.confirm_unsent), latestDialogMessage());
        // android.R.id.button1 is the id of an AlertDialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Idling runs the work that the click posted to the main looper before the asserts check
        // its effects.
        ShadowLooper.idleMainLooper();

        assertNull(Preferences.getPreferences(Preferences.PREFERENCE_KEY_AUTH_TOKEN));
        assertFalse(photo.exists());
        // Logout starts RestartActivity. Building that activity from the same intent is what leads
        // on to LoginActivity.
        Intent restart = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RestartActivity restarting = Robolectric.buildActivity(RestartActivity.class, restart).setup().get();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(restarting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toSystemOpensTheServerInAViewer() {
        // No photo or fix is needed; the @Before already granted every permission.
        SendActivity activity = Robolectric.buildActivity(SendActivity.class).setup().get();

        activity.findViewById(R.id.to_system_btn).performClick();

        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://localhost", view.getDataString());
    }

    @Test
    public void backAsksWithTheUnsentWarningAndOkEndsTheTask() throws Exception {
        SendActivity activity = startWithPhoto();

        activity.getOnBackPressedDispatcher().onBackPressed();
        // As with logout, the back confirmation is followed by the unsent warning because a photo
        // is pending.
        assertEquals(activity.getString(R.string.confirm_finish) + activity.getString(R.string.confirm_unsent), latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }
}
