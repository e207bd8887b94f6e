/*
 * Declares an AsyncTask typed to take HttpUriRequest inputs and yield a String, plus an
 * HTTP_RESPONSE key constant.
 */
package jp.co.teltetia.billing;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpUriRequest;

public class RestTask extends AsyncTask <HttpUriRequest , Void , String> {
	public final static String HTTP_RESPONSE = "httpResponse";

	@Override
	protected String doInBackground(HttpUriRequest... params) {
		return null;
	}
}
