/*
 * Base for the app's activities; it intercepts the back button with an OK/Cancel dialog instead of
 * closing the screen. Subclasses can override getFinishConfMsg to change the dialog text and
 * appFinish to change what OK does. The callback is registered in onCreate, so a subclass must
 * call super.onCreate for the dialog to appear.
 */
package jp.co.selnenex.nomisendphoto.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.selnenex.nomisendphoto.R;

/**
 * 全Activityクラスの基礎となる
 * */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 戻るボタン押下時のConfirmメッセージ
     * */
    protected String getFinishConfMsg(){
        return getString(R.string.confirm_finish);
    }

    /**
     * アプリを終了する
     * */
    protected void appFinish(){
        Log.d("appFinish","BaseActivity");
        finishAndRemoveTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is created enabled, so the default back handling does not run while this
        // activity is shown; Cancel has no listener and only dismisses the dialog.
        getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true) {
                    public void handleOnBackPressed() {
                        Log.d("BackTest","OnBackPressedCallback");
                        new AlertDialog.Builder(BaseActivity.this)
                                .setTitle(getString(R.string.confirm_finish_title))
                                .setMessage(getFinishConfMsg())
                                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which){
                                        appFinish();
                                    }
                                })
                                .setNegativeButton(getString(R.string.button_cancel),null)
                                .show();
                    }
                });

        String s = String.valueOf(R.string.app_name);
    }
}
