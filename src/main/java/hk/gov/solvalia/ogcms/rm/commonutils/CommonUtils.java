package hk.gov.solvalia.ogcms.rm.commonutils;

/**
 * General utilities
 *
 */
public abstract class CommonUtils {

    /**
     *
     * url: locatin of resource
     * return actual file name
     *
     */
    public static String getFilenameFromUrl(String url) {
        // Text after the last slash: "a/b/c.png" gives "c.png", and "a/b/" gives "".
        int loc = url.lastIndexOf("/");
        if (loc < 0) {
            return url;
        } else {
            return url.substring(loc + 1);
        }
    }

}
