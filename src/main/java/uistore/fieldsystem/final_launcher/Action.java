/*
 * Single-method callback that ListDialogListener runs when the list entry holding it is chosen.
 */
package uistore.fieldsystem.final_launcher;

public interface Action {
	public void execute();
}
