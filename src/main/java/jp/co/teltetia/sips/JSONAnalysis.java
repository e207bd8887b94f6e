/*
 * Parses the server's JSON text into plain holder objects. verifyMetaJSON turns the "infoMeta"
 * array into a list of VerifiedMeta, and verifyContentsJSON turns one contents object into a
 * VerifiedContents. Both read values with opt getters, so a missing key yields 0 or "" rather than
 * an exception. Malformed JSON still throws, and the caller in SipsConnection counts that as a
 * failed attempt.
 */
package jp.co.teltetia.sips;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON形式のデータを加工・解析する処理
 * 
 *
 */
public class JSONAnalysis {

	public static ArrayList<VerifiedMeta> verifyMetaJSON(String jsonStr) throws Exception{
		
		ArrayList<VerifiedMeta> metaList = new ArrayList<VerifiedMeta>();
		JSONObject json = new JSONObject(jsonStr);
		// A missing or non-array "infoMeta" gives null here; the loop then runs zero times, so the
		// result is an empty list rather than an error.
		JSONArray jArray = json.optJSONArray("infoMeta");

		int arrCnt = 0;
		
		if(jArray != null)
			arrCnt = jArray.length();
		
		for (int i=0; i<arrCnt; i++) {
		    // getJSONObject throws if an element is not an object, which fails the whole parse.
		    JSONObject element = jArray.getJSONObject(i);
		    // optInt returns 0 for a missing key, e.g. {"contents_id":5} becomes distributionId 0,
		    // contentsId 5, version 0.
		    int distributionId = element.optInt("distribution_id");
		    int contents_id = element.optInt("contents_id");
		    int version = element.optInt("version");
		    metaList.add(new VerifiedMeta(distributionId, contents_id, version));
		}
		
		return metaList;
	}

	
	public static VerifiedContents verifyContentsJSON(String jsonStr) throws Exception{
		
		JSONObject jObject = new JSONObject(jsonStr);
	    int contents_id = jObject.optInt("contents_id");
	    int type = jObject.optInt("type");
	    // optString gives "" when "contents" is absent; for image content this string is the image
	    // URL.
	    String contents = jObject.optString("contents");

	    return new VerifiedContents(contents_id, type, contents);
	}
	
	/**
	 *　JSONのinfoMeta部分を保持するクラス
	 */
	public static class VerifiedMeta{
		public int distributionId;
		public int contentsId;
		public int version;
		
		public VerifiedMeta(int distributionId, int contentsId, int version){
			this.distributionId = distributionId;
			this.contentsId = contentsId;
			this.version = version;
		}
	}
	
	/**
	 *　JSONのinfoData部分を保持するクラス
	 */
	public static class VerifiedContents{
		public int contents_id;
		public int type;
		public String contents;
		
		public VerifiedContents(int contentsId, int type, String contents){
			contents_id = contentsId;
			this.type = type;
			this.contents = contents;
		}
	}
}
