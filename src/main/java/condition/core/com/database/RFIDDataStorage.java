/*
 * Keeps RFID sync records in one SQLite table and returns them as cursors. onCreate builds
 * rfid_table with an auto-increment id. insertDeviceData adds one row of string values, and the
 * two queries read back either every row or only the rows whose datetime text matches exactly.
 */
package condition.core.com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local history of RFID syncs: one row per sync with its time, reader MAC, location, zone and
 * the scanned assets as JSON array text.
 */
public class RFIDDataStorage extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rfid.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_RFID = "rfid_table";

    public RFIDDataStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // datetime is stored as TEXT, so the lookup by date matches only identical strings and not
        // a time range.
        db.execSQL("CREATE TABLE " + TABLE_RFID + " (id INTEGER PRIMARY KEY AUTOINCREMENT, datetime TEXT, mac TEXT, location TEXT, zone TEXT, rfid_tags TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getRFIDTableData() {
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_RFID, null);
    }

    /**
     * The date is bound as a query argument, so its characters are matched literally; the caller
     * owns the returned Cursor and must close it.
     */
    public Cursor getRFIDTableDataByDate(String datetime) {
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_RFID + " WHERE datetime = ?", new String[]{datetime});
    }

    /**
     * Writes into whichever table the caller names; that table needs the five columns below, as
     * rfid_table has.
     */
    public void insertDeviceData(String table, String datetime, String mac, String location, String zone, String rfidTags) {
        ContentValues values = new ContentValues();
        values.put("datetime", datetime);
        values.put("mac", mac);
        values.put("location", location);
        values.put("zone", zone);
        values.put("rfid_tags", rfidTags);
        getWritableDatabase().insert(table, null, values);
    }
}
