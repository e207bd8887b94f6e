package uistore.fieldsystem.final_launcher.home.old_db;

/**
 * ショートカット項目DTOクラス（共通項目＋ショートカット項目） 
 */
public class ShortcutItemDto extends BaseItemDto {
	/** ラベル */
	public String label;
	/** パッケージ名 */
	public String pkg_name;
	/** リソース名 */
	public String res_name;
	/** アイコンビットマップのバイト情報 */
	public byte[] bmp_icon;
	/** URI */
	public String uri;
}
