/*
 * Lays out one launcher home page as a fixed grid of cells and places saved home items (app icons,
 * folders, widgets) into it as absolutely positioned child views. When the view gets its size,
 * loadHomeItem reads this page's items from the database, and resetHomeItem rebuilds every view
 * through putHomeItem, which also writes each item's cell and position back. Two arrays share the
 * occupancy state: grid_item holds an item only at the top-left cell of its block, while
 * grid_status marks every cell the block covers, and isEnableGrids checks both. During a drag,
 * proceedHomeItemHint shows a tinted preview, and a drop onto a folder cell moves the item into
 * that folder instead of placing it.
 */
package uistore.fieldsystem.final_launcher.home;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.apps.AppManager;
import uistore.fieldsystem.final_launcher.home.item.AppFolderItem;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;
import uistore.fieldsystem.final_launcher.home.item.ItemDbUtility;

public class HomeScreen extends FrameLayout {

	/**
	 * Per-cell occupancy kept in grid_status; FOLDER marks the cells of a folder, so a non-widget
	 * item dropped there joins the folder.
	 */
	private static final int GRID_STATE_NULL = 0;
	private static final int GRID_STATE_USED = 1;
	private static final int GRID_STATE_FOLDER = 2;

	/**
	 * Marks an unset column, row, coordinate, screen, dock or id; the same -1 is also compared
	 * against item widths and heights.
	 */
	private static final int INVALID_GRID = -1;

	private final HomeActivity activity;
	private final int home_id;
	private final int cols_num;
	private final int rows_num;
	/**
	 * Indexed [column][row]; every cell covered by a placed item is USED or FOLDER, not only its
	 * top-left cell.
	 */
	private final int[][] grid_status;
	/**
	 * Holds each placed item only at its top-left cell; the other cells of a multi-cell block stay
	 * null here.
	 */
	private final BaseItem[][] grid_item;
	private final List<BaseItem> required_item;// items without a grid that
												// must be placed on this
												// home screen
	private Rect visible_rect = null;
	/**
	 * Drag preview bitmap and the view that shows it; both are created on the first hint call of a
	 * drag and released together by destroyHomeItemHint.
	 */
	private Bitmap bmp_hint = null;
	private ImageView view_hint = null;

