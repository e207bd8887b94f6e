/*
 * Converts launcher items to and from their database records. The three loaders query each item
 * table by folder, dock or home screen and wrap every record in the matching item class, appending
 * one kind at a time so the result is grouped by type in a fixed order. deletePackage scans the
 * widget, shortcut and application tables and removes the records tied to one package name.
 * deleteItem and updateItem dispatch on the item's type to per-type helpers that delete by id or
 * insert a new record. An id of -1 marks an item with no stored record: the delete helpers skip
 * it, and updateItem inserts it and writes the new id back onto the item.
 */
package uistore.fieldsystem.final_launcher.home.item;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.apps.AppManager;
import uistore.fieldsystem.final_launcher.itemdatabase.AppFolderItemAccess;
import uistore.fieldsystem.final_launcher.itemdatabase.AppFolderItemDto;
import uistore.fieldsystem.final_launcher.itemdatabase.AppWidgetItemAccess;
import uistore.fieldsystem.final_launcher.itemdatabase.AppWidgetItemDto;
import uistore.fieldsystem.final_launcher.itemdatabase.ApplicationItemAccess;
import uistore.fieldsystem.final_launcher.itemdatabase.ApplicationItemDto;
import uistore.fieldsystem.final_launcher.itemdatabase.BaseItemDto;
import uistore.fieldsystem.final_launcher.itemdatabase.ShortcutItemAccess;
import uistore.fieldsystem.final_launcher.itemdatabase.ShortcutItemDto;

public final class ItemDbUtility {

	/**
	 * Collects the items whose parent is folder_id: folders first, then shortcuts, then
	 * applications, each in the order its access class returns them. A null result from a finder
	 * counts as empty, so the returned list is never null but may be empty. Widget records are not
	 * queried by parent here.
	 */
	public static final List<BaseItem> getAppFolderItemList(Context context, MainActivity main_activity, AppManager app_manager, int folder_id) {
		// The access objects are built from the application context rather than from whatever
		// context the caller passed, such as an activity.
		context = context.getApplicationContext();
	    List<BaseItem> list = new ArrayList<BaseItem>();
		AppFolderItemAccess appfolder_access = new AppFolderItemAccess(context);
		List<AppFolderItemDto> appfolder_list;
		appfolder_list = appfolder_access.findAppFolderItemByParent(folder_id);
		if (appfolder_list != null) {
			for (AppFolderItemDto dto : appfolder_list) {
				list.add(new AppFolderItem(main_activity, dto));
			}
		}
		ShortcutItemAccess shortcut_access = new ShortcutItemAccess(context);
		List<ShortcutItemDto> shortcut_list;
		shortcut_list = shortcut_access.findShortcutItemByParent(folder_id);
		if (shortcut_list != null) {
			for (ShortcutItemDto dto : shortcut_list) {
				list.add(new ShortcutItem(dto));
			}
		}
		ApplicationItemAccess application_access = new ApplicationItemAccess(context);
		List<ApplicationItemDto> application_list;
		application_list = application_access.findApplicationItemByParent(folder_id);
		if (application_list != null) {
			for (ApplicationItemDto dto : application_list) {
				list.add(new ApplicationItem(app_manager, dto));
			}
		}
		return list;
	}
	
