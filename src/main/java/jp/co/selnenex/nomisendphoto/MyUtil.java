/*
 * Static helpers used across the app: network and airplane-mode checks read Android system
 * services and settings, file creation times are turned into text, location coordinates are
 * rounded, and blank strings are detected. No method keeps state, so they can be called in any
 * order wherever a Context is available.
 */
package jp.co.selnenex.nomisendphoto;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Date;

/**
 * 汎用的な処理群
 * */
public class MyUtil {

    /**
     * Selector values for the kind argument of getLatLon; any other value leaves the coordinate at
     * 0.0 before rounding.
     */
    public static final int LAT = 1;
    public static final int LON = 2;

    // ------------------- ネットワーク

    /**
     * ネットワークの接続状況を確認する
     * @return true:つながっている、 false:つながっていない
     * */
    public static boolean checkNetwork(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any capabilities object for the active network counts as connected; the code does not
        // test for internet or validated capability, so a network without internet access still
        // yields true.
        NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());

        if (nc != null) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    // ------------------- 飛行機モード

    /**
     * 飛行機モードの状態を調べる
     * @return true:飛行機モード中、false:飛行機モードではない
     * */
    public static boolean checkAirplaneMode(Context context){
        String result = Settings.System.getString(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
        // Airplane mode counts as on only when the setting reads exactly "1".
        return result.equals("1");
    }

    // ------------------- ファイル

    /**
     * ファイルのcreationTimeを返す
     * @param file 日時を取得するファイル
     * @return ファイルのcreationTime
     * */
    public static String getCreationDateStr(File file){
        String result;

        try{
            Path path = file.toPath();
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
            FileTime fileTime = attributes.creationTime();
            SimpleDateFormat fileTimeFormat = new SimpleDateFormat(Application.DATE_FORMAT);
            result = fileTimeFormat.format(new Date(fileTime.toMillis()));
        }catch (Exception e){
            Log.d("getCreationDateStr Exeption",e.getLocalizedMessage());
            // Any failure while reading attributes or formatting is logged and becomes an empty
            // string, so callers must treat "" as no date.
            result = "";
        }

        return result;
    }

    // ------------------- 緯度経度

    /**
     * 緯度または経度を小数点以下6桁に丸めて返す
     * */
    public static double getLatLon(Location location, int kind){
        if(location == null){
            return 0.0;
        }

        double result = 0.0;

        if(kind == LAT){
            result = location.getLatitude();
        }else if(kind == LON){
            result = location.getLongitude();
        }

        // Multiplying by one million, rounding to a long and dividing back keeps six decimals,
        // e.g. 35.68123456 becomes 35681234.56, rounds to 35681235, then 35.681235.
        result = Math.round(result * 1000000) / 1000000.0;

        return result;

    }


    // ------------------- string

    public static boolean isZeroLength(String s){
        boolean result = false;
        // True for null, empty or whitespace-only input, e.g. "  " trims to length zero.
        if(s == null || s.length() == 0 || s.trim().length() == 0){
            result = true;
        }
        return  result;
    }
}
