/*
 * Holds one installed theme's label, package, prefix, list thumbnail and item key.
 */
package jp.co.teltetia.targetList;

import android.graphics.drawable.Drawable;

public class ThemeDto {
    public String package_name;
    public String label;
    public String description;
    public String prefix_name = null;
    public Drawable thumbnailForList;
    public String item_key;
}
