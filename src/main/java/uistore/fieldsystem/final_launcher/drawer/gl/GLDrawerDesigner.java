/*
 * Computes the layout of a scrollable grid of app cells on a GL surface, along with the state that
 * moves it: scroll offset, fling momentum and a per-cell horizontal wobble for manager mode.
 * setGridSize and setAppsCount must come first, because they set the cell size, visible_rect and
 * drawer height that placement, hit tests and clamping rely on. Each of them also resets scroll to
 * 0, so loadScroll should follow them. Cell y values grow downward from visible_rect.top minus
 * scroll, the same frame as touch y, so getGridIndex and the placement methods invert each other.
 */
package uistore.fieldsystem.final_launcher.drawer.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.apps.App;

public class GLDrawerDesigner {
	// static values.
	private static final float ACCELERATION_RATIO = 56.0f;
	/**
	 * Each acceleration step keeps 96% of the velocity.
	 */
	private static final float ACCELERATION_BRAKE = 0.96f;
	/**
	 * Below this magnitude the fling stops; starting from 3000 that takes about 62 steps.
	 */
	private static final float ACCELERATION_BORDER = 240.0f;
	public static final String KEY_LAST_SCROLL = "__pref_key_last_scroll";
	/**
	 * Results of designTexturesPosition: draw the cell, stop because every later cell is lower, or
	 * skip a cell that is still above the view.
	 */
	protected static final int POS_STATE_DRAW = 0;
	protected static final int POS_STATE_BREAK = 1;
	protected static final int POS_STATE_CONTINUE = 2;

	// for design.
	private Rect visible_rect = null;
	private int surface_w = 0;
	private int surface_h = 0;
	private int cols_num = 0;
	private int rows_num = 0;
	private int grid_w = 0;
	private int grid_h = 0;
	private int button_size = 0;
	private int icon_size = 0;
	private int apps_count = 0;
	/**
	 * Pixels scrolled from the top of the grid; while the grid is scrollable, restrictScroll keeps
	 * it between 0 and drawer_h minus the visible height.
	 */
	private int scroll = 0;
	/**
	 * Full grid height: rows needed for apps_count, times grid_h.
	 */
	private int drawer_h = 0;
	private float acceleration = 0.0f;

	// flag.
	private boolean scrollable = true;
	private boolean is_manager_mode = false;

	// manager mode animation.
	private int[] offset = new int[1];
	/**
	 * Wobble phase in degrees, kept between 0 and 359.
	 */
	private int time = 0;

	// drawable area.
	protected void startAppsClipping(GL10 gl) {
		if (visible_rect == null) {
			visible_rect = new Rect(0, 0, 0, 0);
		}
		// The GL scissor origin is bottom-left, so visible_rect.bottom is the y origin; width and
		// height are the surface size minus both insets.
		gl.glScissor(visible_rect.left, visible_rect.bottom, surface_w
				- (visible_rect.left + visible_rect.right), surface_h
				- (visible_rect.top + visible_rect.bottom));
	}

	protected void resetAppsClipping(GL10 gl) {
		gl.glScissor(0, 0, surface_w, surface_h);
	}

	protected void saveScroll(Context context) {
		Context app_context = context.getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(app_context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_LAST_SCROLL, this.scroll);
		editor.commit();
	}

	protected void loadScroll(Context context) {
		// Skipped when the content fits, so a grid that cannot scroll keeps scroll at 0. The
		// stored value is clamped because the app count or grid may differ from when it was saved.
		if (this.scrollable) {
			Context app_context = context.getApplicationContext();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(app_context);
			this.scroll = prefs.getInt(KEY_LAST_SCROLL, 0);
			restrictScroll();
		}
	}

