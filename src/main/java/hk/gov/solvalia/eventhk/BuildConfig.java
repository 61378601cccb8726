package hk.gov.solvalia.eventhk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
