/*
 * Records a favourite event's id, site and version, and decides whether a newer version exists by
 * comparing version strings as numbers.
 */
package hk.gov.solvalia.eventhk.model;

import hk.gov.solvalia.eventhk.util.Debug;

public class FavouriteEvent {
	
	private static final String TAG = "FavouriteEvent";

	public long id;
	public String site;
	public String version;
	
	public FavouriteEvent(long id, String site, String version) {
		this.id = id;
		this.site = site;
		this.version = version;
	}
	
	public boolean validate() {
		if (this.id == -1L) return false;
		return true;
	}
	
	
	public boolean isUpdated(String otherVersion) {
		return isUpdated(this.version, otherVersion);
	}
	
	
	/**
	 * Returns true only when both versions parse as ints and the other is larger. For example
	 * "3"/"5" gives true, while "5"/"5" and "5"/"3" give false. A null or non-numeric version also
	 * gives false: for "5"/"x" or "x"/"5", t ends at 0 and o stays 0.
	 */
	public static boolean isUpdated(String thisVersion, String otherVersion) {
		Debug.log(TAG, "isUpdated: " + thisVersion + "/" + otherVersion);
		
		boolean r = false;
		if (thisVersion != null && otherVersion != null) {
			int t = 0;
			int o = 0;
			try {
				t = Integer.parseInt(thisVersion);
				o = Integer.parseInt(otherVersion);
			} catch (NumberFormatException e) {
				// treat this version as 0 when either version is not a number
				t = 0;
			}
			
			if (o > t)
				r = true;
		}
		
		return r;
	}
	
}
