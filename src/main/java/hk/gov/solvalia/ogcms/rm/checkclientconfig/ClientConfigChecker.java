package hk.gov.solvalia.ogcms.rm.checkclientconfig;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.ogcms.rm.commonutils.AndroidUtil;
import hk.gov.solvalia.ogcms.rm.commonutils.CommonUtils;
import hk.gov.solvalia.ogcms.rm.commonutils.RestClient;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;

// A check is only started once the stored next check time has passed
public class ClientConfigChecker {
	private Context mContext;
	private String mApplicationId;
	private String mApplicationVersion;
	private String mHost;
	private String mJsonUrl;
	private String mLang;
	private ClientConfigTaskPostExecuteListener mPostExecuteListener;

	public ClientConfigChecker(Context context, String applicationVersion,
                               String host, String urlTail, String applicationId,
                               ClientConfigTaskPostExecuteListener postExecuteListener,
                               String lang) {
		mContext = context;
		mApplicationVersion = applicationVersion;
		mHost = host;
		mJsonUrl = mHost + urlTail;
		mApplicationId = applicationId;
		mPostExecuteListener = postExecuteListener;
		mLang = lang;
	}
	public interface ClientConfigTaskPostExecuteListener {
		public void onPostExecute(Integer result, String message);
	}

	/**
	 * Returns null when the fetched text is null, when it equals the stored source string, or when
	 * parsing fails. A parse failure includes JSON whose "app" differs from mApplicationId.
	 */
	private OsAppVersionInfo getOsAppVersion(String location, String sourceString) {
		OsAppVersionInfo info = null;
		String jsonStr = RestClient.getExternalContent(mContext, location);

		Debug.log("ClientConfigChecker", "getOsAppVersion : " + jsonStr);
		// Content identical to the stored copy is not parsed again, so the database is only
		// rewritten when the configuration text changes.
		if (null != jsonStr && !jsonStr.equals(sourceString)) {
			try {
				info = OsAppVersionInfo.extractOsAppVer(mApplicationId,
						jsonStr);
			} catch (JSONException e) {
				Log.e("ClientConfigChecker", "Failed to parse Json", e);
			}
		}
		return info;

	}

	/**
	 * If the latest JSON content was updated, then this function would get the latest OsAppVersionInfo from
	 * the server and write it to the local database.
	 *
	 * @param helper the helper class that contains operations for reading from the database
	 * @param location the URL link for fetching the JSON content
	 */
	private void updateOsAppVersionInfo(
			OsAppVersionOpenHelper helper, String location) {
		OsAppVersionInfo info = null;
		if (AndroidUtil.isNetworkAvailable(mContext)) {
			// if json updated => retrieve info
			info = getOsAppVersion(
					location, helper.readSourceString());

			// if info is obtained => update info into database
			if (info != null) {
				Log.e("TEST", info.toString());
				helper.writeInfo(info);
			}
		}
	}

	private String getNewOsWarning(String url) {
		String msg = null;
		
		// Prepend the host to the URL in case it is a relative path.
		Log.d("ClientConfigChecker", "url = " + url);
		String alertUrl;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			alertUrl = url;
		} else if (!url.startsWith("/")){
			alertUrl = mHost + "/" + url;
		} else	{
			alertUrl = mHost + url;
		}
		// The file name comes from the URL as given, not from the resolved alertUrl.
		String filename = CommonUtils.getFilenameFromUrl(url);
		if (AndroidUtil.isNetworkAvailable(mContext)) {
			Log.d("ClientConfigChecker", "Host = " + mHost);
			Log.d("ClientConfigChecker", "AlertUrl = " + alertUrl);
			RestClient.getExternalContentAsFile(alertUrl,
					mContext, filename);
		}