	public HomeScreen(HomeActivity home, int id, int cols, int rows) {
		super(home.getApplicationContext());
		activity = home;
		home_id = id;
		cols_num = cols;
		rows_num = rows;

		grid_status = new int[cols][rows];
		grid_item = new BaseItem[cols][rows];

		for (int c = 0; c < cols; c++) {
			for (int r = 0; r < rows; r++) {
				grid_status[c][r] = GRID_STATE_NULL;
				grid_item[c][r] = null;
			}
		}

		required_item = new ArrayList<BaseItem>();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Cell size depends on the visible area, so items are reloaded and placed again on each
		// size change; the extra layout is requested from a posted runnable, after this pass ends.
		super.onSizeChanged(w, h, oldw, oldh);

		Rect rect = new Rect();
		View parent = (View) getParent();
		// Keeps the previous rectangle when the parent is not visible on screen; while it is still
		// null, placement and hints do nothing.
		if (parent.getGlobalVisibleRect(rect)) {
			visible_rect = rect;
		}

		MainActivity main = (MainActivity) activity.getParent();
		AppManager manager = main.getAppManager();
		AppWidgetHost host = activity.getHost();
		loadHomeItem(manager, host);
		// False if any item with a saved cell could not be put back; the value is only logged.
		boolean result = resetHomeItem();

		Log.i("HomeScreen", "onSizeChanged " + "id:" + home_id + " result:"
				+ result);

		post(new Runnable() {

			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	/**
	 * @return true if put item to home screen successfully. Otherwise, return
	 *         false.
	 */
	protected boolean putHomeItem(BaseItem item) {
		// Chooses a cell block from the item's saved cell, else the first free block, else its
		// drop point; then builds the view, saves cell and position to the database and marks the
		// grid. A null view deletes the item.
		if (item == null) {
			Log.e("putHomeItem", "NULL ITEM");
			return false;
		}

		Context context = getContext().getApplicationContext();

		if (visible_rect == null) {
			Log.e("putHomeItem", "NULL RECT");
			return false;
		}

		// Integer division, so leftover pixels at the right and bottom belong to no cell. Example:
		// 1080 px over 4 columns gives 270 px cells.
		int grid_w = visible_rect.width() / cols_num;
		int grid_h = visible_rect.height() / rows_num;

		int view_w = grid_w;
		int view_h = grid_h;
		int cols_inc = 1;
		int rows_inc = 1;

		// convert the item size to a number of grid cells
		if (!(item.getWidth() == -1 || item.getHeight() == -1)) {
			// Span is (value + 42) / 74 rounded down, at least 1. Example: a value of 250 gives
			// 292 / 74 = 3 cells; a value of 20 gives 0, raised to 1. Only used when both width
			// and height are set; otherwise the item takes one cell.
			cols_inc = (Utility.getDensityFromPixel(context, item.getWidth()) + 42)
					/ 74;
			if (cols_inc < 1) {
				cols_inc = 1;
			}
			view_w *= cols_inc;

			rows_inc = (Utility.getDensityFromPixel(context, item.getHeight()) + 42)
					/ 74;
			if (rows_inc < 1) {
				rows_inc = 1;
			}
			view_h *= rows_inc;
		}

		int col = INVALID_GRID;
		int row = INVALID_GRID;
		// A saved cell wins; the drop point is used only when no cell is saved and both
		// coordinates are set.
		if (item.getColumn() != INVALID_GRID
				&& item.getRow() != INVALID_GRID) {
			col = item.getColumn();
			row = item.getRow();
		} else if (item.getX() == INVALID_GRID
				|| item.getY() == INVALID_GRID) {
			// find the first free area
			for (int r = 0; r < rows_num; r++) {
				for (int c = 0; c < cols_num; c++) {
					if (isEnableGrids(c, r, cols_inc, rows_inc)) {
						col = c;
						row = r;
						break;
					}
				}
				if (col != INVALID_GRID && row != INVALID_GRID) {
					break;
				}
			}
		} else {
			// Moves the drop point to the top-left of a block centred on it, then adds half a cell
			// so the division picks the nearest cell. Example: left 0, 100 px cells, a 2-cell item
			// dropped at x 250 gives 250 - 100 + 50 = 200, column 2.
			int pos_x = item.getX() - visible_rect.left - (view_w / 2)
					+ (grid_w / 2);
			int pos_y = item.getY() - visible_rect.top - (view_h / 2)
					+ (grid_h / 2);
			col = pos_x / grid_w;
			row = pos_y / grid_h;

			// A drop on a folder cell by anything but a widget joins that folder instead of taking
			// the cell; no view is added and true is returned.
			if (col >= 0 && col < cols_num && row >= 0 && row < rows_num
					&& grid_status[col][row] == GRID_STATE_FOLDER
					&& item.getType() != BaseItem.TYPE_APPWIDGET) {
				int group_id = ((AppFolderItem) grid_item[col][row])
						.getFolderId();
				// A dropped folder is merged: each of its children is rewritten under the target
				// folder with screen, dock and id reset, then the dragged folder itself is
				// deleted.
				if (item.getType() == BaseItem.TYPE_APPFOLDER) {
					int old_group_id = ((AppFolderItem) item).getFolderId();
					// remove old icon
					MainActivity main = (MainActivity) activity.getParent();
					if (main != null) {
						List<BaseItem> list = ItemDbUtility.getAppFolderItemList(
								context, main, main.getAppManager(),
								old_group_id);
						if (list != null && !list.isEmpty()) {
							for (BaseItem i : list) {
								// remove old relation
								ItemDbUtility.deleteItem(context, i);
								// add new relation
								i.setParent(group_id);
								// reset database column
								i.setScreen(INVALID_GRID);
								i.setDock(INVALID_GRID);
								i.setId(INVALID_GRID);
								ItemDbUtility.updateItem(context, i);
							}
						}
					}
					// update database
					ItemDbUtility.deleteItem(context, item);
					item.onDelete();
				} else {
					item.setParent(group_id);
					// reset database column
					item.setScreen(INVALID_GRID);
					item.setDock(INVALID_GRID);
					ItemDbUtility.updateItem(context, item);
				}
				return true;
			}
		}

		// Rejects the -1 cell left by a failed search as well as an occupied or out-of-range
		// block.
		if (isEnableGrids(col, row, cols_inc, rows_inc) == false) {
			Log.e("putHomeItem", "INVALID GRID " + "col:" + col + " row:"
					+ row + " using_cols:" + cols_inc + " using_rows:"
					+ rows_inc);
			return false;
		}

		int pos_x = (col * grid_w);
		int pos_y = (row * grid_h);
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(view_w,
				view_h, Gravity.TOP | Gravity.LEFT);
		layout.leftMargin = pos_x;
		layout.topMargin = pos_y;

		item.setOnLongClickListener(new HomeItemLongClickListener(activity, item));

		View view_base = item.getView(context);
		View view;
		// Widgets keep their own view; other items are wrapped by Utility.designHomeItemView.
		if (item.getType() == BaseItem.TYPE_APPWIDGET) {
			view = view_base;
		} else {
			view = Utility.designHomeItemView(view_base);
		}

		// An item that yields no view is removed from the database rather than left in the grid.
		if (view == null) {
			item.onDelete();
			ItemDbUtility.deleteItem(context, item);
			item.dump("Home - Deleted by Null View");
			return false;
		}

		// The icon frame follows the home icon size preference, read again on each placement.
		if (item.getType() != BaseItem.TYPE_APPWIDGET) {
			View layout_icon = view.findViewById(R.id.lyt_app_frm_icon);
			if (layout_icon != null) {
				String size = Utility.getPreferencesString(context,
						R.string.pref_key_home_icon_size,
						R.string.pref_icon_size_m);
				int icon = Utility.getIconSize(context, size);
				ViewGroup.LayoutParams lp = layout_icon.getLayoutParams();
				lp.height = icon;
				lp.width = icon;
				layout_icon.setLayoutParams(lp);
			}
		}

		addView(view, layout);
		invalidate();

		item.setGrid(col, row);
		// Stored position maps back to the same cell through the drop-point formula above when
		// visible_rect.left is 0. Example: column 2, 100 px cells, a 2-cell item gives 100 + 200 -
		// 50 = 250; y adds visible_rect.top, which that formula subtracts.
		pos_x = (view_w / 2) + pos_x - (grid_w / 2);
		pos_y = visible_rect.top + pos_y + (view_h / 2) - (grid_h / 2);
		item.setPosition(pos_x, pos_y);
		ItemDbUtility.updateItem(context, item);
		item.dump("Home - Saved");

		// Only the top-left cell gets the item, while every spanned cell gets a status.
		grid_item[col][row] = item;
		for (int c = col; c < col + cols_inc; c++) {
			for (int r = row; r < row + rows_inc; r++) {
				if (item.getType() == BaseItem.TYPE_APPFOLDER) {
					grid_status[c][r] = GRID_STATE_FOLDER;
				} else {
					grid_status[c][r] = GRID_STATE_USED;
				}
			}
		}

		return true;
	}

	/**
	 * @return true if remove item to home screen successfully. Otherwise,
	 *         return false.
	 */
	protected boolean removeHomeItem(BaseItem item) {
		// Span is computed as in putHomeItem, except width and height are checked separately.
		// Clearing happens only when isEnableGrids reports the block as not free; an already free
		// block returns false with nothing changed.
		if (item == null || visible_rect == null) {
			return false;
		}

		int using_cols = 1;
		int using_rows = 1;
		Context context = activity.getApplicationContext();
		if (item.getWidth() != INVALID_GRID) {
			using_cols = (Utility.getDensityFromPixel(context, item.getWidth()) + 42)
					/ 74;
			if (using_cols < 1) {
				using_cols = 1;
			}
		}
		if (item.getHeight() != INVALID_GRID) {
			using_rows = (Utility.getDensityFromPixel(context,
					item.getHeight()) + 42)
					/ 74;
			if (using_rows < 1) {
				using_rows = 1;
			}
		}

		int col = item.getColumn();
		int row = item.getRow();
		if (isEnableGrids(col, row, using_cols, using_rows) == false) {
			// Deletes the database row of whatever item is anchored at the argument's saved cell.
			ItemDbUtility.deleteItem(context, grid_item[col][row]);
			grid_item[col][row].dump("Home - Deleted");
			grid_item[col][row] = null;
			for (int c = col; c < col + using_cols; c++) {
				for (int r = row; r < row + using_rows; r++) {
					grid_status[c][r] = GRID_STATE_NULL;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Shows, moves or removes the hint of the item being dragged.
	 */
	protected void proceedHomeItemHint(BaseItem item, View item_view,
			int raw_x, int raw_y) {
		Context context = getContext().getApplicationContext();
		Rect rect = visible_rect;
		// Losing the item or its view, or moving outside the visible area, removes the preview.
		if (item == null || item_view == null
				|| checkPositionInRect(rect, raw_x, raw_y) == false) {
			destroyHomeItemHint();
			return;
		}

		// Span and cell are derived as for a drop in putHomeItem, so the preview sits where a drop
		// at this point would land.
		int grid_w = rect.width() / cols_num;
		int grid_h = rect.height() / rows_num;

		int view_w = grid_w;
		int view_h = grid_h;
		int using_cols = 1;
		int using_rows = 1;

		if (item.getWidth() != INVALID_GRID) {
			using_cols = (Utility.getDensityFromPixel(context, item.getWidth()) + 42)
					/ 74;
			if (using_cols < 1) {
				using_cols = 1;
			}
			view_w *= using_cols;
		}
		if (item.getHeight() != INVALID_GRID) {
			using_rows = (Utility.getDensityFromPixel(context,
					item.getHeight()) + 42)
					/ 74;
			if (using_rows < 1) {
				using_rows = 1;
			}
			view_h *= using_rows;
		}

		int pos_x = raw_x - rect.left - (view_w / 2) + (grid_w / 2);
		int pos_y = raw_y - rect.top - (view_h / 2) + (grid_h / 2);
		int col = pos_x / grid_w;
		int row = pos_y / grid_h;

		pos_x = (col * grid_w);
		pos_y = (row * grid_h);

		ThemeManager tm = ThemeManager.getInstance();
		// The first call of a drag only builds the hidden hint; later calls move and tint it.
		if (view_hint != null) {
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
					view_w, view_h);
			layout.gravity = Gravity.TOP | Gravity.LEFT;
			layout.leftMargin = pos_x;
			layout.topMargin = pos_y;
			// The tint shows the outcome of a drop here: none when the block is free, the folder
			// colour when it would join a folder, the disable colour otherwise.
			if (isEnableGrids(col, row, using_cols, using_rows)) {
				view_hint.clearColorFilter();
				Drawable background = view_hint.getBackground();
				if (background != null) {
					background.clearColorFilter();
				}
			} else if (col >= 0 && col < cols_num && row >= 0
					&& row < rows_num
					&& item.getType() != BaseItem.TYPE_APPWIDGET
					&& grid_status[col][row] == GRID_STATE_FOLDER) {
				int color = tm.getColor(context, "app_hint_folder");
				view_hint.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				Drawable background = view_hint.getBackground();
				if (background != null) {
					background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
			} else {
				int color = tm.getColor(context, "app_hint_disable");
				view_hint.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				Drawable background = view_hint.getBackground();
				if (background != null) {
					background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
			}

			view_hint.setVisibility(View.VISIBLE);
			updateViewLayout(view_hint, layout);
		} else {
			// Frees any leftover bitmap before a new one is built.
			destroyHomeItemHint();

			if (item.getType() != BaseItem.TYPE_APPWIDGET) {
				String size = Utility.getPreferencesString(context,
						R.string.pref_key_home_icon_size,
						R.string.pref_icon_size_m);
				int icon = Utility.getIconSize(context, size);
				// The icon is drawn between the theme background and foreground, covering the
				// middle 75%. Example: icon size 96 gives start 12 and stop 84.
				int start = (int) (icon * 0.125F);
				int stop = start + (int) (icon * 0.75F);

				ImageView image_icon = (ImageView) item_view
						.findViewById(R.id.lyt_app_img_icon);
				Bitmap icon_bmp = ((BitmapDrawable) image_icon.getDrawable())
						.getBitmap();
				Drawable drawable_bg = tm.getDrawable(context, "app_bg");
				drawable_bg.setBounds(0, 0, icon, icon);
				Drawable drawable_fg = tm.getDrawable(context, "app_fg");
				drawable_fg.setBounds(0, 0, icon, icon);

				bmp_hint = Bitmap.createBitmap(icon, icon,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp_hint);
				drawable_bg.draw(canvas);
				canvas.drawBitmap(icon_bmp,
						new Rect(0, 0, icon_bmp.getWidth(), icon_bmp
								.getHeight()),
						new Rect(start, start, stop, stop), null);
				drawable_fg.draw(canvas);
			} else {
				// Widgets are previewed by drawing their current view at its own size.
				bmp_hint = Bitmap.createBitmap(item_view.getWidth(),
						item_view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp_hint);
				item_view.draw(canvas);
			}

			Log.d("HS", "Create dragging hint bmp");

			Drawable drawable_hint_bg = tm.getDrawable(context,
					"theme_app_hint_bg");
			view_hint = new ImageView(context);
			view_hint.setImageBitmap(bmp_hint);
			view_hint.setBackgroundDrawable(drawable_hint_bg);
			int alpha = getResources().getInteger(R.integer.lyt_app_grid_hint_alpha);
			view_hint.setAlpha(alpha);
			view_hint.clearColorFilter();
			view_hint.setScaleType(ImageView.ScaleType.CENTER);
			// Hidden until the next call positions it.
			view_hint.setVisibility(View.GONE);
			addView(view_hint);
			Log.d("HS", "Create dragging hint view");
		}
	}

	/**
	 * Loads the items of this home screen. Items without a grid are kept to
	 * be placed later.
	 */
	private void loadHomeItem(AppManager manager, AppWidgetHost host) {
		// Rebuilds grid_item anchors from the database; grid_status is left for resetHomeItem.
		// Nothing loads when the activity has no MainActivity parent.
		Context context = getContext().getApplicationContext();

		MainActivity main = (MainActivity) activity.getParent();
		if (main == null) {
			return;
		}

		List<BaseItem> list = ItemDbUtility.getHomeItemList(context, main,
				manager, host, home_id);

		required_item.clear();
		int col;
		int row;
		if (list != null) {
			for (BaseItem item : list) {
				if (item == null) {
					continue;
				}
				col = item.getColumn();
				row = item.getRow();
				// Only items with both cell coordinates unset wait in required_item; a single
				// unset coordinate counts as out of range and the item is deleted.
				if (col == INVALID_GRID && row == INVALID_GRID) {
					required_item.add(item);
				} else if (col < 0 || col >= cols_num) {
					item.onDelete();
				} else if (row < 0 || row >= rows_num) {
					item.onDelete();
				} else {
					// Items inside the grid but without an id are not anchored, so resetHomeItem
					// does not show them.
					if (item.getId() != INVALID_GRID) {
						grid_item[col][row] = item;
						grid_item[col][row].dump("Home - Loaded");
					}
				}
			}
		}
	}

	/**
	 * Refresh home screen item to show. This method will also re-arrange icons
	 * on home screen if icon of this launcher has no valid data.
	 */
	private boolean resetHomeItem() {
		// Starts from no views and all-free statuses; anchors in grid_item are kept and placed
		// again one by one, column by column.
		removeAllViews();
		for (int c = 0; c < cols_num; c++) {
			for (int r = 0; r < rows_num; r++) {
				grid_status[c][r] = GRID_STATE_NULL;
			}
		}

		boolean result = true;
		for (int c = 0; c < cols_num; c++) {
			for (int r = 0; r < rows_num; r++) {
				BaseItem item = grid_item[c][r];
				if (item != null) {
					// The anchor must be cleared before putHomeItem, because isEnableGrids treats
					// a non-null anchor as occupied and the item would block its own cell.
					grid_item[c][r] = null;

					if (putHomeItem(item) == false) {
						item.onDelete();
						result = false;
					}

				}
			}
		}

		// Items without a cell go after all anchored ones, so they only take cells left free;
		// their failures do not change result.
		for (BaseItem item : required_item) {
			if (item != null) {
				Context context = getContext().getApplicationContext();

				// remove saved data
				ItemDbUtility.deleteItem(context, item);
				item.setId(INVALID_GRID);

				// add to empty grid
				if (putHomeItem(item) == false) {
					item.onDelete();
				}
			}
		}
		required_item.clear();

		return result;
	}

	/**
	 * Does nothing when no hint exists; the bitmap is recycled at most once, and both fields end
	 * null so the next hint call builds them again.
	 */
	private void destroyHomeItemHint() {
		if (view_hint != null) {
			removeView(view_hint);
			view_hint.setImageBitmap(null);
			view_hint.setImageDrawable(null);
			view_hint.setBackgroundDrawable(null);
			view_hint = null;
			Log.d("HS", "Remove dragging hint view");
		}
		if (bmp_hint != null) {
			if (bmp_hint.isRecycled() == false) {
				bmp_hint.recycle();
				Log.d("HS", "Remove dragging hint bmp");
			}
			bmp_hint = null;
		}
	}

	/**
	 * @return true if the grid(s) given are inside the screen and free.
	 *         Otherwise, return false.
	 */
	private boolean isEnableGrids(int col, int row, int cols_inc, int rows_inc) {
		// The whole block must lie inside the grid, and every cell needs no anchor and a free
		// status. Example: column 3 with a 2-wide span in 4 columns reaches column 4 and fails.
		if (col >= 0 && col < cols_num && row >= 0 && row < rows_num
				&& col + cols_inc - 1 < cols_num && row + rows_inc - 1 < rows_num) {
			for (int c = col; c < col + cols_inc; c++) {
				for (int r = row; r < row + rows_inc; r++) {
					if (grid_item[c][r] != null
							|| grid_status[c][r] != GRID_STATE_NULL) {
						Log.e("isEnableGrids", "Disable grid " + "c:" + c
								+ " r:" + r + " item:" + grid_item[c][r]
								+ " state:" + grid_status[c][r]);
						return false;
					}
				}
			}
		} else {
			Log.e("isEnableGrids", "Disable grid " + "col_w:"
					+ (col + cols_inc - 1) + " row_h:"
					+ (row + rows_inc - 1) + " cols_num:" + cols_num
					+ " rows_num:" + rows_num);
			return false;
		}

		return true;
	}

	/**
	 * Left and top edges count as inside, right and bottom as outside; a null rect counts as
	 * outside.
	 */
	private boolean checkPositionInRect(Rect rect, int x, int y) {
		if (rect == null) {
			return false;
		}

		if (x < rect.left || x >= rect.right || y < rect.top
				|| y >= rect.bottom) {
			return false;
		}

		return true;
	}
}
