/*
 * These tests check how SendActivity starts up: it asks for the camera permission and then the
 * location permission, handles a denial with or without the rationale, and turns location on
 * through the settings screen. They also check that the current location is shown and followed,
 * and that a photo taken gets the fix in its EXIF data and changes the buttons. Each test begins
 * from a fresh process. start() builds the activity and idles the main looper so that its posted
 * start-up steps run. Location fixes, camera answers and permission answers are fed in by hand
 * through TestSupport and the shadows. photoAfterFix is package-private so that
 * SendActivitySendTest can reuse it.
 */
package jp.co.selnenex.nomisendphoto.activities;

import static jp.co.selnenex.nomisendphoto.TestSupport.answerCamera;
import static jp.co.selnenex.nomisendphoto.TestSupport.answerCameraAfterRecreation;
import static jp.co.selnenex.nomisendphoto.TestSupport.grantAll;
import static jp.co.selnenex.nomisendphoto.TestSupport.latestDialogMessage;
import static jp.co.selnenex.nomisendphoto.TestSupport.locationManager;
import static jp.co.selnenex.nomisendphoto.TestSupport.networkCallbackCount;
import static jp.co.selnenex.nomisendphoto.TestSupport.simulateFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.co.selnenex.nomisendphoto.R;
import jp.co.selnenex.nomisendphoto.TestSupport;

