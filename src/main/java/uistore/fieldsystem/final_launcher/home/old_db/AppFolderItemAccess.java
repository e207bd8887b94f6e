/*
 * Reads, writes and deletes rows of the AppFolderItem table through ItemDatabase, turning each row
 * into an AppFolderItemDto. Every public method builds its own ItemDatabase from the stored
 * Context, runs one query or write, and closes it before returning, so calls share no connection
 * and need no set order. Queries fill the columns common to item tables with setDtoCommonDate,
 * then add label and folder_id. Any exception is swallowed: lookups return null, insert and update
 * return 0L, and delete returns silently.
 */
package uistore.fieldsystem.final_launcher.home.old_db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AppFolderItemAccess {
	/**
	 * Used only to construct a new ItemDatabase on each call, and kept for the lifetime of this
	 * object.
	 */
	private Context context;
	
	public AppFolderItemAccess(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the row whose id matches. It returns null both when no row exists and when any step
	 * throws, so callers cannot tell the two apart.
	 */
	public AppFolderItemDto findAppFolderItemById(int id) {
		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;		
		AppFolderItemDto mAppFolderItemDto = null;
		String tableName = "AppFolderItem"; 
		
		try{
			mItemDatabase	= new ItemDatabase(context); 
			mCursor 		= mItemDatabase.findTableById(tableName , id);
        	// The result of moveToFirst is ignored here. The count check below decides whether the
        	// cursor sits on a row that can be read.
        	mCursor.moveToFirst();
        	
        	if (mCursor.getCount() > 0) {  
        		// The cast holds because setDtoCommonDate returns the same object it was given,
        		// which here is a new AppFolderItemDto.
        		mAppFolderItemDto	= (AppFolderItemDto) setDtoCommonDate(new AppFolderItemDto(), mCursor);
        		mAppFolderItemDto.label 		= mCursor.getString(mCursor.getColumnIndex("label"));
        		mAppFolderItemDto.folder_id 	= mCursor.getInt(mCursor.getColumnIndex("folder_id"));
        	}
        	
        	if(mItemDatabase != null) mItemDatabase.close();
        	if(mCursor != null) mCursor.close();
		}
		catch(Exception e) {
			// Resources are closed again here because the exception may have skipped the closes in
			// the try block. Failures while closing are dropped.
			mAppFolderItemDto = null; 
			try {
				if(mItemDatabase != null) mItemDatabase.close();
				if(mCursor!= null) mCursor.close();	
				mAppFolderItemDto = null; 
			}catch (Exception e1) {}
		}
		return mAppFolderItemDto; 
	}
	/**
	 * Collects every row whose dock column equals dock. An empty list means no match, while null
	 * means the query or a row read threw.
	 */
	public List<AppFolderItemDto> findAppFolderItemByDock(int dock) {
		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;		
		AppFolderItemDto mAppFolderItemDto = null;
		List<AppFolderItemDto> mList = null;
		String tableName = "AppFolderItem";
		String columnName = "dock";
		
		try{
			mList = new ArrayList<AppFolderItemDto>();
			mItemDatabase	= new ItemDatabase(context);
			mCursor 		= mItemDatabase.findTableByColumn(tableName, columnName , dock);		
			// moveToFirst is false on an empty cursor, so the loop is skipped and the empty list
			// is returned. Inside the loop, moveToNext turns false after the last row; for
			// example, three matching rows give three passes.
			boolean bIsEof 	= mCursor.moveToFirst();
			
			while( bIsEof ) {				
				mAppFolderItemDto	= (AppFolderItemDto) setDtoCommonDate(new AppFolderItemDto(), mCursor);		
				mAppFolderItemDto.label 		= mCursor.getString(mCursor.getColumnIndex("label"));
				mAppFolderItemDto.folder_id 	= mCursor.getInt(mCursor.getColumnIndex("folder_id"));
				mList.add(mAppFolderItemDto);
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
	 * Follows the same flow as findAppFolderItemByDock, but filters on the screen column instead.
	 */
	public List<AppFolderItemDto> findAppFolderItemByScreen(int screen) {
		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;		
		AppFolderItemDto mAppFolderItemDto = null;
		List<AppFolderItemDto> mList = null;
		String tableName = "AppFolderItem";
		String columnName =  "screen";
		try{
			mList = new ArrayList<AppFolderItemDto>();
			mItemDatabase	= new ItemDatabase(context);
			mCursor 		= mItemDatabase.findTableByColumn(tableName, columnName , screen);		
			boolean bIsEof 	= mCursor.moveToFirst();			
			
			while( bIsEof ) {				
				mAppFolderItemDto	= (AppFolderItemDto) setDtoCommonDate(new AppFolderItemDto(), mCursor);		
				mAppFolderItemDto.label 		= mCursor.getString(mCursor.getColumnIndex("label"));
				mAppFolderItemDto.folder_id 	= mCursor.getInt(mCursor.getColumnIndex("folder_id"));
				mList.add(mAppFolderItemDto);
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
	 * Follows the same flow as findAppFolderItemByDock, but filters on the parent column, so it
	 * lists the items whose parent field holds the given value.
	 */
	public List<AppFolderItemDto> findAppFolderItemByParent(int parent) {
		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;		
		AppFolderItemDto mAppFolderItemDto = null;
		List<AppFolderItemDto> mList = null;
		String tableName = "AppFolderItem";
		String columnName =  "parent";
		
		try{
			mList = new ArrayList<AppFolderItemDto>();
			mItemDatabase	= new ItemDatabase(context); 
			mCursor 		= mItemDatabase.findTableByColumn(tableName, columnName , parent);		
			boolean bIsEof 	= mCursor.moveToFirst();
			
			while( bIsEof ) {
				mAppFolderItemDto	= (AppFolderItemDto) setDtoCommonDate(new AppFolderItemDto(), mCursor);		
				mAppFolderItemDto.label 		= mCursor.getString(mCursor.getColumnIndex("label"));
				mAppFolderItemDto.folder_id 	= mCursor.getInt(mCursor.getColumnIndex("folder_id"));
				mList.add(mAppFolderItemDto);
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
	 * Lists every row of the table with no filter. It returns an empty list on an empty table and
	 * null on any exception.
	 */
	public List<AppFolderItemDto> findAllAppFolderItem() {
		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;		
		AppFolderItemDto mAppFolderItemDto = null;
		String tableName = "AppFolderItem"; 
		// Columns are read below by name, so this projection has to include every column that
		// setDtoCommonDate and the loop read. A missing one makes getColumnIndex return -1.
		String[] columns= ItemDatabase.APP_FOLDER_ITEM_COLUMNS;
		
		List<AppFolderItemDto> mList = null;
		try{
			mList = new ArrayList<AppFolderItemDto>(); 
			mItemDatabase	= new ItemDatabase(context); 
			mCursor 		= mItemDatabase.queryAllTable(tableName, columns);		
			boolean bIsEof 	= mCursor.moveToFirst();
			
			while( bIsEof ) {
				
				mAppFolderItemDto = new AppFolderItemDto();
				mAppFolderItemDto	= (AppFolderItemDto) setDtoCommonDate(new AppFolderItemDto(), mCursor);		
				mAppFolderItemDto.label 		= mCursor.getString(mCursor.getColumnIndex("label"));
				mAppFolderItemDto.folder_id 	= mCursor.getInt(mCursor.getColumnIndex("folder_id"));
				mList.add(mAppFolderItemDto);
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
	 * Sends every field except id to ItemDatabase and passes its Long result straight back. It
	 * returns 0L if anything throws, including when the DTO is null.
	 */
	public Long insertAppFolderItem(AppFolderItemDto mAppFolderItemDto) {
		ItemDatabase mItemDatabase = null;
		Long l; 
		try {
			mItemDatabase = new ItemDatabase(context);
			l 		= mItemDatabase.insertAppFolderItem(mAppFolderItemDto.type,  mAppFolderItemDto.screen,
															mAppFolderItemDto.dock,
															mAppFolderItemDto.parent,
															mAppFolderItemDto.col,
															mAppFolderItemDto.row,
															mAppFolderItemDto.x,
															mAppFolderItemDto.y,
															mAppFolderItemDto.width,
															mAppFolderItemDto.height,
															mAppFolderItemDto.label,
															mAppFolderItemDto.folder_id);
			
			if(mItemDatabase != null) mItemDatabase.close();
		}
		catch(Exception e) {
			if(mItemDatabase != null) mItemDatabase.close();
			l 		= 0L; 	
		}
		return l;
	}
	
	/**
	 * Passes the DTO's id together with every other field in one call and returns the Long that
	 * ItemDatabase gives back. It returns 0L on any exception.
	 */
	public Long updateAppFolderItem(AppFolderItemDto mAppFolderItemDto) {
		
		ItemDatabase mItemDatabase = null;
		Long l; 
		try {
			mItemDatabase = new ItemDatabase(context);
			l 		= mItemDatabase.updateAppFolderItem(mAppFolderItemDto.id,
															mAppFolderItemDto.type,
															mAppFolderItemDto.screen,
															mAppFolderItemDto.dock,
															mAppFolderItemDto.parent,
															mAppFolderItemDto.col,
															mAppFolderItemDto.row,
															mAppFolderItemDto.x,
															mAppFolderItemDto.y,
															mAppFolderItemDto.width,
															mAppFolderItemDto.height,
															mAppFolderItemDto.label,
															mAppFolderItemDto.folder_id);
															
			
			if(mItemDatabase != null) mItemDatabase.close(); 
		}
		catch(Exception e) {
			if(mItemDatabase != null) mItemDatabase.close();
			l 		= 0L; 	
		} 
		return l;
	}
	
	/**
	 * Removes rows whose _id column equals id. Nothing is returned, and a failure only closes the
	 * database, so callers get no sign of it.
	 */
	public void deleteById(int id) {

		ItemDatabase mItemDatabase = null;
		String tableName 	= "AppFolderItem";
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
		 // Reads the eleven BaseItemDto columns by name from the cursor's current row, so the
		 // cursor must already be positioned on a row. The same object is returned so callers can
		 // cast it back to their subtype.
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
