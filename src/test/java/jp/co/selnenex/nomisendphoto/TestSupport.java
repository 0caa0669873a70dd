package jp.co.selnenex.nomisendphoto;

import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** What the phone, its user and the camera app do in the tests, and waits for the app's worker threads. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the server on this machine's https port with a new certificate for localhost and
     * upload-server.example, which the phone's default trust store is made to hold.
     */
    public static void startHttps(MockWebServer server) throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost").addSubjectAlternativeName("upload-server.example").build();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stand-in", certificate.certificate());
        File file = File.createTempFile("truststore", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setProtocolNegotiationEnabled(false);
        server.start(443);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Intent waitForStartedActivity(Activity activity) {
        waitFor("a started activity", () -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    public static void setNetwork(boolean connected) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setDefaultNetworkActive(connected);
    }

    public static void grantAll() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /** A GPS fix taken ageMillis ago, delivered to the listeners and kept as the last one. */
    public static void simulateFix(double latitude, double longitude, long ageMillis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis() - ageMillis);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(locationManager()).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** The camera app's part: writes a JPEG behind EXTRA_OUTPUT (on OK) and returns the result. */
    public static void answerCamera(Activity activity, int resultCode) throws Exception {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        if (resultCode == Activity.RESULT_OK) {
            writePhoto(activity, request.intent);
        }
        Shadows.shadowOf(activity).receiveResult(request.intent, resultCode, new Intent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * The same when the activity is recreated while the camera covers it (a rotation): the result
     * waits for the new instance, which gets it as it starts and is returned.
     */
    public static <T extends ComponentActivity> T answerCameraAfterRecreation(ActivityController<T> controller) throws Exception {
        ShadowActivity.IntentForResult request = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult();
        writePhoto(controller.get(), request.intent);
        controller.pause().stop();
        controller.get().getActivityResultRegistry().dispatchResult(request.requestCode, Activity.RESULT_OK, new Intent());
        T activity = controller.recreate().start().resume().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void writePhoto(Activity activity, Intent camera) throws Exception {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    public static int networkCallbackCount() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .getNetworkCallbacks().size();
    }

    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * Robolectric keeps static fields from test to test but gives each test new app folders: the
     * app's database and FileProvider's roots, kept for the process, are let go.
     */
    public static void newProcess() throws Exception {
        Field instance = AppDatabaseSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
