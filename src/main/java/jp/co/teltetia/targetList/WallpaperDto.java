/*
 * Holds one live wallpaper's label, package and list thumbnail.
 */
package jp.co.teltetia.targetList;

import android.graphics.drawable.Drawable;

public class WallpaperDto {
    public String label;
    public String package_name;
    public Drawable thumbnailForList;
}
