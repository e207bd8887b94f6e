/*
 * AsyncTaskLoader that delivers no data. On its background thread it sleeps one second per step
 * for up to ten steps, and it logs each lifecycle callback. Starting always forces a new load,
 * while stopping or resetting cancels the running one. The loop checks isReset and isAbandoned
 * before each step, so a reset or abandoned loader ends within about a second.
 */
package uistore.fieldsystem.final_launcher;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

public class TestLoader extends AsyncTaskLoader<Void> {
	private static final String TAG = "TestLoader";

	public TestLoader(Context context) {
		super(context);
	}

	@Override
	public Void loadInBackground() {
		Log.d(TAG,"loadInBackground start");
		for (int i = 0; i < 10; i++) {
			if (isReset() || isAbandoned()) {
				break;
			}
			// An interrupt only cuts the current sleep short; the loop goes on to its next check.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d(TAG,"loadInBackground loop i:" + i);
		}
		Log.d(TAG,"loadInBackground end isReset:" + isReset() + " isAbandoned:" + isAbandoned());
		return null;
	}
	@Override
	public boolean cancelLoad() {
		final boolean isCanceled = super.cancelLoad();
		Log.d(TAG,"cancelLoad isCanceled:" + isCanceled);
		return isCanceled;
	}
	@Override
	public void onCanceled(Void data) {
		super.onCanceled(data);
		Log.d(TAG,"onCanceled");
	}
	@Override
	protected void onAbandon() {
		super.onAbandon();
		Log.e(TAG,"onAbandon");
	}
	@Override
	protected void onReset() {
		super.onReset();
		Log.d(TAG,"onReset");
		// Cancelling on reset stops a load in flight from delivering after the loader is reset.
		this.cancelLoad();
	}
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		Log.e(TAG,"----------------------------------------------------------------");
		Log.d(TAG,"onStartLoading");
		// forceLoad is needed because the base onStartLoading does not start a load by itself.
		this.forceLoad();
	}
	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		Log.d(TAG,"onStopLoading");
		this.cancelLoad();
	}
}
