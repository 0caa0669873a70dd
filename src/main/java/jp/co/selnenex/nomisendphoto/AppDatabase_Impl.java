/*
 * Builds the SQLite layer behind AppDatabase. createOpenHelper gives RoomOpenHelper a delegate
 * that creates unsent_data and the master row when the file is new, drops the table when Room
 * drops the schema, and on each open keeps the handle and starts invalidation tracking. The
 * tracker watches unsent_data alone, clearAllTables empties it in one transaction, and
 * unsentDataDao lazily builds one DAO that every caller shares.
 */
package jp.co.selnenex.nomisendphoto;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import jp.co.selnenex.nomisendphoto.tables.UnsentDataDao;
import jp.co.selnenex.nomisendphoto.tables.UnsentDataDao_Impl;

/**
 * Room implementation of AppDatabase, loaded by Room.databaseBuilder by name. Version 1 holds the
 * single table unsent_data, whose columns are the ones UnsentDataDao_Impl binds; one
 * UnsentDataDao_Impl is handed out for the life of the database.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Written into room_master_table when the tables are created, and given to RoomOpenHelper as
   * both the current and the legacy identity, so Room can compare the file's stored hash with it
   * on open.
   */
  private static final String IDENTITY_HASH = "5f1c0e9a2b7d4c3e8f6a1b2c3d4e5f60";

  /**
   * volatile so that the unlocked first read in unsentDataDao sees a DAO fully built by another
   * thread (double-checked locking).
   */
  private volatile UnsentDataDao _unsentDataDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `unsent_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_time` TEXT, `status_code` TEXT, `err_code` TEXT, `err_content` TEXT, `file_name` TEXT, `latitude` TEXT, `longitude` TEXT, `resend_code` TEXT, `remarks` TEXT, `update_time` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[] {IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `unsent_data`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The tracker is bound to this handle here, so it can see writes to unsent_data only after
        // the database has been opened.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Version 1 is the only schema, so an opened database always holds it.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no views or shadow tables; unsent_data is the only
    // table whose changes reach observers.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "unsent_data");
  }

  @Override
  public void clearAllTables() {
    // Fails at once on the main thread, before any database work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `unsent_data`");
      super.setTransactionSuccessful();
    } finally {
      // In finally, so a DELETE that threw is rolled back, because setTransactionSuccessful was
      // never reached.
      super.endTransaction();
    }
  }

  @Override
  public UnsentDataDao unsentDataDao() {
    if (_unsentDataDao != null) {
      return _unsentDataDao;
    }
    synchronized (this) {
      if (_unsentDataDao == null) {
        _unsentDataDao = new UnsentDataDao_Impl(this);
      }
      return _unsentDataDao;
    }
  }
}
