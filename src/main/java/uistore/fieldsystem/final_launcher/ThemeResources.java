/*
 * String names of resource entries that a theme package can define, grouped by the launcher area
 * shown in the comments. Each value is a bare entry name with no type. The resource type is given
 * separately when a name is looked up. ThemeManager reads THEME_LABEL and ITEM_KEY, and its
 * getters try a prefixed form such as "night_" plus the name before the plain one.
 */
package uistore.fieldsystem.final_launcher;

public final class ThemeResources {

    /**
     * Private so the class serves only as a namespace for its constants.
     */
    private ThemeResources() {
    }

    /**
     * Read as a string by createThemeInfo, first in its prefixed form and then plain.
     */
    public static final String THEME_LABEL = "theme_label";
    /**
     * Read as a plain string by getItemKey, with no prefix tried.
     */
    public static final String ITEM_KEY = "theme_item_key";

    // Overall
    public static final String HOME_BG = "home_bg";

    // Icon
    public static final String APP_ICON_BG   = "app_bg";
    /**
     * The icon names here carry no theme_ prefix, unlike the Home Screen names below. The exact
     * value is what a theme package must define.
     */
    public static final String APP_ICON_FG   = "app_fg";
    public static final String FOLDER_ICON_BG = "folder_icon_bg";
    public static final String FOLDER_ICON_FG = "folder_icon_fg";
    public static final String FOLDER_ICON = "folder_icon";
    public static final String FOLDER_LABEL = "folder_label";

    public static final String APP_LABEL_TEXT_COLOR   = "app_label_text";
    public static final String APP_HINT_DISABLE   = "app_hint_disable";
    public static final String APP_HINT_FOLDER = "app_hint_folder";

    // Home Screen
    public static final String APP_HINT_BG = "theme_app_hint_bg";
    public static final String APP_LABEL_BG = "theme_app_label_bg";
    public static final String APP_BG = "theme_app_bg";

    // Folder Screen
    public static final String FOLDER_WINDOW = "home_folder_window";
    public static final String FOLDER_BG = "folder_screen_bg";
    public static final String FOLDER_DIVIDER = "home_folder_line";

    // Home Indicator
    public static final String HOME_INDICATOR = "home_indicator";
    public static final String HOME_INDICATOR_BASE = "home_indicator_bg";

    // Dock
    public static final String DOCK_V_BG  = "dock_bgv";
    public static final String DOCK_BG    = "dock_bg";
    public static final String DOCK_ICON_BG_DEFAULT = "drawer_manager_button_default";
    public static final String DOCK_ICON_BG_SELECTED  = "drawer_manager_button_selected";
    public static final String DOCK_ICON_SETTINGS = "dock_setting";
    public static final String DOCK_ICON_DELETE = "dock_del";
    public static final String DOCK_ICON_SHORTCUT = "dock_home";
    public static final String DOCK_ICON_DRAWER = "dock_drawer";

    // Drawer
    public static final String DRAWER_BG     = "drawer_bg";
    /**
     * Holds the same value as DRAWER_BG, so both name one entry unless they are looked up under
     * different resource types.
     */
    public static final String DRAWER_BG_COLOR = "drawer_bg";
    public static final String DRAWER_TABS_BG    = "tab_bg";
    public static final String DRAWER_TABS_V_BG    = "tab_bgv";

    // App Manager
    public static final String APP_MANAGER = "app_setting";

    // Option
    public static final String OPT_BG = "option_bg";
    public static final String OPT_HEADER = "option_h";
    public static final String OPT_TEXT = "options_menu_text";
    public static final String OPT_HEADER_H = "option_header_h";
    public static final String HOME_OPT_WALLPAPER = "option_wallpaper";
    public static final String HOME_OPT_PREFERENCES = "option_preference";
    public static final String HOME_OPT_SEARCH = "option_search";
    public static final String HOME_OPT_SETTINGS = "option_setting";
    public static final String HOME_OPT_CUSTOMIZE = "option_customize";
    public static final String HOME_OPT_ADD = "option_add";
    public static final String HOME_OPT_CUSTOMIZE_NEW = "option_customize_new";
    /**
     * A theme that lacks any of these option names gets the launcher's own resource of the same
     * name through the fallback lookup.
     */
    public static final String OPT_ITEM_BG = "theme_option_item_bg";

    // Tabs
    public static final String TAB_ICON_HISTORY = "tab_recent";
    public static final String TAB_ICON_ALLAPPS = "tab_all";
    public static final String TAB_ICON_USER = "tab_user";
    public static final String TAB_ICON_RUNNING = "tab_running";
    public static final String TAB_ICON_ADD_TAB = "tab_add";
    /**
     * The left, right and plain tab backgrounds are three separate entries, and a theme may define
     * any of them.
     */
    public static final String TAB_BG_L = "theme_drawer_tab_bg_l";
    public static final String TAB_BG_R = "theme_drawer_tab_bg_r";
    public static final String TAB_BG = "theme_drawer_tab_bg";

    public static final String TAB_EDITOR_BG = "tab_add_bg";
    public static final String TAB_EDITOR_CANCEL = "theme_drawer_editor_button_cancel";
    public static final String TAB_EDITOR_DECIDE = "theme_drawer_editor_button_decide";
    public static final String TAB_EDITOR_EDIT = "theme_drawer_editor_box_bg";

    public static final String TAB_LABEL_DEFAULT = "drawer_tab_text_default";
    public static final String TAB_LABEL_SELECTED = "drawer_tab_text_selected";

    public static final String TAB_MANAGER_HEADER = "drawer_tab_manager_header";
    public static final String TAB_MANAGER_FOOTER = "drawer_tab_manager_footer";
    public static final String TAB_MANAGER_ITEM = "drawer_tab_manager_item";
    /**
     * These values have no tab or drawer wording, so a theme supplies them under the bare window_
     * names.
     */
    public static final String TAB_MANAGER_FRAME = "window_frame";
    public static final String TAB_MANAGER_BG = "window_bg";
    public static final String TAB_MANAGER_HEADER_BG = "window_header";

    // Drawer Tab Manager
    public static final String TAB_MANAGER_ITEM_BG = "theme_drawer_tab_manager_item_bg";
    public static final String TAB_MANAGER_FOOTER_BG = "theme_drawer_tab_manager_footer_bg";
}
