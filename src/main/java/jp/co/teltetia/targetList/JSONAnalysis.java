/*
 * Turns a JSON text whose themeList array holds theme records into VerifiedTheme objects, keeping
 * the array order.
 */
package jp.co.teltetia.targetList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONAnalysis {
	public static ArrayList<VerifiedTheme> verifyThemeListJSON(String jsonStr) throws Exception{
		
		ArrayList<VerifiedTheme> themeList = new ArrayList<VerifiedTheme>();
		
		JSONObject jObject = new JSONObject(jsonStr);
		
		// optJSONArray returns null when themeList is missing or is not an array, so the count
		// stays 0 and an empty list comes back. Malformed text throws from the JSONObject
		// constructor instead.
		JSONArray jArray = jObject.optJSONArray("themeList");
		
		int arrCnt = 0;
		if(jArray != null){
			arrCnt = jArray.length();
		}
		
		for(int i = 0; i < arrCnt; i++){
			JSONObject element = jArray.getJSONObject(i);
			// Missing fields become empty strings through optString, while an array element that
			// is not an object makes getJSONObject throw.
			String package_name = element.optString("package_name");
			String title = element.optString("title");
			String payment_type = element.optString("payment_type");
			String item_key = element.optString("item_key");
			
	    	themeList.add(new VerifiedTheme(package_name, title, payment_type, item_key));
		}
		
		return themeList;
		
	}
	
	public static class VerifiedTheme{
		public String package_name;
		public String title;
		public String payment_type;
		public String item_key;
		public VerifiedTheme(String package_name, String title, String payment_type, String item_key) {
			super();
			this.package_name = package_name;
			this.title = title;
			this.payment_type = payment_type;
			this.item_key = item_key;
		}
		
	}
}
