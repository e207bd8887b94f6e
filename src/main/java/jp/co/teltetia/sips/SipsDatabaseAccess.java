/*
 * Reads stored content rows into InfoContentsDto objects for display. Each call opens its own
 * SipsDatabase, reads through a cursor and closes both. Any failure returns null instead of
 * throwing.
 */
package jp.co.teltetia.sips;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * SIPSから取得した情報にアクセス・表示するためのクラス
 * SQLiteデータベースにアクセスし、情報を構造体InfoContentsDtoで取得します
 * 
 */
public class SipsDatabaseAccess {
	
	private Context context;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public SipsDatabaseAccess(Context context){
		this.context = context;
	}
	
	/**
	 * 引数のdistributionIdに該当するSQLiteデータベースの情報を取得して、構造体に格納
	 * 
	 * @param distributionId
	 * @return
	 */
	public InfoContentsDto findContents(Integer distributionId){
			
		SipsDatabase mSipsDatabase = null;
		Cursor mCursor = null;
		
		InfoContentsDto dto = null;
		try{
		
			// The DTO is created before the query, so any exception below, including a missing
			// row, turns the result into null.
			dto = new InfoContentsDto();
			
			mSipsDatabase = new SipsDatabase(context);
			mCursor = mSipsDatabase.findInfomationById(distributionId);
			// With no matching row moveToFirst returns false and the getInt below throws, so an
			// unknown distributionId yields null.
			mCursor.moveToFirst();
	
			// getColumnIndex returns -1 for an unknown column name, which makes the getter throw.
			dto.distributionId = mCursor.getInt(mCursor.getColumnIndex(SipsDatabase.INFOMATION_DISTRIBUTION_ID_COL));
			dto.contentsId = mCursor.getInt(mCursor.getColumnIndex(SipsDatabase.INFOMATION_CONTENTS_ID_COL));
			dto.type = mCursor.getInt(mCursor.getColumnIndex(SipsDatabase.INFOMATION_TYPE_COL));
			dto.contents = mCursor.getString(mCursor.getColumnIndex(SipsDatabase.INFOMATION_CONTENTS_COL));
			// file_name is null for text content.
			dto.fileName = mCursor.getString(mCursor.getColumnIndex(SipsDatabase.INFOMATION_FILENAME_COL));
			dto.updateDate = mCursor.getString(mCursor.getColumnIndex(SipsDatabase.INFOMATION_UPDATE_DATE_COL));

		}catch(Exception e){
			dto = null;
		}finally{
			try {
				// A failure while closing also discards an already filled result.
				if(mSipsDatabase != null)
					mSipsDatabase.close();
				if(mCursor != null)
					mCursor.close();
                	
            } catch (Exception e2) {
            	dto = null;
            }
		}
		return dto;
	}
	
	/**
	 * SQLiteデータベースを全て取得して、構造体に格納
	 * 
	 * @return　
	 * 
	 */
	public List<InfoContentsDto> findAllContents(){
		
		SipsDatabase mSipsDatabase = null;
		Cursor mCursor = null;
				
		List<InfoContentsDto> dtoList = null;
		try{
		
			dtoList = new ArrayList<InfoContentsDto>();
			
			mSipsDatabase = new SipsDatabase(context);
			mCursor = mSipsDatabase.queryAllInfomation();
			
			// moveToFirst returns false for an empty table, so an empty list is returned, not
			// null.
			boolean isEof = mCursor.moveToFirst();
	
	    	while(isEof) {
    			InfoContentsDto dto = new InfoContentsDto();
    			
    			dto.distributionId = mCursor.getInt(mCursor.getColumnIndex(SipsDatabase.INFOMATION_DISTRIBUTION_ID_COL));
    			dto.contentsId = mCursor.getInt(mCursor.getColumnIndex(SipsDatabase.INFOMATION_CONTENTS_ID_COL));
    			dto.type = mCursor.getInt(mCursor.getColumnIndex(SipsDatabase.INFOMATION_TYPE_COL));
    			dto.contents = mCursor.getString(mCursor.getColumnIndex(SipsDatabase.INFOMATION_CONTENTS_COL));
    			dto.fileName = mCursor.getString(mCursor.getColumnIndex(SipsDatabase.INFOMATION_FILENAME_COL));
    			dto.updateDate = mCursor.getString(mCursor.getColumnIndex(SipsDatabase.INFOMATION_UPDATE_DATE_COL));
    			
    			dtoList.add(dto);
    			
	    		// moveToNext returns false after the last row, which ends the loop.
	    		isEof = mCursor.moveToNext();
	    	}
	  	
		}catch(Exception e){
			// A failure partway through drops the rows already collected and returns null.
			dtoList = null;
		}finally{
			try {
				if(mSipsDatabase != null)
					mSipsDatabase.close();
				if(mCursor != null)
					mCursor.close();
                	
            } catch (Exception e2) {
            	dtoList = null;
            }
		}
		return dtoList;
	}
}
