/*
 * Plays the launcher's part under Robolectric. start resolves the launcher activity, then
 * repeatedly builds the activity named by the current intent and waits for it to start another
 * one. printTexts walks the final window's views recursively, and the decor view is drawn into a
 * bitmap.
 */
package jp.co.selnenex.nomisendphoto;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start (README): does the phone launcher's part under Robolectric. It resolves the manifest's
 * MAIN/LAUNCHER activity, creates and resumes it, follows the screens the app opens by itself,
 * prints the texts of the screen it lands on and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        // Puts the resolved class name on the intent, so the loop can load that class by name.
        intent.setClassName(context, launcher.activityInfo.name);

        Activity activity = null;
        // Ends when a screen starts nothing more, so intent is null, or after five screens, so a
        // chain of redirects cannot keep the test running.
        for (int i = 0; intent != null && i < 5; i++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Polls up to 50 times at 100 ms, about five seconds, and runs queued main-looper work
            // on each pass so background work can post the next startActivity.
            for (int w = 0; w < 50 && Shadows.shadowOf(activity).peekNextStartedActivity() == null; w++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // Takes the started intent off the queue. A null here ends the loop, leaving activity
            // as the last screen.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // Sized to the decor view's current width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A field with no text prints its hint in brackets instead, so empty inputs still show
            // up.
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