/** SendActivity's start-up chain, current location and taking a photo (jobs 5-7). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendActivityTest {

    @Before
    public void newProcess() throws Exception {
        TestSupport.newProcess();
    }

    private static SendActivity start() {
        SendActivity activity = Robolectric.buildActivity(SendActivity.class).setup().get();
        // Idling runs the steps that the start posts to the main looper, such as the first
        // permission request, before the test inspects them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** With every permission: a GPS fix of the given age, then a photo that the camera answers. */
    static SendActivity photoAfterFix(double latitude, double longitude, long ageMillis, int cameraResult) throws Exception {
        grantAll();
        SendActivity activity = start();
        simulateFix(latitude, longitude, ageMillis);
        activity.findViewById(R.id.take_pic_btn).performClick();
        answerCamera(activity, cameraResult);
        return activity;
    }

    private static void answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, all of them the same, so a single call answers the
        // whole request.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application first makes the later permission checks agree
            // with the result passed to the callback.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The callback is given the original request code, so the activity takes it as the answer
        // to its own request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Idling lets the activity go on to its next step, such as the location request that
        // follows the camera permission.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startChainAsksCameraThenLocationThenFollowsTheLocation() {
        SendActivity activity = start();
        assertEquals(Manifest.permission.CAMERA, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);

        simulateFix(35.6812345, 139.7671234, 0);
        // The fix is shown rounded to six decimals: 35.6812345 becomes "35.681235" and 139.7671234
        // becomes "139.767123".
        assertTrue(text(activity, R.id.now_location_txt), text(activity, R.id.now_location_txt).startsWith(
                activity.getString(R.string.notice_get_location_success) + "35.681235 , 139.767123"));
        // The looper clock moves on three seconds before the second fix, and the display then
        // shows it as "35.7 , 139.8", without trailing zeros.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        simulateFix(35.7, 139.8, 0);
        assertTrue(text(activity, R.id.now_location_txt).contains("35.7 , 139.8"));
    }

    @Test
    public void noFixWithinTheRequestShowsGetLocationFailed() {
        grantAll();
        SendActivity activity = start();

        // No fix is fed in, so once three seconds pass the current-location request has ended with
        // no result and the failure text is shown.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertTrue(text(activity, R.id.now_location_txt).startsWith(activity.getString(R.string.notice_get_location_failed)));
    }

    @Test
    public void deniedCameraAsksAgainAfterTheRationaleElseCloses() {
        SendActivity activity = start();
        // With the rationale on, a denial shows need_permission_camera, and OK asks for the camera
        // again. With it off, a denial shows set_permission_camera, and OK finishes the activity.
        Shadows.shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.need_permission_camera), latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Manifest.permission.CAMERA, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Shadows.shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.set_permission_camera), latestDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationOffOpensTheSettingsAndItsResultDecides() {
        grantAll();
        // Location is off before the start, so the settings check asks for a resolution. The
        // shadow records it as an intent-sender request and as a started location-settings
        // activity.
        Shadows.shadowOf(locationManager()).setLocationEnabled(false);
        SendActivity activity = start();
        ShadowActivity.IntentSenderRequest resolution = Shadows.shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(activity).getNextStartedActivity().getAction());

        // Cancelling the resolution shows the location_disabled dialog and registers no location
        // listener.
        activity.onActivityResult(resolution.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.location_disabled), latestDialogMessage());
        assertTrue(Shadows.shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        Shadows.shadowOf(locationManager()).setLocationEnabled(true);
        // Location is turned on first, so the RESULT_OK answer leads to location updates being
        // registered.
        activity.onActivityResult(resolution.requestCode, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertFalse(Shadows.shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void takenPhotoGetsTheFreshFixInItsExifAndCanBeSent() throws Exception {
        SendActivity activity = photoAfterFix(35.6812345, 139.7671234, 0, Activity.RESULT_OK);

        assertTrue(text(activity, R.id.photo_location_txt).startsWith(activity.getString(R.string.notice_photo_location_success) + "35.681235 , 139.767123"));
        ExifInterface exif = new ExifInterface(activity.picFile.getAbsolutePath());
        // The EXIF coordinates must match the fix to within 1e-6 degrees.
        assertEquals(35.6812345, exif.getLatLong()[0], 1e-6);
        assertEquals(139.7671234, exif.getLatLong()[1], 1e-6);
        Button take = activity.findViewById(R.id.take_pic_btn);
        assertEquals(activity.getString(R.string.btn_txt_retake_pic), take.getText().toString());
        // After a photo the take button reads "retake" and turns nomi_green; the cancelled-camera
        // test checks the opposite, nomi_orange and the first label.
        assertEquals(activity.getColor(R.color.nomi_green), ((ColorDrawable) take.getBackground()).getColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_pic_btn).getVisibility());
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedReachesTheNewOne() throws Exception {
        grantAll();
        ActivityController<SendActivity> controller = Robolectric.buildActivity(SendActivity.class).setup();
        simulateFix(35.6812345, 139.7671234, 0);
        controller.get().findViewById(R.id.take_pic_btn).performClick();

        // The camera answers only after the activity is recreated, and the new instance must show
        // the photo's location and the send button.
        SendActivity activity = answerCameraAfterRecreation(controller);

        assertTrue(text(activity, R.id.photo_location_txt).startsWith(activity.getString(R.string.notice_photo_location_success) + "35.681235 , 139.767123"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_pic_btn).getVisibility());
        // After recreation, networkCallbackCount must be 1, not one for each instance.
        assertEquals(1, networkCallbackCount());
    }

    @Test
    public void cancelledCameraShowsNoImageAndHidesSend() throws Exception {
        SendActivity activity = photoAfterFix(35.6812345, 139.7671234, 0, Activity.RESULT_CANCELED);

        assertNull(activity.picFile);
        // The preview falls back to the noimage drawable resource.
        assertEquals(R.drawable.noimage, Shadows.shadowOf(((android.widget.ImageView) activity.findViewById(R.id.photo_preview)).getDrawable()).getCreatedFromResId());
        Button take = activity.findViewById(R.id.take_pic_btn);
        assertEquals(activity.getString(R.string.btn_txt_take_pic), take.getText().toString());
        assertEquals(activity.getColor(R.color.nomi_orange), ((ColorDrawable) take.getBackground()).getColor());
        assertEquals(View.GONE, activity.findViewById(R.id.send_pic_btn).getVisibility());
    }

    @Test
    public void staleLastFixMakesACurrentRequest() throws Exception {
        SendActivity activity = photoAfterFix(35.0, 139.0, 60000, Activity.RESULT_OK);
        // The fix is 60000 ms old, so the photo gets no location at first. The fresh fix fed in
        // next is the one the photo location text then shows.
        assertEquals("", text(activity, R.id.photo_location_txt));
        simulateFix(36.5, 140.5, 0);

        assertTrue(text(activity, R.id.photo_location_txt).contains("36.5 , 140.5"));
    }

    @Test
    public void zeroCoordinateShowsUnknownAndWritesNoGpsTags() throws Exception {
        SendActivity activity = photoAfterFix(0.0, 139.7671234, 0, Activity.RESULT_OK);

        // A latitude of exactly 0.0 is shown as "不明", and the file gets no GPS latitude tag,
        // although the longitude is a real value.
        assertTrue(text(activity, R.id.photo_location_txt).startsWith(activity.getString(R.string.notice_photo_location_success) + "不明"));
        assertNull(new ExifInterface(activity.picFile.getAbsolutePath()).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
    }
}
