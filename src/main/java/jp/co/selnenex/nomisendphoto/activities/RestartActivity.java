/*
 * Restarts the app. createIntent builds a new-task, clear-task intent for this activity, and its
 * onCreate opens the package's launch screen with the same flags and then finishes, so no screen
 * from the old task remains.
 */
package jp.co.selnenex.nomisendphoto.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * アプリを再起動する（ランチャーの画面を新しいタスクで開き直す）
 */
public class RestartActivity extends Activity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, RestartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
