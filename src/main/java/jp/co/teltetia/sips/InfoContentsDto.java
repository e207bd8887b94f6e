/*
 * Holds one row of the infomation table as public fields, filled in by SipsDatabaseAccess.
 */
package jp.co.teltetia.sips;

/**
 * SQLiteデータベースから取得したコンテンツを保持する構造体
 * 
 *
 */
public class InfoContentsDto {
	public int distributionId;
	public int contentsId;
	public int type;	
	public String contents;
	public String fileName;
	public String updateDate;
}
