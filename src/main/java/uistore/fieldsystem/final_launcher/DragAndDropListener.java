/*
 * Drag callbacks with raw screen coordinates: the start carries the dragged view (null for bitmap
 * drags), then come each move and finally the drop.
 */
package uistore.fieldsystem.final_launcher;

import android.view.View;

public interface DragAndDropListener {
	public void onStartDrag(View view, int x, int y);
	public void onDragging(int x, int y);
	public void onDropped(int x, int y);
}
