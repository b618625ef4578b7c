/*
 * Stores HART device parameters in one SQLite table, deviceparams, inside HARTPARAM.db, and
 * converts between its rows and DeviceInfo objects. getInstance hands out one shared helper, and
 * SQLiteOpenHelper calls onCreate, which runs createTable, the first time the file is opened.
 * Writes go through toContentValues: insertParam adds the identifying model, deviceID and
 * createTime to those values, while updateParam finds rows by model plus deviceID. getParam and
 * getAllParams read whole rows back with the same column-to-property pairing, and getSummaries
 * reads a paged, newest-first subset into DeviceSummary. Each read closes its cursor and logs,
 * rather than throws, any exception raised after the query itself.
 */
package cn.ixbenix.instrument.hart.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 * Helper that keeps the device parameter table and its cursor handling out of
 * the activities.
 */
public class ParamDatabase extends SQLiteOpenHelper {

    /**
     * The SQLiteDatabase, closed together with this helper.
     */
    private SQLiteDatabase database;
    /**
     * The Context.
     */
    public Context context;
    private String lastSql = null;
    /**
     * Static, so it outlives any single activity and keeps the Context passed by the first
     * getInstance caller for as long as it exists.
     */
    private static ParamDatabase instance;

    /**
     * Tag used by every Log call in this class.
     */
    private static String logTag = "DatabaseParam";
    /**
     * Create a new database helper for the given {@link Context}.
     * 
     * @param context
     *            The context used to open the database.
     */
    public ParamDatabase(Context context) {
        // Create our version of the SQLiteOpenHelper
        super(context, "HARTPARAM.db", null, 1);
        this.context = context;
    }

    /**
     * Lazily builds the helper under the class lock, so two threads calling at once still get the
     * same object. The context argument is used only on the first call and is ignored afterwards.
     * The constructor stays public, so code that calls new ParamDatabase directly gets a separate
     * helper.
     */
    public static synchronized ParamDatabase getInstance(Context context){
        if(instance==null){
            instance = new ParamDatabase(context);
        }
        return instance;
    }

    /**
     * Builds the values shared by insert and update: every property column except id, model,
     * deviceID and createTime, plus updateTime set to the current epoch milliseconds. Because
     * model and deviceID are left out, an update never rewrites the key that updateParam matches
     * on.
     */
    private ContentValues toContentValues(DeviceInfo di) {
        ContentValues cv = new ContentValues();

        cv.put("tag", di.getTag());
        cv.put("universalRev", di.getUniversalRevision());
        cv.put("fldDevRev", di.getDeviceRevision());
        cv.put("softwareRev", di.getSoftwareRevision());
        cv.put("hardwareRev", di.getHardwareRevision());
        cv.put("numReqPreams", di.getPreambleCount());
        // The descriptor, mfrDate and finalAsmblyNum columns hold the final assembly number, the
        // descriptor and the date in that order. getParam and getAllParams read them back with the
        // same pairing, so any change here must be made in both readers too.
        cv.put("descriptor", di.getFinalAssemblyNumber());
        cv.put("mfrDate", di.getDescriptor());
        cv.put("writeProtect", di.getWriteProtect());
        cv.put("message", di.getMessage());
        cv.put("finalAsmblyNum",
                di.getDate());
        cv.put("snsrNo", di.getSerialNumber());
        cv.put("snsrUnit", di.getSensorLimitUnit());
        cv.put("snsrLSL", di.getSensorLowerLimit());
        cv.put("snsrUSL", di.getSensorUpperLimit());
        cv.put("minSpan", di.getMinimumSpan());
        cv.put("snsrType", di.getSensorType());
        cv.put("current", di.getLoopCurrent());

        cv.put("pV", di.getPvValue()
                );
        cv.put("pVUnit", di.getPvUnit());
        cv.put("pVURV", di.getUpperRangeValue());
        cv.put("pVLRV", di.getLowerRangeValue());
        cv.put("pVDamp", di.getDamping());
        cv.put("xferFnctn", di.getTransferFunction());
        cv.put("aoAlrmType", di.getAlarmType());
        cv.put("localDisplayUnit", di.getLocalDisplay());
        cv.put("updateTime", new Date().getTime());

        return cv;
    }

