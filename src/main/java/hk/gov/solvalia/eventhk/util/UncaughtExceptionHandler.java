package hk.gov.solvalia.eventhk.util;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.constants.ConfigConstants;

import java.lang.ref.WeakReference;

/**
 * This class is used for catching the uncaught exception.
 * In testing builds it is registered as the default handler; it hands the
 * exception on to the previous handler and then kills the process.
 */
public class UncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {

	private static final String TAG = "UncaughtExceptionHandler";

	private Thread.UncaughtExceptionHandler mDefaultUEH = null;
	// Weak ref is used to avoid memory leak
	private WeakReference<Context> mContextRef;

	public UncaughtExceptionHandler(Context ctx) {

		// get default handler
		this.mDefaultUEH = Thread
				.getDefaultUncaughtExceptionHandler();

		this.mContextRef = new WeakReference<>(ctx);
	}

	/**
	 * Register the handler
	 */
	public static void setup(Context ctx) {
		if (ConfigConstants.isTesting()) {
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(ctx));
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Debug.log(TAG, "uncaughtException");

		// set the default handler
		Thread.setDefaultUncaughtExceptionHandler(mDefaultUEH);

		Context ctx = mContextRef.get();

		if (ctx != null) {
			notifyUncaughtException(ctx, e);
		}

		// call the default handler
		mDefaultUEH.uncaughtException(t, e);

		// exit the program
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	private void notifyUncaughtException(Context ctx, Throwable e) {
		Log.getStackTraceString(e);
		// The notification is only built, never posted
		new NotificationCompat.Builder(ctx)
				.setSmallIcon(R.drawable.ic_stat_error)
				.setContentTitle("EventHK: error occured")
				.setContentText("Please help by sending report to developers")
				.setTicker("EventHK: error occured" + ". "
						+ "Please help by sending report to developers")
				.setAutoCancel(true)
				.setVibrate(new long[]{0, 100, 100, 300});
	}

}
