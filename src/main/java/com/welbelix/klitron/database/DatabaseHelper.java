/*
 * Defines and evolves the on-device SQLite schema for lock records, their history, pending tasks
 * and pending location updates. On first open SQLiteOpenHelper calls onCreate, which runs the four
 * CREATE strings. On later opens with a lower stored version it calls onUpgrade, whose oldVersion
 * blocks add columns and tables one step at a time until an old file matches the current CREATE
 * strings. The nested BaseColumns classes hold the table and column names that the SQL strings and
 * other code share. DATABASE_NAME picks a per-user file name, so each signed-in user gets a
 * separate database built from the same schema.
 */
package com.welbelix.klitron.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;
import android.widget.Toast;

import com.welbelix.cleverlok.Application;
import com.welbelix.cleverlok.MainSmartLockActivity;

public class DatabaseHelper extends SQLiteOpenHelper {


	/**
	 * Each type fragment carries its own surrounding spaces, so concatenating it straight after a
	 * column name still yields valid SQL such as "Name TEXT , ".
	 */
	private static final String TEXT_TYPE = " TEXT ";
	private static final String INTEGER_TYPE = "  INTEGER "; 
	private static final String DATETIME_TYPE = "  DATETIME "; 
	private static final String DOUBLE_TYPE = " REAL ";
	private static final String BLOB_TYPE = "  BLOB ";
	/**
	 * Goes between column definitions only; the last column in each CREATE string is followed
	 * directly by " )", because a trailing comma would be a syntax error.
	 */
	private static final String COMMA_SEP = ", ";
	/**
	 * The column order here is the order only for freshly created databases. SQLite appends
	 * columns added by ALTER TABLE at the end, so upgraded files end with UserStatus, cFirmware
	 * and the others in a different order. Cursors must therefore read columns by name, not by
	 * index. Any column added here also needs a matching ALTER in a new onUpgrade block.
	 */
	public static final String SQL_CREATE_Latches = "CREATE TABLE " + Latches.TABLE_NAME + " (" +
			Latches._ID + " INTEGER PRIMARY KEY autoincrement," +
			Latches.COLUMN_NAME_Name           	   + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_Key                + TEXT_TYPE + COMMA_SEP + 
			Latches.COLUMN_NAME_Code               + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_LatchID            + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_Latitude           + DOUBLE_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_Longitude          + DOUBLE_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_MD                 + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_UName          	   + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_UserStatus 	       + INTEGER_TYPE + COMMA_SEP +			
			Latches.COLUMN_NAME_CloudID            + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_groupID            + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_groupName          + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_cFirmware          + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_nFirmware          + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_stackname          + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_Hardware           + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_NFCLabel           + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_NFCsn              + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_NeedFingerprint + INTEGER_TYPE + COMMA_SEP + 
			Latches.COLUMN_NAME_Role 	     	   + INTEGER_TYPE + COMMA_SEP + 
			Latches.COLUMN_NAME_Battery            + DOUBLE_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_EXPMETADATA        + TEXT_TYPE + COMMA_SEP +			
			Latches.COLUMN_NAME_S1                 + BLOB_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_S2                 + BLOB_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_AdminID            + TEXT_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_firmwareUpdated + INTEGER_TYPE + COMMA_SEP +
			Latches.COLUMN_NAME_remotephonenumber  + TEXT_TYPE + COMMA_SEP +	
			Latches.COLUMN_NAME_sendphonenumber    + TEXT_TYPE + COMMA_SEP +	
			Latches.COLUMN_NAME_isTemporary        + INTEGER_TYPE + COMMA_SEP +	
			Latches.COLUMN_NAME_vType              + INTEGER_TYPE + COMMA_SEP +	
			Latches.COLUMN_NAME_vName              + TEXT_TYPE + COMMA_SEP +	
			Latches.COLUMN_NAME_vURL               + TEXT_TYPE + COMMA_SEP +	
			Latches.COLUMN_NAME_vIconURL           + TEXT_TYPE +	
		" )";


