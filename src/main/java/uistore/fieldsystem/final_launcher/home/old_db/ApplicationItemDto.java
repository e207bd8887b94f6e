/*
 * Row of the ApplicationItem table: shared layout fields plus package and class names.
 */
package uistore.fieldsystem.final_launcher.home.old_db;

public class ApplicationItemDto extends BaseItemDto {
	public String pkg_name;
	public String cls_name;
}
