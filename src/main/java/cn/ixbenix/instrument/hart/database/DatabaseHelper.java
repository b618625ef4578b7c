/*
 * Gives read-only access to a device list database that ships as an app asset. getInstance builds
 * one shared helper, runs ensureDatabase, and then opens the file read-only. ensureDatabase copies
 * the asset into the app's database path when that path cannot be opened read-only. queryDevice
 * reads one row from the ddlist table through getReadableDatabase, not through the handle kept by
 * openDatabase. databasePath is set only inside databaseExists, so ensureDatabase must run before
 * copyDatabase or openDatabase.
 */
package cn.ixbenix.instrument.hart.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static DatabaseHelper instance;
    private static String TAG = "DATABASE";
    private Context context;
    private SQLiteDatabase database;
    /**
     * Set only by databaseExists; copyDatabase and openDatabase read it, so a databaseExists call
     * must come first.
     */
    private String databasePath = null;

    public DatabaseHelper(Context context) {
        // Version 1 with empty onCreate and onUpgrade: the tables come from the copied asset file,
        // not from SQL run here.
        super(context, "HARTDD.db", null, 1);
        this.context = context;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Keeps every connection this helper opens in rollback-journal mode instead of write-ahead
        // logging.
        db.disableWriteAheadLogging();
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * return true if it exists, false if it doesn't
     */

    private boolean databaseExists() {

        SQLiteDatabase checkDB = null;

        try {
            // Resolves the same path the helper uses for HARTDD.db and stores it in databasePath,
            // even when the open below fails.
            String myPath = context.getDatabasePath("HARTDD.db").getAbsolutePath();
            databasePath = myPath;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
        }

        // Here "exists" means the file opened read-only, so any open failure, including a corrupt
        // file, counts as missing.
        return checkDB != null ? true : false;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */

    private void copyDatabase() throws IOException {

        // The asset stream is opened before the try, so a missing asset throws IOException with no
        // output stream to close.
        InputStream inputStream = context.getAssets().open("HARTDD.db");
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(databasePath);
            byte[] buffer = new byte[1024];
            int count = 0;
            // 开始读取数据
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
        } finally {
            // Both streams are closed whether or not the copy failed.
            if (outputStream != null) {
                outputStream.close();
            }
            inputStream.close();
        }
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
            try {
                // instance is assigned before this step, so if it throws, later getInstance calls
                // return that helper without retrying the copy or open.
                instance.ensureDatabase();
            } catch (IOException e) {
                throw new Error("Unable to create database");
            }
            try {
                instance.openDatabase();
            } catch (SQLException sqle) {
                throw sqle;
            }
        }
        return instance;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */

    public void ensureDatabase() throws IOException {

        if (databaseExists()) {
            Log.i(TAG, "Database is exist");
            //do nothing - database already exist
        } else {
            // Makes the parent helper create the database file in the app's database directory
            // before the asset bytes overwrite it.
            this.getReadableDatabase();
            try {
                Log.i(TAG, "try to copyDataBase");
                copyDatabase();
                Log.i(TAG, " copyDataBase done");
            } catch (IOException e) {
                // A copy failure surfaces as an Error, not as the declared IOException.
                throw new Error("Error copying database");
            }
        }
    }

    @Override
    public synchronized void close() {
        // Closes the read-only handle from openDatabase as well as any connection the parent
        // helper opened.
        if (database != null)
            database.close();

        super.close();

    }

    /**
     * Opens the database
     */
    public void openDatabase() {
        // Needs databasePath from databaseExists; the handle is stored in database and released by
        // close.
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
    }

    public DeviceRecord queryDevice(long mfrCode, long devCode) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        DeviceRecord deviceRecord = new DeviceRecord();
        String[] selectionArgs = new String[]{String.valueOf(mfrCode), String.valueOf(devCode)};
        Cursor cursor = null;
        try {
            // The order by clause rides in the where string, so the first row has the highest
            // devRev for this manufacturer and device code pair.
            cursor = sqLiteDatabase.query("ddlist", null, "mfrCode=? and devCode=? order by devRev desc", selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                // Columns are read by position 0 to 8, so this depends on the column order of
                // ddlist in the bundled file.
                deviceRecord.setRowId(cursor.getLong(0));
                deviceRecord.setManufacturerName(cursor.getString(1));
                deviceRecord.setRevision(cursor.getLong(2));
                deviceRecord.setName(cursor.getString(3));
                deviceRecord.setUpdateTime(cursor.getLong(4));
                deviceRecord.setDdRevision(cursor.getInt(5));
                deviceRecord.setProtocolVersion(cursor.getInt(6));
                deviceRecord.setDeviceType(cursor.getString(7));
                deviceRecord.setDescription(cursor.getString(8));
            }
        } catch (Exception e) {
            // Failures are only logged, and the caller still receives a record holding its
            // defaults.
            Log.e(TAG, e.toString());
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, t.toString());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        // When no row matches, the record keeps its defaults: revision -1, empty manufacturer name
        // and null name.
        return deviceRecord;
    }
}
