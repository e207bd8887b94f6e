/*
 * A Button that acts as a drawer tab with a top icon, carrying an id, flags and an order that
 * other drawer code sets and reads. Selecting a tab deselects its siblings, shows its icon at full
 * alpha and uses the theme's selected text color. Unselected tabs use about half alpha and the
 * default color.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;

public class DrawerTab extends Button {
	
	private int tabId = 0;
	private int flags = 0;
	private int order = 0;

	public DrawerTab(Context context) {
		super(context);
	}

	public DrawerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setSelected(boolean selected) {
		// setTabIcon must have been called first, since both branches change the top icon's alpha.
		ThemeManager tm = ThemeManager.getInstance();
		if(selected) {
			getTabIcon().setAlpha(255);
			setTextColor(
				tm.getColor(getContext(), "drawer_tab_text_selected"));
			// The parent must be a ViewGroup. Sibling tabs take the unselected branch, so clearing
			// them does not loop back here.
			ViewGroup parent = (ViewGroup) getParent();
			int childCount = parent.getChildCount();
			for(int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				if(child != this)
					child.setSelected(false);
			}
		} else {
			getTabIcon().setAlpha(127);
			setTextColor(
				tm.getColor(getContext(), "drawer_tab_text_default"));
		}
		super.setSelected(selected);
	}

	protected int getTabId() {
		return tabId;
	}

	protected int getTabFlags() {
		return flags;
	}

	protected int getTabOrder() {
		return order;
	}
	
	protected Drawable getTabIcon() {
		// Index 1 is the top compound drawable, which setTabIcon fills.
		return getCompoundDrawables()[1];
	}

	protected void setTabId(int tabId) {
		this.tabId = tabId;
	}

	protected void setTabFlags(int flags) {
		this.flags = flags;
	}

	protected void setTabOrder(int order) {
		this.order = order;
	}
	
	protected void setTabIcon(Drawable icon) {
		// Mutating gives this tab its own drawable state, so alpha changes do not reach other
		// users of the same drawable.
		icon = icon.mutate();
		int iconSize = getResources().
			getDimensionPixelSize(R.dimen.drawer_tab_icon_size);
		// setCompoundDrawables draws only with explicit bounds, so the icon is sized to the square
		// dimension first.
		icon.setBounds(0, 0, iconSize, iconSize);
		setCompoundDrawables(null, icon, null, null);
	}
	
}