	/**
	 * Places one cell's five textures and tells the caller to draw, skip or stop. Example: with 4
	 * columns, a 120x150 grid, visible_rect.top 10 and scroll 200, index 9 is column 1, row 2, so
	 * left is 120 plus visible_rect.left and y is 2*150+10-200 = 110.
	 */
	protected int designTexturesPosition(int index, GLBaseTexture ico, GLBaseTexture lbl, GLBaseTexture btn,
			GLBaseTexture fg, GLBaseTexture bg) {
		// Shrinks icon_size for good to the shorter side of the cell, so the icon square always
		// fits.
		if (this.grid_w < this.grid_h) {
			if (this.icon_size > this.grid_w) {
				this.icon_size = this.grid_w;
			}
		} else {
			if (this.icon_size > this.grid_h) {
				this.icon_size = this.grid_h;
			}
		}
		int left = this.grid_w * (index % this.cols_num)
				+ this.visible_rect.left;
		int bottom = this.grid_h * (index / this.cols_num)
				+ this.visible_rect.top - this.scroll;
		int icon_h_margine = (this.grid_w - this.icon_size) / 2;
		int icon_v_margine = icon_h_margine;
		// In wide cells the icon sits at the top; in tall or square cells its top margin equals
		// its side margin.
		if (this.grid_w > this.grid_h) {
			icon_v_margine = 0;
		}
		if (icon_h_margine < 0) {
			icon_h_margine = 0;
		}
		if (icon_v_margine < 0) {
			icon_v_margine = 0;
		}
		// A cell is skipped once it lies wholly above y 0, and iteration stops at the first cell
		// starting at or below the surface height.
		if (bottom < -this.grid_h) {
			return POS_STATE_CONTINUE;
		} else if (bottom >= this.surface_h) {
			return POS_STATE_BREAK;
		} else {
			lbl.setPosition(this.surface_w, this.surface_h, left, calculateLabelPositionY(
					bottom, icon_v_margine, calculateLabelHeight()), this.grid_w, calculateLabelHeight());
			btn.setPosition(this.surface_w, this.surface_h, this.grid_w
					+ left - this.button_size, bottom, this.button_size,
					this.button_size);
			fg.setPosition(this.surface_w, this.surface_h, left
					+ icon_h_margine, bottom + icon_v_margine,
					this.icon_size, this.icon_size);
			bg.setPosition(this.surface_w, this.surface_h, left
					+ icon_h_margine, bottom + icon_v_margine,
					this.icon_size, this.icon_size);
			// The ico texture is drawn at 75% of icon_size and centered in the icon square, then
			// shifted by the wobble offset. For example, 96 gives 72 px with 12 px on each side.
			final int HALF_MINIMUM_DRAWER_ICON_SIZE = (int) (icon_size * 0.75f);
			final int HALF_DRAWER_MARGIN = (icon_size - HALF_MINIMUM_DRAWER_ICON_SIZE) / 2;
			// offset may be shorter than apps_count, even empty, until the next animation step, so
			// the index wraps and an empty offset moves nothing.
			int offset_x = (this.offset.length > 0) ? this.offset[index % this.offset.length] : 0;
			ico.setPosition(this.surface_w, this.surface_h, left + icon_h_margine + HALF_DRAWER_MARGIN + offset_x, 
					bottom + icon_v_margine + HALF_DRAWER_MARGIN, HALF_MINIMUM_DRAWER_ICON_SIZE, HALF_MINIMUM_DRAWER_ICON_SIZE);
		}
		return POS_STATE_DRAW;
	}

	/**
	 * Moves texture onto the icon square of the cell under (x, y) and returns true. It returns
	 * false when the point is outside visible_rect or past the last app.
	 */
	protected boolean designFocusPosition(GLBaseTexture texture, int x, int y) {
		boolean ret = false;
		int index = getGridIndex(x, y);
		if (index >= 0 && index < this.apps_count) {
			int left = this.grid_w * (index % this.cols_num)
					+ this.visible_rect.left;
			int bottom = this.grid_h * (index / this.cols_num)
					+ this.visible_rect.top - this.scroll;
			int icon_h_margine = (this.grid_w - this.icon_size) / 2;
			int icon_v_margine = icon_h_margine;
			if (this.grid_w > this.grid_h) {
				icon_v_margine = 0;
			}
			texture.setPosition(this.surface_w, this.surface_h, left
					+ icon_h_margine, bottom + icon_v_margine,
					this.icon_size, this.icon_size);
			ret = true;
		}
		return ret;
	}

	/**
	 * Stretches the texture over the whole surface; a null texture is ignored.
	 */
	protected void designBackgroundPosition(GLBaseTexture texture) {
		if (texture != null) {
			texture.setPosition(this.surface_w, this.surface_h, 0, 0,
					this.surface_w, this.surface_h);
			texture.setUv(0, 0, this.surface_w, this.surface_h);
		}
	}

	/**
	 * Each call advances the wobble by 17 degrees. A cell's phase is (30 + index % 10) * index
	 * degrees, so neighbours move out of step: index 3 has phase 99, about 0.99 of the amplitude
	 * at time 0. The amplitude is Utility.getPixelFromDensity(context, 4) pixels.
	 */
	protected void proceedManagerModeAnimation(Context context) {
		// Reallocated whenever the app count changes, which zeroes every offset.
		if (this.offset.length != this.apps_count) {
			this.offset = new int[this.apps_count];
		}
		if (this.is_manager_mode) {
			for (int index = 0; index < this.offset.length; index++) {
				int start = 30 + index % 10;
				int separate = start * index;
				double radian = (time + separate) * Math.PI / 180.0d;
				this.offset[index] = (int) (Math.sin(radian) * Utility
						.getPixelFromDensity(context, 4));
			}
			time += 17;
			if (time >= 360) {
				time = time % 360;
			}
		} else {
			// Outside manager mode every offset is zeroed and the phase restarts.
			for (int index = 0; index < this.offset.length; index++) {
				this.offset[index] = 0;
			}
			time = 0;
		}
	}

