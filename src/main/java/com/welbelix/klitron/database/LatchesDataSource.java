/*
 * Reads and writes the Latches table of the local SQLite database and keeps a static list of its
 * rows for lookups that need no query. The constructor fills that list. Each insert, update or
 * delete made here reloads the whole table into it, so the list reflects the table as of the last
 * such change. The connection opens lazily on the first query and is reopened after close. Rows
 * map to LatchListItem field by field in toValues and cursorToLatch, and null text is read back as
 * an empty string.
 */
package com.welbelix.klitron.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welbelix.klitron.database.DatabaseHelper.Latches;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the Latches table: the locks kept on the phone. Each new instance reads the
 * table into a list shared by all instances (getFromList, getAllActiveLatchsnew), and every
 * change here reads it again.
 */
public class LatchesDataSource {

    /**
     * findbyNFCsn passes null to OnCompleted when no row has the serial, and calls OnError only
     * when the query throws.
     */
    public interface CallBackItem {
        void OnCompleted(LatchListItem item);

        void OnError(Exception ex);
    }

    /**
     * storeNFC calls OnCompleted after both the row and the item hold the new serial.
     */
    public interface CallBackCompletedProccess {
        void OnCompleted();

        void OnError(Exception ex);
    }

    /**
     * deleteAll calls OnSuccess after the table is emptied and the list reloaded; OnError receives
     * the exception's message and the exception itself.
     */
    public interface CallBackdeleteAllLatches {
        void OnSuccess();

        void OnError(String message, Exception exception);
    }

    /**
     * Static, so every instance and the static lookups share it. load assigns a new list instead
     * of changing this one, so a list taken earlier from getFromList keeps the old rows.
     */
    private static List<LatchListItem> latchList = new ArrayList<LatchListItem>();

    private final DatabaseHelper dbHelper;
    /**
     * Null until open or db first runs; close leaves the handle closed, and db then reopens it.
     */
    private SQLiteDatabase SmattLockdatabase;

