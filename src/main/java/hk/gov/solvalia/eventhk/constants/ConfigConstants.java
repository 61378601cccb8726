package hk.gov.solvalia.eventhk.constants;

public class ConfigConstants {
    private final static String PROFILE = "PROD";
    private final static String PROD = "PROD";
    private final static String UAT = "UAT";

    /**
     * Controls the build behaviour
     * True to use test server
     * False to use production server
     * Change this value only before go to any build
     */
    public static boolean isTesting() {
        // Only the exact string "UAT" selects the test server; any other PROFILE means production.
        return (UAT.equals(PROFILE));
    }

}
