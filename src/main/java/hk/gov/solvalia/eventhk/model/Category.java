package hk.gov.solvalia.eventhk.model;

public class Category {

	/**
	 * Category ID
	 */
	public long id = -1;
	
	/**
	 * Category name in English
	 */
	public String nameEn;
	
	/**
	 * Category name in Traditional Chinese
	 */
	public String nameTc;
	
	/**
	 * Category name in Simplified Chinese
	 */
	public String nameSc;
	
	/**
	 * Category display colour
	 */
	public String color;
	
	
	
	/**
	 * The default id of -1 fails this check. All four strings must be non-null and non-empty.
	 */
	public boolean validate() {
		if (id < 0) return false;
		if (isEmpty(nameEn)) return false;
		if (isEmpty(nameTc)) return false;
		if (isEmpty(nameSc)) return false;
		if (isEmpty(color)) return false;
		
		return true;
	}


	private boolean isEmpty(String v) {
		return (v == null || v.length() == 0);
	}
	
}