    /**
     * Adds one row and returns its new autoincrement id, or -1 when insertOrThrow fails; the
     * failure is only logged. Nothing checks for an existing row with the same model and deviceID,
     * so calling this twice stores two rows, and a later updateParam then changes both of them.
     */
    public long insertParam(DeviceInfo di) {
        SQLiteDatabase sdb = this.getReadableDatabase();
        ContentValues cv = toContentValues(di);
        cv.put("model", di.getModel());
        cv.put("deviceID", di.getDeviceId());
        // One timestamp is used for both columns, so a new row has createTime equal to updateTime.
        // The put below replaces the updateTime already set by toContentValues.
        Date time = new Date();
        cv.put("createTime", time.getTime());
        cv.put("updateTime", time.getTime());

        long id = -1;
        try {
            id = sdb.insertOrThrow("deviceparams", null, cv);
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }

        return id;
    }

    /**
     * Close the database helper
     * @see android.database.sqlite.SQLiteOpenHelper#close()
     */
    @Override
    public synchronized void close() {
        // Close the access to our database
        Log.i(logTag, "=====try to close database======");
        // Close the database!
        if (database != null) {
            database.close();
        }
        // Close the database helper, too
        super.close();
    }

    /**
     * Create the database tables programmatically.
     * 
     * @param db
     *            The {@link SQLiteDatabase} to add the tables to.
     */
    public void createTable(SQLiteDatabase db) {
        // Runs only from onCreate, so it runs once per database file. An SQL error is logged and
        // not rethrown, so onCreate then completes without the table.
        Log.i(logTag, "database create begin....");
        try {
            // The float columns get REAL affinity in SQLite. The long columns match none of
            // SQLite's affinity keywords and get NUMERIC affinity, which still keeps the
            // millisecond timestamps as integers. notes, reserve1 and reserve2 are created but
            // never written or read by this class.
            String sql;
            // /////////////////////////////////////////////
            // Start the parameters table
            sql = "CREATE TABLE "
                    + "deviceparams"
                    + " ("
                    + "id"
                    + " INTEGER primary key autoincrement, "
                    + "model"
                    + " text, "
                    + "deviceID"
                    + " text, "
                    + "tag"
                    + " text, "
                    + "universalRev"
                    + " INTEGER, "
                    + "fldDevRev"
                    + " INTEGER, "
                    + "numReqPreams"
                    + " INTEGER, "
                    + "softwareRev"
                    + " INTEGER, "
                    + "hardwareRev"
                    + " INTEGER, "
                    + "descriptor"
                    + " text, "
                    + "mfrDate"
                    + " text, "
                    + "writeProtect"
                    + " INTEGER, "
                    + "message"
                    + " text, "
                    + "finalAsmblyNum"
                    + " text, "
                    + "snsrNo"
                    + " text, "
                    + "snsrUnit"
                    + " text, "
                    + "snsrLSL"
                    + " float, "
                    + "snsrUSL"
                    + " float, "
                    + "minSpan"
                    + " float, "
                    + "snsrType"
                    + " text, "
                    + "current"
                    + " float,"
                    + "pV"
                    + " float,"
                    + "pVUnit"
                    + " text, "
                    + "pVURV"
                    + " float, "
                    + "pVLRV"
                    + " float, "
                    + "pVDamp"
                    + " float, "
                    + "xferFnctn"
                    + " text, "
                    + "aoAlrmType"
                    + " text, "
                    + "localDisplayUnit"
                    + " text, "
                    + "notes"
                    + " text, "
                    + "reserve1"
                    + " text, "
                    + "reserve2"
                    + " text, "
                    + "createTime"
                    + " long, "
                    + "updateTime"
                    + " long" + ");";
            Log.i(logTag, "sql is " + sql);
            // And finally, submit the statement
            db.execSQL(sql);

        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }

    }


