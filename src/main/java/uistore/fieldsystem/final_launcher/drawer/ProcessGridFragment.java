/*
 * Shows the apps behind the currently running processes as an icon-and-label grid, loaded off the
 * main thread. onCreate calls reload, which restarts loader 0. ProcessLoader then maps each
 * running process name to an ApplicationInfo through the package manager, dropping names that do
 * not resolve, and sorts the result by display label. onLoadFinished wraps that list in a
 * ProcessAdapter on the grid. The adapter sizes each cell to the grid's height divided by the
 * configured row count and reuses cells through a holder kept in the view tag.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;

/**
 * The fragment for task killer tab, instantiated within the drawer
 * activity.
 */
public class ProcessGridFragment extends BaseGridFragment implements LoaderManager.LoaderCallbacks<List<ApplicationInfo>> {		
	/**
	 * The native widget which holds item views.
	 */
	private GridView gridView;
	
	/*---------------------------------------------------------*/


	@Override
	public Loader<List<ApplicationInfo>> onCreateLoader(int id, Bundle args) {
		return new ProcessLoader(getActivity());
	}
	
	
	@Override
	public void onLoadFinished(Loader<List<ApplicationInfo>> loader, List<ApplicationInfo> data) {
		// The 0 is handed to ArrayAdapter as a resource id but never used, because every cell is
		// built by newView.
		gridView.setAdapter(new ProcessAdapter(getActivity(), 0, data));
	}


	@Override
	public void onLoaderReset(Loader<List<ApplicationInfo>> loader) {
		// Clearing the adapter drops the grid's hold on the list the loader is releasing.
		gridView.setAdapter(null);
	}



	/*---------------------------------------------------------*/

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Call loader manager to load app info.
		reload();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_drawer_grid, container, false);
		
		// Initialize grid view according to difference between drawer orientations.
		gridView = (GridView)v.findViewById(R.id.drawer_grid);
		gridView.setNumColumns(Utility.getDrawerGridColumns(getActivity()));
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The grid stays empty until the first result reaches onLoadFinished.
		gridView.setAdapter(null);
		
		return v;
	}


	@Override
	protected void reload() {
		// restartLoader discards any earlier load and starts a fresh one, so each reload reads the
		// process list as it is now; id 0 is the only loader this fragment uses.
		getLoaderManager().restartLoader(0, null, this);
	}
	

	/*---------------------------------------------------------*/
	
	
	/**
	 * Process adapter which acts an loaded data object which can API-wrapped views.
	 */
	private static class ProcessAdapter extends ArrayAdapter<ApplicationInfo> {
		/**
		 * Needed to create new view instances.
		 */
		private final LayoutInflater inflater;
		
		/**
		 * Needed to load app info.
		 */
		private final PackageManager pm;
		
		/**
		 * Needed to evenly set height of item views.
		 */
		private final Context context;
		/**
		 * Row count that must fit in the grid's visible height; newView divides the parent height
		 * by it for each cell.
		 */
		private final int rows;


		public ProcessAdapter(Context context, int textViewResourceId, List<ApplicationInfo> objects) {
			super(context, textViewResourceId, objects);
			rows = Utility.getDrawerGridRows(context);
			this.context = context;
			pm = context.getPackageManager();
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = newView(parent);
			}
			
			ApplicationInfo appInfo = getItem(position);
			// newView always sets this tag, so a recycled view carries a holder from its first
			// bind.
			Utility.MainItemViewHolder holder = (Utility.MainItemViewHolder)convertView.getTag();
			holder.label.setText(appInfo.loadLabel(pm));
			holder.icon.setImageDrawable(appInfo.loadIcon(pm));
			
			return convertView;
		}
		
		
		private View newView(ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_main, parent, false);
			// Item height is parent height / rows using integer division. For example, 800 px over
			// 3 rows gives 266 px cells, and the leftover 2 px is dropped.
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getHeight() / rows));
			
			Utility.MainItemViewHolder holder = new Utility.MainItemViewHolder(v);
			holder.setIconSize(Utility.getDrawerIconSize(context));
			holder.reflectCurrentTheme(context);
			
			// The holder is stored as the tag so getView can rebind a recycled cell without
			// looking up its child views again.
			v.setTag(holder);
			return v;
		}
	}
	
	
	private static class ProcessLoader extends Utility.BaseLoader<List<ApplicationInfo>> {
		public ProcessLoader(Context context) {
			super(context);
		}


		@Override
		public List<ApplicationInfo> loadInBackground() {
			ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
			PackageManager pm = getContext().getPackageManager();
			List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
			
			for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
				// When the loader is stopped, the loop ends early and the partial list is still
				// sorted and returned.
				if (isStopped()) {
					break;
				}
				
				// Fetch details of every running process.
				ApplicationInfo appInfo = null;
				try {
					// The process name is looked up as a package name. A name that matches no
					// installed package throws NameNotFoundException, leaves appInfo null, and is
					// skipped.
					appInfo = pm.getApplicationInfo(processInfo.processName, 0);
				} catch (PackageManager.NameNotFoundException e) {}
				if (appInfo != null) {
					appList.add(appInfo);
				}
			}
			// Sorts by each app's loaded display label rather than by process order.
			Collections.sort(appList, new ApplicationInfo.DisplayNameComparator(pm));
			
			return appList;
		}
	}
}
