/*
 * Fields held in the eleven shared columns of every item table, matched by name.
 */
package uistore.fieldsystem.final_launcher.home.old_db;

public abstract class BaseItemDto {
	public int id;
	public int type;
	public int screen;
	public int dock;
	public int parent;
	public int col;
	public int row;
	public int x;
	public int y;
	public int width;
	public int height;
}
