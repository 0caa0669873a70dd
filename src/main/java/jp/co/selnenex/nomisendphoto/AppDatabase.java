/*
 * Abstract Room database whose only member hands out the DAO for unsent data.
 */
package jp.co.selnenex.nomisendphoto;

import androidx.room.RoomDatabase;

import jp.co.selnenex.nomisendphoto.tables.UnsentDataDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract UnsentDataDao unsentDataDao();
}
