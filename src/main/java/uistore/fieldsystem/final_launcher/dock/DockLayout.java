/*
 * A FrameLayout that shows one dock page as GRID_NUM cells, keeps the item in each cell in
 * grid_item and saves placements through ItemDbUtility. When the layout is sized, refreshDockItem
 * reads the parent's on-screen rectangle, loads this dock's rows from the database and re-places
 * each item with putDockItem, which computes the cell's margins and adds the item's view. Drag
 * feedback runs through proceedDockItemHint, which builds one hint ImageView on its first call and
 * moves and tints it on later calls, and through destroyDockItemHint, which frees it. Cell
 * GRID_DELETE never holds an item, and dropping there deletes the item. visible_rect must be set
 * by refreshDockItem before any drop or hint can find a cell.
 */
package uistore.fieldsystem.final_launcher.dock;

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
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.apps.AppManager;
import uistore.fieldsystem.final_launcher.home.item.AppFolderItem;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;
import uistore.fieldsystem.final_launcher.home.item.ItemDbUtility;

public class DockLayout extends FrameLayout
{
	/**
	 * Cell count shared by the grid maths and the grid_item array.
	 */
	private static final int GRID_NUM = 5;
	/**
	 * Index of the middle cell, used as a drop-to-delete target; loading, resetting and removing
	 * all skip it.
	 */
	private static final int GRID_DELETE = 2;
	private static final int INVALID_INDEX = -1;
	private final MainActivity activity;
	private final int dock_id;
	/**
	 * Item in each cell, or null when the cell is empty; the GRID_DELETE slot stays null.
	 */
	private final BaseItem[] grid_item;
	/**
	 * Screen rectangle of the dock from the last refresh, in the same coordinates as drop points
	 * and stored positions; while it is null no cell can be found.
	 */
	private Rect visible_rect = null;
	/**
	 * Set when loadDockItem has read the database, so resetDockItem knows there is data to place.
	 */
	private boolean is_dock_loaded = false;
	/**
	 * Bitmap drawn for the current drag hint; owned here and recycled in destroyDockItemHint.
	 */
	private Bitmap bmp_hint = null;
	private ImageView view_hint = null;
	public DockLayout(MainActivity activity,int dock_id)
	{
		super(activity.getApplicationContext());
		this.dock_id = dock_id;
		this.activity = activity;
		this.grid_item = new BaseItem[GRID_NUM];
	}
	
	@Override
	protected void onSizeChanged(int w,int h,int old_w,int old_h)
	{
		super.onSizeChanged(w, h, old_w, old_h);
		refreshDockItem();
	}

