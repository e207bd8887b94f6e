/*
 * Draws a bitmap texture as a quad made of four vertices, held in direct float buffers and drawn
 * as a triangle strip. setUv turns a pixel rectangle of the texture into normalized texture
 * coordinates. setPosition turns a pixel rectangle on the surface into clip-space coordinates with
 * y flipped. The constructor sets both to the whole texture, and draw binds the texture and
 * submits the two arrays.
 */
package uistore.fieldsystem.final_launcher.drawer.gl;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGLのテクスチャを管理するクラス(汎用)
 */
public class GLTexture extends GLBaseTexture {

	private FloatBuffer uv = null;
	private FloatBuffer vertex = null;

	/**
	 * OpenGL ESのテクスチャを生成する
	 *
	 * @param gl GL10のインスタンス
	 * @param bitmap テクスチャとなるBitmapのインスタンス
	 */
	protected GLTexture(final GL10 gl, final Bitmap bitmap) {
		super(gl, bitmap);
		setUv(0, 0, 0, 0);
		setPosition(0, 0, 0, 0, 0, 0);
	}

	/**
	 * float配列をBufferに変換する
	 *
	 * @param array float配列
	 * @return FloatBuffer
	 */
	private static FloatBuffer floatArrayToBuffer(final float[] array) {
		// Four bytes per float in native byte order, as GL pointer calls need; the position is
		// reset so that GL reads from the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(array).position(0);
		return buffer;
	}

	/*
	 * (非 Javadoc)
	 * @see uistore.fieldsystem.final_launcher.drawer.gl.GLBaseTexture#draw(javax.microedition.khronos.opengles.GL10)
	 */
	@Override
	public void draw(final GL10 gl) {
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, getId());
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uv);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertex);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/*
	 * (非 Javadoc)
	 * @see uistore.fieldsystem.final_launcher.drawer.gl.GLBaseTexture#setUv(int, int, int, int)
	 */
	@Override
	public void setUv(final int u, final int v, final int w, final int h) {
		// A width or height of zero means the full texture; for example, a 128-wide texture with u
		// 32 and w 64 gives left 0.25 and right 0.75.
		final int uv_w = w == 0 ? getWidth() : w;
		final int uv_h = h == 0 ? getHeight() : h;
		final float left = (float) u / getWidth();
		final float top = (float) v / getHeight();
		final float right = (float) (u + uv_w) / getWidth();
		final float bottom = (float) (v + uv_h) / getHeight();
		// The vertices are ordered top-left, bottom-left, top-right, bottom-right to match the
		// vertex array and the triangle strip.
		final float[] uvs = { left, top, left, bottom, right, top, right,
				bottom };
		uv = floatArrayToBuffer(uvs);
	}

	/*
	 * (非 Javadoc)
	 * @see uistore.fieldsystem.final_launcher.drawer.gl.GLBaseTexture#setPosition(int, int, int, int, int,
	 * int)
	 */
	@Override
	public void setPosition(final int surface_w, final int surface_h,
			final int x, final int y, final int w, final int h) {
		final int draw_w = w == 0 ? getWidth() : w;
		final int draw_h = h == 0 ? getHeight() : h;
		// A surface size of zero falls back to the drawn size, so the quad fills the range from -1
		// to 1.
		final int view_w = surface_w == 0 ? draw_w : surface_w;
		final int view_h = surface_h == 0 ? draw_h : surface_h;

		// Maps pixels to the range -1 to 1; for example, x 120 and width 240 on a 480-wide surface
		// give left -0.5 and right 0.5.
		final float left = ((x) / (float) view_w) * 2 - 1;
		final float top = ((y) / (float) view_h) * 2 - 1;
		final float right = ((x + draw_w) / (float) view_w) * 2 - 1;
		final float bottom = ((y + draw_h) / (float) view_h) * 2 - 1;

		// Y is negated because screen rows grow downward while clip-space y grows upward.
		final float[] vertexes = { left, -top, 0f, left, -bottom, 0f, right,
				-top, 0f, right, -bottom, 0f };
		vertex = floatArrayToBuffer(vertexes);
	}
}
