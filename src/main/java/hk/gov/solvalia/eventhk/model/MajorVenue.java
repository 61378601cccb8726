package hk.gov.solvalia.eventhk.model;

import java.io.Serializable;

public class MajorVenue implements Serializable {

	private static final long serialVersionUID = 5689060650776441296L;
	
	/**
	 * MajorVenue ID
	 */
	public long id = -1;
	
	/**
	 * Name of the major venue in English
	 */
	public String nameEn;
	
	/**
	 * Name of the major venue in Traditional Chinese
	 */
	public String nameTc;
	
	/**
	 * Name of the major venue in Simplified Chinese
	 */
	public String nameSc;
	
	/**
	 * Region name
	 */
	public String region;
	
	
	/**
	 * Valid when id is non-negative and all three names are non-empty. Region is not checked.
	 */
	public boolean validate() {
		if (id < 0) return false;
		if (isEmpty(nameEn)) return false;
		if (isEmpty(nameTc)) return false;
		if (isEmpty(nameSc)) return false;
		
		return true;
	}


	private boolean isEmpty(String v) {
		return (v == null || v.length() == 0);
	}
	
}