	/**
	 * Returns the index of the first app whose manager button contains (x, y). It returns -1
	 * outside manager mode, for points off the surface, or when no button is hit.
	 */
	protected int onManagerButtonPressed(int x, int y) {
		int ret = -1;
		if (this.is_manager_mode && x >= 0 && x < this.surface_w && y >= 0
				&& y < this.surface_h) {
			for (int index = 0; index < this.apps_count; index++) {
				// calculate grid rect.
				int left = this.grid_w * (index % this.cols_num)
						+ this.visible_rect.left;
				int bottom = this.grid_h * (index / this.cols_num)
						+ this.visible_rect.top - this.scroll;

				// check whether the grid is visible.
				if (bottom < -this.grid_h) {
					continue;
				} else if (bottom >= this.surface_h) {
					break;
				} else {
					// calculate button circle.
					int center = this.button_size / 2;
					// The button is a circle of radius button_size / 2 in the cell's top-right
					// corner. A hit allows a squared distance up to 3 r squared, a reach of about
					// 1.73 r: for button_size 40, r is 20 and points within about 34.6 px count.
					int center_x = (this.grid_w + left) - center;
					int center_y = bottom + center;
					int dis_x = (center_x - x) * (center_x - x);
					int dis_y = (center_y - y) * (center_y - y);
					int dis = center * center;

					// just ckeck by the circle expression.
					if ((dis_x + dis_y) <= dis * 3) {
						// determined.
						ret = index;
						break;
					}
				}

			}
		}

		return ret;
	}

	/**
	 * Moves scroll by acceleration / 56, then decays the velocity. A velocity of -3000 adds 53 to
	 * scroll on the first step, and positive velocities scroll back toward 0. Reaching either
	 * limit zeroes the velocity through restrictScroll.
	 */
	protected void proceedAcceleration() {
		if (this.scrollable && this.acceleration != 0) {
			this.scroll -= (int) (this.acceleration / ACCELERATION_RATIO);
			restrictScroll();
			this.acceleration *= ACCELERATION_BRAKE;
			if ((this.acceleration < ACCELERATION_BORDER)
					&& (this.acceleration > -ACCELERATION_BORDER)) {
				this.acceleration = 0.0f;
			}
		}
	}

	protected void addScroll(int diff) {
		if (this.scrollable) {
			this.scroll += diff;
			restrictScroll();
		}
	}

	/**
	 * v replaces any current momentum; 0 stops a running fling.
	 */
	protected void accelerate(float v) {
		if (this.scrollable) {
			this.acceleration = v;
		}
	}

	/**
	 * Maps a touch point to a cell index counted across rows, or -1 outside visible_rect. The
	 * result can exceed the last app, so callers check it against the app count. Example: left 0,
	 * top 10, a 120x150 grid, scroll 200 and 4 columns put (250, 60) at column 2, row 1, index 6.
	 */
	protected int getGridIndex(int x, int y) {
		int ret = -1;
		if (x >= this.visible_rect.left
				&& x < this.surface_w - this.visible_rect.right
				&& y >= this.visible_rect.top
				&& y < this.surface_h - this.visible_rect.bottom) {
			int col = (x - this.visible_rect.left) / this.grid_w;
			int row = (y - this.visible_rect.top + this.scroll) / this.grid_h;
			ret = this.cols_num * row + col;
		}
		return ret;
	}

