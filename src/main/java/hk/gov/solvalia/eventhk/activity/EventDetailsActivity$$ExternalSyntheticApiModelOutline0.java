/*
 * Declares an empty abstract class with no members.
 */
package hk.gov.solvalia.eventhk.activity;

public abstract class EventDetailsActivity$$ExternalSyntheticApiModelOutline0 {
}
