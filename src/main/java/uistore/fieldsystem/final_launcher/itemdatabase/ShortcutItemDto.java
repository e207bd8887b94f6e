/*
 * Data holder that adds a shortcut's label, package name, resource name, icon bytes and uri to the
 * common item fields.
 */
package uistore.fieldsystem.final_launcher.itemdatabase;

import uistore.fieldsystem.final_launcher.home.old_db.BaseItemDto;

public class ShortcutItemDto extends BaseItemDto {

	public String label;
	public String pkg_name;
	public String res_name;
	public byte[] bmp_icon;
	public String uri;
}
