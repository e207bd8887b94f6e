/*
 * Shows a picker dialog whose rows come from one of three background loaders, chosen by the loader
 * id in the fragment arguments. The "adding" loader builds a fixed menu, the shortcut loader lists
 * the all-apps entry and each shortcut provider, and the wallpaper loader lists wallpaper
 * choosers. Every loader returns DialogItem entries made of a type, a label, an icon and an
 * intent. onLoadFinished copies these entries into the ArrayAdapter behind the AlertDialog. A
 * click passes the row's type and intent to the host activity if it implements IntentAcceptor,
 * then closes the dialog. The arguments can also supply resource ids for the dialog's icon and
 * title.
 */
package uistore.fieldsystem.final_launcher.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility.BaseLoader;
import uistore.fieldsystem.final_launcher.Utility.DialogItem;
import uistore.fieldsystem.final_launcher.activities.WallpaperViewerActivity;

public class AppListDialog extends DialogFragment
        implements LoaderManager.LoaderCallbacks<List<DialogItem>>, DialogInterface.OnClickListener {

    /**
     * A host activity implements this to receive the chosen row; onAttach picks it up, and
     * intentType carries the item's DialogItem type.
     */
    public interface IntentAcceptor {
        void onIntentAccepted(int intentType, Intent intent);
    } // interface: IntentAcceptor

    /**
     * Builds the fixed add menu. Four TYPE_FUNCTION rows carry only an extra_function_id for the
     * receiver to act on, two TYPE_LAUNCHER rows carry intents that can be started, and the active
     * live wallpaper's settings row is added when one exists.
     */
    private static class AddingItemLoader extends BaseLoader<List<DialogItem>> {
        @Override
        public List<DialogItem> loadInBackground() {
            List<DialogItem> pis = new ArrayList<DialogItem>();

            Context context = getContext();
            Resources res = context.getResources();
            Intent intent;

            // This intent has no action or component; only the function id extra is filled in.
            intent = new Intent().putExtra("extra_function_id", R.id.function_show_dlg_shortcut);
            pis.add(new DialogItem(
                    DialogItem.TYPE_FUNCTION,
                    context.getString(R.string.dlg_item_shortcut),
                    res.getDrawable(R.drawable.context_shortcut),
                    intent
            ));

            intent = new Intent().putExtra("extra_function_id", R.id.function_show_dlg_appwidget);
            pis.add(new DialogItem(
                    DialogItem.TYPE_FUNCTION,
                    context.getString(R.string.dlg_item_app_widget),
                    res.getDrawable(R.drawable.context_widget),
                    intent
            ));

            intent = new Intent().putExtra("extra_function_id", R.id.function_show_dlg_folder);
            pis.add(new DialogItem(
                    DialogItem.TYPE_FUNCTION,
                    context.getString(R.string.dlg_item_folder),
                    res.getDrawable(R.drawable.context_folder),
                    intent
            ));

            intent = new Intent().putExtra("extra_function_id", R.id.function_show_dlg_wallpaper);
            pis.add(new DialogItem(
                    DialogItem.TYPE_FUNCTION,
                    context.getString(R.string.dlg_item_wallpaper),
                    res.getDrawable(R.drawable.context_wall),
                    intent
            ));

            // The launcher rows get NEW_TASK and CLEAR_TOP, which lets them be started from a
            // non-activity context.
            intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER").setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            pis.add(new DialogItem(
                    DialogItem.TYPE_LAUNCHER,
                    context.getString(R.string.dlg_item_live_wallpaper),
                    res.getDrawable(R.drawable.context_livewall),
                    intent
            ));

            intent = new Intent(context, WallpaperViewerActivity.class).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            pis.add(new DialogItem(
                    DialogItem.TYPE_LAUNCHER,
                    context.getString(R.string.dlg_item_view_mode),
                    res.getDrawable(R.drawable.context_viewmode),
                    intent
            ));

            // This call may add no row; see addLiveWallpaperSettingItem.
            addLiveWallpaperSettingItem(getContext(), pis);

            return pis;
        }

        private AddingItemLoader(Context context) {
            super(context);
        }

    } // class: AddingItemLoader

    private static class DialogItemAdapter extends ArrayAdapter<DialogItem> {

        private final int iconSize;
        private final LayoutInflater inflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The cast below requires the root of item_dlg to be a TextView; a recycled
                // convertView is reused as it is.
                convertView = inflater.inflate(R.layout.item_dlg, parent, false);
            }
            DialogItem pi = getItem(position);
            // setBounds changes the item's own drawable object each time a row is drawn; the size
            // is always the same, so repeated calls give the same result.
            pi.icon.setBounds(0, 0, iconSize, iconSize);
            TextView textView = (TextView) convertView;
            textView.setText(pi.label);
            textView.setCompoundDrawables(pi.icon, null, null, null);
            return convertView;
        }

        private DialogItemAdapter(Context context) {
            // The layout resource id is 0 because getView is overridden and inflates item_dlg
            // itself.
            super(context, 0);
            iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    } // class: DialogItemAdapter

    /**
     * The first row opens the all-apps dialog. The rows after it are one per activity that handles
     * ACTION_CREATE_SHORTCUT in the default category, sorted by display name.
     */
    private static class ShortcutItemLoader extends BaseLoader<List<DialogItem>> {

        @Override
        public List<DialogItem> loadInBackground() {
            PackageManager packMan = getContext().getPackageManager();
            List<DialogItem> pis = new ArrayList<DialogItem>();

            // App List
            Intent intent = new Intent().putExtra("extra_function_id", R.id.function_show_dlg_all_apps);
            Resources res = getContext().getResources();
            DialogItem pi = new DialogItem(
                    DialogItem.TYPE_FUNCTION,
                    getContext().getString(R.string.dlg_item_apps),
                    res.getDrawable(R.drawable.context_appli),
                    intent
            );
            pis.add(pi);

            // Shortcut List
            intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> infoList = packMan.queryIntentActivities(intent, 0);
            Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(packMan));
            for (ResolveInfo info : infoList) {
                // When the load is stopped the loader returns null instead of a partial list, and
                // onLoadFinished treats null as an empty list.
                if (isStopped()) {
                    pis = null;
                    break;
                }
                ActivityInfo actInfo = info.activityInfo;
                // Entries with no activity info, or with no package or class name, are skipped
                // because no explicit intent could target them.
                if (actInfo == null) {
                    continue;
                }
                String pkgName = actInfo.packageName, clsName = actInfo.name;
                if (pkgName == null || clsName == null) {
                    continue;
                }
                // The explicit component makes the intent reach exactly this activity rather than
                // any other handler of the action.
                intent = new Intent(Intent.ACTION_CREATE_SHORTCUT)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setClassName(pkgName, clsName);
                pi = new DialogItem(
                        DialogItem.TYPE_SHORTCUT,
                        actInfo.loadLabel(packMan).toString(),
                        actInfo.loadIcon(packMan),
                        intent
                );
                pis.add(pi);
            }

            return pis;
        }

        private ShortcutItemLoader(Context context) {
            super(context);
        }

    } // class: ShortcutItemLoader

    /**
     * Lists the active live wallpaper's settings row, if any, then each ACTION_SET_WALLPAPER
     * handler sorted by display name, all as TYPE_LAUNCHER rows.
     */
    private static class WallpaperItemLoader extends BaseLoader<List<DialogItem>> {

        @Override
        public List<DialogItem> loadInBackground() {
            Context context = getContext();
            PackageManager packMan = context.getPackageManager();
            List<DialogItem> pis = new ArrayList<DialogItem>();

            addLiveWallpaperSettingItem(context, pis);

            Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> infoList = packMan.queryIntentActivities(intent, 0);
            Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(packMan));
            for (ResolveInfo info : infoList) {
                // As in the shortcut loader, stopping mid-loop yields null, which clears the list.
                if (isStopped()) {
                    pis = null;
                    break;
                }
                ActivityInfo actInfo = info.activityInfo;
                if (actInfo == null) {
                    continue;
                }
                String pkgName = actInfo.packageName, clsName = actInfo.name;
                if (pkgName == null || clsName == null) {
                    continue;
                }
                intent = new Intent(Intent.ACTION_SET_WALLPAPER)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setClassName(pkgName, clsName)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DialogItem pi = new DialogItem(
                        DialogItem.TYPE_LAUNCHER,
                        actInfo.loadLabel(packMan).toString(),
                        actInfo.loadIcon(packMan),
                        intent
                );
                pis.add(pi);
            }
            return pis;
        }

        private WallpaperItemLoader(Context context) {
            super(context);
        }

    } // class: WallpaperItemLoader

    /**
     * These argument keys are read in onCreate and onCreateDialog; the loader id must be one of
     * the loader ids that onCreateLoader handles.
     */
    public static final String ARG_KEY_LOADER_ID = "arg_key_loader_id";
    public static final String ARG_KEY_ICON_RES = "arg_key_icon_res";
    public static final String ARG_KEY_TITLE_RES = "arg_key_title_res";

    /**
     * Adds nothing when getWallpaperInfo is null, as it is for a static wallpaper, or when the
     * live wallpaper has no settings activity. Otherwise it adds a launcher row that opens that
     * settings screen.
     */
    private static void addLiveWallpaperSettingItem(Context context, List<DialogItem> pis) {
        WallpaperManager wallMan = WallpaperManager.getInstance(context);
        WallpaperInfo wallInfo = wallMan.getWallpaperInfo();
        if (wallInfo == null) {
            return;
        }
        String pkgName = wallInfo.getPackageName();
        String clsName = wallInfo.getSettingsActivity();
        if (pkgName == null || clsName == null) {
            return;
        }
        Intent intent = new Intent().setClassName(pkgName, clsName).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        PackageManager packMan = context.getPackageManager();
        DialogItem pi = new DialogItem(
                DialogItem.TYPE_LAUNCHER,
                wallInfo.loadLabel(packMan).toString(),
                wallInfo.loadIcon(packMan),
                intent
        );
        pis.add(pi);
    }

    /**
     * Stays null when the host does not implement IntentAcceptor; a click then only closes the
     * dialog.
     */
    private IntentAcceptor acceptor = null;

    private DialogItemAdapter adapter;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogItem pi = adapter.getItem(which);
        if (acceptor != null) {
            acceptor.onIntentAccepted(pi.type, pi.intent);
        }
        dismiss();
    }

    @Override
    public Loader<List<DialogItem>> onCreateLoader(int id, Bundle args) {
        BaseLoader<List<DialogItem>> loader = null;
        // Any id that matches no case returns a null loader.
        switch (id) {
            case R.id.loader_adding:
                loader = new AddingItemLoader(getActivity());
                break;
            case R.id.loader_shortcut:
                loader = new ShortcutItemLoader(getActivity());
                break;
            case R.id.loader_wallpaper:
                loader = new WallpaperItemLoader(getActivity());
                break;
            default:
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<DialogItem>> loader, List<DialogItem> data) {
        // The list is fully replaced: it is cleared, then each delivered item is added in loader
        // order.
        adapter.clear();
        if (data != null) {
            for (DialogItem item : data) {
                adapter.add(item);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<DialogItem>> loader) {
        onLoadFinished(loader, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The acceptor is taken from the attached activity, so a click needs onAttach to have run
        // first, which the fragment lifecycle ensures.
        if (activity instanceof IntentAcceptor) {
            acceptor = (IntentAcceptor) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DialogItemAdapter(getActivity());
        int id = 0;
        Bundle args = getArguments();
        if (args != null) {
            // A missing key makes getInt return 0, and 0 matches none of the cases in
            // onCreateLoader.
            id = args.getInt(ARG_KEY_LOADER_ID);
        }
        // restartLoader drops any earlier loader with this id, so each new dialog loads its list
        // again.
        getLoaderManager().restartLoader(id, getArguments(), this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int iconResId = android.R.id.empty;
        int titleResId = android.R.id.empty;
        Bundle args = getArguments();
        if (args != null) {
            // Each resource id falls back to android.R.id.empty when its key is missing.
            iconResId = args.getInt(ARG_KEY_ICON_RES, android.R.id.empty);
            titleResId = args.getInt(ARG_KEY_TITLE_RES, android.R.id.empty);
        }
        // The adapter may still be empty here; its rows fill in when the loader delivers.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(iconResId)
                .setTitle(titleResId)
                .setAdapter(adapter, this)
                .create();
        return dialog;
    }

} // class: AppListDialog
