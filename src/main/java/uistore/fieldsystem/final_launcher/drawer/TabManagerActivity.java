/*
 * Lists every drawer tab with a checkbox and stores changes to each tab's visibility. The list is
 * the drawer table's rows with the running and history tabs put in front. Tapping a row only flips
 * its checkbox, and the checkbox listener does the saving. Ids -3 and -2 are saved to default
 * shared preferences and every other id to DrawerDb, and the row's dto and summary text are
 * updated to match. Home and back both just finish the activity.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import uistore.fieldsystem.final_launcher.BaseActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.drawer.db.DrawerDb;
import uistore.fieldsystem.final_launcher.drawer.db.UserDrawerDto;

public class TabManagerActivity extends BaseActivity {

	@Override
	public void onHomePressed() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle saved_state) {
		super.onCreate(saved_state);
		
		setContentView(R.layout.act_tabmanager);
		
		Context context = getApplicationContext();
		
		ListView list_view = (ListView)findViewById(R.id.act_tabmanager_list_tabs);
		if (list_view != null) {
			DrawerDb drawer_db = DrawerDb.getInstance();
			List<UserDrawerDto> list = drawer_db.findAllDrawers(context);
			
			UserDrawerDto item_running = UserDrawerDto.getRunningDrawerDto(context);
			if (item_running != null) {
				list.add(0, item_running);
			}
			
			// Both built-in tabs are inserted at index 0, running first, so the final order is
			// history, running, then the stored drawers; either one is skipped when its getter
			// returns null.
			UserDrawerDto item_history = UserDrawerDto.getHistoryDrawerDto(context);
			if (item_history != null) {
				list.add(0, item_history);
			}

			TabsListAdapter adapter = new TabsListAdapter(context, list);
			list_view.setAdapter(adapter);
			list_view.setOnItemClickListener(new ItemClickListener());
		}
	}
	
	/**
	 * Flips the row's checkbox, whose own listener then saves the new state; the checkbox is made
	 * non-focusable in getView so that row taps still reach the list.
	 */
	private static class ItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			CheckBox chk = (CheckBox)view.findViewById(R.id.item_tabmanager_chk_visibility);
			if (chk != null) {
				boolean current_state = chk.isChecked();
				chk.setChecked(!current_state);
			}
		}
	}
	
	private static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private final UserDrawerDto dto;
		private final TextView summary_view;
		
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean is_checked) {
			Context context = summary_view.getContext().getApplicationContext();

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = pref.edit();
			// The built-in tabs, -3 for running and -2 for history, keep their visibility under
			// fixed preference keys and commit synchronously. Any other id is treated as a
			// drawer-table row and updated by id.
			switch (dto.getId()) {
				/// 実行中のタブ
				case -3: {
					if (is_checked) {
						editor.putInt("__pref_key_visibility_running", UserDrawerDto.VISIBLE);
					} else {
						editor.putInt("__pref_key_visibility_running", UserDrawerDto.INVISIBLE);
					}
					editor.commit();
					break;
				}

				/// 履歴タブ
				case -2: {
					if (is_checked) {
						editor.putInt("__pref_key_visibility_history", UserDrawerDto.VISIBLE);
					} else {
						editor.putInt("__pref_key_visibility_history", UserDrawerDto.INVISIBLE);
					}
					editor.commit();
					break;
				}
					
				default: {
					DrawerDb drawer_db = DrawerDb.getInstance();
					if (is_checked) {
						drawer_db.setDrawerVisibility(context, dto.getId(), UserDrawerDto.VISIBLE);
					} else {
						drawer_db.setDrawerVisibility(context, dto.getId(), UserDrawerDto.INVISIBLE);
					}
					break;
				}
			}
			
			// The in-memory dto is updated too, because getView reads its visibility when the row
			// is bound again.
			if (is_checked) {
				dto.setVisibility(UserDrawerDto.VISIBLE);
				summary_view.setText(R.string.item_tabmanager_txt_summary_visible);
			} else {
				dto.setVisibility(UserDrawerDto.INVISIBLE);
				summary_view.setText(R.string.item_tabmanager_txt_summary_invisible);
			}
		}
		private CheckedChangeListener(UserDrawerDto dto, TextView summary_view) {
			this.dto = dto;
			this.summary_view = summary_view;
		}
	}
	
	private static class TabsListAdapter extends ArrayAdapter<UserDrawerDto> {
		
		private final Context context;
		
		@Override
		public View getView(int position, View convert_view, ViewGroup parent) {
			View view = convert_view;
			// Rows are recycled: a passed convert_view is rebound, and only a null one is
			// inflated.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)context.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.item_tabmanager, null);
			}
			
			UserDrawerDto dto = getItem(position);

			TextView name_view = (TextView)view.findViewById(R.id.item_tabmanager_txt_title);
			if (name_view != null) {
				name_view.setText(dto.getName());
			}
			
			ImageView img_view = (ImageView)view.findViewById(R.id.item_tabmanager_img_icon);
			if (img_view != null) {
				ThemeManager theme = ThemeManager.getInstance();
				Drawable icon = null;
				switch (dto.getId()) {
					case -3: {
						icon = theme.getDrawable(context, "tab_running");
						break;
					}
					
					case -2: {
						icon = theme.getDrawable(context, "tab_recent");
						break;
					}
					
					// User tabs pick a themed image by their two-digit icon number, so icon 3
					// gives tab_user03 and icon 12 gives tab_user12; when the theme returns null
					// the image view is left as it was.
					default: {
						String res_name = String.format("tab_user%02d", dto.getIcon());
						icon = theme.getDrawable(context, res_name);
						break;
					}
				}
				
				if (icon != null) {
					img_view.setImageDrawable(icon.mutate());
					icon.setCallback(null);
				}
			}
			
			CheckBox chk = (CheckBox)view.findViewById(R.id.item_tabmanager_chk_visibility);
			TextView summary_view = (TextView)view.findViewById(R.id.item_tabmanager_txt_summary);
			if (chk != null && summary_view != null) {
				/// チェックボックスのチェッククリックを追加
				chk.setOnCheckedChangeListener(new CheckedChangeListener(dto, summary_view));
				
				// Any value other than INVISIBLE is shown as checked.
				if (dto.getVisibility() == UserDrawerDto.INVISIBLE) {
					chk.setChecked(false);
					summary_view.setText(R.string.item_tabmanager_txt_summary_invisible);
				} else {
					chk.setChecked(true);
					summary_view.setText(R.string.item_tabmanager_txt_summary_visible);
				}
				chk.setFocusable(false);
			}
			
			return view;
		}
		/**
		 * Both the superclass and the inflater use the application context.
		 */
		public TabsListAdapter(Context context, List<UserDrawerDto> tabs) {
			super(context.getApplicationContext(), R.layout.item_tabmanager, tabs);
			this.context = context.getApplicationContext();
		}
	}
}
