package uistore.fieldsystem.final_launcher.drawer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import uistore.fieldsystem.final_launcher.BaseFragment;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;

/**
 * The fragment to apply name to a new tab which is needed to be created,
 * instantiated within the drawer activity.
 */
public class TabEditorFragment extends BaseFragment implements View.OnKeyListener, View.OnClickListener, View.OnTouchListener  {
	/**
	 * Implemented by the hosting activity to receive the result of the editor.
	 */
	public interface TabEditorListener {
		/**
		 * Called when a tab should be created.
		 * 
		 * @param label - Name of a tab.
		 */
		void onEditingDecided(String label);
		/**
		 * Called when a creation request is cancelled.
		 */
		void onEditingCanceled();
	}


	/**
	 * The callback provider.
	 */
	private TabEditorListener listener = null;

	/**
	 * EditText to edit and preview a label of a tab.
	 */
	private EditText editText;
	/**
	 * Button to decide a tab and emit callback.
	 */
	private Button btnDecide;
	/**
	 * Button to cancel creating tab and emit callback.
	 */
	private Button btnCancel;

	/**
	 * Tracks whether the editor is shown; open() and close() use it to ignore repeated calls.
	 */
	private boolean isOpened;

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_editor_decide:
			// The label is passed as typed and may be empty; the editor stays open, and closing it
			// is left to the listener.
			if (listener != null) listener.onEditingDecided(editText.getEditableText().toString());
			break;
			
		case R.id.tab_editor_cancel:
			if (listener != null) listener.onEditingCanceled();
			break;

		}		
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Cancel all TOUCH events if this is opened.
		return isOpened;
	}
	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Acts only on key release so a single Enter press decides once, not on both down and
			// up.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onClick(btnDecide);
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public boolean onBackPressed() {
		// Close tab editor if opened.
		if (isOpened) {
			close();
			return true;
		}
		return false;
	}


	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement the listener, clicks are silently ignored.
		if (activity instanceof TabEditorListener) listener = (TabEditorListener)activity;
	}
	

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Make this view as top-most to consume all touch events within the window.
		if (container != null) container.setOnTouchListener(this);
		
		final View v = inflater.inflate(R.layout.fragment_tab_editor, container, false);
		
		// Update a child editor view.
		editText = (EditText)v.findViewById(R.id.tab_editor_edit);
		editText.setOnKeyListener(this);
		// Update a child decide view.
		btnDecide = (Button)v.findViewById(R.id.tab_editor_decide);
		btnDecide.setOnClickListener(this);
		// Update a child cancel view.
		btnCancel = (Button)v.findViewById(R.id.tab_editor_cancel);
		btnCancel.setOnClickListener(this);
		
		return v;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starts hidden and closed; open() makes it visible.
		getView().setVisibility(View.GONE);
		isOpened = false;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		final ThemeManager tm = ThemeManager.getInstance();
		// Themed drawables are reapplied on each resume so a theme change is picked up on return.
		getView().findViewById(R.id.tab_editor_root).setBackgroundDrawable(tm.getDrawable(getActivity(), "tab_add_bg"));
		editText.setBackgroundDrawable(tm.getDrawable(getActivity(), "theme_drawer_editor_box_bg"));
		btnDecide.setBackgroundDrawable(tm.getDrawable(getActivity(), "theme_drawer_editor_button_decide"));
		btnCancel.setBackgroundDrawable(tm.getDrawable(getActivity(), "theme_drawer_editor_button_cancel"));
	}
	

	/*-------------------------------------------*/


	/**
	 * Utility to set default label of a new tab.
	 * 
	 * @param defLabel - Default label which has number of tabs in drawer.
	 */
	protected void setDefaultLabel(String defLabel) {
		editText.setText(defLabel);
	}


	protected boolean isOpened() {
		return isOpened;
	}
	

	/**
	 * Utility to get ready to obtain label from a user.
	 */
	protected void open() {
		// A second open() while already open would restart the animation and reset focus.
		if (!isOpened) {
			isOpened = true;
			
			final View v = getView();
			final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_editor_open);
			anim.setAnimationListener(new OpenAnimListener(editText));
			// Must be visible before the animation starts or the animation would not be seen.
			v.setVisibility(View.VISIBLE);
			v.startAnimation(anim);	
		}
	}
	
	
	/**
	 * Utility to teardown for re-use editor after animation.
	 */
	protected void close() {
		if (isOpened) {
			// Cleared immediately so touches and Back pass through while the close animation runs.
			isOpened = false;
			
			final View v = getView();
			final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_editor_close);
			anim.setAnimationListener(new CloseAnimListener(v, editText));
			v.startAnimation(anim);
		}
	}
	
	
	/*-------------------------------------------*/
	
	
	/**
	 * The simple animation listener to enable software keyboard just after open animation.
	 */
	private static class OpenAnimListener implements Animation.AnimationListener {
		/**
		 * The actual editor to be focused.
		 */
		private final EditText editText;
		
		
		private OpenAnimListener(EditText editText) {
			this.editText = editText;
		}
		
		
		@Override
		public void onAnimationEnd(Animation animation) {
			editText.requestFocus();
			final InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is shown only after the animation so focus lands on the editor in its
			// final position.
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}


		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public void onAnimationStart(Animation animation) {}
	}
	

	/**
	 * The animation listener to hide preivously shown soft keyboard.
	 */
	private static class CloseAnimListener extends Utility.ViewCloseAnimListener {
		private final EditText editText;

		
		private CloseAnimListener(final View view, final EditText editText) {
			super(view);
			this.editText = editText;
		}
		
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The superclass handles the view, per its name, before the text is cleared and the
			// keyboard hidden.
			super.onAnimationEnd(animation);
			
			// Delete current content of editor.
			editText.setText(null);
			
			// Hide current software keyboard.
			final InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
