/*
 * Owns the one drawer view shown inside a given container, which is either a grid view or a GL
 * view depending on the type fixed at construction. onResume builds and attaches a fresh view.
 * onPause saves or pauses that view, detaches it and drops the reference, so setDrawerApps and
 * setDrawerManagerMode have no effect between a pause and the next resume. The closing flag lets
 * prepareClosingDrawer act once per built view.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.drawer.gl.GLDrawerView;
import uistore.fieldsystem.final_launcher.drawer.grid.GridDrawerAdapter;
import uistore.fieldsystem.final_launcher.drawer.grid.GridDrawerView;

public class DrawerViewManager {

	protected static final int TYPE_GL_DRAWER_VIEW = 0;
	protected static final int TYPE_GRID_DRAWER_VIEW = 1;
	
	private final int type;
	private final DrawerActivity activity;
	private final ViewGroup parent;
	
	/**
	 * Set by prepareClosingDrawer and cleared only in createView, so repeated close requests on
	 * the same view are ignored.
	 */
	private boolean is_closing = false;
	private View drawer_view = null;
	
	/**
	 * Grid drawers close by sending the main activity, cast from activity.getParent(), home with
	 * animation. GL drawers let the view run its own close, and fall back to the same home call
	 * when no view is attached.
	 */
	protected void prepareClosingDrawer() {
		if (is_closing) {
			return;
		}
		
		if (type == TYPE_GRID_DRAWER_VIEW) {
			MainActivity parent = (MainActivity)activity.getParent();
			parent.setHomeActivityWithAnimation();
		} else if (type == TYPE_GL_DRAWER_VIEW) {
			GLDrawerView view = (GLDrawerView)drawer_view;
			if (view != null) {
				view.prepareClosingDrawer();
			} else {
				MainActivity parent = (MainActivity)activity.getParent();
				parent.setHomeActivityWithAnimation();
			}
		}
		is_closing = true;
	}
	
	protected void onResume() {
		if (type == TYPE_GRID_DRAWER_VIEW) {
			drawer_view = createView();
			parent.addView(drawer_view);			
			((GridDrawerView)drawer_view).loadScroll();
			
		} else if (type == TYPE_GL_DRAWER_VIEW) {
			drawer_view = createView();
			parent.addView(drawer_view);			
			((GLDrawerView)drawer_view).onResume();			
		}
	}
	
	/**
	 * The grid saves its scroll before being removed so that loadScroll in the next onResume can
	 * restore it on the new view.
	 */
	protected void onPause() {
		if (drawer_view != null) {
			if (type == TYPE_GRID_DRAWER_VIEW) {
				((GridDrawerView)drawer_view).saveScroll();
				parent.removeView(drawer_view);
				drawer_view = null;				
			} else if (type == TYPE_GL_DRAWER_VIEW) {
				((GLDrawerView)drawer_view).onPause();
				parent.removeView(drawer_view);
				drawer_view = null;			
			}
		}
	}
	
	/**
	 * Grid views get a new adapter built from the list on every call.
	 */
	protected void setDrawerApps(List<App> apps, boolean is_processes) {
		if (drawer_view != null) {
			if (type == TYPE_GRID_DRAWER_VIEW) {
				GridDrawerAdapter adapter = new GridDrawerAdapter(activity, apps);
				GridDrawerView view = (GridDrawerView)drawer_view;
				view.setIsProcesses(is_processes);
				view.setAdapter(adapter);
			} else if (type == TYPE_GL_DRAWER_VIEW) {
				GLDrawerView view = (GLDrawerView)drawer_view;
				view.setDrawerApps(apps, is_processes);
			}
		}
	}
	
	protected void setDrawerManagerMode(boolean is_manager_mode) {
		if (drawer_view != null) {
			if (type == TYPE_GRID_DRAWER_VIEW) {
				GridDrawerView view = (GridDrawerView)drawer_view;
				view.setIsManagerMode(is_manager_mode);
			} else if (type == TYPE_GL_DRAWER_VIEW) {
				GLDrawerView view = (GLDrawerView)drawer_view;
				view.setDrawerManagerMode(is_manager_mode);
			}
		}
	}
	
	private View createView() {
		View view = null;
		
		if (type == TYPE_GRID_DRAWER_VIEW) {
			view = new GridDrawerView(activity.getApplicationContext());
			((GridDrawerView)view).setDrawerActivity(activity);

			/// このActivityの場合、上下左右１辺だけdockがあるので決め打ち
			Context context = activity.getApplicationContext();
			boolean is_dock_dsp = Utility.getPreferencesBoolean(
					context,
					R.string.pref_key_dock_disp,
					true
			);
			if (is_dock_dsp) {
				int dock_h = context.getResources().
								getDimensionPixelSize(R.dimen.act_main_swt_dock_h);
				
				// Dock position 1 pads the left edge, 2 the right, and any other value the bottom;
				// with a dock height of 48 px and position 2 the padding is (0, 0, 48, 0).
				switch (Utility.getDockPosition(context)) {
					case 1: {
						parent.setPadding(dock_h, 0, 0, 0);
						break;
					}
					
					case 2: {
						parent.setPadding(0, 0, dock_h, 0);
						break;
					}
					
					default: {
						parent.setPadding(0, 0, 0, dock_h);
						break;
					}
				}
			} else {
				// The dock preference defaults to true; when it is off, any padding set for an
				// earlier view is cleared.
				parent.setPadding(0, 0, 0, 0);
			}
		} else if (type == TYPE_GL_DRAWER_VIEW) {
			view = new GLDrawerView(activity);
		}
		is_closing = false;
		
		return view;
	}
	
	/**
	 * A type other than the two constants makes every method do nothing and createView return
	 * null.
	 */
	protected DrawerViewManager(int type, DrawerActivity activity, ViewGroup parent) {
		this.type = type;
		this.activity = activity;
		this.parent = parent;
	}
}
