/*
 * Draws the app drawer grid with OpenGL ES: a background, one icon and label texture per app, and
 * shared theme decorations. onSurfaceChanged uploads the background bitmap that
 * setDrawerBackgroundBitmap handed over, lays out the grid from preferences and dimensions,
 * rebuilds every texture, restores the scroll and starts a fade-in. onDrawFrame clears the frame,
 * draws the background and rebuilds the app textures when setApps has marked them stale. It then
 * lets GLDrawerDesigner place each app, draws its layers and advances the fade. When a fade-out
 * reaches zero, the parent activity is told, on its UI thread, to switch to the home screen.
 */
package uistore.fieldsystem.final_launcher.drawer.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.drawer.DrawerActivity;

/**
 * アプリ一覧のレンダラ
 */
public class GLDrawerRenderer implements GLSurfaceView.Renderer {

	/**
	 * WAIT leaves fading unchanged, IN raises it toward 1 and OUT lowers it toward 0, and reaching
	 * 0 switches to the home screen.
	 */
	static protected final int FADING_STATE_WAIT = 0;
	static protected final int FADING_STATE_IN = 1;
	static protected final int FADING_STATE_OUT = 2;

	/**
	 * Milliseconds for a full fade; each frame moves fading by the frame time divided by this
	 * value.
	 */
	private static final float FADING_DURATION = 180f;

	private final DrawerActivity activity;
	private final Context context;
	private final GLDrawerDesigner designer;
	/**
	 * Tap state is written by setTappedPosition from the view's touch handler and read in
	 * onDrawFrame to place the focus highlight.
	 */
	private boolean is_tapped = false;
	private int tapped_x = 0;
	private int tapped_y = 0;

	private Bitmap bmp_drawer_bg = null;
	private GLBaseTexture drawer_bg = null;
	private GLBaseTexture app_fg = null;
	private GLBaseTexture app_bg = null;
	private GLBaseTexture app_focus = null;
	private GLBaseTexture app_settings = null;
	/**
	 * Parallel to apps: entry i of icons and entry i of labels belong to apps.get(i), because
	 * createAppsTexture clears both and appends in list order.
	 */
	private final List<GLBaseTexture> icons;
	private final List<GLBaseTexture> labels;
	private List<App> apps = null;
	/**
	 * Cleared by setApps so that the next frame rebuilds the app textures on the GL thread, where
	 * texture calls must run.
	 */
	private boolean textures_created = false;

	/**
	 * Colour multiplier from 0 to 1, applied to all four channels by glColor4f before drawing.
	 */
	private float fading = 0;
	private int fading_state = FADING_STATE_WAIT;

	/**
	 * コンストラクタ
	 *
	 * @param activity Activity
	 */
	protected GLDrawerRenderer(final DrawerActivity activity) {
		super();
		this.activity = activity;
		context = activity.getApplicationContext();
		designer = new GLDrawerDesigner();
		icons = new ArrayList<GLBaseTexture>();
		labels = new ArrayList<GLBaseTexture>();
	}