	/**
	 * Same assembly as getAppFolderItemList, but keyed by dock id: folders, then shortcuts, then
	 * applications. Widgets are not looked up for a dock.
	 */
	public static final List<BaseItem> getDockItemList(Context context, MainActivity main_activity, AppManager app_manager, int dock_id) {
		context = context.getApplicationContext();
	    List<BaseItem> list = new ArrayList<BaseItem>();
		AppFolderItemAccess appfolder_access = new AppFolderItemAccess(context);
		List<AppFolderItemDto> appfolder_list;
		appfolder_list = appfolder_access.findAppFolderItemByDock(dock_id);
		if (appfolder_list != null) {
			for (AppFolderItemDto dto : appfolder_list) {
				list.add(new AppFolderItem(main_activity, dto));
			}
		}
		ShortcutItemAccess shortcut_access = new ShortcutItemAccess(context);
		List<ShortcutItemDto> shortcut_list;
		shortcut_list = shortcut_access.findShortcutItemByDock(dock_id);
		if (shortcut_list != null) {
			for (ShortcutItemDto dto : shortcut_list) {
				list.add(new ShortcutItem(dto));
			}
		}
		ApplicationItemAccess application_access = new ApplicationItemAccess(context);
		List<ApplicationItemDto> application_list;
		application_list = application_access.findApplicationItemByDock(dock_id);
		if (application_list != null) {
			for (ApplicationItemDto dto : application_list) {
				list.add(new ApplicationItem(app_manager, dto));
			}
		}
		return list;
	}
	
	/**
	 * The only loader that includes widgets, and it puts them first, before folders, shortcuts and
	 * applications. Each widget item gets the caller's AppWidgetHost.
	 */
	public static final List<BaseItem> getHomeItemList(Context context, MainActivity main_activity, AppManager app_manager, AppWidgetHost widget_host, int home_id) {
		context = context.getApplicationContext();
	    List<BaseItem> list = new ArrayList<BaseItem>();
		AppWidgetItemAccess appwidget_access = new AppWidgetItemAccess(context);
		List<AppWidgetItemDto> appwidget_list;
		appwidget_list = appwidget_access.findAppWidgetItemByScreen(home_id);
		if (appwidget_list != null) {
			for (AppWidgetItemDto dto : appwidget_list) {
				list.add(new AppWidgetItem(widget_host, dto));
			}
		}
		AppFolderItemAccess appfolder_access = new AppFolderItemAccess(context);
		List<AppFolderItemDto> appfolder_list;
		appfolder_list = appfolder_access.findAppFolderItemByScreen(home_id);
		if (appfolder_list != null) {
			for (AppFolderItemDto dto : appfolder_list) {
				list.add(new AppFolderItem(main_activity, dto));
			}
		}
		ShortcutItemAccess shortcut_access = new ShortcutItemAccess(context);
		List<ShortcutItemDto> shortcut_list;
		shortcut_list = shortcut_access.findShortcutItemByScreen(home_id);
		if (shortcut_list != null) {
			for (ShortcutItemDto dto : shortcut_list) {
				list.add(new ShortcutItem(dto));
			}
		}
		ApplicationItemAccess application_access = new ApplicationItemAccess(context);
		List<ApplicationItemDto> application_list;
		application_list = application_access.findApplicationItemByScreen(home_id);
		if (application_list != null) {
			for (ApplicationItemDto dto : application_list) {
				list.add(new ApplicationItem(app_manager, dto));
			}
		}
		return list;
	}

	/**
	 * Folder records are left alone; only widget, shortcut and application records that belong to
	 * pkg_name are deleted. Rows are removed one at a time by id while the fetched list is walked.
	 */
	public static final void deletePackage(Context context, String pkg_name) {
		context = context.getApplicationContext();
		// app widget item
		AppWidgetItemAccess appwidget_access = new AppWidgetItemAccess(context);
		List<AppWidgetItemDto> appwidget_list;
		appwidget_list = appwidget_access.findAllAppWidgetItem();
		if (appwidget_list != null) {
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			for (AppWidgetItemDto dto : appwidget_list) {
				if (dto == null) {
					continue;
				}
				AppWidgetProviderInfo info;
				// Widget records store no package, so the owner is found through AppWidgetManager
				// from the stored widget id. It returns null for an id that is not currently
				// bound, and such records are kept.
				info = awm.getAppWidgetInfo(dto.widget_id);
				if (info == null) {
					continue;
				}
				if (info.provider == null) {
					continue;
				}
				// With a null pkg_name, equals is false for every record, so no widget, shortcut
				// or application record is removed.
				if (info.provider.getPackageName().equals(pkg_name)) {
					appwidget_access.deleteById(dto.id);
				}
			}
		}
		// shortcut item
		ShortcutItemAccess shortcut_access = new ShortcutItemAccess(context);
		List<ShortcutItemDto> shortcut_list;
		shortcut_list = shortcut_access.findAllShortcutItem();
		if (shortcut_list != null) {
			for (ShortcutItemDto dto : shortcut_list) {
				if (dto == null) {
					continue;
				}
				// A shortcut stored without a package can never match and is always kept.
				if (dto.pkg_name == null) {
					continue;
				}
				if (dto.pkg_name.equals(pkg_name)) {
					shortcut_access.deleteById(dto.id);
				}
			}
		}
		// application item
		ApplicationItemAccess application_access = new ApplicationItemAccess(context);
		List<ApplicationItemDto> application_list;
		application_list = application_access.findAllApplicationItem();
		if (application_list != null) {
			for (ApplicationItemDto dto : application_list) {
				if (dto == null) {
					continue;
				}
				if (dto.pkg_name == null) {
					continue;
				}
				if (dto.pkg_name.equals(pkg_name)) {
					application_access.deleteById(dto.id);
				}
			}
		}
	}
	
