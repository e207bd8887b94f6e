package uistore.fieldsystem.final_launcher.home.old_db;

/**
 * AppWidgetItem Data Transfer Object Class
 */

public class AppWidgetItemDto extends BaseItemDto {
	/**
	 * Extra column read alongside the shared item columns.
	 */
	public int widget_id;
}
