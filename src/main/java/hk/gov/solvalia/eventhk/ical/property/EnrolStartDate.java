package hk.gov.solvalia.eventhk.ical.property;

import java.text.ParseException;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.DateProperty;

/**
 * <pre>
 *      Property name:  X-ENROL-START
 *
 *     Purpose:  This property defines the enrol start date
 *
 *     Value type:  DATE
 *
 *     Property parameters:  Date formatting parameters can be specified.
 *
 *     Conformance:  This property can be specified in a "VEVENT".
 *
 * </pre>
 *
 */
public class EnrolStartDate extends DateProperty {


	/**
	   * The property name for <code>EnrolStartDate</code>.
	   */
	  public static final String PROPERTY_NAME = "X-ENROL-START";

	  /**
	   * Fixed id for the serialized form. Changing it stops previously serialized instances from
	   * being read back.
	   */
	  private static final long serialVersionUID = -6530372091581050432L;

	  /**
	   * The factory singleton.
	   */
	  public static final PropertyFactory FACTORY = new Factory();

	  /**
	   * Default constructor.
	   */
	  public EnrolStartDate() {
	    // No date is held until setValue or setDate is called.
	    super(PROPERTY_NAME, FACTORY);
	  }

	  /**
	   * Constructs a new instance.
	   * @param timezone a timezone to use for instance date
	   */
	  public EnrolStartDate(final TimeZone timezone) {
	    // The timezone applies to date-time values that are parsed or set later.
	    super(PROPERTY_NAME, timezone, FACTORY);
	  }

	  /**
	   * Constructor to create a singular instance.
	   *
	   * @param s a string representation of this type
	   */
	  public EnrolStartDate(final String s) throws ParseException {
	    super(PROPERTY_NAME, FACTORY);
	    // The text is parsed into the held date by DateProperty.setValue.
	    setValue(s);
	  }

	  /**
	   * Constructs a new instance.
	   * @param value a string representing a DATE value
	   * @param timezone a timezone for date-time values
	   */
	  public EnrolStartDate(final String value, final TimeZone timezone) throws ParseException {
	    super(PROPERTY_NAME, timezone, FACTORY);
	    setValue(value);
	  }

	  /**
	   * Constructor.
	   * @param aList a list of parameters for this property
	   * @param value a value string for this property
	   */
	  public EnrolStartDate(final ParameterList aList, final String value) throws ParseException {
	    super(PROPERTY_NAME, aList, FACTORY);
	    setValue(value);
	  }

	  /**
	   * Constructor.
	   * @param date a {@link Date} instance
	   */
	  public EnrolStartDate(final Date date) {
	    super(PROPERTY_NAME, FACTORY);
	    // The date is stored through DateProperty, not parsed from text.
	    setDate(date);
	  }

	  /**
	   * Constructor.
	   * @param date a {@link Date} instance
	   * @param utc specifies whether to format the string in UTC form
	   */
	  public EnrolStartDate(final Date date, final boolean utc) {
	    super(PROPERTY_NAME, FACTORY);
	    setDate(date);
	    // This must come after setDate, because the UTC form applies to the date already held.
	    setUtc(utc);
	  }

	  /**
	   * Constructor.
	   * @param aList a list of parameters for this property
	   * @param date a {@link Date} instance
	   */
	  public EnrolStartDate(final ParameterList aList, final Date date) {
	    super(PROPERTY_NAME, aList, FACTORY);
	    setDate(date);
	  }

	  /**
	   * @param factory a content factory for creating values
	   */
	  public EnrolStartDate(final PropertyFactory factory) {
	    super(PROPERTY_NAME, factory);
	  }

	  /**
	   * @param  aList a list of parameters for this property
	   * @param  aFactory a factory for creating values
	   * @param  aValue a value for this property
	   */
	  public EnrolStartDate(final ParameterList aList, final PropertyFactory aFactory, final String aValue) throws ParseException {
	    super(PROPERTY_NAME, aList, aFactory);
	    setValue(aValue);
	  }

	  /**
	   * {@inheritDoc}
	   */
	  public void validate() throws ValidationException {
	    // Base DateProperty checks run first; if they fail, that failure is thrown before the
	    // VALUE check.
	    super.validate();
	    // getParameter yields null when there is no VALUE parameter. Value.DATE.equals(null) is
	    // false, so a property without VALUE=DATE fails validation.
	    Value valueParam = (Value) getParameter(Parameter.VALUE);

	    // only VALUE=DATE is accepted
	    if (!(Value.DATE.equals(valueParam))) {
	      // The message prints the parameter, or "null" when it is absent.
	      throw new ValidationException("VALUE parameter [" + valueParam + "] is invalid for DATE instance");
	    }

	  }

	  /**
	   * Factory class for create a new instance of this property type.
	   */
	  private static class Factory implements PropertyFactory {

	    private static final long serialVersionUID = 596282786680252116L;

	    /**
	     * {@inheritDoc}
	     */
	    public Property createProperty(final String name) {
	      // The name argument is ignored; the result is always X-ENROL-START with no date.
	      return new EnrolStartDate(this);
	    }

	    /**
	     * {@inheritDoc}
	     */
	    public Property createProperty(final String name, final ParameterList parameters, final String value) throws ParseException {
	      // The factory passes itself, and the value string is parsed through setValue.
	      return new EnrolStartDate(parameters, this, value);
	    }
	  }

}