	/**
	 * Acts only when the parent has a visible area on screen. The order matters: visible_rect must
	 * be set before loading and re-placing, because putDockItem needs it to size each cell.
	 */
	protected final void refreshDockItem()
	{
		Rect rect = new Rect();
		View parent = (View)getParent();
		if(parent != null)
		{
			if(parent.getGlobalVisibleRect(rect))
			{
				this.visible_rect = getVisibleRect(rect);
				loadDockItem(activity.getAppManager());
				boolean result = resetDockItem();
				Log.i("DockLayout","refreshDockItem id:" + dock_id + " result:" + result);
				// Posted rather than called directly, since this can run from onSizeChanged during
				// a layout pass.
				post(new Runnable(){
					@Override
					public void run()
					{
						requestLayout();
					}});
			}
		}
	}
	/**
	 * Places item in the cell named by its column, or in the cell under its x/y when the column is
	 * -1. Returns true when the item is stored in a cell, merged into a folder or deleted through
	 * the delete cell. Returns false for a null item, a point outside the dock, a type 3 item, an
	 * occupied cell that is not a folder, or a missing view.
	 */
	protected final boolean putDockItem(BaseItem item)
	{
		boolean result = false;
		if(item == null)
		{
			Log.e("putDockItem","NULL ITEM");
		}
		else
		{
			Context context = getContext().getApplicationContext();
			int index = item.getColumn();
			if(index == INVALID_INDEX) index = getGridIndex(item.getX(),item.getY());
			if(index == INVALID_INDEX)
			{
				Log.e("putDockItem","INVALID INDEX");
			}
			else
			{
				if(index == GRID_DELETE)
				{
					result = true;
					item.onDelete();
				}
				else if(item.getType() == 3)
				{
					Log.e("putDockItem","APPWIDGET");
				}
				else
				{
					if(grid_item[index] != null)
					{
						// Type 2 items are folders (cast to AppFolderItem). Dropping onto a folder
						// moves the item inside it instead of into the cell.
						if(grid_item[index].getType() == 2)
						{
							int target_folder_id = ((AppFolderItem)grid_item[index]).getFolderId();
							if(item.getType() == 2)
							{
								int dropped_folder_id = ((AppFolderItem)item).getFolderId();
								// When a folder is dropped on a folder, each child is deleted and
								// saved again with the target folder as parent, no screen, no dock
								// and id -1. The dropped folder itself is then removed.
								List<BaseItem> list = ItemDbUtility.getAppFolderItemList(context,activity,activity.getAppManager(),dropped_folder_id);
								if((list != null) && (!list.isEmpty()))
								{
									for(BaseItem item_child : list)
									{
										ItemDbUtility.deleteItem(context, item_child);
										item_child.setParent(target_folder_id);
										item_child.setScreen(-1);
										item_child.setDock(-1);
										item_child.setId(-1);
										ItemDbUtility.updateItem(context, item_child);
									}
								}
								ItemDbUtility.deleteItem(context, item);
								result = true;
								item.onDelete();
							}
							else
							{
								result = true;
								// Any other item becomes a child of the target folder, and no view
								// is added to the dock.
								item.setParent(target_folder_id);
								item.setScreen(-1);
								item.setDock(-1);
								ItemDbUtility.updateItem(context, item);
							}
						}
						else
						{
							Log.e("putDockItem","USED GRID");
						}
					}
					else
					{
						Rect rect = visible_rect;
						if(rect == null)
						{
							Log.e("putDockItem","NULL RECT");
						}
						else
						{
							// Example with the default geometry: a 500 x 100 rect gives 100 x 100
							// cells, so index 3 is placed at left margin 300 and top margin 0.
							int grid_w = calculateGridWidth(rect,GRID_NUM);
							int grid_h = calculateGridHeight(rect,GRID_NUM);
							int view_x = calculateViewX(grid_w,index);
							int view_y = calculateViewY(grid_h,index);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(grid_w,grid_h);
							params.gravity = Gravity.LEFT|Gravity.TOP;
							params.leftMargin = view_x;
							params.topMargin = view_y;
							item.setOnLongClickListener(new DockItemLongClickListener(activity,item));
							View view = item.getView(context);
							view = Utility.designDockItemView(view);
							// A null view means the item can't be shown, so it is deleted from the
							// database instead of taking a cell.
							if(view == null)
							{
								result = false;
								item.onDelete();
								ItemDbUtility.deleteItem(context, item);
								item.dump("Dock - Deleted by Null View");
							}
							else
							{
								addView(view,params);
								invalidate();
								item.setGrid(index,-1);
								// The stored position is in screen coordinates, offset by the
								// dock's rectangle.
								item.setPosition(rect.left + view_x,rect.top + view_y);
								ItemDbUtility.updateItem(context, item);
								item.dump("Dock - Saved");
								grid_item[index] = item;
								result = true;
							}
						}
					}
				}
			}
		}
		return result;
	}
	/**
	 * Clears only the cell and the database row; the caller removes the item's view. Fails for a
	 * null item or for a column outside the usable cells.
	 */
	protected final boolean removeDockItem(BaseItem item)
	{
		boolean result = false;
		if(item != null)
		{
			int index = item.getColumn();
			if((index >= 0) && (index < GRID_NUM) && (index != GRID_DELETE))
			{
				Context context = getContext().getApplicationContext();
				ItemDbUtility.deleteItem(context, item);
				item.dump("Dock - Deleted");
				if(grid_item[index] != null)
				{
					grid_item[index] = null;
				}
				result = true;
			}
		}
		return result;
	}
	/**
	 * Shows where a dragged item would land. The hint is removed for a point outside the dock, a
	 * missing view or rect, or a type 3 item anywhere but the delete cell. The first qualifying
	 * call only builds the hint and leaves it GONE. Later calls place it over the cell and style
	 * it: delete tint with the icon hidden on the delete cell, untinted over an empty cell, folder
	 * tint over a folder, and disabled tint over any other occupied cell.
	 */
	protected final void proceedDockItemHint(BaseItem item,View view,int x,int y)
	{
		Context context = getContext().getApplicationContext();
		Rect rect = visible_rect;
		int index = getGridIndex(x,y);
		if((item == null) || (view == null) || (rect == null) || (index == INVALID_INDEX) || ((item.getType() == 3) && (index != GRID_DELETE)))
		{
			destroyDockItemHint();
		}
		else
		{
			int grid_w = calculateGridWidth(rect,GRID_NUM);
			int grid_h = calculateGridHeight(rect,GRID_NUM);
			int view_x = calculateViewX(grid_w,index);
			int view_y = calculateViewY(grid_h,index);
			ThemeManager tm = ThemeManager.getInstance();
			int color = 0;
			if(view_hint != null)
			{
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(grid_w,grid_h);
				params.gravity = Gravity.LEFT|Gravity.TOP;
				params.leftMargin = view_x;
				params.topMargin = view_y;
				if(index == GRID_DELETE)
				{
					color = tm.getColor(context,"app_hint_disable");
					view_hint.clearColorFilter();
					Drawable img = view_hint.getDrawable();
					if(img != null) img.setAlpha(0);
					Drawable bg = view_hint.getBackground();
					if(bg != null) bg.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
				}
				else if(grid_item[index] == null)
				{
					view_hint.clearColorFilter();
					Drawable img = view_hint.getDrawable();
					if(img != null) img.setAlpha(255);
					Drawable bg = view_hint.getBackground();
					if(bg != null) bg.clearColorFilter();
				}
				else if(grid_item[index].getType() == 2)
				{
					color = tm.getColor(context,"app_hint_folder");
					view_hint.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
					Drawable img = view_hint.getDrawable();
					if(img != null) img.setAlpha(255);
					Drawable bg = view_hint.getBackground();
					if(bg != null) bg.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
				}
				else
				{
					color = tm.getColor(context,"app_hint_disable");
					view_hint.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
					Drawable img = view_hint.getDrawable();
					if(img != null) img.setAlpha(255);
					Drawable bg = view_hint.getBackground();
					if(bg != null) bg.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
				}
				view_hint.setVisibility(View.VISIBLE);
				// updateViewLayout throws if the hint is no longer a child, as after
				// removeAllViews in resetDockItem. The hint is then dropped, and the next call
				// rebuilds it.
				try
				{
					updateViewLayout(view_hint,params);
				}
				catch(IllegalArgumentException e)
				{
					destroyDockItemHint();
				}
			}
			else
			{
				// Frees any earlier bitmap first, so bmp_hint belongs only to this hint. Type 3
				// items get no icon bitmap.
				destroyDockItemHint();
				if(item.getType() != 3)
				{
					int dock_h = context.getResources().getDimensionPixelSize(R.dimen.act_main_swt_dock_h);
					// The icon fills 75% of the dock height with a 12.5% inset on each side. For
					// dock_h 96 that is a 72 px icon at (12,12), drawn between the theme
					// background and foreground.
					int draw_h = (int)(dock_h * 0.75f);
					int draw_x = (int)(dock_h * 0.125f) + 0;
					int draw_y = (int)(dock_h * 0.125f) + 0;
					ImageView img = (ImageView)(view.findViewById(R.id.lyt_app_img_icon));
					// Expects the item view to contain the icon ImageView holding a
					// BitmapDrawable.
					Bitmap bmp_icon = ((BitmapDrawable)(img.getDrawable())).getBitmap();
					Drawable bg = tm.getDrawable(context,"app_bg");
					bg.setBounds(0,0,dock_h,dock_h);
					Drawable fg = tm.getDrawable(context,"app_fg");
					fg.setBounds(0,0,dock_h,dock_h);
					bmp_hint = Bitmap.createBitmap(dock_h,dock_h,Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(bmp_hint);
					bg.draw(c);
					c.drawBitmap(
								bmp_icon,
								new Rect(0,0,bmp_icon.getWidth(),bmp_icon.getHeight()),
								new Rect(draw_x,draw_y,draw_x + draw_h,draw_y + draw_h),
								null
								);
					fg.draw(c);
				}
				Log.d("DL","Create dragging hint bmp");
				Drawable hint_bg = tm.getDrawable(context,"theme_app_hint_bg");
				view_hint = new ImageView(context);
				view_hint.setImageBitmap(bmp_hint);
				view_hint.setBackgroundDrawable(hint_bg);
				int alpha = getResources().getInteger(R.integer.lyt_app_grid_hint_alpha);
				view_hint.setAlpha(alpha);
				view_hint.clearColorFilter();
				view_hint.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				view_hint.setVisibility(View.GONE);
				addView(view_hint);
				Log.d("DL","Create dragging hint view");
			}
		}
	}
	/**
	 * Empty hooks. The geometry methods below can be overridden; by default the cells run left to
	 * right in one row, each as tall as the rect.
	 */
	protected void setRectPadding(int padding_num)
	{
		
	}
	protected void setTopY(int top)
	{
		
	}
	protected Rect getVisibleRect(Rect rect)
	{
		return rect;
	}
	/**
	 * Offset along the row; y is not used by default.
	 */
	protected int calculateLocalPosition(Rect rect,int x,int y)
	{
		return x - rect.left;
	}
	protected int calculateViewX(int grid_w,int index)
	{
		return grid_w * index;
	}
	protected int calculateViewY(int grid_h,int index)
	{
		return 0;
	}
	protected int calculateGridSize(Rect rect,int grid_num)
	{
		return calculateGridWidth(rect,grid_num);
	}
	protected int calculateGridWidth(Rect rect,int grid_num)
	{
		return rect.width() / grid_num;
	}
	protected int calculateGridHeight(Rect rect,int grid_num)
	{
		return rect.height();
	}
	/**
	 * Fills grid_item from this dock's rows and skips null items, out-of-range or delete-cell
	 * columns, and items with id -1. Each loaded row is deleted and its id reset to -1, so the
	 * save in putDockItem during resetDockItem stores it again. is_dock_loaded is set only when a
	 * list is returned.
	 */
	private void loadDockItem(AppManager manager)
	{
		Context context = getContext().getApplicationContext();
		List<BaseItem> itm_list = ItemDbUtility.getDockItemList(context,activity,manager,dock_id);
		if(itm_list != null)
		{
			for(BaseItem item : itm_list)
			{
				if(item != null)
				{
					int grid = item.getColumn();
					if((grid >= 0) && (grid < GRID_NUM) && (grid != GRID_DELETE))
					{
						if(item.getId() != -1)
						{
							grid_item[grid] = item;
							grid_item[grid].dump("Dock - Loaded");
							ItemDbUtility.deleteItem(context,item);
							item.setId(-1);
						}
					}
				}
			}
			is_dock_loaded = true;
		}
	}
	/**
	 * Removes every child view, including any hint, and re-places each loaded item. Each cell is
	 * cleared before putDockItem, which would otherwise refuse it as used. Returns false if
	 * nothing was loaded or if any item failed, and clears the loaded flag only when every item
	 * succeeds.
	 */
	private boolean resetDockItem()
	{
		boolean result = false;
		if(is_dock_loaded)
		{
			removeAllViews();
			result = true;
			for(int i = 0;i < GRID_NUM;++i)
			{
				if(i == GRID_DELETE) continue;
				BaseItem item = grid_item[i];
				if(item != null)
				{
					grid_item[i] = null;
					if(putDockItem(item) == false)
					{
						result = false;
					}
				}
			}
			if(result)
			{
				is_dock_loaded = false;
			}
		}
		return result;
	}
	/**
	 * Detaches the hint and recycles its bitmap; does nothing when no hint exists.
	 */
	private void destroyDockItemHint()
	{
		if(view_hint != null)
		{
			removeView(view_hint);
			view_hint.setImageBitmap(null);
			view_hint.setImageDrawable(null);
			view_hint.setBackgroundDrawable(null);
			view_hint = null;
		}
		if(bmp_hint != null)
		{
			if(!bmp_hint.isRecycled()) bmp_hint.recycle();
			bmp_hint = null;
		}
	}
	/**
	 * Maps a screen point to a cell, or to INVALID_INDEX if visible_rect is unset or the point
	 * lies outside it. Example: a rect with left 0 and width 500 gives a cell size of 100, so x =
	 * 250 gives 250 / 100 = 2, the delete cell.
	 */
	private int getGridIndex(int x,int y)
	{
		int result = INVALID_INDEX;
		Rect rect = visible_rect;
		if(rect != null)
		{
			if(
					(y >= rect.top) &&
					(y < rect.bottom) &&
					(x >= rect.left) &&
					(x < rect.right)
			)
			{
				int tmp = calculateLocalPosition(rect,x,y);
				int grid_size = calculateGridSize(rect,GRID_NUM);
				result = tmp / grid_size;
				if((result < 0) || (result >= GRID_NUM))
				{
					result = INVALID_INDEX;
				}
			}
		}
		return result;
	}
}
