/*
 * Stores the launcher's home-screen layout in a private SQLite file and serves it as a content
 * provider with one URI per table, plus static helpers that place and convert items. A UriMatcher
 * turns each URI into a table name, and query, insert, update and delete run against that table
 * and then notify observers of the URI. item_table holds each placed item's grid position, size
 * and parent, and points into folder_table, shortcut_table or app_widget_table through a
 * table-name column and an item id; queries on those three tables are joined back to item_table.
 * The nested table classes insert the detail row first, read its id from the returned URI, then
 * insert the matching item_table row, while the grid helpers query item_table for overlapping
 * rectangles to find free cells. home_screen_table is seeded with one row per screen when the file
 * is first created.
 */
package uistore.fieldsystem.final_launcher.home;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.BaseColumns;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;
import uistore.fieldsystem.final_launcher.home.old_db.AppFolderItemDto;
import uistore.fieldsystem.final_launcher.home.old_db.AppWidgetItemDto;
import uistore.fieldsystem.final_launcher.home.old_db.ApplicationItemAccess;
import uistore.fieldsystem.final_launcher.home.old_db.ApplicationItemDto;
import uistore.fieldsystem.final_launcher.home.old_db.BaseItemDto;
import uistore.fieldsystem.final_launcher.home.old_db.ShortcutItemAccess;
import uistore.fieldsystem.final_launcher.home.old_db.ShortcutItemDto;

/**
 * helper is created once in onCreate and shared by every CRUD call; SQLiteOpenHelper caches the
 * opened database, so repeated getReadableDatabase or getWritableDatabase calls reuse the same
 * connection.
 */
public class HomeProvider extends ContentProvider {

    public static final String AUTHORITY = "uistore.fieldsystem.final_launcher.HomeProvider";

    // Matcherのコード
    private static final int MATCH_ITEM_DIR = 1;
    /**
     * Codes come in pairs: the odd code matches the bare table path, a directory of rows, and the
     * even code matches that path followed by a numeric id.
     */
    private static final int MATCH_ITEM_ITEM = 2;

    private static final int MATCH_FOLDER_DIR = 3;
    private static final int MATCH_FOLDER_ITEM = 4;

    private static final int MATCH_SHORTCUT_DIR = 5;
    private static final int MATCH_SHORTCUT_ITEM = 6;

    private static final int MATCH_APP_WIDGET_DIR = 7;
    private static final int MATCH_APP_WIDGET_ITEM = 8;

    private static final int MATCH_HOME_SCREEN_DIR = 9;
    private static final int MATCH_HOME_SCREEN_ITEM = 10;

    // マッチャの設定
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // item_table のパターン
        MATCHER.addURI(AUTHORITY, ItemTable.TABLE_NAME, MATCH_ITEM_DIR);
        // The # wildcard matches only an all-digit segment, so item_table/5 gives MATCH_ITEM_ITEM,
        // while item_table/abc matches nothing and later causes an IllegalArgumentException.
        MATCHER.addURI(AUTHORITY, ItemTable.TABLE_NAME + "/#", MATCH_ITEM_ITEM);

        // folder_table のパターン
        MATCHER.addURI(AUTHORITY, FolderTable.TABLE_NAME, MATCH_FOLDER_DIR);
        MATCHER.addURI(AUTHORITY, FolderTable.TABLE_NAME + "/#", MATCH_FOLDER_ITEM);

        // shortcut_table のパターン
        MATCHER.addURI(AUTHORITY, ShortcutTable.TABLE_NAME, MATCH_SHORTCUT_DIR);
        MATCHER.addURI(AUTHORITY, ShortcutTable.TABLE_NAME + "/#", MATCH_SHORTCUT_ITEM);

        // app_widget_table のパターン
        MATCHER.addURI(AUTHORITY, AppWidgetTable.TABLE_NAME, MATCH_APP_WIDGET_DIR);
        MATCHER.addURI(AUTHORITY, AppWidgetTable.TABLE_NAME + "/#", MATCH_APP_WIDGET_ITEM);

