package hk.gov.solvalia.eventhk.model;

import java.util.Date;

/**
 * Holds a holiday's date and name exactly as given.
 */
public class Holiday {
	
	/**
	 * Holiday date
	 */
	public Date date;
	
	/**
	 * Holiday name
	 */
	public String name;

	
	/**
	 * Constructor
	 * @param date
	 * @param name
	 */
	public Holiday(Date date, String name) {
		this.date = date;
		this.name = name;
	}
	
}
