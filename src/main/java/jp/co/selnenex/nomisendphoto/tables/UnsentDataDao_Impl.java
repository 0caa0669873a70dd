/*
 * Implements UnsentDataDao against a RoomDatabase, turning each UnsentData into bound SQL
 * parameters and each result row back into an UnsentData. The constructor defines one statement
 * holder per write operation. Every write method runs its statement inside a transaction that
 * commits only once setTransactionSuccessful is reached, so an exception rolls the change back.
 * Both read methods follow one pattern: acquire a pooled query, resolve column indexes once, copy
 * each row field by field with SQL NULL kept as Java null, then close the cursor and release the
 * query. All columns except id are bound and read as strings.
 */
package jp.co.selnenex.nomisendphoto.tables;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UnsentDataDao_Impl implements UnsentDataDao {
  /**
   * Database that every statement and transaction in this class runs against; it is supplied by
   * the caller and held for the object's lifetime.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR IGNORE statement used by insert.
   */
  private final EntityInsertionAdapter<UnsentData> __insertionAdapterOfUnsentData;

  /**
   * Deletes by id alone; the object's other fields play no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<UnsentData> __deletionAdapterOfUnsentData;

  /**
   * Rewrites every column of the row whose id matches the object's id.
   */
  private final EntityDeletionOrUpdateAdapter<UnsentData> __updateAdapterOfUnsentData;

  /**
   * Backs delete(int), which needs only a bound id and no entity.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Defines the SQL text and the binding rules for each statement; no statement is run against the
   * database here.
   */
  public UnsentDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnsentData = new EntityInsertionAdapter<UnsentData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an object with id 0 is inserted with a NULL
        // id while id 5 is inserted as 5. OR IGNORE makes a row that breaks a constraint be
        // skipped instead of failing the call.
        return "INSERT OR IGNORE INTO `unsent_data` (`id`,`date_time`,`status_code`,`err_code`,`err_content`,`file_name`,`latitude`,`longitude`,`resend_code`,`remarks`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnsentData value) {
        stmt.bindLong(1, value.id);
        if (value.date_time == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date_time);
        }
        if (value.status_code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.status_code);
        }
        if (value.err_code == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.err_code);
        }
        if (value.err_content == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.err_content);
        }
        if (value.file_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.file_name);
        }
        if (value.latitude == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.longitude);
        }
        if (value.resend_code == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.resend_code);
        }
        if (value.remarks == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.remarks);
        }
        if (value.update_time == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.update_time);
        }
      }
    };
    this.__deletionAdapterOfUnsentData = new EntityDeletionOrUpdateAdapter<UnsentData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `unsent_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnsentData value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfUnsentData = new EntityDeletionOrUpdateAdapter<UnsentData>(__db) {
      @Override
      public String createQuery() {
        // The object's id is bound both to SET id and to WHERE id, so the key itself never
        // changes. OR REPLACE means a clash with a unique constraint removes the clashing row
        // instead of failing the update.
        return "UPDATE OR REPLACE `unsent_data` SET `id` = ?,`date_time` = ?,`status_code` = ?,`err_code` = ?,`err_content` = ?,`file_name` = ?,`latitude` = ?,`longitude` = ?,`resend_code` = ?,`remarks` = ?,`update_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnsentData value) {
        // Null fields overwrite the stored values with NULL; the update never leaves a column
        // untouched.
        stmt.bindLong(1, value.id);
        if (value.date_time == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date_time);
        }
        if (value.status_code == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.status_code);
        }
        if (value.err_code == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.err_code);
        }
        if (value.err_content == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.err_content);
        }
        if (value.file_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.file_name);
        }
        if (value.latitude == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.longitude);
        }
        if (value.resend_code == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.resend_code);
        }
        if (value.remarks == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.remarks);
        }
        if (value.update_time == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.update_time);
        }
        // Parameter 12 is the WHERE key and has to match the last placeholder in the UPDATE text.
        stmt.bindLong(12, value.id);
      }
    };
    // One shared statement serves every delete(int) call, so each acquire must be paired with a
    // release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from unsent_data where id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that insertAndReturnId reports for the insert; when OR IGNORE skips the
   * row, the table is left unchanged.
   */
  @Override
  public long insert(final UnsentData obj) {
    // Room throws here if the call comes from inside a suspending transaction, where this blocking
    // call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfUnsentData.insertAndReturnId(obj);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows whose id equals obj.id, so 0 when none matches.
   */
  @Override
  public int delete(final UnsentData obj) {
    // _total adds up the counts that handle returns; with a single object it equals that one
    // count.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfUnsentData.handle(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows the UPDATE touched: 0 when no row has obj.id.
   */
  @Override
  public int update(final UnsentData obj) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfUnsentData.handle(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by id without reporting a count, so a missing id passes unnoticed.
   */
  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and is released in finally after
    // endTransaction, so it goes back for reuse even when executeUpdateDelete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // The int id widens to long for binding; id 7 binds as 7L.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Returns every row ordered by ascending id; an empty table gives an empty list, never null.
   */
  @Override
  public List<UnsentData> getAll() {
    final String _sql = "SELECT * FROM unsent_data order by id ASC";
    // The query takes zero bind arguments and comes from a pool, so it must be released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no copy of the cursor, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once per query rather than once per row; a missing column throws
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate_time = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfStatus_code = CursorUtil.getColumnIndexOrThrow(_cursor, "status_code");
      final int _cursorIndexOfErr_code = CursorUtil.getColumnIndexOrThrow(_cursor, "err_code");
      final int _cursorIndexOfErr_content = CursorUtil.getColumnIndexOrThrow(_cursor, "err_content");
      final int _cursorIndexOfFile_name = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfResendCode = CursorUtil.getColumnIndexOrThrow(_cursor, "resend_code");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      // Sized from the row count so the list does not have to grow while rows are added.
      final List<UnsentData> _result = new ArrayList<UnsentData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UnsentData _item;
        _item = new UnsentData();
        // id is read with getLong and has no null check, unlike the string columns below.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // Each string column is checked with isNull first, so SQL NULL becomes Java null.
        if (_cursor.isNull(_cursorIndexOfDate_time)) {
          _item.date_time = null;
        } else {
          _item.date_time = _cursor.getString(_cursorIndexOfDate_time);
        }
        if (_cursor.isNull(_cursorIndexOfStatus_code)) {
          _item.status_code = null;
        } else {
          _item.status_code = _cursor.getString(_cursorIndexOfStatus_code);
        }
        if (_cursor.isNull(_cursorIndexOfErr_code)) {
          _item.err_code = null;
        } else {
          _item.err_code = _cursor.getString(_cursorIndexOfErr_code);
        }
        if (_cursor.isNull(_cursorIndexOfErr_content)) {
          _item.err_content = null;
        } else {
          _item.err_content = _cursor.getString(_cursorIndexOfErr_content);
        }
        if (_cursor.isNull(_cursorIndexOfFile_name)) {
          _item.file_name = null;
        } else {
          _item.file_name = _cursor.getString(_cursorIndexOfFile_name);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        if (_cursor.isNull(_cursorIndexOfResendCode)) {
          _item.resend_code = null;
        } else {
          _item.resend_code = _cursor.getString(_cursorIndexOfResendCode);
        }
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _item.remarks = null;
        } else {
          _item.remarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _item.update_time = null;
        } else {
          _item.update_time = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether mapping finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rows are returned in id order. NULL != '0' gives NULL rather than true, so NULL codes drop out
   * with the '0' rows: with codes '0', '1', NULL and '2', only the '1' and '2' rows come back.
   */
  @Override
  public List<UnsentData> getAllResend() {
    final String _sql = "SELECT * FROM unsent_data where resend_code != '0' order by id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Same cursor options as getAll: no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookup matches getAll, so both methods fill UnsentData the same way.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate_time = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
      final int _cursorIndexOfStatus_code = CursorUtil.getColumnIndexOrThrow(_cursor, "status_code");
      final int _cursorIndexOfErr_code = CursorUtil.getColumnIndexOrThrow(_cursor, "err_code");
      final int _cursorIndexOfErr_content = CursorUtil.getColumnIndexOrThrow(_cursor, "err_content");
      final int _cursorIndexOfFile_name = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfResendCode = CursorUtil.getColumnIndexOrThrow(_cursor, "resend_code");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final List<UnsentData> _result = new ArrayList<UnsentData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UnsentData _item;
        _item = new UnsentData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfDate_time)) {
          _item.date_time = null;
        } else {
          _item.date_time = _cursor.getString(_cursorIndexOfDate_time);
        }
        if (_cursor.isNull(_cursorIndexOfStatus_code)) {
          _item.status_code = null;
        } else {
          _item.status_code = _cursor.getString(_cursorIndexOfStatus_code);
        }
        if (_cursor.isNull(_cursorIndexOfErr_code)) {
          _item.err_code = null;
        } else {
          _item.err_code = _cursor.getString(_cursorIndexOfErr_code);
        }
        if (_cursor.isNull(_cursorIndexOfErr_content)) {
          _item.err_content = null;
        } else {
          _item.err_content = _cursor.getString(_cursorIndexOfErr_content);
        }
        if (_cursor.isNull(_cursorIndexOfFile_name)) {
          _item.file_name = null;
        } else {
          _item.file_name = _cursor.getString(_cursorIndexOfFile_name);
        }
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        // Because of the WHERE clause, every item returned here has a resend_code that is neither
        // NULL nor '0'.
        if (_cursor.isNull(_cursorIndexOfResendCode)) {
          _item.resend_code = null;
        } else {
          _item.resend_code = _cursor.getString(_cursorIndexOfResendCode);
        }
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _item.remarks = null;
        } else {
          _item.remarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _item.update_time = null;
        } else {
          _item.update_time = _cursor.getString(_cursorIndexOfUpdateTime);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // As in getAll, closing and releasing here keep the cursor and the pooled query from leaking
      // when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every field is a long or a String, and neither needs a type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
