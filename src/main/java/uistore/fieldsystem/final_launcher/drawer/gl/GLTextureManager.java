/*
 * A lazily created singleton that chooses which texture class createTexture builds. On the first
 * call the mode is still NO_CHECK, so it reads the GL extension and renderer strings, stores the
 * chosen mode and calls itself once more. Later calls build GLTexture, GLTextureEx, or GLTextureEx
 * with the Mali flag, according to the stored mode, which then stays fixed for the life of the
 * instance.
 */
package uistore.fieldsystem.final_launcher.drawer.gl;

import android.graphics.Bitmap;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGLのテクスチャクラス生成する
 */
public class GLTextureManager {

	private static final int MODE_NO_CHECK = 0;
	private static final int MODE_DEFAULT = 1;
	private static final int MODE_EXTENSION = 2;
	private static final int MODE_MALI_VDP = 3;
	private static GLTextureManager instance = null;

	private int texture_mode = MODE_NO_CHECK;

	/**
	 * コンストラクタ
	 */
	private GLTextureManager() {
	}

	/**
	 * GLTextureManagerのインスタンスを返す
	 *
	 * @return GLTextureManagerのインスタンス
	 */
	protected static GLTextureManager getInstance() {
		// Created on the first call and shared by every caller after that.
		if (instance == null) {
			instance = new GLTextureManager();
		}
		return instance;
	}

	/**
	 * 実機の性能を調べて適切なGLTextureのインスタンスを返す
	 *
	 * @param gl GL10のインスタンス
	 * @param bitmap テクスチャとなるBitmapのインスタンス
	 * @return GLBaseTexture(GLTextureorGLTextureEx)のインスタンス
	 */
	protected GLBaseTexture createTexture(final GL10 gl, final Bitmap bitmap) {
		GLBaseTexture texture;
		switch (texture_mode) {
		case MODE_DEFAULT:
			texture = new GLTexture(gl, bitmap);
			break;
		case MODE_EXTENSION:
			texture = new GLTextureEx(gl, bitmap, false);
			break;
		case MODE_MALI_VDP:
			texture = new GLTextureEx(gl, bitmap, true);
			break;
		default:
			texture_mode = getTextureMode(gl);
			texture = createTexture(gl, bitmap);
			break;
		}
		return texture;
	}

	/**
	 * 使用するテクスチャモードを返す
	 *
	 * @param gl GL10
	 * @return 使用するテクスチャモード
	 *         MODE_DEFAULT or MODE_EXTENSION or MODE_MALI_VDP
	 */
	private int getTextureMode(final GL10 gl) {
		int texture_mode;

		// OpenGL拡張の判別
		String check_str = gl.glGetString(GL10.GL_EXTENSIONS);
		// A substring test on the extension list, so any extension name containing "draw_texture"
		// enables the extension path.
		final boolean is_extension = check_str.contains("draw_texture");

		// GPUの判別
		check_str = gl.glGetString(GL10.GL_RENDERER);
		// A renderer string containing "Mali" counts only when the extension is also present.
		final boolean is_mali = is_extension && check_str.contains("Mali");

		// モードの判別
		if (is_extension && is_mali) {
			Log.i("GLTextureManager", "Texture Mode: MALI_VDP");
			texture_mode = MODE_MALI_VDP;
		} else if (is_extension) {
			Log.i("GLTextureManager", "Texture Mode: EXTENSION");
			texture_mode = MODE_EXTENSION;
		} else {
			Log.i("GLTextureManager", "Texture Mode: DEFAULT");
			texture_mode = MODE_DEFAULT;
		}

		return texture_mode;
	}
}
