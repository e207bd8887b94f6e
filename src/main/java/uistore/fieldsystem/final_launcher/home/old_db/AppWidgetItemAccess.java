/*
 * Reads, writes and deletes rows of the AppWidgetItem table through ItemDatabase, mapping each row
 * to an AppWidgetItemDto. Each public method opens a fresh ItemDatabase from the stored Context,
 * performs one operation and closes it, so calls share no connection and need no set order. Rows
 * are filled by setDtoCommonDate for the shared columns, plus widget_id. Exceptions are swallowed:
 * lookups return null, insert and update return 0L, and delete returns nothing.
 */
package uistore.fieldsystem.final_launcher.home.old_db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetItemAccess {
	private Context context;
	
	public AppWidgetItemAccess(Context context) {
		this.context = context;
	}
	
	/**
	 * Unlike the folder lookup, the DTO is created before the query. When no row matches, an empty
	 * AppWidgetItemDto with default field values is returned instead of null; null comes back only
	 * when a step throws.
	 */
	public AppWidgetItemDto findAppWidgetItemById(int id) {
		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		AppWidgetItemDto mAppWidgetItemDto  = null; 		
		String tableName = "AppWidgetItem"; 
		
		try{
			mAppWidgetItemDto  = new AppWidgetItemDto();
			mItemDatabase	= new ItemDatabase(context); 
			mCursor 		= mItemDatabase.findTableById(tableName, id);
			mCursor.moveToFirst();
			
			// The count check guards the read. If several rows came back, only the first would be
			// used.
			if (mCursor.getCount() > 0) {  
				mAppWidgetItemDto = (AppWidgetItemDto) setDtoCommonDate(new AppWidgetItemDto(), mCursor);
				mAppWidgetItemDto.widget_id 	= mCursor.getInt(mCursor.getColumnIndex("widget_id"));				
			}
			
			if(mItemDatabase != null) mItemDatabase.close();
			if(mCursor != null) mCursor.close();
		}
		catch(Exception e) {
			// Closing is repeated here because an exception may have skipped the closes above.
			// Errors while closing are ignored.
			mAppWidgetItemDto = null; 			
			try {
				if(mItemDatabase != null) mItemDatabase.close();
				if(mCursor!= null) mCursor.close();	
				mAppWidgetItemDto = null;
			}catch (Exception e1) {}
		}
		return mAppWidgetItemDto;
	}
	/**
	 * Returns every row whose screen column equals screen. It gives an empty list when none match,
	 * or null when anything throws.
	 */
	public List<AppWidgetItemDto> findAppWidgetItemByScreen(int screen) {
		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;		
		AppWidgetItemDto mAppWidgetItemDto = null;
		List<AppWidgetItemDto> mList = null;
		String tableName = "AppWidgetItem";
		String columnName =  "screen";
		
		try{
			mList = new ArrayList<AppWidgetItemDto>(); 
			mItemDatabase	= new ItemDatabase(context); 
			mCursor 		= mItemDatabase.findTableByColumn(tableName, columnName , screen);		
			// An empty cursor makes moveToFirst false, which skips the loop. Otherwise moveToNext
			// advances one row per pass until it returns false after the last row.
			boolean bIsEof 	= mCursor.moveToFirst();
			
			while( bIsEof ) {				
				
				mAppWidgetItemDto = new AppWidgetItemDto();
				mAppWidgetItemDto	= (AppWidgetItemDto) setDtoCommonDate(new AppWidgetItemDto(), mCursor);				
				mAppWidgetItemDto.widget_id 	= mCursor.getInt(mCursor.getColumnIndex("widget_id"));				
				mList.add(mAppWidgetItemDto);
				
				bIsEof = mCursor.moveToNext();
			}
			
			if(mItemDatabase != null) mItemDatabase.close();
			if(mCursor != null) mCursor.close();
		}
		catch(Exception e) {
			mList = null; 
			try {
				if(mItemDatabase != null) mItemDatabase.close();
				if(mCursor!= null) mCursor.close();
				mList = null;
			}catch (Exception e1) {}
		}
		return mList;
	}
	
	
	
	/**
	 * Reads the whole table with the APP_WIDGET_ITEM_COLUMNS projection. Because columns are
	 * looked up by name, the projection has to contain widget_id and every shared column.
	 */
	public List<AppWidgetItemDto> findAllAppWidgetItem() {
		ItemDatabase mItemDatabase = null; 
		Cursor mCursor = null;		
		AppWidgetItemDto mAppWidgetItemDto = null;
		String tableName = "AppWidgetItem"; 
		String[] columns= ItemDatabase.APP_WIDGET_ITEM_COLUMNS;
		
		List<AppWidgetItemDto> mList = null;
		try{
			mList = new ArrayList<AppWidgetItemDto>(); 
			mItemDatabase	= new ItemDatabase(context); 
			mCursor 		= mItemDatabase.queryAllTable(tableName, columns);		
			boolean bIsEof 	= mCursor.moveToFirst();
			
			while( bIsEof ) {				
				
				mAppWidgetItemDto = new AppWidgetItemDto();
				mAppWidgetItemDto	= (AppWidgetItemDto) setDtoCommonDate(new AppWidgetItemDto(), mCursor);				
				mAppWidgetItemDto.widget_id 	= mCursor.getInt(mCursor.getColumnIndex("widget_id"));				
				mList.add(mAppWidgetItemDto);
				
				bIsEof = mCursor.moveToNext();
			}
			
			if(mItemDatabase != null) mItemDatabase.close();
			if(mCursor != null) mCursor.close();
		}
		catch(Exception e) {
			mList = null; 
			try {
				if(mItemDatabase != null) mItemDatabase.close();
				if(mCursor!= null) mCursor.close();
				mList = null;
			}catch (Exception e1) {}
		}
		return mList;
	}
	
	/**
	 * Sends all fields except id, including widget_id, and returns the Long result from
	 * ItemDatabase. It returns 0L on any exception, including a null DTO.
	 */
	public Long insertAppWidgetItem(AppWidgetItemDto mAppWidgetItemDto) {
		ItemDatabase mItemDatabase = null;
		Long l; 	
		try {
			mItemDatabase = new ItemDatabase(context);
			l 		= mItemDatabase.insertAppWidgetItem(mAppWidgetItemDto.type,
															mAppWidgetItemDto.screen,
															mAppWidgetItemDto.dock,
															mAppWidgetItemDto.parent,
															mAppWidgetItemDto.col,
															mAppWidgetItemDto.row,
															mAppWidgetItemDto.x,
															mAppWidgetItemDto.y,
															mAppWidgetItemDto.width,
															mAppWidgetItemDto.height,
															mAppWidgetItemDto.widget_id
															);
			
			if(mItemDatabase != null) mItemDatabase.close();
		}
		catch(Exception e) {
			if(mItemDatabase != null) mItemDatabase.close();
			l 		= 0L; 	
		}
		return l;
	}
	
	/**
	 * Passes id and every other field, with widget_id last, in one ItemDatabase call and returns
	 * its Long. It returns 0L when any step throws.
	 */
	public Long updateAppWidgetItem(AppWidgetItemDto mAppWidgetItemDto) {
		
		ItemDatabase mItemDatabase = null;
		Long l ; 
		try {
			mItemDatabase = new ItemDatabase(context);
			l 		= mItemDatabase.updateAppWidgetItem(mAppWidgetItemDto.id,
															mAppWidgetItemDto.type,
															mAppWidgetItemDto.screen,
															mAppWidgetItemDto.dock,
															mAppWidgetItemDto.parent,
															mAppWidgetItemDto.col,
															mAppWidgetItemDto.row,
															mAppWidgetItemDto.x,
															mAppWidgetItemDto.y,
															mAppWidgetItemDto.width,
															mAppWidgetItemDto.height,
															mAppWidgetItemDto.widget_id);
			
			
			if(mItemDatabase != null) mItemDatabase.close();
		}
		catch(Exception e) {
			if(mItemDatabase != null) mItemDatabase.close();
			l 		= 0L; 	
		} 
		return l;
	}
	
	/**
	 * Deletes rows whose _id equals id. Failures are swallowed after the database is closed, so
	 * the caller sees no outcome.
	 */
	public void deleteById(int id) {
		ItemDatabase mItemDatabase = null;
		String tableName 	= "AppWidgetItem";
		String columnName 	= "_id"; 		
		try {
			mItemDatabase = new ItemDatabase(context);
			mItemDatabase.deleteByColumn(tableName, columnName, id);
			if(mItemDatabase != null) mItemDatabase.close();
		}
		catch(Exception e) {
			if(mItemDatabase != null) mItemDatabase.close();		
		} 
	}
	
	// Fills the columns shared by all item tables
	private BaseItemDto setDtoCommonDate(BaseItemDto mBaseItem , Cursor c) {
		 // Copies the eleven shared columns of the cursor's current row into the given object and
		 // returns that same object. This keeps the caller's cast to AppWidgetItemDto valid.
		 mBaseItem.id  		= c.getInt(c.getColumnIndex("_id"));
		 mBaseItem.type 	= c.getInt(c.getColumnIndex("type"));
		 mBaseItem.screen 	= c.getInt(c.getColumnIndex("screen"));
		 mBaseItem.dock 	= c.getInt(c.getColumnIndex("dock"));
		 mBaseItem.parent 	= c.getInt(c.getColumnIndex("parent"));
		 mBaseItem.col 		= c.getInt(c.getColumnIndex("col"));
		 mBaseItem.row 		= c.getInt(c.getColumnIndex("row"));
		 mBaseItem.x 		= c.getInt(c.getColumnIndex("x"));
		 mBaseItem.y 		= c.getInt(c.getColumnIndex("y"));
		 mBaseItem.width 	= c.getInt(c.getColumnIndex("width"));
		 mBaseItem.height 	= c.getInt(c.getColumnIndex("height"));
		 return mBaseItem;
	}
}
