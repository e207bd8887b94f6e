/*
 * A vertical dock for the left edge, using the act_main_left layout and a background made from the
 * theme's dock_bgv image mirrored horizontally.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;

public class LeftDock extends VerticalDock
{
	@Override
	public Drawable getBackgroundDrawable(Context ctx)
	{
		Drawable bg_pre = ThemeManager.getInstance().getDrawable(ctx,"dock_bgv");
		Matrix matrix = new Matrix();
		// Scaling x by -1 flips the image left to right. The theme drawable must be a
		// BitmapDrawable for the cast below.
		matrix.preScale(-1.0f,1.0f);
		Bitmap bitmap = Bitmap.createBitmap(((BitmapDrawable)(bg_pre)).getBitmap(),0,0,bg_pre.getIntrinsicWidth(),bg_pre.getIntrinsicHeight(),matrix,true);
		Drawable bg = new BitmapDrawable(bitmap);
		return bg;
	}
	public LeftDock(MainActivity activity,int docks_num)
	{
		super(activity,docks_num,R.layout.act_main_left);
	}
}
