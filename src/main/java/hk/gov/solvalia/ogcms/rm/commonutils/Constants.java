package hk.gov.solvalia.ogcms.rm.commonutils;

/** 
 * <p>Common constants for whole commonutils package</p>
 */
public class Constants {
  /** <p>String representation of HTTP header keyword 'Content-Type'</p> */
  public static final String CONTENT_TYPE = "Content-Type";
}
