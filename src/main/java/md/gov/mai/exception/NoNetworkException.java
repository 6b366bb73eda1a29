/*
 * Checked exception with no state; GcmIntentService catches it from sync.
 */
package md.gov.mai.exception;

public class NoNetworkException extends Exception {

}
