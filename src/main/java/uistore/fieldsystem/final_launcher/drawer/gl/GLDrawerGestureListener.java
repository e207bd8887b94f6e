/*
 * Turns touch gestures on one drawer page into designer and launcher actions. Presses and taps
 * resolve a grid index through the designer and look it up in the app list; the parent
 * MainActivity decides between normal and manager mode. In normal mode, a tap launches the app and
 * a long press starts dragging it. In manager mode, a tap on an app's button opens the app manager
 * screen, and a press elsewhere in a cell starts a drag. Vertical scrolls and flings move the
 * grid, while mostly horizontal flings switch tabs. Every gesture except onDown is ignored while
 * the activity's editor is open.
 */
package uistore.fieldsystem.final_launcher.drawer.gl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.apps.AppManager;
import uistore.fieldsystem.final_launcher.drawer.AppManagerActivity;
import uistore.fieldsystem.final_launcher.drawer.DrawerActivity;
import uistore.fieldsystem.final_launcher.drawer.DrawerDragAndDropListener;

public class GLDrawerGestureListener implements
		GestureDetector.OnGestureListener {

	private final DrawerActivity activity;
	private final List<App> apps;
	private final GLDrawerDesigner designer;
	/**
	 * When true, onShowPress and onLongPress never start a drag.
	 */
	private final boolean is_processes;

	@Override
	public boolean onDown(MotionEvent e) {
		// Touching down stops any running fling.
		this.designer.accelerate(0);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if (!this.activity.isEditorOpened() && this.apps != null
				&& this.is_processes == false) {
			MainActivity activity = (MainActivity) this.activity.getParent();
			if (activity == null || !activity.getDrawerManagerMode()) {
				// do nothing.
			} else {
				// A press on a manager button is left to onSingleTapUp; only a press elsewhere in
				// a cell starts a drag.
				int index = this.designer.onManagerButtonPressed(
						(int) e.getX(), (int) e.getY());
				if (index >= 0 && index < this.apps.size()) {
					// do nothing.
				} else {
					index = this.designer.getGridIndex((int) e.getX(),
							(int) e.getY());
					if (index >= 0 && index < this.apps.size()) {
						App app = this.apps.get(index);
						if (app != null) {
							// create bitmap for drag and drop.
							Bitmap bmp = designer
									.createAppBitmap(
											this.activity.getApplicationContext(),
											app);

							// change to DnD mode.
							activity.setDragAndDropListener(new DrawerDragAndDropListener(
									app, activity, this.activity));
							// The drag image is centered on the raw screen point, half its width
							// and height to the left and above.
							activity.startDrag(bmp,
									(int) e.getRawX() - bmp.getWidth() / 2,
									(int) e.getRawY() - bmp.getHeight() / 2);
							bmp.recycle();
							Utility.vibrate(
									this.activity.getApplicationContext(), 30);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean ret = false;
		if (this.activity.isEditorOpened() || this.apps == null) {
			// do nothing.
		} else {
			MainActivity activity = (MainActivity) this.activity.getParent();
			if (activity != null) {
				AppManager manager = activity.getAppManager();
				if (manager != null) {
					// getGridIndex can return a cell past the end of the list, so the index is
					// checked against apps.size().
					if (!activity.getDrawerManagerMode()) {
						int index = this.designer.getGridIndex((int) e.getX(),
								(int) e.getY());
						if (index >= 0 && index < this.apps.size()) {
							App app = this.apps.get(index);
							if (app != null) {
								// activate app.
								app.launch(
										this.activity.getApplicationContext(),
										manager);
								ret = true;
							}
						}
					} else {
						int index = this.designer.onManagerButtonPressed(
								(int) e.getX(), (int) e.getY());
						if (index >= 0 && index < this.apps.size()) {
							App app = this.apps.get(index);
							if (app != null) {
								// move to app manager window.
								Intent intent = new Intent(this.activity,
										AppManagerActivity.class);
								// The app manager screen gets package, class, label, icon and the
								// deletable flag as extras. CLEAR_TOP removes activities stacked
								// above an existing instance of it.
								intent.putExtra("__extra_pkg_name",
										app.getPackageName());
								intent.putExtra("__extra_cls_name",
										app.getClassName());
								intent.putExtra("__extra_app_label", app.getLabel());
								intent.putExtra("__extra_app_icon", app.getIcon());
								intent.putExtra("__extra_app_deletable",
										app.isDeletable());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								activity.openFrontWindowActivity(
										"id_act_appmanager", intent);
								ret = true;
							}
						}
					}
				}
			}
		}

		return ret;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (!this.activity.isEditorOpened() && this.apps != null
				&& this.is_processes == false) {
			MainActivity activity = (MainActivity) this.activity.getParent();
			// Long press drags only in normal mode and while no app folder is open.
			if (activity != null && !activity.getDrawerManagerMode()
					&& !activity.isAppFolderOpened()) {
				int index = this.designer.getGridIndex((int) e.getX(),
						(int) e.getY());
				if (index >= 0 && index < this.apps.size()) {
					App app = this.apps.get(index);
					if (app != null) {
						// create bitmap for drag and drop.
						Bitmap bmp = designer.createAppBitmap(
								this.activity.getApplicationContext(), app);

						// change to DnD mode.
						activity.setDragAndDropListener(new DrawerDragAndDropListener(
								app, activity, this.activity));
						activity.startDrag(bmp,
								(int) e.getRawX() - bmp.getWidth() / 2,
								(int) e.getRawY() - bmp.getHeight() / 2);
						bmp.recycle();
						Utility.vibrate(this.activity.getApplicationContext(),
								30);
					}
				}
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float diff_x,
			float diff_y) {
		if (this.activity.isEditorOpened()) {
			return false;
		} else {
			// Squared distances decide the direction, and ties count as vertical. diff_y is
			// positive when the finger moves up, which increases scroll.
			int x = (int) (diff_x * diff_x);
			int y = (int) (diff_y * diff_y);
			// y is longer.
			if (y >= x) {
				// add diff to the scroll.
				this.designer.addScroll((int) diff_y);
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float v_x, float v_y) {
		if (this.activity.isEditorOpened()) {
			return false;
		} else {
			// Horizontal velocity is halved, so a fling counts as horizontal only when |v_x| is
			// more than twice |v_y|. Example: v_x -2000 and v_y 800 give 1000000 against 640000,
			// which is horizontal and negative, so the next tab opens. Tab switches return false.
			float half_x = v_x / 2.0f;
			int x = (int) (half_x * half_x);
			int y = (int) (v_y * v_y);
			// y is longer.
			if (y > x) {
				// set acceleration to the view.
				this.designer.accelerate(v_y);
				return true;
			} else if (half_x < 0) {
				this.activity.openNextTab();
				return false;
			} else {
				this.activity.openPreviousTab();
				return false;
			}
		}
	}

	/**
	 * apps may be null, which disables taps and drags.
	 */
	protected GLDrawerGestureListener(DrawerActivity a, GLDrawerDesigner d,
			List<App> apps, boolean is_processes) {
		this.activity = a;
		this.designer = d;
		this.apps = apps;
		this.is_processes = is_processes;
	}

}
