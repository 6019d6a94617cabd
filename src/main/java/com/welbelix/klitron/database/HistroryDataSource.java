/*
 * Stores lock event records in the History table of a local SQLite database and reads them back as
 * History objects. All queries go through one static database handle. Any instance's open() sets
 * that handle, and close() releases it through the helper, so callers must open before reading or
 * writing. A record without a timestamp first gets a date and time from AzureLib, or the epoch
 * instant if that fails. It is then written in its own open, insert and close sequence. One
 * converter turns rows back into objects and tolerates missing optional columns.
 */
package com.welbelix.klitron.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welbelix.Azure.AzureLib;
import com.welbelix.cleverlok.Application;
import com.welbelix.cleverlok.MainSmartLockActivity;
import com.welbelix.klitron.classes.History;
import com.welbelix.utils.Log;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistroryDataSource {

	// To access the database, we need a database instance//
	private static SQLiteDatabase SmattLockdatabase;

	//instance of the DatabaseHelper to manage the database and connect to it//
	private DatabaseHelper dbHelper;

	// List of all columns to add value or retrieve values//
	private String[] allHistoryColumns = {"_id",
			"CloudID",
			"Code",
			"disc",
			"Klitronid",
			"Metadata",
			"Userid",
			"CloudID",
			"Timestamp",
			"Battery",
			"Temp"
			};

	public HistroryDataSource(Context context) {
		dbHelper = new DatabaseHelper(context,DatabaseHelper.DATABASE_NAME());
	}

	//open the database connection//
	public  void open() throws SQLException {
		SmattLockdatabase = dbHelper.getWritableDatabase();
	}

	//close the database connection//
	public void close() {
		dbHelper.close();
	}


	//get all items from the database//
	public Cursor getAllItems(){

		// Requires open() first; the returned cursor is left open on its first row, and the caller
		// must close it.
		Cursor cursor = SmattLockdatabase.query(
				"History", allHistoryColumns, null, null,
				null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	//delete all items from the database//
	public  boolean deleteALL()
	{
		// Records whether the connection was already open, so the method closes only a connection
		// it opened itself and leaves the caller's state as it found it.
		boolean OpenedBefore = SmattLockdatabase != null && SmattLockdatabase.isOpen();
		if (!OpenedBefore){
			open();
		}
		// A null where clause deletes every row; the result is true only when at least one row was
		// removed, so an empty table gives false.
		boolean ret = SmattLockdatabase.delete("History",null,null)>0;
		if (!OpenedBefore) close();
		return ret;
	}

	// delete item from the database//
	public  boolean delete(long ID) {
		boolean OpenedBefore = SmattLockdatabase.isOpen();
		if (!OpenedBefore){
			open();
		}
		boolean ret = SmattLockdatabase.delete("History", "_id" + "=" + ID, null)>0;
		if (!OpenedBefore) close();
		return ret;
	}

	//get the first item of a latch from the database//
	public History getLatch(String klitronID){

		// The ID is bound as a selection argument; when several rows match only the first is
		// converted, and with none the method returns null.
		Cursor cursor = SmattLockdatabase.query(
				"History", allHistoryColumns,"Klitronid" + " = ?", new String[]{String.valueOf(klitronID)},null, null, null,null);


		History History=null;

		if (cursor.getCount()!=0)
		{
			cursor.moveToFirst();
			History = cursorToLatch(cursor);

		}


		cursor.close();

		return History;
	}

	//add  item to the database//
	public void add (final History Item){

		// A record that already has a timestamp is inserted at once on the connection the caller
		// opened; otherwise the insert happens inside the callback below, which opens and closes
		// the connection itself.
		if (Item.timestamp != null)
		{
			addnew (Item);
		}
		else {

			AzureLib.getInstance().GetTimeDate(new AzureLib.CallBackDateTime() {
				@Override
				public void onNotnetwork() {

					HistroryDataSource.this.open();
					// Without a network the record is still stored, stamped with Timestamp(0), the
					// epoch instant.
					Item.timestamp = new Timestamp(0);
					HistroryDataSource.this.addnew (Item);
					HistroryDataSource.this.close();

				}

				@Override
				public void onGetError(String m, Exception e) {

					HistroryDataSource.this.open();
					Item.timestamp = new Timestamp(0);
					HistroryDataSource.this.addnew (Item);
					HistroryDataSource.this.close();


				}

				@Override
				public void OnGetDateTime(int year,int month,int date,int hour,int minute,int second) {

					Timestamp timestamp = new Timestamp(0);
					// The Date setters take the year as an offset from 1900 and a zero-based
					// month, so a server month of 12 becomes setMonth(11).
					timestamp.setYear(year-1900);
					timestamp.setMonth(month-1);
					timestamp.setDate(date);
					timestamp.setHours(hour);
					timestamp.setMinutes(minute);
					timestamp.setSeconds(second);

					Item.timestamp = timestamp;

					HistroryDataSource.this.open();
					HistroryDataSource.this.addnew (Item);
					HistroryDataSource.this.close();

				}
			});

		}


	}

	//add  item to the database//
	private History addnew(History Item) {

		// A record with no user falls back to the current application user before it is written.
		if (Item.userid==null || Item.userid.length()==0)
		{
			Item.userid = Application.getUserID();
		}

		ContentValues values = new ContentValues();

		values.put("CloudID",Item.CloudID);
		values.put("disc",Item.discr);
		values.put("Klitronid",Item.klitronid);
		values.put("Userid",Item.userid);
		values.put("Code",Item.code);
		values.put("CloudID",Item.CloudID);
		values.put("Battery",Item.battery);
		values.put("Temp",Item.temp);
		values.put("Metadata",Item.Metadata);
		// The same pattern Timestamp.valueOf parses in cursorToLatch, formatted in the device's
		// default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		values.put("Timestamp",dateFormat.format(Item.timestamp));

		// insert returns -1 on failure; the query by that ID then finds no row and the converter
		// yields an empty History.
		long insertId = SmattLockdatabase.insert("History", null,
				values);

		//***** retrieve the  item from the database switch to the latest added item*****//
		Cursor cursor = SmattLockdatabase.query("History",
				allHistoryColumns, "_id" + " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		History newHistory = cursorToLatch(cursor);
		cursor.close();

		return newHistory;
	}

	//add  item to the database //
	public void add_( String klitronID, int code,String discr,  String cloudID,    double sbattery,     Timestamp Timestamp, String metadata,String userid)
	{
		History Item = new History();
		Item.CloudID = cloudID;	Item.code = code;
		Item.discr = discr;
		// The insert never writes dbID, so SQLite assigns _id itself.
		Item.dbID = -1L;
		Item.klitronid = klitronID;
		Item.discr = discr;


		if (userid != null && userid.length() != 0)
			Item.userid = userid;
		else
			Item.userid = Application.getUserID();

		Item.battery = sbattery;	Item.timestamp = Timestamp;
		Item.Metadata = metadata;		add(Item);
	}

	//get all items from the database  //
	public List<History> getAll() {
		List<History> list = new ArrayList<History>();

		Cursor cursor = SmattLockdatabase.query("History",
				allHistoryColumns, null, null,
				null, null, "_id" + " DESC");

		cursor.moveToFirst();
		// Walking from first to past-last means an empty table yields an empty list; rows come in
		// descending _id order.
		while (!cursor.isAfterLast()) {
			History History = cursorToLatch(cursor);
			list.add(History);
			cursor.moveToNext();
		}

		cursor.close();

		return list;
	}

	//convert the current cursor row to a History item //
	private History cursorToLatch(Cursor cursor) {

		History Hist = new History();

		// An empty cursor yields a History with default fields rather than null.
		if (cursor.getCount()==0)
		{
			return Hist;
		}
		try {

			// A missing required column or a malformed timestamp string throws here; the catch
			// logs it, and the fields not yet read keep their defaults.
			Hist.dbID = cursor.getLong(cursor.getColumnIndex("_id"));
			Hist.CloudID = cursor.getString(cursor.getColumnIndex("CloudID"));
			Hist.discr = cursor.getString(cursor.getColumnIndex("disc"));
			Hist.klitronid = cursor.getString(cursor.getColumnIndex("Klitronid"));
			Hist.userid = cursor.getString(cursor.getColumnIndex("Userid"));
			Hist.code = cursor.getInt(cursor.getColumnIndex("Code"));
			Hist.Metadata = cursor.getString(cursor.getColumnIndex("Metadata"));
			if (cursor.getColumnIndex("Battery")!=-1) Hist.battery = cursor.getFloat(cursor.getColumnIndex("Battery"));
			int colIndex=cursor.getColumnIndex("Timestamp");
			if (cursor.getColumnIndex("Battery")!=-1) Hist.battery= cursor.getFloat(cursor.getColumnIndex("Battery"));
			if (cursor.getColumnIndex("Temp")!=-1) Hist.temp= cursor.getFloat(cursor.getColumnIndex("Temp"));
			if (colIndex>=0) Hist.timestamp= Timestamp.valueOf(cursor.getString(colIndex));

		} catch (Exception ex) {

			Log.e("histrory ", ex.getMessage());

		}

		return Hist;


	}

	//add  item to the database  itema from Hist List//

	public  boolean AddHistoryList(ArrayList<History> mHist){

		boolean ret =false;
		try {
			// The connection stays open for the whole loop and close() in finally runs either way;
			// any exception returns false, and items added before it stay stored.
			open();
			for (History item:mHist){
				add(item);
				Log.d("Connectdstatus", "store History Stored "+item.discr);
			}
			Log.d("Connectdstatus", "Read History Stored");
			ret = true;

		} catch (Exception ex){

			Log.d("Connectdstatus", "store History Stored error");
			ret = false;

		}
		finally{
			close();
		}
		return ret;
	}

	//***** get the number of the history from DB  *****//
	public static int GetHistoryCount(){

		// Counts by loading every row into objects; open() sits outside the try, so its failure
		// propagates, while a failure during reading returns 0.
		HistroryDataSource HistroryDataSource = new HistroryDataSource(MainSmartLockActivity.getInstance());

		HistroryDataSource.open();
		int size=0;
		try{
			size = HistroryDataSource.getAll().size();
		}catch (Exception ex ){

		}
		finally {
			HistroryDataSource.close();
		}

		return  size;
	}

}
