/*
 * Keeps device status snapshots in a local SQLite table and reads them back. createEntry copies
 * one DeviceModel into a row, and getAllAlerts rebuilds every row into a DeviceModel, newest
 * first. getAlready checks a device's last returned row against a given status code, and
 * deleteAlert empties the table. Every data column is TEXT, so all values go in and come out as
 * strings. A version change drops and recreates the table, losing stored rows.
 */
package in.midetec.mapview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.midetec.models.DeviceModel;

import java.util.ArrayList;
import java.util.List;

public class AlertDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME    = "alertdb";
    private static final String TABLE            = "track_seven";
    /**
     * Raising this number makes onUpgrade drop and rebuild the table on next open, discarding
     * every stored row.
     */
    private static final int    DATABASE_VERSION = 2;

    // Column names
    private static final String ID_COLUMN = "id";
    /**
     * These names must match the literals written into CREATE_EVENT_TABLE, which spells the
     * columns out instead of using these constants.
     */
    private static final String DEVICE_COLUMN = "device_id";
    private static final String DEVICE_PLATE = "device_plate";
    private static final String STATUS_CODE = "status_code";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String SPEED = "speed";
    private static final String AC = "ac";
    private static final String DOOR = "door";
    private static final String SIGNAL = "signal";
    private static final String IGNITION = "ignition";
    private static final String POWER = "power";
    private static final String ADDRESS = "address";
    private static final String TIMESTAMP = "device_timestamp";


    /**
     * The autoincrement id grows with each insert and is the only ordering key; everything else is
     * stored as TEXT.
     */
    private static final String CREATE_EVENT_TABLE = "CREATE TABLE "+TABLE
            +"(id INTEGER PRIMARY KEY AUTOINCREMENT, device_id TEXT, device_plate TEXT, status_code TEXT,"
            +" latitude TEXT, longitude TEXT, device_timestamp TEXT, speed TEXT,"
            +"ac TEXT,ignition TEXT,power TEXT,door TEXT," +
            "signal TEXT,address TEXT )";

    public AlertDB(Context context){
        // SQLiteOpenHelper opens lazily: the file is created or upgraded on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_EVENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is attempted for any oldVersion; the table is dropped before it is
        // recreated empty.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE);
        db.execSQL(CREATE_EVENT_TABLE);
    }

    public void createEntry(DeviceModel mDevice){
        // One row per call; SQLite assigns the id, and a null from a getter is stored as SQL NULL.
        SQLiteDatabase db  = this.getWritableDatabase();
        ContentValues  values = new ContentValues();
        values.put(DEVICE_COLUMN, mDevice.getDEVICE_COLUMN());
        values.put(DEVICE_PLATE, mDevice.getDEVICE_PLATE());
        values.put(STATUS_CODE, mDevice.getSTATUS_CODE());
        values.put(TIMESTAMP, mDevice.getTIMESTAMP());
        values.put(LATITUDE, mDevice.getLATITUDE());
        values.put(LONGITUDE, mDevice.getLONGITUDE());
        values.put(SPEED, mDevice.getSPEED());
        values.put(ADDRESS, mDevice.getADDRESS());
        values.put(AC, mDevice.getAC());
        values.put(DOOR, mDevice.getDOOR());
        values.put(SIGNAL, mDevice.getSIGNAL());
        values.put(IGNITION, mDevice.getIGNITION());
        values.put(POWER, mDevice.getPOWER());
        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * Model fields are filled by column name, and the id itself is not copied. Rows with ids 1, 2,
     * 3 come back as 3, 2, 1.
     */
    public List<DeviceModel> getAllAlerts(){
        List<DeviceModel> eventList = new ArrayList<>();
        SQLiteDatabase db  = this.getReadableDatabase();
        Cursor         cursor = db.rawQuery("SELECT  * FROM "+TABLE + " ORDER BY " + ID_COLUMN + " DESC " ,null);
        // An empty table skips the loop, so the caller gets an empty list rather than null.
        if(cursor.getCount() > 0) {
            if(cursor.moveToFirst()){
                do{
                    DeviceModel temp = new DeviceModel();
                    // getColumnIndex looks columns up by name, so their position in the schema
                    // does not matter.
                    temp.setDEVICE_COLUMN(cursor.getString(cursor.getColumnIndex(DEVICE_COLUMN)));
                    temp.setDEVICE_PLATE(cursor.getString(cursor.getColumnIndex(DEVICE_PLATE)));
                    temp.setSTATUS_CODE(cursor.getString(cursor.getColumnIndex(STATUS_CODE)));
                    temp.setTIMESTAMP(cursor.getString(cursor.getColumnIndex(TIMESTAMP)));
                    temp.setADDRESS(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                    temp.setLATITUDE(cursor.getString(cursor.getColumnIndex(LATITUDE)));
                    temp.setLONGITUDE(cursor.getString(cursor.getColumnIndex(LONGITUDE)));
                    temp.setSPEED(cursor.getString(cursor.getColumnIndex(SPEED)));
                    temp.setAC(cursor.getString(cursor.getColumnIndex(AC)));
                    temp.setDOOR(cursor.getString(cursor.getColumnIndex(DOOR)));
                    temp.setIGNITION(cursor.getString(cursor.getColumnIndex(IGNITION)));
                    temp.setPOWER(cursor.getString(cursor.getColumnIndex(POWER)));
                    temp.setSIGNAL(cursor.getString(cursor.getColumnIndex(SIGNAL)));
                    eventList.add(temp);
                }while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return eventList;
    }

    // Returns 1 if the latest stored status of the device equals the given one, 0 otherwise, -1 if the last row can't be reached
    public int getAlready(String timestamp, String device, String status){
        SQLiteDatabase db  = this.getReadableDatabase();
        // Rows are matched by device id alone. The timestamp argument plays no part in the query.
        Cursor         cursor = db.rawQuery("SELECT  * FROM "+TABLE + " WHERE "+ DEVICE_COLUMN +" = ?", new String[]{String.valueOf(device)});
        // A device with no rows leaves this at 0, the same value as a status mismatch.
        int result = 0;
        if (cursor.getCount() > 0){
            // The query has no ORDER BY, so this is the last row SQLite yields for the device.
            if (cursor.moveToLast()){
                // The comparison is exact and case-sensitive: a stored "ON" against "ON" gives 1,
                // and against "on" gives 0.
                if (cursor.getString(cursor.getColumnIndex(STATUS_CODE)).equals(status)) {
                    result = 1;
                } else {
                    result = 0;
                }
            } else {
                // Reached only when rows were counted but the cursor could not move to the last
                // one.
                result = -1;
            }
        }
        cursor.close();
        return result;
    }

    public void deleteAlert(){
        SQLiteDatabase db  = this.getWritableDatabase();
        // Rows are removed but the table stays. With AUTOINCREMENT, ids keep counting from past
        // values rather than restarting at 1.
        String query = "delete from "+TABLE;
        db.execSQL(query);
        db.close();
    }

}
