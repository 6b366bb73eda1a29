/*
 * Document states; TransferDetailHeader maps an integer to a state by position, so order matters.
 */
package md.qsystems.android.fointeraction.domain;

public enum DocumentState {
	NEW,
	INBOX,
	EXECUTED,
	PAYED,
	COMFIRMED,
	BLOCKED,
	CANCELED,
	TO_CONFIRM,
	EXPORTED,
	NOT_EXPORTED,
	UNKNOWN,
	PICKUP_AGENCY_CONFIRMED,
	SHARED
}
