/*
 * Bound service that exposes one remote call, checkSubscription, through an
 * ICheckSubscriptionService binder. Each call creates a fresh CheckPuchaseForFL and runs its
 * purchase check against the application context. The same binder instance, created with the
 * service, is returned from every onBind.
 */
package uistore.fieldsystem.final_launcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.ICheckSubscriptionService;

import java.util.ArrayList;

import jp.co.teltetia.billing.CheckPuchaseForFL;

public class CheckSubscriptionService extends Service {

	private final ICheckSubscriptionService.Stub checkSubscriptionServiceIf = new ICheckSubscriptionService.Stub() {
		@Override
		public void checkSubscription() throws RemoteException {
			checkSubscriptionImpl();
		}
	};

	CheckPuchaseForFL checkPuchase = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return checkSubscriptionServiceIf;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on whichever thread delivers the binder call. Any exception is swallowed, so the remote
	 * caller never sees a failure. endCheckPuchase runs only on failure and only if an instance
	 * was assigned, so an exception inside the constructor skips it. The field is replaced on
	 * every call.
	 */
	private void checkSubscriptionImpl() {
		try {
        	checkPuchase = new CheckPuchaseForFL();

        	ArrayList <Object> obj = new ArrayList<>();
        	obj.add(Constants.SUBSCRIPTIONS_KEY_1);

        	checkPuchase.checkPuchase(getApplicationContext());
        } catch (Exception e) {
        	if (checkPuchase != null) {
        		checkPuchase.endCheckPuchase();
        	}
		}
	}
	
}