	/**
	 * A null item is ignored, and so is any type value outside the four cases.
	 */
	public static final void deleteItem(Context context, BaseItem item) {
		if (item == null) {
			return;
		}
		context = context.getApplicationContext();
		// 0: application, 1: shortcut, 2: app folder, 3: app widget
		switch (item.getType()) {
		// Each cast relies on the item's type value matching its class. An item that reports one
		// type but is another class throws ClassCastException here.
		case BaseItem.TYPE_APPFOLDER: deleteAppFolderItem(context, (AppFolderItem)item); break;
		case BaseItem.TYPE_APPLICATION: deleteApplicationItem(context, (ApplicationItem)item); break;
		case BaseItem.TYPE_APPWIDGET: deleteAppWidgetItem(context, (AppWidgetItem)item); break;
		case BaseItem.TYPE_SHORTCUT: deleteShortcutItem(context, (ShortcutItem)item); break;
		default: break;
		}
	}
	
	/**
	 * item must be non-null, because getType is called on it directly. Only items that have never
	 * been stored are written, as new rows. An item that already has an id gets no database write
	 * here, so a changed position is not saved through this method.
	 */
	public static final void updateItem(Context context, BaseItem item) {
		context = context.getApplicationContext();
		switch (item.getType()) {
		case BaseItem.TYPE_APPFOLDER: updateAppFolderItem(context, (AppFolderItem)item); break;
		case BaseItem.TYPE_APPLICATION: updateApplicationItem(context, (ApplicationItem)item); break;
		case BaseItem.TYPE_APPWIDGET: updateAppWidgetItem(context, (AppWidgetItem)item); break;
		case BaseItem.TYPE_SHORTCUT: updateShortcutItem(context, (ShortcutItem)item); break;
		default: break;
		}
	}
	
	/**
	 * An id of -1 means the folder was never stored, so there is no row to delete. The item keeps
	 * its id after the row is gone.
	 */
	private static final void deleteAppFolderItem(Context context, AppFolderItem item) {
		int id = item.getId();
		if (id != -1) {
			AppFolderItemAccess access = new AppFolderItemAccess(context);
			access.deleteById(id);
		}
	}
	
	/**
	 * Same rule as for folders: unsaved application items are skipped.
	 */
	private static final void deleteApplicationItem(Context context, ApplicationItem item) {
		int id = item.getId();
		if (id != -1) {
			ApplicationItemAccess access = new ApplicationItemAccess(context);
			access.deleteById(id);
		}
	}
	
	/**
	 * Only the launcher's record is removed. The widget id stays allocated in any AppWidgetHost.
	 */
	private static final void deleteAppWidgetItem(Context context, AppWidgetItem item) {
		int id = item.getId();
		if (id != -1) {
			AppWidgetItemAccess access = new AppWidgetItemAccess(context);
			access.deleteById(id);
		}	
	}
	