		/**
		 * Timestamp defaults to CURRENT_TIMESTAMP, so a row inserted without that column gets
		 * SQLite's current UTC time in the form "YYYY-MM-DD HH:MM:SS".
		 */
		private static final String SQL_CREATE_Histrory =
				"CREATE TABLE " + KlitronHistroryTableNames.TABLE_NAME + " (" +
				KlitronHistroryTableNames._ID + " INTEGER PRIMARY KEY autoincrement," +
                KlitronHistroryTableNames.COLUMN_NAME_Klitronid	        + TEXT_TYPE + COMMA_SEP +
                KlitronHistroryTableNames.COLUMN_NAME_Userid            	+ TEXT_TYPE + COMMA_SEP + 
                KlitronHistroryTableNames.COLUMN_NAME_Code              	+ INTEGER_TYPE + COMMA_SEP + 
                KlitronHistroryTableNames.COLUMN_NAME_Discr             	+ TEXT_TYPE + COMMA_SEP +
                KlitronHistroryTableNames.COLUMN_NAME_Metadata          	+ DOUBLE_TYPE + COMMA_SEP + 
                KlitronHistroryTableNames.COLUMN_NAME_CloudID           	+ TEXT_TYPE + COMMA_SEP + 
                KlitronHistroryTableNames.COLUMN_NAME_Battery           	+ DOUBLE_TYPE + COMMA_SEP +
                KlitronHistroryTableNames.COLUMN_NAME_Temp              	+ DOUBLE_TYPE + COMMA_SEP +
                         
                KlitronHistroryTableNames.COLUMN_NAME_Timestamp +  DATETIME_TYPE + " DEFAULT CURRENT_TIMESTAMP" +              
								 " )";

		/**
		 * Dropping Latches discards every stored lock row; it is paired with SQL_CREATE_Latches to
		 * rebuild the table empty.
		 */
		private static final String SQL_DELETE_Latches =
				"DROP TABLE IF EXISTS " + Latches.TABLE_NAME;

		/**
		 * SQLiteOpenHelper compares this with the version stored in the file and passes both to
		 * onUpgrade. Raising it needs a new "oldVersion < n" block at the end of onUpgrade, or
		 * existing users never get the new columns.
		 */
		public static final  int DATABASE_VERSION = 44;	
		public static final String DATABASE_NAME_GLB = "SmartLock.db";  

		private static final String SQL_DELETE_Histrory =
				"DROP TABLE IF EXISTS " + KlitronHistroryTableNames.TABLE_NAME;

		/**
		 * Unlike the other CREATE strings this one uses IF NOT EXISTS, so onUpgrade can run it on
		 * a file where Pending may already exist without raising an error.
		 */
		private static final String SQL_CREATE_Pending = "CREATE TABLE IF NOT EXISTS " + PendingTableNames.TABLE_NAME + " (" +
				PendingTableNames._ID + " INTEGER PRIMARY KEY autoincrement," +
				PendingTableNames.COLUMN_NAME_Klitronid        + TEXT_TYPE + COMMA_SEP +
				PendingTableNames.COLUMN_NAME_Userid            + TEXT_TYPE + COMMA_SEP + 
				PendingTableNames.COLUMN_NAME_Done            	   + INTEGER_TYPE + COMMA_SEP + 
				PendingTableNames.COLUMN_NAME_Todocode              + INTEGER_TYPE + COMMA_SEP + 
				PendingTableNames.COLUMN_NAME_Discr             	+ TEXT_TYPE + COMMA_SEP +			
				PendingTableNames.COLUMN_NAME_CloudID           	+ TEXT_TYPE + COMMA_SEP +
				PendingTableNames.COLUMN_NAME_Timestamp +  DATETIME_TYPE + " DEFAULT CURRENT_TIMESTAMP" + COMMA_SEP +
				PendingTableNames.COLUMN_NAME_isTemporary + INTEGER_TYPE + COMMA_SEP +
                PendingTableNames.COLUMN_NAME_LachID + INTEGER_TYPE + 
				" )";

