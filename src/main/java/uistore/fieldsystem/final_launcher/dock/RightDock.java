/*
 * A vertical dock for the right edge, using the act_main_right layout and the theme's dock_bgv
 * image unchanged, where LeftDock mirrors it.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.content.Context;
import android.graphics.drawable.Drawable;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;

public class RightDock extends VerticalDock
{
	@Override
	public Drawable getBackgroundDrawable(Context ctx)
	{
		Drawable bg = ThemeManager.getInstance().getDrawable(ctx,"dock_bgv");
		return bg;
	}
	public RightDock(MainActivity activity,int docks_num)
	{
		super(activity,docks_num,R.layout.act_main_right);
	}
}
