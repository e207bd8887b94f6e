/*
 * Holds a single compile-time debug switch, set to false.
 */
package uistore.fieldsystem.final_launcher.home.old_db;

public interface ConstsItemDb {

	public static final boolean DEBUG_FLAG = false;
}
