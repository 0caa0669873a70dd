/*
 * Sign-in screen that authenticates through the shared Auth instance and then replaces itself with
 * SendActivity. onCreate picks a path from the network state and saved preferences: with a network
 * and a saved email and password it logs in automatically; without a network but with a saved
 * token it skips the form; otherwise it shows the form. LoginTask runs authentication on a single
 * worker thread between a non-cancelable progress dialog and a main-thread result step. On success
 * it stores the token and credentials in preferences for the next start.
 */
package jp.co.selnenex.nomisendphoto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.selnenex.nomisendphoto.MyUtil;
import jp.co.selnenex.nomisendphoto.R;
import jp.co.selnenex.nomisendphoto.common.ErrorLogUtil;
import jp.co.selnenex.nomisendphoto.common.Preferences;
import jp.co.selnenex.nomisendphoto.common.ProgressDialog;
import jp.co.selnenex.nomisendphoto.model.Auth;

public class LoginActivity extends BaseActivity{

    /**
     * Runs one login attempt; a new instance is needed per attempt, since execute shuts its
     * executor down after the single submitted job.
     */
    private static class LoginTask{
        LoginActivity activity;

        private String password;
        private String email;

        /**
         * errMsg and result are written by TaskRun on the worker thread and read by onPostExecute
         * after the hand-off to the main thread.
         */
        String errMsg = "";
        boolean result = false;

        ProgressDialog progressDialog;

        ExecutorService executorService;

        public LoginTask(LoginActivity activity, String email, String password){
            super();

            this.activity = activity;
            this.email = email;
            this.password = password;

            executorService = Executors.newSingleThreadExecutor();
        }

        void onPreExecute(){
            progressDialog = ProgressDialog.newInstance(activity.getString(R.string.progress_msg_sign_in));
            // Not cancelable, so the form cannot be used while the request runs; it is dismissed
            // only in onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show(activity.getSupportFragmentManager(), "LogIn");
        }

        public void execute(){
            // Without a network the attempt ends here with a toast, before any dialog is shown or
            // job submitted.
            if (!MyUtil.checkNetwork(activity)) {
                Toast.makeText(activity,R.string.notice_no_connect,Toast.LENGTH_SHORT).show();
                return;
            }

            onPreExecute();
            executorService.submit(new TaskRun());
            // Shutdown lets the submitted job finish and then ends the worker thread.
            executorService.shutdown();
        }

        void onPostExecute(boolean result){

            // Skips all UI work if the activity is already finishing when the result arrives.
            if(activity != null && !activity.isFinishing()){
                if(result){
                    Intent intent = new Intent(activity, SendActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the login screen from the task, so back
                    // from SendActivity does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }else{
                    Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
                }

                progressDialog.dismiss();
            }
        }

        private class TaskRun implements Runnable{
            @Override
            public void run(){
                try {
                    Auth auth = Auth.getInstance();
                    auth.setIdentification(email, password);

                    Log.d("AuthProsess", "authentication呼び出し");

                    // Called on the worker thread rather than the main thread; if it throws,
                    // result stays false and the catch sets the message.
                    result = auth.authentication();

                    Log.d("AuthProsess", "authentication結果");

                    if (result) {
                        Log.d("AuthProsess", "result success");

                        Preferences.setPreferences(Preferences.PREFERENCE_KEY_AUTH_TOKEN, auth.getToken());
                        Preferences.setPreferences(Preferences.PREFERENCE_KEY_AUTH_EMAIL, email);
                        Preferences.setPreferences(Preferences.PREFERENCE_KEY_AUTH_PASSWORD, password);
                    } else {
                        Log.d("AuthProsess", "result failed");
                        errMsg = activity.getString(R.string.error_login);
                    }
                }catch (Exception e){
                    ErrorLogUtil.logging(e.getMessage(),e);
                    Log.d("AuthErr", "" + e.getMessage());
                    // The exception message becomes the text of the failure toast.
                    errMsg = e.getMessage();
                }

                // Posting to the main looper moves onPostExecute onto the UI thread, where the
                // dialog, toast and activity start must run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        String tkn = Preferences.getPreferences(Preferences.PREFERENCE_KEY_AUTH_TOKEN);
        String email = Preferences.getPreferences(Preferences.PREFERENCE_KEY_AUTH_EMAIL);
        String password = Preferences.getPreferences(Preferences.PREFERENCE_KEY_AUTH_PASSWORD);
        Intent intent;

        // With a network, saved credentials trigger an automatic login; the form below is still
        // built, so it sits behind the progress dialog and stays if login fails.
        if(MyUtil.checkNetwork(this)){
            //通信有り
            if(!MyUtil.isZeroLength(email) && !MyUtil.isZeroLength(password)){
                Log.d("初期","通信有り、email有り");
                new LoginTask(this, email,password).execute();
            }else{
                Log.d("初期","通信有り、email無し");
            }
        }else{
            //通信なし
            Toast.makeText(this,getString(R.string.notice_no_connect),Toast.LENGTH_SHORT).show();

            // Offline with a saved token, the token is reused without contacting the server and
            // the return skips building the form.
            if(!MyUtil.isZeroLength(tkn)){
                Log.d("初期","通信無し、トークン有り");
                Auth auth = Auth.getInstance();
                auth.setToken(tkn);

                intent = new Intent(this, SendActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }else{
                Log.d("初期","通信無し、トークン無し");
            }
        }

        setContentView(R.layout.activity_login);

        // プリファレンスの値をFormに設定
        ((EditText) findViewById(R.id.ActivityLogin_Text_Email)).setText(email);
        ((EditText) findViewById(R.id.ActivityLogin_Text_Password)).setText(password);

        findViewById(R.id.ActivityLogin_Button_Login).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 入力チェック
                    EditText edittxt_email = findViewById(R.id.ActivityLogin_Text_Email);
                    EditText edittxt_password = findViewById(R.id.ActivityLogin_Text_Password);
                    String email = edittxt_email.getText().toString();
                    String password = edittxt_password.getText().toString();

                    // Email is checked first, so at most one field shows an error per tap; only
                    // emptiness is tested, so whitespace-only input still reaches authentication.
                    if (email.length() == 0) {
                        edittxt_email.setError(getString(R.string.error_input));
                    } else if (password.length() == 0) {
                        edittxt_password.setError(getString(R.string.error_input));
                    } else {
                        new LoginTask(LoginActivity.this, email, password).execute();
                    }
                }
            }
        );

        // permission確認回数をログ出力
        String checkCount = Preferences.getPreferences(Preferences.PREFERENCE_KEY_PERMISSION_CHECK_COUNT);
        // A null count means none was ever stored, and it is logged as the text NULL.
        if(checkCount == null){
            Log.d("PermCheckCount", "NULL");
        }else{
            Log.d("PermCheckCount", checkCount);
        }
    }
}
