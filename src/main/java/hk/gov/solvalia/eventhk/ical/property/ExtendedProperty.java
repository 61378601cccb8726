package hk.gov.solvalia.eventhk.ical.property;

/**
 * Gathers the custom property names in one place. Each constant reads the owning class's
 * PROPERTY_NAME, so renaming a property there changes it here too.
 */
public class ExtendedProperty {

  /**
   * Associated with EnrolStartDate.PROPERTY_NAME
   */
  public static final String ENROL_START = EnrolStartDate.PROPERTY_NAME;

  /**
   * Associated with EnrolEndDate.PROPERTY_NAME
   */
  public static final String ENROL_END = EnrolEndDate.PROPERTY_NAME;

  /**
   * Associated with EnrolUrl.PROPERTY_NAME
   */
  public static final String ENROL_URL = EnrolUrl.PROPERTY_NAME;

  /**
   * Associated with Remark.PROPERTY_NAME
   */
  public static final String REMARK = Remark.PROPERTY_NAME;

  /**
   * Associated with PriceDescription.PROPERTY_NAME
   */
  public static final String PRICE_DESC = PriceDescription.PROPERTY_NAME;

  /**
   * Associated with DurationDescription.PROPERTY_NAME
   */
  public static final String DUR_DESC = DurationDescription.PROPERTY_NAME;

  /**
   * Associated with DateTimeDescription.PROPERTY_NAME
   */
  public static final String DT_DESC = DateTimeDescription.PROPERTY_NAME;

  /**
   * Associated with Source.PROPERTY_NAME
   */
  public static final String SOURCE = Source.PROPERTY_NAME;
}