		// The file is read even without a network, so a copy from an earlier download is returned
		// when offline.
		try {
			msg = AndroidUtil.readFileString(mContext, filename);
		} catch (Exception e) {
			Log.e("ClientConfigChecker", "Error opening file",
					e);
		}
		return msg;
	}

	/**
	 * Returns null when there is no context or the next check time has not come yet. The caller
	 * must execute the returned task. With no stored time the timestamp reads as 0, so the first
	 * call always yields a task.
	 */
	public AsyncTask getCheckClientConfigTask() {
		if (null == mContext)
			return null;

		OsAppVersionOpenHelper helper = OsAppVersionOpenHelper
				.getInstance(mContext);
		long ts = helper.getNextCheckTimestamp();
		Debug.log("ClientConfigChecker",
				"now = " + Calendar.getInstance().getTimeInMillis()
				+ " next = " + ts);
		if (Calendar.getInstance().getTimeInMillis() >= ts) {
			return new ClientConfigCheckTask();
		}
		return null;
	}

	public class ClientConfigCheckTask extends AsyncTask<Void, Void, Integer> {
		private String data = null;
		private OsAppVersionOpenHelper helper = null;

		// Result codes: 0 app up to date, 1 nothing to show, 2 app version below minimum,
		// 3 newer app version available, 4 market URL for this OS, 5 new OS warning fetched,
		// -255 no configuration stored
		@Override
		protected Integer doInBackground(Void... params) {
			Debug.log("ClientConfigChecker", "ClientConfigCheckTask");
			// 5 stays the result only when a warning URL was found and fetched, in either the
			// decommissioned branch or the unlisted-OS branch.
			int returnVal = 5;

			// call db update function
			helper = OsAppVersionOpenHelper
					.getInstance(mContext);
			// The update must run before the checks, because every check below reads the rows it
			// writes.
			updateOsAppVersionInfo(helper, mJsonUrl);

			// do checking
			int osSup = helper.isOsVersionSuppported();
			Debug.log("ClientConfigChecker", "osSupport = " + osSup);

			boolean isDecom;
			isDecom = helper.isDecom();
			if (isDecom) {
				String warningUrl = helper.getNewOsWarningUrl(mLang);
				if (null == warningUrl) {
					// nothing found
					returnVal = 1;
				} else {
					// fetch the warningUrl
					data = getNewOsWarning(warningUrl);
					Debug.log("ClientConfigChecker",
							"New Os Warning = " + data);
					// The next check time is written only for results 0, 3, 4 and 5. Results 1, 2
					// and -255 leave it unwritten, so the following call checks again.
					helper.writeNextCheckTimestamp();
				}
			} else {
				if (osSup != -2) {
					if (osSup == -1) {
						// no configuration stored yet
						returnVal = -255;
					} else if (osSup == 0) {
						data = helper.getMarketUrl(true);
						if (!helper.isAppVersionSupported(mApplicationVersion)) {
							returnVal = 2;
						} else {
							if (helper.isNewAppVersionAvailable(mApplicationVersion)) {
								returnVal = 3;
							} else {
								returnVal = 0;
							}
							helper.writeNextCheckTimestamp();
						}
					} else {
						// current OS version is not listed
						String urlNotUsed = helper.getMarketUrl(false);
						// getMarketUrl(false) only looks for a URL keyed by this OS version. When
						// it exists, getMarketUrl(true) returns that same value.
						if (urlNotUsed != null) {
							data = helper.getMarketUrl(true);
							returnVal = 4;
							helper.writeNextCheckTimestamp();
						} else {
							String warningUrl = helper
									.getNewOsWarningUrl(mLang);
							if (null == warningUrl) {
								// nothing found
								returnVal = 1;
							} else {
								// fetch the warningUrl
								data = getNewOsWarning(warningUrl);
								Debug.log("ClientConfigChecker",
										"New Os Warning = " + data);
								helper.writeNextCheckTimestamp();
							}
						}
					}
				} else {
					// current OS version is marked as not supported
					returnVal = 1;
				}
				Log.e("TEST", "TEST99999");
			}
			helper = null;
			return returnVal;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// data is null for results 1 and -255. For 0, 2 and 3 it holds the market URL.
			if (mPostExecuteListener != null) {
				mPostExecuteListener.onPostExecute(result, data);
			}
		}
	}

}
