/*
 * Renders an app label into a fixed 128x32 ARGB bitmap over a themed background. Text size,
 * horizontal padding, text color and the background drawable are read once in the constructor.
 * Text that fits is centered and the background hugs it. Longer text starts at the left padding,
 * is cut where it overflows the padded width, and is clipped to the padding.
 */
package uistore.fieldsystem.final_launcher.drawer.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import uistore.fieldsystem.final_launcher.ThemeManager;

public class GLAppLabelFactory {

	public static final int LABEL_BMP_W = 128;
	public static final int LABEL_BMP_H = 32;

	private final float text_size;
	private final float padding_h;
	private final float padding_v;
	private final int label_color;
	private final Drawable label_bg;

	private static final String INVALID_LABEL = "?";

	/**
	 * Null or empty labels become "?". Newlines become spaces and then all spaces are removed, so
	 * "Mail App" is drawn as "MailApp".
	 */
	protected Bitmap create(String label) {

		// check label.
		if (label == null || label.length() <= 0) {
			label = INVALID_LABEL;
		}
		label = label.replace('\n', ' ');
		label = label.replaceAll(" ", "");

		// create paint.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(label_color);
		paint.setTextSize(text_size);

		// calculate label rect.
		Rect rect = new Rect();
		paint.getTextBounds(label, 0, label.length(), rect);

		// create canvas.
		Bitmap bmp = Bitmap
				.createBitmap(LABEL_BMP_W, LABEL_BMP_H, Bitmap.Config.ARGB_8888);

		// cut label string.
		float current = 0.0f;
		int limit = 0;
		float[] widths = new float[label.length()];
		paint.getTextWidths(label, widths);
		// Finds the first character at which the running width reaches the padded width, and
		// drawing stops before it; if nothing overflows, limit stays 0 and becomes the whole
		// length.
		for (int index = 0; index < widths.length; index++) {
			current += widths[index];
			if (current >= LABEL_BMP_W - padding_h * 2) {
				limit = index;
				break;
			}
		}
		if (limit == 0) {
			limit = label.length();
		}

		// draw bg.
		float left = 0;
		// Example: 60 px of text with padding_h 8 fits within 112, so left is 34 and the
		// background spans x 26 to 102.
		if (rect.width() <= LABEL_BMP_W - (int) (padding_h * 2)) {
			left = (LABEL_BMP_W - rect.width()) / 2.0f;
			label_bg.setBounds((int) (left - padding_h), 0, (int) (left
					+ padding_h + rect.width()), LABEL_BMP_H);
		} else {
			left = padding_h;
			label_bg.setBounds(0, 0, LABEL_BMP_W, LABEL_BMP_H);
		}

		// draw label.
		float bottom = (LABEL_BMP_H - rect.top) / 2.0f;
		// rect.top is negative for glyphs above the baseline, so a top of -15 puts the baseline at
		// (32 + 15) / 2 = 23.5, roughly centering the text.
		Canvas canvas = new Canvas(bmp);
		label_bg.draw(canvas);
		canvas.clipRect(padding_h, 0, LABEL_BMP_W - padding_h, LABEL_BMP_H);
		canvas.drawText(label, 0, limit, left, bottom, paint);

		return bmp;
	}

	protected GLAppLabelFactory(Context context) {
		Context app_context = context.getApplicationContext();
		ThemeManager manager = ThemeManager.getInstance();
		this.text_size = 20.0f;
		this.padding_h = manager
				.getDimension(app_context, "app_label_bg_padding_h");
		this.padding_v = manager
				.getDimension(app_context, "app_label_bg_padding_v");
		this.label_color = manager.getColor(app_context, "app_label_text");
		this.label_bg = manager.getDrawable(app_context, "theme_app_label_bg");
	}
}
