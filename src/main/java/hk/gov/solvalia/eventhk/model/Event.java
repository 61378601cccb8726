package hk.gov.solvalia.eventhk.model;

import android.annotation.SuppressLint;

import hk.gov.solvalia.eventhk.constants.Constants;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Event model that goes to and from JSON through Constants.GSON.
 */
public class Event {
	public long id;
	public String site;
	public String org;
	public String category;
	public String title;
	public String status;
	public String location;
	public String desc;
	public String dtDesc;
	public String price;
	public String contactTel;
	public String contactFax;
	public String contactEmail;
	public String url;
	public String remark;
	public Date startDate;
	public Date endDate;
	public BigDecimal lat;
	public BigDecimal lng;
	public Date enrolStartDate;
	public Date enrolEndDate;
	public String sourceId;
	public String sourceName;
	
	/**
	 * Flag to show if any of the StartDate/EndDate is date type
	 */
	public boolean startEndIsDateType = false;
	
	public List<String> imageUrls = null;

	
	public String version = "";
	
	
	


	/**
	 * Serialize Event object to JSON string.
	 */
	@Override
	public String toString() {
		// Returns JSON rather than debug text, and fromString reverses it. Renaming a field
		// changes the JSON key.
		return Constants.GSON.toJson(this);
	}
	
	/**
	 * Static creator to create Event object from a JSON string.
	 * @param json JSON string which represents an Event object
	 * @return Event object represented by the JSON String
	 */
	public static Event fromString(String json) {
		return Constants.GSON.fromJson(json, Event.class);
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public boolean isEnded() {
		TimeZone zone = Constants.TIMEZONE_HONGKONG;
		Calendar c = Calendar.getInstance(zone);
		
		// set current datetime to start of day for determining expiry status
		c.setTime(new Date());
		// This sets "today" to the start of the current Hong Kong day. An event that ends earlier
		// today therefore still counts as not ended.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date today = c.getTime();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd hh:mm");
		sdf.setTimeZone(zone);
		
		// With no endDate, startDate decides, and it must then be non-null. Example: at 15:00 on
		// day D, an end of D-1 23:59 is ended, but D 09:00 is not.
		if (endDate == null && startDate.before(today)) {
			return true;
		} else {
			if (endDate != null && endDate.before(today)) {
				return true;
			} else {
				return false;
			}
		}
		
	}
	
}
