/*
 * Implemented by fragments that take a pixel top margin from their host.
 */
package hk.gov.solvalia.eventhk.fragment;

public interface OverlayFragment {

    public void setTopMargin(int topMargin);
}
