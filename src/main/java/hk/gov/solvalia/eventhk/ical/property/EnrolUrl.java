package hk.gov.solvalia.eventhk.ical.property;

import java.net.URISyntaxException;
import java.net.URI;

import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactory;
import net.fortuna.ical4j.util.Strings;
import net.fortuna.ical4j.util.Uris;

/**
 * X-ENROL-URL property that keeps its value as a URI rather than as text. The text form is rebuilt
 * from the URI on every getValue call.
 */
public class EnrolUrl extends Property {

	/**
	   * The property name for <code>EnrolUrl</code>.
	   */
	  public static final String PROPERTY_NAME = "X-ENROL-URL";

	  private static final long serialVersionUID = -6530372091581050432L;


	  /**
	   * The factory singleton.
	   */
	  public static final PropertyFactory FACTORY = new Factory();

	  /**
	   * Stays null until a URI constructor, setUri or setValue assigns it.
	   */
	  private URI uri;

	  /**
	   * Default constructor.
	   */
	  public EnrolUrl() {
	    super(PROPERTY_NAME, FACTORY);
	  }

	  /**
	   * Constructor.
	   * @param aList a list of parameters for this property
	   * @param value an escaped string value for this property
	   */
	  public EnrolUrl(final ParameterList aList, final String value) throws URISyntaxException {
	    super(PROPERTY_NAME, aList, FACTORY);
	    setValue(value);
	  }

	  /**
	   * Constructs a new instance.
	   * @param aUri a uri instance
	   */
	  public EnrolUrl(final URI aUri) {
	    super(PROPERTY_NAME, FACTORY);
	    // URI is immutable, so the instance is kept as passed.
	    uri = aUri;
	  }

	  /**
	   * Constructor.
	   * @param aList a list of parameters for this property
	   * @param aUri a uri instance
	   */
	  public EnrolUrl(final ParameterList aList, final URI aUri) {
	    super(PROPERTY_NAME, aList, FACTORY);
	    uri = aUri;
	  }

	  /**
	   * @param aFactory a content factory for creating values
	   */
	  public EnrolUrl(final PropertyFactory aFactory) {
	    super(PROPERTY_NAME, aFactory);
	  }

	  /**
	   * @param  aList a list of parameters for this property
	   * @param  aFactory a factory for creating values
	   * @param  aValue a value for this property
	   */
	  public EnrolUrl(final ParameterList aList, final PropertyFactory aFactory, final String aValue) throws URISyntaxException {
	    super(PROPERTY_NAME, aList, aFactory);
	    // The text goes through setValue, so it is parsed into a URI here.
	    setValue(aValue);
	  }

	  /**
	   * @return Returns the uri.
	   */
	  public final URI getUri() {
	    return uri;
	  }

	  /**
	   * {@inheritDoc}
	   */
	  public final void setValue(final String aValue) throws URISyntaxException {
	    // Text is turned into a URI by Uris.create; the string itself is not kept.
	    uri = Uris.create(aValue);
	  }

	  /**
	   * {@inheritDoc}
	   */
	  public final String getValue() {
	    // The URI's text passes through Uris.decode, so the result may differ from
	    // getUri().toString().
	    return Uris.decode(Strings.valueOf(getUri()));
	  }

	  /**
	   * @param aUri The uri to set.
	   */
	  public final void setUri(final URI aUri) {
	    // Assigns the URI directly, with no parsing or decoding.
	    uri = aUri;
	  }

	  /** {@inheritDoc}
	   */
	  public final void validate() {
	    //     No validation rules.
	  }

	  /**
	   * Factory class for creating new URL properties.
	   */
	  private static class Factory implements PropertyFactory {

	    private static final long serialVersionUID = 596282786680252116L;

	    /**
	     * {@inheritDoc}
	     */
	    public Property createProperty(final String name) {
	      // The name argument is ignored; the result is always X-ENROL-URL with no URI.
	      return new EnrolUrl(this);
	    }

	    /**
	     * {@inheritDoc}
	     */
	    public Property createProperty(final String name, final ParameterList parameters, final String value) throws URISyntaxException {
	      return new EnrolUrl(parameters, this, value);
	    }

	  }

}
