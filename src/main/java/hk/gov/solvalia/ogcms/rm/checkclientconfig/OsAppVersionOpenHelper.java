/*
 * Keeps the downloaded client configuration and the next check time in one SQLite table of tag,
 * key and value rows, and answers the checker's questions from it. A single shared instance holds
 * the writable database. writeInfo replaces every row with the fields of a parsed record, and
 * writeNextCheckTimestamp replaces every row with just the timestamp. The query methods read rows
 * by tag, and by key for per-OS and per-language entries, matched against the device SDK level.
 * Because each writer deletes the other's rows, a stored configuration and a stored check time do
 * not survive each other.
 */
package hk.gov.solvalia.ogcms.rm.checkclientconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import hk.gov.solvalia.eventhk.util.Debug;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class OsAppVersionOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ogcmsclientconfig";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CLIENTCONFIG = "clientconfig";
	private static final String COL_TAG = "tag";
	private static final String COL_KEY = "key";
	private static final String COL_VALUE = "value";

	private static final String TAG_APPVER_URL = "appurl";
	private static final String TAG_SUPPORTOS = "supportos";
	private static final String TAG_LATESTAPPVER = "latestappver";
	private static final String TAG_MINSUPPORTAPPVER = "minsupportappver";
	private static final String TAG_NEWOSALERT = "newOsWarning";
	private static final String TAG_DECOM = "decom_str";
	private static final String TAG_SRCSTR = "sourceString";
	private static final String TAG_OSAPPTS = "osAppTs";
	private static final String TAG_MAXOS = "maxOs";
	private static final String TAG_MINOS = "minOs";

	private final String[] ALL_COL = { COL_TAG, COL_KEY, COL_VALUE };

	private static OsAppVersionOpenHelper instance = null;

	private SQLiteDatabase db = null;

	private OsAppVersionOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The database is opened once here and reused by every query and write of this instance.
		db = getWritableDatabase();
	}

	public static synchronized OsAppVersionOpenHelper getInstance(
			Context context) {
		// A new instance is built when none exists or when the database it holds has been closed.
		if (null == instance || (null != instance.db && !instance.db.isOpen())) {
			// use the application context so that an Activity's
			// context is not leaked
			instance = new OsAppVersionOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	protected void finalize() throws Throwable {
		db.close();
		db = null;
		super.finalize();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// keys : tag   value : osAppTs   => value : next check timestamp in millisecond
		// keys : tag   value : sourceString   => value : latest JSON string for the OS App Version
		// for supportos, appurl and newOsWarning, multiple key-value pairs exist
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CLIENTCONFIG
				+ " (" + COL_TAG + " TEXT NOT NULL, " + COL_KEY + " TEXT, "
				+ COL_VALUE + " TEXT NOT NULL, " + "Primary Key (" + COL_TAG
				+ "," + COL_KEY + "));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	void writeNextCheckTimestamp() {
		// The next check is set one calendar day ahead; e.g. a check at 10:00 makes the next one
		// due at 10:00 the following day.
		Calendar dayAhead = Calendar.getInstance();
		dayAhead.add(Calendar.DATE, 1);

		// Deleting every row also removes the configuration and its sourceString, so the next
		// download is not treated as unchanged and isOsVersionSuppported reports -1 until
		// writeInfo runs again.
		db.delete(TABLE_CLIENTCONFIG, null, null);

		ContentValues values = new ContentValues();
		values.put(COL_TAG, TAG_OSAPPTS);
		values.put(COL_VALUE, "" + dayAhead.getTimeInMillis());
		values.putNull(COL_KEY);
		db.insertWithOnConflict(TABLE_CLIENTCONFIG, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);

	}

	long getNextCheckTimestamp() {
		Cursor cursor = db.query(TABLE_CLIENTCONFIG, ALL_COL, COL_TAG + " = ?",
				new String[] { TAG_OSAPPTS }, null, null, null);
		String value = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor
						.getString(cursor.getColumnIndex(COL_VALUE));
			}
			cursor.close();
		}

		// A missing or unparsable value yields 0, which makes a check due at once; writeInfo also
		// removes this row.
		if (!TextUtils.isEmpty(value)) {
			try {
				return Long.valueOf(value);
			} catch (NumberFormatException e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	void writeInfo(OsAppVersionInfo info) {
		// All rows are collected before the delete so the table is emptied and refilled in one
		// pass; scalar tags carry a null key, while OS and language rows use the map key.
		List<String[]> kvList = new ArrayList<String[]>();

		kvList.add(new String[] { TAG_SRCSTR, null, info.sourceString });

		for (String key : (String[]) info.supportedOs.keySet().toArray(
				new String[0])) {
			kvList.add(new String[] { TAG_SUPPORTOS, key,
					(String) info.supportedOs.get(key) });
		}

		// The decom flag is stored under its own tag name rather than the JSON field name, and
		// isDecom reads it back from there.
		kvList.add(new String[] {TAG_DECOM, null, info.appDecom });
		kvList.add(new String[] { TAG_LATESTAPPVER, null, info.appLatestVer });
		kvList.add(new String[] { TAG_MINSUPPORTAPPVER, null,
				info.appMinSupportVer });

		for (String key : (String[]) info.appUrl.keySet().toArray(new String[0])) {
			kvList.add(new String[] { TAG_APPVER_URL, key,
					(String) info.appUrl.get(key) });
		}

		for (String key : (String[]) info.newOsWarningUrl.keySet().toArray(
				new String[0])) {
			kvList.add(new String[] { TAG_NEWOSALERT, key,
					(String) info.newOsWarningUrl.get(key) });
		}
		// The tested OS range is stored as text; with no numeric supportos keys it holds the
		// defaults 9999 and 0.
		kvList.add(new String[] { TAG_MAXOS, null,
				"" + info.osMaxTestedVer });
		kvList.add(new String[] { TAG_MINOS, null,
				"" + info.osMinTestedVer });

		db.delete(TABLE_CLIENTCONFIG, null, null);

		// insert new
		ContentValues values = new ContentValues();
		for (String[] item : kvList) {
			values.clear();
			values.put(COL_TAG, item[0]);
			values.put(COL_KEY, item[1]);
			values.put(COL_VALUE, item[2]);
			Log.e("TEST", "TAG:" + item[0]);
			Log.e("TEST", "COL_KEY:" + item[1]);
			Log.e("TEST", "COL_VALUE:" + item[2]);
			db.insertWithOnConflict(TABLE_CLIENTCONFIG, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * Returns the JSON text last written by writeInfo, or null when none is stored; the checker
	 * compares it with each new download to skip unchanged content.
	 */
	String readSourceString() {
		Cursor cursor = db.query(TABLE_CLIENTCONFIG, ALL_COL, COL_TAG + " = ?",
				new String[] { TAG_SRCSTR }, null, null, null);
		String value = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
			}
			cursor.close();
		}

		return value;
	}

	// returns true => Decom, else
	// false => Not Decom
	boolean isDecom() {
		Cursor cursor = db.query(TABLE_CLIENTCONFIG, ALL_COL, COL_TAG + " = ?",
				new String[] { TAG_DECOM }, null, null, null);
		String value = null;
		boolean ret = false;
		if (cursor != null) {
			Log.e("TEST", "Cursor count: " + cursor.getCount());
			Log.e("TEST", "TEST999991");
			// Only a stored value of exactly "Y" counts; a missing row, an empty value or any
			// other text gives false.
			if (cursor.moveToFirst()) {
				value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
				Log.e("TEST", "TEST999991:"+value);
				if (value != null && value.length() > 0) {
					Log.e("TEST", "TEST99999:"+value);
					ret = value.equals("Y");
				}
			}
			cursor.close();
		}

		return ret;
	}

	boolean isAppVersionSupported(String currentVer) {
		Cursor cursor = db.query(TABLE_CLIENTCONFIG, ALL_COL, COL_TAG + " = ?",
				new String[] { TAG_MINSUPPORTAPPVER }, null, null, null);
		String minSupport = null;
		// nothing retrieved, have to assume it is supported
		boolean ret = true;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				minSupport = cursor.getString(cursor.getColumnIndex(COL_VALUE));
				if (null != minSupport && minSupport.length() > 0) {
					Version current = new Version();
					current.parse(currentVer);
					// E.g. current "1.2.0" against minimum "1.3" compares minor 2 with 3, gives
					// -1, and so reports the app as unsupported.
					if (current.compareTo(minSupport) < 0)
						ret = false;
				}
			}
			cursor.close();
		}

		Debug.log("OsAppVersionOpenHelper", "isAppVersionSupported min = " + minSupport + " " + currentVer);
		return ret;
	}

	boolean isNewAppVersionAvailable(String currentVer) {
		Cursor cursor = db.query(TABLE_CLIENTCONFIG, ALL_COL, COL_TAG + " = ?",
				new String[] { TAG_LATESTAPPVER }, null, null, null);
		String maxSupport = null;
		boolean ret = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				maxSupport = cursor.getString(cursor.getColumnIndex(COL_VALUE));
				if (null != maxSupport && maxSupport.length() > 0) {
					Version max = new Version();
					max.parse(maxSupport);
					// An update is reported only when the latest version is strictly greater; e.g.
					// latest "2.1" against current "2.0.5" returns 1, while equal versions return
					// 0.
					if (max.compareTo(currentVer) > 0)
						ret = true;
				}
			}
			cursor.close();
		}
		Debug.log("OsAppVersionOpenHelper", "isNewAppVersionAvailable max = " + maxSupport + " " + currentVer);
		return ret;
	}

	// 0: supported, -2: not supported, 1: current OS version not listed,
	// -1: no configuration stored
	int isOsVersionSuppported() {
		// A missing sourceString means no configuration has been written since the table was last
		// cleared, so -1 is returned before any OS lookup.
		String str = this.readSourceString();
		if (str == null)
			return -1;

		String sqlQuery = String.format(
				"select %s from %s where %s = \"%s\" and %s = \"%d\"", COL_VALUE,
				TABLE_CLIENTCONFIG, COL_TAG, TAG_SUPPORTOS, COL_KEY,
				Build.VERSION.SDK_INT);

		Cursor cursor = db.rawQuery(sqlQuery, null);
		String value = null;
		// The default 1 also covers a row for this SDK level with an empty value; e.g. on SDK 30 a
		// row keyed "30" with "Y" gives 0, and with "N" gives -2.
		int ret = 1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
				if (value != null && value.length() > 0) {
					if ("Y".equals(value)) {
						ret = 0;
					} else {
						ret = -2;
					}
				}
			}

			cursor.close();
		}
		return ret;
	}

	String getMarketUrl(boolean checkAnyUrl) {
		String value = null;
		// first check if there is url for this os version by querying keys
		String sqlQuery = String.format(
				"select %s from %s where %s = \"%s\" and %s = \"%d\"", COL_VALUE,
				TABLE_CLIENTCONFIG, COL_TAG, TAG_APPVER_URL, COL_KEY,
				Build.VERSION.SDK_INT);

		Cursor cursor = db.rawQuery(sqlQuery, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
			}

			cursor.close();
		}

		// A URL keyed by this exact SDK level wins; the "*" row is read only when checkAnyUrl is
		// true, so getMarketUrl(false) tells whether this OS has its own URL.
		if (null != value)
			return value;

		if (checkAnyUrl) {
			// get whatever URL
			sqlQuery = String
					.format("select %s from %s where %s = \"%s\" and %s = \"%s\"",
							COL_VALUE, TABLE_CLIENTCONFIG, COL_TAG,
							TAG_APPVER_URL, COL_KEY, "*");

			cursor = db.rawQuery(sqlQuery, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
				}

				cursor.close();
			}
		}
		return value;
	}

	String getNewOsWarningUrl(String currentLang) {
		String value = null;
		String sqlQuery;
		Debug.log("OsAppVersionOpenHelper", "currentLang = " + currentLang);
		// default dict only English (en)
		String keyStr2 = Locale.ENGLISH.toString();
		if( Locale.SIMPLIFIED_CHINESE.toString().equals(currentLang)) {
			keyStr2 = "zh-CN";
		} else if( Locale.TRADITIONAL_CHINESE.toString().equals(currentLang) ) {
			keyStr2 = "zh-HK";
		} 

		// The key matches the form written by extractNewOsWarning; e.g. SDK 30 with "zh_CN" gives
		// "30|zh-CN", and if no such row exists the lookup below tries "*|zh-CN".
		String keyStr1 = Build.VERSION.SDK_INT + "|"
				+ keyStr2.replace("_", "-");

		Debug.log("OsAppVersionOpenHelper", COL_KEY + " = " + keyStr1);
		// match both the current os version and the language
		sqlQuery = String.format("select %s from %s where %s = \"%s\" and %s = \"%s\"", COL_VALUE, TABLE_CLIENTCONFIG, COL_TAG, TAG_NEWOSALERT, COL_KEY, keyStr1);
		

		Cursor cursor = db.rawQuery(sqlQuery, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
			}
			cursor.close();
		}

		if (null == value) {
			// any os version with the same language
			sqlQuery = String
					.format("select %s from %s where %s = \"%s\" and %s = \"%s\"",
							COL_VALUE, TABLE_CLIENTCONFIG, COL_TAG,
							TAG_NEWOSALERT, COL_KEY, "*|" + keyStr2.replace("_", "-"));
			cursor = db.rawQuery(sqlQuery, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
				}
				cursor.close();
			}
		}
		return value;
	}

	class Version {
		public int rev;
		public int minor;
		public int major;

		public Version() {
			rev = 0;
			minor = 0;
			major = 0;
		}

		// major.minor.rev...
		void parse(String str) {
			Debug.log("OsAppVersionOpenHelper", "parse: " + str);
			if (str == null || str.length() <= 0)
				return;
			// Parts are read left to right, and a non-numeric part stops parsing while keeping the
			// earlier parts; e.g. "2.x.5" gives 2.0.0. Missing parts stay 0, so "3" equals
			// "3.0.0".
			try {
				String arr[] = TextUtils.split(str, "\\.");
				if (arr.length >= 1)
					major = Integer.parseInt(arr[0]);
				if (arr.length >= 2)
					minor = Integer.parseInt(arr[1]);
				if (arr.length >= 3)
					rev = Integer.parseInt(arr[2]);
			} catch (NumberFormatException e) {
			}
		}

		// positive if this > target
		int compareTo(String str) {
			Version v2 = new Version();
			v2.parse(str);

			if (major > v2.major)
				Debug.log("OsAppVersionOpenHelper", "compareTo returns 1");
			else if (major == v2.major && minor > v2.minor)
				Debug.log("OsAppVersionOpenHelper", "compareTo returns 1");
			else if (major == v2.major && minor == v2.minor && rev > v2.rev)
				Debug.log("OsAppVersionOpenHelper", "compareTo returns 1");
			else if (major == v2.major && minor == v2.minor && rev == v2.rev)
				Debug.log("OsAppVersionOpenHelper", "compareTo returns 0");
			else
				Debug.log("OsAppVersionOpenHelper", "compareTo returns -1");

			return major > v2.major ? 1 :
					major == v2.major && minor > v2.minor ? 1 :
							major == v2.major && minor == v2.minor && rev > v2.rev ? 1 :
									major == v2.major && minor == v2.minor && rev == v2.rev ? 0 : -1;
		}
	}
}
