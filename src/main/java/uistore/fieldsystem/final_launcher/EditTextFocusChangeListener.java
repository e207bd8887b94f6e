/*
 * Hides the soft keyboard for the view's window when the view loses focus; gaining focus does
 * nothing.
 */
package uistore.fieldsystem.final_launcher;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class EditTextFocusChangeListener implements View.OnFocusChangeListener {
	@Override
	public void onFocusChange(View view, boolean has_focus) {
		Context context = view.getContext().getApplicationContext();
		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(has_focus == false)
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