	/**
	 * Unsaved shortcuts (id -1) have no row and are skipped.
	 */
	private static final void deleteShortcutItem(Context context, ShortcutItem item) {
		int id = item.getId();
		if (id != -1) {
			ShortcutItemAccess access = new ShortcutItemAccess(context);
			access.deleteById(id);
		}		
	}
	
	// Only items not yet stored (id -1) are inserted.
	private static final void updateAppFolderItem(Context context, AppFolderItem item) {
		int id = item.getId();
		if (id == -1) {
			// The common placement fields come from convertItemToDto. Only the folder's own id and
			// label are added on top.
			AppFolderItemDto dto = new AppFolderItemDto();
			convertItemToDto(item, dto);
			dto.folder_id = item.getFolderId();
			dto.label = item.getLabel();
			AppFolderItemAccess access = new AppFolderItemAccess(context);
			// The access class returns the new row id as a Long; intValue narrows it to the int id
			// the item keeps.
			id = access.insertAppFolderItem(dto).intValue();
			// Writing the id back means a later updateItem call on this item finds a stored id and
			// inserts nothing.
			item.setId(id);
		}
	}
	
	private static final void updateApplicationItem(Context context, ApplicationItem item) {
		int id = item.getId();
		if (id == -1) {
			ApplicationItemDto dto = new ApplicationItemDto();
			convertItemToDto(item, dto);
			// Package and class name are what deletePackage later compares against an uninstalled
			// package.
			dto.pkg_name = item.getPackageName();
			dto.cls_name = item.getClassName();
			ApplicationItemAccess access = new ApplicationItemAccess(context);
			id = access.insertApplicationItem(dto).intValue();
			item.setId(id);
		}
	}
	
	private static final void updateAppWidgetItem(Context context, AppWidgetItem item) {
		int id = item.getId();
		if (id == -1) {
			AppWidgetItemDto dto = new AppWidgetItemDto();
			convertItemToDto(item, dto);
			// Only the widget id is stored. The provider package is resolved later through
			// AppWidgetManager when needed.
			dto.widget_id = item.getAppWidgetId();
			AppWidgetItemAccess access = new AppWidgetItemAccess(context);
			id = access.insertAppWidgetItem(dto).intValue();
			item.setId(id);
		}
	}
	
	private static final void updateShortcutItem(Context context, ShortcutItem item) {
		int id = item.getId();
		if (id == -1) {
			ShortcutItemDto dto = new ShortcutItemDto();
			convertItemToDto(item, dto);
			dto.label = item.getLabel();
			dto.pkg_name = item.getPackageName();
			dto.res_name = item.getResourceName();
			dto.uri = item.getUri();
			// Without a bitmap, bmp_icon stays unset, and the loaded ShortcutItem later draws its
			// icon from res_name in pkg_name instead.
			Bitmap bitmap = item.getBitmapIcon();
			if (bitmap != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 0 is ignored and the bytes decode
				// back to the same pixels in ShortcutItem's constructor.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
				dto.bmp_icon = stream.toByteArray();
			}
			ShortcutItemAccess access = new ShortcutItemAccess(context);
			id = access.insertShortcutItem(dto).intValue();
			item.setId(id);
		}
	}
	
	/**
	 * Copies the placement fields shared by every item type: type, dock, screen, parent, pixel
	 * position, grid cell and size. The id is not copied.
	 */
	private static final void convertItemToDto(BaseItem item, BaseItemDto dto) {
		dto.type = item.getType();
		dto.dock = item.getDock();
		dto.screen = item.getScreen();
		dto.parent = item.getParent();		
		dto.x = item.getX();
		dto.y = item.getY();
		dto.col = item.getColumn();
		dto.row = item.getRow();
		dto.width = item.getWidth();
		dto.height = item.getHeight();
	}
	
	/**
	 * Private so the class is only used through its static methods.
	 */
	private ItemDbUtility() {}
}