	/*
	 * (非 Javadoc)
	 * @see android.opengl.GLSurfaceView.Renderer#onSurfaceCreated(javax.microedition.khronos.opengles.GL10, javax.microedition.khronos.egl.EGLConfig)
	 */
	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Premultiplied-alpha blending: the source is added unscaled and the destination is scaled
		// by one minus source alpha, so scaling all four colour channels by fading fades the whole
		// image evenly.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Enabled once here so that the designer's clipping calls can limit app drawing to the
		// grid area.
		gl.glEnable(GL10.GL_SCISSOR_TEST);
	}

	/*
	 * (非 Javadoc)
	 * @see android.opengl.GLSurfaceView.Renderer#onSurfaceChanged(javax.microedition.khronos.opengles.GL10, int, int)
	 */
	@Override
	public void onSurfaceChanged(final GL10 gl,
			final int surface_w, final int surface_h) {

		// 画面サイズ
		gl.glViewport(0, 0, surface_w, surface_h);

		// 背景テクスチャの生成
		createBackgroundTexture(gl);

		// アプリ一覧のグリッドのサイズ
		final int cols_num = Integer.parseInt(Utility.getPreferencesString(
				context, R.string.pref_key_drawer_cols,
				R.string.pref_def_drawer_cols));
		// Column and row counts are stored as strings, so Integer.parseInt throws
		// NumberFormatException if a stored value is not a number.
		final int rows_num = Integer.parseInt(Utility.getPreferencesString(
				context, R.string.pref_key_drawer_rows,
				R.string.pref_def_drawer_rows));
		// Used as insets rather than coordinates: top reserves the tab bar plus the editor button,
		// for example 48 + 40 = 88 pixels.
		final Rect visible_rect = new Rect(0, 0, 0, 0);
		final int tabs_base_h = context.getResources().getDimensionPixelSize(
				R.dimen.act_drawer_scr_tabs_base_h);
		final int editor_btn_h = context.getResources().getDimensionPixelSize(
				R.dimen.act_drawer_btn_adding_size);
		visible_rect.top = tabs_base_h + editor_btn_h;
		if (Utility.getPreferencesBoolean(context,
				R.string.pref_key_dock_disp, true)) {
			// ドックの位置に応じて表示領域を狭める
			switch (Utility.getDockPosition(context)) {
				// Dock position 1 takes the dock height from the left edge, 2 from the right, and
				// any other value from the bottom.
				case 1:
					visible_rect.left = context.getResources()
							.getDimensionPixelSize(R.dimen.act_main_swt_dock_h);
					break;
				case 2:
					visible_rect.right = context.getResources()
							.getDimensionPixelSize(R.dimen.act_main_swt_dock_h);
					break;
				default:
					visible_rect.bottom = context.getResources()
							.getDimensionPixelSize(R.dimen.act_main_swt_dock_h);
					break;
			}
		}
		designer.setGridSize(surface_w, surface_h, cols_num, rows_num,
				visible_rect);

		// アプリアイコンのサイズ
		final String icon_size_type = Utility.getPreferencesString(context,
				R.string.pref_key_drawer_icon_size, R.string.pref_icon_size_m);
		final int icon_size = Utility.getIconSize(context, icon_size_type);
		designer.setIconSize(icon_size);

		// 管理モードのボタンのサイズ
		designer.setButtonSize(context.getResources().getDimensionPixelSize(
				R.dimen.act_drawer_btn_manage_app));

		// テクスチャの生成
		createSystemTextures(gl);
		// A surface change loses GL textures, so both sets are rebuilt here; createAppsTexture
		// also sets textures_created, so the first frame does not rebuild again.
		createAppsTexture(gl);

		// スクロール位置を復元する
		loadScroll();

		// フェードイン開始
		fading_state = FADING_STATE_IN;
		// Every surface change restarts the fade from fully transparent.
		fading = 0f;
	}

	/*
	 * (非 Javadoc)
	 * @see android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos.opengles.GL10)
	 */
	@Override
	public void onDrawFrame(final GL10 gl) {
		// The frame's start time sizes the fade step at the end of the frame.
		final long time_start = System.currentTimeMillis();

		// クリッピング
		designer.resetAppsClipping(gl);

		// フェードイン・フェードアウト
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glColor4f(fading, fading, fading, fading);

		// 背景を描画する
		if (drawer_bg != null) {
			designer.designBackgroundPosition(drawer_bg);
			drawer_bg.draw(gl);
		}

		// テクスチャの生成
		if (textures_created == false) {
			// setApps only marks the textures stale, and the rebuild happens here on the GL
			// thread.
			createAppsTexture(gl);
		}

		// アプリを表示する
		if (apps != null) {
			// The loop reads icons and labels with the same index, so they must match apps in
			// length.
			final int length = apps.size();

			// クリッピングの開始
			designer.startAppsClipping(gl);

			// フォーカスのテクスチャを描画する
			if (designer.getDrawerManagerMode()) {
				// Manager mode discards any tap, so no focus highlight is drawn.
				setTappedPosition(false, 0, 0);
			} else if (is_tapped) {
				if (designer.designFocusPosition(app_focus, tapped_x, tapped_y)) {
					app_focus.draw(gl);
				}
			}

			// 加速度を加算してスクロール位置を移動させる
			designer.proceedAcceleration();

			// アプリ管理モードのアニメーション
			designer.proceedManagerModeAnimation(context);

			// 各アプリ毎に処理する
			for (int i = 0; i < length; i++) {
				final GLBaseTexture icon = icons.get(i);
				final GLBaseTexture label = labels.get(i);
				if (icon != null && label != null) {
					// The designer places every texture for app i and returns CONTINUE to skip
					// this app, BREAK to stop the loop, or another value to draw it.
					final int state = designer.designTexturesPosition(i, icon,
							label, app_settings, app_fg, app_bg);
					if (state == GLDrawerDesigner.POS_STATE_CONTINUE) {
						// このアプリは描画しない
						continue;
					} else if (state == GLDrawerDesigner.POS_STATE_BREAK) {
						// 以降のアプリは描画しない
						break;
					}
					// Layer order: background frame, icon, foreground frame, label, then the
					// settings badge in manager mode.
					app_bg.draw(gl);
					icon.draw(gl);
					app_fg.draw(gl);
					label.draw(gl);
					if (designer.getDrawerManagerMode()) {
						app_settings.draw(gl);
					}
				}
			}
			// The colour is reset to opaque white; the fade only advances inside this block, that
			// is, while an app list is set.
			gl.glColor4f(1f, 1f, 1f, 1f);

			// The fade step is the frame's time, at least one 60 fps frame. For example, a 6 ms
			// frame gives 16.67 / 180, about 0.093 per frame, and a 30 ms frame gives 30 / 180.
			final float delta = Math.max(16.666666f, System.currentTimeMillis() - time_start);
			switch (fading_state) {
				case FADING_STATE_WAIT:
					// 何もしない
					break;
				case FADING_STATE_IN:
					// フェードインする
					fading += delta / FADING_DURATION;
					if (fading >= 1f) {
						fading = 1f;
						fading_state = FADING_STATE_WAIT;
					}
					break;
				case FADING_STATE_OUT:
					// フェードアウトする
					fading -= delta / FADING_DURATION;
					if (fading <= 0f) {
						fading = 0f;
						fading_state = FADING_STATE_WAIT;
						// onDrawFrame runs on the GL thread, so the switch to the home screen is
						// posted to the parent activity's UI thread.
						final MainActivity parent = (MainActivity) activity
								.getParent();
						if (parent != null) {
							parent.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									parent.setHomeActivityWithAnimation();
								}
							});
						}
					}
					break;
			}
		}
	}

	/**
	 * スクロール位置を保存する
	 */
	protected void saveScroll() {
		// Called from GLDrawerView.onPause; loadScroll reads the value back on the next surface
		// change.
		designer.saveScroll(context);
	}

	/**
	 * スクロール位置を復元する
	 */
	protected void loadScroll() {
		designer.loadScroll(context);
	}

	/**
	 * タップの際に、タップしたポジションをこのレンダラに渡す
	 * タップの終了時は全ての引数を未設定にする。
	 *
	 * @param is_tapped タップしているかを設定する
	 * @param x X座標
	 * @param y Y座標
	 */
	protected void setTappedPosition(final boolean is_tapped, final int x,
			final int y) {
		this.is_tapped = is_tapped;
		tapped_x = x;
		tapped_y = y;
	}

	/**
	 * 表示するアプリのリストを設定する
	 *
	 * @param apps アプリのリスト
	 */
	protected void setApps(final List<App> apps) {
		// Keeps the caller's list object itself, and createAppsTexture locks on that same object.
		this.apps = apps;
		textures_created = false;
		if (apps != null) {
			// A null list leaves the designer's previous app count unchanged.
			designer.setAppsCount(apps.size());
		}
	}

	/**
	 * GLDrawerDesignerのインスタンスを返す
	 *
	 * @return GLDrawerDesignerのインスタンス
	 */
	protected GLDrawerDesigner getDrawerDesigner() {
		return designer;
	}

	/**
	 * ドロワの背景を設定する
	 *
	 * @param bitmap ドロワの背景
	 */
	protected void setDrawerBackgroundBitmap(final Bitmap bitmap) {
		// The renderer recycles the bitmap it held before and keeps the new one; GLDrawerView may
		// also recycle that bitmap, so createBackgroundTexture checks isRecycled before uploading
		// it.
		if (bmp_drawer_bg != null) {
			if (bmp_drawer_bg.isRecycled() == false) {
				bmp_drawer_bg.recycle();
			}
		}
		bmp_drawer_bg = bitmap;
	}

	/**
	 * フェードインア/ウトの状態を変更する
	 *
	 * @param fading_state FADING_STATE_WAIT,FADING_STATE_IN or FADING_STATE_OUT
	 */
	protected void setFadingState(final int fading_state) {
		this.fading_state = fading_state;
	}

	/**
	 * ドロワの背景のテクスチャを生成する
	 *
	 * @param gl GL10
	 */
	private void createBackgroundTexture(final GL10 gl) {
		// The old texture is deleted first; if the bitmap is null or recycled, drawer_bg stays
		// null and onDrawFrame skips the background.
		if (drawer_bg != null) {
			drawer_bg.delete(gl);
			drawer_bg = null;
		}
		if (bmp_drawer_bg != null) {
			if (bmp_drawer_bg.isRecycled() == false) {
				drawer_bg = GLTextureManager.getInstance().createTexture(gl,
						bmp_drawer_bg);
			}
		}
		// A fully transparent clear colour lets areas without drawing show through the translucent
		// surface.
		gl.glClearColor(0f, 0f, 0f, 0f);
	}

	/**
	 * アプリアイコンとアプリ名のテクスチャを生成する
	 *
	 * @param gl GL10
	 */
	private void createAppsTexture(final GL10 gl) {
		// Deleting first restarts both lists empty, which keeps their indexes aligned with apps.
		deleteAppsTexture(gl);
		if (apps != null) {
			final GLAppLabelFactory factory = new GLAppLabelFactory(context);
			// Holding the list's lock stops code that locks the same list from changing it while
			// the textures are built.
			synchronized (apps) {
				for (App app : apps) {
					final Bitmap bm_label = factory.create(app.getLabel());

					final GLBaseTexture icon = GLTextureManager.getInstance().createTexture(
							gl, app.getIcon());
					final GLBaseTexture label = GLTextureManager.getInstance().createTexture(
							gl, bm_label);
					icons.add(icon);
					labels.add(label);
					// Only the temporary label bitmap is recycled; the icon bitmap comes from App
					// and is left alone.
					bm_label.recycle();
				}
			}
			// Only set when a list exists; with a null list the flag stays false and onDrawFrame
			// calls this again each frame, which does nothing more than clear the empty lists.
			textures_created = true;
		}
	}

	/**
	 * アプリアイコンとアプリ名のテクスチャを削除する
	 *
	 * @param gl GL10
	 */
	private void deleteAppsTexture(final GL10 gl) {
		// Null entries are skipped so that deletion does not fail.
		for (GLBaseTexture icon : icons) {
			if (icon != null) {
				icon.delete(gl);
			}
		}
		icons.clear();

		for (GLBaseTexture label : labels) {
			if (label != null) {
				label.delete(gl);
			}
		}
		labels.clear();
	}

	/**
	 * ランチャーで使用するテクスチャを生成する
	 *
	 * @param gl GL10
	 */
	private void createSystemTextures(final GL10 gl) {

		// テクスチャの削除
		deleteSystemTextures(gl);

		// テクスチャの生成
		ThemeManager theme_manager = ThemeManager.getInstance();
		GLTextureManager texture_manager = GLTextureManager.getInstance();
		{
			// Each decoration is drawn from a theme drawable into a 128×128 ARGB bitmap, uploaded,
			// and the bitmap is recycled; the settings badge below uses 32×32.
			Bitmap bmp_app_fg = Bitmap.createBitmap(128, 128,
					Bitmap.Config.ARGB_8888);
			Drawable drawable = theme_manager.getDrawable(context, "app_fg");
			drawable.setBounds(0, 0, 128, 128);
			Canvas fg_canvas = new Canvas(bmp_app_fg);
			drawable.draw(fg_canvas);
			app_fg = texture_manager.createTexture(gl, bmp_app_fg);
			bmp_app_fg.recycle();
		}
		{
			Bitmap bmp_app_bg = Bitmap.createBitmap(128, 128,
					Bitmap.Config.ARGB_8888);
			Drawable drawable = theme_manager.getDrawable(context, "app_bg");
			drawable.setBounds(0, 0, 128, 128);
			Canvas bg_canvas = new Canvas(bmp_app_bg);
			drawable.draw(bg_canvas);
			app_bg = texture_manager.createTexture(gl, bmp_app_bg);
			bmp_app_bg.recycle();
		}
		{
			Bitmap bmp_app_focus = Bitmap.createBitmap(128, 128,
					Bitmap.Config.ARGB_8888);
			Drawable drawable = theme_manager.getDrawable(context, "app_f");
			drawable.setBounds(0, 0, 128, 128);
			Canvas focus_canvas = new Canvas(bmp_app_focus);
			drawable.draw(focus_canvas);
			app_focus = texture_manager.createTexture(gl, bmp_app_focus);
			bmp_app_focus.recycle();
		}
		{
			Bitmap bmp_app_settings = Bitmap.createBitmap(32, 32,
					Bitmap.Config.ARGB_8888);
			Drawable drawable = theme_manager.getDrawable(context,
					"app_setting");
			Canvas settings_canvas = new Canvas(bmp_app_settings);
			drawable.setBounds(0, 0, 32, 32);
			drawable.draw(settings_canvas);
			app_settings = texture_manager.createTexture(gl, bmp_app_settings);
			bmp_app_settings.recycle();
		}
	}

	/**
	 * ランチャーで使用するテクスチャを削除する
	 *
	 * @param gl GL10
	 */
	private void deleteSystemTextures(final GL10 gl) {
		// Each texture is deleted and its field set to null, so a second call finds nothing left
		// to delete.
		if (app_fg != null) {
			app_fg.delete(gl);
		}
		app_fg = null;
		if (app_bg != null) {
			app_bg.delete(gl);
		}
		app_bg = null;
		if (app_focus != null) {
			app_focus.delete(gl);
		}
		app_focus = null;
		if (app_settings != null) {
			app_settings.delete(gl);
		}
		app_settings = null;
	}

}
