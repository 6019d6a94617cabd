/*
 * Stores pending location reports in the LocationPending table, and addItem deletes any earlier
 * row for the same latch before inserting, so each latch keeps only its newest report. Rows are
 * turned into LocationPending objects by cursorToLatch, and getAllAsobjectarray converts the whole
 * table into a Gson JsonArray. The SQLiteDatabase handle is static, so every instance shares it
 * and each open() replaces it. addItem and getAllLocationPending open and close the database
 * themselves, while delete and getLatchbyLatchID expect it to be open already.
 */
package com.welbelix.klitron.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.welbelix.klitron.classes.LocationPending;

import java.util.ArrayList;
import java.util.List;

public class LocationPendingDataSource  {
    public LocationPendingDataSource (Context context){
        dbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME());
    }
    private String[] allLocationPendingColumns = { "_id","Longitude","Latitude","LatchID","Timestamp"};
    private DatabaseHelper dbHelper;
    private static SQLiteDatabase SmattLockdatabase;

    public void open() throws SQLException {
        SmattLockdatabase = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void addItem(Long id,String deviceID,double latitude,double longitude,long timestamp){
        addItem(new LocationPending(id,deviceID,latitude,longitude,timestamp));
    }

    // Replaces any stored location for the same latch
    public void addItem(LocationPending item) {
        // Opened first because getLatchbyLatchID and delete both use the shared handle without
        // opening it.
        open();
        LocationPending pending = getLatchbyLatchID(item.klitronid);
        if(pending != null){
            delete(pending.ID);
        }

        ContentValues values = new ContentValues();
        values.put("LatchID", item.klitronid);
        values.put("Latitude", item.latitude);
        values.put("Longitude", item.longitude);
        values.put("Timestamp", item.timestamp);

        long insertId = SmattLockdatabase.insert("LocationPending",
                null, values);
        // Reads the new row back by the _id that insert returned.
        Cursor cursor = SmattLockdatabase.query("LocationPending",
                allLocationPendingColumns, "_id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        cursorToLatch(cursor);
        cursor.close();
        close();
    }

    /**
     * Maps the row the cursor is on, so the caller must position it first. A cursor with no rows
     * yields an item with ID 0, an empty latch id and zero coordinates, not null.
     */
    private LocationPending cursorToLatch(Cursor cursor) {
        LocationPending klitronListItem = new LocationPending(0L,"",0,0,0);
        if(cursor.getCount() != 0) {
            klitronListItem.ID = cursor.getLong(cursor.getColumnIndex("_id"));
            klitronListItem.klitronid = cursor.getString(cursor.getColumnIndex("LatchID"));
            klitronListItem.latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
            klitronListItem.longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
            klitronListItem.timestamp = cursor.getLong(cursor.getColumnIndex("Timestamp"));
        }
        return klitronListItem;
    }

    public List<LocationPending> getAllLocationPending() {
        List<LocationPending> listLocationPending = new ArrayList<LocationPending>();
        open();
        Cursor cursor = SmattLockdatabase.query("LocationPending",
                allLocationPendingColumns, null, null,
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LocationPending latchListItem = cursorToLatch(cursor);
            listLocationPending.add(latchListItem);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        close();
        return listLocationPending;
    }

    /**
     * Returns null rather than an empty array when the table has no rows. Each element is built by
     * Gson from the LocationPending object's fields, so the field names become the JSON keys.
     */
    public JsonArray getAllAsobjectarray(){
        List<LocationPending> listLocationPending = getAllLocationPending();
        if(listLocationPending.size() != 0) {
            JsonArray gsonArr = new JsonArray();
            for (LocationPending list : listLocationPending){
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                JsonElement ele = gson.toJsonTree(list);
                gsonArr.add(ele);
            }
            return gsonArr ;
        }
        return null;
    }
    /**
     * Needs an open handle. A null id concatenates to "_id=null", which SQL matches against no
     * row.
     */
    public void delete(Long itemId) {
        SmattLockdatabase.delete("LocationPending", "_id" + "=" +   itemId, null);
    }


    /**
     * Uses a bound parameter for the latch id, returns the first matching row or null when none
     * matches, and needs the handle to be open.
     */
    private LocationPending getLatchbyLatchID(String latchid) {
        LocationPending klitronListItem = null;

        Cursor cursor = SmattLockdatabase.query("LocationPending",
                allLocationPendingColumns, "LatchID" + " = ?", new String[]{ String.valueOf(latchid) },
                null, null, null,null);
        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
            klitronListItem = cursorToLatch(cursor);
        }
        cursor.close();
        return klitronListItem;
    }
}
