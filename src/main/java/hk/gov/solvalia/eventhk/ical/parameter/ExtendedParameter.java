package hk.gov.solvalia.eventhk.ical.parameter;

/**
 * Gathers the custom parameter names so callers need not import each parameter class.
 */
public class ExtendedParameter {


  /**
   * Represents the extended param ID.
   */
  public static final String ID = Id.PARAMETER_NAME;


  /**
   * Represents the extended param TYPE.
   */
  public static final String TYPE = Type.PARAMETER_NAME;
}
