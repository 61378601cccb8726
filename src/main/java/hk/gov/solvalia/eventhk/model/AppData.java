/*
 * Wraps a payload of any type with an integer version that starts at 0.
 */
package hk.gov.solvalia.eventhk.model;

public class AppData<T> {

	public int version = 0;
	public T data;
	
}
