/*
 * Writes error messages to logcat and appends them to a text file under the app's external files
 * directory, each tagged with a timestamp and the app's version name and followed by any
 * exception's stack trace and cause chain. logging gets the file through getLogFile with creation
 * switched on. getLogFile takes its path from getLogFilePath, which also creates the directory,
 * and starts a new file with a header of creation time and device details. The public getLogFile
 * looks up the same path without creating the file.
 */
package jp.co.selnenex.nomisendphoto.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import jp.co.selnenex.nomisendphoto.Application;
import jp.co.selnenex.nomisendphoto.R;

/**
 * エラーログ
 */
public class ErrorLogUtil {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ErrorLogUtil(){
    }

    /**
     * エラーログ生成
     * @param msg   ログ用文言
     */
    public static void logging(final String msg){
        // Passes no exception, so only the single message line is written.
        logging(msg, null);
    }

    /**
     * エラーログ生成
     * @param msg        ログ用文言
     * @param exception  例外データ
     */
    public static void logging(String msg, Throwable exception){
        // A null message becomes empty so the concat calls further down do not throw
        // NullPointerException.
        if(msg == null) msg = "";

        Log.e("ErrorLog", msg);
        if(exception != null) {
            //例外を出力
            System.out.println("Exception : "+ exception.getMessage());
            exception.printStackTrace();
        }

        // アプリケーションコンテキストの取得
        final Context context = Application.getContext();
        PackageInfo packageInfo = null;

        // パッケージ情報の取得
        try {
            // The version name is needed for every file line; if the package lookup fails the
            // method returns after the logcat output and before touching the file.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // ログファイル取得／ログ出力
        try {
            // Passing true makes getLogFile create the file with its header first; null comes back
            // only when the directory cannot be made, and then nothing is written.
            File file = ErrorLogUtil.getLogFile(context, true);
            if(file != null && file.exists()){
                // Append mode keeps the header and earlier entries.
                FileOutputStream fos = new FileOutputStream(file, true);
                PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));

                // Line layout is the time in Application.DATE_FORMAT, "/", the version name, " :
                // ", then the message.
                pw.println("" + new SimpleDateFormat(Application.DATE_FORMAT, Locale.JAPAN).format(Calendar.getInstance().getTime())
                                    .concat("/").concat(packageInfo.versionName)
                                    .concat(" : ").concat(msg));

                if(exception != null) {
                    //例外を出力
                    pw.println("Exception : "+ exception.getMessage());
                    // 各スタックトレースを出力
                    loggingException(pw, exception);
                }
                // Flushing then closing pushes the buffered text through the UTF-8 writer into the
                // file.
                pw.flush();
                pw.close();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each frame becomes a tab, class, "#", method, ":" and line number; the method then recurses
     * into getCause under a "Cause : " line, so the outermost exception comes first and each
     * nested cause follows until getCause returns null.
     */
    private static void loggingException(PrintWriter pw, Throwable exception){
        exception.printStackTrace();      //printStackTraceで例外の発生場所を明示

        for(StackTraceElement stackTraceElement : exception.getStackTrace()) {
            pw.println("\t".concat(stackTraceElement.getClassName())
                    .concat("#").concat(stackTraceElement.getMethodName())
                    .concat(":").concat(String.valueOf(stackTraceElement.getLineNumber())));
        }

        if(exception.getCause() != null){
            pw.println("Cause : ");
            loggingException(pw, exception.getCause());
        }
    }

    /**
     * エラーログファイル取得
     * @param context  コンテキスト
     * @return         ログファイル
     */
    public static File getLogFile(final Context context){
        // Does not create the file, so the result may name a file that does not exist yet; it is
        // null when getLogFilePath cannot make the directory.
        return ErrorLogUtil.getLogFile(context, false);
    }

    /**
     * エラーログファイル取得
     * @param context  コンテキスト
     * @param createFlg ファイル未作成の場合に作成するかどうか
     * @return         ログファイル
     */
    private static File getLogFile(final Context context, boolean createFlg){
        File file = null;

        String errorLogFilePath = getLogFilePath(context);
        if(errorLogFilePath == null) return null;

        file = new File(errorLogFilePath);
        // The file is written only when missing, with creation time, device, model and SDK level
        // plus a blank line. On a write failure the File is still returned, and logging's exists()
        // check then skips writing.
        if(createFlg){
            try {
                if(!file.exists()) {
                    FileOutputStream fos = new FileOutputStream(file);
                    PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
                    pw.println("create log file " + new SimpleDateFormat(Application.DATE_FORMAT, Locale.JAPAN).format(Calendar.getInstance().getTime()));
                    pw.println("[DEVICE]" + Build.DEVICE);
                    pw.println("[MODEL]" + Build.MODEL);
                    pw.println("[SDK]" + Build.VERSION.SDK_INT);
                    pw.println();
                    pw.flush();
                    pw.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * ログファイルパス取得
     * @param context コンテキスト
     * @return ログファイルパス
     */
    private static String getLogFilePath(final Context context) {
        // The resource text is joined straight onto the external files path and "log.txt" is
        // joined straight onto the result, so the resource must supply the leading and trailing
        // separators.
        String filePath = context.getExternalFilesDir(null) + context.getString(R.string.path_error_log);
        File dir = new File(filePath);
        if (!dir.exists()) {
            // Returning null here makes both getLogFile overloads return null.
            if (!dir.mkdirs()) {
                Log.e(Application.TAG_NAME, "make directory failed");
                return null;
            }
        }

        return filePath + "log.txt";
    }
}
