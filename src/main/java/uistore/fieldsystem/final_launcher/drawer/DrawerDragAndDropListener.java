/*
 * Relays one app's drag gestures to both the drawer activity and the main activity, drawer first
 * in each call. Starting a drag puts both into manager mode. A drop also clears the main
 * activity's listener, so the next drag needs a new instance.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.view.View;

import uistore.fieldsystem.final_launcher.DragAndDropListener;
import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.apps.App;

public class DrawerDragAndDropListener implements DragAndDropListener {

	private final App app;
	private final MainActivity parent;
	private final DrawerActivity activity;
	
	@Override
	public void onStartDrag(View view, int x, int y) {
		activity.setDrawerManagerMode(true);
		parent.setDrawerManagerMode(true);
	}
	
	@Override
	public void onDragging(int x, int y) {
		activity.onDraggingApp(app, x, y);
		parent.onDraggingApp(app, x, y);
	}
	
	@Override
	public void onDropped(int x, int y) {
		activity.onDroppedApp(app, x, y);
		parent.onDroppedApp(app, x, y);
		parent.setDragAndDropListener(null);
	}
	
	public DrawerDragAndDropListener(App app, MainActivity parent, DrawerActivity activity) {
		this.app = app;
		this.parent = parent;
		this.activity = activity;
	}
}