    /**
     * Reads the table once to refresh the shared list, then closes the helper; the next query
     * reopens the database through db.
     */
    public LatchesDataSource(Context context) {
        dbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME());
        load();
        close();
    }

    public void open() throws SQLException {
        SmattLockdatabase = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Reopens when the handle is missing or closed, so callers never have to call open first.
     */
    private SQLiteDatabase db() {
        if (SmattLockdatabase == null || !SmattLockdatabase.isOpen()) {
            open();
        }
        return SmattLockdatabase;
    }

    private void load() {
        latchList = query(null, null);
    }

    /**
     * A null selection returns all rows; results are ordered by row id, and the cursor is closed
     * once read.
     */
    private List<LatchListItem> query(String selection, String[] args) {
        List<LatchListItem> items = new ArrayList<LatchListItem>();
        Cursor cursor = db().query(Latches.TABLE_NAME, null, selection, args, null, null, Latches._ID);
        while (cursor.moveToNext()) {
            items.add(cursorToLatch(cursor));
        }
        cursor.close();
        return items;
    }

    /**
     * Returns the lowest-id match, or null when nothing matches.
     */
    private LatchListItem first(String selection, String... args) {
        List<LatchListItem> items = query(selection, args);
        return items.isEmpty() ? null : items.get(0);
    }

    /** All stored locks, as read when this instance was made or last changed. */
    public List<LatchListItem> getFromList() {
        // Returns the shared list itself, not a copy, so changes to it are seen by the static
        // lookups until the next reload.
        return latchList;
    }

    public int getFromListCount() {
        return latchList.size();
    }

    /** The stored locks that are neither temporary nor deleted (instcode 3), as a new list. */
    public static List<LatchListItem> getAllActiveLatchsnew() {
        // Filters the cached list rather than the table, so the result reflects the last load.
        List<LatchListItem> items = new ArrayList<LatchListItem>();
        for (LatchListItem item : latchList) {
            if (!item.isTemporary && item.instcode != 3) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Rows with a null name are skipped. The first match in row-id order wins, and null is
     * returned when nothing matches, including for a null name.
     */
    public static LatchListItem getLatchFromListByName(String name) {
        for (LatchListItem item : latchList) {
            if (item.Name != null && item.Name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Queries the table afresh and leaves the shared list unchanged.
     */
    public List<LatchListItem> getAllLatchs() {
        return query(null, null);
    }

    /** The cursor for the lock list: every lock that is not temporary, on its first row. */
    public Cursor getAllItems() {
        // IS NOT 1 also keeps rows whose isTemporary is null, which a test for = 0 would drop.
        Cursor cursor = db().query(Latches.TABLE_NAME, null, Latches.COLUMN_NAME_isTemporary + " IS NOT 1",
                null, null, null, Latches._ID);
        // The caller owns the cursor and must close it; on an empty table moveToFirst finds no
        // row.
        cursor.moveToFirst();
        return cursor;
    }

    public List<String> getAllUsersNames() {
        List<String> names = new ArrayList<String>();
        // Reads the table directly, in row-id order, not the cached list.
        for (LatchListItem item : query(Latches.COLUMN_NAME_isTemporary + " IS NOT 1", null)) {
            names.add(item.getName());
        }
        return names;
    }

    public LatchListItem getLatchbyID(long id) {
        return first(Latches._ID + " = ?", String.valueOf(id));
    }

    /** The lock by its BLE name or device address. */
    public LatchListItem getLatch(String name) {
        // One value is bound to both placeholders, so the name may match either column; when
        // several rows match, the lowest id wins.
        return first(Latches.COLUMN_NAME_Name + " = ? OR " + Latches.COLUMN_NAME_MD + " = ?", name, name);
    }

    public LatchListItem getLatchbyLatchID(String klitronID) {
        return first(Latches.COLUMN_NAME_LatchID + " = ?", klitronID);
    }

    public String getKlitronCloudID(long id) {
        LatchListItem item = getLatchbyID(id);
        // Null when no row has this id.
        return item == null ? null : item.CloudID_;
    }

    public void findbyNFCsn(String sn, CallBackItem callBack) {
        try {
            // Spaces are stripped only from the argument, so "12 34" looks up "1234" and matches
            // only a serial stored without spaces.
            callBack.OnCompleted(first(Latches.COLUMN_NAME_NFCsn + " = ?", sn.replace(" ", "")));
        } catch (Exception ex) {
            callBack.OnError(ex);
        }
    }

    /** Stores the lock and returns it as stored, with its row id. */
    public LatchListItem addLatch(LatchListItem item) {
        // The item's ID is not among the written columns, so this always adds a new row. insert
        // returns -1 on failure, and the lookup then yields null.
        long id = db().insert(Latches.TABLE_NAME, null, toValues(item));
        // Reloading before the lookup puts the new row into the shared list.
        load();
        return getLatchbyID(id);
    }

    public LatchListItem addLatch(String tag, String key, String name, String klitronID, double latitude, double longitude,
                                  String md, String cloudID, String uName, int role, boolean isTemporary) {
        // Fields not passed as arguments, such as instcode and NFCsn, are stored with whatever a
        // new LatchListItem holds by default.
        LatchListItem item = new LatchListItem();
        item.Tag = tag;
        item.Key = key;
        item.Name = name;
        item.klitronID = klitronID;
        item.Latitude = latitude;
        item.Longitude = longitude;
        item.MAcDeviceAddr_ = md;
        item.CloudID_ = cloudID;
        item.uName = uName;
        item.role = role;
        item.isTemporary = isTemporary;
        return addLatch(item);
    }

    /** Writes every field of the lock to its row. */
    public void update(LatchListItem item) {
        // Every mapped column is overwritten, so a field left unset on the item replaces the
        // stored value.
        update(item.ID, toValues(item));
    }

    public void UpdateLatchUName(Long id, String uName) {
        ContentValues values = new ContentValues();
        values.put(Latches.COLUMN_NAME_UName, uName);
        update(id, values);
    }

    public void updatelocation(LatchListItem item) {
        ContentValues values = new ContentValues();
        values.put(Latches.COLUMN_NAME_Latitude, item.Latitude);
        values.put(Latches.COLUMN_NAME_Longitude, item.Longitude);
        update(item.ID, values);
    }

    public void UpdateNFC(long id, String sn) {
        ContentValues values = new ContentValues();
        values.put(Latches.COLUMN_NAME_NFCsn, sn);
        update(id, values);
    }

    /**
     * The row is written before the item is changed, so if the update throws, the item keeps its
     * old serial and OnError runs.
     */
    public void storeNFC(LatchListItem item, String sn, CallBackCompletedProccess callBack) {
        try {
            UpdateNFC(item.ID, sn);
            item.NFCsn = sn;
            callBack.OnCompleted();
        } catch (Exception ex) {
            callBack.OnError(ex);
        }
    }

    private void update(long id, ContentValues values) {
        // An id with no row changes nothing, but the list is still reloaded.
        db().update(Latches.TABLE_NAME, values, Latches._ID + " = ?", new String[]{String.valueOf(id)});
        load();
    }

    /** Deletes the lock with this cloud installation id. */
    public void delete(String cloudID) {
        // Removes every row with this cloud id, not just the first.
        db().delete(Latches.TABLE_NAME, Latches.COLUMN_NAME_CloudID + " = ?", new String[]{cloudID});
        load();
    }

    public void deleteTempLaches() {
        // toValues writes isTemporary as 1 or 0, so rows saved through this class are matched
        // exactly.
        db().delete(Latches.TABLE_NAME, Latches.COLUMN_NAME_isTemporary + " = 1", null);
        load();
    }

    public void deleteAll(CallBackdeleteAllLatches callBack) {
        try {
            // A null where clause deletes every row.
            db().delete(Latches.TABLE_NAME, null, null);
            load();
            callBack.OnSuccess();
        } catch (Exception ex) {
            callBack.OnError(ex.getMessage(), ex);
        }
    }

    /**
     * The row id is left out, so SQLite assigns it on insert and updates never change it;
     * cursorToLatch must read back these same columns.
     */
    private static ContentValues toValues(LatchListItem item) {
        ContentValues values = new ContentValues();
        values.put(Latches.COLUMN_NAME_Name, item.Name);
        values.put(Latches.COLUMN_NAME_Key, item.Key);
        // Tag is stored in the Code column, and cursorToLatch reads it back from there.
        values.put(Latches.COLUMN_NAME_Code, item.Tag);
        values.put(Latches.COLUMN_NAME_LatchID, item.klitronID);
        values.put(Latches.COLUMN_NAME_Latitude, item.Latitude);
        values.put(Latches.COLUMN_NAME_Longitude, item.Longitude);
        values.put(Latches.COLUMN_NAME_MD, item.MAcDeviceAddr_);
        values.put(Latches.COLUMN_NAME_UName, item.uName);
        values.put(Latches.COLUMN_NAME_UserStatus, item.instcode);
        values.put(Latches.COLUMN_NAME_CloudID, item.CloudID_);
        values.put(Latches.COLUMN_NAME_groupID, item.groupID);
        values.put(Latches.COLUMN_NAME_groupName, item.groupName);
        values.put(Latches.COLUMN_NAME_cFirmware, item.cFirmware);
        values.put(Latches.COLUMN_NAME_nFirmware, item.nFirmware);
        values.put(Latches.COLUMN_NAME_stackname, item.stackname);
        values.put(Latches.COLUMN_NAME_Hardware, item.Hardware);
        values.put(Latches.COLUMN_NAME_NFCLabel, item.NFClabel);
        values.put(Latches.COLUMN_NAME_NFCsn, item.NFCsn);
        values.put(Latches.COLUMN_NAME_NeedFingerprint, item.NeedFingerprint);
        values.put(Latches.COLUMN_NAME_Role, item.role);
        values.put(Latches.COLUMN_NAME_Battery, item.battery);
        values.put(Latches.COLUMN_NAME_EXPMETADATA, item.EXPMETADATA);
        values.put(Latches.COLUMN_NAME_AdminID, item.adminID);
        values.put(Latches.COLUMN_NAME_firmwareUpdated, item.firmwareUpdated);
        values.put(Latches.COLUMN_NAME_remotephonenumber, item.remotePhoneNumber);
        values.put(Latches.COLUMN_NAME_sendphonenumber, item.sendPhoneNumber);
        values.put(Latches.COLUMN_NAME_isTemporary, item.isTemporary ? 1 : 0);
        values.put(Latches.COLUMN_NAME_vType, item.vType);
        values.put(Latches.COLUMN_NAME_vName, item.vName);
        values.put(Latches.COLUMN_NAME_vURL, item.vURL);
        values.put(Latches.COLUMN_NAME_vIconURL, item.vIconURL);
        return values;
    }

    private static LatchListItem cursorToLatch(Cursor cursor) {
        LatchListItem item = new LatchListItem();
        // getColumnIndexOrThrow throws if the table lacks a column, so the schema must have every
        // column read here.
        item.ID = cursor.getLong(cursor.getColumnIndexOrThrow(Latches._ID));
        item.Name = text(cursor, Latches.COLUMN_NAME_Name);
        item.Key = text(cursor, Latches.COLUMN_NAME_Key);
        item.Tag = text(cursor, Latches.COLUMN_NAME_Code);
        item.klitronID = text(cursor, Latches.COLUMN_NAME_LatchID);
        item.Latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(Latches.COLUMN_NAME_Latitude));
        item.Longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(Latches.COLUMN_NAME_Longitude));
        item.MAcDeviceAddr_ = text(cursor, Latches.COLUMN_NAME_MD);
        item.uName = text(cursor, Latches.COLUMN_NAME_UName);
        item.instcode = number(cursor, Latches.COLUMN_NAME_UserStatus);
        item.CloudID_ = text(cursor, Latches.COLUMN_NAME_CloudID);
        item.groupID = text(cursor, Latches.COLUMN_NAME_groupID);
        item.groupName = text(cursor, Latches.COLUMN_NAME_groupName);
        item.cFirmware = text(cursor, Latches.COLUMN_NAME_cFirmware);
        item.nFirmware = text(cursor, Latches.COLUMN_NAME_nFirmware);
        item.stackname = text(cursor, Latches.COLUMN_NAME_stackname);
        item.Hardware = text(cursor, Latches.COLUMN_NAME_Hardware);
        item.NFClabel = text(cursor, Latches.COLUMN_NAME_NFCLabel);
        item.NFCsn = text(cursor, Latches.COLUMN_NAME_NFCsn);
        item.NeedFingerprint = number(cursor, Latches.COLUMN_NAME_NeedFingerprint);
        item.role = number(cursor, Latches.COLUMN_NAME_Role);
        item.battery = cursor.getDouble(cursor.getColumnIndexOrThrow(Latches.COLUMN_NAME_Battery));
        item.EXPMETADATA = text(cursor, Latches.COLUMN_NAME_EXPMETADATA);
        item.adminID = text(cursor, Latches.COLUMN_NAME_AdminID);
        item.firmwareUpdated = number(cursor, Latches.COLUMN_NAME_firmwareUpdated);
        item.remotePhoneNumber = text(cursor, Latches.COLUMN_NAME_remotephonenumber);
        item.sendPhoneNumber = text(cursor, Latches.COLUMN_NAME_sendphonenumber);
        // Any value other than 1 reads as false.
        item.isTemporary = number(cursor, Latches.COLUMN_NAME_isTemporary) == 1;
        item.vType = number(cursor, Latches.COLUMN_NAME_vType);
        item.vName = text(cursor, Latches.COLUMN_NAME_vName);
        item.vURL = text(cursor, Latches.COLUMN_NAME_vURL);
        item.vIconURL = text(cursor, Latches.COLUMN_NAME_vIconURL);
        return item;
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        // A null column comes back as an empty string, so callers see "" rather than null for
        // unset text.
        return value == null ? "" : value;
    }

    private static int number(Cursor cursor, String column) {
        // Reads instcode, role, NeedFingerprint, firmwareUpdated, vType and isTemporary as int
        // values.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }
}
