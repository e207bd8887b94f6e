/*
 * Lets the home screen add either a shortcut from another app or a plain application launcher,
 * each through a list dialog. Both dialogs are created once and refilled every time they are
 * shown: the list object stays the same and is cleared and refilled, and the adapter is then told
 * that its data changed. Picking a shortcut provider starts that activity for a result, and
 * onActivityResult turns the returned extras into a ShortcutItem. Picking an app builds an
 * ApplicationItem instead. Either item is handed to onGetItem at the current getX()/getY()
 * position, and a toast is shown if that returns false.
 */
package uistore.fieldsystem.final_launcher.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uistore.fieldsystem.final_launcher.Action;
import uistore.fieldsystem.final_launcher.ListDialogAdapter;
import uistore.fieldsystem.final_launcher.ListDialogItem;
import uistore.fieldsystem.final_launcher.ListDialogListener;
import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.apps.AppManager;
import uistore.fieldsystem.final_launcher.home.item.ApplicationItem;
import uistore.fieldsystem.final_launcher.home.item.ShortcutItem;

public abstract class ShortcutHostActivity extends AppWidgetHostActivity
{
	private List<ListDialogItem> shortcuts_list = null;
	private List<ListDialogItem> applications_list = null;

	/**
	 * Android creates a managed dialog only on the first showDialog for an id, so the item lists
	 * are built here once and then rebuilt in onPrepareDialog on each later show.
	 */
	@Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog dialog;
		switch( id ){
			default:{
				dialog = super.onCreateDialog( id );
			}break;
			case R.id.act_shortcut_dlg_pick:{
				dialog = createShortcutPickerDialog();
			}break;
			case R.id.act_shortcut_dlg_apps:{
				dialog = createAppPickerDialog();
			}break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog )
	{
		super.onPrepareDialog( id, dialog );
		switch( id ){
			case R.id.act_shortcut_dlg_pick:{
				// Refills the same list instance that the adapter and ListDialogListener were
				// built with, so notifyDataSetChanged is enough to show new or removed shortcut
				// providers.
				resetShortcutItemList();
				AlertDialog alert_dialog = (AlertDialog)dialog;
				ListDialogAdapter adapter = (ListDialogAdapter)alert_dialog.getListView().getAdapter();
				adapter.notifyDataSetChanged();
			}break;
			case R.id.act_shortcut_dlg_apps:{
				resetAppItemList();
				AlertDialog alert_dialog = (AlertDialog)dialog;
				ListDialogAdapter adapter = (ListDialogAdapter)alert_dialog.getListView().getAdapter();
				adapter.notifyDataSetChanged();
			}break;
		}
	}

