/*
 * Draws a texture with the OES draw_texture extension instead of vertex arrays. A crop rectangle
 * in texels selects the source area, and glDrawTexiOES places it at a window-coordinate rectangle.
 * setUv and setPosition store these integers, with the constructor covering the whole texture, and
 * draw applies them. The mali flag disables the colour array around the draw call.
 */
package uistore.fieldsystem.final_launcher.drawer.gl;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * OpenGLのテクスチャを管理するクラス
 */
public class GLTextureEx extends GLBaseTexture {

	private final boolean mali;

	/**
	 * Crop rectangle as u, v, width and height for GL_TEXTURE_CROP_RECT_OES; a negative height
	 * reads the rows in reverse.
	 */
	private int uv[] = new int[4];
	private int draw_x;
	private int draw_y;
	private int draw_w;
	private int draw_h;

	/**
	 * OpenGL ESのテクスチャを生成する
	 *
	 * @param gl GL10のインスタンス
	 * @param bitmap テクスチャとなるBitmapのインスタンス
	 * @param mali Mali-VDPを使用する場合はtrue
	 */
	protected GLTextureEx(final GL10 gl, final Bitmap bitmap,
			final boolean mali) {
		super(gl, bitmap);
		this.mali = mali;
		setUv(0, 0, 0, 0);
		setPosition(0, 0, 0, 0, 0, 0);
	}

	/*
	 * (非 Javadoc)
	 * @see uistore.fieldsystem.final_launcher.drawer.gl.GLBaseTexture#draw(javax.microedition.khronos.
	 * opengles.GL10)
	 */
	@Override
	public void draw(final GL10 gl) {
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, getId());
		if (mali) {
			// On Mali-flagged devices the colour array is disabled for the draw call and enabled
			// again after it.
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
				GL11Ext.GL_TEXTURE_CROP_RECT_OES, uv, 0);
		((GL11Ext) gl).glDrawTexiOES(draw_x, draw_y, 0, draw_w, draw_h);
		if (mali) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see uistore.fieldsystem.final_launcher.drawer.gl.GLBaseTexture#setUv(int, int, int, int)
	 */
	@Override
	public void setUv(final int u, final int v, final int w, final int h) {
		final int uv_w = w == 0 ? getWidth() : w;
		final int uv_h = h == 0 ? getHeight() : h;
		uv[0] = u;
		// Starts at the region's far edge with a negative height, so v 0 and h 128 give {u, 128,
		// w, -128}, which flips the rows vertically.
		uv[1] = v + uv_h;
		uv[2] = uv_w;
		uv[3] = -uv_h;
	}

	/*
	 * (非 Javadoc)
	 * @see uistore.fieldsystem.final_launcher.drawer.gl.GLBaseTexture#setPosition(int, int, int, int, int,
	 * int)
	 */
	@Override
	public void setPosition(final int surface_w, final int surface_h,
			final int x, final int y, final int w, final int h) {
		final int view_w = w == 0 ? getWidth() : w;
		final int view_h = h == 0 ? getHeight() : h;
		final int surf_h = surface_h == 0 ? view_h : surface_h;
		draw_x = x;
		// Window coordinates count upward from the bottom: y 100 and height 64 on an 800-high
		// surface give draw_y 636.
		draw_y = surf_h - (y + view_h);
		draw_w = view_w;
		draw_h = view_h;
	}
}
