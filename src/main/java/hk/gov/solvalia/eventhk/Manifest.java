/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package hk.gov.solvalia.eventhk;

public final class Manifest {
    public static final class permission {
        /**
         * The value is built from the app's package name followed by the permission suffix.
         */
        public static final String MAPS_RECEIVE="hk.gov.solvalia.eventhk.permission.MAPS_RECEIVE";
    }
}
