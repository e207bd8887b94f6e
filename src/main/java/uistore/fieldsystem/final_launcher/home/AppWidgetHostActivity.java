/*
 * Hosts app widgets for a home activity and walks the user through adding one.
 * openAppWidgetPickerDialog allocates a widget id and launches the system picker, and
 * onActivityResult routes the picker and configure results. A picked widget goes either to its
 * provider's configure activity or straight to placement. Placement builds an AppWidgetItem and
 * hands it to onGetItem at the position last stored with setItemPosition, and subclasses override
 * onGetItem to actually put it. Every path that cannot place the widget deletes its id from the
 * host.
 */
package uistore.fieldsystem.final_launcher.home;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.home.item.AppWidgetItem;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public abstract class AppWidgetHostActivity extends WallpaperSelectableActivity
{

	/**
	 * Created in onCreate, so it is null until then; onStart and onStop rely on it existing.
	 */
	private AppWidgetHost host = null;
	/**
	 * Last id allocated for the picker; it is read only when a cancel result carries no id of its
	 * own.
	 */
	private int widget_id = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Target position passed to onGetItem when a widget is placed; each stays -1 until
	 * setItemPosition is called.
	 */
	private int x = -1;
	private int y = -1;

	@Override
	protected void onCreate ( Bundle saved_state )
	{
		super.onCreate ( saved_state );
		host = new AppWidgetHost ( getApplicationContext (), R.id.act_appwidget_host );
	}

	@Override
	protected void onStart ()
	{
		super.onStart ();
		// Listening only between onStart and onStop means hosted widget views get provider updates
		// only while the activity is started.
		host.startListening ();
	}

	@Override
	protected void onStop ()
	{
		host.stopListening ();
		super.onStop ();
	}

	@Override
	protected void onActivityResult ( int request, int result, Intent data )
	{
		super.onActivityResult ( request, result, data );
		// Results other than OK and CANCELED, and any unknown request code, are ignored.
		switch ( result )
		{
		case RESULT_OK:
			switch ( request )
			{
			case R.id.act_appwidget_req_pick:
				onAppWidgetPicked ( data );
				break;
			case R.id.act_appwidget_req_conf:
				onAppWidgetConfigured ( data );
				break;
			default:
				break;
			}
			break;
		case RESULT_CANCELED:
			switch ( request )
			{
			case R.id.act_appwidget_req_pick:
			case R.id.act_appwidget_req_conf:
				onAppWidgetCanceled ( data );
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	protected final void openAppWidgetPickerDialog ()
	{
		// The id is also kept in widget_id so that a cancel result without data can still free it.
		int id = widget_id = host.allocateAppWidgetId ();
		Log.d ( "AppWidgetHostActivity", "allocateAppWidgetId:" + id );
		ArrayList <AppWidgetProviderInfo> info = new ArrayList <AppWidgetProviderInfo> ();
		ArrayList <Bundle> bundles = new ArrayList <Bundle> ();
		Intent intent = new Intent ( AppWidgetManager.ACTION_APPWIDGET_PICK );
		intent.putExtra ( AppWidgetManager.EXTRA_APPWIDGET_ID, id );
		// Both lists are empty, so the picker gets no custom entries added to its list.
		intent.putParcelableArrayListExtra ( AppWidgetManager.EXTRA_CUSTOM_INFO, info );
		intent.putParcelableArrayListExtra ( AppWidgetManager.EXTRA_CUSTOM_EXTRAS, bundles );
		startActivityForResult ( intent, R.id.act_appwidget_req_pick );
	}

	protected final int getX ()
	{
		return x;
	}

	protected final int getY ()
	{
		return y;
	}

	/**
	 * The values stored here are read when the widget result arrives, not when the picker opens.
	 */
	protected final void setItemPosition ( int x, int y )
	{
		this.x = x;
		this.y = y;
	}

	protected final AppWidgetHost getHost ()
	{
		return host;
	}
	
	/**
	 * The default refuses every item, so without an override each configured widget shows the
	 * failure toast and has its id deleted.
	 */
	protected boolean onGetItem ( BaseItem item, int x, int y )
	{
		return false;
	}

	private void onAppWidgetPicked ( Intent data )
	{
		if ( data != null )
		{
			int id = data.getIntExtra ( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
			if ( id != AppWidgetManager.INVALID_APPWIDGET_ID )
			{
				AppWidgetManager manager = AppWidgetManager.getInstance ( getApplicationContext () );
				// A null provider means the id is not bound to any widget, so it is released
				// instead of being kept.
				AppWidgetProviderInfo info = manager.getAppWidgetInfo ( id );
				if ( info == null )
				{
					host.deleteAppWidgetId ( id );
					Log.d ( "AppWidgetHostActivity", "deleteAppWidgetId:" + id );
				}
				else
				{
					if ( info.configure != null )
					{
						Intent intent = new Intent ( AppWidgetManager.ACTION_APPWIDGET_CONFIGURE );
						intent.putExtra ( AppWidgetManager.EXTRA_APPWIDGET_ID, id );
						intent.setComponent ( info.configure );
						startActivityForResult ( intent, R.id.act_appwidget_req_conf );
					}
					else
					{
						// Without a configure activity, the picker's result data, which already
						// holds the id, goes straight to placement.
						onAppWidgetConfigured ( data );
					}
				}
			}
		}
	}

	private void onAppWidgetConfigured ( Intent data )
	{
		if ( data != null )
		{
			int id = data.getIntExtra ( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
			if ( id != AppWidgetManager.INVALID_APPWIDGET_ID )
			{
				AppWidgetManager manager = AppWidgetManager.getInstance ( getApplicationContext () );
				AppWidgetProviderInfo info = manager.getAppWidgetInfo ( id );
				if ( info == null )
				{
					host.deleteAppWidgetId ( id );
					Log.d ( "AppWidgetHostActivity", "deleteAppWidgetId:" + id );
				}
				else
				{
					AppWidgetItem item = new AppWidgetItem ( host );
					// The item starts at the provider's minimum width and height.
					item.setSize ( info.minWidth, info.minHeight );
					item.setAppWidgetId ( id );
					// x and y come from the last setItemPosition call, or are -1 each if there was
					// none.
					if ( onGetItem ( item, x, y ) == false )
					{
						Toast.makeText ( getApplicationContext (), R.string.act_home_tst_failed_putting, Toast.LENGTH_LONG ).show ();
						host.deleteAppWidgetId ( id );
						Log.d ( "AppWidgetHostActivity", "deleteAppWidgetId:" + id );
					}
				}
			}
		}
	}

	/**
	 * Cancelling either the picker or the configure step frees the id that was allocated for it,
	 * also when the cancel result carries no data.
	 */
	private void onAppWidgetCanceled ( Intent data )
	{
		// An id in the result wins; otherwise the one stored by openAppWidgetPickerDialog is used.
		int id = ( data != null ) ? data.getIntExtra ( AppWidgetManager.EXTRA_APPWIDGET_ID, widget_id ) : widget_id;
		if ( id != AppWidgetManager.INVALID_APPWIDGET_ID )
		{
			host.deleteAppWidgetId ( id );
			Log.d ( "AppWidgetHostActivity", "deleteAppWidgetId:" + id );
		}
	}
}
