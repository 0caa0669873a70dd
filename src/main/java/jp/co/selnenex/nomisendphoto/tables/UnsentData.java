/*
 * Room entity for one unsent_data row. Room maps the package-private fields to the columns of the
 * same names, and the accessors cover only some of them.
 */
package jp.co.selnenex.nomisendphoto.tables;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 未送信データ（unsent_data テーブルの1行）
 * resend_code "1" / "2" は再送対象、"0" は送信済み。
 */
@Entity(tableName = "unsent_data")
public class UnsentData {
    /**
     * With autoGenerate, a row inserted with id 0 gets the next id from SQLite, and AUTOINCREMENT
     * keeps ids of deleted rows from being reused.
     */
    @PrimaryKey(autoGenerate = true)
    long id;

    String date_time;
    String status_code;
    String err_code;
    String err_content;
    String file_name;
    String latitude;
    String longitude;
    String resend_code;
    String remarks;
    String update_time;

    public long getId() {
        return id;
    }

    public void setDateTime(String dateTime) {
        this.date_time = dateTime;
    }

    public String getErrCode() {
        return err_code;
    }

    public void setErrCode(String errCode) {
        this.err_code = errCode;
    }

    public String getFileName() {
        return file_name;
    }

    public void setFileName(String fileName) {
        this.file_name = fileName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getResendCode() {
        return resend_code;
    }

    public void setResendCode(String resendCode) {
        this.resend_code = resendCode;
    }

    public void setUpdateTime(String updateTime) {
        this.update_time = updateTime;
    }
}
