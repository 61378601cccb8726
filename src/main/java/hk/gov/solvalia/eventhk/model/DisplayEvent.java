/*
 * Pairs an Event with two display flags: whether it was updated and whether it is a favourite.
 */
package hk.gov.solvalia.eventhk.model;

public class DisplayEvent {

	public Event event;
	
	public boolean isUpdated;
	
	public boolean isFavourite;

	public DisplayEvent(Event event, boolean isUpdated, boolean isFavourite) {
		super();
		this.event = event;
		this.isUpdated = isUpdated;
		this.isFavourite = isFavourite;
	}
	
}
