package hk.gov.solvalia.ogcms.rm.commonutils.exceptions;

/**
 * <p>General RestCallException</p>
 */
public class RestCallException extends Exception {

    private static final long serialVersionUID = -4850767466328985772L;

    /**
     * Public and mutable; holds the HTTP status passed to the constructor so callers can branch on
     * it.
     */
    public int httpStatusCode;

    /**
     * <p> Initialize RestCallException with a message and an HTTP status
     * code</p>
     * @param message RestCallException message
     * @param httpStatusCode HTTP status code
     */
    public RestCallException(String message, int httpStatusCode) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }
}