		/**
		 * Plain CREATE TABLE throws if LocationPending already exists, which is why onUpgrade
		 * wraps it in a try.
		 */
		private static final String SQL_CREATE_LocationPending = "CREATE TABLE " + LocationPending.TABLE_NAME + " (" +
				LocationPending._ID + " INTEGER PRIMARY KEY autoincrement," +
				LocationPending.COLUMN_NAME_KlitronID        + TEXT_TYPE + COMMA_SEP +
				LocationPending.COLUMN_NAME_Latitude            + TEXT_TYPE + COMMA_SEP + 
				LocationPending.COLUMN_NAME_Longitude           + INTEGER_TYPE + COMMA_SEP + 
				LocationPending.COLUMN_NAME_Timestamp +  DATETIME_TYPE + " DEFAULT CURRENT_TIMESTAMP" + 
				" )";

		/**
		 * Runs any single statement on the shared writable connection. getWritableDatabase opens
		 * or creates the file first, which can itself trigger onCreate or onUpgrade on first use.
		 */
		public void execSQL(String q)
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(q);
		}
		/**
		 * Deletes the Latches table and all its rows; callers normally follow with createLatches
		 * to get an empty table again.
		 */
		public void dropLatches()
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + Latches.TABLE_NAME+";");
		}
		/**
		 * Throws an SQLiteException if Latches still exists, since SQL_CREATE_Latches has no IF
		 * NOT EXISTS, so dropLatches must run first.
		 */
		public void createLatches()
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(SQL_CREATE_Latches);
		}


		/**
		 * The file name is supplied by the caller, usually from DATABASE_NAME(), while the schema
		 * version is always DATABASE_VERSION.
		 */
		public DatabaseHelper(Context context,String DATABASE_NAME2) {
				super(context, DATABASE_NAME2, null, DATABASE_VERSION);
			}
		
		
		/**
		 * Returns a file name derived from the current user ID, or the shared "SmartLock.db" when
		 * the ID is null or empty. The null check comes first so length() is never called on null.
		 * For example "Custom:ab-12" becomes "abe12", because "Custom:" is removed and each '-'
		 * turns into 'e'. A name built this way has no ".db" suffix.
		 */
		public static String DATABASE_NAME()
		{
			if (Application.getInstance().getUserID()!=null)
				if ( Application.getInstance().getUserID().length()>0)
					return Application.getInstance().getUserID().replace("Custom:", "").replace("-", "e");
			
			return DATABASE_NAME_GLB;
		}
		
		
		/**
		 * Builds all four tables in order. Any failure is caught and shown as a toast rather than
		 * rethrown. SQLiteOpenHelper then still records the current version, so the remaining
		 * tables after the failing statement are not created and onCreate does not run again.
		 */
		public void onCreate(SQLiteDatabase db) {
			Log.e("database create", "Create");
			try {
				db.execSQL(SQL_CREATE_Latches);
				db.execSQL(SQL_CREATE_Histrory);
				db.execSQL(SQL_CREATE_Pending);
				db.execSQL(SQL_CREATE_LocationPending);
			} catch (Exception e)
			{
				Toast.makeText(MainSmartLockActivity.getInstance(), "Database Error " + e.getMessage(), Toast.LENGTH_LONG).show();
			}

		}
		/**
		 * SQLiteOpenHelper runs this inside one transaction. An uncaught exception in any block
		 * rolls back every change made so far and leaves the old version stored, so the whole
		 * upgrade is retried on the next open. The oldVersion blocks are cumulative: a file at
		 * version 30 runs every block from "oldVersion < 31" to "oldVersion < 44", in this order.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			if (newVersion<=23)
			{
				db.execSQL(SQL_DELETE_Latches);
				db.execSQL(SQL_CREATE_Latches);
				try {db.execSQL(SQL_DELETE_Histrory);
				db.execSQL(SQL_CREATE_Histrory);} catch (Exception e) { Log.e("Create db ", e.getMessage());}
			}
			if (oldVersion<24) 
			{
				// Adding the column with DEFAULT 0 and then setting remaining NULLs to 0 leaves
				// every existing row with UserStatus 0.
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_UserStatus + " INTEGER DEFAULT 0");
				db.execSQL("UPDATE " + (Latches.TABLE_NAME) + " SET " + Latches.COLUMN_NAME_UserStatus+" = 0 WHERE "+Latches.COLUMN_NAME_UserStatus+" IS NULL");
			}
			if (newVersion==25) 
			{
				db.execSQL(SQL_DELETE_Latches);
				db.execSQL(SQL_CREATE_Latches);
				
			}
			
			if (newVersion==26)
			{
				db.execSQL(SQL_DELETE_Histrory);
				db.execSQL(SQL_CREATE_Histrory);
			}
			
			if (oldVersion<=28) 
			{
				// These two ALTERs are wrapped so that an error, such as a column that is already
				// present, is swallowed and does not abort the transaction for the later blocks.
				try {db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_groupName + " " +  TEXT_TYPE);} catch(Exception r){} ;
				try {db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_groupID + " " +  TEXT_TYPE);} catch(Exception r){} ;
				
			}
			if (oldVersion<29) 
			{
				// Unwrapped ALTERs like these fail if the column already exists, and that failure
				// rolls back the whole upgrade.
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_cFirmware + " " +  TEXT_TYPE);
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_nFirmware + " " +  TEXT_TYPE);
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_Hardware + " " +  TEXT_TYPE);
				
			}
			if (oldVersion<30) 
			{
				// Pending is created from its current definition, which already includes
				// isTemporary and lachID. Tracing an upgrade from 29: this block creates the full
				// table, then the Pending ALTERs in the "< 41" and "< 42" blocks fail as
				// duplicates and are swallowed by their try blocks.
				try {db.execSQL(SQL_CREATE_Pending);} catch (Exception e) { Log.e("Create db ", e.getMessage());}
			}
			if (oldVersion<31) 
			{
				// The stored column name is the constant's value "NFCLablel", which must stay as
				// it is to match existing files.
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_NFCLabel + " " +  TEXT_TYPE);
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_NFCsn + " " +  TEXT_TYPE);
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_NeedFingerprint + " " +  INTEGER_TYPE);							
			}
			if (oldVersion<32) 
			{
				// Columns added without a DEFAULT hold NULL in existing rows, so the UPDATE sets
				// Role to 0 there.
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_Role + " "+INTEGER_TYPE);
				db.execSQL("UPDATE " + (Latches.TABLE_NAME) + " SET " + Latches.COLUMN_NAME_Role+" = 0 WHERE "+Latches.COLUMN_NAME_Role+" IS NULL");
			}
			if (oldVersion<33)
			{
				try {
					// The try absorbs the error raised when LocationPending already exists, and
					// logs it.
					db.execSQL(SQL_CREATE_LocationPending);
				} catch (Exception e) { Log.e("Create db ", e.getMessage());}
			}
			if (oldVersion<34)
			{
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_Battery + " "+DOUBLE_TYPE);		
			}
			if (oldVersion<35)
			{
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_EXPMETADATA + " " +  TEXT_TYPE);
			}
			// No block tests for version 36, so a file at 36 only runs the blocks from here on.
			if (oldVersion<37)
			{
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_S1 + " "+BLOB_TYPE);		
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_S2 + " "+BLOB_TYPE);		
			}
			if (oldVersion<38)
			{
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_AdminID + " " +  TEXT_TYPE);
			}
			if (oldVersion<39)
			{
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_firmwareUpdated + " "+INTEGER_TYPE);
				db.execSQL("UPDATE " + (Latches.TABLE_NAME) + " SET " + Latches.COLUMN_NAME_firmwareUpdated+" = 0 WHERE "+Latches.COLUMN_NAME_firmwareUpdated+" IS NULL");
			}
			if (oldVersion<40)
			{
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_remotephonenumber + " " +  TEXT_TYPE);
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_sendphonenumber + " " +  TEXT_TYPE);
			}
			if (oldVersion<41)
			{
				// Same add-then-backfill pattern as Role, so older Latches rows read isTemporary
				// as 0 instead of NULL.
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_isTemporary + " "+INTEGER_TYPE);
				db.execSQL("UPDATE " + (Latches.TABLE_NAME) + " SET " + Latches.COLUMN_NAME_isTemporary+" = 0 WHERE "+Latches.COLUMN_NAME_isTemporary+" IS NULL");
				
				try {db.execSQL("ALTER TABLE " + (PendingTableNames.TABLE_NAME) + " ADD COLUMN " + PendingTableNames.COLUMN_NAME_isTemporary + " "+INTEGER_TYPE);} catch(Exception r){} ;
				// Runs even when the ALTER above failed as a duplicate, so Pending rows with a
				// NULL isTemporary are still set to 0.
				db.execSQL("UPDATE " + (PendingTableNames.TABLE_NAME) + " SET " + PendingTableNames.COLUMN_NAME_isTemporary+" = 0 WHERE "+PendingTableNames.COLUMN_NAME_isTemporary+" IS NULL");
				
			}
			if (oldVersion<42)
			{
				// Wrapped because a Pending table created by the "< 30" block already has lachID.
				try {db.execSQL("ALTER TABLE " + (PendingTableNames.TABLE_NAME) + " ADD COLUMN " + PendingTableNames.COLUMN_NAME_LachID + " "+INTEGER_TYPE);} catch(Exception r){} ;
			}
			if (oldVersion<43) 
			{
				// vType is backfilled with 0 and the three text columns with an empty string, so
				// old rows never return NULL for any of these four columns.
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_vType + " "+INTEGER_TYPE);
				db.execSQL("UPDATE " + (Latches.TABLE_NAME) + " SET " + Latches.COLUMN_NAME_vType+" = 0 WHERE "+Latches.COLUMN_NAME_vType+" IS NULL");				

				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_vName + " " + TEXT_TYPE);
				db.execSQL("UPDATE " + (Latches.TABLE_NAME) + " SET " + Latches.COLUMN_NAME_vName+" = '' WHERE "+Latches.COLUMN_NAME_vName+" IS NULL");				

				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_vURL + " " + TEXT_TYPE);
				db.execSQL("UPDATE " + (Latches.TABLE_NAME) + " SET " + Latches.COLUMN_NAME_vURL+" = '' WHERE "+Latches.COLUMN_NAME_vURL+" IS NULL");				

				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_vIconURL + " " + TEXT_TYPE);
				db.execSQL("UPDATE " + (Latches.TABLE_NAME) + " SET " + Latches.COLUMN_NAME_vIconURL+" = '' WHERE "+Latches.COLUMN_NAME_vIconURL+" IS NULL");				
			}
			if (oldVersion<44){
				// No backfill follows, so stackname stays NULL in rows that existed before this
				// upgrade.
				db.execSQL("ALTER TABLE " + (Latches.TABLE_NAME) + " ADD COLUMN " + Latches.COLUMN_NAME_stackname + " " + TEXT_TYPE);
			}
			
		}
		/**
		 * Called on every open after any create or upgrade; nothing extra is set up.
		 */
		public void onOpen(SQLiteDatabase db) {
		}

		/* Inner class that defines the table contents */
		public static abstract class Latches implements BaseColumns 
		{
			/**
			 * Each constant's value is the real column name in stored files. Changing one would
			 * leave existing data under the old name, because onUpgrade only adds columns and
			 * never renames them. _ID comes from BaseColumns as "_id".
			 */
			public static final String TABLE_NAME = "Latches";
			public static final String COLUMN_NAME_Name           	   = "Name";			
			public static final String COLUMN_NAME_Key                = "Key";
			public static final String COLUMN_NAME_Code               = "Code";
			public static final String COLUMN_NAME_LatchID            = "LatchID";
			public static final String COLUMN_NAME_Latitude           = "Latitude";
			public static final String COLUMN_NAME_Longitude          = "Longitude";
			public static final String COLUMN_NAME_MD                 = "MD";		
			public static final String COLUMN_NAME_UserStatus         = "UserStatus";		

			
			public static final String COLUMN_NAME_UName          	   = "UName";			
			public static final String COLUMN_NAME_CloudID            = "CloudID";
			public static final String COLUMN_NAME_stackname          = "stackname";
			public static final String COLUMN_NAME_groupID            = "GroupID";
			public static final String COLUMN_NAME_groupName          = "GroupName";
			public static final String COLUMN_NAME_cFirmware          = "cFirmware";
			public static final String COLUMN_NAME_nFirmware          = "nFirmware";
			public static final String COLUMN_NAME_Hardware           = "Hardware";
			public static final String COLUMN_NAME_NFCLabel           = "NFCLablel";
			public static final String COLUMN_NAME_NFCsn              = "NFCsn";
			public static final String COLUMN_NAME_NeedFingerprint    = "NeedFingerprint";
			public static final String COLUMN_NAME_Role 	     	  = "role";
			public static final String COLUMN_NAME_Battery            = "Battery";
			public static final String COLUMN_NAME_EXPMETADATA        = "EXPMETADATA";
			public static final String COLUMN_NAME_S1                 = "S1";
			public static final String COLUMN_NAME_S2                 = "S2";
			public static final String COLUMN_NAME_AdminID            = "AdminID";
			public static final String COLUMN_NAME_firmwareUpdated    = "firmwareUpdated";
			public static final String COLUMN_NAME_remotephonenumber  = "remotePhoneNumber";
			public static final String COLUMN_NAME_sendphonenumber    = "SendPhoneNumber";	
			public static final String COLUMN_NAME_isTemporary        = "isTemporary";	
			public static final String COLUMN_NAME_vType        = "vType";	
			public static final String COLUMN_NAME_vName        = "vName";	
			public static final String COLUMN_NAME_vURL        = "vURL";	
			public static final String COLUMN_NAME_vIconURL        = "vIconURL";	
		}
		public static abstract class KlitronHistroryTableNames implements BaseColumns 
		{
			/**
			 * Code is also a column name in Latches, so queries that join the two tables need to
			 * qualify it with its table.
			 */
			public static final String TABLE_NAME = "History";			
			public static final String COLUMN_NAME_Klitronid	        = "Klitronid";
			public static final String COLUMN_NAME_Userid            	= "Userid";
			public static final String COLUMN_NAME_Code              	= "Code";
			public static final String COLUMN_NAME_Discr             	= "disc";
			public static final String COLUMN_NAME_Metadata          	= "Metadata";
			public static final String COLUMN_NAME_CloudID           	= "CloudID";
			public static final String COLUMN_NAME_Battery           	= "Battery";
			
			public static final String COLUMN_NAME_Temp              	= "Temp";
			public static final String COLUMN_NAME_Timestamp           = "Timestamp";			

		}

		
		public static abstract class PendingTableNames implements BaseColumns 
		{
			public static final String TABLE_NAME = "Pending";			
			public static final String COLUMN_NAME_Klitronid	        = "klitronid";
			public static final String COLUMN_NAME_Userid            	= "userid";
			public static final String COLUMN_NAME_Done              	= "done";
			public static final String COLUMN_NAME_Todocode          	= "todocode";
			public static final String COLUMN_NAME_Discr             	= "todotext";
			public static final String COLUMN_NAME_CloudID           	= "cloudid";
			public static final String COLUMN_NAME_Timestamp           = "date";
			public static final String COLUMN_NAME_isTemporary         = "isTemporary";
			public static final String COLUMN_NAME_LachID              = "lachID";
		}
	
	

		public static abstract class LocationPending implements BaseColumns 
		{
			/**
			 * The lock identifier is stored under the column "LatchID", the same name Latches uses
			 * for its own LatchID column.
			 */
			public static final String TABLE_NAME = "LocationPending";			
			public static final String COLUMN_NAME_KlitronID	        = "LatchID";
			public static final String COLUMN_NAME_Latitude            = "Latitude";
			public static final String COLUMN_NAME_Longitude           = "Longitude";
			public static final String COLUMN_NAME_Timestamp           = "Timestamp";
			
			
		}
}