	/**
	 * Draws one cell into a new grid-sized bitmap for dragging: background, scaled icon,
	 * foreground, then the label. The label bitmap is recycled here, but the returned one is not.
	 * The icon's top margin here is half its side margin, unlike in designTexturesPosition.
	 */
	protected Bitmap createAppBitmap(Context context, App app) {

		// calculate key position.
		int icon_h_margine = (this.grid_w - this.icon_size) / 2;
		int icon_v_margine;
		if (this.grid_w > this.grid_h) {
			icon_v_margine = 0;
		} else {
			icon_v_margine = icon_h_margine / 2;
		}
		int label_h = calculateLabelHeight();
		int label_y = calculateLabelPositionY(0, icon_v_margine, label_h);

		// create icon rect.
		Bitmap icon = app.getIcon();
		Rect icon_rect_s = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		Rect icon_rect_t = new Rect(icon_h_margine, icon_v_margine,
				icon_h_margine + this.icon_size, icon_v_margine
						+ this.icon_size);

		// create label rect.
		GLAppLabelFactory factory = new GLAppLabelFactory(context);
		Bitmap label = factory.create(app.getLabel());
		Rect label_rect_s = new Rect(0, 0, label.getWidth(), label.getHeight());
		Rect label_rect_t = new Rect(0, label_y, this.grid_w, label_y + label_h);

		// calculate drawing size.
		int size = this.grid_w < this.grid_h ? this.grid_w : this.grid_h;

		// create bg drawable.
		ThemeManager manager = ThemeManager.getInstance();
		// Background and foreground are squares of the shorter cell side, anchored at the
		// top-left.
		Drawable bg = manager.getDrawable(context, "app_bg");
		bg.setBounds(0, 0, size, size);

		// create fg drawable.
		Drawable fg = manager.getDrawable(context, "app_fg");
		fg.setBounds(0, 0, size, size);

		// create canvas.
		Bitmap bmp = Bitmap.createBitmap(this.grid_w, this.grid_h,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		// draw all to drawing surface.
		bg.draw(canvas);
		canvas.drawBitmap(icon, icon_rect_s, icon_rect_t, null);
		fg.draw(canvas);
		canvas.drawBitmap(label, label_rect_s, label_rect_t, null);
		label.recycle();

		return bmp;
	}

	protected void setButtonSize(int size) {
		this.button_size = size;
	}

	protected void setIconSize(int size) {
		this.icon_size = size;
	}

	/**
	 * Cell size is the surface minus the visible_rect insets, divided by the column or row count;
	 * a count of 0 keeps the old size. A null visible_rect becomes zero insets. The drawer height
	 * is then recalculated, which resets scroll.
	 */
	protected void setGridSize(int surface_w, int surface_h, int cols_num,
			int rows_num, Rect visible_rect) {
		// record surface size.
		this.surface_w = surface_w;
		this.surface_h = surface_h;

		// record drawing info.
		this.cols_num = cols_num;
		this.rows_num = rows_num;

		// apply clipping.
		if (visible_rect == null) {
			visible_rect = new Rect(0, 0, 0, 0);
		}
		this.visible_rect = visible_rect;

		// calculate grid length.
		if (cols_num > 0) {
			this.grid_w = (surface_w - (visible_rect.left + visible_rect.right))
					/ cols_num;
		}
		if (rows_num > 0) {
			this.grid_h = (surface_h - (visible_rect.top + visible_rect.bottom))
					/ rows_num;
		}

		// calculate whole height of drawer pane.
		calculateDrawerHeight();
	}

	protected void setAppsCount(int count) {
		this.apps_count = count;
		calculateDrawerHeight();
	}

	protected void setDrawerManagerMode(boolean flag) {
		this.is_manager_mode = flag;
	}

	protected boolean getDrawerManagerMode() {
		return this.is_manager_mode;
	}

	/**
	 * Rows are apps_count / cols_num rounded up: 10 apps in 4 columns give 3 rows, so drawer_h is
	 * 3 * grid_h. The grid scrolls only when drawer_h exceeds the visible height, and scroll and
	 * momentum restart at 0.
	 */
	private void calculateDrawerHeight() {
		if (this.cols_num > 0) {
			int extra = (this.apps_count % this.cols_num == 0) ? 0 : 1;
			this.drawer_h = this.grid_h
					* (this.apps_count / this.cols_num + extra);
		} else {
			this.drawer_h = 0;
		}
		if (this.visible_rect == null) {
			this.visible_rect = new Rect(0, 0, 0, 0);
		}
		this.scrollable = (this.drawer_h > (this.surface_h - (this.visible_rect.top + this.visible_rect.bottom))) ? true
				: false;
		this.scroll = 0;
		this.acceleration = 0;
	}

	/**
	 * The label strip is a quarter of the cell width, e.g. 30 for 120.
	 */
	private int calculateLabelHeight() {
		return this.grid_w / 4;
	}

	/**
	 * Puts the label just below the icon but pulls it up so it ends inside the cell: grid_h 150,
	 * label 30, icon 96 and margin 12 give 108, which is under the 120 limit.
	 */
	private int calculateLabelPositionY(int grid_y, int icon_v_margine, int label_h) {
		int label_y = grid_y + this.icon_size + icon_v_margine;
		if((grid_y + this.grid_h - label_h) < label_y) {
			label_y = grid_y + this.grid_h - label_h;
		}
		return label_y;
	}
	
	/**
	 * Clamps scroll to 0 through drawer_h minus the visible height and zeroes momentum at either
	 * end; nothing changes when the grid cannot scroll.
	 */
	private void restrictScroll() {
		if (this.scrollable) {
			if (this.scroll < 0) {
				this.scroll = 0;
				this.acceleration = 0;
			} else {
				int difference = this.drawer_h
						- (this.surface_h - (this.visible_rect.top + this.visible_rect.bottom));
				if (this.scroll > difference) {
					this.scroll = difference;
					this.acceleration = 0;
				}
			}
		}
	}

}
