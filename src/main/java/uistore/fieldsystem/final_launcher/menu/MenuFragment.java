/*
 * Shows a pop-up menu of buttons built from a MenuInfo, which collects items and styling and marks
 * itself changed on every edit. The hosting activity, if it implements MenuFragmentListener, fills
 * MenuInfo on resume and on open and hears button clicks. open calls update, which rebuilds the
 * buttons only when MenuInfo has changed and returns the item count; the menu opens only if that
 * count is above zero. A click on an item, Back, Home or a touch on the container closes the menu
 * with an animation.
 */
package uistore.fieldsystem.final_launcher.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uistore.fieldsystem.final_launcher.BaseFragment;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;

/**
 * メニューフラグメント
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	/**
	 * The button text size, passed to setTextSize with no unit, so it is read as scaled pixels.
	 */
	private static final float TEXT_SIZE = 11.0f;

	/**
	 * Made anew in each onAttach, so items added before a re-attach are lost.
	 */
	private MenuInfo menuInfo;
	private MenuFragmentListener listener;
	/**
	 * Set true in open and false in close; click, back and touch handling all depend on it.
	 */
	private boolean isOpened;
	/**
	 * The gap between each button's icon and its label, loaded in onActivityCreated.
	 */
	private int padding;

	/*
	 * Callback interface.
	 */
	public interface MenuFragmentListener {
		/**
		 * 各メニューより前回との差分があるか判断するための情報を作成する
		 * @param menuInfo
		 */
		public void onMenuFragmentResumed(MenuInfo menuInfo);

		/**
		 * メニューのアイテム(ボタン)をクリックした際に通知される
		 * @param id クリックしたボタンのID
		 */
		public void onMenuItemClicked(int id);

		/**
		 * メニューOpen時に呼ばれる
		 * @param menuInfo
		 */
		public void onMenuFragmentOpened(MenuInfo menuInfo);
	}

	/**
	 * 各メニューの表示項目を保持するクラス
	 */
	public static class MenuInfo {
		private final Context context;
		private final List<MenuItemInfo> itemList;
		/**
		 * 0 means "keep the Button's default color"; createMenuItemButton applies the color only
		 * when it is not 0.
		 */
		private int textColor = 0;
		private int headerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		private Drawable header = null;
		private Drawable menuBg = null;
		private Drawable itemBg = null;
		/**
		 * Starts true so the first update builds the views; every edit sets it again, and update
		 * clears it after a rebuild.
		 */
		private boolean isChanged = true;

		private MenuInfo(Context context) {
			super();
			this.context = context;
			this.itemList = new ArrayList<MenuItemInfo>(6); // TODO: magic number
		}

		public void addFirstMenuItem(int id, String label, Drawable icon) {
			// Inserting at index 0 moves the existing items one place right.
			itemList.add(0, new MenuItemInfo(id, label, icon));
			isChanged = true;
		}

		public void addFirstMenuItem(int id, int labelId, Drawable icon) {
			addFirstMenuItem(id, context.getString(labelId), icon);
		}

		public void addLastMenuItem(int id, String label, Drawable icon) {
			itemList.add(new MenuItemInfo(id, label, icon));
			isChanged = true;
		}

		public void addLastMenuItem(int id, int labelId, Drawable icon) {
			addLastMenuItem(id, context.getString(labelId), icon);
		}

		public void removeAllMenuItem() {
			itemList.clear();
			isChanged = true;
		}

		/**
		 * Goes through the whole list, so every item with this id is removed, not only the first.
		 */
		public void removeMenuItemById(int id) {
			for (Iterator<MenuItemInfo> iterator = itemList.iterator(); iterator.hasNext();) {
				MenuItemInfo itemInfo = iterator.next();
				if (itemInfo.id == id) {
					iterator.remove();
					isChanged = true;
				}
			}
		}

		/**
		 * List.remove(int) throws for a position out of range; the flag is set only when the
		 * removed entry is not null.
		 */
		public void removeMenuItemByPosition(int position) {
			if (itemList.remove(position) != null) {
				isChanged = true;
			}
		}

		public void setTextColor(int color) {
			// Compared before assigning, so setting the same color again does not force a rebuild.
			if (textColor != color) {
				isChanged = true;
			}
			this.textColor = color;
		}

		public void setMenuHeaderHeight(int dimensionPixelSize) {
			// Zero or negative heights mean WRAP_CONTENT, e.g. 0 becomes WRAP_CONTENT.
			if (dimensionPixelSize <= 0) {
				dimensionPixelSize = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			if (headerHeight != dimensionPixelSize) {
				isChanged = true;
			}
			this.headerHeight = dimensionPixelSize;
		}

		public void setMenuHeaderDrawable(Drawable header) {
			// Compared by reference, so a different Drawable object of the same image still counts
			// as a change.
			if (this.header != header) {
				isChanged = true;
			}
			this.header = header;
		}

		public void setMenuBackgroundDrawable(Drawable background) {
			if (this.menuBg != background) {
				isChanged = true;
			}
			this.menuBg = background;
		}

		public void setMenuItemBackgroundDrawable(Drawable background) {
			if (this.itemBg != background) {
				isChanged = true;
			}
			this.itemBg = background;
		}
	}

	private static class MenuItemInfo {
		private final int id;
		private final String label;
		private final Drawable icon;

		private MenuItemInfo(int id, String label, Drawable icon) {
			super();
			this.id = id;
			this.label = label;
			this.icon = icon;
		}
	}

	/*
	 * Fragment
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		menuInfo = new MenuInfo(activity);

		// The listener is optional; without it the menu never gets items from the host.
		if (activity instanceof MenuFragmentListener) {
			listener = (MenuFragmentListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container != null) {
			// Touches on the container go to onTouch, which closes an open menu.
			container.setOnTouchListener(this);
		}
		return inflater.inflate(R.layout.fragment_menu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		padding = getResources().getDimensionPixelSize(R.dimen.menu_padding);
		// The menu starts hidden and closed; open is needed to show it.
		getView().setVisibility(View.GONE);
		isOpened = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listener != null) {
			listener.onMenuFragmentResumed(menuInfo);
		}
	}

	/*
	 * View.OnClickListener
	 */
	@Override
	public void onClick(View view) {
		// Clicks are ignored while closed, for example while the close animation is still running.
		if (isOpened) {
			if (listener != null) {
				listener.onMenuItemClicked(view.getId());
			}
			close();
		}
	}

	/*
	 * View.OnTouchListener
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// The touch is consumed only when it closed an open menu.
		return onBackPressed();
	}

	/*
	 * BaseFragment
	 */
	@Override
	public boolean onBackPressed() {
		boolean result = false;
		if (isOpened) {
			close();
			result = true;
		}
		return result;
	}

	@Override
	public boolean onHomePressed() {
		return onBackPressed();
	}

	/**
	 * @return Menu is Opened.
	 */
	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * Open Menu.
	 */
	public void open() {
		if (isOpened == false) {
			if (listener != null) {
				listener.onMenuFragmentOpened(menuInfo);
			}

			// The listener is asked first so its changes reach update; with zero items the menu
			// stays closed.
			if (update() > 0) {
				isOpened = true;
				Animation openMenuAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_open);
				View menuView = getView();
				menuView.setVisibility(View.VISIBLE);
				menuView.startAnimation(openMenuAnim);
			}
		}
	}

	/**
	 * Close Menu.
	 */
	public void close() { 
		if (isOpened) {
			// The flag is cleared before the animation, so a second close call does nothing.
			isOpened = false;
			Animation closeMenuAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_close);
			View menuView = getView();
			closeMenuAnim.setAnimationListener(new Utility.ViewCloseAnimListener(menuView));
			menuView.startAnimation(closeMenuAnim);
		}
	}

	@SuppressWarnings("deprecation")
	private int update() {
		int itemCount = 0;
		// With no changes, the buttons from the last build stay and only the count is recomputed.
		if (menuInfo.isChanged) {
			View rootView = getView();
			ImageView headerView = (ImageView) rootView.findViewById(R.id.menu_header);
			LinearLayout menuParent = (LinearLayout) rootView.findViewById(R.id.menu_root);

			headerView.setImageDrawable(menuInfo.header);
			menuParent.setBackgroundDrawable(menuInfo.menuBg);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
			// Changes the header's existing layout params object in place to apply the new height.
			params.height = menuInfo.headerHeight;

			// Width 0 with weight 1 splits each row equally among its buttons.
			params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape: all buttons in one row.
				menuParent.removeAllViews();
				for (MenuItemInfo itemInfo : menuInfo.itemList) {
					if (itemInfo != null) {
						Button menuItem = createMenuItemButton(itemInfo);
						menuParent.addView(menuItem, params);
						itemCount++;
					}
				}
			} else {
				LinearLayout upRootObject = (LinearLayout) rootView.findViewById(R.id.menu_root_above);
				LinearLayout belowRootObject = (LinearLayout) rootView.findViewById(R.id.menu_root_below);
				upRootObject.removeAllViews();
				belowRootObject.removeAllViews();
				// TODO: magic number
				for (MenuItemInfo itemInfo : menuInfo.itemList) {
					if (itemInfo != null) {
						Button menuItem = createMenuItemButton(itemInfo);
						// Portrait: the first three buttons go in the upper row and the rest
						// below; five items give three above and two below.
						if (itemCount < 3) {
							upRootObject.addView(menuItem, params);
						} else {
							belowRootObject.addView(menuItem, params);
						}
						itemCount++;
					}
				}
			}
			// Cleared only after the rebuild so that later opens reuse these views.
			menuInfo.isChanged = false;
		} else {
			for (MenuItemInfo itemInfo : menuInfo.itemList) {
				if (itemInfo != null) {
					itemCount++;
				}
			}
		}
		return itemCount;
	}

	@SuppressWarnings("deprecation")
	private Button createMenuItemButton(MenuItemInfo itemInfo) {
		Button menuItem = new Button(getActivity());
		menuItem.setId(itemInfo.id);
		menuItem.setText(itemInfo.label);
		menuItem.setTextSize(TEXT_SIZE);
		menuItem.setPadding(0, 0, 0, 0);
		// 0 is treated as "no color set".
		if (menuInfo.textColor != 0) {
			menuItem.setTextColor(menuInfo.textColor);
		}
		menuItem.setCompoundDrawablePadding(padding);
		menuItem.setCompoundDrawablesWithIntrinsicBounds(null, itemInfo.icon, null, null);
		// The item background comes from ThemeManager on each button; MenuInfo's itemBg is not
		// used here.
		menuItem.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(getActivity(), "theme_option_item_bg"));
		menuItem.setOnClickListener(this);
		return menuItem;
	}

}
