/*
 * Lets the user choose a wallpaper from a list dialog. The list is rebuilt each time the dialog is
 * shown. If a live wallpaper is running and declares a settings activity, its settings entry comes
 * first. After it come all activities that handle ACTION_SET_WALLPAPER, sorted by label. Selecting
 * an entry simply starts the stored explicit intent.
 */
package uistore.fieldsystem.final_launcher.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uistore.fieldsystem.final_launcher.Action;
import uistore.fieldsystem.final_launcher.BaseActivity;
import uistore.fieldsystem.final_launcher.ListDialogAdapter;
import uistore.fieldsystem.final_launcher.ListDialogItem;
import uistore.fieldsystem.final_launcher.ListDialogListener;
import uistore.fieldsystem.final_launcher.R;

public abstract class WallpaperSelectableActivity extends BaseActivity
{
	private List<ListDialogItem> wallpaper_item = null;

	/**
	 * The dialog is created once, with the list filled here. onPrepareDialog refills that same
	 * list before every later show.
	 */
	@Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog dialog;
		switch( id ){
			default:{
				dialog = super.onCreateDialog( id );
			}break;
			case R.id.act_home_dlg_wallpaper:{
				dialog = createWallpaperPickerDialog();
			}break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog )
	{
		super.onPrepareDialog( id, dialog );
		switch( id ){
			case R.id.act_home_dlg_wallpaper:{
				resetWallpaperItemList();
				AlertDialog alert_dialog = (AlertDialog)dialog;
				ListDialogAdapter adapter = (ListDialogAdapter)alert_dialog.getListView().getAdapter();
				adapter.notifyDataSetChanged();
			}break;
		}
	}

	protected final void openWallpaperPickerDialog(){
		showDialog( R.id.act_home_dlg_wallpaper );
	}

	/**
	 * Returns null when no live wallpaper is active, or when the active one has no settings
	 * activity. Callers must check for that before adding the item.
	 */
	protected final ListDialogItem getLiveWallpaperSettingItem( PackageManager pm ){
		WallpaperManager wm = WallpaperManager.getInstance( getApplicationContext() );
		WallpaperInfo wi = wm.getWallpaperInfo();
		if( wi != null ){
			String pkg_name = wi.getPackageName();
			String cls_name = wi.getSettingsActivity();
			if( pkg_name != null && cls_name != null ){
				Intent intent = new Intent();
				intent.setClassName( pkg_name, cls_name );
				// The target is another app's activity. NEW_TASK starts it in its own task, and
				// CLEAR_TOP clears anything above an existing instance there.
				intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
				ListDialogItem item = new ListDialogItem();
				item.setLabel( wi.loadLabel( pm ) );
				item.setIcon( wi.loadIcon( pm ) );
				item.setAction( new WallpaperPickerDialogAction( this, intent ) );
				return item;
			}
		}
		return null;
	}

	private Dialog createWallpaperPickerDialog(){
		resetWallpaperItemList();
		ListAdapter adapter = new ListDialogAdapter( getApplicationContext(), Color.BLACK, wallpaper_item );
		DialogInterface.OnClickListener listener = new ListDialogListener( wallpaper_item );
		AlertDialog dialog = (new AlertDialog.Builder( this ))
			.setCancelable( true )
			.setTitle( R.string.act_home_dlg_wallpaper )
			.setAdapter( adapter, listener )
		.create();
		return dialog;
	}

	private void resetWallpaperItemList(){
		// The list is created once and only cleared afterwards, because the adapter and click
		// listener keep this exact reference.
		if( wallpaper_item == null ){
			wallpaper_item = new ArrayList<ListDialogItem>();
		}
		wallpaper_item.clear();
		PackageManager pm = getPackageManager();
		ListDialogItem lw_item = getLiveWallpaperSettingItem( pm );
		if( lw_item != null ){
			wallpaper_item.add( lw_item );
		}
		Intent query_intent = new Intent( Intent.ACTION_SET_WALLPAPER );
		query_intent.addCategory( Intent.CATEGORY_DEFAULT );
		List<ResolveInfo> list = pm.queryIntentActivities( query_intent, 0 );
		// Sorting by display label keeps the order stable across refills, so dialog positions line
		// up with list entries.
		Collections.sort( list, new ResolveInfo.DisplayNameComparator( pm ) );
		for( ResolveInfo ri : list ){
			if( ri.activityInfo != null ){
				String pkg_name = ri.activityInfo.packageName;
				String cls_name = ri.activityInfo.name;
				if( pkg_name != null && cls_name != null ){
					Intent intent = new Intent( Intent.ACTION_SET_WALLPAPER );
					intent.addCategory( Intent.CATEGORY_DEFAULT );
					intent.setClassName( pkg_name, cls_name );
					intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
					ListDialogItem item = new ListDialogItem();
					item.setLabel( ri.loadLabel( pm ) );
					item.setIcon( ri.loadIcon( pm ) );
					item.setAction( new WallpaperPickerDialogAction( this, intent ) );
					wallpaper_item.add( item );
				}
			}
		}
	}

	/**
	 * Fire-and-forget: no result is requested, so the chosen wallpaper app applies the change
	 * itself.
	 */
	protected static class WallpaperPickerDialogAction implements Action
	{
		private final WallpaperSelectableActivity activity;
		private final Intent intent;

		public void execute(){
			activity.startActivity( intent );
		}

		protected WallpaperPickerDialogAction( WallpaperSelectableActivity activity, Intent intent ){
			this.activity = activity;
			this.intent = intent;
		}
	}
}
