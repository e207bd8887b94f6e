/*
 * A GLSurfaceView that hosts GLDrawerRenderer for the app drawer and feeds it input and a
 * background. The constructor fixes the renderer and a translucent RGBA surface; the overridden
 * setRenderer ignores later calls. Touches send the tap position to the renderer, then go to a
 * GestureDetector that setDrawerApps builds for the current list. onSizeChanged builds a
 * background bitmap from the theme image or colour and hands it to the renderer, which uploads it
 * on the next surface change. onPause saves the scroll and recycles that bitmap.
 */
package uistore.fieldsystem.final_launcher.drawer.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.drawer.DrawerActivity;

/**
 * アプリ一覧
 */
public class GLDrawerView extends GLSurfaceView {

	private final DrawerActivity activity;
	private final GLDrawerRenderer renderer;
	private GestureDetector detector = null;
	private Bitmap drawer_bg = null;

	/**
	 * コンストラクタ
	 *
	 * @param context Activityのインスタンス
	 */
	public GLDrawerView(final DrawerActivity context) {
		super(context.getApplicationContext());
		activity = context;
		renderer = new GLDrawerRenderer(context);
		// Asks for 8 bits for each of red, green, blue and alpha, a depth of at least 1 and no
		// stencil; the alpha channel and the TRANSLUCENT format let what lies behind show through.
		setEGLConfigChooser(8, 8, 8, 8, 1, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Calls the superclass directly, because this class's own setRenderer override ignores its
		// argument.
		super.setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean is_consumed = true;

		// レンダラにイベントを設定する
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// While the editor is open, a press does not set a tap, but a release still clears
			// one.
			if (activity.isEditorOpened() == false) {
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				renderer.setTappedPosition(true, x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			renderer.setTappedPosition(false, 0, 0);
			break;
		}

		try {
			// The detector is null until setDrawerApps runs; events it does not consume go to
			// GLSurfaceView's handler, and a NullPointerException marks the event as not consumed.
			if (detector == null || detector.onTouchEvent(event) == false) {
				is_consumed = super.onTouchEvent(event);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			is_consumed = false;
		}

		return is_consumed;
	}

	@Override
	public void onPause() {
		// スクロール位置を記憶する
		renderer.saveScroll();
		// The scroll is saved before the GL thread pauses, and the background bitmap is recycled
		// afterwards.
		super.onPause();
		destroyDrawerBackground();
	}

	/**
	 * Ignoring calls keeps the renderer set in the constructor.
	 */
	@Override
	public void setRenderer(Renderer renderer) {
		// 何もしない
	}

	/**
	 * 表示するアプリのリストを設定する
	 *
	 * @param apps アプリのリスト
	 * @param is_processes 実行中のプロセス一覧かを設定する
	 */
	public void setDrawerApps(final List<App> apps, final boolean is_processes) {
		renderer.setApps(apps);
		final GLDrawerDesigner designer = renderer.getDrawerDesigner();
		final Context context = getContext().getApplicationContext();
		// A new listener and detector are built for each list, so gestures act on the current apps
		// and on is_processes.
		final GLDrawerGestureListener listener = new GLDrawerGestureListener(
				activity, designer, apps, is_processes);
		detector = new GestureDetector(context, listener);
	}

	/**
	 * 管理モードのフラグを設定する
	 *
	 * @param is_manager_mode アプリ管理モードかを設定する
	 */
	public void setDrawerManagerMode(final boolean is_manager_mode) {
		renderer.getDrawerDesigner().setDrawerManagerMode(is_manager_mode);
	}

	/**
	 * ドロワを閉じる準備をする
	 */
	public void prepareClosingDrawer() {
		// The renderer fades out frame by frame and, at zero, asks the parent activity to show the
		// home screen.
		renderer.setFadingState(GLDrawerRenderer.FADING_STATE_OUT);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int old_w,
			final int old_h) {
		super.onSizeChanged(w, h, old_w, old_h);
		// A new bitmap is built for each size; the renderer recycles the one it held before.
		createDrawerBackground();
		renderer.setDrawerBackgroundBitmap(drawer_bg);
	}

	/**
	 * ドロワの背景を生成する
	 */
	private void createDrawerBackground() {
		destroyDrawerBackground();
		final Rect view_rect = new Rect();
		if (getGlobalVisibleRect(view_rect)) {
			final Rect window_rect = new Rect();
			getWindowVisibleDisplayFrame(window_rect);
			final int win_h = window_rect.height();
			// Centres the view horizontally in a square of side win_h; for example, win_h 1280 and
			// view width 720 give x = 280, and y is the view's offset below the window top.
			final int x = (win_h - view_rect.width()) / 2;
			final int y = view_rect.top - window_rect.top;
			final int w = view_rect.width();
			final int h = view_rect.height();
			final Rect src = new Rect(x, y, x + w, y + h);
			final Rect dst = new Rect(0, 0, w, h);

			// Both sides are rounded up to powers of two, for example 720 to 1024 and 1184 to
			// 2048; only the top-left w×h area is painted.
			int tex_w = 1;
			while (tex_w < w) {
				tex_w = tex_w * 2;
			}
			int tex_h = 1;
			while (tex_h < h) {
				tex_h = tex_h * 2;
			}

			final Context context = getContext().getApplicationContext();
			final String value = Utility.getPreferencesString(context,
					R.string.pref_key_theme_drawer_bg,
					R.string.pref_drawer_bg_theme);
			// Theme-image mode draws the drawable as a win_h square and copies the view's region
			// of it into the texture bitmap.
			if (context.getString(R.string.pref_drawer_bg_theme).equals(value)) {
				ThemeManager tm = ThemeManager.getInstance();
				Drawable drawable = tm.getDrawable(context, "drawer_bg");
				drawable.setBounds(0, 0, win_h, win_h);
				Bitmap bm_src = Bitmap.createBitmap(win_h, win_h,
						Bitmap.Config.RGB_565);
				Canvas cv_src = new Canvas(bm_src);
				drawable.draw(cv_src);
				drawer_bg = Bitmap.createBitmap(tex_w, tex_h,
						Bitmap.Config.RGB_565);
				Canvas cv_dst = new Canvas(drawer_bg);
				cv_dst.drawBitmap(bm_src, src, dst, null);
				bm_src.recycle();
			} else {
				ThemeManager tm = ThemeManager.getInstance();
				// RGB comes from the theme colour; alpha is opaque for "fill", 0x7f (about half)
				// for "half", and zero otherwise.
				int color = 0x00ffffff & tm.getColor(context, "drawer_bg");
				if (context.getString(R.string.pref_drawer_bg_fill).equals(
						value)) {
					color |= 0xff000000;
				} else if (context.getString(R.string.pref_drawer_bg_half)
						.equals(value)) {
					color |= 0x7f000000;
				} else {
					color |= 0x00000000;
				}
				drawer_bg = Bitmap.createBitmap(tex_w, tex_h,
						Bitmap.Config.ARGB_8888);
				Canvas cv_dst = new Canvas(drawer_bg);
				cv_dst.drawColor(color);
			}
		}
	}

	/**
	 * ドロワの背景をリサイクルする
	 */
	private void destroyDrawerBackground() {
		// Recycles the bitmap only if it is still live, and always clears the field so that the
		// next build starts fresh.
		if (drawer_bg != null && drawer_bg.isRecycled() == false) {
			drawer_bg.recycle();
		}
		drawer_bg = null;
	}
}
