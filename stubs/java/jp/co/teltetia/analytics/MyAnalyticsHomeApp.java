/*
 * Stand-in for the analytics service's client, which is not rebuilt here.
 * It sends nothing; it only logs the calls the launcher makes.
 */
package jp.co.teltetia.analytics;

import android.content.Context;
import android.util.Log;

public class MyAnalyticsHomeApp {

    private static final String TAG = "MyAnalyticsHomeApp";

    private final Context context;

    public MyAnalyticsHomeApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startAnalytics() {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public void stopAnalytics() {
        Log.i(TAG, "stop " + context.getPackageName());
    }

    public void checkEvent() {
        Log.i(TAG, "event " + context.getPackageName());
    }
}