        // home_screen_table のパターン
        MATCHER.addURI(AUTHORITY, HomeScreenTable.TABLE_NAME, MATCH_HOME_SCREEN_DIR);
        MATCHER.addURI(AUTHORITY, HomeScreenTable.TABLE_NAME + "/#", MATCH_HOME_SCREEN_ITEM);
    }

    /**
    * テーブル名からUriを取得します.
    * @param table_name テーブル名
    * @return 対応したUri
    */
    public static Uri getUriFromTableName(String table_name) {
        String uri_str = "content://" + AUTHORITY + "/" + table_name;
        return Uri.parse(uri_str);
    }

    // DBオープンのヘルパー
    private DbOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Opening is deferred: the helper constructor only records the file name and version, and
        // the file is created or opened on the first getReadableDatabase or getWritableDatabase
        // call made by a CRUD method.
        helper = new DbOpenHelper(getContext());
        return true;
    }

    /**
     * typeを取得します.
     * @return type
     */
    @Override
    public String getType(Uri uri) {
        // Each table answers with its dir type for the bare path and its item type for path/id; an
        // unmatched URI throws instead of returning null.
        switch (MATCHER.match(uri)) {
        case MATCH_ITEM_DIR:
            return ItemTable.CONTENT_TYPE;
        case MATCH_ITEM_ITEM:
            return ItemTable.CONTENT_ITEM_TYPE;

        case MATCH_FOLDER_DIR:
            return FolderTable.CONTENT_TYPE;
        case MATCH_FOLDER_ITEM:
            return FolderTable.CONTENT_ITEM_TYPE;

        case MATCH_SHORTCUT_DIR:
            return ShortcutTable.CONTENT_TYPE;
        case MATCH_SHORTCUT_ITEM:
            return ShortcutTable.CONTENT_ITEM_TYPE;

        case MATCH_APP_WIDGET_DIR:
            return AppWidgetTable.CONTENT_TYPE;
        case MATCH_APP_WIDGET_ITEM:
            return AppWidgetTable.CONTENT_ITEM_TYPE;

        case MATCH_HOME_SCREEN_DIR:
            return HomeScreenTable.CONTENT_TYPE;
        case MATCH_HOME_SCREEN_ITEM:
            return HomeScreenTable.CONTENT_ITEM_TYPE;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * 問い合わせをします.
     * @return 対応するカーソル
     */
    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        // An unknown URI throws IllegalArgumentException here, before the database is opened.
        String table = getTableNameFromUri(uri);

        SQLiteDatabase db = helper.getReadableDatabase();

        // 普通のテーブルはそのままクエリ
        Cursor c;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setStrict(true);
        // folder_table, shortcut_table and app_widget_table hold only detail columns, so their
        // rows come back joined with item_table, which adds position, size and parent to each
        // detail; item_table and home_screen_table are queried on their own.
        if (!table.equals(HomeScreenTable.TABLE_NAME) &&
            !table.equals(ItemTable.TABLE_NAME)) {
            // ItemTableに関連したやつは、ItemTableと結合してクエリする
            builder.setTables(ItemTable.TABLE_NAME
                + " inner join " + table + " on "
                + table + "." + ItemTable.COLUMN_NAME_ITEM_ID
                + " == " + ItemTable.TABLE_NAME + "." + ItemTable.COLUMN_NAME_ITEM_ID);
            // Each detail table numbers its ids separately, so folder 3 and shortcut 3 can both
            // exist, and the join alone would pair a shortcut row with the item_table row of
            // folder 3. Requiring item_table_col_table to equal this table keeps only the rows
            // that belong here. appendWhereEscapeString quotes the name as a SQL string literal.
            builder.appendWhere(ItemTable.COLUMN_NAME_TABLE + " == ");
            builder.appendWhereEscapeString(table);
            c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            // The selection and its arguments go through the Utility helpers together with the
            // URI. They are rewritten as a pair so that any placeholder added to the text keeps a
            // matching argument.
            selection = Utility.addIdToSelection(uri, selection);
            selectionArgs = Utility.addIdToSelectionArgs(uri, selectionArgs);
            builder.setTables(table);
            c = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
        // Registering the URI lets the notifyChange calls made by insert, update and delete on
        // that URI tell observers of this cursor to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * 挿入します.
     * @param uri 対象のuri
     * @param values 値
     * @return 挿入結果に対応するuri
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTableNameFromUri(uri);

        SQLiteDatabase db = helper.getWritableDatabase();
        // insertOrThrow raises SQLException on a failed insert rather than returning -1. For the
        // detail tables the item id column is an integer primary key, so the returned row id is
        // the new item id itself.
        long id = db.insertOrThrow(table, null, values);

        // Callers read the new id back with getLastPathSegment. For example, an insert into
        // folder_table that gets row id 4 returns .../folder_table/4, and Integer.parseInt turns
        // that into 4.
        Uri newUri = ContentUris.withAppendedId(uri, id);

        // Observers are notified on the URI the caller passed, the table path, not on the new
        // row's URI.
        getContext().getContentResolver().notifyChange(uri, null);

        return newUri;
    }

    /**
     * 更新します.
     * @param uri 対象のuri
     * @param values 値
     * @param selection 選択
     * @param selectionArgs 選択引数
     * @return 更新された数
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTableNameFromUri(uri);

        SQLiteDatabase db = helper.getWritableDatabase();

        // The same selection rewriting as the plain-table query path, applied here to every table,
        // including the detail tables.
        selection = Utility.addIdToSelection(uri, selection);
        selectionArgs = Utility.addIdToSelectionArgs(uri, selectionArgs);

        // Returns the number of rows SQLite changed, which is 0 when the selection matches
        // nothing; observers are notified even then.
        int count = db.update(table, values, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * 削除します.
     * @param uri 対象のuri
     * @param selection 選択
     * @param selectionArgs 選択引数
     * @return 削除された数
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTableNameFromUri(uri);

        SQLiteDatabase db = helper.getWritableDatabase();

        // _idを選択に追加
        selection = Utility.addIdToSelection(uri, selection);
        selectionArgs = Utility.addIdToSelectionArgs(uri, selectionArgs);

        // SQLiteDatabase.delete removes every row of the table when the selection it receives is
        // null. The count is returned and observers are notified whether or not anything was
        // deleted.
        int count = db.delete(table, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    private String getTableNameFromUri(Uri uri) {
        // The dir form and the path/id form of a table map to the same name. The CRUD methods rely
        // on this method throwing for any other URI, so no SQL is built for an unknown table.
        switch (MATCHER.match(uri)) {
        case MATCH_ITEM_DIR:
        case MATCH_ITEM_ITEM:
            return ItemTable.TABLE_NAME;

        case MATCH_FOLDER_DIR:
        case MATCH_FOLDER_ITEM:
            return FolderTable.TABLE_NAME;

        case MATCH_SHORTCUT_DIR:
        case MATCH_SHORTCUT_ITEM:
            return ShortcutTable.TABLE_NAME;

        case MATCH_APP_WIDGET_DIR:
        case MATCH_APP_WIDGET_ITEM:
            return AppWidgetTable.TABLE_NAME;

        case MATCH_HOME_SCREEN_DIR:
        case MATCH_HOME_SCREEN_ITEM:
            return HomeScreenTable.TABLE_NAME;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * DB作成・更新時のヘルパークラス.
     */
    private static class DbOpenHelper extends SQLiteOpenHelper {

        /** ファイル名. */
        private static final String FILE_NAME = "home_db.sqlite";

        /** バージョン. */
        private static final int VERSION = 1;

        @Override
        public void onCreate(SQLiteDatabase db) {
            // アイテムテーブルの作成
            String create_table_sql = ItemTable.CREATE_TABLE;
            // All tables are created in one pass the first time the file is opened. Since VERSION
            // is 1 and onUpgrade does nothing, a changed CREATE_TABLE string only takes effect in
            // a newly created file.
            db.execSQL(create_table_sql);

            // フォルダーテーブルの作成
            create_table_sql = FolderTable.CREATE_TABLE;
            db.execSQL(create_table_sql);

            // ショートカットテーブルの作成
            create_table_sql = ShortcutTable.CREATE_TABLE;
            db.execSQL(create_table_sql);

            // アプリウィジェットテーブルの作成
            create_table_sql = AppWidgetTable.CREATE_TABLE;
            db.execSQL(create_table_sql);

            // ホームスクリーンテーブルの作成
            create_table_sql = HomeScreenTable.CREATE_TABLE;
            db.execSQL(create_table_sql);

            // ホームスクリーンテーブルの初期値の挿入
            ContentValues values = new ContentValues();

            // Seeds HOME_SCREENS_NUM rows, 7 in all, with order 0 to 6 and flags 0, so
            // home_screen_table has one row per screen from the start; SQLite assigns them _id 1
            // to 7 in the empty table.
            for (int i = 0; i < HomeScreenTable.HOME_SCREENS_NUM; ++i) {
                values.clear();
                values.put(HomeScreenTable.COLUMN_NAME_ORDER, i);
                values.put(HomeScreenTable.COLUMN_NAME_FLAGS, 0);

                db.insert(HomeScreenTable.TABLE_NAME, null, values);
            }
        }

        /**
         * Empty: it would only run after VERSION is raised, and it would then leave the existing
         * schema and rows unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * コンストラクタ.
         * @param context コンテキスト
         */
        public DbOpenHelper(Context context) {
            // A null CursorFactory gives the default cursors; the file is kept in the app's
            // database directory under FILE_NAME.
            super(context, FILE_NAME, null, VERSION);
        }
    }

    // 各テーブル -->

    /**
     * アイテムテーブル.
     */
    public static class ItemTable implements BaseColumns {

        /** テーブル名. */
        public static final String TABLE_NAME = "item_table";

        /** 無効テーブル名. */
        public static final String TABLE_DISABLE = "disable";

        /** Contentのtype. */
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.uistore.fieldsystem.final_launcher.item";

        /** Contentのitem_type. */
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.uistore.fieldsystem.final_launcher.item";

        /** Contentのuri. */
        public static final Uri CONTENT_URI = getUriFromTableName(TABLE_NAME);

        /** カラム名:パッケージ名. */
        public static final String COLUMN_NAME_PKG = "item_table_col_pkg";

        /** カラム名:テーブル名. */
        public static final String COLUMN_NAME_TABLE = "item_table_col_table";

        /** カラム名:アイテムID. */
        public static final String COLUMN_NAME_ITEM_ID = "item_table_col_item_id";

        /** カラム名:親タイプ. */
        public static final String COLUMN_NAME_PARENT_TYPE = "item_table_col_parent_type";

        /** カラム名:親. */
        public static final String COLUMN_NAME_PARENT = "item_table_col_parent";

        /** カラム名:列. */
        public static final String COLUMN_NAME_COL = "item_table_col_col";

        /** カラム名:行. */
        public static final String COLUMN_NAME_ROW = "item_table_col_row";

        /** カラム名:列数. */
        public static final String COLUMN_NAME_COLS = "item_table_col_cols";

        /** カラム名:行数. */
        public static final String COLUMN_NAME_ROWS = "item_table_col_rows";

        /** カラム名:フラグ. */
        public static final String COLUMN_NAME_FLAGS = "item_table_col_flags";

        /** カラム名:色. */
        public static final String COLUMN_NAME_COLOR = "item_table_col_color";

        /** カラム名:更新日時. */
        public static final String COLUMN_NAME_UPDATED = "item_table_col_update";

        /** 親タイプ：ホーム. */
        public static final int PARENT_TYPE_HOME = 0;

        /** 親タイプ：ドック. */
        public static final int PARENT_TYPE_DOCK = 1;

        /** 親タイプ：フォルダー. */
        public static final int PARENT_TYPE_FOLDER = 2;

        /** テーブル作成クエリ. */
        private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " ( "
            + _ID + " integer primary key, "
            + COLUMN_NAME_PKG + " text, "
            + COLUMN_NAME_TABLE + " text, "
            + COLUMN_NAME_ITEM_ID + " integer, "
            + COLUMN_NAME_PARENT_TYPE + " integer, "
            + COLUMN_NAME_PARENT + " integer, "
            + COLUMN_NAME_COL + " integer, "
            + COLUMN_NAME_ROW + " integer, "
            + COLUMN_NAME_COLS + " integer, "
            + COLUMN_NAME_ROWS + " integer, "
            + COLUMN_NAME_FLAGS + " integer, "
            + COLUMN_NAME_COLOR + " integer, "
            + COLUMN_NAME_UPDATED + " integer"
            + " );";

        /** 各アイテムの配置できる方向. */
        private static final int OFFSET_ARRAY[][] = new int[][] {
            // 中心
            {0, 0},

            // 直線上
            {-1, 0}, {1, 0},
            {0, -1}, {0, 1},

            // 斜め
            {-1, -1}, {1, -1},
            {-1, 1}, {1, 1},

            // 左右に2つ
            {-2, 0}, {2, 0},
            {-2, -1}, {2, -1},
            {-2, 1}, {2, 1},
        };

        /**
         * アイテムテーブル用のコンテントバリューを作成します.
         * @param pkg パッケージ名
         * @param table テーブル名
         * @param item_id アイテムID
         * @param parent_type 親タイプ
         * @param parent IDの親
         * @param col 列
         * @param row 行
         * @param cols 列数
         * @param rows 行数
         * @param flags フラグ
         * @param color 色
         * @return ContentValues
         */
        public static ContentValues createContentValues(String pkg,
                                                        String table,
                                                        int item_id,
                                                        int parent_type,
                                                        int parent,
                                                        int col,
                                                        int row,
                                                        int cols,
                                                        int rows,
                                                        int flags,
                                                        int color) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_PKG, pkg);
            values.put(COLUMN_NAME_TABLE, table);
            values.put(COLUMN_NAME_ITEM_ID, item_id);
            values.put(COLUMN_NAME_PARENT_TYPE, parent_type);
            values.put(COLUMN_NAME_PARENT, parent);
            values.put(COLUMN_NAME_COL, col);
            values.put(COLUMN_NAME_ROW, row);
            values.put(COLUMN_NAME_COLS, cols);
            values.put(COLUMN_NAME_ROWS, rows);
            values.put(COLUMN_NAME_FLAGS, flags);
            values.put(COLUMN_NAME_COLOR, color);
            // The updated column is stamped with the current time in milliseconds since the epoch
            // each time values are built, so every row inserted from these values records when
            // they were made.
            values.put(COLUMN_NAME_UPDATED, new Date().getTime());

            return values;
        }

        /**
         * アイテムテーブル用のコンテントバリューを作成します.
         * @param c カーソル
         * @param parent_type 親タイプ
         * @param parent IDの親
         * @param col 列
         * @param row 行
         * @param item_uri アイテムに対応するuri
         * @return ContentValues
         */
        public static ContentValues createContentValues(Cursor c,
                                                        int parent_type,
                                                        int parent,
                                                        int col,
                                                        int row,
                                                        Uri item_uri) {
            // The item id is the numeric last segment of item_uri; for example,
            // .../shortcut_table/12 gives 12. A last segment that is not a number makes parseInt
            // throw NumberFormatException.
            int item_id = Integer.parseInt(item_uri.getLastPathSegment());
            // c must already be positioned on a row from a cursor that has an apps_table_col_pkg
            // column, such as a drawer apps row.
            String pkg = c.getString(c.getColumnIndex("apps_table_col_pkg"));

            // The row always points at shortcut_table and fills one cell, with cols and rows of 1,
            // flags 0 and color -1, the same defaults that convertItem and insertAppWidgetItem
            // use.
            return createContentValues(pkg,
                                       ShortcutTable.TABLE_NAME,
                                       item_id,
                                       parent_type,
                                       parent,
                                       col,
                                       row,
                                       1,
                                       1,
                                       0,
                                       -1);
        }

        /**
         * 空いたスペースを検索します.
         * @param context コンテキスト
         * @param base_id 検索から除外するID
         * @param parent 親
         * @param cols 列数
         * @param rows 行数
         * @return スペースの位置（存在しない場合は null）
         */
        public static Point findEnableGrid(Context context,
                                           int base_id,
                                           int parent,
                                           int cols,
                                           int rows) {
            // Grid bounds come from Utility; every candidate block must lie entirely within
            // max_col columns and max_row rows.
            int max_col = Utility.getHomeGridColumns(context);
            int max_row = Utility.getHomeGridRows(context);

            // Scans top-left corners row by row, each from left to right, and the loop bounds keep
            // the whole block on the grid. With max_col 4 and cols 2, the last col tried is 2,
            // covering columns 2 and 3. If cols exceeds max_col or rows exceeds max_row, no corner
            // is tried and null is returned.
            for (int row = 0; row + rows - 1 < max_row; ++row) {
                for (int col = 0; col + cols - 1 < max_col; ++col) {
                    boolean can_insert = false;

                    // Occupancy is always checked against home items (PARENT_TYPE_HOME) on page
                    // parent. The item base_id is skipped, so an item being moved does not collide
                    // with itself.
                    Cursor c = queryGridItem(context,
                                             base_id,
                                             ItemTable.PARENT_TYPE_HOME,
                                             parent,
                                             col,
                                             row,
                                             cols,
                                             rows);

                    // A null cursor from the resolver counts as an empty result, so the spot is
                    // taken as free. A non-empty cursor means something overlaps, and the scan
                    // moves on. Each non-null cursor is closed here before the next query.
                    if (c == null) {
                        can_insert = true;
                    } else if (c.getCount() <= 0) {
                        can_insert = true;
                        if (!c.isClosed()) {
                            c.close();
                        }
                    } else {
                        if (!c.isClosed()) {
                            c.close();
                        }
                    }

                    // The first free corner wins, so blocks fill the lowest row index first and,
                    // within that row, the lowest column.
                    if (can_insert) {
                        return new Point(col, row);
                    }
                }
            }

            // null means no position on this page fits the block.
            return null;
        }

        /**
         * 指定した位置の空いたスペースを検索します.
         *
         * @param context コンテキスト
         * @param base_id 基準ID
         * @param parent 親
         * @param start_col 列 開始
         * @param start_row 行 開始
         * @param cols 列数
         * @param rows 行数
         * @return スペースの位置（存在しない場合は null）
         */
        public static Point findEnableGrid(Context context,
                                           int base_id,
                                           int parent,
                                           int start_col,
                                           int start_row,
                                           int cols,
                                           int rows) {
            int max_col = Utility.getHomeGridColumns(context);
            int max_row = Utility.getHomeGridRows(context);

            // Tries positions around start_col and start_row in OFFSET_ARRAY order, 15 candidates
            // in all: the start itself, then col-1, col+1, row-1 and row+1, then the four
            // diagonals, then two columns left or right on the same row, row-1 and row+1. The
            // first free one is returned.
            for (int i = 0; i < OFFSET_ARRAY.length; ++i) {
                boolean can_insert = false;
                int col = start_col + OFFSET_ARRAY[i][0];
                int row = start_row + OFFSET_ARRAY[i][1];

                // Candidates whose block would leave the grid are skipped, not clamped. For
                // example, start_col 0 with offset -1 gives col -1 and is passed over; with
                // max_col 4 and cols 2, any col above 2 is passed over.
                if (col < 0 || col + cols - 1 >= max_col
                    || row < 0 || row + rows - 1 >= max_row) {
                    continue;
                }

                Cursor c = queryGridItem(context,
                                         base_id,
                                         ItemTable.PARENT_TYPE_HOME,
                                         parent,
                                         col,
                                         row,
                                         cols,
                                         rows);

                // Uses the same free-or-occupied test and the same cursor closing as the full-page
                // scan.
                if (c == null) {
                    can_insert = true;
                } else if (c.getCount() <= 0) {
                    can_insert = true;
                    if (!c.isClosed()) {
                        c.close();
                    }
                } else {
                    if (!c.isClosed()) {
                        c.close();
                    }
                }

                if (can_insert) {
                    return new Point(col, row);
                }
            }

            // null when none of the 15 nearby positions is free; insertAppWidgetItem then falls
            // back to the full-page scan.
            return null;
        }


        /**
         * グリッドにアイテムがあるかを検索します.
         * @param context コンテキスト
         * @param base_id 検索から除外するID
         * @param parent_type 親タイプ
         * @param parent 親
         * @param col 列
         * @param row 行
         * @param cols 列数
         * @param rows 行数
         * @return 検索結果
         */
        public static Cursor queryGridItem(Context context,
                                           int base_id,
                                           int parent_type,
                                           int parent,
                                           int col,
                                           int row,
                                           int cols,
                                           int rows) {
            // Asks this provider for item_table rows that share the given parent and parent type
            // and whose rectangle overlaps the requested block. Each row gets the aliases l and t
            // for its left column and top row, and r and b for one past its right column and
            // bottom row; SQLite accepts such aliases in the WHERE clause. A base_id of 0, as
            // insertAppWidgetItem passes, excludes no row, because SQLite numbers inserted rows
            // from 1.
            Cursor c = context.getContentResolver().query(
                ItemTable.CONTENT_URI,
                new String[] {
                ItemTable._ID,
                    ItemTable.COLUMN_NAME_TABLE,
                    ItemTable.COLUMN_NAME_ITEM_ID,
                    ItemTable.COLUMN_NAME_PARENT_TYPE,
                    ItemTable.COLUMN_NAME_PARENT,
                    ItemTable.COLUMN_NAME_COL + " as l",
                    ItemTable.COLUMN_NAME_ROW + " as t",
                    ItemTable.COLUMN_NAME_COL + "+"
                    + ItemTable.COLUMN_NAME_COLS + " as r",
                    ItemTable.COLUMN_NAME_ROW + "+"
                    + ItemTable.COLUMN_NAME_ROWS + " as b"
                },
                "(" + ItemTable._ID + " != " + base_id + ")"
                + "AND(" + ItemTable.COLUMN_NAME_PARENT
                + " == " + parent + ")"
                + "AND(" + ItemTable.COLUMN_NAME_PARENT_TYPE
                + " == " + parent_type + ")"
                + "AND(" + "r > " + col + ")"
                + "AND(" + "l < " + (col + cols) + ")"
                + "AND(" + "b > " + row + ")"
                + "AND(" + "t < " + (row + rows) + ")",
                null,
                null);

            // Two half-open rectangles overlap only when r > col, l < col + cols, b > row and t <
            // row + rows. For example, an item at col 1 with cols 2 has l 1 and r 3: a 1 by 1
            // block at col 3 fails r > 3 and is free, while one at col 2 passes all four tests and
            // counts as taken. The caller owns the returned cursor, which may be null, and must
            // close it.
            return c;
        }

        /**
         * Inserts one item_table row that takes its grid position from the old record
         * (old_item.col and old_item.row), and its size, parent and link from the arguments, with
         * flags 0 and color -1. The result is set to true once the insert call returns, and
         * callers use it to decide whether to remove the detail row they inserted just before.
         */
        private static boolean convertItem(Context context,
                                          BaseItemDto old_item,
                                          String pkg,
                                          String table,
                                          int item_id,
                                          int parent_type,
                                          int parent,
                                          int cols,
                                          int rows) {
            boolean result = false;

            ContentValues values = createContentValues(pkg,
                                                       table,
                                                       item_id,
                                                       parent_type,
                                                       parent,
                                                       old_item.col,
                                                       old_item.row,
                                                       cols,
                                                       rows,
                                                       0,
                                                       -1);

            context.getContentResolver().insert(ItemTable.CONTENT_URI, values);

            result = true;

            return result;
        }

        /**
         * コンストラクタ.
         */
        private ItemTable() {
            // インスタンスの生成を抑制
        }
    }

    /**
     * フォルダーテーブル.
     */
    public static class FolderTable {

        /** テーブル名. */
        public static final String TABLE_NAME = "folder_table";

        /** Contentのtype. */
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.uistore.fieldsystem.final_launcher.folder";

        /** Contentのitem_type. */
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.uistore.fieldsystem.final_launcher.folder";

        /** Contentのuri. */
        public static final Uri CONTENT_URI = getUriFromTableName(TABLE_NAME);

        /** カラム名:ラベル. */
        public static final String COLUMN_NAME_LABEL = "folder_table_col_label";

        /** テーブル作成クエリ. */
        private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " ( "
            + ItemTable.COLUMN_NAME_ITEM_ID + " integer primary key, "
            + COLUMN_NAME_LABEL + " text"
            + " );";

        /**
         * Converts one old folder and its contents: a folder_table row with the old label, its
         * item_table row at the old position, then each old application and shortcut whose parent
         * is the old folder id, re-parented under the new folder with PARENT_TYPE_FOLDER.
         */
        public static boolean convertFolderItem(Context context,
                                                AppFolderItemDto old_folder_dto,
                                                int parent_type,
                                                int parent) {
            boolean result = false;
            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_LABEL, old_folder_dto.label);

            // The folder row has to exist first, because its new id is both the item id of the
            // item_table row and the parent of the converted children.
            Uri folder_uri = resolver.insert(CONTENT_URI, values);
            int folder_id = Integer.parseInt(folder_uri.getLastPathSegment());

            // pkg is null because the folder row carries no package, and the folder takes one
            // cell.
            result = ItemTable.convertItem(context,
                                           old_folder_dto,
                                           null,
                                           TABLE_NAME,
                                           folder_id,
                                           parent_type,
                                           parent,
                                           1,
                                           1);

            if (result) {
                // アプリフォルダ内アプリ変換
                ApplicationItemAccess app_access =
                    new ApplicationItemAccess(context);
                // Children are looked up by the old folder id but attached to the new folder_id,
                // so the old and new numbering are never mixed.
                List<ApplicationItemDto> app_dtos =
                    app_access.findApplicationItemByParent(
                        old_folder_dto.folder_id);

                // A child that cannot be converted, such as an application findApp cannot locate,
                // is dropped without changing result, which reflects only the folder's own item
                // row.
                for (ApplicationItemDto app_dto : app_dtos) {
                    ShortcutTable.convertShortcutItem(context,
                                                      app_dto,
                                                      ItemTable.PARENT_TYPE_FOLDER,
                                                      folder_id);
                }

                // ショートカット変換
                ShortcutItemAccess shortcut_access =
                    new ShortcutItemAccess(context);
                List<ShortcutItemDto> shortcut_dtos =
                    shortcut_access.findShortcutItemByParent(
                        old_folder_dto.folder_id);

                for (ShortcutItemDto shortcut_dto : shortcut_dtos) {
                    ShortcutTable.convertShortcutItem(context,
                                                      shortcut_dto,
                                                      ItemTable.PARENT_TYPE_FOLDER,
                                                      folder_id);
                }
            } else {
                // 変換失敗したので、挿入したフォルダーの方を削除します
                resolver.delete(CONTENT_URI,
                                ItemTable.COLUMN_NAME_ITEM_ID + " == " + folder_id,
                                null);
            }

            // true once the folder row and its item_table row have been inserted.
            return result;
        }

        /**
         * コンストラクタ.
         */
        private FolderTable() {
            // インスタンスの生成を抑制
        }
    }

    /**
     * ショートカットテーブル.
     */
    public static class ShortcutTable {

        /** テーブル名. */
        public static final String TABLE_NAME = "shortcut_table";

        /** Contentのtype. */
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.uistore.fieldsystem.final_launcher.shortcut";

        /** Contentのitem_type. */
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.uistore.fieldsystem.final_launcher.shortcut";

        /** Contentのuri. */
        public static final Uri CONTENT_URI = getUriFromTableName(TABLE_NAME);

        /** カラム名:パッケージ名. */
        public static final String COLUMN_NAME_PKG = "shortcut_table_col_pkg";

        /** カラム名:アイコン. */
        public static final String COLUMN_NAME_ICON = "_data";

        /** カラム名:ラベル. */
        public static final String COLUMN_NAME_LABEL = "shortcut_table_col_label";

        /** カラム名:Intent. */
        public static final String COLUMN_NAME_INTENT = "shortcut_table_col_intent";

        /** カラム名:アプリID. */
        public static final String COLUMN_NAME_APP_ID = "shortcut_table_col_app_id";

        /** テーブル作成クエリ. */
        private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " ( "
            + ItemTable.COLUMN_NAME_ITEM_ID + " integer primary key, "
            + COLUMN_NAME_PKG + " text, "
            + COLUMN_NAME_ICON + " text, "
            + COLUMN_NAME_LABEL + " text, "
            + COLUMN_NAME_INTENT + " text, "
            + COLUMN_NAME_APP_ID + " integer"
            + " );";

        /**
         * ショートカットテーブル用のコンテントバリューを作成します.
         * @param app_id アプリID
         * @param pkg パッケージ名
         * @param label ラベル
         * @param intent Intent文字列
         * @param icon_uri アイコンへのUri文字列
         * @return 作成したコンテントバリュー
         */
        public static ContentValues createContentValues(int app_id,
                                                        String pkg,
                                                        String label,
                                                        String intent,
                                                        String icon_uri) {
            // Builds values for a shortcut_table row. The item id column is left out, so SQLite
            // assigns it as the row id on insert.
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_PKG, pkg);
            values.put(COLUMN_NAME_LABEL, label);
            values.put(COLUMN_NAME_APP_ID, app_id);
            values.put(COLUMN_NAME_ICON, icon_uri);
            values.put(COLUMN_NAME_INTENT, intent);

            return values;
        }

        /**
         * ショートカットテーブル用のコンテントバリューを作成します.
         * @param c カーソル
         * @return 作成したコンテントバリュー
         */
        public static ContentValues createContentValues(Cursor c) {
            // Reads a drawer apps cursor that is already on a row. Its _id becomes the app id, its
            // package and label columns are copied, and its _data value is reused as the icon
            // path, since ShortcutTable.COLUMN_NAME_ICON has the same column name.
            final int app_id = c.getInt(c.getColumnIndex("_id"));
            final String pkg = c.getString(c.getColumnIndex(
                                               "apps_table_col_pkg"));
            final String label = c.getString(c.getColumnIndex(
                                                 "apps_table_col_label"));
            final String icon_path = c.getString(c.getColumnIndex(
                                                     ShortcutTable.COLUMN_NAME_ICON));

            // A shortcut built from a drawer row gets a null intent and keeps the drawer app id.
            final String intent = null;

            return createContentValues(app_id, pkg, label, intent, icon_path);
        }

        /**
         * ショートカットアイコンを保存するディレクトリ名を取得します.
         * @param context コンテキスト
         * @return ディレクトリ名
         */
        public static String getIconDirectory(Context context) {
            // Yields <files dir>/ShortcutIcons. saveShortcutIcon and deleteShortcutIcon both build
            // their paths from it, so they agree on where the icon for a given item id is kept.
            return context.getFilesDir().getPath() + "/ShortcutIcons";
        }

        public static String saveShortcutIcon(Context context,
                                              final int item_id,
                                              final Bitmap img) {
            String shortcut_icon = null;
            String dir_name = getIconDirectory(context);

            File dir = new File(dir_name);
            if (!dir.exists()) {
                // mkdirs also creates any missing parent directories; when it returns false, the
                // method gives up and returns null.
                if (!dir.mkdirs()) {
                    return shortcut_icon;
                }
            }

            String file_name = String.valueOf(item_id) + ".png";

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(dir, file_name));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // PNG is lossless, so the quality argument 0 is ignored. The URI is set only when
            // compress reports success.
            if (out != null
                && img.compress(Bitmap.CompressFormat.PNG, 0, out)) {
                shortcut_icon = "file://" + dir_name + "/" + file_name;
            }

            // The stream is closed whether or not compression worked; a close error is printed but
            // does not change the returned value.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return shortcut_icon;
        }

        /**
         * Removes <item_id>.png from the icon directory. It returns false both when no such file
         * exists and when deletion fails.
         */
        public static boolean deleteShortcutIcon(Context context, final int item_id) {
            String file_name = String.valueOf(item_id) + ".png";

            File icon_file = new File(getIconDirectory(context), file_name);

            if (icon_file.exists()) {
                return icon_file.delete();
            } else {
                return false;
            }
        }

        /**
         * Converts an old application entry. It finds the app in the drawer by package and class
         * name, copies that drawer row into a new shortcut_table row, then adds the item_table row
         * at the old position under the given parent.
         */
        public static boolean convertShortcutItem(Context context,
                                                  ApplicationItemDto old_app_dto,
                                                  int parent_type,
                                                  int parent) {
            boolean result = false;
            ContentResolver resolver = context.getContentResolver();

            int app_id = DrawerProvider.AppsTable.findApp(context,
                                                          old_app_dto.pkg_name,
                                                          old_app_dto.cls_name);

            // 0はアプリが見つからなかったことを表す
            if (app_id == 0) {
                // Nothing has been inserted yet, so returning false here leaves nothing to undo.
                return result;
            }

            // A null projection returns every column of the drawer row, so createContentValues can
            // find the _id, package, label and _data columns.
            Cursor c = resolver.query(
                DrawerProvider.AppsTable.CONTENT_URI,
                null,
                "_id == " + app_id,
                null,
                null);
            if (c == null) {
                return result;
            }

            // An empty result or a failed moveToFirst ends the conversion. The cursor never leaves
            // this method, so it is closed on this path and again once the values have been
            // copied.
            if (c.getCount() <= 0 || !c.moveToFirst()) {
                if (!c.isClosed()) {
                    c.close();
                }
                return result;
            }

            // The values have to be read before close, because a closed cursor can no longer be
            // read.
            ContentValues values = createContentValues(c);
            if (!c.isClosed()) {
                c.close();
            }

            Uri shortcut_uri = resolver.insert(CONTENT_URI, values);
            // The new shortcut id is the last segment of the returned URI, and it becomes the item
            // id that item_table uses for this shortcut.
            int shortcut_id = Integer.parseInt(shortcut_uri.getLastPathSegment());

            // The package stored in item_table comes from the old record rather than from the
            // drawer row.
            result = ItemTable.convertItem(context,
                                           old_app_dto,
                                           old_app_dto.pkg_name,
                                           ShortcutTable.TABLE_NAME,
                                           shortcut_id,
                                           parent_type,
                                           parent,
                                           1,
                                           1);

            // On failure the shortcut row is removed, so no shortcut_table row is left without an
            // item_table row.
            if (!result) {
                // 変換失敗時にはショートカット削除
                resolver.delete(CONTENT_URI,
                                ItemTable.COLUMN_NAME_ITEM_ID + " == " + shortcut_id,
                                null);
            }

            return result;
        }

        /**
         * Converts an old custom shortcut. It decodes or loads the icon, inserts the shortcut row,
         * saves the icon under the new id, stores the icon path, then adds the item_table row.
         */
        public static boolean convertShortcutItem(Context context,
                                                  ShortcutItemDto shortcut_dto,
                                                  int parent_type,
                                                  int parent) {
            boolean result = false;
            ContentResolver resolver = context.getContentResolver();

            Bitmap icon = null;
            // A stored byte array is decoded directly; decodeByteArray returns null for bytes it
            // cannot decode, which then ends the conversion.
            if (shortcut_dto.bmp_icon != null) {
                icon = BitmapFactory.decodeByteArray(
                    shortcut_dto.bmp_icon, 0, shortcut_dto.bmp_icon.length);
            } else {
                try {
                    PackageManager pm = context.getPackageManager();
                    // Without stored bytes, the icon is looked up by res_name in the resources of
                    // the shortcut's package.
                    Resources r = pm.getResourcesForApplication(shortcut_dto.pkg_name);

                    // With no default type or package given, getIdentifier can resolve res_name
                    // only in its full package:type/name form; it returns 0 when nothing matches.
                    int id_res = r.getIdentifier(shortcut_dto.res_name, null, null);

                    icon = Utility.getBitmap(r.getDrawable(id_res));
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            // Without an icon, nothing is inserted and false is returned. A package that is not
            // installed also ends here, because NameNotFoundException leaves icon null.
            if (icon == null) {
                return result;
            }

            // app_id is 0 here, the value findApp also returns for no app. The old shortcut's uri
            // string is stored as the intent, and the icon path starts out null.
            ContentValues values = createContentValues(0,
                                                       shortcut_dto.pkg_name,
                                                       shortcut_dto.label,
                                                       shortcut_dto.uri,
                                                       null);

            // The row is inserted before the icon is saved, because the icon's file name is the
            // new shortcut id.
            Uri shortcut_uri = resolver.insert(CONTENT_URI, values);
            int shortcut_id = Integer.parseInt(shortcut_uri.getLastPathSegment());
            // If saving fails, the icon column is set to null.
            values.put(COLUMN_NAME_ICON, saveShortcutIcon(context, shortcut_id, icon));

            // Rewrites the row just inserted with all its values, now including the icon path,
            // selected by its item id.
            resolver.update(CONTENT_URI,
                            values,
                            ItemTable.COLUMN_NAME_ITEM_ID + " == " + shortcut_id,
                            null);

            result = ItemTable.convertItem(context,
                                           shortcut_dto,
                                           shortcut_dto.pkg_name,
                                           ShortcutTable.TABLE_NAME,
                                           shortcut_id,
                                           parent_type,
                                           parent,
                                           1,
                                           1);

            if (!result) {
                // 変換失敗時にはショートカット削除
                resolver.delete(CONTENT_URI,
                                ItemTable.COLUMN_NAME_ITEM_ID + " == " + shortcut_id,
                                null);
            }

            return result;
        }

        /**
         * コンストラクタ.
         */
        private ShortcutTable() {
            // インスタンスを生成しない
        }
    }

    /**
     * アプリケーションウィジェットテーブル.
     */
    public static class AppWidgetTable {
        /** テーブル名. */
        public static final String TABLE_NAME = "app_widget_table";

        /** Contentのtype. */
        public static final String CONTENT_TYPE =
        ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.uistore.fieldsystem.final_launcher.app_widget";

        /** Contentのitem_type. */
        public static final String CONTENT_ITEM_TYPE =
        ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.uistore.fieldsystem.final_launcher.app_widget";

        /** Contentのuri. */
        public static final Uri CONTENT_URI = getUriFromTableName(TABLE_NAME);

        /** カラム名:アプリケーションウィジェットID. */
        public static final String COLUMN_NAME_APP_WIDGET_ID = "app_widget_table_col_app_widget_id";

        /** カラム名:パッケージ名. */
        public static final String COLUMN_NAME_PKG = "app_widget_table_col_pkg";

        /** テーブル作成クエリ. */
        private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " ( "
            + ItemTable.COLUMN_NAME_ITEM_ID + " integer primary key, "
            + COLUMN_NAME_PKG + " text, "
            + COLUMN_NAME_APP_WIDGET_ID + " integer"
            + " );";

        /**
         * アプリケーションウィジェットテーブル用のコンテントバリューを作成します.
         *
         * @param pkg
         *            パッケージ名
         * @param app_widget_id
         *            ウィジェットID
         * @return 作成したコンテントバリュー
         */
        public static ContentValues createContentValues(String pkg, int app_widget_id) {
            // The item id is left unset, so the insert assigns it. The widget id from the system
            // is kept in its own column, separate from that item id.
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_PKG, pkg);
            values.put(COLUMN_NAME_APP_WIDGET_ID, app_widget_id);

            return values;
        }

        /**
         * Moves an old home widget to page page at its old cell, with no toasts. When placement
         * fails, the widget id is released from app_widget_host, so the host does not keep an id
         * that no item row refers to.
         */
        public static boolean convertAppWidgetItem(Context context,
                                                   AppWidgetHost app_widget_host,
                                                   AppWidgetItemDto app_widget_dto,
                                                   int page) {
            boolean result = false;

            // ウィジェットを変換
            result = insertAppWidgetItem(context,
                                         false,
                                         app_widget_dto.widget_id,
                                         ItemTable.PARENT_TYPE_HOME,
                                         page,
                                         app_widget_dto.col,
                                         app_widget_dto.row
                );

            if (!result) {
                // 変換失敗時にはウィジェット削除
                app_widget_host.deleteAppWidgetId(app_widget_dto.widget_id);
            }

            return result;
        }

        /**
         * Places a bound widget. It derives the widget's cell span from the provider's minimum
         * size, picks a cell, and on success inserts an app_widget_table row and an item_table
         * row. A col and row of -1 ask for automatic placement on the home page parent.
         */
        public static boolean insertAppWidgetItem(Context context,
                                                  boolean is_show_toast,
                                                  int app_widget_id,
                                                  int parent_type,
                                                  int parent,
                                                  int col,
                                                  int row) {
            boolean result = false;

            // null means the id is not bound to any provider, so no span can be computed and false
            // is returned without a toast.
            AppWidgetProviderInfo widget_info = AppWidgetManager.getInstance(context)
                .getAppWidgetInfo(app_widget_id);
            if (widget_info == null) {
                return result;
            }

            // The package stored for the widget is that of its provider.
            String pkg_name = widget_info.provider.getPackageName();

            // サイズを取得
            int width = Utility.getDensityFromPixel(context, widget_info.minWidth);
            int height = Utility.getDensityFromPixel(context, widget_info.minHeight);

            // ウィジェットが占めるセル数を算出
            int cols = (width + 40 + 2) / 74;
            // The span is (size + 42) / 74 in integer division. A size of 146 gives 188 / 74 = 2
            // cells, and a size of 40 gives 82 / 74 = 1.
            int rows = (height + 40 + 2) / 74;

            // Any size below 32 gives a span of 0; for example, 20 gives 62 / 74 = 0. Spans are
            // therefore raised to at least one cell.
            cols = cols > 0 ? cols : 1;
            rows = rows > 0 ? rows : 1;

            // 配置位置を検索
            Point space = null;

            // A position counts as requested only when both col and row differ from -1; if only
            // one of them is -1, the automatic branch runs.
            if (col != -1 && row != -1) {
                // 指定位置配置
                if (cols == 1 && rows == 1) {
                    // 1*1は指定位置へ配置
                    space = new Point(col, row);
                } else {
                    // A 1 by 1 widget takes the requested cell without an occupancy check. A
                    // larger widget on the home screen first tries the 15 cells around the
                    // request, then the whole page.
                    if (parent_type == ItemTable.PARENT_TYPE_HOME) {
                        // ホームの場合、ずらして配置
                        space = ItemTable.findEnableGrid(context,
                                                         0,
                                                         parent,
                                                         col,
                                                         row,
                                                         cols,
                                                         rows);

                        if (space == null) {
                            space = ItemTable.findEnableGrid(context,
                                                             0,
                                                             parent,
                                                             cols,
                                                             rows);
                        }
                    } else {
                        // ホーム以外には1*1より大きいウィジェットは配置できない
                        if (is_show_toast) {
                            Toast.makeText(context, R.string.home_no_space, Toast.LENGTH_SHORT)
                                .show();
                        }
                        // Outside the home screen, in the dock or a folder, only 1 by 1 widgets
                        // are accepted, so a larger one returns false here.
                        return false;
                    }
                }
            } else {
                // 自動配置
                // ホーム
                space = ItemTable.findEnableGrid(context,
                                                 0,
                                                 parent,
                                                 cols,
                                                 rows);
                // Automatic placement always searches the home page parent and records the widget
                // as a home item, whatever parent_type the caller passed.
                parent_type = ItemTable.PARENT_TYPE_HOME;
            }

            // With no free block, false is returned and nothing is inserted; the toast appears
            // only when is_show_toast is true.
            if (space == null) {
                // 配置失敗
                if (is_show_toast) {
                    Toast.makeText(context, R.string.home_no_space, Toast.LENGTH_SHORT)
                        .show();
                    result = false;
                }
            } else {
                // The chosen cell replaces the requested one and may differ from it after the
                // nearby or full-page search.
                col = space.x;
                row = space.y;

                ContentResolver resolver = context.getContentResolver();

                ContentValues values = createContentValues(pkg_name, app_widget_id);

                // The widget row goes in first because its new id is the item id that the
                // item_table row refers to; the widget-id column holds the system's id, a separate
                // number.
                Uri app_widget_uri = resolver.insert(AppWidgetTable.CONTENT_URI, values);

                int widget_id = Integer.parseInt(app_widget_uri.getLastPathSegment());
                // The item row records the computed span in cols and rows, which queryGridItem
                // later turns into r and b for its overlap tests.
                values = ItemTable.createContentValues(pkg_name,
                                                       AppWidgetTable.TABLE_NAME,
                                                       widget_id,
                                                       parent_type,
                                                       parent,
                                                       col,
                                                       row,
                                                       cols,
                                                       rows,
                                                       0,
                                                       -1);

                resolver.insert(ItemTable.CONTENT_URI, values);

                result = true;
            }

            return result;
        }

        /**
         * コンストラクタ.
         */
        private AppWidgetTable() {
            // インスタンスを生成しない
        }
    }

    /**
     * ホームスクリーンテーブル.
     */
    public static class HomeScreenTable implements BaseColumns {

        /** ホームの画面数. */
        public static final int HOME_SCREENS_NUM = 7;

        /** テーブル名. */
        public static final String TABLE_NAME = "home_screen_table";

        /** Contentのtype. */
        public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.uistore.fieldsystem.final_launcher.home_screen";

        /** Contentのitem_type. */
        public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.uistore.fieldsystem.final_launcher.home_screen";

        /** Contentのuri. */
        public static final Uri CONTENT_URI = getUriFromTableName(TABLE_NAME);

        /** カラム名:順序. */
        public static final String COLUMN_NAME_ORDER = "home_screen_table_col_order";

        /** カラム名:フラグ. */
        public static final String COLUMN_NAME_FLAGS = "home_screen_table_col_flags";

        /** テーブル作成クエリ. */
        private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " ( "
            + _ID + " integer primary key, "
            + COLUMN_NAME_ORDER + " integer, "
            + COLUMN_NAME_FLAGS + " integer"
            + " );";

        /**
         * コンストラクタ.
         *
         */
        private HomeScreenTable() {
            // インスタンスの生成を抑制
        }
    }

    // <-- 各テーブル
}
