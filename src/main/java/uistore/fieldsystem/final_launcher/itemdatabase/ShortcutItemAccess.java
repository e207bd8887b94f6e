/*
 * Reads and writes rows of the ShortcutItem table through ItemDatabase and turns each row into a
 * ShortcutItemDto. Every public method opens its own ItemDatabase from the stored context and
 * closes it before returning, so no database handle is shared between calls. The query methods get
 * a cursor from ItemDatabase and walk it. For each row, setDtoCommonDate fills the position fields
 * shared with other item types, and the method then reads the five shortcut-specific columns by
 * name. Failures are caught inside each method and reported only through the return value: null
 * for queries, 0 for insert and update, and nothing at all for delete.
 */
package uistore.fieldsystem.final_launcher.itemdatabase;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.home.old_db.BaseItemDto;
import uistore.fieldsystem.final_launcher.home.old_db.ItemDatabase;

public class ShortcutItemAccess {

	/**
	 * The only state the class holds; each call builds a fresh ItemDatabase from it.
	 */
	private Context context;

	public ShortcutItemAccess(Context context) {
		this.context = context;
	}

	/**
	 * Returns the row whose _id equals the argument. If no row matches, the result is a freshly
	 * created ShortcutItemDto with default field values, not null. Null comes back only when an
	 * exception is thrown; the catch block closes whatever was opened before returning it.
	 */
	public ShortcutItemDto findShortcutItemById(int _id) {
		String tableName = "ShortcutItem";

		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		ShortcutItemDto aShortcutItemDto = null;
		try {
			aShortcutItemDto = new ShortcutItemDto();

			mItemDatabase = new ItemDatabase(context);

			mCursor = mItemDatabase.findTableById(tableName, _id);
			// The result of moveToFirst is ignored here; the getCount test below decides whether
			// the columns are read.
			mCursor.moveToFirst();

			if (mCursor.getCount() > 0) {
				// setDtoCommonDate fills the object in place and returns the same reference it was
				// given, so the cast back to ShortcutItemDto holds.
				aShortcutItemDto = (ShortcutItemDto) setDtoCommonDate(
						aShortcutItemDto, mCursor);
				aShortcutItemDto.label = mCursor.getString(mCursor
						.getColumnIndex("label"));
				aShortcutItemDto.pkg_name = mCursor.getString(mCursor
						.getColumnIndex("pkg_name"));
				aShortcutItemDto.res_name = mCursor.getString(mCursor
						.getColumnIndex("res_name"));
				aShortcutItemDto.bmp_icon = mCursor.getBlob(mCursor
						.getColumnIndex("bmp_icon"));
				aShortcutItemDto.uri = mCursor.getString(mCursor
						.getColumnIndex("uri"));
			}

			// Closes on the success path. The catch block repeats these closes because an
			// exception may leave either resource open.
			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
			if (mCursor != null) {
				mCursor.close();
			}

		} catch (Exception e) {
			// Any failure, such as a null cursor or a failed column read, becomes a null result.
			// Callers must therefore treat null as an error and a default-valued DTO as "not
			// found".
			aShortcutItemDto = null;
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e1) {
			}
		}