    /**
     * 根据id选择参数
     * @param id
     * @return
     */
    public DeviceInfo getParam(int id) {

        // Once the query has run, this returns a non-null DeviceInfo. If no row has this id, the
        // caller gets the object from new DeviceInfo(id) with no column values applied, so a
        // missing row has to be recognised from its fields, not from null.
        DeviceInfo di = null;
        Cursor cursor = null;
        SQLiteDatabase sdb = this.getReadableDatabase();

        // id is the autoincrement primary key, so at most one row matches.
        String sql = "SELECT * FROM " + "deviceparams" + " where id="
                + id;

        di = new DeviceInfo(id);
        // The query runs outside the try block, so an SQL error here reaches the caller instead of
        // being logged.
        cursor = sdb.rawQuery(sql, null);
        try {

            // moveToFirst is false for an empty result, which skips every setter below.
            if (cursor.moveToFirst()) {

                // getColumnIndex returns -1 for a name that is not in the result. Each property
                // below is guarded by that check, so a missing column leaves the DeviceInfo
                // default. colId is used unguarded because id is always part of SELECT * on this
                // table.
                int colId = cursor.getColumnIndex("id");
                int colModel = cursor.getColumnIndex("model");
                int colDeviceID = cursor
                        .getColumnIndex("deviceID");
                int colTag = cursor.getColumnIndex("tag");

                int colUniversalRev = cursor
                        .getColumnIndex("universalRev");
                int colFldDevRev = cursor
                        .getColumnIndex("fldDevRev");
                int colNumReqPreams = cursor
                        .getColumnIndex("numReqPreams");
                int colSoftwareRev = cursor
                        .getColumnIndex("softwareRev");

                int colHardwareRev = cursor
                        .getColumnIndex("hardwareRev");

                int colDescriptor = cursor
                        .getColumnIndex("descriptor");
                int colMfrDate = cursor
                        .getColumnIndex("mfrDate");
                int colWriteProtect = cursor
                        .getColumnIndex("writeProtect");
                int colMessage = cursor
                        .getColumnIndex("message");
                int colFinalAsmblyNum = cursor
                        .getColumnIndex("finalAsmblyNum");
                int colSnsrNo = cursor.getColumnIndex("snsrNo");
                int colSnsrUnit = cursor.getColumnIndex("snsrUnit");
                int colSnsrLSL = cursor.getColumnIndex("snsrLSL");
                int colSnsrUSL = cursor.getColumnIndex("snsrUSL");
                int colMinSpan = cursor.getColumnIndex("minSpan");
                int colSnrType = cursor.getColumnIndex("snsrType");
                int colCurrent = cursor.getColumnIndex("current");
                int colPV = cursor.getColumnIndex("pV");
                int colPVUint = cursor.getColumnIndex("pVUnit");
                int colPVURV = cursor.getColumnIndex("pVURV");
                int colPVLRV = cursor.getColumnIndex("pVLRV");
                int colPVDamp = cursor.getColumnIndex("pVDamp");
                int colXferFcntn = cursor.getColumnIndex("xferFnctn");
                int colAoAlrmType = cursor.getColumnIndex("aoAlrmType");
                int colLocalDisplayUnit = cursor
                        .getColumnIndex("localDisplayUnit");

                int colCreateTime = cursor
                        .getColumnIndex("createTime");
                int colUpdateTime = cursor.getColumnIndex("updateTime");
                //可以唯一确定一个设备
                di.setId(cursor.getInt(colId));
                if (colModel > -1) {
                    di.setModel(cursor.getString(colModel));
                }

                if (colDeviceID > -1) {
                    di.setDeviceId(cursor.getString(colDeviceID));
                }

                if (colTag > -1) {
                    di.setTag(cursor.getString(colTag));
                }

                if (colUniversalRev > -1) {
                    di.setUniversalRevision(cursor.getInt(colUniversalRev));
                }

                if (colFldDevRev > -1) {
                    di.setDeviceRevision(cursor.getInt(colFldDevRev));
                }

                if (colNumReqPreams > -1) {
                    di.setPreambleCount(cursor.getInt(colNumReqPreams));
                }

                if (colSoftwareRev > -1) {
                    di.setSoftwareRevision(cursor.getInt(colSoftwareRev));
                }

                if (colHardwareRev > -1) {
                    di.setHardwareRevision(cursor.getInt(colHardwareRev));
                }

                // Mirrors the pairing in toContentValues: the descriptor column feeds the final
                // assembly number, mfrDate feeds the descriptor and finalAsmblyNum feeds the date.
                if (colDescriptor > -1) {
                    di.setFinalAssemblyNumber(cursor.getString(colDescriptor));
                }

                if (colMfrDate > -1) {
                    di.setDescriptor(cursor.getString(colMfrDate));
                }

                if (colWriteProtect > -1) {
                    di.setWriteProtect(cursor.getInt(colWriteProtect));
                }

                if (colMessage > -1) {
                    di.setMessage(cursor.getString(colMessage));
                }

                if (colFinalAsmblyNum > -1) {
                    di.setDate(cursor.getString(colFinalAsmblyNum));
                }

                if (colSnsrNo > -1) {
                    di.setSerialNumber(cursor.getString(colSnsrNo));
                }

                if (colSnsrUnit > -1) {
                    di.setSensorLimitUnit(cursor.getString(colSnsrUnit));
                }

                if (colSnsrLSL > -1) {
                    di.setSensorLowerLimit(cursor.getFloat(colSnsrLSL));
                }

                if (colSnsrUSL > -1) {
                    di.setSensorUpperLimit(cursor.getFloat(colSnsrUSL));
                }

                if (colMinSpan > -1) {
                    di.setMinimumSpan(cursor.getFloat(colMinSpan));
                }

                if (colSnrType > -1) {
                    di.setSensorType(cursor.getString(colSnrType));
                }

                if (colCurrent > -1) {
                    di.setLoopCurrent(cursor.getFloat(colCurrent));
                }

                if (colPV > -1) {
                    di.setPvValue(cursor.getFloat(colPV));
                }

                if (colPVUint > -1) {
                    di.setPvUnit(cursor.getString(colPVUint));
                }

                if (colPVURV > -1) {
                    di.setUpperRangeValue(cursor.getFloat(colPVURV));
                }

                if (colPVLRV > -1) {
                    di.setLowerRangeValue(cursor.getFloat(colPVLRV));
                }

                if (colPVDamp > -1) {
                    di.setDamping(cursor.getFloat(colPVDamp));
                }

                if (colXferFcntn > -1) {
                    di.setTransferFunction(cursor.getString(colXferFcntn));
                }

                if (colAoAlrmType > -1) {
                    di.setAlarmType(cursor.getString(colAoAlrmType));
                }

                if (colLocalDisplayUnit > -1) {
                    di.setLocalDisplay((cursor.getString(colLocalDisplayUnit)));
                }
                // Timestamps are stored as epoch milliseconds and wrapped back into Date here.
                // Rows written by insertParam have both columns set.
                if (colCreateTime > -1) {
                    di.setCreateTime(new Date(cursor.getLong(colCreateTime)));
                }
                if (colUpdateTime > -1) {
                    di.setUpdateTime(new Date(cursor.getLong(colUpdateTime)));
                }
            }

        } catch (Exception e) {
            // A failure while reading is logged, and the partly filled DeviceInfo is still
            // returned.
            Log.e(logTag, e.toString());

        } finally {
            // Closes the cursor on every path out of the try, the empty result included.
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }

        return di;
    }

