package com.welbelix.klitron.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welbelix.cleverlok.Application;
import com.welbelix.klitron.classes.Pending;
import com.welbelix.utils.Log;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PendingDataSource {
    public PendingDataSource(Context context) {
        dbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME());
    }

    /**
     * Column list used by every query here; cursorToPanding looks the columns up by name, so their
     * order does not matter to it.
     */
    private String[] allPendingColumns = { "_id","cloudid","klitronid",
            "userid","todocode","done","todotext","date","isTemporary","lachID"};

    private DatabaseHelper dbHelper;
    private static SQLiteDatabase SmattLockdatabase;

    public void open() throws SQLException {
        SmattLockdatabase = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Needs an open connection. The cursor comes back positioned on its first row, and the caller
     * owns it and must close it.
     */
    public Cursor getAllItems()
    {
        Cursor cursor = SmattLockdatabase.query("Pending",
                allPendingColumns, null, null,
                null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Records whether the connection was already open, so it closes only a connection it opened
     * itself. It returns true when the table is missing, and false when the table exists but no
     * row was deleted, including when it was already empty.
     */
    public boolean deleteALL()
    {
        boolean _opened = SmattLockdatabase != null && SmattLockdatabase.isOpen();
        if(!_opened) open();
        boolean _ret = true;
        if(isTableExists("Pending") && SmattLockdatabase.delete("Pending", null, null) <= 0)
        {
            _ret = false;
        }
        if(!_opened) close();
        return _ret;
    }


    /**
     * Checks sqlite_master for the name and needs an open connection. The finally block closes the
     * cursor on both the true and the false path.
     */
    public boolean isTableExists(String tableName) {
        Cursor cursor = null;
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        cursor = SmattLockdatabase.rawQuery(query, new String[]{ String.valueOf(tableName) });
        if (cursor != null) {
            //force a scope here for the cursor
            //the scope will close the cursor after done checking for the table
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }finally {
                if(cursor != null  ) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    public boolean  delete(LatchListItem deletedItem) {
        boolean done = false;
        if(deletedItem != null) {
            open();
            String userId = Application.getUserID();
            Cursor cursor = SmattLockdatabase.query("Pending",
                    allPendingColumns, " (" +
                            "klitronid" + " = ? and " +
                            "userid" + " = ? and " +
                            "isTemporary" + " = 1) or " +
                            "lachID" + " = " + deletedItem.ID
                    , new String[]{ String.valueOf(deletedItem.klitronID), String.valueOf(userId) }, null, null, null,null);

            if (cursor != null) {

                    cursor.moveToFirst();
                    Pending pendig = cursorToPanding(cursor);

                    if(pendig != null && updateToRemoveFromKlitron(pendig) > 0){
                        done = true;
                    }
                    cursor.close();
            }
            close();
        }
        return done;
    }

    /**
     * Opens only when needed and closes only what it opened, so it can run inside another method's
     * open session. It returns true when a row with that _id was deleted.
     */
    public boolean  delete(long itemId) {
        boolean _opendate = SmattLockdatabase.isOpen();
        if(!_opendate)
        {
            open();
        }
        boolean deleted = SmattLockdatabase.delete("Pending", "_id" + "=" +   String.valueOf(itemId), null) > 0;
        if(!_opendate)
        {
            close();
        }
        return deleted;
    }

    /**
     * Example: a temporary item with lachid 7 and klitronid "K1", where the stored row for lachID
     * 7 also has "K1". No row is inserted; every row with lachID 7 gets done=0, and the stored row
     * is read again and returned. A different or missing klitronid, a non-temporary item, or
     * lachid 0 leads to a new insert.
     */
    public Pending addPending(Pending item) {

        if(item.isTemporary && item.lachid != 0){
            Pending pend = getByKlitronid(item.lachid);
            if(pend == null || pend.klitronid == null || !pend.klitronid.equals(item.klitronid)) {
                return addPending_(item);
            }
            updateToDoKlitronid(item.lachid);
            pend = getByKlitronid(item.lachid);
            return pend;
        }else {
            return addPending_(item);
        }
    }

     /**
      * Inserts the entry and returns the stored row read back by its new _id, and cloudid always
      * starts empty. The date is stored as text "yyyy-MM-dd HH:mm:ss" in the US locale and
      * left out when datea is null. lachID is stored only for temporary entries.
      */
     private Pending addPending_(Pending item) {
         open();
         SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
         ContentValues values = new ContentValues();
         values.put("cloudid", "");
         values.put("todotext", item.todotext);
         values.put("klitronid", item.klitronid);
         values.put("userid", item.userid);
         values.put("done", item.done);
         values.put("userid", item.userid);
         if(item.datea != null) {
             values.put("date", dateFormatter.format(item.datea));
         }
         values.put("todocode", item.todocode);
         if(item.isTemporary) {
             values.put("isTemporary", 1);
             values.put("lachID", item.lachid);
         }else {
             values.put("isTemporary", 0);
         }

         long insertId = SmattLockdatabase.insert("Pending",
                 null, values);

         Cursor cursor = SmattLockdatabase.query("Pending",
                 allPendingColumns, "_id" + " = " + insertId, null,
                 null, null, null);
         cursor.moveToFirst();
         Pending newItem = cursorToPanding(cursor);
         cursor.close();
         close();
         return newItem;
    }

    /**
     * Maps the current row; an empty cursor gives a plain new Pending. lachID is read only when
     * isTemporary is 1, otherwise lachid is 0. The date text is parsed with Timestamp.valueOf,
     * which accepts the format addPending_ writes. Any exception is logged and the partly filled
     * item is returned.
     */
    private Pending cursorToPanding(Cursor cursor) {
        Pending klitronListItem = new Pending();
        if(cursor.getCount() != 0) {
            try{
                klitronListItem.uniqueId = cursor.getLong(cursor.getColumnIndex("_id"));
                klitronListItem.todotext = cursor.getString(cursor.getColumnIndex("todotext"));
                klitronListItem.klitronid = cursor.getString(cursor.getColumnIndex("klitronid"));
                klitronListItem.userid = cursor.getString(cursor.getColumnIndex("userid"));
                klitronListItem.todocode =  cursor.getInt(cursor.getColumnIndex("todocode"));
                klitronListItem.isTemporary = (cursor.getInt(cursor.getColumnIndex("isTemporary")) == 1)?true : false;;

                if(klitronListItem.isTemporary) {
                    klitronListItem.lachid = cursor.getInt(cursor.getColumnIndex("lachID"));
                }else {
                    klitronListItem.lachid = 0;
                }
                klitronListItem.done = cursor.getInt(cursor.getColumnIndex("done"));
                int date= cursor.getColumnIndex("date");
                if(date >= 0 && !cursor.isNull(date)) {
                    klitronListItem.datea = Timestamp.valueOf(cursor.getString(date));
                }
            }catch (Exception e)
            {
                Log.e("Pending ",e.getMessage());
            }
        }
        return klitronListItem;
    }

    /**
     * An id of -1 returns 0 without touching the database. Otherwise it returns the number of
     * updated rows, which is at most 1 because _id selects a single row.
     */
    public long updateDone(Long id) {
        if(id == -1L ) return  0;
        open();
        long ret = 0;
        ContentValues values = new ContentValues();
        values.put("done", 1);
        ret =  SmattLockdatabase.update("Pending", values,"_id" + " = " + id, null);
        if (ret != -1) Log.d("pending","Stored Done " + id);
        close();
        return ret;
    }
    /**
     * Loads the whole table ordered by done, descending, and keeps only rows with done equal to 1,
     * filtering in memory.
     */
    public List<Pending> getAllPendigDone() {
        open();
        List<Pending> listPending = new ArrayList<Pending>();
        Cursor cursor = SmattLockdatabase.query("Pending",
                allPendingColumns, null, null,
                null, null, "done" + " COLLATE LOCALIZED DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Pending item = cursorToPanding(cursor);
            if(item.isTemporary)
            {
                Log.d("","");
            }
            if(item.done == 1) {
                listPending.add(item);
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        close();
        return listPending;
    }

    public List<Pending> getAllPendigNoDone() {
        open();
        List<Pending> listPending = new ArrayList<Pending>();
        Cursor cursor = SmattLockdatabase.query("Pending",
                allPendingColumns, null, null,
                null, null, "done" + " COLLATE LOCALIZED DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Pending item = cursorToPanding(cursor);
            if(item.isTemporary)
            {
                Log.d("","");
            }
            // Keeps every row whose done is anything but 2, so both 0 and 1 pass.
            if(item.done != 2) {
                listPending.add(item);
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        close();
        return listPending;
    }

    public List<Pending> getAllPendig() {
        open();
        List<Pending> listPending = new ArrayList<Pending>();
        Cursor cursor = SmattLockdatabase.query("Pending",
                allPendingColumns, null, null,
                null, null, "done" + " COLLATE LOCALIZED DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Pending item = cursorToPanding(cursor);
            if(item.isTemporary)
            {
                Log.d("","");
            }
            listPending.add(item);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        close();
        return listPending;
    }
    public List<Pending> getAllPendigKlitron(String klitronId) {
        List<Pending> listPending =  getAllPendigNoDone();;
        List<Pending> listPendingReturn =  new ArrayList<Pending>();
        Boolean found = false;
        // Open "add" entries of the current user come first
        for (Pending pendig: listPending)
        {
            if((pendig.todocode == 1 || pendig.todocode == 2) && (pendig.klitronid.equals(klitronId) &&
                    pendig.userid.equals(Application.getUserID()) && pendig.todocode == 1 && pendig.klitronid.equals(klitronId) && pendig.done == 0) ){
                listPendingReturn.add(pendig);
                found = true;
                android.util.Log.i("Connectd","Pending add " + pendig.klitronid + " user " + pendig.userid+" todo " + pendig.toDoasString());
            }
        }
        if(!found)
        {
            // When the current user has no open entry of code 1, a Pending built with -1, the
            // current user and the device id, and marked not processed, takes first place.
            Pending newItem = new Pending(-1,0,0,null, Application.getUserID(),klitronId,"");
            android.util.Log.i("Connectd","Pending add " + newItem.klitronid + " user " + newItem.userid +" todo " + newItem.toDoasString());
            newItem.proccessed = false;
            listPendingReturn.add(newItem);
        }
        // Then all other open entries of this device
        for (Pending pendig: listPending) {
            if ((pendig.todocode == 1 || pendig.todocode == 2) && (pendig.klitronid.equals(klitronId) &&
                    (!pendig.klitronid.equals(klitronId) || !pendig.userid.equals(Application.getUserID()) || pendig.todocode != 1) &&
                    pendig.klitronid.equals(klitronId) && pendig.done == 0)) {
                listPendingReturn.add(pendig);
                android.util.Log.i("Connectd", "Pending add " + pendig.klitronid + " user " + pendig.userid + " todo " + pendig.toDoasString());
            }
        }
        // Example: rows A (code 1, current user, done 0), B (code 2, other user, done 0) and C
        // (code 1, done 1) give [A, B]. Without A the result is [placeholder, B, placeholder].
        if(!found)
        {
            Pending newItem = new Pending(-1,0,0,null, Application.getUserID(),klitronId,"");
            newItem.proccessed = false;
            listPendingReturn.add(newItem);
            android.util.Log.i("Connectd","Pending add " + newItem.klitronid + " user " + newItem.userid +" todo " + newItem.toDoasString());
            android.util.Log.i("Connectd","Pending not find Add delete cur USER ");
        }else{
            android.util.Log.i("Connectd","Pending find Add delete cur USER " );
        }
        return listPendingReturn;
    }


    /**
     * Matches on the lachID column and opens and closes the database itself. It returns the first
     * row, or a blank Pending when nothing matches.
     */
    private Pending getByKlitronid(long klitronid) {
        open();
        Pending pending = null;
        Cursor cursor = SmattLockdatabase.query("Pending",
                allPendingColumns, "lachID" + " = " + klitronid , null,
                null, null, null,null);
        if(cursor != null) {
            cursor.moveToFirst();
            pending = cursorToPanding(cursor);
            cursor.close();
        }
        close();
        return pending;
    }

    /**
     * Sets done=0 on every row with this lachID and returns the number of rows changed.
     */
    private long updateToDoKlitronid(long id) {
        open();
        long ret = 0;
        ContentValues values = new ContentValues();
        values.put("done", 0);
        ret =  SmattLockdatabase.update("Pending", values,"lachID" + " = " + id, null);
        if (ret != -1) Log.d("pending","Stored Done " + id);
        close();
        return ret;
    }
    /**
     * Sets done=1 on every row with this lachID and returns the number of rows changed.
     */
    public long updateToDoneKlitronid(long id) {
        open();
        long ret = 0;
        ContentValues values = new ContentValues();
        values.put("done", 1);
        ret =  SmattLockdatabase.update("Pending", values,"lachID" + " = " + id, null);
        if (ret != -1) Log.d("pending","Stored Done " + id);
        close();
        return ret;
    }

    private long updateToRemoveFromKlitron(Pending item) {
        ContentValues values = new ContentValues();
        values.put("done", 1);
        values.put("todocode", 2);
        long id =  SmattLockdatabase.update("Pending", values,"lachID" + " = " + item.lachid, null);
        if (id != -1) Log.d("updateToRemoveFromKlitron","updateToRemoveFromKlitron ");
        return id;
    }
}
