package hk.gov.solvalia.eventhk.util;

/**
 * Holds the converter type that the request classes use to turn a response body into data.
 */
public class HttpDataUtil {

    /**
     * Turns a response body into T; fromCache and toCache read and write a cached text form of T.
     */
    public interface HttpDataConverter<T> {

        /**
         * Converts a response body, throwing if it is not valid data.
         */
        T convert(String data) throws Exception;

        /**
         * Reads data back from the text that toCache made.
         */
        T fromCache(String cached) throws Exception;

        /**
         * Gives the text to cache for data converted from the response body raw.
         */
        String toCache(T data, String raw);
    }
}