		return aShortcutItemDto;
	}

	/**
	 * Returns every row whose dock column equals the argument, in cursor order. The list is empty
	 * when nothing matches and null on any exception.
	 */
	public List<ShortcutItemDto> findShortcutItemByDock(int dock) {
		String tableName = "ShortcutItem";
		String columnName = "dock";

		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		List<ShortcutItemDto> listShortcutItemDto = null;
		try {
			listShortcutItemDto = new ArrayList<ShortcutItemDto>();
			mItemDatabase = new ItemDatabase(context);

			mCursor = mItemDatabase.findTableByColumn(tableName, columnName,
					dock);

			// eof is true while the cursor stands on a row. An empty cursor makes it false at
			// once, so the loop is skipped and the empty list is returned; moveToNext sets it
			// false after the last row.
			boolean eof = mCursor.moveToFirst();
			while (eof) {
				// A new DTO is created per row because the list keeps a reference to each one.
				ShortcutItemDto aShortcutItemDto = new ShortcutItemDto();
				aShortcutItemDto = (ShortcutItemDto) setDtoCommonDate(
						aShortcutItemDto, mCursor);
				aShortcutItemDto.label = mCursor.getString(mCursor
						.getColumnIndex("label"));
				aShortcutItemDto.pkg_name = mCursor.getString(mCursor
						.getColumnIndex("pkg_name"));
				aShortcutItemDto.res_name = mCursor.getString(mCursor
						.getColumnIndex("res_name"));
				aShortcutItemDto.bmp_icon = mCursor.getBlob(mCursor
						.getColumnIndex("bmp_icon"));
				aShortcutItemDto.uri = mCursor.getString(mCursor
						.getColumnIndex("uri"));
				listShortcutItemDto.add(aShortcutItemDto);

				eof = mCursor.moveToNext();
			}

			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
			if (mCursor != null) {
				mCursor.close();
			}
		} catch (Exception e) {
			// On failure, any partly built list is dropped and null is returned.
			listShortcutItemDto = null;
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e1) {
			}
		}

		return listShortcutItemDto;
	}

	/**
	 * Same row mapping as findShortcutItemByDock, filtered on the screen column; empty list when
	 * nothing matches, null on any exception.
	 */
	public List<ShortcutItemDto> findShortcutItemByScreen(int screen) {
		String tableName = "ShortcutItem";
		String columnName = "screen";

		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		List<ShortcutItemDto> listShortcutItemDto = null;
		try {
			listShortcutItemDto = new ArrayList<ShortcutItemDto>();
			mItemDatabase = new ItemDatabase(context);

			mCursor = mItemDatabase.findTableByColumn(tableName, columnName,
					screen);

			boolean eof = mCursor.moveToFirst();
			while (eof) {
				ShortcutItemDto aShortcutItemDto = new ShortcutItemDto();
				aShortcutItemDto = (ShortcutItemDto) setDtoCommonDate(
						aShortcutItemDto, mCursor);
				aShortcutItemDto.label = mCursor.getString(mCursor
						.getColumnIndex("label"));
				aShortcutItemDto.pkg_name = mCursor.getString(mCursor
						.getColumnIndex("pkg_name"));
				aShortcutItemDto.res_name = mCursor.getString(mCursor
						.getColumnIndex("res_name"));
				aShortcutItemDto.bmp_icon = mCursor.getBlob(mCursor
						.getColumnIndex("bmp_icon"));
				aShortcutItemDto.uri = mCursor.getString(mCursor
						.getColumnIndex("uri"));
				listShortcutItemDto.add(aShortcutItemDto);

				eof = mCursor.moveToNext();
			}

			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
			if (mCursor != null) {
				mCursor.close();
			}
		} catch (Exception e) {
			listShortcutItemDto = null;
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e1) {

			}
		}

		return listShortcutItemDto;
	}

	/**
	 * Same row mapping, filtered on the parent column; empty list when nothing matches, null on
	 * any exception.
	 */
	public List<ShortcutItemDto> findShortcutItemByParent(int parent) {
		String tableName = "ShortcutItem";
		String columnName = "parent";

		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		List<ShortcutItemDto> listShortcutItemDto = null;
		try {
			listShortcutItemDto = new ArrayList<ShortcutItemDto>();
			mItemDatabase = new ItemDatabase(context);

			mCursor = mItemDatabase.findTableByColumn(tableName, columnName,
					parent);

			boolean eof = mCursor.moveToFirst();
			while (eof) {
				ShortcutItemDto aShortcutItemDto = new ShortcutItemDto();
				aShortcutItemDto = (ShortcutItemDto) setDtoCommonDate(
						aShortcutItemDto, mCursor);
				aShortcutItemDto.label = mCursor.getString(mCursor
						.getColumnIndex("label"));
				aShortcutItemDto.pkg_name = mCursor.getString(mCursor
						.getColumnIndex("pkg_name"));
				aShortcutItemDto.res_name = mCursor.getString(mCursor
						.getColumnIndex("res_name"));
				aShortcutItemDto.bmp_icon = mCursor.getBlob(mCursor
						.getColumnIndex("bmp_icon"));
				aShortcutItemDto.uri = mCursor.getString(mCursor
						.getColumnIndex("uri"));
				listShortcutItemDto.add(aShortcutItemDto);

				eof = mCursor.moveToNext();
			}

			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
			if (mCursor != null) {
				mCursor.close();
			}
		} catch (Exception e) {
			listShortcutItemDto = null;
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e1) {

			}
		}

		return listShortcutItemDto;
	}

	/**
	 * Reads every ShortcutItem row using the column set ItemDatabase.SHORTCUT_ITEM_COLUMNS. The
	 * name lookups below and in setDtoCommonDate read from that set.
	 */
	public List<ShortcutItemDto> findAllShortcutItem() {

		String tableName = "ShortcutItem";

		String[] columns = ItemDatabase.SHORTCUT_ITEM_COLUMNS;

		ItemDatabase mItemDatabase = null;
		Cursor mCursor = null;
		List<ShortcutItemDto> listShortcutItemDto = null;
		try {
			listShortcutItemDto = new ArrayList<ShortcutItemDto>();
			mItemDatabase = new ItemDatabase(context);

			mCursor = mItemDatabase.queryAllTable(tableName, columns);

			boolean eof = mCursor.moveToFirst();
			while (eof) {
				ShortcutItemDto aShortcutItemDto = new ShortcutItemDto();
				aShortcutItemDto = (ShortcutItemDto) setDtoCommonDate(
						aShortcutItemDto, mCursor);
				aShortcutItemDto.label = mCursor.getString(mCursor
						.getColumnIndex("label"));
				aShortcutItemDto.pkg_name = mCursor.getString(mCursor
						.getColumnIndex("pkg_name"));
				aShortcutItemDto.res_name = mCursor.getString(mCursor
						.getColumnIndex("res_name"));
				aShortcutItemDto.bmp_icon = mCursor.getBlob(mCursor
						.getColumnIndex("bmp_icon"));
				aShortcutItemDto.uri = mCursor.getString(mCursor
						.getColumnIndex("uri"));
				listShortcutItemDto.add(aShortcutItemDto);

				eof = mCursor.moveToNext();
			}

			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
			if (mCursor != null) {
				mCursor.close();
			}

		} catch (Exception e) {
			listShortcutItemDto = null;
			try {
				if (mItemDatabase != null) {
					mItemDatabase.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception e1) {
			}

		}

		return listShortcutItemDto;
	}

	/**
	 * Passes every DTO field except id to ItemDatabase.insertShortcutItem and returns its result.
	 * If an exception is thrown, the database is closed and 0 is returned instead. The argument
	 * order must match that method's parameter list.
	 */
	public Long insertShortcutItem(ShortcutItemDto aShortcutItemDto) {
		ItemDatabase mItemDatabase = null;
		Long resultFlag = null;
		try {
			mItemDatabase = new ItemDatabase(context);

			resultFlag = mItemDatabase.insertShortcutItem(aShortcutItemDto.type,
					aShortcutItemDto.screen, aShortcutItemDto.dock,
					aShortcutItemDto.parent, aShortcutItemDto.col,
					aShortcutItemDto.row, aShortcutItemDto.x, aShortcutItemDto.y,
					aShortcutItemDto.width, aShortcutItemDto.height,
					aShortcutItemDto.label, aShortcutItemDto.pkg_name,
					aShortcutItemDto.res_name, aShortcutItemDto.bmp_icon,
					aShortcutItemDto.uri);

			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
		} catch (Exception e) {
			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
			resultFlag = (long) 0;
		}

		return resultFlag;
	}

	/**
	 * Like insertShortcutItem, but passes the DTO's id first to pick the row to change. Returns
	 * ItemDatabase's result, or 0 on an exception.
	 */
	public Long updateShortcutItem(ShortcutItemDto aShortcutItemDto) {
		ItemDatabase mItemDatabase = null;
		Long resultFlag = null;
		try {
			mItemDatabase = new ItemDatabase(context);

			resultFlag = mItemDatabase.updateShortcutItem(aShortcutItemDto.id,
					aShortcutItemDto.type, aShortcutItemDto.screen,
					aShortcutItemDto.dock, aShortcutItemDto.parent,
					aShortcutItemDto.col, aShortcutItemDto.row, aShortcutItemDto.x,
					aShortcutItemDto.y, aShortcutItemDto.width,
					aShortcutItemDto.height, aShortcutItemDto.label,
					aShortcutItemDto.pkg_name, aShortcutItemDto.res_name,
					aShortcutItemDto.bmp_icon, aShortcutItemDto.uri);

			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
		} catch (Exception e) {
			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
			resultFlag = (long) 0;
		}

		return resultFlag;
	}

	/**
	 * Deletes the ShortcutItem rows whose _id equals id. Exceptions are swallowed after the
	 * database is closed, so the caller receives no sign of failure.
	 */
	public void deleteById(int id) {
		String tableName = "ShortcutItem";
		String column = "_id";
		ItemDatabase mItemDatabase = null;
		try {
			mItemDatabase = new ItemDatabase(context);

			mItemDatabase.deleteByColumn(tableName, column, id);

			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
		} catch (Exception e) {
			if (mItemDatabase != null) {
				mItemDatabase.close();
			}
		}
	}

	/**
	 * Copies the eleven integer columns common to item rows (_id through height) into aBaseItemDto
	 * and returns that same object. It reads only the current row, so the caller must have
	 * positioned the cursor on a row first.
	 */
	private BaseItemDto setDtoCommonDate(BaseItemDto aBaseItemDto, Cursor mCursor) {
		aBaseItemDto.id = mCursor.getInt(mCursor.getColumnIndex("_id"));
		aBaseItemDto.type = mCursor.getInt(mCursor.getColumnIndex("type"));
		aBaseItemDto.screen = mCursor.getInt(mCursor.getColumnIndex("screen"));
		aBaseItemDto.dock = mCursor.getInt(mCursor.getColumnIndex("dock"));
		aBaseItemDto.parent = mCursor.getInt(mCursor.getColumnIndex("parent"));
		aBaseItemDto.col = mCursor.getInt(mCursor.getColumnIndex("col"));
		aBaseItemDto.row = mCursor.getInt(mCursor.getColumnIndex("row"));
		aBaseItemDto.x = mCursor.getInt(mCursor.getColumnIndex("x"));
		aBaseItemDto.y = mCursor.getInt(mCursor.getColumnIndex("y"));
		aBaseItemDto.width = mCursor.getInt(mCursor.getColumnIndex("width"));
		aBaseItemDto.height = mCursor.getInt(mCursor.getColumnIndex("height"));

		return aBaseItemDto;
	}
}
