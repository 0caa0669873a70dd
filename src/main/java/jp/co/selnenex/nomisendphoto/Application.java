/*
 * Keeps the running Application object in a static field during onCreate, so static helpers can
 * reach the application context and the shared Room database. getContext and getDatabase rely on
 * onCreate having already run.
 */
package jp.co.selnenex.nomisendphoto;

import android.content.Context;

public class Application extends android.app.Application {
    private static Application application;

    public static final String TAG_NAME = "NOMI_SEND_PHOTO_DEBUG";
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this assignment runs, application is null and getContext would throw a
        // NullPointerException.
        application = this;
    }

    public static AppDatabase getDatabase() {
        return AppDatabaseSingleton.getInstance(getContext());
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }
}
