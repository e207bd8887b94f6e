/*
 * Reads and writes rows of the ApplicationItem table and maps each row to an ApplicationItemDto.
 * Each method opens its own ItemDatabase from the stored Context, runs one query or write, and
 * closes it in a finally block, so no connection outlives a call and no call order is required.
 * Finders let setDtoCommonDate fill the shared layout fields, then copy the package and class
 * names. Failures are never thrown to the caller: finders return null, insert and update return 0,
 * and delete fails silently.
 */
package uistore.fieldsystem.final_launcher.home.old_db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ApplicationItemAccess{
	
	/**
	 * Used to open a fresh ItemDatabase on every call; this is the only state the class keeps.
	 */
	private Context context;
	
	public ApplicationItemAccess(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the row whose _id equals id, or null when no row matches or any step throws. _id is
	 * the table's primary key, so at most one row matches and only the first cursor position is
	 * read.
	 */
	public ApplicationItemDto findApplicationItemById(int id) {
        ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		ApplicationItemDto dto = null;
		
		try {
			mItemDatabase = new ItemDatabase(context);
			mCursor = mItemDatabase.findTableById(ItemDatabase.APPLICATION_ITEM_TABLE_NAME, id);
			// The result of moveToFirst is ignored; the getCount check below decides whether the
			// cursor sits on a row.
			mCursor.moveToFirst();
			
			if (mCursor.getCount() > 0) {
				// The cast holds because setDtoCommonDate returns the very object passed in, here
				// a new ApplicationItemDto.
				dto = (ApplicationItemDto)setDtoCommonDate(new ApplicationItemDto(), mCursor);
				dto.pkg_name = mCursor.getString(mCursor.getColumnIndex(ItemDatabase.APPLICATION_ITEM_PKG_NAME_COL));
				dto.cls_name = mCursor.getString(mCursor.getColumnIndex(ItemDatabase.APPLICATION_ITEM_CLS_NAME_COL));
			}
		} catch (Exception e) {
			// Any exception above, such as one caused by a null database handle after a failed
			// ItemDatabase constructor, turns the result into null.
			dto = null;
		} finally {
			// Closing has its own try so a failure here still returns, but it also discards a dto
			// that was read successfully.
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e) {
				dto = null;
			}
		}
		
		return dto;
	}
	
	/**
	 * Returns every row whose dock column equals dock, in cursor order. An empty list means no
	 * match, while null means a query, read or close step threw.
	 */
	public List<ApplicationItemDto> findApplicationItemByDock(int dock) {
        ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		List<ApplicationItemDto> dtoList = null;
		
		try {
			dtoList = new ArrayList<ApplicationItemDto>();
			mItemDatabase = new ItemDatabase(context);
			mCursor = mItemDatabase.findTableByColumn(ItemDatabase.APPLICATION_ITEM_TABLE_NAME, ItemDatabase.COMMON_DOCK_COL, dock);
			// isEof is true while the cursor sits on a row. For an empty result moveToFirst gives
			// false, the loop never runs and the empty list is returned.
			boolean isEof = mCursor.moveToFirst();
			while(isEof) {
				ApplicationItemDto dto = (ApplicationItemDto)setDtoCommonDate(new ApplicationItemDto(), mCursor);
				dto.pkg_name = mCursor.getString(mCursor.getColumnIndex(ItemDatabase.APPLICATION_ITEM_PKG_NAME_COL));
				dto.cls_name = mCursor.getString(mCursor.getColumnIndex(ItemDatabase.APPLICATION_ITEM_CLS_NAME_COL));
				dtoList.add(dto);
				isEof = mCursor.moveToNext();
			}
		} catch (Exception e) {
			dtoList = null;
		} finally {
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e) {
				dtoList = null;
			}
		}
		
		return dtoList;
	}
	
	/**
	 * Same pattern filtering on screen; for example screen 2 queries "where screen = 2" and
	 * collects every match.
	 */
	public List<ApplicationItemDto> findApplicationItemByScreen(int screen) {
        ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		List<ApplicationItemDto> dtoList = null;
		
		try {
			dtoList = new ArrayList<ApplicationItemDto>();
			mItemDatabase = new ItemDatabase(context);
			mCursor = mItemDatabase.findTableByColumn(ItemDatabase.APPLICATION_ITEM_TABLE_NAME, ItemDatabase.COMMON_SCREEN_COL, screen);
			boolean isEof = mCursor.moveToFirst();
			while(isEof) {
				ApplicationItemDto dto = (ApplicationItemDto)setDtoCommonDate(new ApplicationItemDto(), mCursor);
				dto.pkg_name = mCursor.getString(mCursor.getColumnIndex(ItemDatabase.APPLICATION_ITEM_PKG_NAME_COL));
				dto.cls_name = mCursor.getString(mCursor.getColumnIndex(ItemDatabase.APPLICATION_ITEM_CLS_NAME_COL));
				dtoList.add(dto);
				isEof = mCursor.moveToNext();
			}
		} catch (Exception e) {
			dtoList = null;
		} finally {
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e) {
				dtoList = null;
			}
		}
		
		return dtoList;
	}
	
	/**
	 * Same pattern filtering on the parent column.
	 */
	public List<ApplicationItemDto> findApplicationItemByParent(int parent) {
        ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		List<ApplicationItemDto> dtoList = null;
		
		try {
			dtoList = new ArrayList<ApplicationItemDto>();
			mItemDatabase = new ItemDatabase(context);
			mCursor = mItemDatabase.findTableByColumn(ItemDatabase.APPLICATION_ITEM_TABLE_NAME, ItemDatabase.COMMON_PARENT_COL, parent);
			boolean isEof = mCursor.moveToFirst();
			while(isEof) {
				ApplicationItemDto dto = (ApplicationItemDto)setDtoCommonDate(new ApplicationItemDto(), mCursor);
				dto.pkg_name = mCursor.getString(mCursor.getColumnIndex(ItemDatabase.APPLICATION_ITEM_PKG_NAME_COL));
				dto.cls_name = mCursor.getString(mCursor.getColumnIndex(ItemDatabase.APPLICATION_ITEM_CLS_NAME_COL));
				dtoList.add(dto);
				isEof = mCursor.moveToNext();
			}
		} catch (Exception e) {
			dtoList = null;
		} finally {
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e) {
				dtoList = null;
			}
		}
		
		return dtoList;
	}

	
	/**
	 * Returns every row, reading the columns in APPLICATION_ITEM_COLUMNS: an empty list for an
	 * empty table, null on any failure.
	 */
	public List<ApplicationItemDto> findAllApplicationItem() {
        ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		List<ApplicationItemDto> dtoList = null;
		
		try {
			dtoList = new ArrayList<ApplicationItemDto>();
			mItemDatabase = new ItemDatabase(context);
			mCursor = mItemDatabase.queryAllTable(ItemDatabase.APPLICATION_ITEM_TABLE_NAME, ItemDatabase.APPLICATION_ITEM_COLUMNS);
			boolean isEof = mCursor.moveToFirst();
			while(isEof) {
				ApplicationItemDto dto = (ApplicationItemDto)setDtoCommonDate(new ApplicationItemDto(), mCursor);
				dto.pkg_name = mCursor.getString(mCursor.getColumnIndex(ItemDatabase.APPLICATION_ITEM_PKG_NAME_COL));
				dto.cls_name = mCursor.getString(mCursor.getColumnIndex(ItemDatabase.APPLICATION_ITEM_CLS_NAME_COL));
				dtoList.add(dto);
				isEof = mCursor.moveToNext();
			}
		} catch (Exception e) {
			dtoList = null;
		} finally {
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e) {
				dtoList = null;
			}
		}
		
		return dtoList;
	}	
	
	/**
	 * Inserts dto as a new row; dto.id is not passed, so the table assigns the key. The result is
	 * the new row id, -1 when SQLiteDatabase.insert reports an error, or 0 when opening, inserting
	 * or closing throws.
	 */
	public Long insertApplicationItem(ApplicationItemDto dto) {
        ItemDatabase mItemDatabase = null;
		Long result = -1L;
		
		try {
			mItemDatabase = new ItemDatabase(context);
			result = mItemDatabase.insertApplicationItem(
					dto.type
					, dto.screen
					, dto.dock
					, dto.parent
					, dto.col
					, dto.row
					, dto.x
					, dto.y
					, dto.width
					, dto.height
					, dto.pkg_name
					, dto.cls_name);
		} catch (Exception e) {
			result = 0L;
		} finally {
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
			} catch (Exception e) {
				result = 0L;
			}
		}
		
		return result;
	}
	
	/**
	 * Overwrites every column of the row whose _id is dto.id and returns the affected row count: 1
	 * when updated, 0 when no row has that id or an exception occurred.
	 */
	public Long updateApplicationItem(ApplicationItemDto dto) {
        ItemDatabase mItemDatabase = null;
		Long result = -1L;
		
		try {
			mItemDatabase = new ItemDatabase(context);
			result = mItemDatabase.updateApplicationItem(
					dto.id
					, dto.type
					, dto.screen
					, dto.dock
					, dto.parent
					, dto.col
					, dto.row
					, dto.x
					, dto.y
					, dto.width
					, dto.height
					, dto.pkg_name
					, dto.cls_name);
		} catch (Exception e) {
			result = 0L;
		} finally {
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
			} catch (Exception e) {
				result = 0L;
			}
		}
		
		return result;
	}
	
	/**
	 * Deletes the row with this _id; an id that does not exist changes nothing, and errors are
	 * swallowed.
	 */
	public void deleteById(int id) {
        ItemDatabase mItemDatabase = null;
		
		try {
			mItemDatabase = new ItemDatabase(context);
			mItemDatabase.deleteByColumn(ItemDatabase.APPLICATION_ITEM_TABLE_NAME, ItemDatabase.COMMON_ID_COL, id);
		} catch (Exception e) {
		} finally {
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
			} catch (Exception e) {
			}
		}
		
	}
	
	/**
	 * Copies the eleven layout columns shared by all item tables from the cursor's current row
	 * into dto and returns the same object, so callers can cast it back to their subtype.
	 */
	private BaseItemDto setDtoCommonDate(BaseItemDto dto, Cursor mCursor) {
		
		dto.id = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_ID_COL));
		dto.type = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_TYPE_COL));
		dto.screen = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_SCREEN_COL));
		dto.dock = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_DOCK_COL));
		dto.parent = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_PARENT_COL));
		dto.col = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_COL_COL));
		dto.row = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_ROW_COL));
		dto.x = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_X_COL));
		dto.y = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_Y_COL));
		dto.width = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_WIDTH_COL));
		dto.height = mCursor.getInt(mCursor.getColumnIndex(ItemDatabase.COMMON_HEIGHT_COL));
		
		return dto;
	}
}
