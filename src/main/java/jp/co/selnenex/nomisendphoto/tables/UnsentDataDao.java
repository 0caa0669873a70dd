/*
 * Declares the queries and writes for the unsent_data table: reading all rows, or only those
 * needing a resend, in ascending id order, and inserting, updating or deleting single rows.
 */
package jp.co.selnenex.nomisendphoto.tables;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface UnsentDataDao {

    //全件取得
    @Query("SELECT * FROM unsent_data order by id ASC")
    List<UnsentData> getAll();

    //再送の必要があるもの全件取得
    @Query("SELECT * FROM unsent_data where resend_code != '0' order by id ASC")
    List<UnsentData> getAllResend();

    //追加
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(UnsentData obj);

    @Delete
    int delete(UnsentData obj);

    @Update
    int update(UnsentData obj);

    @Query("delete from unsent_data where id = :id")
    void delete(int id);
}
