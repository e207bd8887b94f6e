package uistore.fieldsystem.final_launcher;

import android.graphics.drawable.Drawable;

/**
 * Entry of a list dialog: label and icon shown, action run when chosen.
 */
public class ListDialogItem {
	/**
	 * All three start null and stay null until their setter is called.
	 */
	private CharSequence label = null;
	private Drawable icon = null;
	private Action action = null;

	public CharSequence getLabel() {
		return label;
	}

	public void setLabel(CharSequence label) {
		this.label = label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
}
