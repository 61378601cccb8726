package hk.gov.solvalia.eventhk.ical.property;

import net.fortuna.ical4j.model.Escapable;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;

/**
 * Free-text X-DUR-DESC property. The value is kept exactly as given, with no parsing or
 * validation. Escapable marks the text for escaping when it is written out.
 */
public class DurationDescription extends Property implements Escapable {

    /**
     * The property name for <code>DurationDescription</code>.
     */
    public static final String PROPERTY_NAME = "X-DUR-DESC";

    private static final long serialVersionUID = -6530372091581050432L;

    /**
     * Stays null until a value-taking constructor or setValue stores text.
     */
    private String value;

    /**
     * The factory singleton.
     */
    public static final PropertyFactory FACTORY = new DurationDescription.Factory();

    /**
     * Default constructor.
     */
    public DurationDescription() {
        // No value is set here, so getValue returns null until setValue is called.
        super(PROPERTY_NAME, FACTORY);
    }

    /**
     * Constructor to create a singular instance.
     *
     * @param s a string representation of this type
     */
    public DurationDescription(final String s) {
        super(PROPERTY_NAME, FACTORY);
        setValue(s);
    }

    /**
     * Constructor.
     * @param aList a list of parameters for this property
     * @param value a value string for this property
     */
    public DurationDescription(final ParameterList aList, final String value) {
        super(PROPERTY_NAME, aList, FACTORY);
        setValue(value);
    }

    /**
     * @param factory a content factory for creating values
     */
    public DurationDescription(final PropertyFactory factory) {
        // Lets the factory pass itself, so the new property refers back to that factory.
        super(PROPERTY_NAME, factory);
    }

    /**
     * @param  aList a list of parameters for this property
     * @param  aFactory a factory for creating values
     * @param  aValue a value for this property
     */
    public DurationDescription(final ParameterList aList, final PropertyFactory aFactory, final String aValue) {
        super(PROPERTY_NAME, aList, aFactory);
        setValue(aValue);
    }


    @Override
    public void setValue(final String aValue) {
        value = aValue;
    }


    @Override
    public String getValue() {
        return value;
    }

    /** {@inheritDoc} */
    public void validate() {
        //     No validation rules.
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
            // The name argument is ignored; the result is always X-DUR-DESC with no value.
            return new DurationDescription(this);
        }

        /**
         * {@inheritDoc}
         */
        public Property createProperty(final String name, final ParameterList parameters, final String value) {
            // The factory passes itself, and the value text is stored as given.
            return new DurationDescription(parameters, this, value);
        }
    }

}
