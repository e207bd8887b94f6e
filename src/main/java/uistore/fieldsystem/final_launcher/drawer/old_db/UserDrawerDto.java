/*
 * Plain holder for one drawer list row, plus shared constants for visibility values, preference
 * keys and reserved tab ids. Numeric fields start at DEFAULT_VALUE (-1) and the name starts as
 * null until DrawerDb fills them. Only the visibility setter is public; the others are
 * package-level.
 */
package uistore.fieldsystem.final_launcher.drawer.old_db;

public class UserDrawerDto {
    /**
     * Values stored in the visibility column.
     */
    public static final int VISIBLE = 1;
    public static final int INVISIBLE = 0;

    public static final String KEY_VISIBILITY_HISTORY = "__pref_key_visibility_history";
    public static final String KEY_VISIBILITY_RUNNING = "__pref_key_visibility_running";

    public static final int DEFAULT_VALUE = -1;

    /**
     * TAB_ID_ALLAPPS equals DEFAULT_VALUE (-1), so an unset id cannot be told apart from it by
     * value.
     */
    public static final int TAB_ID_ALLAPPS = -1;
    public static final int TAB_ID_HISTORY = -2;
    public static final int TAB_ID_RUNNING = -3;

    /**
     * -1 marks a value not yet set from the database.
     */
    private int id = DEFAULT_VALUE;
    private int icon = DEFAULT_VALUE;
    private int visibility = DEFAULT_VALUE;
    private String name = null;

    /**
     * Protected, so only this package and subclasses create instances.
     */
    protected UserDrawerDto() {

    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getVisibility() {
        return visibility;
    }

    protected void setId(int id) {
        this.id = id;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setIcon(int icon) {
        this.icon = icon;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
