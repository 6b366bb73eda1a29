/*
 * Checked exception without data; GcmIntentService catches it to skip its notification.
 */
package md.gov.mai.exception;

public class NoSubscriptionsException extends Exception {

}
