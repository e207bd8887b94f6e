/*
 * Shows one drawer tab's apps as a grid. A CursorLoader reads rows from the apps table, using the
 * selection, selection args and sort order held in the fragment's arguments, and hands them to a
 * CursorAdapter. The adapter builds one cell per row, sized to a fixed share of the grid height,
 * and fills in its id, icon URI and label. Outside manager mode a tap launches the app and a long
 * press starts a drag through MainActivity; in manager mode the icons animate, an app-manager
 * button opens AppManagerActivity, and a short hold starts a drag. onCreate must run before
 * onCreateView, because the adapter handed to the grid is created there.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.activities.AppManagerActivity;

public class DrawerGridFragment extends BaseGridFragment
	implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Argument keys read by onCreateLoader; reload passes the fragment's own arguments bundle, so
	 * these are set there.
	 */
	protected static final String ARG_KEY_SELECTION = "arg_key_selection";
	protected static final String ARG_KEY_SELECTION_ARGS = "arg_key_selection_args";
	protected static final String ARG_KEY_ORDER = "arg_key_order";
	/**
	 * Milliseconds a manager-mode press must be held, without too much downward movement, before a
	 * drag starts.
	 */
	private static final long MANAGED_DRAG_DELAY = 200;
	/**
	 * Delay in milliseconds before the first scroll step after post.
	 */
	private static final long AUTO_SCROLL_START = 2500;
	private DrawerAdapter adapter;
	
	/**
	 * Scrolls the grid by getAxis() pixels each run and reposts itself after getDelay() for as
	 * long as isScrolling() stays true.
	 */
	private static class GridAutoScroller extends Utility.AutoScroller {

		private final GridView gridView;

		@Override
		public void run() {
			if(isScrolling()) {
				// A duration of 0 makes each step jump at once rather than animate.
				gridView.smoothScrollBy(getAxis(), 0);
				gridView.getHandler().postDelayed(this, getDelay());
			}
		}

		@Override
		protected void post() {
			gridView.getHandler().postDelayed(this, AUTO_SCROLL_START);
		}

		protected GridAutoScroller(GridView gridView) {
			this.gridView = gridView;
		}
	}
	
	/**
	 * One adapter serves every cell, so its touch and click listeners find the cell's data through
	 * the holder stored in the view tag.
	 */
	private static class DrawerAdapter extends CursorAdapter implements View.OnTouchListener, View.OnClickListener {
		
		private final DrawerGridFragment fragment;
		/**
		 * Every cell inflated by newView, recycled or visible, so setDrawerManagerMode can update
		 * all of them; entries are only added.
		 */
		private final List<View> views;
		private final int rows;
		private final int slop;
		private final LayoutInflater inflater;
		/**
		 * Y of the last ACTION_DOWN, shared by all cells because they share this listener.
		 */
		private float startY;
		
		@Override
		public void onClick(View v) {
			// The app-manager button's parent is expected to be the cell whose tag newView set.
			View parent = (View) v.getParent();
			Utility.MainItemViewHolder holder = (Utility.MainItemViewHolder) parent.getTag();
			Intent intent = new Intent(fragment.getActivity(), AppManagerActivity.class)
				.putExtra("ex_app_id", holder.id);
			// Defaults to tab 0 when the fragment has no arguments.
			int tabId = 0;
			Bundle args = fragment.getArguments();
			if(args != null)
				tabId = args.getInt("arg_key_id");
			intent.putExtra("ex_tab_id", tabId);
			fragment.startActivity(intent);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			// Outside manager mode this returns false, leaving taps and long presses to the grid's
			// item listeners.
			if(fragment.isDrawerManagerMode()) {
				Utility.MainItemViewHolder holder = (Utility.MainItemViewHolder) v.getTag();
				GridView gridView = fragment.gridView;
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN: 
					startY = event.getY();
					// Consuming DOWN makes the later MOVE and UP events of this gesture reach this
					// listener.
					consumed = true;
					break;
				case MotionEvent.ACTION_MOVE: 
					// The distance is signed, so upward movement always passes the check. With
					// slop 16, a 5px downward move after 250ms starts a drag, while a 20px
					// downward move does not.
					float dis = event.getY() - startY;
					long time = event.getEventTime() - event.getDownTime();
					if(dis < slop && time > MANAGED_DRAG_DELAY) {
						((MainActivity) fragment.getActivity())
							.beginDragging(R.id.drag_drawer_item, holder.id, v);
						// Keeps the grid from taking the gesture over as a scroll while the drag
						// runs.
						gridView.requestDisallowInterceptTouchEvent(true);
						consumed = true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Lets the grid intercept touches again once the gesture ends.
					gridView.requestDisallowInterceptTouchEvent(false);
					startY = 0;
					break;
				}
			}
			return consumed;
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			Utility.MainItemViewHolder holder = (Utility.MainItemViewHolder) view.getTag();
			holder.id = cursor.getInt(cursor.getColumnIndex("_id"));
			holder.icon.setImageURI(
				Uri.parse(
					cursor.getString(cursor.getColumnIndex("_data"))
				)
			);
			holder.label.setText(
				cursor.getString(cursor.getColumnIndex("apps_table_col_label"))
			);
			// isBound true sets the button's visibility without a fade, so a recycled cell matches
			// the current mode at once.
			fragment.proceedManagerModeAnimation(view, true);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_main, parent, false);
			// The cell height is an even share of the grid height, for example 1200px / 4 rows =
			// 300px.
			int itemH = parent.getHeight() / rows;
			AbsListView.LayoutParams gridParams = 
				new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemH);
			view.setLayoutParams(gridParams);
			view.setOnTouchListener(this);
			Utility.MainItemViewHolder holder = new Utility.MainItemViewHolder(view);
			holder.setIconSize(Utility.getDrawerIconSize(context));
			holder.appManager.setOnClickListener(this);
			holder.reflectCurrentTheme(context);
			view.setTag(holder);
			// If icon, label and spacing fit (for example 144 + 36 + 8 = 188 < 300), the label
			// moves up to sit below the icon instead of at the cell bottom.
			int neededH = 
				Utility.getDrawerIconSize(context) + 
				context.getResources().getDimensionPixelSize(R.dimen.label_size) + 
				context.getResources().getDimensionPixelSize(R.dimen.label_space);
			if(neededH < itemH) {
				RelativeLayout.LayoutParams itemParams = 
					(RelativeLayout.LayoutParams) holder.label.getLayoutParams();
				// A value of 0 removes the ALIGN_PARENT_BOTTOM rule.
				itemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				itemParams.addRule(RelativeLayout.BELOW, holder.iconFrame.getId());
			}
			views.add(view);
			return view;
		}

		public DrawerAdapter(DrawerGridFragment fragment, Cursor c) {
			// Starts without a cursor and without auto-requery; onLoadFinished supplies the data.
			super(fragment.getActivity(), c, false);
			this.fragment = fragment;
			this.views = new ArrayList<View>();
			this.rows = Utility.getDrawerGridRows(mContext);
			this.slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
			this.inflater = 
				(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
	}
	
	private GridView gridView;
	
	@Override
	public boolean onDragged(int target, int id, int x, int y) {
		return false;
	}

	@Override
	public boolean onDropped(int target, int id, int x, int y) {
		return false;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, 
		View view, int position, long id) {
		boolean consumed = false;
		// In manager mode the press is left alone, because onTouch starts the drag itself.
		if(!isDrawerManagerMode()) {
			// getItem returns the adapter's cursor moved to this position.
			Cursor cursor = (Cursor) adapter.getItem(position);
			int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
			((MainActivity) getActivity())
				.beginDragging(R.id.drag_drawer_item, itemId, view);
			DrawerGridListener listener = getDrawerGridListener();
			if(listener != null)
				listener.onDrawerAppLongClicked();
			consumed = true;
		}
		return consumed;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!isDrawerManagerMode()) {
			Cursor cursor = (Cursor) adapter.getItem(position);
			int appId = cursor.getInt(cursor.getColumnIndex("_id"));
			DrawerProvider.AppsTable.launchApp(getActivity(), appId);
		}
	}
	
	/**
	 * With no arguments, every row is queried in the provider's default order.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String order = null;
		String selection = null;
		String[] selectionArgs = null;
		if(args != null) {
			order = args.getString(ARG_KEY_ORDER);
			selection = args.getString(ARG_KEY_SELECTION);
			selectionArgs = args.getStringArray(ARG_KEY_SELECTION_ARGS);
		}
		return new CursorLoader(getActivity(), DrawerProvider.AppsTable.CONTENT_URI, 
			null, selection, selectionArgs, order);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		// swapCursor hands back the previous cursor without closing it, so it is closed here.
		Cursor old = adapter.swapCursor(c);
		if(old != null && !old.isClosed())
			old.close();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null empties the grid and closes the previous cursor.
		onLoadFinished(loader, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new DrawerAdapter(this, null);
		// Starts the load as soon as the adapter exists, before any view is built.
		reload();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drawer_grid, container, false);
		gridView = (GridView) view.findViewById(R.id.drawer_grid);
		gridView.setNumColumns(Utility.getDrawerGridColumns(getActivity()));
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void reload() {
		// restartLoader drops any earlier load, so changed arguments take effect.
		getLoaderManager().restartLoader(0, getArguments(), this);
	}
	
	@Override
	protected void setDrawerManagerMode(boolean isManagerMode) {
		super.setDrawerManagerMode(isManagerMode);
		// The adapter is null until onCreate, so a mode change before then only updates the base
		// state.
		if(adapter != null) {
			// isBound false lets existing cells fade the button in or out.
			for(View view : adapter.views)
				proceedManagerModeAnimation(view, false);
		}
	}
	
	private void proceedManagerModeAnimation(View view, boolean isBound) {
		boolean isManagerMode = isDrawerManagerMode();
		Utility.MainItemViewHolder holder = (Utility.MainItemViewHolder) view.getTag();
		if(isManagerMode) {
			Animation anim = AnimationUtils.loadAnimation(
				view.getContext(), R.anim.drawer_managing);
			// The cast truncates toward zero, giving an offset of -4 to 4 ms (0.93 → 4.3 → 4, 0.02
			// → -4.8 → -4), so cells drift out of step.
			long add = (long) (Math.random() * 10 - 5);
			anim.setDuration(anim.getDuration() + add);
			holder.icon.startAnimation(anim);
		} else {
			holder.icon.setAnimation(null);
		}
		if(isManagerMode) {
			// With no activity there is no context for a fade, so visibility is set directly.
			if(isBound || getActivity() == null) {
				holder.appManager.setVisibility(View.VISIBLE);
			} else {
				Animation anim = AnimationUtils.loadAnimation(
					getActivity(), android.R.anim.fade_in);
				holder.appManager.setVisibility(View.VISIBLE);
				holder.appManager.startAnimation(anim);
			}
		} else {
			if(isBound || getActivity() == null) {
				holder.appManager.setVisibility(View.GONE);
			} else {
				Animation anim = AnimationUtils.loadAnimation(
					getActivity(), android.R.anim.fade_out);
				// The listener receives the end of the fade, so visibility is left to it rather
				// than set here.
				anim.setAnimationListener(
					new Utility.ViewCloseAnimListener(holder.appManager));
				holder.appManager.startAnimation(anim);
			}
		}
	}
	
}
