/*
 * Reads, writes and deletes launcher shortcut rows in the "ShortcutItem" table through
 * ItemDatabase, and maps each row to a ShortcutItemDto. Every method opens its own ItemDatabase,
 * does one operation and closes it before it returns, so calls share no open connection. The
 * finders run the cursor through setDtoCommonDate for the columns every item has, then read the
 * shortcut columns. On an exception the finders return null, and insert and update return 0.
 */
package uistore.fieldsystem.final_launcher.home.old_db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * ショートカット項目データアクセスオブジェクトクラス
 */
public class ShortcutItemAccess {
	/** コンテキスト */
	private Context context;
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public ShortcutItemAccess(Context context) {
		// The context is kept only to build a new ItemDatabase on each call; no database handle is
		// held between calls.
		this.context = context;
	}
	/**
	 * ショートカット項目をIDから検索する
	 * @param id ショートカット項目ID
	 * @return 指定したショートカット項目
	 */
	public ShortcutItemDto findShortcutItemById(int id) {
		/** テーブル名 */
		String tableName = "ShortcutItem";
		/** データベースヘルパー */
		ItemDatabase itemDb = null;
		/** カーソル */
		Cursor cursor = null;
		/** 戻り値 */
		ShortcutItemDto result = new ShortcutItemDto();
		
		try {
			itemDb = new ItemDatabase(context);
			// 条件に合うデータを抽出
			cursor = itemDb.findTableById(tableName, id);
			// If no row matches, result stays the blank DTO made above, so an unknown id gives a
			// non-null empty DTO and null only means an exception.
			cursor.moveToFirst();
			if (0 < cursor.getCount()) {
				// The cast holds because a ShortcutItemDto goes in and setDtoCommonDate returns
				// the same object.
				result = (ShortcutItemDto) setDtoCommonDate(new ShortcutItemDto(), cursor);
				result.label = cursor.getString(cursor.getColumnIndex("label"));
				result.pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
				result.res_name = cursor.getString(cursor.getColumnIndex("res_name"));
				// The icon comes back as the raw stored bytes; no bitmap is decoded here.
				result.bmp_icon = cursor.getBlob(cursor.getColumnIndex("bmp_icon"));
				result.uri = cursor.getString(cursor.getColumnIndex("uri"));
			}
			// Both are closed on the normal path here; the catch below repeats this so they are
			// also closed after a failure.
			if (null != itemDb) {
				itemDb.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
			// Null tells the caller the lookup failed, which is separate from the empty DTO for a
			// missing row.
			result = null;
			try {
				if (null != itemDb) {
					itemDb.close();
				}
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e1) {
				// クローズ失敗は無視する
			}
		}
		return result;
	}
	/**
	 * ショートカット項目をドックIDから検索する
	 * @param dockId ID
	 * @return 指定したIDのショートカット項目
	 */
	public List<ShortcutItemDto> findShortcutItemByDock(int dockId) {
		/** テーブル名 */
		String tableName = "ShortcutItem";
		/** データベースヘルパー */
		ItemDatabase itemDb = null;
		/** カーソル */
		Cursor cursor = null;
		/** 戻り値 */
		List<ShortcutItemDto> result = new ArrayList<ShortcutItemDto>();
		
		try {
			itemDb = new ItemDatabase(context);
			// 条件に合うデータを抽出
			cursor = itemDb.findTableByColumn(tableName, "dock", dockId);
			// moveToFirst returns false on an empty cursor, so no match gives an empty list; three
			// matching rows give three DTOs in cursor order.
			for (boolean eof = cursor.moveToFirst(); eof != false; eof = cursor.moveToNext()) {
				ShortcutItemDto dto = (ShortcutItemDto) setDtoCommonDate(new ShortcutItemDto(), cursor);
				dto.label = cursor.getString(cursor.getColumnIndex("label"));
				dto.pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
				dto.res_name = cursor.getString(cursor.getColumnIndex("res_name"));
				dto.bmp_icon = cursor.getBlob(cursor.getColumnIndex("bmp_icon"));
				dto.uri = cursor.getString(cursor.getColumnIndex("uri"));
				result.add(dto);
			}
			if (null != itemDb) {
				itemDb.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
			// A failure replaces the list with null, so callers must tell null (error) apart from
			// an empty list (no rows).
			result = null;
			try {
				if (null != itemDb) {
					itemDb.close();
				}
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e1) {
				// クローズ失敗は無視する
			}
		}
		return result;
	}
	/**
	 * ショートカット項目を画面IDから検索する
	 * @param scrId 画面ID
	 * @return 指定したIDのショートカット項目
	 */
	public List<ShortcutItemDto> findShortcutItemByScreen(int scrId) {
		/** テーブル名 */
		String tableName = "ShortcutItem";
		/** データベースヘルパー */
		ItemDatabase itemDb = null;
		/** カーソル */
		Cursor cursor = null;
		/** 戻り値 */
		List<ShortcutItemDto> result = new ArrayList<ShortcutItemDto>();
		
		try {
			itemDb = new ItemDatabase(context);
			// 条件に合うデータを抽出
			cursor = itemDb.findTableByColumn(tableName, "screen", scrId);
			// The same row mapping as the dock lookup, filtered on the "screen" column.
			for (boolean eof = cursor.moveToFirst(); eof != false; eof = cursor.moveToNext()) {
				ShortcutItemDto dto = (ShortcutItemDto) setDtoCommonDate(new ShortcutItemDto(), cursor);
				dto.label = cursor.getString(cursor.getColumnIndex("label"));
				dto.pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
				dto.res_name = cursor.getString(cursor.getColumnIndex("res_name"));
				dto.bmp_icon = cursor.getBlob(cursor.getColumnIndex("bmp_icon"));
				dto.uri = cursor.getString(cursor.getColumnIndex("uri"));
				result.add(dto);
			}
			if (null != itemDb) {
				itemDb.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
			result = null;
			try {
				if (null != itemDb) {
					itemDb.close();
				}
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e1) {
				// クローズ失敗は無視する
			}
		}
		return result;
	}
	/**
	 * ショートカット項目をフォルダIDから検索する
	 * @param parentId フォルダID
	 * @return 指定したフォルダIDのショートカット項目
	 */
	public List<ShortcutItemDto> findShortcutItemByParent(int parentId) {
		/** テーブル名 */
		String tableName = "ShortcutItem";
		/** データベースヘルパー */
		ItemDatabase itemDb = null;
		/** カーソル */
		Cursor cursor = null;
		/** 戻り値 */
		List<ShortcutItemDto> result = new ArrayList<ShortcutItemDto>();
		
		try {
			itemDb = new ItemDatabase(context);
			// 条件に合うデータを抽出
			cursor = itemDb.findTableByColumn(tableName, "parent", parentId);
			// The same row mapping again, filtered on the "parent" column for items inside a
			// folder.
			for (boolean eof = cursor.moveToFirst(); eof != false; eof = cursor.moveToNext()) {
				ShortcutItemDto dto = (ShortcutItemDto) setDtoCommonDate(new ShortcutItemDto(), cursor);
				dto.label = cursor.getString(cursor.getColumnIndex("label"));
				dto.pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
				dto.res_name = cursor.getString(cursor.getColumnIndex("res_name"));
				dto.bmp_icon = cursor.getBlob(cursor.getColumnIndex("bmp_icon"));
				dto.uri = cursor.getString(cursor.getColumnIndex("uri"));
				result.add(dto);
			}
			if (null != itemDb) {
				itemDb.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
			result = null;
			try {
				if (null != itemDb) {
					itemDb.close();
				}
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e1) {
				// クローズ失敗は無視する
			}
		}
		return result;
	}
	/**
	 * データテーブルから全ショートカット項目を検索する
	 * @return 全ショートカット項目
	 */
	public List<ShortcutItemDto> findAllShortcutItem() {
		/** テーブル名 */
		String tableName = "ShortcutItem";
		/** クエリー項目 */
		String[] columns = ItemDatabase.SHORTCUT_ITEM_COLUMNS;
		/** データベースヘルパー */
		ItemDatabase itemDb = null;
		/** カーソル */
		Cursor cursor = null;
		/** 戻り値 */
		List<ShortcutItemDto> result = new ArrayList<ShortcutItemDto>();
		
		try {
			itemDb = new ItemDatabase(context);
			// 指定したテーブルをクエリーする
			cursor = itemDb.queryAllTable(tableName, columns);
			for (boolean eof = cursor.moveToFirst(); eof != false; eof = cursor.moveToNext()) {
				ShortcutItemDto dto = (ShortcutItemDto) setDtoCommonDate(new ShortcutItemDto(), cursor);
				dto.label = cursor.getString(cursor.getColumnIndex("label"));
				dto.pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
				dto.res_name = cursor.getString(cursor.getColumnIndex("res_name"));
				dto.bmp_icon = cursor.getBlob(cursor.getColumnIndex("bmp_icon"));
				dto.uri = cursor.getString(cursor.getColumnIndex("uri"));
				result.add(dto);
			}
			if (null != itemDb) {
				itemDb.close();
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception e) {
			result = null;
			try {
				if (null != itemDb) {
					itemDb.close();
				}
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e1) {
				// クローズ失敗は無視する
			}
		}
		return result;
	}
	/**
	 * ショートカット項目を登録する
	 * @param dto　ショートカット項目dto
	 * @return 登録エラー：0
	 */
	public Long insertShortcutItem(ShortcutItemDto dto) {
		/** 戻り値 */
		Long result;
		/** データベースヘルパー */
		ItemDatabase itemDb = null;
		
		try {
			itemDb = new ItemDatabase(context);
			// Every DTO field except id is passed; the call's result is returned to the caller as
			// is.
			result = itemDb.insertShortcutItem(dto.type, 
					dto.screen, 
					dto.dock, 
					dto.parent, 
					dto.col, 
					dto.row, 
					dto.x, 
					dto.y, 
					dto.width, 
					dto.height, 
					dto.label, 
					dto.pkg_name, 
					dto.res_name,
					dto.bmp_icon,
					dto.uri);
			if (null != itemDb) {
				itemDb.close();
			}
		} catch (Exception e) {
			if (null != itemDb) {
				itemDb.close();
			}
			// Any exception, including a null dto, gives 0, the error value the caller checks for.
			result = (long) 0;
		}
		return result;
	}
	/**
	 * ショートカット項目を更新する
	 * @param dto　ショートカット項目dto
	 * @return 更新エラー：0
	 */
	public Long updateShortcutItem(ShortcutItemDto dto) {
		/** 戻り値 */
		Long result;
		/** データベースヘルパー */
		ItemDatabase itemDb = null;
		
		try {
			itemDb = new ItemDatabase(context);
			// dto.id is passed first and picks the row to update; the other fields are the new
			// values.
			result = itemDb.updateShortcutItem(dto.id, 
					dto.type, 
					dto.screen, 
					dto.dock, 
					dto.parent, 
					dto.col, 
					dto.row, 
					dto.x, 
					dto.y, 
					dto.width, 
					dto.height, 
					dto.label, 
					dto.pkg_name, 
					dto.res_name,
					dto.bmp_icon,
					dto.uri);
			if (null != itemDb) {
				itemDb.close();
			}
		} catch (Exception e) {
			if (null != itemDb) {
				itemDb.close();
			}
			// As with insert, 0 marks any failure.
			result = (long) 0;
		}
		return result;
	}
	/**
	 * ID指定でショートカットを削除する
	 * @param id ショートカット項目id
	 */
	public void deleteById(int id) {
		String tableName = "ShortcutItem";
		String column = "_id";
		ItemDatabase itemDb = null;

		try {
			itemDb = new ItemDatabase(context);
			// Deletes the rows whose "_id" equals id; exceptions are swallowed and nothing is
			// returned, so the caller cannot tell whether a row was removed.
			itemDb.deleteByColumn(tableName, column, id);
			if (null != itemDb) {
				itemDb.close();
			}
		} catch (Exception e) {
			if (null != itemDb) {
				itemDb.close();
			}
		}
	}
	/**
	 * Cursorからの共通データをDTOに設定する
	 * @param dto 対象DTO
	 * @param cursor 対象cursor
	 * @return 共通データが設定されたDTO
	 */
	private BaseItemDto setDtoCommonDate(BaseItemDto dto, Cursor cursor) {
		// Reads the eleven shared columns by name from the current cursor row, so the cursor must
		// be positioned on a row and must include all of them; any exception reaches the calling
		// method's catch.
		dto.id = cursor.getInt(cursor.getColumnIndex("_id"));
		dto.type = cursor.getInt(cursor.getColumnIndex("type"));
		dto.screen = cursor.getInt(cursor.getColumnIndex("screen"));
		dto.dock = cursor.getInt(cursor.getColumnIndex("dock"));
		dto.parent = cursor.getInt(cursor.getColumnIndex("parent"));
		dto.col = cursor.getInt(cursor.getColumnIndex("col"));
		dto.row = cursor.getInt(cursor.getColumnIndex("row"));
		dto.x = cursor.getInt(cursor.getColumnIndex("x"));
		dto.y = cursor.getInt(cursor.getColumnIndex("y"));
		dto.width = cursor.getInt(cursor.getColumnIndex("width"));
		dto.height = cursor.getInt(cursor.getColumnIndex("height"));
		return dto;
	}
}
