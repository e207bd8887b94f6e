/*
 * Holds the state shared by every home item: a fixed type code, a database id, screen, dock,
 * parent, grid cell, position, size, and one optional long-click listener. Subclasses supply
 * getView, which builds the item's view and attaches that listener, and onDelete, which frees what
 * the item owns. Each int field starts at DEFAULT_VALUE (-1), meaning unset, and the DTO
 * constructor copies a stored record over them.
 */
package uistore.fieldsystem.final_launcher.home.item;

import android.content.Context;
import android.util.Log;
import android.view.View;

import uistore.fieldsystem.final_launcher.home.old_db.BaseItemDto;

public abstract class BaseItem
{
	/**
	 * -1 marks any int field of an item as not set.
	 */
	public static final int DEFAULT_VALUE = -1;

	/**
	 * These codes are stored in type; BaseItemComparator switches on them and casts the item to
	 * the matching subclass.
	 */
	public static final int TYPE_APPLICATION = 0;
	public static final int TYPE_SHORTCUT = 1;
	public static final int TYPE_APPFOLDER = 2;
	public static final int TYPE_APPWIDGET = 3;

	public BaseItem(int type)
	{
		this.type = type;
	}

	public BaseItem(BaseItemDto dto)
	{
		this.type = dto.type;

		_id = dto.id;
		// A stored id of 0 or below becomes -1, so an item carries a real id only when the
		// record's id was positive.
		if (_id <= 0)
			_id = DEFAULT_VALUE;

		screen = dto.screen;
		dock = dto.dock;
		parent = dto.parent;
		col = dto.col;
		row = dto.row;
		x = dto.x;
		y = dto.y;
		w = dto.width;
		h = dto.height;
	}

	public void dump(String tag)
	{
		// Logs every field except parent and the listener, prefixed by the caller's tag.
		Log.d(
				TAG,
				tag + " " +
				" ID:" + _id +
				" Type:" + type +
				" Screen:" + screen +
				" Dock:" + dock +
				" Col:" + col +
				" Row:" + row +
				" x:" + x +
				" y:" + y +
				" w:" + w +
				" h:" + h);
	}

	public abstract View getView(Context context);
	public abstract void onDelete();

	public final int getType()
	{
		return (type);
	}

	public final int getId()
	{
		return (_id);
	}

	public final int getScreen()
	{
		return (screen);
	}

	public final int getDock()
	{
		return (dock);
	}

	public final int getParent()
	{
		return (parent);
	}

	public final int getColumn()
	{
		return (col);
	}

	public final int getRow()
	{
		return (row);
	}

	public final int getX()
	{
		return (x);
	}

	public final int getY()
	{
		return (y);
	}

	public final int getWidth()
	{
		return (w);
	}

	public final int getHeight()
	{
		return (h);
	}

	public final void setId(int id)
	{
		this._id = id;
	}

	public final void setScreen(int screen)
	{
		this.screen = screen;
	}

	public final void setDock(int dock)
	{
		this.dock = dock;
	}

	public final void setParent(int parent)
	{
		this.parent = parent;
	}

	public final void setGrid(int col, int row)
	{
		this.col = col;
		this.row = row;
	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public final void setSize(int w, int h)
	{
		this.w = w;
		this.h = h;
	}

	/**
	 * Must be set before getView is called, because subclasses read the listener only while
	 * building a view.
	 */
	public final void setOnLongClickListener(View.OnLongClickListener l)
	{
		listener = l;
	}

	protected final View.OnLongClickListener getOnLongClickListener()
	{
		return (listener);
	}

	/*
	 * base parameters
	 */
	private final int type;
	private int _id = DEFAULT_VALUE;
	private int screen = DEFAULT_VALUE;
	private int dock = DEFAULT_VALUE;
	private int parent = DEFAULT_VALUE;
	private int col = DEFAULT_VALUE;
	private int row = DEFAULT_VALUE;
	private int x = DEFAULT_VALUE;
	private int y = DEFAULT_VALUE;
	private int w = DEFAULT_VALUE;
	private int h = DEFAULT_VALUE;
	private View.OnLongClickListener listener = null;

	private static final String TAG = "BaseItem";
}
