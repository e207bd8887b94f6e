package uistore.fieldsystem.final_launcher.drawer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import uistore.fieldsystem.final_launcher.BaseFragment;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;

/**
 * The fragment to manage every tab's special details.
 */
public class TabManagerFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemClickListener {
	/**
	 * Implemented by the hosting activity to act on the chosen function for the current tab.
	 */
	public interface TabManagerListener {
		/**
		 * Called when a manager item is clicked.
		 * 
		 * @param item - Name of selected function.
		 * @param tabId - _ID of the corresponding tab.
		 * @param tabLabel - Name of the corresponding tab.
		 */
		void onManagerItemClicked(String item, int tabId, String tabLabel);
	}
	

	/**
	 * The callback provider.
	 */
	private TabManagerListener listener = null;
	
	/**
	 * The id of tab to manage.
	 */
	private int currentTabId;
	/**
	 * The name of tab to manage.
	 */
	private String currentTabLabel = null;

	/**
	 * Tracks whether the manager is shown; guards open(), close(), Back and touch handling.
	 */
	private boolean isOpened;

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consume all TOUCH events while opened.
		return isOpened;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String item = (String)parent.getItemAtPosition(position);
		// The id and label are those of the most recent setTab call; before any call, the label is
		// null and the id is 0.
		if (listener != null) listener.onManagerItemClicked(item, currentTabId, currentTabLabel);
	}
	
	
	@Override
	public boolean onBackPressed() {
		// Close tab manager if opened.
		if (isOpened) {
			close();
			return true;
		}
		return false;
	}


	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TabManagerListener) listener = (TabManagerListener)activity;
	}


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Make this view as top-most to consume all touch events within the window.
		if (container != null) container.setOnTouchListener(this);

		final View v = inflater.inflate(R.layout.fragment_tab_manager, container, false);
		
		// Set listener to item list.
		final ListView list = (ListView)v.findViewById(R.id.tab_manager_list);
		list.setOnItemClickListener(this);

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
		final View v = getView().findViewById(R.id.tab_manager_root);
		// Theme drawables and colours are reapplied on each resume so theme changes take effect.
		v.setBackgroundDrawable(tm.getDrawable(getActivity(), "window_frame"));
		final ImageView ivBg = (ImageView)getView().findViewById(R.id.tab_manager_bg);
		ivBg.setImageDrawable(tm.getDrawable(getActivity(), "window_bg"));
		final View header = getView().findViewById(R.id.tab_manager_header);
		header.setBackgroundDrawable(tm.getDrawable(getActivity(), "window_header"));
		final TextView tvLabel = (TextView)getView().findViewById(R.id.tab_manager_label);
		tvLabel.setTextColor(tm.getColor(getActivity(), "drawer_tab_manager_header"));
	}


	/*-------------------------------------------*/
	

	protected boolean isOpened() {
		return isOpened;
	}
	

	protected void open() {
		if (!isOpened) {
			isOpened = true;
			
			final View v = getView();
			final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_manager_open);
			// Must be visible before the animation starts or the animation would not be seen.
			v.setVisibility(View.VISIBLE);
			v.startAnimation(anim);			
		}
	}
	
	
	protected void close() {
		if (isOpened) {
			// Cleared immediately so touches and Back pass through while the close animation runs.
			isOpened = false;
			
			final View v = getView();
			final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_manager_close);
			anim.setAnimationListener(new Utility.ViewCloseAnimListener(v));
			v.startAnimation(anim);
		}
	}
	
	
	/**
	 * Update manager views using desired DrawerTab information.
	 * 
	 * @param tab - The DrawerTab object which is needed to be set.
	 */
	protected void setTab(DrawerTab tab) {
		final int id = tab.getTabId();
		// Prefer the label stored in DB, falling back to the tab's own text.
		final Cursor c = getActivity().getContentResolver().query(DrawerProvider.TabsTable.CONTENT_URI, null, "_id == " + id, null, null);
		// With no matching row, the label falls back to the tab's text, which is cast to String.
		if (!c.moveToFirst()) {
			currentTabLabel = (String)tab.getText();
		} else {
			currentTabLabel = c.getString(c.getColumnIndex("tabs_table_col_label"));
		}
		// The cursor is closed here; the label is a copied string, so the cursor is not needed
		// afterwards.
		if (!c.isClosed()) c.close();

		final ImageView iv = (ImageView)getView().findViewById(R.id.tab_manager_icon);
		final TextView tvLabel = (TextView)getView().findViewById(R.id.tab_manager_label);
		final ListView lvItems = (ListView)getView().findViewById(R.id.tab_manager_list);

		// Make change if this manager is opened and old tab is difference from new tab.
		if (isOpened && id != currentTabId) {
			// Change icon view first with 'fadeOut' animation.
			final Animation animFirst = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			animFirst.setAnimationListener(new ChangingAnimationListener(this, iv, tab.getTabIcon()));
			iv.startAnimation(animFirst);
			// Change label view first with 'fadeOut' animation.
			final Animation animSecond = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			animSecond.setAnimationListener(new ChangingAnimationListener(this, tvLabel, currentTabLabel));
			tvLabel.startAnimation(animSecond);
			// Change function view first with 'fadeOut' animation.
			final Animation animThird = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			animThird.setAnimationListener(new ChangingAnimationListener(this, lvItems, tab.getTabFlags()));
			lvItems.startAnimation(animThird);
		} else {
			setIcon(iv, tab.getTabIcon());
			setLabel(tvLabel, currentTabLabel);
			setFlags(lvItems, tab.getTabFlags());
		}
		
		// Stored last, because the comparison above needs the previous id.
		currentTabId = id;
	}


	/**
	 * Wrapping utility method which cast view to image view to set new icon.
	 * 
	 * @param view - Should be ImageView which allows setting bitmap image object.
	 * @param icon - Actual icon drawable which will be set.
	 */
	private void setIcon(View view, Drawable icon) {
		((ImageView)view).setImageBitmap(((BitmapDrawable)icon).getBitmap());
	}


	/**
	 * Wrapping utility method which cast view to text view to set new label.
	 * 
	 * @param view - Should be TextView which has setText() method.
	 * @param label - Actual label text which will be set.
	 */
	private void setLabel(View view, CharSequence label) {
		((TextView)view).setText(label);		
	}


	/**
	 * Wrapping utiltiy method which cast view to list view to set new function list.
	 * 
	 * @param view - Should be ListView which allows setting adapter object.
	 * @param flags - Actual flag value of which represents its own set of functions.
	 */
	private void setFlags(View view, int flags) {
		// The flags decide which function names appear; the last entry is shown as the footer.
		final List<String> list = DrawerProvider.TabsTable.getDrawerTabFunctions(getActivity(), flags);
		final FunctionAdapter adapter = new FunctionAdapter(getActivity(), list);
		((ListView)view).setAdapter(adapter);		
	}
	
	
	/*-------------------------------------------*/
	
	
	private static class ChangingAnimationListener implements Animation.AnimationListener {
		private final TabManagerFragment fragment;
		/**
		 * The actual view to be set.
		 */
		private final View view;
		/**
		 * The actual datum to be set.
		 */
		private final Object arg;
		
		
		/**
		 * The argument type must match the view: Integer for the list, Drawable for the icon, and
		 * CharSequence for the label.
		 */
		private ChangingAnimationListener(TabManagerFragment fragment, View view, Object arg) {
			this.fragment = fragment;
			this.view = view;
			this.arg = arg;
		}
		
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Dispatches on view id, so the listener only works for these three manager views.
			switch (view.getId()) {
			case R.id.tab_manager_list:
				fragment.setFlags(view, (Integer)arg);
				break;
				
			case R.id.tab_manager_icon:
				fragment.setIcon(view, (Drawable)arg);
				break;
				
			case R.id.tab_manager_label:
				fragment.setLabel(view, (CharSequence)arg);
				break;
			}
			
			// Start opposite animation after change animation.
			final Animation anim = AnimationUtils.loadAnimation(fragment.getActivity(), android.R.anim.fade_in);
			// Fades back in once the new content is set, completing the fade-out then fade-in
			// swap.
			view.startAnimation(anim);
		}


		@Override public void onAnimationRepeat(Animation animation) {}
		@Override public void onAnimationStart(Animation animation) {}	
	}


	private static class FunctionAdapter extends ArrayAdapter<String> {
		private final LayoutInflater inflater;
		private final int last;


		/**
		 * Item adapter simplified to adapt list of strings; the last item is styled as a footer.
		 */
		public FunctionAdapter(final Context context, final List<String> objects) {
			super(context, 0, objects);
			// Index of the footer item; an empty list gives -1, so no row is styled as the footer.
			this.last = objects.size() - 1;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.item_tab_manager, parent, false);
			}

			// Update child text view.
			final ThemeManager tm = ThemeManager.getInstance();
			final TextView child = (TextView)view;
			child.setText(getItem(position));
			if (position == last) {
				child.setTextColor(tm.getColor(getContext(), "drawer_tab_manager_footer"));
				// The drawable is mutated so each row gets its own state instead of sharing the
				// theme's instance.
				child.setBackgroundDrawable(tm.getDrawable(getContext(), "theme_drawer_tab_manager_footer_bg").mutate());
			} else {
				child.setTextColor(tm.getColor(getContext(), "drawer_tab_manager_item"));
				child.setBackgroundDrawable(tm.getDrawable(getContext(), "theme_drawer_tab_manager_item_bg").mutate());
			}

			return view;
		}
	}	
}
