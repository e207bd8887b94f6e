/*
 * Wraps an SQLite database that holds one row per distribution ID with the latest downloaded
 * content. The constructor opens a writable connection through DatabaseHelper, which creates the
 * table on first use and rebuilds it on a version change. insertInfomation replaces rows, and the
 * query methods return cursors that the caller closes.
 */
package jp.co.teltetia.sips;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 *  SipsDatabase.javaにはSQLite関連の処理のみを記述しています。
 *  必要に応じて編集してください
 * 
 * 
 */
public class SipsDatabase {
	
	private DatabaseHelper mDatabaseHelper; 
    private SQLiteDatabase mDb;
    
    private static final String DATABASE_NAME = "sips.db";
    /**
     * Raising this makes onUpgrade drop the table, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String INFOMATION_DISTRIBUTION_ID_COL = "distribution_id";
    public static final String INFOMATION_CONTENTS_ID_COL = "contents_id";
    public static final String INFOMATION_TYPE_COL = "type";
    public static final String INFOMATION_CONTENTS_COL = "contents";
    public static final String INFOMATION_FILENAME_COL = "file_name";
    public static final String INFOMATION_UPDATE_DATE_COL = "update_date";
    
    private static final String INFOMATION_TABLE_NAME = "infomation";
    public static final String[] INFOMATION_COLUMNS = new String[] { INFOMATION_DISTRIBUTION_ID_COL, INFOMATION_CONTENTS_ID_COL, INFOMATION_TYPE_COL, INFOMATION_CONTENTS_COL, INFOMATION_FILENAME_COL, INFOMATION_UPDATE_DATE_COL};
    
    public SipsDatabase(Context context){
        try {
			mDatabaseHelper = new DatabaseHelper(context);
			// Exceptions while opening are swallowed, leaving mDb null; later calls then throw
			// NullPointerException, which the callers here catch.
			mDb = mDatabaseHelper.getWritableDatabase();
        } catch (Exception e) { 
        } 
    }
    
    public void close(){
    	try {
			mDatabaseHelper.close();
        } catch (Exception e) { 
        }        
    }
    
	/**
	 * replace runs INSERT OR REPLACE; since distribution_id is the primary key, a second insert
	 * for the same ID overwrites the earlier row. It returns the row ID, or -1 on error.
	 */
	public synchronized Long insertInfomation(Integer distributionId, Integer contentsId, Integer type, String contents, String fileName){
		ContentValues values = new ContentValues();
        values.put(INFOMATION_DISTRIBUTION_ID_COL, distributionId);
        values.put(INFOMATION_CONTENTS_ID_COL, contentsId);
        values.put(INFOMATION_TYPE_COL, type);
        values.put(INFOMATION_CONTENTS_COL, contents);
        values.put(INFOMATION_FILENAME_COL, fileName);
        values.put(INFOMATION_UPDATE_DATE_COL, getNewTimeStr());
        
        return mDb.replace(INFOMATION_TABLE_NAME, null, values);
	}
	
	public void deleteAllInfomation(){
		try {
			// like '%' matches every non-null distribution_id, so this deletes all rows.
			mDb.delete(INFOMATION_TABLE_NAME, INFOMATION_DISTRIBUTION_ID_COL + " like '%'" , null);
        } catch (Exception e) { 
        }     	
	}
	
	public Cursor queryAllInfomation(){
		return mDb.query(INFOMATION_TABLE_NAME, INFOMATION_COLUMNS, null, null, null, null, null);
	}
	
	/**
	 * The ID is written straight into the SQL text; a null distributionId throws at toString.
	 */
	public Cursor findInfomationById(Integer distributionId){
		StringBuffer sql = new StringBuffer();
		sql.append(" select *");
		sql.append(" from " + INFOMATION_TABLE_NAME);
		sql.append(" where ");
		sql.append(INFOMATION_DISTRIBUTION_ID_COL + " = " + distributionId.toString()); 
		sql.append(";");
		
	    return mDb.rawQuery(sql.toString(), null);
	}
	
    private String getNewTimeStr(){    	
    	// Uses local device time as text, updated on each insert.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String now = sdf.format(Calendar.getInstance().getTime());
     	
    	return now;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	// onUpgrade runs only when the stored version is lower than 2, so this check always
	    	// passes and the table is rebuilt empty.
	    	if (oldVersion != DATABASE_VERSION){
	            db.execSQL("DROP TABLE IF EXISTS " + INFOMATION_TABLE_NAME);
	            createTable(db);
	    	}
		}
		
		/**
		 * The primary key on distribution_id is what lets replace keep a single row per ID.
		 */
		private void createTable(SQLiteDatabase db){
			// distribution_idごとに1件のみ保持する
			db.execSQL("CREATE TABLE " + INFOMATION_TABLE_NAME +
					"(" + INFOMATION_DISTRIBUTION_ID_COL + " INTEGER PRIMARY KEY, " +
					INFOMATION_CONTENTS_ID_COL + " INTEGER, " +
					INFOMATION_TYPE_COL + " INTEGER, " +
					INFOMATION_CONTENTS_COL + " TEXT, " +
					INFOMATION_FILENAME_COL + " TEXT, " +
					INFOMATION_UPDATE_DATE_COL + " TEXT)");
		}
    }

}
