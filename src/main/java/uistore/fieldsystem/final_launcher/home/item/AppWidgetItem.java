/*
 * Wraps a hosted app widget as a home item. getView asks AppWidgetManager for the provider info of
 * widget_id, has the AppWidgetHost create the widget view, and stacks a transparent CoverView over
 * it inside a FrameLayout. The cover relays each touch to the widget so the widget keeps working,
 * and the cover's own long-click handling lets the item's long-click listener fire. Once that
 * listener has run, the cover stops relaying events until the gesture ends. onDelete hands the
 * widget id back to the host.
 */
package uistore.fieldsystem.final_launcher.home.item;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uistore.fieldsystem.final_launcher.home.old_db.AppWidgetItemDto;

public class AppWidgetItem extends BaseItem
{
	public AppWidgetItem(AppWidgetHost host)
	{
		super(TYPE_APPWIDGET);

		this.host = host;
	}

	public AppWidgetItem(AppWidgetHost host, AppWidgetItemDto dto)
	{
		super(dto);

		this.host = host;

		widget_id = dto.widget_id;
	}

	@Override
	public View getView(Context context)
	{
		context = context.getApplicationContext();
		// A null result means no provider is bound to this id, and then no view is made.
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(widget_id);
		if (info == null)
			return (null);

		FrameLayout view = new FrameLayout(context);

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		AppWidgetHostView host_view = host.createView(context, widget_id, info);
		if (host_view == null)
			return (null);

		host_view.setAppWidget(widget_id, info);
		// The minimum size comes from the provider's declared minWidth and minHeight.
		host_view.setMinimumWidth(info.minWidth);
		host_view.setMinimumHeight(info.minHeight);
		view.addView(host_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// transparent view on top of the widget that intercepts long clicks
		CoverView cover_view = new CoverView(context);
		cover_view.setTargetView(host_view);
		// The item's listener is handed the FrameLayout, not the cover, as the long-clicked view.
		cover_view.setOnLongClickListener(new CoverLongClickListener(view, getOnLongClickListener()));
		view.addView(cover_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return (view);
	}

	@Override
	public void onDelete()
	{
		host.deleteAppWidgetId(widget_id);

		Log.d("AppWidgetItem", "deleteAppWidgetId:" + widget_id);
	}

	public int getAppWidgetId()
	{
		return (widget_id);
	}

	public void setAppWidgetId(int widget_id)
	{
		this.widget_id = widget_id;
	}

	/**
	 * Forwards a long click on the cover to the item's listener, then keeps the rest of the
	 * gesture from the widget.
	 */
	private static class CoverLongClickListener implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			// With no item listener the long click is not consumed, and the cover keeps relaying
			// the gesture to the widget.
			boolean ret_val = false;
			if (listener != null)
			{
				ret_val = listener.onLongClick(target_view);
				((CoverView)v).setIgnoreTarget(true);
			}

			return (ret_val);
		}

		private CoverLongClickListener(View target_view, View.OnLongClickListener listener)
		{
			this.target_view = target_view;
			this.listener = listener;
		}

		private final View target_view;
		private final View.OnLongClickListener listener;
	}

	private static class CoverView extends View
	{
		private CoverView(Context context)
		{
			super(context.getApplicationContext());
		}

		private CoverView(Context context, AttributeSet attribute_set)
		{
			super(context.getApplicationContext(), attribute_set);
		}

		private CoverView(Context context, AttributeSet attribute_set, int def_style)
		{
			super(context.getApplicationContext(), attribute_set, def_style);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// The cover handles the event first so that View's own long-press detection runs; the
			// same event is then dispatched to the widget.
			boolean view_consume = super.onTouchEvent(event);

			boolean target_consume = false;
			// While ignore is set, the widget receives no further events of the current gesture,
			// so it never sees the release that follows a long click.
			if ((target_view != null) && (!ignore))
			{
				if (target_view.dispatchTouchEvent(event))
					target_consume = true;
			}

			int action = event.getAction();
			switch (action)
			{
			// Up, cancel and outside each end a gesture and clear ignore, so the next gesture
			// reaches the widget again.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				setIgnoreTarget(false);
				break;

			default:
				break;
			}

			// Reporting true when either side consumed the event keeps the rest of the gesture
			// coming to the cover.
			return (view_consume || target_consume);
		}

		private void setIgnoreTarget(boolean ignore)
		{
			this.ignore = ignore;
		}

		private void setTargetView(View target_view)
		{
			this.target_view = target_view;
		}

		private boolean ignore = false;
		private View target_view = null;
	}

	private final AppWidgetHost host;
	/**
	 * -1 means no widget id has been set yet.
	 */
	private int widget_id = -1;
}
