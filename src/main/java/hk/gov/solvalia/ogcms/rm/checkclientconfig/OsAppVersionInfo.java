/*
 * Parses the client configuration JSON into an in-memory record that the open helper later writes
 * row by row. extractOsAppVer checks the "app" field against the expected id and copies the scalar
 * fields. It then fills three maps through extractMultipleValueAttributes and extractNewOsWarning.
 * Finally it derives the lowest and highest numeric OS keys from the supported OS map. The whole
 * JSON text is kept in sourceString so that an identical later download can be recognised and
 * skipped.
 */
package hk.gov.solvalia.ogcms.rm.checkclientconfig;

import hk.gov.solvalia.eventhk.util.Debug;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OsAppVersionInfo {
	String app;
	int osMinTestedVer;
	int osMaxTestedVer;
	String appMinSupportVer;
	String appLatestVer;
	String appDecom;
	String sourceString;

	// keys : os-version
	HashMap supportedOs;

	// keys : os-version | lang
	HashMap newOsWarningUrl;

	// keys : os-version or *
	HashMap appUrl;

	OsAppVersionInfo() {
		app = null;
		// These start values stay unchanged when no supported OS key parses as an integer, and are
		// then written as they are.
		osMinTestedVer = 9999;
		osMaxTestedVer = 0;
		appMinSupportVer = null;
		appLatestVer = null;
		appDecom = null;
		sourceString = null;

		supportedOs = null;
		newOsWarningUrl = null;
		appUrl = null;

		// The maps start empty rather than null, so when a block is missing from the JSON the
		// helper's writeInfo can still iterate them.
		supportedOs = new HashMap();
		newOsWarningUrl = new HashMap();
		appUrl = new HashMap();
	}

	public String toString() {
		String ret;
		ret = "osMinTestedVer:  " + osMinTestedVer + "\t" + "osMaxTestedVer: "
				+ osMaxTestedVer + "\t" + "appMinSupportVer: " + appMinSupportVer
				+ "\t" + "appLatestVer: " + appLatestVer + "\t" + "Decom: "
				+ appDecom + "\t" + "sourceString: " + sourceString;
		return ret;
	}

	// non-numeric OS version keys are skipped
	private void parseMaxMinTestedOs() {
		Set keys = null;
		String str[] = null;
		int dummyVar;

		keys =  supportedOs.keySet();
		str = (String[]) keys.toArray(new String[0]);

		// Each numeric key widens the range; e.g. keys "21", "30" and "*" give min 21 and max 30,
		// with "*" skipped by the catch.
		for (String key : str) {
			try {
				dummyVar = Integer.parseInt(key);
				if (osMaxTestedVer < dummyVar)
					osMaxTestedVer = dummyVar;
				if (osMinTestedVer > dummyVar)
					osMinTestedVer = dummyVar;
			} catch (NumberFormatException e) {
			}
		}
	}

	static OsAppVersionInfo extractOsAppVer(String appId, String jsonStr) throws JSONException {
		JSONObject json = null;
		OsAppVersionInfo info = null;
		HashMap tmpHash;
		boolean ret;

		json = new JSONObject(jsonStr);

		info = new OsAppVersionInfo();

		// optString gives an empty string for a missing field, so a JSON without "app" fails the
		// check below and nothing is returned.
		info.app = json.optString("app");
		Debug.log("OsAppVersionInfo", " : info.app = " + info.app + " : appId = " + appId);
		if (!appId.equals(info.app))
			throw (new JSONException("incorrect json file"));

		info.sourceString = jsonStr;

		info.appDecom = json.optString("decom");

		info.appLatestVer = json.optString("latestappver");

		info.appMinSupportVer = json.optString("minsupportappver");

		tmpHash = new HashMap();
		// A block that is absent, not an object or has an unreadable name leaves the empty map
		// from the constructor in place.
		ret = extractMultipleValueAttributes(tmpHash, json, "appurl");
		if (ret) {
			info.appUrl = tmpHash;
		}

		tmpHash = new HashMap();
		ret = extractNewOsWarning(tmpHash, json);
		if (ret) {
			info.newOsWarningUrl = tmpHash;
		}

		tmpHash = new HashMap();
		ret = extractMultipleValueAttributes(tmpHash, json, "supportos");
		if (ret) {
			info.supportedOs = tmpHash;
			info.parseMaxMinTestedOs();
		}
		return info;
	}

	// return true if sth found and put into hashKeys
	static boolean extractMultipleValueAttributes(HashMap hashKeys,
												  JSONObject parentJson, String tag) {
		JSONObject json = null;
		JSONArray nameJarr = null;
		String key = null;

		json = parentJson.optJSONObject(tag);
		if (json != null) {
			nameJarr = json.names();

			if (nameJarr != null) {
				int i;
				int size = nameJarr.length();

				try {
					// Reading the first name up front makes an empty names array throw
					// JSONException, so the method returns false instead of true with nothing
					// added.
					nameJarr.getString(0);
					for (i = 0; i < size; i++) {
						key = nameJarr.getString(i);
						hashKeys.put(key, json.optString(key));
					}

				} catch (JSONException e) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	static boolean extractNewOsWarning(HashMap newOsWarningUrl,
									   JSONObject parentJson) {
		String jarrName = "newOsWarning";
		JSONObject json = null;
		JSONArray nameJarr = null;
		String key = null;

		json = parentJson.optJSONObject(jarrName);
		if (json != null) {
			nameJarr = json.names();

			if (nameJarr != null) {
				int i;
				int nameSize = nameJarr.length();
				try {
					HashMap langs = new HashMap();
					String langArr[] = null;
					// Each name is an OS version whose object maps languages to URLs; e.g.
					// {"30":{"en":"w.txt"}} becomes key "30|en" with value "w.txt", and names
					// whose value is not an object are skipped.
					for (i = 0; i < nameSize; i++) {
						key = nameJarr.getString(i);
						if (extractMultipleValueAttributes(langs, json, key)) {
							langArr = (String[]) langs.keySet()
									.toArray(new String[0]);
							for (String l : langArr) {
								newOsWarningUrl.put(key + "|" + l, (String) langs.get(l));
							}
						}
						// Clearing between OS versions stops one version's languages from being
						// stored again under the next version.
						langs.clear();
					}
				} catch (JSONException e) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
}
