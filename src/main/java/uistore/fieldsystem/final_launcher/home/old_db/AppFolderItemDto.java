package uistore.fieldsystem.final_launcher.home.old_db;

/**
 * AppFolderItem Data Transfer Object Class
 */

public class AppFolderItemDto extends BaseItemDto{
	
	/**
	 * Extra column read alongside the shared item columns.
	 */
	public String label;
	public int folder_id;
	
}
