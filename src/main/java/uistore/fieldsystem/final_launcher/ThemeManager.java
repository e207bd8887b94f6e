/*
 * Finds installed theme packages and resolves named resources from the theme the user has chosen.
 * getThemeInfoList asks PackageManager for activities in the theme category and reads each
 * package's optional prefix_list array. It builds one ThemeInfo per prefix, or one unprefixed
 * entry, through createThemeInfo. setPackageName and setPrefixName store the choice in default
 * shared preferences and raise the theme-changed flag. The instance getters then go through
 * getResourceId, which tries the chosen package and then this launcher's own package, and leaves
 * the matching Resources in the shared resources field for the getter to read.
 */
package uistore.fieldsystem.final_launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ThemeManager {

    private static final String TAG = "ThemeManager";

    private static final String VERSION_RES_NAME =
            "theme_version";

    private static final String LABEL_RES_NAME =
            ThemeResources.THEME_LABEL;

    private static final String ITEM_KEY_RES_NAME =
    		ThemeResources.ITEM_KEY;
    
    private static final String THUMB_RES_NAME =
            "thumbnail_for_list";

    private static final String DETAIL_RES_NAME =
            "thumbnail_for_details";

    /**
     * Keys for the default shared preferences that hold the chosen theme's prefix, its package and
     * the changed flag.
     */
    private static final String KEY_PREFIX =
            "__pref_key_theme_prefix";

    private static final String KEY_PKG_NAME =
            "__pref_key_theme_pkg_name";

    protected static final String KEY_THEME_CHANGED =
            "__pref_key_theme_changed";

    /**
     * Used when no prefix is stored; getPrefixedName treats a zero-length prefix as no prefix at
     * all.
     */
    protected static final String DEF_PREFIX =
            "";

    /**
     * The package used when no theme has been chosen, and the fallback source for every name the
     * chosen theme lacks.
     */
    protected static final String DEF_PKG_NAME =
            "uistore.fieldsystem.final_launcher";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ThemeManager instance = null;
    /**
     * Overwritten by each getResourceId call; the getters read it right after that call, because a
     * resource id is only valid against the Resources of the package it came from.
     */
    private Resources resources = null;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public static int getAppThemeVersion(Context ctx) {
        return ctx.getApplicationContext().getResources().getInteger(R.integer.app_theme_version);
    }
    
    /**
     * Reads the unprefixed theme_item_key string; returns null if the package is missing or does
     * not define it.
     */
    public static String getItemKey(Context ctx, String pkg_name) {
    	String item_key = null;
    	PackageManager pm = ctx.getApplicationContext().getPackageManager();
    	
    	Resources res = null;
    	try {
            res = pm.getResourcesForApplication(pkg_name);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package is not found:" + pkg_name);
        }
    	
    	if (res != null) {
    		int res_id = res.getIdentifier(ITEM_KEY_RES_NAME, "string", pkg_name);
            if (res_id == 0) {
                Log.e(TAG, "Theme detail resource is not found");
            } else {
            	item_key = res.getString(res_id);
            }
    	}
    	
    	return item_key;
    }
    
    
    /**
     * With prefix "night", tries drawable "night_thumbnail_for_details" and then
     * "thumbnail_for_details"; returns null if the package or both names are missing.
     */
    public static Drawable getDetailImage(Context ctx, String pkg_name, String pfx_name) {
        Drawable drawable = null;
        PackageManager pm = ctx.getApplicationContext().getPackageManager();
        Resources res = null;
        try {
            res = pm.getResourcesForApplication(pkg_name);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package is not found:" + pkg_name);
        }

        if (res == null) {
            return null;
        }

        String detail_res_name;
        if (pfx_name != null && pfx_name.length() > 0) {
            detail_res_name = pfx_name + "_" + DETAIL_RES_NAME;
        } else {
            detail_res_name = DETAIL_RES_NAME;
        }

        int res_id = res.getIdentifier(detail_res_name, "drawable", pkg_name);
        if (res_id == 0) {
            res_id = res.getIdentifier(DETAIL_RES_NAME, "drawable", pkg_name);
            if (res_id == 0) {
                Log.e(TAG, "Theme detail resource is not found");
                return null;
            }
        }

        drawable = res.getDrawable(res_id);
        if (drawable == null) {
            Log.e(TAG, "Failed getting theme detail");
            return null;
        }
        return drawable;
    }

    /**
     * Returns null only when the query itself returns null; otherwise the list may be empty. A
     * package whose prefix_list has three entries adds up to three themes, one for each prefix
     * whose resources resolve.
     */
    public static List<ThemeInfo> getThemeInfoList(Context ctx) {
        List<ThemeInfo> ti_list = null;

        ctx = ctx.getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        String category = ctx.getString(R.string.category_theme);

        Intent query = new Intent(Intent.ACTION_MAIN);
        query.addCategory(category);

        List<ResolveInfo> ri_list = pm.queryIntentActivities(query, 0);

        if (ri_list == null) {
            Log.e(TAG, "Failed query themes");
            return ti_list;
        }

        Log.i(TAG, "ResolveInfo list size:" + ri_list.size());

        ti_list = new ArrayList<ThemeInfo>();

        for (ResolveInfo ri: ri_list) {
            // Bad entries and packages whose resources cannot be loaded are skipped, so one broken
            // theme does not stop the scan.
            if (ri == null || ri.activityInfo == null) {
                continue;
            }
            String pkg_name = ri.activityInfo.packageName;

            Resources res = null;
            try {
                res = pm.getResourcesForApplication(pkg_name);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Package is not found:" + pkg_name);
            }

            if (res == null) {
                continue;
            }

            String[] pfx_array = null;
            int pfx_id = res.getIdentifier("prefix_list", "array", pkg_name);
            if (pfx_id != 0) {
                pfx_array = res.getStringArray(pfx_id);
            }

            // With no prefix array, or an empty one, the package counts as a single theme with a
            // null prefix.
            if (pfx_array == null || pfx_array.length == 0) {
                ThemeInfo ti = createThemeInfo(res, pkg_name, null);
                if (ti != null) {
                    Log.i(TAG, "Theme ["+ti.label+"]"
                            + " PKG:" + pkg_name + " PFX:" + "<nothing>" + " Ver." + ti.version);
                    ti_list.add(ti);
                }
                continue;
            }

            for (String pfx_name: pfx_array) {
                ThemeInfo ti = createThemeInfo(res, pkg_name, pfx_name);
                if (ti != null) {
                    Log.i(TAG, "Theme ["+ti.label+"]"
                            + " PKG:" + pkg_name + " PFX:" + pfx_name + " Ver." + ti.version);
                    ti_list.add(ti);
                }
            }
        }
        return ti_list;
    }

    /**
     * The version is always read unprefixed, so every prefix in a package shares it. Label and
     * thumbnail try the prefixed name first and then the plain one. For example, prefix "night"
     * tries "night_theme_label" and then "theme_label". Any missing piece, or a negative version,
     * rejects the theme with null.
     */
    private static ThemeInfo createThemeInfo(Resources res, String pkg_name, String pfx_name) {
        String label_res_name, thumb_res_name;
        if (pfx_name != null && pfx_name.length() > 0) {
            label_res_name = pfx_name + "_" + LABEL_RES_NAME;
            thumb_res_name = pfx_name + "_" + THUMB_RES_NAME;
        } else {
            label_res_name = LABEL_RES_NAME;
            thumb_res_name = THUMB_RES_NAME;
        }

        int res_id = res.getIdentifier(VERSION_RES_NAME, "integer", pkg_name);
        if (res_id == 0) {
            Log.e(TAG, "Theme version resource is not found");
            return null;
        }
        int version = res.getInteger(res_id);
        if (version < 0) {
            Log.e(TAG, "Failed getting theme version");
            return null;
        }

        res_id = res.getIdentifier(label_res_name, "string", pkg_name);
        if (res_id == 0) {
            res_id = res.getIdentifier(LABEL_RES_NAME, "string", pkg_name);
            if (res_id == 0) {
                Log.e(TAG, "Theme label resource is not found");
                return null;
            }
        }

        String label = res.getString(res_id);
        if (label == null) {
            Log.e(TAG, "Failed getting theme label");
            return null;
        }

        res_id = res.getIdentifier(thumb_res_name
                , "drawable", pkg_name);
        if (res_id == 0) {
            res_id = res.getIdentifier(THUMB_RES_NAME
                    , "drawable", pkg_name);
            if (res_id == 0) {
                Log.e(TAG, "Theme thumbnail resource is not found");
                return null;
            }
        }

        Drawable thumb = res.getDrawable(res_id);
        if (thumb == null) {
            Log.e(TAG, "Failed getting theme thumbnail");
            return null;
        }

        ThemeInfo ti = new ThemeInfo();
        ti.version = version;
        ti.package_name = pkg_name;
        ti.prefix_name = pfx_name;
        ti.label = label;
        ti.thumbnail = thumb;
        return ti;
    }

    /**
     * Unresolved names give null here, 0 from getColor and 0.0f from getDimension, so callers must
     * check for these values.
     */
    public String getString(Context ctx, String name) {
        ctx = ctx.getApplicationContext();
        int res_id = getResourceId(ctx, "string", name);
        return (res_id == 0) ? null : resources.getString(res_id);
    }

    public Drawable getDrawable(Context ctx, String name) {
        ctx = ctx.getApplicationContext();
        int res_id = getResourceId(ctx, "drawable", name);
        return (res_id == 0) ? null : resources.getDrawable(res_id);
    }

    public int getColor(Context ctx, String name) {
        ctx = ctx.getApplicationContext();
        int res_id = getResourceId(ctx, "color", name);
        return (res_id == 0) ? 0 : resources.getColor(res_id);
    }

    public float getDimension(Context ctx, String name) {
        ctx = ctx.getApplicationContext();
        int res_id = getResourceId(ctx, "dimen", name);
        return (res_id == 0) ? 0.0f : resources.getDimension(res_id);
    }

    /**
     * Writes the package and the changed flag in one synchronous commit and returns whether it
     * succeeded. setPrefixName commits separately, so switching both values takes two commits.
     */
    public boolean setPackageName(Context ctx, String pkg_name) {
        ctx = ctx.getApplicationContext();
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(ctx);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_PKG_NAME, pkg_name);
        editor.putBoolean(KEY_THEME_CHANGED, true);
        return editor.commit();
    }

    public boolean setPrefixName(Context ctx, String prefix) {
        ctx = ctx.getApplicationContext();
        SharedPreferences pref
                = PreferenceManager.getDefaultSharedPreferences(ctx);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_PREFIX, prefix);
        editor.putBoolean(KEY_THEME_CHANGED, true);
        return editor.commit();
    }

    /**
     * Falls back to this launcher's own package when nothing has been stored.
     */
    public String getPackageName(Context ctx) {
        ctx = ctx.getApplicationContext();
        SharedPreferences pref
                = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getString(KEY_PKG_NAME, DEF_PKG_NAME);
    }

    public String getPrefixName(Context ctx) {
        ctx = ctx.getApplicationContext();
        SharedPreferences pref
                = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getString(KEY_PREFIX, DEF_PREFIX);
    }

    /**
     * For type "drawable", name "home_bg" and prefix "night", tries "night_home_bg" and then
     * "home_bg" in the chosen package. It then tries the same two names in DEF_PKG_NAME. Returns 0
     * if none of the four lookups resolves.
     */
    private int getResourceId(Context ctx, String type, String name) {
        ctx = ctx.getApplicationContext();
        String pkg_name = getPackageName(ctx);
        String prefixed_name = getPrefixedName(ctx, name);
        int id = 0;

        resources = getResources(ctx, pkg_name);
        if (resources == null) {
            return 0;
        }

        id = resources.getIdentifier(prefixed_name, type, pkg_name);
        if (id != 0) {
            return id;
        }

        id = resources.getIdentifier(name, type, pkg_name);
        if (id != 0) {
            return id;
        }

        // Swaps the field to the default package's Resources so the caller reads the id against
        // the package that defined it.
        resources = getResources(ctx, DEF_PKG_NAME);
        if (resources == null) {
            return 0;
        }

        id = resources.getIdentifier(prefixed_name, type, DEF_PKG_NAME);
        if (id != 0) {
            return id;
        }

        id = resources.getIdentifier(name, type, DEF_PKG_NAME);
        if (id != 0) {
            return id;
        }

        return 0;
    }

    private String getPrefixedName(Context ctx, String name) {
        ctx = ctx.getApplicationContext();
        SharedPreferences pref
                = PreferenceManager.getDefaultSharedPreferences(ctx);
        String prefix = pref.getString(KEY_PREFIX, DEF_PREFIX);

        if (prefix == null || prefix.length() == 0) {
            return name;
        }

        return prefix + "_" + name;
    }

    /**
     * If the package is missing, retries once with DEF_PKG_NAME; the equals check stops a second
     * retry. Returns null when the default package cannot be loaded either.
     */
    private Resources getResources(Context ctx, String pkg_name) {
        ctx = ctx.getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        Resources resources = null;
        try {
            resources = pm.getResourcesForApplication(pkg_name);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Package is not found:" + pkg_name);
            if (!pkg_name.equals(DEF_PKG_NAME)) {
                resources = this.getResources(ctx, DEF_PKG_NAME);
            }
        }
        return resources;
    }

    /**
     * Plain holder filled only by createThemeInfo, because the constructor is private; version
     * stays -1 until it is set.
     */
    public static class ThemeInfo {
        public int version = -1;
        public String package_name = null;
        public String prefix_name = null;
        public String label = null;
        public Drawable thumbnail = null;
        private ThemeInfo() {
        }
    }
}
