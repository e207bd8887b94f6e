/*
 * Activity group that drags a floating copy of a view in a separate untouchable window and routes
 * touch events to it. startDrag takes a snapshot of a view or bitmap, adds it to the window
 * manager and sets is_dragged. While dragging, dispatchTouchEvent moves the copy on ACTION_MOVE
 * and ends the drag on up, cancel or outside, consuming those events. A single
 * DragAndDropListener, set before startDrag, receives the start, move and drop callbacks.
 * initializeWindow runs in onCreate and must come before any drag.
 */
package uistore.fieldsystem.final_launcher;

import android.app.ActivityGroup;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class DragAndDropGroup extends ActivityGroup {
	/**
	 * True from the moment the floating view is added until endDrag removes it.
	 */
	private boolean is_dragged = false;
	/**
	 * When true, every ACTION_DOWN also sends a wallpaper tap; subclasses turn it off through
	 * setSendingWallpaperAction.
	 */
	private boolean sending_flag = true;
	private WindowManager win_manager = null;
	private WindowManager.LayoutParams win_params = null;
	private Bitmap drag_bmp = null;
	private ImageView drag_view = null;
	private DragAndDropListener listener = null;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = false;
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();

		// During a drag, ACTION_DOWN is left to the normal views, while moves and ends are
		// consumed here.
		if(is_dragged == true) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				updateDrag(x, y);
				ret = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				endDrag(x, y);
				ret = true;
				break;
			}
		}
		
		// The wallpaper tap is sent whether or not a drag is running.
		if(sending_flag == true)
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				Utility.sendWallpaperCommand(getWindow().getDecorView(), WallpaperManager.COMMAND_TAP, x, y, 0, null);
		
		// Events this method did not consume reach the normal view hierarchy.
		if(ret == false)
			ret = super.dispatchTouchEvent(event);
		return ret;
	}
	
	public void setDragAndDropListener(DragAndDropListener listener) {
		this.listener = listener;
	}
	
	public void startDrag(View view) {
		// 表示位置の取得
		Rect view_rect = new Rect();
		// The visible top-left corner of the view becomes the start point that the listener and
		// updateDrag receive.
		view.getGlobalVisibleRect(view_rect);
		
		// 表示の実行
		int x = view_rect.left;
		int y = view_rect.top;
		startDrag(view, x, y);
	}
	
	public void startDrag(View view, int x, int y) {
		// ドラッグの終了
		if(is_dragged == true)
			endDrag(x, y);

		// フォーカスの解除
		View bg_view = view.findViewById(R.id.lyt_app_frm_icon);
		if(bg_view != null) {
			Drawable bg = bg_view.getBackground();
			if(bg != null) {
				// Clearing the focused and pressed states means the snapshot shows the icon
				// background without a highlight.
				int[] state = { -android.R.attr.state_focused, -android.R.attr.state_pressed };
				bg.setState(state);
			}
		}
		
		// ビットマップの生成
		drag_bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(drag_bmp);
		view.draw(canvas);

		// ビューの生成
		drag_view = new ImageView(getApplicationContext());;
		drag_view.setImageBitmap(drag_bmp);
		int alpha = getResources().getInteger(R.integer.lyt_app_dragged_alpha);
		drag_view.setAlpha(alpha);
		// win_params comes from initializeWindow; every later move reuses this same params object.
		win_manager.addView(drag_view, win_params);
		is_dragged = true;
		
		// ドラッグ開始を通知
		if(listener != null)
			listener.onStartDrag(view, x, y);
		
		// ドラッグビューの移動
		updateDrag(x, y);
	}

	public void startDrag(Bitmap bitmap, int x, int y) {
		// ドラッグの終了
		if(is_dragged == true)
			endDrag(x, y);
		
		// ビットマップの生成
		drag_bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(drag_bmp);
		canvas.drawBitmap(bitmap, 0, 0, null);

		// ビューの生成
		drag_view = new ImageView(getApplicationContext());;
		drag_view.setImageBitmap(drag_bmp);
		int alpha = getResources().getInteger(R.integer.lyt_app_dragged_alpha);
		drag_view.setAlpha(alpha);
		win_manager.addView(drag_view, win_params);
		is_dragged = true;
		
		// ドラッグ開始を通知
		if(listener != null)
			listener.onStartDrag(null, x, y);
		
		// ドラッグビューの移動
		updateDrag(x, y);
	}

	@Override
	protected void onCreate(Bundle saved_state) {
		super.onCreate(saved_state);

		initializeWindow();
	}
	
	protected void setSendingWallpaperAction(boolean sending_flag) {
		this.sending_flag = sending_flag;
	}
	
	/**
	 * Frees the window view and bitmap and clears is_dragged before onDropped runs; the listener
	 * itself is left set for its owner to clear.
	 */
	private void endDrag(int x, int y) {
		// ビューの解放
		if(drag_view != null) {
			drag_view.setImageBitmap(null);
			drag_view.setImageDrawable(null);
			win_manager.removeView(drag_view);
			drag_view = null;
		}
		
		// ビットマップの解放
		if(drag_bmp != null) {
			drag_bmp.recycle();
			drag_bmp = null;
		}
		is_dragged = false;
		
		if(listener != null)
			listener.onDropped(x, y);
	}
	
	private void updateDrag(int x, int y) {
		// ビューの移動
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// This centres the copy on the touch point. For example, raw x 300 with frame left 0 and
		// width 100 gives 250, and raw y 400 with frame top 50 and height 80 gives 310.
		win_params.x = x - rect.left - drag_view.getWidth() / 2;
		win_params.y = y - rect.top - drag_view.getHeight() / 2;
		win_manager.updateViewLayout(drag_view, win_params);
		
		if(listener != null)
			listener.onDragging(x, y);
	}

	private void initializeWindow() {
		win_manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

		// ウィンドウオプションの設定
		win_params = new WindowManager.LayoutParams();
		win_params.gravity = Gravity.TOP | Gravity.LEFT;
		win_params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		win_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The copy takes no focus or touches, so touch events keep reaching this activity, and the
		// screen stays on while the copy is shown.
		win_params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						 | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						 | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						 | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		win_params.format = PixelFormat.TRANSLUCENT;
		win_params.windowAnimations = 0;
		win_params.x = win_params.y = 0;
	}
}
