/*
 * Runs the Action of the list entry at the clicked index, doing nothing when that entry has none.
 * The list must share its indexes with the one shown in the dialog, for example the list given to
 * ListDialogAdapter.
 */
package uistore.fieldsystem.final_launcher;

import android.content.DialogInterface;

import java.util.List;

public class ListDialogListener implements DialogInterface.OnClickListener {
	private final List<ListDialogItem> item;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Action action = item.get(which).getAction();
		if(action != null)
			action.execute();
	}
	
	public ListDialogListener(List<ListDialogItem> item) {
		this.item = item;
	}
}
