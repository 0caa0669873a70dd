/*
 * Drives MainActivity under Robolectric. TestSupport's helpers play the user, location service,
 * camera app and network, and a MockWebServer answers as the upload server. Each test begins with
 * newProcess, so the database singleton and FileProvider roots from earlier tests are dropped, and
 * the server is shut down afterwards. The tests cover the location text and permission paths, the
 * EXIF position of a new photo, the upload request, and photos held while offline or after a
 * failed send, then sent once the network returns.
 */
package jp.co.selnenex.nomisendphoto;

import static jp.co.selnenex.nomisendphoto.TestSupport.answerCamera;
import static jp.co.selnenex.nomisendphoto.TestSupport.answerCameraAfterRecreation;
import static jp.co.selnenex.nomisendphoto.TestSupport.grantAll;
import static jp.co.selnenex.nomisendphoto.TestSupport.latestDialogMessage;
import static jp.co.selnenex.nomisendphoto.TestSupport.locationManager;
import static jp.co.selnenex.nomisendphoto.TestSupport.networkCallbackCount;
import static jp.co.selnenex.nomisendphoto.TestSupport.setNetwork;
import static jp.co.selnenex.nomisendphoto.TestSupport.simulateFix;
import static jp.co.selnenex.nomisendphoto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The second screen: location, take photo, send, hold and resend (jobs 14-16). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * One server per test instance. Tests that never call startHttps leave it unstarted.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void newProcess() throws Exception {
        TestSupport.newProcess();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * setup() runs create, start and resume. Idling the main looper afterwards runs the work that
     * was posted during startup.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Grants every permission and posts a fix fixAgeMillis old before the screen starts, then taps
     * btn1 and answers the camera with a written JPEG. The age decides whether the photo gets a
     * position: 0 does, 11000 does not.
     */
    private static MainActivity startWithPhoto(long fixAgeMillis) throws Exception {
        grantAll();
        simulateFix(35.6812345, 139.7671234, fixAgeMillis);
        MainActivity activity = start();
        activity.findViewById(R.id.btn1).performClick();
        answerCamera(activity, Activity.RESULT_OK);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void locationAsksPermissionThenShowsTheLastFixAndUpdates() {
        simulateFix(35.6812345, 139.7671234, 0);
        MainActivity activity = start();
        // Without granted permissions the screen asks at start, and fine location must be the
        // first permission requested.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        grantAll();
        // The result is delivered by hand because Robolectric only records permission requests and
        // does not answer them.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertTrue(text(activity, R.id.nowLocationTxt).startsWith("直近の緯度経度　35.6812345 , 139.7671234 ("));
        // Lets three seconds of main-looper time pass before the second fix, which must then
        // replace the shown position.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        simulateFix(35.7, 139.8, 0);
        assertTrue(text(activity, R.id.nowLocationTxt).startsWith("直近の緯度経度　35.7 , 139.8 ("));
    }

    @Test
    public void finallyDeniedLocationClosesTheScreenInsteadOfAskingAgain() {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();

        // Denying both permissions must finish the screen instead of starting another request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
    }

    @Test
    public void noEnabledProviderShowsTheDialogThatClosesTheScreen() {
        grantAll();
        // Location is turned off for the whole device while permissions are granted.
        Shadows.shadowOf(locationManager()).setLocationEnabled(false);
        MainActivity activity = start();

        assertEquals("端末の位置情報設定をONにしてからご利用ください。", latestDialogMessage());
        // button1 is the dialog's positive button. Tapping it must close the screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoGetsTheFreshFixInItsExifAndIsPreviewed() throws Exception {
        MainActivity activity = startWithPhoto(0);

        assertTrue(text(activity, R.id.photoLocationTxt).startsWith("写真緯度経度　35.6812345 、 139.7671234 ("));
        // The latitude read back from the file's EXIF must match the fix to within 1e-6 degrees.
        assertEquals(35.6812345, new ExifInterface(activity.picFile.getAbsolutePath()).getLatLong()[0], 1e-6);
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedReachesTheNewOne() throws Exception {
        grantAll();
        simulateFix(35.6812345, 139.7671234, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btn1).performClick();

        // The result is held in the activity result registry while the old instance is stopped,
        // and the recreated instance must show the photo.
        MainActivity activity = answerCameraAfterRecreation(controller);

        assertTrue(text(activity, R.id.photoLocationTxt).startsWith("写真緯度経度　35.6812345 、 139.7671234 ("));
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());
        // Exactly one network callback may remain registered once the old instance is gone and the
        // new one is running.
        assertEquals(1, networkCallbackCount());
    }

    @Test
    public void fixOlderThanTenSecondsGivesTheUnknownText() throws Exception {
        // 11000 ms is past the ten-second limit, so the text says unknown and no GPS latitude tag
        // is written.
        MainActivity activity = startWithPhoto(11000);

        assertEquals("写真緯度経度　不明", text(activity, R.id.photoLocationTxt));
        assertEquals(null, new ExifInterface(activity.picFile.getAbsolutePath()).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
    }

    @Test
    public void sendUploadsThePhotoAndShowsTheServersAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("stored 1-photo.jpg"));
        TestSupport.startHttps(server);
        MainActivity activity = startWithPhoto(0);
        String name = activity.picFile.getName();

        activity.findViewById(R.id.btn3).performClick();

        waitFor("the answer", () -> text(activity, R.id.unsentMsgTxt).equals("stored 1-photo.jpg"));
        RecordedRequest upload = server.takeRequest();
        // The request must reach the host name and path the app sends uploads to.
        assertEquals("upload-server.example", upload.getHeader("Host"));
        assertEquals("/photo-system/test/geopic-upload", upload.getPath());
        // Splitting on the file part's header gives two pieces only when the body names this file
        // exactly once.
        assertEquals(2, upload.getBody().readUtf8().split("name=\"file\"; filename=\"" + name + "\"", -1).length);

        // After a successful send no file is left, so a second tap has nothing to upload.
        activity.findViewById(R.id.btn3).performClick();
        assertEquals("ファイルが有りません", text(activity, R.id.unsentMsgTxt));
    }

    @Test
    public void photoHeldWithoutNetworkOrOnFailureIsSentWhenTheNetworkComesBack() throws Exception {
        MainActivity activity = startWithPhoto(0);
        File first = activity.picFile;
        // Offline, the tap holds the photo and says it will be sent once connected.
        setNetwork(false);
        activity.findViewById(R.id.btn3).performClick();
        assertEquals("ネットワークに接続されていません。接続されたら送信します。", text(activity, R.id.unsentMsgTxt));

        // Reconnecting starts a send while the server is not started yet, so the send fails and
        // the photo stays held.
        setNetwork(true);
        waitFor("the failure", () -> text(activity, R.id.unsentMsgTxt).startsWith("送信失敗!!"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("stored"));
        TestSupport.startHttps(server);
        // Dropping and restoring the network again triggers the next resend. The 500 answer keeps
        // the first photo in reserveFiles and shows the status with the server's reason.
        setNetwork(false);
        setNetwork(true);
        waitFor("the refused answer held", () -> text(activity, R.id.unsentMsgTxt).equals("送信失敗!! あとで送信を試みます。500 Server Error"));
        assertTrue(activity.reserveFiles.contains(first));
        // A third reconnect sends the held photo, which meets the queued "stored" answer and is
        // then removed from reserveFiles.
        setNetwork(false);
        setNetwork(true);

        waitFor("the answer", () -> text(activity, R.id.unsentMsgTxt).equals("stored"));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("filename=\"" + first.getName() + "\""));
        assertFalse(activity.reserveFiles.contains(first));
    }
}
