/*
 * Base for textures used by the GL drawer. The constructor generates a texture name, binds it on
 * unit 0 and uploads the bitmap as level 0 with linear filtering; it then records the id and the
 * bitmap size. Subclasses supply UV setup, placement and drawing, and delete releases the texture
 * name. All of these run against the GL context given to them.
 */
package uistore.fieldsystem.final_launcher.drawer.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLBaseTexture {

	private final int id;
	private final int width;
	private final int height;

	public final int getId() {
		return this.id;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public abstract void setUv(final int u, final int v, final int w,
			final int h);

	public abstract void setPosition(final int screen_w, final int screen_h,
			final int x, final int y, final int w, final int h);

	public abstract void draw(GL10 gl);

	public final void delete(GL10 gl) {
		gl.glDeleteTextures(1, new int[] { this.id }, 0);
	}

	protected GLBaseTexture(GL10 gl, Bitmap img) {
		int[] tex_ids = new int[1];
		gl.glGenTextures(1, tex_ids, 0);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex_ids[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, img, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		this.id = tex_ids[0];
		this.width = img.getWidth();
		this.height = img.getHeight();
	}
}
