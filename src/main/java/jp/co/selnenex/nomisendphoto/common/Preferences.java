/*
 * Keeps string values in one private SharedPreferences file named by R.string.preference_name,
 * reached through the application context from Application. Each method opens that file afresh, so
 * the three methods share no state other than the stored data. The constants are the key strings
 * callers pass in.
 */
package jp.co.selnenex.nomisendphoto.common;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.selnenex.nomisendphoto.Application;
import jp.co.selnenex.nomisendphoto.R;

public class Preferences {

    public static final String PREFERENCE_KEY_AUTH_EMAIL = "preferemce_key_auth_email";
    public static final String PREFERENCE_KEY_AUTH_PASSWORD = "preferemce_key_auth_password";
    public static final String PREFERENCE_KEY_AUTH_TOKEN = "preferemce_key_auth_token";
    public static final String PREFERENCE_KEY_LAST_SYNC = "preferemce_key_last_sync";
    public static final String PREFERENCE_KEY_LAST_UPLOAD = "preferemce_key_last_upload";
    public static final String PREFERENCE_KEY_PERMISSION_CHECK_COUNT = "preferemce_key_permission_check_count";

    public static void setPreferences(String key, String value) {
        Context context = Application.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // apply changes the in-memory value at once and writes to disk in the background, so a
        // getPreferences call right afterward already sees the new value.
        editor.apply();
    }

    public static String getPreferences(String key) {
        Context context = Application.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
        // A key that was never set, or that was removed, gives null.
        return sharedPref.getString(key, null);
    }

    public static void removePreferences(String key) {
        Context context = Application.getContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.apply();
    }
}
