/*
 * Defines a custom iCalendar parameter named X-ID that holds one string value, stored with any
 * surrounding quotes removed. The nested factory behind FACTORY builds a fresh Id from a value.
 */
package hk.gov.solvalia.eventhk.ical.parameter;

import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterFactory;
import net.fortuna.ical4j.util.Strings;

public class Id extends Parameter  {

	public static final String PARAMETER_NAME = "X-ID";

	private static final long serialVersionUID = -6007636881396838751L;

	/**
	 * The factory singleton.
	 */
	public static final ParameterFactory FACTORY = new Factory();

	private String value;
	
	/**
	 * @param value a value string
	 */
	public Id(final String value) {
		super(PARAMETER_NAME, FACTORY);
		// Quotes are stripped here once, so getValue returns the bare text, for example "\"abc\""
		// becomes abc.
		this.value = Strings.unquote(value);        
	}

	@Override
	public String getValue() {    
		return value;
	}
	
	/**
     * Factory for creating id parameters.
     */
    private static class Factory implements ParameterFactory {

        private static final long serialVersionUID = 596282786680252116L;

        /**
         * {@inheritDoc}
         */
        public Parameter createParameter(final String name, final String value) {
            // The name argument is ignored, so the result is always named X-ID.
            return new Id(value);
        }
    }
}
