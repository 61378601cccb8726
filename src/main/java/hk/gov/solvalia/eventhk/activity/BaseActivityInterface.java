/*
 * Declares an empty marker interface that both base activity classes implement.
 */
package hk.gov.solvalia.eventhk.activity;

public interface BaseActivityInterface
{

}