	@Override
	protected void onActivityResult( int request, int result, Intent data ){
		super.onActivityResult( request, result, data );
		// The request code is the one ShortcutPickerDialogAction passes to startActivityForResult.
		// A cancelled pick or a missing result intent adds nothing.
		if( request == R.id.act_shortcut_req_conf && result == Activity.RESULT_OK && data != null ){
			ShortcutItem item = new ShortcutItem();
			String label = data.getStringExtra( Intent.EXTRA_SHORTCUT_NAME );
			// A shortcut without a name is dropped silently, before any icon or intent is read.
			if( label == null ){
				return;
			}
			item.setLabel( label );
			Bitmap icon_bitmap = (Bitmap)data.getParcelableExtra( Intent.EXTRA_SHORTCUT_ICON );
			// A bitmap icon takes precedence. The icon resource is read only when there is no
			// bitmap, and the shortcut is dropped if neither is present.
			if( icon_bitmap != null ){
				item.setBitmapIcon( icon_bitmap );
			}else{
				Intent.ShortcutIconResource icon = (Intent.ShortcutIconResource)data.getParcelableExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE );
				if( icon == null ){
					return;
				}
				item.setPackageName( icon.packageName );
				item.setResourceName( icon.resourceName );
			}
			Intent intent = (Intent)data.getParcelableExtra( Intent.EXTRA_SHORTCUT_INTENT );
			// Without a launch intent the result is ignored with no toast. Only a failed placement
			// reports an error to the user.
			if( intent != null ){
				item.setUriFromIntent( intent );
				if( ! onGetItem( item, getX(), getY() ) ){
					Toast.makeText( getApplicationContext(), R.string.act_home_tst_failed_putting, Toast.LENGTH_LONG ).show();
				}
			}
		}
	}

	protected final void openShortcutPickerDialog(){
		showDialog( R.id.act_shortcut_dlg_pick );
	}

	protected final void openAppPickerDialog(){
		showDialog( R.id.act_shortcut_dlg_apps );
	}

	private Dialog createShortcutPickerDialog(){
		resetShortcutItemList();
		ListAdapter adapter = new ListDialogAdapter( getApplicationContext(), Color.BLACK, shortcuts_list );
		DialogInterface.OnClickListener listener = new ListDialogListener( shortcuts_list );
		AlertDialog dialog = (new AlertDialog.Builder( this ))
			.setCancelable( true )
			.setTitle( R.string.act_home_dlg_add_shortcut )
			.setAdapter( adapter, listener )
		.create();
		return dialog;
	}

	/**
	 * The list is created lazily and then reused, never replaced, because the adapter and click
	 * listener keep the reference they were given.
	 */
	private void resetShortcutItemList(){
		if( shortcuts_list == null ){
			shortcuts_list = new ArrayList<ListDialogItem>();
		}
		shortcuts_list.clear();
		CharSequence app_label = getString( R.string.act_home_dlg_shortcut_apps );
		Drawable app_icon = getResources().getDrawable( R.drawable.context_appli );
		// Always the first entry: it opens the application picker instead of a shortcut provider,
		// so the app dialog is reachable from this one.
		shortcuts_list.add( new ListDialogItem( app_label, app_icon, new ShortcutPickerAppAction( this ) ) );
		Intent query_intent = new Intent( Intent.ACTION_CREATE_SHORTCUT );
		query_intent.addCategory( Intent.CATEGORY_DEFAULT );
		PackageManager pm = getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities( query_intent, 0 );
		// Sorting by display label fixes the order. This matters because the click listener maps
		// positions to entries in this list.
		Collections.sort( list, new ResolveInfo.DisplayNameComparator( pm ) );
		for( ResolveInfo ri : list ){
			if( ri.activityInfo != null ){
				String pkg_name = ri.activityInfo.packageName;
				String cls_name = ri.activityInfo.name;
				if( pkg_name != null && cls_name != null ){
					Intent intent = new Intent( Intent.ACTION_CREATE_SHORTCUT );
					intent.addCategory( Intent.CATEGORY_DEFAULT );
					// The explicit class name makes the later startActivityForResult open exactly
					// the provider that was listed, not a chooser.
					intent.setClassName( pkg_name, cls_name );
					ListDialogItem item = new ListDialogItem();
					item.setLabel( ri.loadLabel( pm ) );
					item.setIcon( ri.loadIcon( pm ) );
					item.setAction( new ShortcutPickerDialogAction( this, intent ) );
					shortcuts_list.add( item );
				}
			}
		}
	}

	private Dialog createAppPickerDialog(){
		resetAppItemList();
		ListAdapter adapter = new ListDialogAdapter( getApplicationContext(), Color.BLACK, applications_list );
		DialogInterface.OnClickListener listener = new ListDialogListener( applications_list );
		AlertDialog dialog = (new AlertDialog.Builder( this ))
			.setCancelable( true )
			.setTitle( R.string.act_home_dlg_shortcut_apps )
			.setAdapter( adapter, listener )
		.create();
		return dialog;
	}

	private void resetAppItemList(){
		if( applications_list == null ){
			applications_list = new ArrayList<ListDialogItem>();
		}
		applications_list.clear();
		// Requires this activity to be hosted by a MainActivity parent, whose AppManager supplies
		// the installed apps. Any other parent fails the cast.
		List<App> list = ((MainActivity)getParent()).getAppManager().getApps();
		PackageManager pm = getPackageManager();
		for( App app : list ){
			Intent intent = new Intent( Intent.ACTION_MAIN );
			intent.addCategory( Intent.CATEGORY_LAUNCHER );
			intent.setClassName( app.getPackageName(), app.getClassName() );
			Drawable icon = null;
			try{
				icon = pm.getActivityIcon( intent );
			}catch( PackageManager.NameNotFoundException e ){
				e.printStackTrace();
			}
			// Apps whose launcher activity can no longer be resolved (NameNotFoundException) have
			// no icon and are left out of the list.
			if( icon != null ){
				ListDialogItem item = new ListDialogItem();
				item.setLabel( app.getLabel() );
				item.setIcon( icon );
				item.setAction( new AppPickerDialogAction( this, app.getPackageName(), app.getClassName() ) );
				applications_list.add( item );
				icon.setCallback( null );
			}
		}
	}

	/**
	 * Chains the shortcut dialog to the app dialog by opening the app picker when it is selected.
	 */
	private static class ShortcutPickerAppAction implements Action
	{
		private final ShortcutHostActivity activity;

		public void execute(){
			activity.openAppPickerDialog();
		}

		private ShortcutPickerAppAction( ShortcutHostActivity activity ){
			this.activity = activity;
		}
	}

	private static class ShortcutPickerDialogAction implements Action
	{
		private final ShortcutHostActivity activity;
		private final Intent intent;

		public void execute(){
			activity.startActivityForResult( intent, R.id.act_shortcut_req_conf );
		}

		private ShortcutPickerDialogAction( ShortcutHostActivity activity, Intent intent ){
			this.activity = activity;
			this.intent = intent;
		}
	}

	/**
	 * The ApplicationItem is built once, when the list is refilled. Each execute call then tries
	 * to place that same item at the activity's current getX()/getY().
	 */
	private static class AppPickerDialogAction implements Action
	{
		private final ShortcutHostActivity activity;
		private final ApplicationItem item;

		public void execute(){
			if( ! activity.onGetItem( item, activity.getX(), activity.getY() ) ){
				Toast.makeText( activity.getApplicationContext(), R.string.act_home_tst_failed_putting, Toast.LENGTH_LONG ).show();
			}
		}

		private AppPickerDialogAction( ShortcutHostActivity activity, String pkg_name, String cls_name ){
			MainActivity parent = (MainActivity)activity.getParent();
			AppManager manager = parent.getAppManager();
			this.activity = activity;
			this.item = new ApplicationItem( manager );
			item.setPackageName( pkg_name );
			item.setClassName( cls_name );
		}
	}
}
