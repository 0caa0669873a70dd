/*
 * Lazily builds a single Room database file named app_database and returns that same instance on
 * every later call. The method is synchronized so two threads calling it first at once cannot
 * build two instances. A schema change drops and recreates the tables rather than migrating them.
 */
package jp.co.selnenex.nomisendphoto;

import android.content.Context;

import androidx.room.Room;

public class AppDatabaseSingleton {
    private static AppDatabase instance = null;

    /**
     * Callers should pass the application context, because the built database keeps the context it
     * was given for the life of the process.
     */
    public static synchronized AppDatabase getInstance(Context applicationContext) {

        if (instance != null) {
            //現在のインスタンスがあれば使う
            return instance;
        }

        instance = Room.databaseBuilder(applicationContext, AppDatabase.class, "app_database")
                .fallbackToDestructiveMigration()
                .build();

        return instance;
    }
}
