/*
 * A child activity, whose parent is reached through getParent as a MainActivity, that shows one
 * app's icon, label and package name from intent extras below a list of actions for that app.
 * onCreate reads the last opened drawer tab from preferences, then reads the extras, then builds
 * the list. Launch, Shortcut and Settings are always listed; Remove appears only for a drawer tab
 * id above 0, and Delete only when the deletable extra is true. A tap runs the item's Action, then
 * finish(), which asks the parent to close the front window instead of finishing normally.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.Action;
import uistore.fieldsystem.final_launcher.BaseActivity;
import uistore.fieldsystem.final_launcher.ListDialogAdapter;
import uistore.fieldsystem.final_launcher.ListDialogItem;
import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.apps.AppManager;
import uistore.fieldsystem.final_launcher.drawer.db.DrawerDb;
import uistore.fieldsystem.final_launcher.home.item.ApplicationItem;
import uistore.fieldsystem.final_launcher.home.item.ItemDbUtility;

public class AppManagerActivity extends BaseActivity
{
    /**
     * These are the extra keys the caller must set; resolveIntentExtras reads them.
     */
    public static final String EX_PKG_NAME = "__extra_pkg_name";
    public static final String EX_CLS_NAME = "__extra_cls_name";
    public static final String EX_APP_LABEL = "__extra_app_label";
    public static final String EX_APP_ICON = "__extra_app_icon";
    public static final String EX_APP_DELETABLE = "__extra_app_deletable";

    /**
     * The last opened drawer tab, where the default of 0 leaves the Remove action out of the list.
     */
    private int drawer_id = 0;

    private String pkg_name = null;
    private String cls_name = null;

    private boolean is_deletable = false;

    /**
     * Runs the tapped entry's action and then closes the window, whatever that action did.
     */
    private static class ItemClickListener implements AdapterView.OnItemClickListener
    {
        private final AppManagerActivity activity;

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            ListDialogItem item = (ListDialogItem)parent.getItemAtPosition(position);
            item.getAction().execute();
            activity.finish();
        }

        private ItemClickListener(AppManagerActivity a)
        {
            activity = a;
        }
    }

    private static class AppLaunchAction implements Action
    {
        private final Context context;
        private final AppManager manager;

        private final String pkg_name;
        private final String cls_name;

        @Override
        public void execute()
        {
            // When no app matches the package and class, nothing launches.
            App app = manager.findApp(pkg_name, cls_name);
            if(app != null)
                app.launch(context, manager);
        }

        private AppLaunchAction(AppManagerActivity activity, String pkg, String cls)
        {
            context = activity.getApplicationContext();

            // The parent's AppManager is captured when the list is built in onCreate, not when the
            // entry is tapped.
            MainActivity ma = (MainActivity)activity.getParent();
            manager = ma.getAppManager();

            pkg_name = pkg;
            cls_name = cls;
        }
    }

    private static class ShortcutAction implements Action
    {
        private final AppManagerActivity activity;

        private final String pkg_name;
        private final String cls_name;

        @Override
        public void execute()
        {
            Context context = activity.getApplicationContext();

            MainActivity ac = (MainActivity)activity.getParent();
            // With no parent or no app manager, the action does nothing.
            if(ac == null)
                return;

            AppManager manager = ac.getAppManager();
            if(manager == null)
                return;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The home screen index stored under this key, where -1 means none is recorded and no
            // shortcut is added.
            int screen = prefs.getInt("__pref_key_last_opened_screen", -1);
            if(screen == -1)
                return;

            ApplicationItem item = new ApplicationItem(manager);
            item.setPackageName(pkg_name);
            item.setClassName(cls_name);
            item.setScreen(screen);
            // The new item is saved with the package, class and screen, and then the parent is
            // asked to reset the home activity.
            ItemDbUtility.updateItem(context, item);

            ac.requireResettingHomeActivity();
        }

        private ShortcutAction(AppManagerActivity a, String pkg, String cls)
        {
            activity = a;
            pkg_name = pkg;
            cls_name = cls;
        }
    }

    private static class AppRemoveAction implements Action
    {
        private final Context context;

        private final int drawer_id;
        private final String pkg_name;
        private final String cls_name;

        @Override
        public void execute()
        {
            // Removal goes through the drawer database for this tab, package and class;
            // uninstalling is the separate AppDeleteAction.
            DrawerDb.getInstance().deleteApp(context, drawer_id, pkg_name, cls_name);
        }

        private AppRemoveAction(Context c, int id, String pn, String cn)
        {
            context = c.getApplicationContext();
            drawer_id = id;
            pkg_name = pn;
            cls_name = cn;
        }
    }

    private static class AppSettingAction implements Action
    {
        private final Context context;
        private final String pkg_name;

        @Override
        public void execute()
        {
            Intent intent = new Intent();
            final int apiLevel = Build.VERSION.SDK_INT;
            // On API 9 and up the standard details screen opens with a package: URI. Older
            // versions target the InstalledAppDetails class directly, using the extra key "pkg" on
            // API 8 and the longer key otherwise.
            if(apiLevel >= Build.VERSION_CODES.GINGERBREAD)
            {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", pkg_name, null);
                intent.setData(uri);
            }else{
                final String value = (apiLevel == Build.VERSION_CODES.FROYO) ? "pkg" : "com.android.settings.ApplicationPkgName";
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra(value, pkg_name);
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        private AppSettingAction(Context c, String pn)
        {
            context = c.getApplicationContext();
            pkg_name = pn;
        }
    }

    private static class AppDeleteAction implements Action
    {
        private final Context context;
        private final String pkg_name;

        @Override
        public void execute()
        {
            Uri uri = Uri.fromParts("package", pkg_name, null);
            // ACTION_DELETE with a package: URI asks the system to uninstall that package.
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        private AppDeleteAction(Context c, String pn)
        {
            context = c.getApplicationContext();
            pkg_name = pn;
        }
    }

    @Override
    public void onHomePressed()
    {
        finish();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void finish()
    {
        // Instead of calling super.finish(), this closes the window through the parent, and with
        // no parent nothing happens.
        MainActivity activity = (MainActivity)getParent();
        if(activity != null)
            activity.closeFrontWindowActivity();
    }

    private void resolveIntentExtras()
    {
        Intent intent = getIntent();
        // Without an intent the fields keep their defaults: null names and not deletable.
        if(intent == null) return;

        pkg_name = intent.getStringExtra(EX_PKG_NAME);
        TextView pn = (TextView)findViewById(R.id.act_appmanager_txt_package);
        if(pn != null)
            pn.setText(pkg_name);

        cls_name = intent.getStringExtra(EX_CLS_NAME);

        String label = intent.getStringExtra(EX_APP_LABEL);
        TextView tl = (TextView)findViewById(R.id.act_appmanager_txt_label);
        if(tl != null)
            tl.setText(label);

        // The icon arrives as a Bitmap parcelable, and if it is missing the image view is given
        // null.
        Bitmap icon = (Bitmap)intent.getParcelableExtra(EX_APP_ICON);
        ImageView iv = (ImageView)findViewById(R.id.act_appmanager_img_icon);
        if(iv != null)
            iv.setImageBitmap(icon);

        // The default is false, so Delete is listed only when the caller sets this extra.
        is_deletable = intent.getBooleanExtra(EX_APP_DELETABLE, false);
    }

    private void createActionList()
    {
        ListView lv = (ListView)findViewById(R.id.act_appmanager_list_action);
        if(lv == null)
            return;

        Context context = getApplicationContext();

        List<ListDialogItem> items = new ArrayList<ListDialogItem>();
        // The entries appear in this order: launch, shortcut, settings, then the optional remove
        // and delete.
        items.add(new ListDialogItem(getString(R.string.act_appmanager_list_item_launch), getResources().getDrawable(R.drawable.dock_drawer), new AppLaunchAction(this, pkg_name, cls_name)));
        items.add(new ListDialogItem(getString(R.string.act_appmanager_list_item_shortcut), getResources().getDrawable(R.drawable.dock_home), new ShortcutAction(this, pkg_name, cls_name)));
        items.add(new ListDialogItem(getString(R.string.act_appmanager_list_item_settings), getResources().getDrawable(R.drawable.dock_setting), new AppSettingAction(context, pkg_name)));
        if(drawer_id > 0)
            items.add(new ListDialogItem(getString(R.string.act_appmanager_list_item_remove), getResources().getDrawable(R.drawable.dock_del), new AppRemoveAction(context, drawer_id, pkg_name, cls_name)));
        if(is_deletable)
            items.add(new ListDialogItem(getString(R.string.act_appmanager_list_item_delete), getResources().getDrawable(R.drawable.dock_del), new AppDeleteAction(context, pkg_name)));

        ListDialogAdapter adapter = new ListDialogAdapter(context, -1, items);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_appmanager);

        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The drawer id must be read before createActionList, which uses it to decide whether to
        // add Remove.
        drawer_id = prefs.getInt("__pref_key_last_opened_tab", 0);

        resolveIntentExtras();
        createActionList();
    }
}
