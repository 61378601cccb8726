/*
 * Holds a start date, an end date and a keyword for an event search; all three are null until set,
 * and the class is Serializable.
 */
package hk.gov.solvalia.eventhk.model;

import java.io.Serializable;
import java.util.Date;

public class EventSearchCriteria implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	public Date startDate = null;
	public Date endDate = null;
	public String keyword = null;
	
	
	public EventSearchCriteria() {
	}
	
	
	/**
	 * Copy constructor
	 * @param that criteria to copy from
	 */
	public EventSearchCriteria(EventSearchCriteria that) {
		// Copies field by field, so the Date objects are shared with that rather than cloned, and
		// changing one instance's dates changes both.
		this.startDate = that.startDate;
		this.endDate = that.endDate;
		this.keyword = that.keyword;
	}
	
	
}