    /**
     * Reads every row, with no limit and no ORDER BY, so the order is whatever SQLite returns and
     * memory grows with the table. An empty table gives an empty list, never null.
     */
    public List<DeviceInfo> getAllParams() {
        SQLiteDatabase sdb = this.getReadableDatabase();
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        Cursor cursor = null;
        String sql = "SELECT * FROM " + "deviceparams";

        cursor = sdb.rawQuery(sql, null);
        try {

            // Column indexes are looked up once and reused for every row, since they are the same
            // across the whole cursor.
            if (cursor.moveToFirst()) {
                int colId = cursor.getColumnIndex("id");
                int colModel = cursor.getColumnIndex("model");
                int colDeviceID = cursor
                        .getColumnIndex("deviceID");
                int colTag = cursor.getColumnIndex("tag");

                int colUniversalRev = cursor
                        .getColumnIndex("universalRev");
                int colFldDevRev = cursor
                        .getColumnIndex("fldDevRev");
                int colNumReqPreams = cursor
                        .getColumnIndex("numReqPreams");
                int colSoftwareRev = cursor
                        .getColumnIndex("softwareRev");

                int colHardwareRev = cursor
                        .getColumnIndex("hardwareRev");

                int colDescriptor = cursor
                        .getColumnIndex("descriptor");
                int colMfrDate = cursor
                        .getColumnIndex("mfrDate");
                int colWriteProtect = cursor
                        .getColumnIndex("writeProtect");
                int colMessage = cursor
                        .getColumnIndex("message");
                int colFinalAsmblyNum = cursor
                        .getColumnIndex("finalAsmblyNum");
                int colSnsrNo = cursor.getColumnIndex("snsrNo");
                int colSnsrUnit = cursor.getColumnIndex("snsrUnit");
                int colSnsrLSL = cursor.getColumnIndex("snsrLSL");
                int colSnsrUSL = cursor.getColumnIndex("snsrUSL");
                int colMinSpan = cursor.getColumnIndex("minSpan");
                int colSnrType = cursor.getColumnIndex("snsrType");
                int colCurrent = cursor.getColumnIndex("current");
                int colPV = cursor.getColumnIndex("pV");
                int colPVUint = cursor.getColumnIndex("pVUnit");
                int colPVURV = cursor.getColumnIndex("pVURV");
                int colPVLRV = cursor.getColumnIndex("pVLRV");
                int colPVDamp = cursor.getColumnIndex("pVDamp");
                int colXferFcntn = cursor.getColumnIndex("xferFnctn");
                int colAoAlrmType = cursor.getColumnIndex("aoAlrmType");
                int colLocalDisplayUnit = cursor
                        .getColumnIndex("localDisplayUnit");

                int colCreateTime = cursor
                        .getColumnIndex("createTime");
                int colUpdateTime = cursor.getColumnIndex("updateTime");

                do {

                    // Uses the same per-column mapping as getParam, including the descriptor,
                    // mfrDate and finalAsmblyNum pairing, so a change to one reader needs the same
                    // change in the other.
                    DeviceInfo di = new DeviceInfo(cursor.getInt(colId));
                    di.setId(cursor.getInt(colId));

                    if (colModel > -1) {
                        di.setModel(cursor.getString(colModel));
                    }

                    if (colDeviceID > -1) {
                        di.setDeviceId(cursor.getString(colDeviceID));
                    }

                    if (colTag > -1) {
                        di.setTag(cursor.getString(colTag));
                    }

                    if (colUniversalRev > -1) {
                        di.setUniversalRevision(cursor.getInt(colUniversalRev));
                    }

                    if (colFldDevRev > -1) {
                        di.setDeviceRevision(cursor.getInt(colFldDevRev));
                    }

                    if (colNumReqPreams > -1) {
                        di.setPreambleCount(cursor.getInt(colNumReqPreams));
                    }

                    if (colSoftwareRev > -1) {
                        di.setSoftwareRevision(cursor.getInt(colSoftwareRev));
                    }

                    if (colHardwareRev > -1) {
                        di.setHardwareRevision(cursor.getInt(colHardwareRev));
                    }

                    if (colDescriptor > -1) {
                        di.setFinalAssemblyNumber(cursor.getString(colDescriptor));
                    }

                    if (colMfrDate > -1) {
                        di.setDescriptor(cursor.getString(colMfrDate));
                    }

                    if (colWriteProtect > -1) {
                        di.setWriteProtect(cursor.getInt(colWriteProtect));
                    }

                    if (colMessage > -1) {
                        di.setMessage(cursor.getString(colMessage));
                    }

                    if (colFinalAsmblyNum > -1) {
                        di.setDate(cursor.getString(colFinalAsmblyNum));
                    }

                    if (colSnsrNo > -1) {
                        di.setSerialNumber(cursor.getString(colSnsrNo));
                    }

                    if (colSnsrUnit > -1) {
                        di.setSensorLimitUnit(cursor.getString(colSnsrUnit));
                    }

                    if (colSnsrLSL > -1) {
                        di.setSensorLowerLimit(cursor.getFloat(colSnsrLSL));
                    }

                    if (colSnsrUSL > -1) {
                        di.setSensorUpperLimit(cursor.getFloat(colSnsrUSL));
                    }

                    if (colMinSpan > -1) {
                        di.setMinimumSpan(cursor.getFloat(colMinSpan));
                    }

                    if (colSnrType > -1) {
                        di.setSensorType(cursor.getString(colSnrType));
                    }

                    if (colCurrent > -1) {
                        di.setLoopCurrent(cursor.getFloat(colCurrent));
                    }

                    if (colPV > -1) {
                        di.setPvValue(cursor.getFloat(colPV));
                    }

                    if (colPVUint > -1) {
                        di.setPvUnit(cursor.getString(colPVUint));
                    }

                    if (colPVURV > -1) {
                        di.setUpperRangeValue(cursor.getFloat(colPVURV));
                    }

                    if (colPVLRV > -1) {
                        di.setLowerRangeValue(cursor.getFloat(colPVLRV));
                    }

                    if (colPVDamp > -1) {
                        di.setDamping(cursor.getFloat(colPVDamp));
                    }

                    if (colXferFcntn > -1) {
                        di.setTransferFunction(cursor.getString(colXferFcntn));
                    }

                    if (colAoAlrmType > -1) {
                        di.setAlarmType(cursor.getString(colAoAlrmType));
                    }

                    if (colLocalDisplayUnit > -1) {
                        di.setLocalDisplay((cursor.getString(colLocalDisplayUnit)));
                    }
                    if (colCreateTime > -1) {
                        di.setCreateTime(new Date(cursor.getLong(colCreateTime)));
                    }
                    if (colUpdateTime > -1) {
                        di.setUpdateTime(new Date(cursor.getLong(colUpdateTime)));
                    }
                    list.add(di);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // An exception ends the loop, and the returned list then holds only the rows read
            // before the failing one.
            Log.e(logTag, e.toString());

        } finally {
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns at most pageSize summaries, newest updateTime first. offset is the count of rows to
     * skip. For example, pageSize 10 and offset 20 return rows 21 to 30.
     */
    public List<DeviceSummary> getSummaries(int pageSize,int offset){
        // pageSize and offset go into the SQL text as numbers. A pageSize of 0 returns an empty
        // list, and in SQLite a negative LIMIT means no limit.
        SQLiteDatabase sdb = this.getReadableDatabase();
        List<DeviceSummary> list = new ArrayList<DeviceSummary>();
        Cursor cursor = null;
        // Rows with equal updateTime have no defined order among themselves, so such rows can move
        // between pages from one call to the next.
        String sql = "SELECT id,model,deviceID,tag,createTime,updateTime FROM " + "deviceparams" +" order by updateTime desc limit "+pageSize
                +" offset "+offset;

        cursor = sdb.rawQuery(sql, null);
        try {

            if (cursor.moveToFirst()) {

                do {

                    // Positional indexes follow the SELECT list: 0 id, 1 model, 2 deviceID, 3 tag,
                    // 4 createTime, 5 updateTime. Adding or reordering a column in the query means
                    // renumbering these getters.
                    DeviceSummary summary = new DeviceSummary(cursor.getInt(0));
                    summary.setId(cursor.getInt(0));

                    summary.setModel(cursor.getString(1));

                    summary.setDeviceId(cursor.getString(2));

                    summary.setTag(cursor.getString(3));

                    // Both values are epoch milliseconds. createTime is set by insertParam, and
                    // updateTime is also refreshed by each updateParam.
                    summary.setCreateTime(new Date(cursor.getLong(4)));

                    summary.setUpdateTime(new Date(cursor.getLong(5)));

                    list.add(summary);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // An exception ends the loop; the list keeps the summaries built before it.
            Log.e(logTag, e.toString());

        } finally {
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Overwrites every property column and refreshes updateTime on each row whose model and
     * deviceID equal the given device's, then returns how many rows changed. When no row matches
     * it returns 0 and inserts nothing, so a caller that wants insert-or-update has to call
     * insertParam itself on 0. id, model, deviceID and createTime are absent from the values and
     * keep their stored contents.
     */
    public int updateParam(DeviceInfo d) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = toContentValues(d);

        // The two values are bound to the ? placeholders as arguments rather than written into the
        // SQL text.
        String where = "model" + "=? AND "
                + "deviceID" + "=?";
        String[] whereArgs = { d.getModel(),
                d.getDeviceId() };

        // Unlike the insert and read methods, exceptions from update are not caught here and reach
        // the caller.
        return db.update("deviceparams", values, where, whereArgs);
    }


    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    /**
     * Empty, so raising the version passed to the constructor would run this and leave the
     * existing table as it is; new columns would not appear in databases that already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
